/*
 * A base class for view models that need the Application. It gathers Rx subscriptions in one
 * CompositeDisposable and disposes them all in onCleared. Subclasses register each Disposable
 * through the extension or the plain method, and either one returns the same Disposable so it can
 * be chained.
 */
package com.lannoren.appmakerstorenative.base

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {

    private val mCompositeDisposable = CompositeDisposable()

    fun Disposable.addToCompositeDisposable(): Disposable {
        mCompositeDisposable.add(this)
        return this
    }

    @JvmName("addDisposableToComposite") // the extension above already has this JVM signature
    fun addToCompositeDisposable(disposable: Disposable): Disposable = disposable.addToCompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        mCompositeDisposable.clear()
    }
}
