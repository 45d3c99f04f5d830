/*
 * Serves information items for one gadget from a local Realm, applying category, tag and search
 * filters and sorting by distance or position. load swaps its live results for a new query and
 * registers itself as the change listener, so any later change to the matching items re-sends the
 * list through setAdapterData. onLocationReady writes each item's distance in a transaction, which
 * the distance sort reads. initMenu builds the tag list once and shows the filter and route items.
 */
package com.lannoren.appmakerstorenative.gadgets.information.dataProvider

import android.location.Location
import android.view.Menu

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.gadgets.information.TagInfoHolder

import io.realm.Case
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmQuery
import io.realm.RealmResults

/**
 * Information Gadget Realm DataProvider
 */
class RealmDataProvider(val realm: Realm,
                        gadgetId: Long,
                        callbacks: DataProviderCallbacks?,
                        isLocationFilter: Boolean,
                        isShowMore: Boolean) : BaseDataProvider(gadgetId, callbacks, isLocationFilter, isShowMore), RealmChangeListener<RealmResults<RealmInformationItem>> {

    /**
     * Current live query results. The listener is moved off the old results on each load, and all
     * listeners are removed on destroy.
     */
    private var mResults: RealmResults<RealmInformationItem>? = null

    override fun load(page: Int?) {
        mResults?.removeChangeListener(this)

        val checkedTags = checkedTags
        val hasSearchQuery = hasSearchQuery()
        // With show-more on, an active tag or search filter searches all of the gadget's items
        // instead of only the current category level.
        val mainQuery =
                if (isShowMore && (hasCheckedTags() || hasSearchQuery)) {
                    realm.where(RealmInformationItem::class.java).equalTo("gadgetId", gadgetId)
                } else {
                    getMainQuery()
                }

        var query: RealmQuery<RealmInformationItem>
        // Builds a group of tag matches. For example, tags A, B and C give (A or B or C) with the
        // OR condition; otherwise A, B and C are each required.
        if (checkedTags != null && !checkedTags.isEmpty()) {
            query = mainQuery.beginGroup()
            var i = 0
            val tagCount = checkedTags.size

            while (i < tagCount) {
                query = query.equalTo("tags.value", checkedTags[i])
                if (selectedOrCondition && i < checkedTags.size - 1) {
                    query = query.or()
                }
                i++
            }
            query = query.endGroup()
        } else {
            query = mainQuery
        }

        if (hasSearchQuery) {
            // Prefix match on searchableTitle, ignoring case.
            query = query.beginsWith("searchableTitle", filterString.toUpperCase(), Case.INSENSITIVE)
        }

        val results =
                if (isLocationFilter) {
                    query.sort("distance")
                } else {
                    query.sort("position")
                }.findAll()

        mResults = results
        mResults?.addChangeListener(this)
        callbacks?.setAdapterData(results)
    }

    /**
     * Items in the current category plus categories whose parent is that category; category 0
     * gives the root level.
     */
    private fun getMainQuery(): RealmQuery<RealmInformationItem> {
        return realm.where(RealmInformationItem::class.java).equalTo("gadgetId", gadgetId)
                .beginGroup()
                .equalTo("type", "item")
                .equalTo("categoryId", categoryId)
                .or()
                .equalTo("type", "category")
                .equalTo("parentId", categoryId)
                .endGroup()
    }

    override fun initMenu(menu: Menu) {
        initTagsMenu(menu)
        initMapMenu(menu)
    }

    private fun initTagsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.filter)

        // Computed only once, so later calls keep the existing tags and their checked flags. Tags
        // are gathered from the current level, deduplicated by value and sorted.
        if (tagsList == null) {
            val tags = getMainQuery().findAll().flatMap { it.tags }
            val uniqueTags = tags.map { it.value }.toSet()
            val sortedTags = uniqueTags.map { TagInfoHolder(it, false) }.sorted()
            tagsList = ArrayList(sortedTags)
        }

        menuItem?.isVisible = !tagsList!!.isEmpty()
    }

    private fun initMapMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.route)

        // The route item is only ever made visible here, never hidden.
        if (menuItem != null) {
            val hasMapData = getMainQuery().isNotNull("latitude").isNotNull("longitude").count() > 0

            if (hasMapData) {
                menuItem.isVisible = true
            }
        }
    }

    override fun onLocationReady(currentLocation: Location) {
        val allItems = realm.where(RealmInformationItem::class.java).equalTo("gadgetId", gadgetId).findAll()
        realm.beginTransaction()

        for (item in allItems) {
            if (item.latitude != null && item.longitude != null) {
                val itemLocation = Location("")
                itemLocation.latitude = item.latitude!!
                itemLocation.longitude = item.longitude!!

                item.distance = itemLocation.distanceTo(currentLocation).toInt()
            } else {
                // Items without coordinates get the largest distance, so they come last under the
                // distance sort.
                item.distance = Integer.MAX_VALUE
            }
        }
        realm.commitTransaction()
    }

    override fun onChange(results: RealmResults<RealmInformationItem>) {
        callbacks?.setAdapterData(results)
    }

    override fun destroy() {
        super.destroy()
        mResults?.removeAllChangeListeners()
    }
}
