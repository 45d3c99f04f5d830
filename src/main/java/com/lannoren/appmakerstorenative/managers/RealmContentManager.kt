/*
 * Keeps Realm's stored app content and gadgets in step with the server. getWidgetUpdates compares
 * each stored gadget's updatedAt with the server's update entries, deletes gadgets the server no
 * longer lists, and returns the entries that still need fetching. addGadgetToRealm then replaces
 * one gadget in a single transaction, carrying its event state over from the old rows. Deletion
 * and insertion reach the item class tied to the gadget key and walk nested child items
 * recursively. deleteGadget, saveEventsStatus and insertRealmItems open no transaction, so their
 * callers must already be inside a write transaction.
 */
package com.lannoren.appmakerstorenative.managers

import android.support.v4.util.LongSparseArray
import com.lannoren.appmakerstorenative.data.gadget_item.ItemClassGenerator
import com.lannoren.appmakerstorenative.data.gadget_item.RealmChildItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmItem
import com.lannoren.appmakerstorenative.data.realm.EventStatus
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmGadgetItem
import com.lannoren.appmakerstorenative.data.realm.WidgetUpdates
import com.lannoren.appmakerstorenative.utils.ListUtils
import io.realm.Realm
import io.realm.RealmObject

object RealmContentManager {

    fun updateAppContent(realm: Realm, appContent: RealmAppContent) {
        realm.executeTransaction { it.insertOrUpdate(appContent) }
    }

    fun updateAppStatus(realm: Realm, appStatusSettings: RealmAppStatus) {
        realm.executeTransaction { it.insertOrUpdate(appStatusSettings) }
    }


    // Gadgets missing from the server list are deleted; newer or not yet stored ones are returned for update
    fun getWidgetUpdates(realm: Realm, appStatusSettings: RealmAppStatus): Set<WidgetUpdates> {

        val gadgetsToRemove = mutableSetOf<Long>()
        val gadgetsToUpdate = mutableSetOf<WidgetUpdates>()
        val currentGadgetsIds = mutableSetOf<Long>()

        val widgetsUpdateSet = appStatusSettings.widgetUpdates
        // With no server entries the method deletes nothing and returns an empty set, so an empty
        // list never wipes local gadgets.
        if (!ListUtils.isEmpty(widgetsUpdateSet)) {

            // Keying the entries by id lets each stored gadget find its entry in one lookup. If an
            // id appears twice, the last entry wins.
            val widgetsUpdatesMap = LongSparseArray<WidgetUpdates>()
            widgetsUpdateSet.forEach { widgetsUpdatesMap.put(it.id, it) }

            val realmGadgets = realm.where(RealmGadget::class.java).findAll()
            realmGadgets.forEach { gadget ->
                currentGadgetsIds.add(gadget.id)
                val widgetUpdates = widgetsUpdatesMap[gadget.id]
                if (widgetUpdates == null) {
                    gadgetsToRemove.add(gadget.id)
                } else if (widgetUpdates.updatedAt > gadget.updatedAt) {
                    gadgetsToUpdate.add(widgetUpdates)
                }
            }

            // This second pass picks up server entries that have no stored gadget yet, because
            // currentGadgetsIds holds every stored id.
            widgetsUpdateSet.forEach { widgetUpdates ->
                if (!currentGadgetsIds.contains(widgetUpdates.id))
                    gadgetsToUpdate.add(widgetUpdates)
            }
            // Deletion waits until the results loop has finished, so the live results are not
            // changed while they are being walked.
            deleteGadgets(realm, gadgetsToRemove)
        }
        return gadgetsToUpdate
    }


    /**
     * This opens no transaction, so the caller must already be inside a write transaction.
     */
    fun deleteAllGadgets(realm: Realm) {
        realm.where(RealmGadget::class.java).findAll().forEach { deleteGadget(realm, it.id) }
    }

    private fun deleteGadgets(realm: Realm, gadgetsToRemove: Set<Long>) {
        realm.executeTransaction { transactionRealm ->
            gadgetsToRemove.forEach { gadgetId -> deleteGadget(transactionRealm, gadgetId) }
        }
    }

