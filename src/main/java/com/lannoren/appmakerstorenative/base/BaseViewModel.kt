/*
 * Uses the same disposal pattern as BaseAndroidViewModel but without an Application: Disposables
 * added through the extension are disposed when the view model is cleared.
 */
package com.lannoren.appmakerstorenative.base

import android.arch.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel: ViewModel() {
    private val mCompositeDisposable = CompositeDisposable()

    fun Disposable.addToCompositeDisposable(): Disposable {
        mCompositeDisposable.add(this)
        return this
    }

    override fun onCleared() {
        super.onCleared()
        mCompositeDisposable.clear()
    }
}
