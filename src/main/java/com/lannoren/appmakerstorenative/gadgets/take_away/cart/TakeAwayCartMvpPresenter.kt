/*
 * Actions the cart screen sends to its presenter: pause, Continue, and both dialog answers.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import com.lannoren.appmakerstorenative.base.MvpPresenter

interface TakeAwayCartMvpPresenter : MvpPresenter<TakeAwayCartView> {
    fun onPause()
    fun onContinuePressed()
    fun onDeleteAndContinuePressed()
    fun onContinueWithoutDeletePressed()
}
