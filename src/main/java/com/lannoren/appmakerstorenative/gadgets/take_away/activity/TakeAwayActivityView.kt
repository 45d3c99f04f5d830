package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import com.lannoren.appmakerstorenative.base.MvpView
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

/**
 * The shop's host screen as its presenter drives it.
 */
interface TakeAwayActivityView : MvpView {

    fun getGadgetId(): Long

    fun getSingleThreadSpiceManager(): AppSpiceManager

    fun initGadget(gadget: RealmGadget)

    /**
     * The tab items of the gadget are in TabsHolder now.
     */
    fun populateTabsItems()

    /**
     * count is the gadget's cart total from CartController. It is sent again on every change of
     * the local cart.
     */
    fun updateBottomBarBadge(count: Int)

    fun showProgress(loading: Boolean)
}