    internal fun deleteGadget(realm: Realm, gadgetId: Long) {
        val gadget = realm.where(RealmGadget::class.java).equalTo("id", gadgetId).findFirst()
        gadget?.let { gadget ->
            ItemClassGenerator.getRealmItemClassForGadgetKey<RealmObject>(gadget.key)?.apply {
                if (gadget.key != "take_away")
                    deleteRealmItems(realm, gadget.id, this)
            }
            deleteRealmItems(realm, gadget.id, RealmGadgetItem::class.java)
            gadget.deleteCascade()
        }
    }

    private fun <T : RealmObject> deleteRealmItems(realm: Realm, gadgetId: Long, clazz: Class<T>) {
        realm.where(clazz).equalTo("gadgetId", gadgetId).findAll().apply {
            // Each RealmItem first cascades its own deletion, and only then does
            // deleteAllFromRealm remove the matched rows themselves.
            filterIsInstance<RealmItem>().forEach { item -> item.deleteCascade() }
            deleteAllFromRealm()
        }
    }

    internal fun saveEventsStatus(realm: Realm, realmGadget: RealmGadget) {
        if ("events" == realmGadget.key) {
            val eventsStatusList = ArrayList<EventStatus>()
            var newEventsCount = 0L
            realmGadget.items.forEach { item ->
                val eventId = item.id
                // An event that already has a status keeps its isNew flag. An event seen for the
                // first time starts as new.
                var eventStatus: EventStatus? = realm.where(EventStatus::class.java).equalTo("gadgetId", realmGadget.id).equalTo("id", eventId).findFirst()
                if (eventStatus == null) {
                    eventStatus = EventStatus(eventId, realmGadget.id, true)
                } else {
                    // A detached copy is needed because the managed rows are deleted below before
                    // the list is written back.
                    eventStatus = realm.copyFromRealm(eventStatus)!!
                }
                eventsStatusList.add(eventStatus)
                // For example, three events with one already marked not new give an eventsCount of
                // 2.
                if (eventStatus.isNew) newEventsCount += 1
            }
            // Clearing all of this gadget's statuses also drops statuses for events that are no
            // longer among its items.
            realm.where(EventStatus::class.java).equalTo("gadgetId", realmGadget.id).findAll().deleteAllFromRealm()
            realm.insertOrUpdate(eventsStatusList)
            realmGadget.eventsCount = newEventsCount
        }
    }

    fun addGadgetToRealm(realm: Realm, gadget: RealmGadget) {
        realm.executeTransaction {
            // This runs first so that eventsCount is set on the incoming gadget before it is
            // inserted.
            saveEventsStatus(it, gadget)
            deleteGadget(it, gadget.id)
            // A blocked gadget loses its old copy and nothing replaces it, so it disappears
            // locally.
            if (!gadget.isBlocked) {
                it.insertOrUpdate(gadget)
                insertRealmItems(it, gadget.contentItems)
                insertRealmItems(it, gadget.items)
            }
        }
    }

    internal fun insertRealmItems(realm: Realm, contentItems: List<RealmObject>?) {
        if (contentItems != null && !contentItems.isEmpty()) {
            realm.insertOrUpdate(contentItems)
            // Child items are reached recursively, so items nested at any depth are also inserted.
            contentItems.filterIsInstance<RealmChildItem>().forEach { item -> insertChildItems(realm, item.items) }
        }
    }

    private fun insertChildItems(realm: Realm, childItems: List<com.lannoren.appmakerstorenative.data.gadget_item.RealmItem>?) {
        if (childItems != null) {
            for (item in childItems) {
                // Only RealmObject items are written, but any RealmChildItem is still descended
                // into, even when it is not a RealmObject.
                if (item is RealmObject) {
                    realm.insertOrUpdate(item)
                }
                if (item is RealmChildItem) {
                    insertChildItems(realm, item.items)
                }
            }
        }
    }

    /**
     * Zeroing updatedAt makes every server entry with a positive updatedAt count as newer on the
     * next getWidgetUpdates call.
     */
    fun clearGadgetsUpdateTime() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                transactionRealm.where(RealmGadget::class.java).findAll().forEach { gadget -> gadget.updatedAt = 0 }
            }
        }
    }

}
