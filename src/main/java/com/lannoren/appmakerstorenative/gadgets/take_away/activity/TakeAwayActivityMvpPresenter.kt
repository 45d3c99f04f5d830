package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import com.lannoren.appmakerstorenative.base.MvpPresenter

/**
 * Beyond the base presenter, it only loads the tabs once the products are shown.
 */
interface TakeAwayActivityMvpPresenter : MvpPresenter<TakeAwayActivityView> {
    /**
     * The activity opened on the products (not on the cart).
     */
    fun onMainFragmentLoaded()
}
