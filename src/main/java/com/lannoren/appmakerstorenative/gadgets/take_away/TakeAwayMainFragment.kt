/*
 * Shows one level of a take-away catalogue (the children of a category, or search results) in a
 * paged RecyclerView, with promo tabs, a list/grid switch and an overscroll gesture that jumps to
 * a neighbouring category. onCreate hands the current item to the presenter and builds a scroll
 * listener. onActivityCreated attaches the presenter, which then drives the view through
 * initCurrentItem, initUI and processGadgetItemsResponse. Search text passes through a debounced
 * subject before reaching the presenter. mScrollListener is replaced whenever a new item or query
 * starts, so setRecyclerViewLayoutManager must run afterwards to bind the new listener to the
 * list.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment
import com.lannoren.appmakerstorenative.gadgets.promo.PromoTabsAdapter
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.AutoScrollPositionsHolder
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TabsHolder
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.ChooseCategoryActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.details.TakeAwayDetailsFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ActionBarController
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.gadgets.take_away.main.OnItemClickListener
import com.lannoren.appmakerstorenative.gadgets.take_away.main.TakeAwayFragmentAdapter
import com.lannoren.appmakerstorenative.gadgets.take_away.main.TakeAwayMainMvpPresenter
import com.lannoren.appmakerstorenative.gadgets.take_away.main.TakeAwayMainPresenter
import com.lannoren.appmakerstorenative.gadgets.take_away.main.TakeAwayMainView
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ViewModeController
import com.lannoren.appmakerstorenative.managers.CartController
import com.lannoren.appmakerstorenative.utils.EndlessRecyclerViewScrollListener
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.view.GridDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_gadget_take_away_main.*

import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollUpdateListener
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter

/**
 * Acts as the presenter's view and as the listener for adapter clicks, tab clicks and
 * activity-level updates, forwarding user actions to mPresenter.
 */
