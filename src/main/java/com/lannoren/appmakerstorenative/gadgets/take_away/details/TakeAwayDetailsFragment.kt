/*
 * Displays one product and forwards each user action to TakeAwayDetailsPresenter, which answers
 * through TakeAwayDetailsView. In onCreate the product is taken from saved state or the arguments
 * and handed to the presenter before any view exists. onActivityCreated then attaches the view,
 * and viewIsReady leads to onCurrentItemReady, which rebuilds the size radio buttons and the
 * sub-product check boxes. When adding to the cart, the presenter reads the user's choices back
 * through selectedPricedSize and getSubproductsIds. A custom price arrives from
 * EditCustomPriceDialog through onPriceReady. The price label follows the checked size and falls
 * back to the product's own price.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment.Companion.openChildFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.ChooseCategoryActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ActionBarController
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener

/**
 * A product: photo, price (of the size picked), sub-products, custom price, description; add,
 * remove, add and go to the cart, previous / next product, share, category picker.
 */
class TakeAwayDetailsFragment : TakeAwayBaseFragment(), TakeAwayDetailsView, OnPriceReadyCallback {

    companion object {
        fun newInstance(): TakeAwayDetailsFragment {
            return TakeAwayDetailsFragment()
        }
    }

    private val mPresenter: TakeAwayDetailsMvpPresenter = TakeAwayDetailsPresenter()
    /**
     * Null until the presenter calls adjustCategoryPicker. Until then, setActionBarTitle does
     * nothing.
     */
    private var actionBarController: ActionBarController? = null
    /**
     * Holds the sizes last shown. The size at index i has radio button id i + 1, and
     * selectedPricedSize relies on that.
     */
    private var mSizes: List<TakeAwayPrice> = emptyList()

    private lateinit var ivPicture: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvDescription: TextView
    private lateinit var rgSizes: RadioGroup
    private lateinit var llSubProducts: LinearLayout
    private lateinit var llCustomPrice: View
    private lateinit var tvCustomPrice: TextView
    private lateinit var btnEditPrice: View
    private lateinit var tvCountInCart: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu runs and the share action appears.
        setHasOptionsMenu(true)
        // Saved state wins over the arguments. After a swipe, re-creation therefore shows the
        // product last displayed, not the one the fragment was opened with.
        val item = savedInstanceState?.getParcelable<RealmTakeAwayItem>(TakeAwayMainFragment.ARG_PRODUCT)
                ?: arguments?.getParcelable(TakeAwayMainFragment.ARG_PRODUCT)
        // Both values go to the presenter before the view exists. A missing flag counts as false.
        mPresenter.restoreState(item, arguments?.getBoolean(TakeAwayMainFragment.ARG_CAT_PICKER_RETURN_TO_ROOT, false) ?: false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_take_away_details, container, false)
        ivPicture = view.findViewById(R.id.ivPicture)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvPrice = view.findViewById(R.id.take_away_price)
        tvDescription = view.findViewById(R.id.tvDescription)
        rgSizes = view.findViewById(R.id.rgSizes)
        llSubProducts = view.findViewById(R.id.llSubProducts)
        llCustomPrice = view.findViewById(R.id.llCustomPrice)
        tvCustomPrice = view.findViewById(R.id.tvCustomPrice)
        btnEditPrice = view.findViewById(R.id.btnEditPrice)
        tvCountInCart = view.findViewById(R.id.tvCountInCart)
        btnEditPrice.setOnClickListener { mPresenter.onButtonEditPricePressed() }
        view.findViewById<View>(R.id.btnAddToCart).setOnClickListener { mPresenter.onButtonAddToCartPressed() }
        view.findViewById<View>(R.id.btnRemoveFromCart).setOnClickListener { mPresenter.onRemoveButtonPressed() }
        view.findViewById<View>(R.id.btnAddToCartMain).setOnClickListener { mPresenter.onButtonAddToCartMainPressed() }
        view.findViewById<View>(R.id.btnPrevItem).setOnClickListener { mPresenter.onSwipeNext(false) }
        view.findViewById<View>(R.id.btnNextItem).setOnClickListener { mPresenter.onSwipeNext(true) }
        // Any change of size refreshes the price label. This includes the programmatic check in
        // onCurrentItemReady.
        rgSizes.setOnCheckedChangeListener { _, _ -> showPrice() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mPresenter.attachView(this)
        // The view must be attached first, because viewIsReady calls straight back into this
        // fragment.
        mPresenter.viewIsReady()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the presenter's current item, which changes when the user swipes to another
        // product.
        outState.putParcelable(TakeAwayMainFragment.ARG_PRODUCT, mPresenter.currentItem)
    }

    override fun onDestroyView() {
        mPresenter.detachView()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.share_action, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_share) {
            mPresenter.onSharePressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A chooser result is acted on only when it is this request code, the result is OK and
        // data is present. A cancelled chooser changes nothing.
        if (requestCode == ChooseCategoryActivity.CATEGORY_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            mPresenter.onCategoryChooserPicked(data.getParcelableExtra(ChooseCategoryActivity.CATEGORY_ARG))
        }
    }

    override fun onPriceReady(price: Float?) {
        // A null price changes neither the label nor the presenter's custom price.
        if (price != null) {
            tvCustomPrice.text = "${RealmTakeAwayItem.formatPrice(price)} $currency"
            mPresenter.onCustomPriceSet(price)
        }
    }

    override fun setActionBarTitle(item: RealmTakeAwayItem?) {
        actionBarController?.setActionBarTitle(item?.rootItem?.name, item?.name)
    }

