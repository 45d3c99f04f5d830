/*
 * Chooses the create or update call by itemId, tags the answer with its gadget, then replaces any
 * stored copy in one Realm transaction.
 */
package com.lannoren.appmakerstorenative.data.network.request

import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import io.realm.Realm

/**
 * Creates an event (itemId 0) or updates one, and stores the event the server answers.
 */
class SaveEventsItemRequest(val gadgetId: Long, val itemId: Long, val body: JsonObject) : BaseRetrofitRequest<RealmEventsItem>() {

    override fun loadDataFromNetwork(): RealmEventsItem? {
        // For example, itemId 0 calls createEventsItem and itemId 12 updates item 12; a null
        // answer returns null and stores nothing.
        val item = (if (itemId == 0L) service?.createEventsItem(gadgetId, body)
                else service?.updateEventsItem(gadgetId, itemId, body)) ?: return null
        // The answer is saved under the gadget that asked for it.
        item.gadgetId = gadgetId
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Clearing the old copy and inserting the new one share one transaction, so the
                // item is never seen missing.
                it.where(RealmEventsItem::class.java).equalTo("id", item.id).findFirst()?.deleteCascade()
                it.insertOrUpdate(item)
            }
        }
        return item
    }
}
