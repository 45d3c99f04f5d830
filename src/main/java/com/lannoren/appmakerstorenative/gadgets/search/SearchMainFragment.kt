/*
 * Runs a search screen. A search view sends submitted queries, along with any query from the
 * launching intent, as network requests through the base fragment's spiceManager. The results fill
 * a SearchAdapter inside an expandable list. The adapter is created in onViewStateRestored, after
 * onCreateView has found the list. On a restore, results saved in the bundle are put back instead
 * of searching again. The list is hidden while a request runs and is shown again only for
 * non-empty results. Tapping a child row maps the group's widget type to a gadget name and opens
 * that gadget.
 */
package com.lannoren.appmakerstorenative.gadgets.search

import android.app.SearchManager
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.GadgetTransactionImpl
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.SearchItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.SearchRequest

class SearchMainFragment : BaseAppFragment() {
    private var mGadgetTransactionImpl: GadgetTransactionImpl? = null

    private var searchView: SearchView? = null
    private var lvSearchResults: ExpandableListView? = null
    private var mSearchAdapter: SearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! requires the fragment to be attached to an activity by the time onCreate runs.
        mGadgetTransactionImpl = GadgetTransactionImpl(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        searchView = view.findViewById(R.id.search_view)
        lvSearchResults = view.findViewById(R.id.list_view_search_results)

        searchView?.let {
            it.setOnQueryTextListener(mOnQueryTextListener)
            it.visibility = View.VISIBLE
            // Not iconified means the field opens expanded, ready for typing, instead of showing
            // only an icon.
            it.isIconified = false
        }

        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Each restore builds a new adapter, so the saved results below go into the adapter the
        // list is now using.
        initListView()

        // On a first start, the query comes from the launching intent. It is put into the search
        // view without submitting it, and the search runs once.
        if (savedInstanceState == null) {
            val intent = activity?.getIntent()
            val query = intent?.getStringExtra(SearchManager.QUERY)
            if (!TextUtils.isEmpty(query)) {
                searchView?.setQuery(query, false)
            }
            // startSearch ignores a null or empty query, so a launch with no query leaves the list
            // empty.
            startSearch(query)
        } else {
            // A missing entry gives null, which the adapter's setter ignores, leaving its empty
            // list in place.
            mSearchAdapter?.data = savedInstanceState.getParcelable(SEARCH_RESULTS_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The adapter's list is stored as a Parcelable under the same key that the restore reads
        // back.
        outState.putParcelable(SEARCH_RESULTS_KEY, mSearchAdapter?.data)
    }

    private val mOnQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            startSearch(query)

            // Returning false lets the SearchView carry out its default submit action after the
            // search starts.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // Typing alone never searches; only a submit does.
            return false
        }
    }

    private fun initListView() {
        mSearchAdapter = SearchAdapter()
        lvSearchResults?.let {
            // Passing null removes the expand and collapse arrow, since groups never collapse.
            it.setGroupIndicator(null)
            // groups always stay expanded
            it.setOnGroupClickListener { _, _, _, _ -> true }
            it.setOnChildClickListener(mOnChildClickListener)
            it.setAdapter(mSearchAdapter)
        }
    }

    private fun startSearch(query: String?) {
        if (!TextUtils.isEmpty(query)) {
            startProgress()
            // The list stays hidden until a non-empty result arrives.
            lvSearchResults?.visibility = View.GONE
            spiceManager.execute(SearchRequest(query), object : BaseErrorRequestListener<SearchItem.SearchItemsList>(activity) {
                override fun onRequestSuccess(dataList: SearchItem.SearchItemsList?) {
                    dataList?.let {
                        // Progress stops before the list is shown. An empty result leaves the list
                        // hidden and keeps the adapter's previous data.
                        stopProgress(it.isEmpty())
                        if (!it.isEmpty()) {
                            mSearchAdapter?.data = it
                            lvSearchResults?.visibility = View.VISIBLE
                        }
                    }
                    // A null body ends the search like an empty one.
                    if (dataList == null) stopProgress(true)
                }

                // Called here on failure only, since onRequestSuccess doesn't call super.
                override fun onRequestFinished(success: Boolean) {
                    // A failure is treated like an empty result, so the list stays hidden.
                    stopProgress(true)
                }
            })
        }
    }

    private val mOnChildClickListener = ExpandableListView.OnChildClickListener { _, v, groupPosition, childPosition, id ->
        val parent = mSearchAdapter?.getGroup(groupPosition)
        // This reads the same child that the adapter drew at this position.
        val dataItem = parent?.datas?.get(childPosition)

        if (parent != null && dataItem != null) {
            // Only a data item whose type is "item" is opened as an item.
            val isItemType = dataItem.type == DATA_TYPE_ITEM
            // search results use different widget type names than the gadgets
            val type = when (parent.widgetType) {
                "employers" -> "employees"
                "youtube" -> "you_tube"
                "guestlist" -> "events"
                "about" -> "about_us"
                else -> parent.widgetType
            }

            // For example, a tap in a group whose widgetType is "youtube" opens the gadget
            // "you_tube" with that group's addWidgetId and the tapped item's id.
            mGadgetTransactionImpl?.openGadget(type, parent.addWidgetId, dataItem.id, isItemType)
        }
        // Returning false reports the click as not consumed by this listener.
        false
    }

    companion object {
        const val TAG = "SearchMainFragment"

        private const val DATA_TYPE_ITEM = "item"

        /**
         * The bundle key shared by onSaveInstanceState and onViewStateRestored.
         */
        private const val SEARCH_RESULTS_KEY = "search_results_key"
    }
}
