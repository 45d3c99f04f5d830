/*
 * Shows the take-away order history screen: three period tabs each load their orders once through
 * OrderHistoryRequest into a per-tab cache, and an action-bar spinner of take-away gadgets narrows
 * the cached list by gadget id. Selecting a tab or a spinner row ends in applyFilter, which reads
 * the current tab's cache, filters it and hands sorted orders to OrdersAdapter. Tapping an order
 * opens a details child fragment, and tapping its cart icon sends a reorder request whose result
 * goes through the companion openCart extension, which updates the cart and offers to open it. The
 * companion also maps raw status strings to labels and badge colors from a Context alone.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.order_history

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.OrdersAdapter
import com.lannoren.appmakerstorenative.adapters.SpinnerAdapter
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrdersResponse
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.OrderHistoryRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayReorderRequest
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.managers.CartController
import com.lannoren.appmakerstorenative.utils.AppThemeUtils
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import kotlinx.android.synthetic.main.fragment_gadget_take_away_order_history.*

class TakeAwayOrderHistoryFragment : TakeAwayBaseFragment(), TabLayout.OnTabSelectedListener {

    companion object {

        val GADGETS_LIST_ARG = "gadgets_list_arg"
        val FILTER_ACTION = "filter_action"
        val FILTER_GADGET_ARG = "filter_gadget_arg"

        val ARG_TAB_POSITION = "arg_tab_position"

        /**
         * Raw status values as they appear on orders; getStatus and getBackgroundForStatus match
         * them exactly, so any other value takes the else branch.
         */
        val STATUS_NEW = "new"
        val STATUS_APPROVED = "approved"
        val STATUS_DELIVERED = "delivered"
        val STATUS_DENIED = "denied"

        fun newInstance(): TakeAwayOrderHistoryFragment {
            return TakeAwayOrderHistoryFragment()
        }

        /**
         * Needs a non-empty item list, else it shows an error and stops. The cart gadget is the
         * current gadgetId if the order lists it, otherwise the order's first widget. With
         * gadgetId 5, widgets [3, 5] picks 5 and [3, 7] picks 3. An order with no widgets returns
         * without any dialog.
         */
        fun TakeAwayBaseFragment.openCart(takeAwayOrder: TakeAwayOrder?, deletedItemsCount: Int) {
            if (ListUtils.isEmpty(takeAwayOrder?.items)) {
                // applyFFG switches every user-facing string here to its _ffg variant.
                showError(if (applyFFG) R.string.error_unable_add_products_to_cart_ffg else R.string.error_unable_add_products_to_cart)
                return
            }
            // prefer the current gadget's cart, otherwise the first gadget of the order
            val tiedGadgetId = (takeAwayOrder?.widgets?.find { it == gadgetId }
                ?: takeAwayOrder?.widgets?.firstOrNull()) ?: return
            // Decides whether the dialog's button switches to the cart tab in this activity or
            // starts a new one for another gadget.
            val isTiedToCurrentCart = tiedGadgetId == gadgetId
            CartController.updateCart(takeAwayOrder, realm, tiedGadgetId)

            var message = getString(if (applyFFG) R.string.take_away_add_to_cart_success_ffg else R.string.take_away_add_to_cart_success)
            if (deletedItemsCount > 0) {
                // The deleted-product warning is appended only when the caller counted at least
                // one deleted product.
                message += ".\n" + getString(R.string.some_products_are_not_available_anymore)
            }
            val viewCartRes = if (applyFFG) R.string.take_away_view_cart_ffg else R.string.take_away_view_cart
            // Uses activity!!, so it must run while attached; the reorder callback checks isAdded
            // before calling.
            AlertDialog.Builder(activity!!)
                .setMessage(message)
                .setPositiveButton(viewCartRes, { _, _ ->
                    if (isTiedToCurrentCart) {
                        (activity as? BottomBarInteractionListener)?.openFragmentById(R.id.btnCart)
                    } else {
                        // The order belongs to another gadget's cart, so the take-away activity is
                        // started directly on that gadget's cart.
                        TakeAwayActivity.startFromCart(activity!!, tiedGadgetId)
                    }
                })
                .setNeutralButton(android.R.string.ok, { dialog, _ -> dialog.dismiss() })
                .show()
        }

        /**
         * Unknown statuses share the color of "new", so every status string gets a badge.
         */
        fun getBackgroundForStatus(context: Context, status: String): Drawable {
            val color = ContextCompat.getColor(context, when (status) {
                STATUS_APPROVED -> R.color.ams_status_approved
                STATUS_DELIVERED -> R.color.ams_status_delivered
                STATUS_DENIED -> R.color.ams_status_denied
                else -> R.color.ams_status_new
            })
            return AppThemeUtils.getColoredBadge(context, color)
        }

        /**
         * An unknown status is shown as its raw string rather than a translated label.
         */
        fun getStatus(context: Context, orderStatus: String): String {
            return when (orderStatus) {
                STATUS_NEW -> context.getString(R.string.order_status_new)
                STATUS_APPROVED -> context.getString(R.string.order_status_approved)
                STATUS_DELIVERED -> context.getString(R.string.order_status_delivered)
                STATUS_DENIED -> context.getString(R.string.order_status_denied)
                else -> orderStatus
            }
        }

        /**
         * Counts items whose product carries a deletedAt value; a null order or null items gives
         * 0.
         */
        fun getDeletedProductsCount(order: TakeAwayOrder?): Int {
            var count = 0
            order?.items?.forEach { item ->
                if (item.product?.deletedAt != null) {
                    count++
                }
            }
            return count
        }
    }

    private var mAdapter: OrdersAdapter? = null

    // Index into both mPeriods and mPeriodsCache; restored in onCreate from the saved state.
    private var mCurrentTabPosition = 0
    /*  IMPORTANT: should be the same as tab positions!   */
    private val mPeriods = arrayOf("week", "month", "all")

    private var mGadgetsList: ArrayList<SpinnerAdapter.SpinnerItem>? = null
    private var mFilterGadgetId = 0L

    // Keyed by tab position and filled only on a successful fetch. It is never cleared here, so
    // returning to a tab reuses its earlier result, and changing the gadget filter never
    // refetches.
    private val mPeriodsCache = HashMap<Int, List<TakeAwayOrder>>(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Built once before any view exists so the spinner, the adapter and the details screen all
        // get the same list.
        mGadgetsList = getGadgetsList()
        if (savedInstanceState != null) {
            mCurrentTabPosition = savedInstanceState.getInt(ARG_TAB_POSITION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // While the back stack is popping no view is created, and onActivityCreated skips all
        // setup to match.
        return if (isPoppingBackStack) null else
            inflater.inflate(R.layout.fragment_gadget_take_away_order_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isPoppingBackStack) return
        initActionBar()
        initRecyclerView()
        initTabs()
    }

    private fun initTabs() {
        // Tabs are added unselected so that the explicit select in the last line of this method is
        // what fires onTabSelected and starts the first fetch for the restored position.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.item_week), false)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.item_month), false)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.item_all), false)
        // The listener must be registered before the select call, or the initial tab would never
        // load.
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.getTabAt(mCurrentTabPosition)?.select()
    }

    private fun initActionBar() {
        ActionBarUtils.setTitle(activity, getString(R.string.order_history_title))
        val supportActionBar = supportActivity.supportActionBar ?: return
        val spinner = Spinner(activity)
        spinner.gravity = Gravity.RIGHT

        val adapter = SpinnerAdapter(activity)
        adapter.setData(mGadgetsList)
        spinner.adapter = adapter

        supportActionBar.setCustomView(spinner, ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
        supportActionBar.setDisplayShowCustomEnabled(true)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Re-filters only when the reported id differs from the current filter; 0 means no
                // gadget filter in applyFilter.
                if (id != mFilterGadgetId) {
                    mFilterGadgetId = id
                    applyFilter()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun initRecyclerView() {
        // The adapter survives view recreation and is only re-attached to the new RecyclerView.
        if (mAdapter == null) {
            mAdapter = OrdersAdapter(activity, mGadgetsList, currency)
            mAdapter!!.applyFFG = applyFFG
            mAdapter!!.onItemClickListener = mOnItemClickListener
        }
        rvOrders.adapter = mAdapter
        rvOrders.layoutManager = LinearLayoutManager(activity)
    }

    private val mOnItemClickListener = object : OrdersAdapter.OnItemClickListener {
        override fun onClick(item: TakeAwayOrder) {
            openOrderDetails(item)
        }

        override fun onCartClick(item: TakeAwayOrder) {
            reorderRequest(item)
        }
    }

    private fun openOrderDetails(item: TakeAwayOrder) {
        // Hands the current gadget filter and gadget list to the details screen along with the
        // order.
        openChildFragment(TakeAwayOrderDetails.newInstance(gadgetId, item, currency, mFilterGadgetId, mGadgetsList), true)
    }

    private fun reorderRequest(item: TakeAwayOrder) {
        // Counted from the tapped order before the request, since the server's order is used only
        // to fill the cart.
        val deletedProductsCount = getDeletedProductsCount(item)
        startProgress()
        mSingleThreadSpiceManager.execute(TakeAwayReorderRequest(gadgetId, item.id),
            object : BaseErrorRequestListener<TakeAwayOrder>(activity) {
                override fun onRequestFinished(success: Boolean) {
                    super.onRequestFinished(success)
                    stopProgress(false)
                }

                override fun onRequestSuccess(takeAwayOrder: TakeAwayOrder?) {
                    super.onRequestSuccess(takeAwayOrder)
                    // The response can arrive after the fragment is detached; openCart needs the
                    // activity, so it runs only while added.
                    if (isAdded) {
                        this@TakeAwayOrderHistoryFragment.openCart(takeAwayOrder, deletedProductsCount)
                    }
                }
            })
    }

    private fun fetchOrders() {
        startProgress()
        // Captured so the result is cached under the tab that asked, even if another tab is
        // selected before it returns.
        val tabPosition = mCurrentTabPosition
        val period = mPeriods[tabPosition]
        spiceManager.execute(OrderHistoryRequest(period),
            object : BaseErrorRequestListener<TakeAwayOrdersResponse>(activity) {
                override fun onRequestFinished(success: Boolean) {
                    super.onRequestFinished(success)
                    stopProgress(false)
                }

                override fun onRequestSuccess(response: TakeAwayOrdersResponse?) {
                    super.onRequestSuccess(response)
                    if (response != null && isAdded) {
                        mPeriodsCache[tabPosition] = response.orders
                        applyFilter()
                    }
                }
            })
    }

    // Both null and empty lists reach the adapter as null, and stopProgress is told whether the
    // list is empty. Non-empty lists are sorted by TakeAwayOrder's natural ordering.
    private fun setData(orders: List<TakeAwayOrder>?) {
        mAdapter?.run {
            val isEmpty = ListUtils.isEmpty(orders)
            stopProgress(isEmpty)
            if (isEmpty) {
                setData(null, mFilterGadgetId)
            } else {
                setData(orders?.sorted(), mFilterGadgetId)
            }
        }
    }

    private fun applyFilter() {
        val ordersFromCache = mPeriodsCache[mCurrentTabPosition]
        // A filter of 0 keeps every cached order; otherwise only orders whose widgets contain the
        // id stay. With filter 7, an order on [3, 7] is kept and one on [3] is dropped. A tab not
        // yet loaded yields null.
        val filteredOrders: List<TakeAwayOrder>? = if (mFilterGadgetId == 0L) {
            ordersFromCache
        } else {
            ordersFromCache?.filter { it.widgets.contains(mFilterGadgetId) }
        }
        setData(filteredOrders)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the tab position is saved; the cache and gadget filter start over, so after
        // recreation the tab refetches and the filter is back to 0.
        outState.putInt(ARG_TAB_POSITION, mCurrentTabPosition)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        mCurrentTabPosition = tab.position
        // The first visit to a tab fetches; later visits only re-filter the cached orders.
        if (mPeriodsCache[mCurrentTabPosition] == null) {
            fetchOrders()
        } else {
            applyFilter()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onDestroy() {
        // Safe call because no view, and so no tabLayout, exists when onCreateView returned null.
        tabLayout?.removeOnTabSelectedListener(this)
        super.onDestroy()
    }

    // The first row has id 0 and the "all" label, matching the no-filter value; each Realm gadget
    // whose key is "take_away" follows in query order.
    private fun getGadgetsList(): ArrayList<SpinnerAdapter.SpinnerItem> {
        val list = ArrayList<SpinnerAdapter.SpinnerItem>()
        list.add(SpinnerAdapter.SpinnerItem(0, getString(R.string.item_all)))
        realm.where(RealmGadget::class.java).equalTo("key", "take_away").findAll().forEach {
            list.add(SpinnerAdapter.SpinnerItem(it.id, it.title))
        }
        return list
    }
}
