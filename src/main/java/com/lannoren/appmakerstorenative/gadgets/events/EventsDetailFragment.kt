/*
 * Shows one event's details and its guest status list, combining the locally stored event with
 * status fetched from the server. On view creation it reads the gadget settings, marks the event
 * as seen in an async transaction, builds the adapter, then runs an async query. That query's
 * change listener copies the event, fills the adapter and title, and requests guest status; if no
 * event is stored yet it starts the update service and shows progress. Two settings flags choose
 * between the all-attendees request and the own-status request, and decide which menu action is
 * made visible. Attend, refuse and edit go through a dialog, a network request or a child
 * fragment, and attend and a successful refuse both reload the status list.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.GadgetUpdateService
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.EventsAllAttendsRequest
import com.lannoren.appmakerstorenative.data.network.request.EventsCheckStatusRequest
import com.lannoren.appmakerstorenative.data.network.request.EventsRefusedAttendRequest
import com.lannoren.appmakerstorenative.data.realm.EventStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import io.realm.RealmResults

class EventsDetailFragment : BaseRealmGadgetFragment(), EventsAttendDialogFragment.AttendeeActionsListener, EventsStatusAdapter.EventsRefusedListener {

    private var mAdapter: EventsStatusAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var mEventsResults: RealmResults<RealmEventsItem>? = null
    private var mEventsItem: RealmEventsItem? = null
    private var mMenuItemAddToCalendar: MenuItem? = null

    /**
     * When true, status comes from the all-attendees request, and setData counts only entries
     * flagged isI; set from settings before the adapter is built.
     */
    private var mShowAllUsers = false
    /**
     * Decides whether the menu makes the calendar item visible at once or the attend item instead.
     */
    private var mHideAttendButton = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_gadget_events_detail, container, false)
        setHasOptionsMenu(true)
        recyclerView = rootView.findViewById(R.id.list) as RecyclerView?

        initSettings()
        removeNewStatus()
        // The adapter takes both flags at construction, so initSettings has to run first or it
        // would receive the false defaults.
        initAdapter()

        // The query is async, so the results can be empty at first; setViews runs from the change
        // listener on each update until onDestroyView removes it.
        mEventsResults = realm.where(RealmEventsItem::class.java)
                .equalTo("gadgetId", gadgetId)
                .equalTo("id", parentId)
                .findAllAsync()
        mEventsResults!!.addChangeListener {
            setViews()
        }
        return rootView
    }

    private fun initAdapter() {
        mAdapter = EventsStatusAdapter(activity!!, mShowAllUsers, mHideAttendButton)
        mAdapter!!.refusedListener = this

        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.adapter = mAdapter
    }

    private fun initSettings() {
        val settings = gadgetSettings
        settings?.let {
            mHideAttendButton = it.isHideAttendButton
            mShowAllUsers = it.isShowAllUsers
        }
    }

    private fun setViews() {
        // An empty result means the event is not stored yet: ask for a gadget sync and keep
        // progress showing until the listener fires again with data.
        if (mEventsResults!!.size > 0) {
            // copyFromRealm returns an unmanaged copy, so the item stays readable outside the live
            // result and can be handed to the adapter.
            mEventsItem = realm.copyFromRealm(mEventsResults!!.first()!!)

            stopProgress(false)
            mAdapter?.eventsItem = mEventsItem
            mAdapter?.let {
                it.peopleCount = mEventsItem!!.attendsCount
            }

            ActionBarUtils.setTitle(activity, mEventsItem!!.name)
            // Every listener pass also re-requests guest status, so each local change to the event
            // causes a network call.
            loadCheckStatusRequest()
        } else {
            GadgetUpdateService.start(activity!!)
            startProgress()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu == null || inflater == null) return
        inflater.inflate(R.menu.events_menu, menu)
        mMenuItemAddToCalendar = menu.findItem(R.id.events_add_to_calendar)

        // With the attend button hidden the calendar item is shown straight away; otherwise the
        // attend item is shown, and the calendar item is made visible later by setData or
        // onAttendeeCreated once the user counts as attending.
        if (mHideAttendButton) {
            mMenuItemAddToCalendar?.isVisible = true
        } else {
            val menuItemAttend = menu.findItem(R.id.events_attend)
            menuItemAttend?.isVisible = true
        }

        if (RealmUser.isUserTeamMember()) {
            menu.findItem(R.id.menu_item_edit_event)?.isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returns true for every id, so unmatched items are also reported as handled; a null item
        // throws.
        when (item!!.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.events_add_to_calendar -> addToCalendar()
            R.id.events_attend -> showAttendDialog()
            R.id.menu_item_edit_event -> editEventItem()
        }
        return true
    }

    private fun showAttendDialog() {
        EventsAttendDialogFragment.newInstance(gadgetId, parentId, this)
                .show(fragmentManager, EventsAttendDialogFragment.TAG)
    }

    private fun editEventItem() {
        openChildFragment(CreateEventFragment.newInstance(gadgetId, parentId), true)
    }

    private fun addToCalendar() {
        // Does nothing until setViews has loaded the event.
        if (mEventsItem != null) {
            val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mEventsItem!!.startAtMillis)
                    .putExtra(CalendarContract.Events.TITLE, mEventsItem!!.name)
                    .putExtra(CalendarContract.Events.DESCRIPTION, mEventsItem!!.description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, mEventsItem!!.address)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
            IntentUtils.startIntent(activity, intent)
        }
    }

    private fun removeNewStatus() {
        // Runs on a background Realm instance: clears this event's new flag, then recounts the
        // gadget's new statuses in the same transaction, which sees the cleared flag. Example:
        // three new statuses including this one gives an eventsCount of 2.
        realm.executeTransactionAsync {
            realm ->
            val status: EventStatus? = realm.where(EventStatus::class.java)
                    .equalTo("id", parentId)
                    .findFirst()
            status?.isNew = false

            val eventsCount: Long = realm.where(EventStatus::class.java)
                    .equalTo("gadgetId", gadgetId)
                    .equalTo("isNew", true)
                    .count()
            val gadget: RealmGadget? = realm.where(RealmGadget::class.java)
                    .equalTo("id", gadgetId)
                    .findFirst()
            gadget?.eventsCount = eventsCount
        }
    }

    /**
     * Null results are ignored; only the all-attendees response also replaces the people count
     * with its participants value.
     */
    private fun loadCheckStatusRequest() {
        if (mShowAllUsers) {
            spiceManager.execute(EventsAllAttendsRequest(activity, gadgetId, parentId),
                    object : BaseErrorRequestListener<EventsAllAttendsResponse> (activity) {
                        override fun onRequestSuccess(result: EventsAllAttendsResponse?) {
                            if (result != null) {
                                setData(result.eventsCheckGuestStatusResponseList)
                                mAdapter?.peopleCount = result.participants
                            }
                        }
                    })
        } else {
            spiceManager.execute(EventsCheckStatusRequest(activity, gadgetId, parentId),
                    object : BaseErrorRequestListener<EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList> (activity) {
                        override fun onRequestSuccess(result: EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList?) {
                            if (result != null) {
                                setData(result)
                            }
                        }
                    })
        }
    }

    private fun setData(guestStatusResponseList: EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList) {
        // An invited entry of this user (all of them when only the user's own are listed) counts
        // as attending and reveals the calendar action; the item is never hidden here.
        val isAttend = guestStatusResponseList.any { it.isInvited && (!mShowAllUsers || it.isI) }
        if (isAttend) {
            mMenuItemAddToCalendar?.isVisible = true
        }
        // The adapter receives the full list whether or not the user counts as attending.
        mAdapter?.data = guestStatusResponseList
    }

    override fun onAttendeeCreated() {
        // Auto-approved events count the new attendee at once (5 becomes 6) and show the calendar
        // item; other events wait for the reloaded status, which is requested in both cases.
        if (mEventsItem != null && mEventsItem!!.isAutoApprove) {
            mMenuItemAddToCalendar?.isVisible = true
            mAdapter?.let {
                mAdapter!!.peopleCount++
            }
        }
        loadCheckStatusRequest()
    }

    override fun refusedAttend(response: EventsCheckGuestStatusResponse) {
        // response.id identifies the guest entry to refuse.
        val request = EventsRefusedAttendRequest(activity, gadgetId, response.id)
        spiceManager.execute(request, object : BaseErrorRequestListener<EventsRefuseAttendResponse> (activity) {
            override fun onRequestSuccess(result: EventsRefuseAttendResponse?) {
                loadCheckStatusRequest()
                // Hidden right after the reload is sent; when the reload returns, setData can show
                // it again if an invited entry is still listed.
                mMenuItemAddToCalendar?.isVisible = false
            }
        })
    }

    override fun onDestroyView() {
        // Removing the listener first keeps setViews from running after the view is gone.
        mEventsResults?.removeAllChangeListeners()
        super.onDestroyView()
    }
}
