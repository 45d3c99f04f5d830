/*
 * The lifecycle calls a presenter receives from its view.
 */
package com.lannoren.appmakerstorenative.base

interface MvpPresenter<V : MvpView> {
    fun viewIsReady()

    fun attachView(mvpView: V)

    fun detachView()
}
