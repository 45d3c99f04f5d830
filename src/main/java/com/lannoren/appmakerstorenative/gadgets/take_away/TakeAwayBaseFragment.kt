/*
 * Shared base for take-away screens: on creation it copies the gadget's settings into plain fields
 * that subclasses read, and it hands out the host activity's single-thread request manager. When
 * no settings are available, initGadgetSettings returns early and every field keeps its default.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away

import android.os.Bundle
import android.view.View
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity

/**
 * Base fragment class for the use inside TakeAway gadget
 */
abstract class TakeAwayBaseFragment: BaseRealmGadgetFragment() {

    var currency: String = ""
    var showSubProducts: Boolean = false
    var showCategoryPhoto: Boolean = false
    var applyFFG: Boolean = false
    var allowPurchaseWithZeroPrice: Boolean = false

    var jumpToNextItemWhileScrolling: Boolean = false

    var hideQty: Boolean = false

    /**
     * Throws IllegalStateException whenever the fragment is not attached to a TakeAwayActivity,
     * including when activity is null, so read it only while attached.
     */
    val mSingleThreadSpiceManager: AppSpiceManager
        get() {
            val parentActivity = activity
            if (parentActivity is TakeAwayActivity) {
                return parentActivity.getSingleThreadSpiceManager()
            }
            throw IllegalStateException("If you call getSingleThreadSpiceManager(), parent activity should extend TakeAwayActivity")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initGadgetSettings()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hides the category picker in the host activity's layout, if that view exists there.
        activity?.run {
            findViewById<View>(R.id.llCategoryPicker)?.visibility = View.GONE
        }
    }

    val singleThreadSpiceManager: AppSpiceManager get() {
        return mSingleThreadSpiceManager
    }

    private fun initGadgetSettings() {
        val settings = gadgetSettings ?: return

        currency = settings.currency.code
        showSubProducts = settings.isShowSubproducts
        showCategoryPhoto = settings.isShowPhotoOnCategoryDetailsPage
        applyFFG = settings.isApplyFFG
        allowPurchaseWithZeroPrice = settings.isAllowPurchaseWithZeroPrice
        jumpToNextItemWhileScrolling = settings.isJumpToNextItemWhileScrolling

        hideQty = settings.isHideQty
    }

}
