/*
 * Loads information items for one gadget from the server, 20 per page, passing the filter state
 * and any stored location as request options. Each load signals loading on, runs the request
 * through the spice manager and signals loading off when it finishes. A successful non-null gadget
 * updates the gadget info, then replaces or appends the adapter items. onLocationReady only stores
 * the location, so it affects the next load.
 */
package com.lannoren.appmakerstorenative.gadgets.information.dataProvider

import android.app.Activity
import android.location.Location
import android.view.Menu

import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.InformationGadgetRequest
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

/**
 * Information Gadget Network Data Provider
 */
class NetworkDataProvider(var context: Activity?,
                          val spiceManager: AppSpiceManager?,
                          gadgetId: Long,
                          callbacks: DataProviderCallbacks?,
                          isLocationFilter: Boolean,
                          isShowMore: Boolean) : BaseDataProvider(gadgetId, callbacks, isLocationFilter, isShowMore) {

    private var currentLocation: Location? = null

    override fun load(page: Int?) {
        callbacks?.startLoading(true)

        val text = if (hasSearchQuery()) filterString else null
        // Category 0 is the root level, so it is sent as null and no category id is given.
        val categoryIdStr = if (categoryId == 0L) null else categoryId.toString()

        val options = mapOf(
                "latitude" to currentLocation?.latitude?.toString(),
                "longitude" to currentLocation?.longitude?.toString(),
                "search[text]" to text,
                "per_page" to "20",
                "page" to (page ?: 1).toString(),
                "category_id" to categoryIdStr)

        spiceManager?.execute(InformationGadgetRequest(gadgetId, options), object : BaseErrorRequestListener<RealmGadget>(context) {

            override fun onRequestFinished(success: Boolean) {
                super.onRequestFinished(success)
                callbacks?.startLoading(false)
            }

            override fun onRequestSuccess(gadget: RealmGadget?) {
                super.onRequestSuccess(gadget)

                // Once the context has been cleared to null, the result is ignored.
                if (context != null) {
                    if (gadget != null) {
                        callbacks?.updateGadgetInfo(gadget)
                        // A load with no page (page null) replaces the list, while an explicit
                        // page, even 1, appends to it.
                        processGadgetData(gadget, page == null)
                    }
                }
            }
        })
    }

    private fun processGadgetData(gadget: RealmGadget, replaceResults: Boolean) {
        // Keeps only RealmInformationItem entries. A null contentItems gives null, which is passed
        // to setAdapterData on replace but skipped on append.
        val items = gadget.contentItems?.filterIsInstance<RealmInformationItem>()
        if (replaceResults) {
            callbacks?.setAdapterData(items)
        } else if (items != null) {
            callbacks?.addAdapterData(items)
        }
    }

    override fun onLocationReady(currentLocation: Location) {
        this.currentLocation = currentLocation
    }

    override fun initMenu(menu: Menu) {}
}
