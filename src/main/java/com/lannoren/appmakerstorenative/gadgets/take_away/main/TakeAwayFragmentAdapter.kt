/*
 * Feeds a RecyclerView with take-away items, choosing list or grid rows for products and
 * categories plus an optional header row on the all-items tab. setAllTabData and addAllTabData
 * fill the all-items list, takeAwayTabsGadgetItems supplies the other tabs, and initCurrentData
 * points mData at whichever list the current tab shows. Adapter positions are offset by
 * headersCount before indexing mData. Binding asks the host for cart counts through
 * getCountInCart, and cart buttons pass through ButtonClickListener's stock and limit checks
 * before reaching onItemClickListener. The tab lists are read only inside initCurrentData, so
 * takeAwayTabsGadgetItems must be set before showTab or a data setter runs.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.Toaster
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * mFragment is the Glide lifecycle owner and the source of activity, strings and resources;
 * getCountInCart maps an item id to the quantity already in the cart.
 */
class TakeAwayFragmentAdapter(private val mFragment: Fragment, private val mCurrency: String, private val getCountInCart: (Long) -> Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for the all-items tab, kept mutable so addAllTabData can insert pages into it.
     */
    private var mTakeAwayGadgetItems: MutableList<RealmTakeAwayItem>? = null
    /**
     * The list the RecyclerView currently shows; initCurrentData reassigns it on every tab or data
     * change, and it is null when the chosen source is missing.
     */
    private var mData: List<RealmTakeAwayItem>?
    private var currentTab = 0
    var takeAwayTabsGadgetItems: TakeAwayTabsGadgetItems? = null
    var headerViewItem: RealmTakeAwayItem? = null
    var applyFFG = false
    var allowPurchaseWithZeroPrice = false
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Used directly as the view type of product rows, so it has to hold
     * ViewModeController.VIEW_TYPE_GRID or VIEW_TYPE_LIST for onCreateViewHolder to accept it.
     */
    var currentMode = 0
    var hideQty = false
    var showCategoryPhoto = false

    init {
        mData = null
    }

    fun setAllTabData(data: List<RealmTakeAwayItem>?) {
        // The list is copied into a new mutable list so that later inserts do not touch the
        // caller's list; a null argument clears the all-items data.
        mTakeAwayGadgetItems = data?.toMutableList()

        initCurrentData()

        // Only the all-items tab displays this list, so other tabs need no refresh here.
        if (currentTab == TakeAwayActivity.TAB_ALL) {
            notifyDataSetChanged()
        }

    }

    /**
     * When prepending, the new rows go after the header, so the insert starts at headersCount.
     * When appending, itemCount is read before addAll so that it marks where the new range begins.
     * As in setAllTabData, only tab 0 shows this list, so other tabs report no new rows.
     */
    fun addAllTabData(items: List<RealmTakeAwayItem>, addToBeginning: Boolean) {
        val size = items.size

        if (addToBeginning) {
            mTakeAwayGadgetItems?.addAll(0, items)
            initCurrentData()
            if (currentTab == TakeAwayActivity.TAB_ALL) notifyItemRangeInserted(headersCount, size)
        } else {
            val count = itemCount
            mTakeAwayGadgetItems?.addAll(items)
            initCurrentData()
            if (currentTab == TakeAwayActivity.TAB_ALL) notifyItemRangeInserted(count, size)
        }
    }

    /**
     * Starts a Glide preload for each non-empty largePhoto; the !! throws if the all-items list
     * was never set.
     */
    private fun preloadImages() {
        for (item in mTakeAwayGadgetItems!!) {
            val largePhoto = item.largePhoto
            if (!TextUtils.isEmpty(largePhoto)) {
                Glide.with(mFragment).load(largePhoto).preload()
            }
        }
    }

    /**
     * Equals 1 only when a header item exists and the all-items tab is shown, so every other tab
     * indexes mData from position 0.
     */
    val headersCount: Int
        get() = if (headerViewItem == null || currentTab != TakeAwayActivity.TAB_ALL) {
            0
        } else 1

    fun getAllTabDataCount(): Int {
        return mTakeAwayGadgetItems?.size ?: 0
    }

    /**
     * Returns the live internal list rather than a copy, so callers see later inserts.
     */
    fun getAllTabData(): List<RealmTakeAwayItem>? {
        return mTakeAwayGadgetItems
    }

    /**
     * Category items get a category type that follows currentMode; any other item takes
     * currentMode itself as its type. Example: a category in list mode yields
     * VIEW_TYPE_LIST_CATEGORY (5).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < headersCount) {
            VIEW_TYPE_HEADER
        } else {
            val item = getItem(position)
            if(item != null && item.isCategory()){
                if (currentMode == ViewModeController.VIEW_TYPE_LIST){
                    return VIEW_TYPE_LIST_CATEGORY
                }else{
                    return VIEW_TYPE_GRID_CATEGORY
                }
            }
            currentMode
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(mFragment.activity)
        // The header branch is tested first, so a mode value equal to VIEW_TYPE_HEADER would
        // inflate the header layout instead of an item row.
        if (viewType == VIEW_TYPE_HEADER) {
            val view = inflater.inflate(R.layout.fragment_gadget_take_away_list_header, parent, false)
            viewHolder = HeaderViewHolder(view)
        } else if (viewType == ViewModeController.VIEW_TYPE_GRID) {
            val view = inflater.inflate(R.layout.fragment_gadget_take_away_grid_item, parent, false)
            viewHolder = ViewHolder(view)
        } else if (viewType == VIEW_TYPE_GRID_CATEGORY) {
            val view = inflater.inflate(R.layout.fragment_gadget_take_away_grid_item_category, parent, false)
            viewHolder = CategoryViewHolder(view)
        } else if (viewType == ViewModeController.VIEW_TYPE_LIST) {
            val view = inflater.inflate(R.layout.fragment_gadget_take_away_item, parent, false)
            viewHolder = ViewHolder(view)
        } else if (viewType == VIEW_TYPE_LIST_CATEGORY) {
            val view = inflater.inflate(R.layout.fragment_gadget_take_away_item_category, parent, false)
            viewHolder = CategoryViewHolder(view)
        }else {
            throw RuntimeException("Unknown view type")
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position so the cast below matches the holder that
        // onCreateViewHolder built for that type.
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_HEADER) {
            val headerViewHolder = viewHolder as HeaderViewHolder
            setHeaderView(headerViewHolder)
        } else if (viewType == ViewModeController.VIEW_TYPE_GRID || viewType == ViewModeController.VIEW_TYPE_LIST) {
            setRecyclerViewItem(viewHolder as ViewHolder, position)
        } else if (viewType == VIEW_TYPE_LIST_CATEGORY || viewType == VIEW_TYPE_GRID_CATEGORY) {
            setRecyclerViewCategoryItem(viewHolder as CategoryViewHolder, position)
        }
    }

    override fun getItemId(position: Int): Long {
        // The header row has no item behind it, so it reports id 0, the same value returned when
        // no item is found.
        if (position == 0 && headersCount == 1) {
            return 0
        }
        val item = getItem(position)
        return item?.id ?: 0
    }

    /**
     * Shifts the adapter position by the header. Example: with a header, position 3 reads
     * mData[2]; it returns null only when mData is null, while an out-of-range index throws.
     */
    private fun getItem(position: Int): RealmTakeAwayItem? {
        return mData?.get(position - headersCount)
    }

    /**
     * Holders are recycled, so each optional view is reset before binding; without this, views
     * shown for an earlier item would stay visible on the next one.
     */
    private fun initViewHolder(holder: ViewHolder, visibility: Int) {
        holder.tvPrice.visibility = visibility
        holder.tvStatus.visibility = visibility
        holder.tvPiecesInPack.visibility = visibility
        holder.tvPiecesInPackLabel.visibility = visibility
        holder.tvBarcode1.visibility = visibility
        holder.tvQuantity.visibility = visibility
        holder.tvQuantityLabel.visibility = visibility
        holder.tvDiscount.visibility = visibility
        holder.saleBadgeContainer.visibility = visibility
        holder.tvDiscountLabel.visibility = visibility
        holder.tvSubtitle.visibility = visibility
        holder.tvCountInCart.visibility = visibility
        holder.tvTotalCountInCart.visibility = visibility
        holder.imageView.visibility = visibility
        holder.tvBaseQty.visibility = visibility
    }

    private fun setRecyclerViewCategoryItem(holder: CategoryViewHolder, position: Int) {
        val item = getItem(position)
        if(item != null){
            holder.tvTitle.text = item.name
            val subtitle = item.subtitle
            if (!TextUtils.isEmpty(subtitle)) {
                holder.tvSubtitle.visibility = View.VISIBLE
                holder.tvSubtitle.text = subtitle
            } else {
                // INVISIBLE keeps the subtitle's space, so category rows keep the same height
                // whether or not a subtitle exists.
                holder.tvSubtitle.visibility = View.INVISIBLE
            }
            if(hideQty){
                holder.tvCount.visibility = View.GONE
            }else{
                holder.tvCount.visibility = View.VISIBLE
                holder.tvCount.text = item.itemsCount.toString()
            }

            loadImage(holder.imageView, item)

            holder.rootContainer.setOnClickListener { onItemClickListener?.onItemClicked(item) }
        }

    }

    /**
     * The small photo loads as a thumbnail while the large one is fetched; without a large URL the
     * image view is collapsed.
     */
    private fun loadImage(imageView: ImageView, item: RealmTakeAwayItem) {
        val photo = item.photo
        if (photo != null && !TextUtils.isEmpty(photo.large)) {
            imageView.visibility = View.VISIBLE
            Glide.with(mFragment).load(photo.large)
                .thumbnail(Glide.with(mFragment).load(photo.small))
                .dontAnimate().into(imageView)
        } else {
            imageView.visibility = View.GONE
        }
    }

    private fun setRecyclerViewItem(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        if(item != null){
            val itemId = item.id
            // Everything optional starts hidden, and each block below shows only what the item
            // has.
            initViewHolder(holder, View.GONE)
            holder.tvTitle.text = item.name
            val subtitle = item.subtitle
            if (!TextUtils.isEmpty(subtitle)) {
                holder.tvSubtitle.visibility = View.VISIBLE
                holder.tvSubtitle.text = subtitle
            }
            var price = item.price
            val discount = item.discount
            var formattedPrice: String? = null
            // When sized prices exist, the first size's price overrides item.price, but only when
            // it is positive or the item asks to show a zero price.
            if (!ListUtils.isEmpty(item.pricedSizes)) {
                val pricedSize = item.pricedSizes[0]
                val priceFromPricedSize = pricedSize.price
                if (priceFromPricedSize > 0 || item.isShowPriceIfZero) {
                    formattedPrice = String.format(Locale.getDefault(), "%.2f", priceFromPricedSize)
                    price = priceFromPricedSize
                }
                if (discount > 0) {
                    // Recovers the price before discount from the discounted price. Example: price
                    // 80 with discount 20 gives 100 * 80 / 80 = 100. The value is stored on the
                    // item before formattedInitialPrice is read below.
                    item.initialPrice = 100 * priceFromPricedSize / (100 - discount)
                }
            } else if (price > 0 || item.isShowPriceIfZero) {
                formattedPrice = item.formattedPrice
            }
            // An item counts as in stock when its quantity is unlimited or some quantity remains.
            var inStock = false
            if (item.isRemainingQuantityNotLimited || item.remainingQuantityForCalculations > 0) {
                inStock = true
            }
            // Cart buttons appear only for an in-stock item that has a positive price, or any
            // price when allowPurchaseWithZeroPrice is set; they are hidden in both branches
            // because initViewHolder does not reset them.
            if ((allowPurchaseWithZeroPrice || price > 0) && inStock) {
                holder.btnAddToCart.visibility = View.VISIBLE
                holder.btnRemoveFromCart.visibility = View.VISIBLE
                holder.btnAddToCart.setOnClickListener(ButtonClickListener(item, true))
                holder.btnRemoveFromCart.setOnClickListener(ButtonClickListener(item, false))
                val baseQty = item.baseQty
                // The minimum-order note is shown only when the base quantity is above 1.
                if (baseQty != null && baseQty > 1) {
                    holder.tvBaseQty.visibility = View.VISIBLE
                    holder.tvBaseQty.text = mFragment.getString(R.string.minimum_amount_to_order_is_d, item.baseQty)
                }
            } else {
                holder.btnAddToCart.visibility = View.GONE
                holder.btnRemoveFromCart.visibility = View.GONE
            }
            if (formattedPrice != null) {
                holder.tvPrice.visibility = View.VISIBLE
                holder.tvPrice.text = "$formattedPrice $mCurrency"
            }
            if (discount > 0) {
                val formattedDiscount = "${item.formattedDiscount}%"
                // List rows show the discount as a labelled field; grid rows show it as a sale
                // badge instead.
                if (currentMode == ViewModeController.VIEW_TYPE_LIST) {
                    holder.tvDiscount.visibility = View.VISIBLE
                    holder.tvDiscountLabel.visibility = View.VISIBLE
                    holder.tvDiscount.text = formattedDiscount
                } else {
                    holder.saleBadgeContainer.visibility = View.VISIBLE
                    holder.tvSaleBadge.text = formattedDiscount
                }
                // Replaces the plain price with the discounted price in red, then the
                // struck-through initial price, then the currency. Example: "80.00 100.00 EUR",
                // with only "100.00" struck through.
                if (formattedPrice != null) {
                    val formattedInitialPrice = item.formattedInitialPrice
                    val builder = SpannableStringBuilder()
                    builder.append(formattedPrice)
                    builder.setSpan(ForegroundColorSpan(Color.RED), 0, formattedPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.append(" ")
                    builder.append(formattedInitialPrice)
                    // The strikethrough range is measured back from the builder's end, so it
                    // covers exactly the initial price just appended.
                    builder.setSpan(StrikethroughSpan(), builder.length - formattedInitialPrice.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.append(" ")
                    builder.append(mCurrency)
                    holder.tvPrice.text = builder
                }
            }
            if (null != item.status) {
                val status = item.status!!
                if (!TextUtils.isEmpty(status.name)) {
                    holder.tvStatus.text = status.name
                    holder.tvStatus.visibility = View.VISIBLE
                }
            }
            val barcode1 = item.barcode1
            if (!TextUtils.isEmpty(barcode1)) {
                holder.tvBarcode1.visibility = View.VISIBLE
                holder.tvBarcode1.text = barcode1
            }
            val quantityInPack = item.quantityInPack
            // Pack size is shown when a pack holds more than one piece, or for single pieces when
            // the item asks for it.
            if (quantityInPack > 1 || item.isShowPacksForOne) {
                holder.tvPiecesInPack.text = String.format(mFragment.getString(R.string.take_away_pieces_in_pack), quantityInPack)
                holder.tvPiecesInPack.visibility = View.VISIBLE
                holder.tvPiecesInPackLabel.visibility = View.VISIBLE
            }
            val countInCart = getCountInCart(itemId)
            if (countInCart > 0) {
                holder.tvCountInCart.text = countInCart.toString()
                holder.tvCountInCart.visibility = View.VISIBLE
                // For multi-piece packs the total piece count is shown too. Example: 3 packs of 6
                // show 3 and 18.
                if (item.quantityInPack > 1) {
                    holder.tvTotalCountInCart.visibility = View.VISIBLE
                    holder.tvTotalCountInCart.text = (countInCart * item.quantityInPack).toString()
                }
            }
            loadImage(holder.imageView, item)

            holder.rootContainer.setOnClickListener { onItemClickListener?.onItemClicked(item) }

            // List rows get a taller fixed height when the app font is Courier New.
            if (currentMode == ViewModeController.VIEW_TYPE_LIST && "Courier New" == AppContentSettings.instance.font) {
                holder.itemView.layoutParams.height = mFragment.resources.getDimensionPixelSize(R.dimen.take_away_big_list_item)
            }
        }
    }

    /**
     * With no data only the header can appear, and it is counted only on the all-items tab.
     */
    override fun getItemCount(): Int {
        return if (mData == null) {
            headersCount
        } else {
            mData!!.size + headersCount
        }
    }

    private fun setHeaderView(holder: HeaderViewHolder) {
        if (headerViewItem != null) {
            val description = headerViewItem!!.description
            val withOutDescription = description == null || description.isBlank()
            val photo = headerViewItem!!.photo
            // The photo is used only when showCategoryPhoto is on.
            val withPhoto = photo != null && showCategoryPhoto

            // nothing to show: neither a photo nor a description
            if (!withPhoto && withOutDescription) {
                // The row stays in the adapter and counted in headersCount, but collapses so it
                // takes no space.
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE

            if (withPhoto) {
                // Caps the header image at half the screen height.
                holder.ivPicture.maxHeight = mFragment.resources.displayMetrics.heightPixels / 2
                // The tablet image is the main load, with the large image as an animated
                // thumbnail, and LogoTransformation is applied to the result.
                Glide.with(mFragment).load(photo!!.tablet).asBitmap()
                    .thumbnail(
                        Glide.with(mFragment).load(photo.large)
                            .asBitmap().animate(R.anim.ams_image_appear)
                    )
                    .dontAnimate()
                    .transform(LogoTransformation(mFragment.activity)).into(holder.ivPicture)
            }
            if (!withOutDescription) {
                holder.webViewDescription.visibility = View.VISIBLE
                holder.webViewDescription.loadData(description)
            } else {
                holder.webViewDescription.visibility = View.GONE
            }
        }
    }

    /**
     * A tab switch replaces the whole data source and changes headersCount, so the full refresh is
     * needed rather than range notifications.
     */
    fun showTab(tab: Int) {
        currentTab = tab
        initCurrentData()
        notifyDataSetChanged()
    }

    /**
     * The tab lists are taken by reference from takeAwayTabsGadgetItems; an unknown tab or missing
     * tab data leaves mData null, which shows an empty list.
     */
    private fun initCurrentData() {
        var data: List<RealmTakeAwayItem>? = null
        when (currentTab) {
            TakeAwayActivity.TAB_ALL -> {
                data = mTakeAwayGadgetItems
            }
            TakeAwayActivity.TAB_NEW -> {
                if (takeAwayTabsGadgetItems != null) {
                    data = takeAwayTabsGadgetItems!!.newestItems
                }
            }
            TakeAwayActivity.TAB_HOT -> {
                if (takeAwayTabsGadgetItems != null) {
                    data = takeAwayTabsGadgetItems!!.hotItems
                }
            }
            TakeAwayActivity.TAB_SALE -> {
                if (takeAwayTabsGadgetItems != null) {
                    data = takeAwayTabsGadgetItems!!.discountedItems
                }
            }
        }
        mData = data
    }

    /**
     * Checks stock and per-order limits before passing an add or remove tap to
     * onItemClickListener; it does nothing when no listener is set.
     */
    private inner class ButtonClickListener(private val item: RealmTakeAwayItem, private val isAdd: Boolean) : View.OnClickListener {
        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val countInCart = getCountInCart(item.id)
                // A remove tap on an item that is not in the cart is ignored.
                if (!isAdd && countInCart == 0) {
                    return
                }
                // Removing always passes this check; adding passes when quantity is unlimited or
                // the cart count is below the remaining stock. Example: 5 remaining with 5 in the
                // cart shows the not-available toast.
                if ((!isAdd) || (isAdd && item.isRemainingQuantityNotLimited) || (countInCart < item.remainingQuantityForCalculations)) {
                    val maxQuantity = item.maxQuantityPerOrderForCalc
                    // The per-order cap applies only to adds and only when maxQuantityPerOrder is
                    // set, but the comparison uses maxQuantityPerOrderForCalc. Example: a cap of 3
                    // with 3 in the cart shows the limit toast, and applyFFG picks which message.
                    if (isAdd && item.maxQuantityPerOrder != null && countInCart >= maxQuantity) {
                        val textId = if (applyFFG) R.string.error_reached_max_quantity_per_order_ffg else R.string.error_reached_max_quantity_per_order
                        Toaster.showShort(mFragment.activity, textId)
                    } else {
                        onItemClickListener?.onAddRemoveItemClicked(item, isAdd)
                    }
                } else {
                    Toaster.showShort(mFragment.activity, R.string.take_away_such_quantity_is_not_available)
                }
            }
        }
    }

    companion object {
        /**
         * These types share the view-type space with ViewModeController's mode values, which
         * getItemViewType returns directly for product rows.
         */
        val VIEW_TYPE_HEADER = 0
        val VIEW_TYPE_GRID_CATEGORY = 4
        val VIEW_TYPE_LIST_CATEGORY = 5
    }
}
