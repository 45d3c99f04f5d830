/*
 * Operations that the details presenter calls on its screen: setting the title, loading child item
 * fragments and showing price, share and category-chooser dialogs. Others switch the custom-price
 * controls, open the cart or the root level, and update the cart badge. It also gives the
 * presenter read access to the selected priced size, the subproduct ids and a single-thread
 * AppSpiceManager.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice

interface TakeAwayDetailsView : GadgetMvpView {

    fun setActionBarTitle(item: RealmTakeAwayItem?)

    fun loadChildFragment(item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean)

    fun adjustCategoryPicker()

    fun initCustomPriceViews(enable: Boolean)

    fun enableEditCustomPriceButton(enable: Boolean)

    fun openCart()

    fun openRootLevel()

    fun showCustomPriceDialog(item: RealmTakeAwayItem)

    fun shareUrl(url: String)

    fun showCategoryChooser(item: RealmTakeAwayItem?)

    fun showBaseQtyMinAmountAlert(qty: Int, okUnit: () -> Unit)

    fun onCurrentItemReady(item: RealmTakeAwayItem)

    fun updateBadge(qty: Int, qtyInPack: Int?)

    fun getSubproductsIds(): ArrayList<Int>

    val selectedPricedSize: TakeAwayPrice?

    val singleThreadSpiceManager: AppSpiceManager
}
