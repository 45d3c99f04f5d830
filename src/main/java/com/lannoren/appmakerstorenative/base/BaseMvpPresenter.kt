/*
 * Keeps the attached view and the presenter's Rx subscriptions. detachView disposes every
 * Disposable added so far and clears the view, so code that runs after async work should check
 * isViewAttached or the nullable view.
 */
package com.lannoren.appmakerstorenative.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseMvpPresenter<V : MvpView> : MvpPresenter<V> {
    var view: V? = null
    private val compositeDisposable = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun attachView(mvpView: V) {
        view = mvpView
    }

    override fun detachView() {
        compositeDisposable.clear()
        this.view = null
    }

    protected val isViewAttached: Boolean get() {
        return view != null
    }
}
