/*
 * Shows a gadget's events as a Realm-backed list sorted by the "startAt" field, with a menu to
 * flip the sort direction and, for team members, to add an event. The adapter is built with the
 * ids of event statuses flagged as new. Selecting the sort item toggles currentSort and refreshes
 * the adapter query, which findAllAsync reads. Item taps open EventsDetailFragment, and the add
 * item opens CreateEventFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.realm.EventStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment

import io.realm.RealmResults
import io.realm.Sort

class EventsMainFragment : BaseRealmGadgetListFragment<RealmEventsItem>(), GadgetParentFragment {

    /**
     * Starts descending, is flipped by sortItems and is read by findAllAsync on each query.
     */
    private var currentSort = Sort.DESCENDING

    override fun getNewAdapter(): BaseRealmAdapter<RealmEventsItem> = EventsMainAdapter(activity!!, getNewStatuses())

    /**
     * Runs a synchronous Realm query and copies the matching ids into a list sized to the result
     * count. An empty result gives an empty list.
     */
    private fun getNewStatuses(): List<Long> {
        val query = realm.where(EventStatus::class.java)
        val newStatusQuery = query.equalTo("isNew", true)
        val statusResult = newStatusQuery.findAll()
        return statusResult.mapTo(ArrayList(statusResult.size)) { it.id }
    }

    override fun getRealmClass() = RealmEventsItem::class.java

    /**
     * The sort direction comes from currentSort, so a query built after a toggle returns rows in
     * the new order.
     */
    override fun findAllAsync(): RealmResults<RealmEventsItem> =
            super.realmQuery.sort("startAt", currentSort).findAllAsync()

    override fun getChildFragment(item: RealmEventsItem): Fragment? = EventsDetailFragment()

    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> = EventsDetailFragment::class.java

    override fun getSearchableField(): String? = "name"

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.events_main_menu, menu)
        val user = RealmUser.getUser()
        // A null user or a non-member leaves the add item as the menu resource inflates it.
        if (user != null && user.isTeamMember) {
            menu?.findItem(R.id.menu_item_add_event)?.isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
            when (item?.itemId){
                R.id.menu_item_sort_events -> run {
                    sortItems(item)
                    true
                }
                R.id.menu_item_add_event -> run {
                    createEventItem()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    /**
     * Flips the direction: ASCENDING becomes DESCENDING, and any other value, including the
     * initial DESCENDING, becomes ASCENDING. The icon is changed to match before the query is
     * refreshed.
     */
    private fun sortItems(item: MenuItem?) {
        if (currentSort == Sort.ASCENDING) {
            currentSort = Sort.DESCENDING
            item?.setIcon(R.drawable.ic_descending_sort)
        } else {
            currentSort = Sort.ASCENDING
            item?.setIcon(R.drawable.ic_ascending_sort)
        }
        updateAdapterQuery()
    }

    private fun createEventItem(){
        // Passes this gadget's id and 0L to the factory and opens the result as a child fragment.
        openChildFragment(CreateEventFragment.newInstance(gadgetId, 0L), true)
    }
}