class TakeAwayMainFragment : TakeAwayBaseFragment(), GadgetParentFragment, OnItemClickListener,
        TakeAwayActivity.TakeAwayUpdatesListener, PromoTabsAdapter.OnTabClickListener, TakeAwayMainView {

    companion object {
        /**
         * Minimum absolute overscroll offset, checked in adjustSwipeRefreshLayout, before a drag
         * arms a jump to a neighbour.
         */
        const val SWIPE_THRESHOLD = 50

        /**
         * Key for the current item, used both in fragment arguments and in the saved instance
         * state.
         */
        const val ARG_PRODUCT = "arg_product"
        const val ARG_CAT_PICKER_RETURN_TO_ROOT = "arg_cat_picker_return_to_root"

        fun newInstance(): TakeAwayMainFragment {
            return TakeAwayMainFragment()
        }

        /**
         * Picks the child fragment from item.type: "category" opens another main fragment, "item"
         * opens a details fragment, and any other type opens nothing. The arguments carry the
         * gadget id, the item and the return-to-root flag, and the fragment is then opened through
         * the receiver's two-argument openChildFragment.
         */
        fun TakeAwayBaseFragment.openChildFragment(item: RealmTakeAwayItem,
                                                   addToBackStack: Boolean, returnToRoot: Boolean) {
            val fragment: TakeAwayBaseFragment? = when (item.type) {
                "category" -> newInstance()
                "item" -> TakeAwayDetailsFragment.newInstance()
                else -> null
            }
            fragment?.let {
                val args = Bundle()
                args.putLong("gadget_id", gadgetId)
                args.putParcelable(ARG_PRODUCT, item)
                args.putBoolean(ARG_CAT_PICKER_RETURN_TO_ROOT, returnToRoot)
                it.arguments = args
                openChildFragment(it, addToBackStack)
            }
        }
    }

    /**
     * Assigned in onActivityCreated and read by the menu and layout-manager code, so those must
     * run after it.
     */
    private lateinit var mViewModeController: ViewModeController
    /**
     * Replaced in onCreate, initCurrentItem and searchQuery, which restarts paging with a fresh
     * instance; setRecyclerViewLayoutManager attaches whichever instance is current.
     */
    private lateinit var mScrollListener: EndlessRecyclerViewScrollListener

    private val mPresenter: TakeAwayMainMvpPresenter = TakeAwayMainPresenter()
    /**
     * Receives every text change from the SearchView; initSearchDisposable turns that stream into
     * presenter queries.
     */
    private val mSearchSubject = PublishSubject.create<String>()
    /**
     * Decides what VIEW_TYPE_AUTO resolves to: grid when the level contains products, list
     * otherwise.
     */
    private var mCurrentLevelContainsProducts = false
    /**
     * Last debounced query, used to re-expand the search view with the same text when the menu is
     * rebuilt.
     */
    private var mSearchQuery: String? = null

    /**
     * Mirrors the bottom progress state; while true, overscroll cannot arm a neighbour jump.
     */
    private var mIsLoading = false
    /**
     * Set when a drag passes SWIPE_THRESHOLD and cleared on bounce-back, so only a completed
     * gesture opens a neighbour.
     */
    private var mActivateSwipe = false
    /**
     * Menu id of the active tab; 0 is the "all" tab, per the ids listed in adjustTabLayout.
     */
    private var mSelectedTab = 0

    private var mAdapter: TakeAwayFragmentAdapter? = null
    private var mTabsAdapter: PromoTabsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The presenter must receive its item before it is attached in onActivityCreated.
        restoreState(savedInstanceState)
        initScrollListener()

        if (isRootLevel) {
            initRootSubgadgets()
        }
    }

    /**
     * Saved state takes precedence over the arguments because it holds the presenter's current
     * category, which may have moved to a neighbour since the fragment was created. returnToRoot
     * is always read from the arguments.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        val currentItem: RealmTakeAwayItem?
        if (savedInstanceState == null) {
            currentItem = arguments?.getParcelable(ARG_PRODUCT)
        } else {
            currentItem = savedInstanceState.getParcelable(ARG_PRODUCT)
        }

        // Falls back to false when the fragment has no arguments.
        val returnToRoot = arguments?.getBoolean(ARG_CAT_PICKER_RETURN_TO_ROOT, false) ?: false

        mPresenter.restoreState(currentItem, returnToRoot)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_gadget_take_away_main, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mViewModeController = ViewModeController(this@TakeAwayMainFragment.gadgetId, true)

        // Only when the base class reports no back-stack pop does the fragment subscribe to search
        // and attach the presenter; viewIsReady is the presenter's cue to start loading.
        if (!isPoppingBackStack) {
            initSearchDisposable()
            mPresenter.attachView(this)
            mPresenter.viewIsReady()
        }
    }

    /**
     * debounce waits for 500 ms of silence, so typing "p", "pi", "piz" quickly yields only "piz".
     * distinctUntilChanged then drops a result equal to the previous one. The subscriber runs on
     * the main thread because searchQuery touches fragment state, and the disposable is handed to
     * the base class through addDisposable.
     */
    private fun initSearchDisposable() {
        val disposable = mSearchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this@TakeAwayMainFragment.searchQuery(it)
                }
        addDisposable(disposable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the presenter's current category, not the original argument, so restoreState
        // reopens the level the user is actually on.
        outState.putParcelable(ARG_PRODUCT, mPresenter.currentCategory)
    }

    /**
     * Clears the adapter's data so that initUI treats the list as uninitialised and requests a
     * page. When isNext is false the listener runs in reverse mode: with totalPagesCount 4, initUI
     * asks for page 4 first.
     */
    override fun initCurrentItem(item: RealmTakeAwayItem, isNext: Boolean) {
        mAdapter?.setAllTabData(null)
        initScrollListener()
        mScrollListener.totalPagesCount = item.totalPagesCount
        mScrollListener.isReverseMode = !isNext
    }

    /**
     * Order matters: subgadgets, then the adapter, then the layout manager, which also binds the
     * current scroll listener. A page is requested only if the adapter holds no data, so returning
     * to a retained adapter reuses its items.
     */
    override fun initUI(item: RealmTakeAwayItem?, currentLevelContainsProducts: Boolean) {
        mCurrentLevelContainsProducts = currentLevelContainsProducts

        adjustSubgadgetsPanel(item)
        initRecyclerView()
        setRecyclerViewLayoutManager()

        val itemsAlreadyInitialized = mAdapter?.getAllTabData() != null
        if (!itemsAlreadyInitialized) {
            val page = if (mScrollListener.isReverseMode)
                mScrollListener.totalPagesCount else EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX
            mPresenter.onAdapterInitialized(page)
        }

        // With a null item, itemsCount counts as 0, so this is always true. For example, 10 loaded
        // of 30 in reverse mode gives false, and the header stays hidden until the top pages
        // arrive.
        val allDataLoaded = (mAdapter?.getAllTabDataCount() ?: 0) >= (item?.itemsCount ?: 0)
        if (mScrollListener.isReverseMode && !allDataLoaded) {
            setHeader(null)
        } else {
            setHeader(item)
        }

        // Restores the remembered position only when existing data is being shown again, not on a
        // fresh load.
        if (itemsAlreadyInitialized && item != null) {
            autoScrollList(item.id)
        }
    }

    private fun adjustSubgadgetsPanel(item: RealmTakeAwayItem?) {
        item?.let {
            initSubgadgets(it.subGadgetIds)
        }
    }

    /**
     * Runs on every setRecyclerViewLayoutManager call when the base flag
     * jumpToNextItemWhileScrolling is set. A jump is allowed exactly when allDataLoaded is true or
     * isReverseDirection equals reverseMode. For example, in reverse mode with pages still
     * missing, an offset of -80 opens the neighbour, while +80 does nothing.
     */
    private fun adjustSwipeRefreshLayout() {
        if (jumpToNextItemWhileScrolling) {
            VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter(rvProducts))
                    .setOverScrollUpdateListener(object : IOverScrollUpdateListener {
                        override fun onOverScrollUpdate(decor: IOverScrollDecor,
                                                        state: Int, offset: Float) {
                            // states: 1, 2 - dragging from the start or end side, 3 - bouncing back
                            when {
                                // A drag beyond the threshold arms the jump only when no page is
                                // loading.
                                Math.abs(offset) > SWIPE_THRESHOLD &&
                                        (state == 1 || state == 2) -> {
                                    if (!mIsLoading) {
                                        mActivateSwipe = true
                                    }
                                }
                                // The release, shown by the bounce-back state, consumes the armed
                                // flag, and the sign of the offset picks the direction.
                                state == 3 && mActivateSwipe -> {
                                    mActivateSwipe = false
                                    val isReverseDirection = offset < 0
                                    val reverseMode = mScrollListener.isReverseMode
                                    val allDataLoaded = mScrollListener.isAllDataLoaded
                                    if ((!isReverseDirection && !reverseMode)
                                            || (!isReverseDirection && reverseMode && allDataLoaded)
                                            || (isReverseDirection && reverseMode)
                                            || (isReverseDirection && !reverseMode && allDataLoaded)) {
                                        mPresenter.openNeighbor(isReverseDirection)
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Tapping the action-bar title routes through the presenter, which may call
     * showCategoryChooser.
     */
    override fun adjustCategoryPicker() {
        val onClickListener = View.OnClickListener { v ->
            mPresenter.onCategoryPickerPressed()
        }

        actionBarController = ActionBarController(supportActivity, realmGadget?.title, onClickListener)
    }

    override fun setActionBarTitle(item: RealmTakeAwayItem?) {
        // Skips the update when the fragment is not attached to an activity.
        if (isAdded) {
            actionBarController?.setActionBarTitle(item?.rootItem?.name, item?.name)
        }
    }

    override fun showCategoryChooser(item: RealmTakeAwayItem?) {
        // Started for a result; the pick comes back in onActivityResult under
        // CATEGORY_CHOOSER_REQUEST_CODE.
        ChooseCategoryActivity.start(this, item, gadgetId)
    }

    private var actionBarController: ActionBarController? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are ignored.
        if (requestCode == ChooseCategoryActivity.CATEGORY_CHOOSER_REQUEST_CODE
                && resultCode == Activity.RESULT_OK && data != null) {
            val pickedCategory = data.getParcelableExtra<RealmTakeAwayItem>(ChooseCategoryActivity.CATEGORY_ARG)
            mPresenter.onCategoryChooserPicked(pickedCategory)
        }
    }

    /**
     * Looks up the child id remembered for this category. If it is among the loaded items, its
     * index is shifted past the header rows: with headersCount 1, index 4 becomes position 5. If
     * it is not found, the list goes to the first data row in reverse mode or to the last row
     * otherwise. Nothing happens when no id is remembered.
     */
    private fun autoScrollList(itemId: Long) {
        val itemToOpenId = AutoScrollPositionsHolder.getIdForCategory(itemId)
        val adapter = mAdapter
        if (itemToOpenId != null && adapter != null) {
            val positionIndex = adapter.getAllTabData()?.indexOfFirst { it.id == itemToOpenId }
            var position = positionIndex ?: -1
            if (position >= 0) {
                position += adapter.headersCount
                postListScrolling(position)
            } else {
                if (mScrollListener.isReverseMode) {
                    postListScrolling(adapter.headersCount)
                } else {
                    postListScrolling(adapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * The adapter is created once and kept in a field, so its data survives view recreation; each
     * new view only re-attaches it. Cart counts are read lazily per item through getCountInCart.
     * Display flags are copied from the base fragment.
     */
    private fun initRecyclerView() {
        if (mAdapter == null) {
            val adapter = TakeAwayFragmentAdapter(this@TakeAwayMainFragment,
                    currency, { itemId: Long -> this@TakeAwayMainFragment.getCountInCart(itemId) })
            adapter.setHasStableIds(true)
            adapter.applyFFG = applyFFG
            adapter.hideQty = hideQty
            adapter.allowPurchaseWithZeroPrice = allowPurchaseWithZeroPrice
            adapter.showCategoryPhoto = showCategoryPhoto
            adapter.onItemClickListener = this@TakeAwayMainFragment
            mAdapter = adapter
        }
        rvProducts.adapter = mAdapter
        // Reapplies the tab data and the selected tab to the adapter.
        onTabItemsUpdated()
    }

    private fun getCountInCart(itemId: Long) = CartController.getTotalProductCount(realm, gadgetId, itemId)

    /**
     * The header always sits at adapter position 0. Going from no header to a header notifies an
     * insert, the reverse notifies a removal, and replacing one header with a different one
     * notifies a change. The scroll listener's headersCount is kept equal to the adapter's.
     */
    private fun setHeader(header: RealmTakeAwayItem?) {
        val currentHeader = mAdapter?.headerViewItem
        val hadHeader = currentHeader != null
        val hasHeader = header != null
        mAdapter?.headerViewItem = header
        mScrollListener.headersCount = mAdapter?.headersCount ?: 0

        if (currentHeader != header) {
            when {
                !hadHeader && hasHeader -> mAdapter?.notifyItemInserted(0)
                hadHeader && !hasHeader -> mAdapter?.notifyItemRemoved(0)
                hadHeader && hasHeader -> mAdapter?.notifyItemChanged(0)
                else -> {
                }
            }
        }
    }

    /**
     * The first response also ensures a layout manager. Later pages are appended, passing the
     * reverse flag to the adapter, unless replaceResults asks for a reset. In reverse mode with 3
     * pages, page 3 arrives first and scrolls to the bottom; page 1 arrives last and adds the
     * header at the top.
     */
    override fun processGadgetItemsResponse(headerItem: RealmTakeAwayItem?, items: List<RealmTakeAwayItem>?,
                                   totalPagesCount: Int, page: Int, replaceResults: Boolean) {
        val firstTimeLoaded = mAdapter?.getAllTabData() == null
        if (firstTimeLoaded) {
            setRecyclerViewLayoutManager()
        }
        mScrollListener.totalPagesCount = totalPagesCount

        val adapter = mAdapter
        if (adapter != null) {
            if (!firstTimeLoaded && !replaceResults) {
                items?.let { adapter.addAllTabData(it, mScrollListener.isReverseMode) }
            } else {
                adapter.setAllTabData(items)
            }

            if (mScrollListener.isReverseMode) {
                if (page == EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX) {
                    setHeader(headerItem)
                }
                if (page == totalPagesCount) {
                    postListScrolling(adapter.itemCount - 1)
                }
            }
        }
    }

    private fun postListScrolling(position: Int) {
        // Posted so the scroll happens after the RecyclerView has processed the pending data
        // change.
        rvProducts.post { rvProducts.scrollToPosition(position) }
    }

    /**
     * Ignored while detached; mIsLoading also gates the overscroll jump.
     */
    override fun showBottomProgress(show: Boolean) {
        if (isAdded) {
            mIsLoading = show
            rlProgress.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater!!.inflate(R.menu.take_away_menu, menu)

        val searchItem = menu!!.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        // Restores an active query into the expanded search view without submitting it.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            searchItem.expandActionView()
            searchView.setQuery(mSearchQuery, false)
        }
        // The listener is attached after the query is restored, so restoring the text does not
        // feed the subject.
        searchView.setOnQueryTextListener(mOnQueryTextListener)

        mViewModeController.setActionBarIcon(menu.findItem(R.id.take_away_view_mode))
    }

    private val mOnQueryTextListener = object : SearchView.OnQueryTextListener {
        // Returning false leaves submit handling to the SearchView; results follow text changes
        // instead.
        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            mSearchSubject.onNext(newText)
            return false
        }
    }

    /**
     * Starts a fresh scroll listener so paging for the new query starts from its first page.
     */
    private fun searchQuery(query: String) {
        if (isAdded) {
            mSearchQuery = query
            initScrollListener()
            mPresenter.searchQuery(query)
        }
    }

    private fun initScrollListener() {
        mScrollListener = object : EndlessRecyclerViewScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                mPresenter.onLoadMore(page)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // Only the view-mode item is handled here; super still receives every item.
            R.id.take_away_view_mode -> switchViewMode(item)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the first visible position before the swap (GridLayoutManager is a
     * LinearLayoutManager, so both modes qualify) and scrolls back to it afterwards, so toggling
     * keeps the user's place.
     */
    private fun switchViewMode(item: MenuItem) {
        var position = 0
        val layoutManager = rvProducts.layoutManager
        if (layoutManager is LinearLayoutManager) {
            position = layoutManager.findFirstVisibleItemPosition()
        }

        mViewModeController.toggle()
        setRecyclerViewLayoutManager()
        mViewModeController.setActionBarIcon(item)

        rvProducts.scrollToPosition(position)
    }

    /**
     * AUTO resolves by content. A new layout manager is built only when none exists or the
     * adapter's mode differs. In grid mode there are 2 spans, or 3 in landscape, and a header row
     * takes all spans: in landscape the header fills one row and products sit three per row.
     */
    private fun setRecyclerViewLayoutManager() {
        if (mAdapter == null) {
            return
        }

        var currentMode = mViewModeController.currentMode
        if (currentMode == ViewModeController.VIEW_TYPE_AUTO) {
            currentMode = if (mCurrentLevelContainsProducts) ViewModeController.VIEW_TYPE_GRID else ViewModeController.VIEW_TYPE_LIST
        }

        if (rvProducts.layoutManager == null || mAdapter == null || mAdapter?.currentMode != currentMode) {
            mAdapter?.currentMode = currentMode
            if (currentMode == ViewModeController.VIEW_TYPE_GRID) {
                val isLand = resources.getBoolean(R.bool.isLand)
                val spanCount = if (isLand) 3 else 2

                val layoutManager = GridLayoutManager(activity, spanCount)
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val itemViewType = mAdapter?.getItemViewType(position)
                        val isHeader = itemViewType != null && itemViewType == TakeAwayFragmentAdapter.VIEW_TYPE_HEADER
                        return if (isHeader) spanCount else 1
                    }
                }
                rvProducts.layoutManager = layoutManager
            } else {
                rvProducts.layoutManager = LinearLayoutManager(activity)
            }
            initRecyclerViewDecorations()
        }

        // enable endless scrolling for list & grid
        val layoutManager: RecyclerView.LayoutManager = rvProducts.layoutManager

        mScrollListener.setLayoutManager(layoutManager)
        rvProducts.setOnScrollListener(mScrollListener)

        adjustSwipeRefreshLayout()
    }

    /**
     * Grid mode adds one divider decoration if the list has none; list mode removes the decoration
     * at index 0, the one added here.
     */
    private fun initRecyclerViewDecorations() {
        val showItemDecor = mAdapter != null
                && mAdapter?.currentMode == ViewModeController.VIEW_TYPE_GRID

        if (showItemDecor) {
            if (rvProducts.itemDecorationCount == 0) {
                val itemDecoration = GridDividerItemDecoration(activity!!, 0)
                val dividerHorizontal = ShapeDrawable()
                val myPaint = dividerHorizontal.paint
                // A fully transparent paint, so the divider only adds spacing of
                // default_margin_tiny width.
                myPaint.color = 0x00000000
                dividerHorizontal.intrinsicWidth = resources
                        .getDimensionPixelSize(R.dimen.default_margin_tiny)
                itemDecoration.setDrawable(dividerHorizontal)
                rvProducts.addItemDecoration(itemDecoration)
            }
        } else {
            if (rvProducts.itemDecorationCount > 0) {
                rvProducts.removeItemDecorationAt(0)
            }
        }
    }

    /**
     * Called from initRecyclerView and by the activity. It reads this gadget's tab lists from
     * TabsHolder, rebuilds the tab bar and reapplies the selected tab to the adapter.
     */
    override fun onTabItemsUpdated() {
        mAdapter?.let {
            val gadgetItems = TabsHolder.tabsMap[gadgetId]
            adjustTabLayout(gadgetItems)
            it.takeAwayTabsGadgetItems = gadgetItems
            it.showTab(mSelectedTab)
        }
    }

    /**
     * The "all" tab is always present; new, hot and sale tabs appear only when their lists are
     * non-empty. With null data the previous tab adapter is kept. The bar is hidden when there is
     * no tab adapter or only the "all" tab exists.
     */
    private fun adjustTabLayout(tabGadgetItems: TakeAwayTabsGadgetItems?) {
        if (tabGadgetItems != null) {
            rvTabs.isNestedScrollingEnabled = false
            rvTabs.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            // tab ids: 0 - all, 1 - newest, 2 - hot, 3 - discounted
            val tabMenuIds = ArrayList<Int>()
            tabMenuIds.add(TakeAwayActivity.TAB_ALL)
            if (!ListUtils.isEmpty(tabGadgetItems.newestItems)) {
                tabMenuIds.add(TakeAwayActivity.TAB_NEW)
            }
            if (!ListUtils.isEmpty(tabGadgetItems.hotItems)) {
                tabMenuIds.add(TakeAwayActivity.TAB_HOT)
            }
            if (!ListUtils.isEmpty(tabGadgetItems.discountedItems)) {
                tabMenuIds.add(TakeAwayActivity.TAB_SALE)
            }

            mTabsAdapter = PromoTabsAdapter(activity!!, tabMenuIds)
            mTabsAdapter!!.currentTab = mSelectedTab
            mTabsAdapter!!.onTabClickListener = this

            rvTabs.adapter = mTabsAdapter
        }

        if (mTabsAdapter == null || mTabsAdapter!!.itemCount <= 1) {
            rvTabs.visibility = View.GONE
        } else {
            rvTabs.visibility = View.VISIBLE
        }
    }

    override fun onTabClicked(menuId: Int) {
        // Ignores re-selecting the active tab; scrolls to the top before the adapter switches
        // content.
        if (mAdapter != null && mSelectedTab != menuId) {
            mSelectedTab = menuId
            rvProducts.scrollToPosition(0)
            mAdapter?.showTab(menuId)
        }
    }

    override fun onItemClicked(item: RealmTakeAwayItem) {
        mPresenter.onItemClicked(item)
    }

    override fun onAddRemoveItemClicked(product: RealmTakeAwayItem, isAdded: Boolean) {
        mPresenter.onAddRemoveItemClicked(product, isAdded)
    }

    /**
     * OK runs the supplied callback; cancel only dismisses the dialog.
     */
    override fun showBaseQtyMinAmountAlert(qty: Int, okUnit: () -> Unit) {
        AlertDialog.Builder(activity!!)
                .setMessage(context!!.getString(R.string.warning_cart_minimum_amount_of_product, qty))
                .setPositiveButton(android.R.string.ok) { _, _ -> okUnit() }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun onDestroyView() {
        // Detaches before the view is torn down so the presenter stops calling into it.
        mPresenter.detachView()
        super.onDestroyView()
    }

    override fun loadChildFragment(item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean) {
        // Delegates to the companion extension, with this fragment as the receiver.
        openChildFragment(item, addToBackStack, returnToRoot)
    }

    override fun onCartUpdated() {
        // Rebinds every row so the counts from getCountInCart are read again.
        mAdapter?.notifyDataSetChanged()
    }

    override fun openRootLevel() {
        val activity = activity
        // Does nothing unless the host activity implements BottomBarInteractionListener.
        if (activity is BottomBarInteractionListener) {
            activity.openFragmentById(R.id.btnProducts)
        }
    }

    /**
     * Details fragments open for items; another main fragment opens for categories.
     */
    override fun getChildFragmentClass(isItem: Boolean): Class<out TakeAwayBaseFragment> = if (isItem) {
        TakeAwayDetailsFragment::class.java
    } else {
        TakeAwayMainFragment::class.java
    }
}
