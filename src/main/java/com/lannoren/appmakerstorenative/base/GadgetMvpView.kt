/*
 * The contract a gadget screen gives its presenter: progress and error display, its Realm and
 * spice manager, and the parent and gadget ids used for lookups.
 */
package com.lannoren.appmakerstorenative.base

import android.support.annotation.StringRes

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager

import io.realm.Realm

interface GadgetMvpView: MvpView {

    fun startProgress()
    fun stopProgress(isEmptyData: Boolean)
    fun showError(error: String)
    fun showError(@StringRes error: Int)

    fun getRealmInstance(): Realm
    fun getSpiceManager(): AppSpiceManager

    fun getParentId(): Long
    fun getGadgetId(): Long
}
