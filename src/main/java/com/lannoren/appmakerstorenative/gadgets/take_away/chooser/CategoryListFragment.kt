/*
 * Fragment showing a paged list of take-away categories or subcategories, loaded from the network
 * through spiceManager. fetchCategories or fetchSubcategories clears the adapter, resets paging
 * and requests the first page. Later pages are requested by the endless scroll listener as the
 * user scrolls and are appended by the adapter. Each answer is checked against the gadget and
 * category current when it was requested, so late answers are ignored. The setters that delegate
 * to categoriesAdapter need onCreateView to have run, because that is where the adapter is
 * created.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.chooser

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayGadgetItemsRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper
import com.lannoren.appmakerstorenative.utils.EndlessRecyclerViewScrollListener
import com.lannoren.appmakerstorenative.utils.Toaster

class CategoryListFragment: BaseAppFragment() {

    /**
     * tvCount and ivIcon are cast as nullable because some item layouts passed to setItemLayout
     * omit them.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvCount = itemView.findViewById(R.id.tvCount) as TextView?
        val llContainer: LinearLayout = itemView.findViewById(R.id.llContainer)
        val ivIcon = itemView.findViewById(R.id.ivIcon) as ImageView?
    }

    private lateinit var rvCategories: RecyclerView
    private lateinit var tvMessage: TextView
    private lateinit var rlProgress: RelativeLayout
    private lateinit var categoriesAdapter: CategoriesListAdapter
    private var gadgetId: Long = 0L
    /**
     * fetchCategories does not reset this, so it keeps whatever the last fetchSubcategories call
     * with a non-null item set.
     */
    private var categoryId: Long = 0L

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       val view = inflater.inflate(R.layout.fragment_gadget_take_away_category_chooser_list, container, false)

        rvCategories = view.findViewById<RecyclerView>(R.id.rvCategories)
        tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        rlProgress = view.findViewById<RelativeLayout>(R.id.rlProgress)

        initRecyclerView()

        return view
    }

    fun setLoadingEnabled(enabled: Boolean) {
        rlProgress.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    private fun initRecyclerView() {
        // Needs the fragment to be attached, because the adapter, divider and layout manager are
        // all built from the activity.
        activity!!.let { activity ->
            categoriesAdapter = CategoriesListAdapter(activity)
            rvCategories.adapter = categoriesAdapter
            rvCategories.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
            rvCategories.layoutManager = LinearLayoutManager(activity)

            rvCategories.setOnScrollListener(mCategoriesScrollListener)
            // The scroll listener reads positions from the same layout manager to decide when the
            // next page is needed.
            rvCategories.layoutManager!!.let {
                mCategoriesScrollListener.setLayoutManager(it)
            }
        }
    }

    /**
     * Clearing the adapter and resetting the scroll listener must happen before the first page is
     * requested. Otherwise new results would be appended to the old list and paging would continue
     * from old counts.
     */
    private fun initData(gadgetId: Long) {
        this@CategoryListFragment.gadgetId = gadgetId
        categoriesAdapter.setData(null)
        mCategoriesScrollListener.init()
    }

    fun fetchCategories(gadgetId: Long) {
        initData(gadgetId)
        fetchCategoriesByPage(EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX)
    }

    /**
     * A null item keeps the previous categoryId.
     */
    fun fetchSubcategories(item: RealmTakeAwayItem?, gadgetId: Long) {
        item?.id?.let {
            categoryId = it
        }
        initData(gadgetId)
        // A category that has its own products is put first in the list, so it stays selectable.
        // For example, with productsCount 3 the list becomes [item, then the fetched
        // subcategories].
        if (item != null && item.productsCount > 0) {
            val list = ArrayList<RealmTakeAwayItem>(1)
            list.add(item)
            categoriesAdapter.setData(list)
        }

        fetchCategoriesByPage(EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX)
    }

    fun fetchCategoriesByPage(page: Int) {
        // The spinner is shown before the request and hidden only by an answer that is still
        // current.
        setLoadingEnabled(true)
        fun fetchInternal() {
            val request = TakeAwayGadgetItemsRequest(gadgetId, categoryId, page, null, "categories")
            // an answer for a gadget or category no longer shown is dropped
            val requested = Pair(gadgetId, categoryId)
            spiceManager.execute(request, object : RequestListener<TakeAwayGadgetItemWrapper> {
                override fun onRequestFailure(throwable: Throwable) {
                    if (requested != Pair(gadgetId, categoryId)) return
                    setLoadingEnabled(false)
                    Toaster.showError(activity, R.string.error_request_error)
                }

                override fun onRequestSuccess(wrapper: TakeAwayGadgetItemWrapper?) {
                    if (requested != Pair(gadgetId, categoryId)) return
                    setLoadingEnabled(false)

                    wrapper?.let {
                        // Stored so the scroll listener can stop requesting once the last page is
                        // reached.
                        mCategoriesScrollListener.totalPagesCount = it.totalPagesCount
                        categoriesAdapter.setData(it.items)

                        // itemCount covers all pages loaded so far, so an empty later page keeps
                        // the earlier rows and clears the message. A null wrapper only hides the
                        // spinner.
                        if (categoriesAdapter.itemCount == 0) {
                            tvMessage.setText(R.string.error_no_data)
                        } else {
                            tvMessage.text = null
                        }
                    }
                }
            })

        }

        fetchInternal()
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when initRecyclerView
     * attaches it.
     */
    private val mCategoriesScrollListener = object : EndlessRecyclerViewScrollListener() {
        override fun onLoadMore(page: Int, totalItemsCount: Int) {
            fetchCategoriesByPage(page)
        }
    }

    fun setItemLayout(@LayoutRes resId: Int) {
        categoriesAdapter.setItemLayout(resId)
    }

    fun setOnItemClickListener(listener: ((RealmTakeAwayItem) -> Unit)?) {
        categoriesAdapter.listener = listener
    }

    fun setSelectionId(itemId: Long) {
        categoriesAdapter.setSelectionId(itemId)
    }

    fun setMessage(@StringRes resId: Int) {
        tvMessage.setText(resId)
    }
}