    override fun loadChildFragment(item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean) {
        openChildFragment(item, addToBackStack, returnToRoot)
    }

    override fun adjustCategoryPicker() {
        // Building the controller shows the category picker strip and titles the action bar with
        // the gadget's title. Taps on the strip go to the presenter.
        actionBarController = ActionBarController(supportActivity, realmGadget?.title,
                View.OnClickListener { mPresenter.onCategoryPickerPressed() })
    }

    override fun initCustomPriceViews(enable: Boolean) {
        llCustomPrice.visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun enableEditCustomPriceButton(enable: Boolean) {
        btnEditPrice.isEnabled = enable
    }

    override fun openCart() {
        (activity as? BottomBarInteractionListener)?.openFragmentById(R.id.btnCart)
    }

    override fun openRootLevel() {
        (activity as? BottomBarInteractionListener)?.openFragmentById(R.id.btnProducts)
    }

    override fun showCustomPriceDialog(item: RealmTakeAwayItem) {
        // The dialog opens with the checked size's price, or else the product's price. The target
        // fragment makes the result come back to onPriceReady.
        val dialog = EditCustomPriceDialog.newInstance(selectedPricedSize?.price ?: item.price, currency, allowPurchaseWithZeroPrice)
        dialog.setTargetFragment(this, EditCustomPriceDialog.REQUEST_CODE)
        dialog.show(fragmentManager, EditCustomPriceDialog.TAG)
    }

    override fun shareUrl(url: String) {
        // Shares the link as plain text through the system chooser.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    override fun showCategoryChooser(item: RealmTakeAwayItem?) {
        ChooseCategoryActivity.start(this, item, gadgetId)
    }

    /**
     * Only OK runs okUnit. Cancel just closes the dialog and nothing is sent.
     */
    override fun showBaseQtyMinAmountAlert(qty: Int, okUnit: () -> Unit) {
        AlertDialog.Builder(activity!!)
                .setMessage(getString(R.string.warning_cart_minimum_amount_of_product, qty))
                .setPositiveButton(android.R.string.ok) { _, _ -> okUnit() }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun onCurrentItemReady(item: RealmTakeAwayItem) {
        tvTitle.text = item.name
        // An empty description clears the text. Otherwise the description is rendered as HTML.
        tvDescription.text = if (TextUtils.isEmpty(item.description)) null else Html.fromHtml(item.description)
        val photo = item.largePhoto
        if (TextUtils.isEmpty(photo)) {
            ivPicture.visibility = View.GONE
        } else {
            ivPicture.visibility = View.VISIBLE
            Glide.with(this).load(photo).into(ivPicture)
        }

        // Old radio buttons are removed before new ones are added, so sizes from a previously
        // shown product never remain.
        mSizes = item.pricedSizes ?: emptyList<TakeAwayPrice>()
        rgSizes.removeAllViews()
        mSizes.forEachIndexed { index, size ->
            val button = RadioButton(activity)
            // Ids start at 1, not 0. For example, the first size gets id 1 and maps back to
            // mSizes[0].
            button.id = index + 1
            button.text = "${size.name} ${RealmTakeAwayItem.formatPrice(size.price)} $currency"
            rgSizes.addView(button)
        }
        // When there are sizes, the first one is checked by default. With no sizes nothing is
        // checked, and the product price is used.
        if (mSizes.isNotEmpty()) rgSizes.check(1)

        llSubProducts.removeAllViews()
        if (showSubProducts) {
            item.subProducts?.forEach { subProduct ->
                val checkBox = CheckBox(activity)
                checkBox.text = "${subProduct.name} +${subProduct.formattedPrice} $currency"
                // The id is stored as an Int tag. getSubproductsIds casts it back, so the two
                // types must match.
                checkBox.tag = subProduct.id.toInt()
                llSubProducts.addView(checkBox)
            }
        }
        // Clears any custom price label left from the previous product. The presenter resets its
        // own value on swipe.
        tvCustomPrice.text = null
        showPrice()
    }

    private fun showPrice() {
        // Returns quietly when no product is set yet. This can happen when the size listener fires
        // early.
        val item = mPresenter.currentItem ?: return
        val price = selectedPricedSize?.price ?: item.price
        // A zero price stays hidden unless the product asks to show it. For example, price 0 with
        // isShowPriceIfZero false gives an empty label.
        tvPrice.text = if (price > 0 || item.isShowPriceIfZero) "${RealmTakeAwayItem.formatPrice(price)} $currency" else null
    }

    override fun updateBadge(qty: Int, qtyInPack: Int?) {
        // For packs the unit count is added in brackets. For example, qty 3 with 6 per pack shows
        // "3 (18)".
        tvCountInCart.text = if (qtyInPack == null) qty.toString() else "$qty (${qty * qtyInPack})"
        tvCountInCart.visibility = if (qty > 0) View.VISIBLE else View.GONE
    }

    override fun getSubproductsIds(): ArrayList<Int> {
        val ids = ArrayList<Int>()
        for (i in 0 until llSubProducts.childCount) {
            // Every child of llSubProducts is a CheckBox added in onCurrentItemReady, so this cast
            // holds.
            val checkBox = llSubProducts.getChildAt(i) as CheckBox
            if (checkBox.isChecked) ids.add(checkBox.tag as Int)
        }
        return ids
    }

    /**
     * No checked button gives id -1, so index -2, which getOrNull turns into null. Callers then
     * fall back to the product's price.
     */
    override val selectedPricedSize: TakeAwayPrice?
        get() = mSizes.getOrNull(rgSizes.checkedRadioButtonId - 1)
}
