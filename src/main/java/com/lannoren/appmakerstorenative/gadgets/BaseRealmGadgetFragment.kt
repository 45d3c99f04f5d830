/*
 * Base for gadget screens. It reads the gadget id and the selected item id from the arguments and
 * looks up the gadget, its settings and the selected item in the fragment's realm on every access.
 * It keeps a loading flag alongside BaseAppFragment's progress calls, and clears Rx subscriptions
 * added through addDisposable in onDestroy. Navigation goes through the activity: child screens go
 * through OnGadgetChildFragmentInteractionListener, and the sub-gadget strip is shown by replacing
 * the subgadgets container with a SubGadgetFragment.
 */
package com.lannoren.appmakerstorenative.gadgets

import android.support.annotation.StringRes
import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.BaseGadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.RealmModel

/**
 * A screen of a gadget: the gadget id ("gadget_id") and the selected item id ("param_id") come in
 * the arguments.
 */
abstract class BaseRealmGadgetFragment : BaseAppFragment() {

    // Readable both as properties and as getX() (GadgetMvpView); the getters get other JVM names.
    val gadgetId: Long
        /**
         * getLong gives 0 for a missing key and the elvis gives 0 when there are no arguments, so
         * 0 means no gadget.
         */
        @JvmName("gadgetIdValue") get() = arguments?.getLong(ARG_GADGET_ID) ?: 0

    fun getGadgetId(): Long = gadgetId

    val parentId: Long
        @JvmName("parentIdValue") get() = arguments?.getLong(ARG_PARAM_ID) ?: 0

    fun getParentId(): Long = parentId

    /**
     * A param_id of 0, or none at all, means no item is selected, so the screen is the gadget's
     * top level.
     */
    val isRootLevel: Boolean
        get() = parentId == 0L

    /**
     * Queried again on every read. It returns a managed row, which is readable only while this
     * realm is open.
     */
    val realmGadget: RealmGadget?
        get() = realm.where(RealmGadget::class.java).equalTo("id", gadgetId).findFirst()

    val gadgetSettings: GadgetSettings?
        get() = realmGadget?.settings

    /**
     * False when the activity is missing or is not a BaseGadgetActivity.
     */
    val isPoppingBackStack: Boolean
        get() = (activity as? BaseGadgetActivity)?.isPoppingBackStack() ?: false

    private var mLoading = false

    /**
     * True from startProgress to stopProgress.
     */
    val isLoadingEnabled: Boolean
        get() = mLoading

    /**
     * onDestroy uses clear rather than dispose: every held subscription is disposed and the
     * container can still take new ones.
     */
    private val mDisposables = CompositeDisposable()

    fun getRealmInstance(): Realm = realm

    fun addDisposable(disposable: Disposable) {
        mDisposables.add(disposable)
    }

    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }

    override fun startProgress() {
        // Set before calling super, so isLoadingEnabled is already true while the base class
        // starts its progress.
        mLoading = true
        super.startProgress()
    }

    override fun stopProgress(isEmptyData: Boolean) {
        mLoading = false
        super.stopProgress(isEmptyData)
    }

    fun showError(@StringRes error: Int) {
        Toaster.showError(activity, error)
    }

    fun showError(error: String) {
        Toaster.showError(activity, error)
    }

    fun showError(error: Throwable) {
        // A throwable without a message falls back to toString, which at least names its class.
        Toaster.showError(activity, error.message ?: error.toString())
    }

    fun setDefaultTitle() {
        ActionBarUtils.setTitle(activity, realmGadget?.title)
    }

    /**
     * The selected item (id == parentId) of the given class, or null.
     */
    fun <T : RealmModel> getContentGadgetItem(clazz: Class<T>): T? =
            realm.where(clazz).equalTo("id", parentId).findFirst()

    /**
     * Shows the fragment in place of this screen, with the given sub-gadget strip.
     */
    fun openChildFragment(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>? = null) {
        (activity as? OnGadgetChildFragmentInteractionListener)?.onGadgetChildSelected(fragment, addToBackStack, subGadgetIds)
    }

    /**
     * Shows the gadget's own sub-gadget strip.
     */
    open fun initRootSubgadgets() {
        // A gadget with no stored row gives null ids, and SubGadgetFragment then shows no strip.
        initSubgadgets(realmGadget?.subGadgetIds)
    }

    fun initSubgadgets(subGadgetIds: List<RealmLong>?) {
        // replace drops any previous strip in the container, so only the latest call's strip is
        // shown. Nothing happens when the fragment is detached.
        activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.subgadgets, SubGadgetFragment.newInstance(subGadgetIds))
                ?.commit()
    }

    companion object {
        const val ARG_GADGET_ID = "gadget_id"
        const val ARG_PARAM_ID = "param_id"
    }
}
