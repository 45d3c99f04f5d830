/*
 * Drives the shop's host screen through one realm instance, opened on the first viewIsReady and
 * closed in detachView. viewIsReady gives the view the stored gadget and watches the gadget's
 * carts so that every change refreshes the badge. It then asks the server for the cart;
 * CartController writes the answer into the realm, which fires the badge update again.
 * onMainFragmentLoaded stores the tab items in the shared TabsHolder map by gadget id before
 * telling the view. Both requests ignore failures.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import com.lannoren.appmakerstorenative.base.BaseMvpPresenter
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayTabsItemsRequest
import com.lannoren.appmakerstorenative.data.realm.RealmCart
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems
import com.lannoren.appmakerstorenative.managers.CartController
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * Sets the shop up from its gadget, keeps the cart badge equal to the gadget's local cart (which
 * every screen updates from the server's answers) and loads the New / Hot / Sale tabs.
 */
class TakeAwayActivityPresenter : BaseMvpPresenter<TakeAwayActivityView>(), TakeAwayActivityMvpPresenter {

    /**
     * Opened lazily in viewIsReady and reused on later calls until detachView closes it.
     */
    private var realm: Realm? = null
    /**
     * Kept so its listener can be removed on the next viewIsReady or in detachView.
     */
    private var carts: RealmResults<RealmCart>? = null

    override fun viewIsReady() {
        val view = view ?: return
        val gadgetId = view.getGadgetId()
        val realm = realm ?: Realm.getDefaultInstance().also { realm = it }

        realm.where(RealmGadget::class.java).equalTo("id", gadgetId).findFirst()?.let { view.initGadget(it) }

        // A repeated viewIsReady replaces the query, so the old listener is dropped first.
        // Otherwise each change would update the badge once per registration.
        carts?.removeAllChangeListeners()
        // A cart belongs to this gadget when the gadget's id is in its addedWidgetIds list.
        carts = realm.where(RealmCart::class.java).equalTo("addedWidgetIds.value", gadgetId).findAll().also {
            it.addChangeListener(RealmChangeListener<RealmResults<RealmCart>> { updateBadge() })
        }
        // Sets the badge once now, since the listener fires only on later changes.
        updateBadge()

        view.getSingleThreadSpiceManager().execute(TakeAwayShowCartItemsRequest(gadgetId), object : RequestListener<TakeAwayOrder> {
            override fun onRequestSuccess(result: TakeAwayOrder?) {
                // The realm field is read when the answer arrives, so after detachView it passes
                // null.
                CartController.updateCart(result, this@TakeAwayActivityPresenter.realm, gadgetId)
            }

            override fun onRequestFailure(throwable: Throwable) {}
        })
    }

    private fun updateBadge() {
        val view = view ?: return
        view.updateBottomBarBadge(CartController.getTotalCount(realm, view.getGadgetId()))
    }

    override fun onMainFragmentLoaded() {
        val view = view ?: return
        val gadgetId = view.getGadgetId()
        view.getSingleThreadSpiceManager().execute(TakeAwayTabsItemsRequest(gadgetId), object : RequestListener<TakeAwayTabsGadgetItems> {
            override fun onRequestSuccess(result: TakeAwayTabsGadgetItems?) {
                if (result != null) {
                    TabsHolder.tabsMap[gadgetId] = result
                    // The map is filled even if the view has detached in the meantime.
                    this@TakeAwayActivityPresenter.view?.populateTabsItems()
                }
            }

            override fun onRequestFailure(throwable: Throwable) {}
        })
    }

    override fun detachView() {
        carts?.removeAllChangeListeners()
        carts = null
        // Listeners are removed before the realm they depend on is closed.
        realm?.close()
        realm = null
        super.detachView()
    }
}
