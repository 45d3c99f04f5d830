/*
 * Hosts the take-away gadget: a bottom bar switches between the products, order history and cart
 * screens, a presenter drives loading and badge updates through the TakeAwayActivityView
 * callbacks, and a single-thread request manager is shared with child fragments. onCreate builds
 * the bar and attaches the presenter before telling it the view is ready, and onDestroy stops the
 * manager and detaches the presenter. Each bar switch clears the back stack, then shows the new
 * screen with the gadget id in its arguments.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.BaseGadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.TakeAwayCartFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarController
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistoryFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayDeliveryChooserFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment

class TakeAwayActivity : BaseGadgetActivity(),
        BottomBarInteractionListener, TakeAwayDeliveryChooserFragment.DeliveryChooserListener, TakeAwayActivityView {

    private var mBottomBarController: BottomBarController? = null
    private var progressView: View? = null
    private val mPresenter: TakeAwayActivityMvpPresenter = TakeAwayActivityPresenter()
    val mSingleThreadSpiceManager = AppSpiceManager(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so it is in effect when
        // the layout is inflated.
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_away)

        initToolbar()
        initBaseUI()

        AMSApplication.get(this).apiComponent.api.let {
            mSingleThreadSpiceManager.start(it)
        }

        progressView = findViewById(android.R.id.progress)

        // Bar button clicks are routed by view id to openFragmentById.
        mBottomBarController = BottomBarController(this, View.OnClickListener { btn -> openFragmentById(btn.id) })
        mBottomBarController?.onCreate(savedInstanceState)

        mPresenter.attachView(this)

        // Runs only on a fresh start; when restored from saved state nothing is loaded or selected
        // here. A start through startFromCart selects the cart button; otherwise the presenter is
        // told the main screen is loaded.
        if (savedInstanceState == null) {
            val openCart = intent?.getBooleanExtra(ARG_OPEN_CART, false) ?: false

            loadBundleFragment(savedInstanceState)

            if (openCart) {
                mBottomBarController?.setSelection(R.id.btnCart)
            } else {
                mPresenter.onMainFragmentLoaded()
            }
        }

        mPresenter.viewIsReady()
    }

    /**
     * Implemented by fragments that need a refresh when tab items change; populateTabsItems calls
     * it on each added fragment that implements it.
     */
    interface TakeAwayUpdatesListener {
        fun onTabItemsUpdated()
    }

    override fun updateBottomBarBadge(count: Int) {
        mBottomBarController?.updateBadgeCount(count)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mBottomBarController?.onSaveInstanceState(outState!!)
    }

    override fun populateTabsItems() {

        val fragments = supportFragmentManager.fragments

        if (fragments != null) {

            fragments
                    .filter { it.isAdded }
                    .forEach {

                        if (it is TakeAwayUpdatesListener) {
                            it.onTabItemsUpdated()
                        }

                    }
        }
    }

    override fun initGadget(gadget: RealmGadget) {
        val settings = gadget.settings
        val showBottomBar = gadget.showBottomBar

        // The bar shows whenever showBottomBar is true; otherwise it follows
        // isAllowPurchaseWithZeroPrice, so showBottomBar false with that setting true still shows
        // it.
        mBottomBarController?.setVisible(if (!showBottomBar) settings.isAllowPurchaseWithZeroPrice else true)
        mBottomBarController?.applyFFG(settings.isApplyFFG)
    }

    override fun openFragmentById(resId: Int) {
        showProgress(false)
        mBottomBarController?.setSelection(resId)

        // Ids other than the three bar buttons only change the selection and open nothing.
        when (resId) {
            R.id.btnProducts -> openFragment(TakeAwayMainFragment.newInstance())
            R.id.btnHistory -> openFragment(TakeAwayOrderHistoryFragment.newInstance())
            R.id.btnCart -> openFragment(TakeAwayCartFragment())
            else -> {
            }
        }
    }

    override fun onGadgetChildSelected(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>?) {
        if (!addToBackStack) {
            clearBackStack()
        }
        super.onGadgetChildSelected(fragment, addToBackStack, subGadgetIds)
    }

    private fun clearBackStack() {
        setPoppingBackStack(true)

        // The do-while pops at least once and continues until the stack is empty, with the popping
        // flag set for the whole run.
        do {
            supportFragmentManager.popBackStackImmediate()
        } while (supportFragmentManager.backStackEntryCount > 0)

        setPoppingBackStack(false)
    }

    private fun openFragment(fragment: Fragment) {
        val args = Bundle()
        args.putLong("gadget_id", mGadgetId)
        fragment.arguments = args

        // Passing false makes onGadgetChildSelected clear the back stack first, so the new screen
        // becomes the root.
        onGadgetChildSelected(fragment, false, null)
    }

    override fun onDeliveryChosen(intent: Intent?) {
        val fragmentByTag = supportFragmentManager.findFragmentByTag(TakeAwayProcessOrderFragment.TAG)

        // The choice reaches the order-processing fragment only while it is added and implements
        // the listener; otherwise it is dropped.
        if (fragmentByTag != null && fragmentByTag.isAdded) {
            if (fragmentByTag is TakeAwayDeliveryChooserFragment.DeliveryChooserListener) {
                fragmentByTag.onDeliveryChosen(intent)
            }
        }
    }

    override fun showProgress(loading: Boolean) {
        // Does nothing when the layout has no progress view.
        if (progressView != null) {
            progressView?.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    override fun getSingleThreadSpiceManager(): AppSpiceManager {
        return mSingleThreadSpiceManager
    }

    override fun onDestroy() {
        mSingleThreadSpiceManager.shouldStop()

        mPresenter.detachView()
        super.onDestroy()
    }

    companion object {

        private const val ARG_OPEN_CART = "open_cart_arg"
        const val TAB_ALL = 0
        const val TAB_NEW = 1
        const val TAB_HOT = 2
        const val TAB_SALE = 3

        fun getStartIntent(context: Context, fragmentName: String, bundle: Bundle): Intent {
            return BaseGadgetActivity.getStartIntent(context, fragmentName, bundle, TakeAwayActivity::class.java)
        }

        /**
         * Starts the activity with the cart fragment's name and the gadget id, plus the flag that
         * makes onCreate select the cart button.
         */
        fun startFromCart(context: Context, gadgetId: Long) {
            val arguments = Bundle()
            arguments.putLong("gadget_id", gadgetId)
            val intent = getStartIntent(context, TakeAwayCartFragment::class.java.name, arguments)
            intent.putExtra(ARG_OPEN_CART, true)
            context.startActivity(intent)
        }
    }

}
