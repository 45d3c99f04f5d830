/*
 * Lists one category of the information gadget. onCreate picks NetworkDataProvider or
 * RealmDataProvider from the gadget settings. The fragment implements DataProviderCallbacks, so
 * the provider pushes results through setAdapterData, which replaces the list, and addAdapterData,
 * which appends to it, and reports loading through startLoading. load() restarts from the first
 * page. It runs when the view is created, when the search text changes, when the tag filter is
 * confirmed and on each location fix, and it resets the endless-scroll listener so paging starts
 * over. A tapped category opens a nested copy of this fragment, and a tapped item opens
 * InformationDetailFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.AlertDialog
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.information.dataProvider.BaseDataProvider
import com.lannoren.appmakerstorenative.gadgets.information.dataProvider.DataProviderCallbacks
import com.lannoren.appmakerstorenative.gadgets.information.dataProvider.NetworkDataProvider
import com.lannoren.appmakerstorenative.gadgets.information.dataProvider.RealmDataProvider
import com.lannoren.appmakerstorenative.managers.LocationChecker
import com.lannoren.appmakerstorenative.utils.EndlessRecyclerViewScrollListener
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The information gadget: the entries of one category (arg_category_id, 0 for the top level) from
 * the server or from the stored items, as the gadget's settings choose, with search and a tag filter.
 * A category opens its own list, an item its page.
 */
class InformationMainFragment : BaseRealmGadgetFragment(), DataProviderCallbacks {

    /**
     * Created once in onCreate and released in onDestroy, so the provider and its filter state
     * survive the view being rebuilt.
     */
    private lateinit var dataProvider: BaseDataProvider
    /**
     * Also lives as long as the fragment; each load() replaces its items through setAdapterData.
     */
    private val adapter = InformationAdapter()
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    private var locationChecker: LocationChecker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (isRootLevel) initRootSubgadgets()
        val settings = gadgetSettings
        // With no gadget settings, there is no location filter, no show-more, and items come from
        // Realm.
        val isLocationFilter = settings?.isLocationFilter ?: false
        val isShowMore = settings?.isShowMore ?: false
        dataProvider = if (settings?.isLoadFromServer == true) {
            NetworkDataProvider(activity, spiceManager, gadgetId, this, isLocationFilter, isShowMore)
        } else {
            RealmDataProvider(realm, gadgetId, this, isLocationFilter, isShowMore)
        }
        // Bundle.getLong returns 0 for a missing key, so a fragment opened without a category id
        // shows the top level.
        dataProvider.categoryId = arguments?.getLong(ARG_CATEGORY_ID) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultTitle()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Only the network provider gets a load-more scroll listener.
        if (dataProvider is NetworkDataProvider) {
            scrollListener = object : EndlessRecyclerViewScrollListener() {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // Asks the provider for the page number the listener has counted.
                    dataProvider.load(page)
                }
            }.apply { setLayoutManager(layoutManager) }
            recyclerView.setOnScrollListener(scrollListener)
        }
        // The load() below runs at once without a location. Each fix reported later goes to
        // onLocationReady and triggers another load.
        if (dataProvider.isLocationFilter) {
            locationChecker = LocationChecker(activity!!).apply {
                setCallback(object : LocationChecker.LocationCheckerCallback {
                    override fun onLocationChanged(location: Location) {
                        dataProvider.onLocationReady(location)
                        load()
                    }

                    override fun onAddressReceived(address: Address?) {}

                    override fun onError() {}
                })
                connect(false, false)
            }
        }
        load()
    }

    private fun load() {
        // The scroll listener is reset before the first page is requested again, so its page count
        // starts over.
        scrollListener?.init()
        dataProvider.load()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu == null) return
        val searchView = SearchView(activity!!)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView, because searching already happens
            // on each text change.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null query becomes an empty string, and every change reloads from the first
                // page.
                dataProvider.filterString = newText ?: ""
                load()
                return true
            }
        })
        menu.add(R.string.search)
                .setIcon(android.R.drawable.ic_menu_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        // The tag filter entry starts hidden, and dataProvider.initMenu receives the menu after it
        // has been added.
        menu.add(Menu.NONE, R.id.filter, Menu.NONE, R.string.information_filter_tags).isVisible = false
        dataProvider.initMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.filter) {
            showTagsFilter()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showTagsFilter() {
        // With no tag list, the dialog does not open.
        val tags = dataProvider.tagsList ?: return
        // A working copy: ticks reach the tags only on OK, and Cancel throws them away. For
        // example, ticking an unchecked tag and then cancelling leaves it unchecked.
        val checked = tags.map { it.isChecked }.toBooleanArray()
        AlertDialog.Builder(activity!!)
                .setTitle(R.string.information_filter_tags)
                .setMultiChoiceItems(tags.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(R.string.ok) { _, _ ->
                    tags.forEachIndexed { i, tag -> tag.isChecked = checked[i] }
                    load()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    override fun updateGadgetInfo(gadget: RealmGadget) {
        ActionBarUtils.setTitle(activity, gadget.title)
    }

    override fun startLoading(start: Boolean) {
        // When loading ends, stopProgress is told whether the list is still empty.
        if (start) startProgress() else stopProgress(adapter.itemCount == 0)
    }

    override fun setAdapterData(data: List<RealmInformationItem>?) {
        adapter.items.clear()
        // Null data just clears the list.
        data?.let { adapter.items.addAll(it) }
        adapter.notifyDataSetChanged()
        stopProgress(adapter.itemCount == 0)
    }

    override fun addAdapterData(data: List<RealmInformationItem>) {
        // Appends a further page without touching progress; startLoading handles that.
        adapter.items.addAll(data)
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(item: RealmInformationItem) {
        val args = Bundle()
        args.putLong(ARG_GADGET_ID, gadgetId)
        // A category's id is passed as both the category id and the param id. The nested fragment
        // builds its own provider for that category.
        val fragment = if (item.isCategory) {
            args.putLong(ARG_CATEGORY_ID, item.id)
            args.putLong(ARG_PARAM_ID, item.id)
            InformationMainFragment()
        } else {
            args.putLong(ARG_PARAM_ID, item.id)
            InformationDetailFragment()
        }
        fragment.arguments = args
        openChildFragment(fragment, true)
    }

    override fun onDestroy() {
        // Location updates and the provider are released together with the fragment, matching
        // their creation in onCreate.
        locationChecker?.disconnect()
        dataProvider.destroy()
        super.onDestroy()
    }

    /**
     * The entries' titles; a category's title is followed by an arrow.
     */
    private inner class InformationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val items = arrayListOf<RealmInformationItem>()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text =
                    if (item.isCategory) "${item.title} \u203A" else item.title
            // The listener is set on every bind, so a recycled row opens the item it shows now.
            holder.itemView.setOnClickListener { onItemClick(item) }
        }
    }

    companion object {
        /**
         * Read in onCreate and set by onItemClick for nested categories.
         */
        const val ARG_CATEGORY_ID = "arg_category_id"
    }
}
