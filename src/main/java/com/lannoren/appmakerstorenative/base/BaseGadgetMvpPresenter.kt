/*
 * Base presenter for a gadget screen. It reads the gadget and parent ids from the attached view
 * and looks the gadget up in the view's Realm. With no view attached, both ids fall back to 0,
 * isRootLevel reports true, and the lookups return null.
 */
package com.lannoren.appmakerstorenative.base

import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

import io.realm.Realm

abstract class BaseGadgetMvpPresenter<V: GadgetMvpView>: BaseMvpPresenter<V>() {

    val gadgetId: Long get() {
        return view?.getGadgetId() ?: 0
    }

    fun getParentId(): Long {
        return view?.getParentId() ?: 0
    }

    fun isRootLevel(): Boolean {
        return getParentId() == 0L
    }

    /**
     * Runs f only when the Realm is not null and otherwise returns null, so callers can skip a
     * separate null check.
     */
    fun <R> Realm?.execute(f: (Realm) -> R): R? {
        return this?.let(f)
    }

    fun getRealmGadget(): RealmGadget? {
        // findFirst gives null when no row has this id, and so does a missing view.
        return view?.getRealmInstance()?.where(RealmGadget::class.java)?.equalTo("id", gadgetId)?.findFirst()
    }

    val gadgetSettings: GadgetSettings? get() {
        val realmGadget = getRealmGadget()
        return realmGadget?.settings
    }
}
