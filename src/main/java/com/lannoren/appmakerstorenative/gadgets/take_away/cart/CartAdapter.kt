/*
 * Renders the cart list that the presenter builds, using one RowHolder for all four row types.
 * Views missing from a row's layout are left null. Quantity edits are written straight into the
 * row's OrderItem. Each edit, removal or clearing of unavailable rows calls CartCallback and then
 * asks it to recalculate, so the presenter keeps the list and the totals. setItems replaces the
 * list and redraws every row.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.OrderItem
import com.lannoren.appmakerstorenative.view.QuantityPicker
import java.util.Locale

/**
 * The cart's rows: products (with a quantity picker), their sub-products, and the "available" /
 * "not available" headers. The rows are the presenter's list, changed by it.
 */
class CartAdapter(private val context: Context, private val currency: String,
                  private var items: List<CartItem>, private val callback: CartCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * type: 1 product, 2 sub-product, 3 "available" header, 4 "not available" header. A product
     * and its sub-products share orderItemId, the product's itemId.
     */
    class CartItem(val type: Int, val orderItem: OrderItem?, val addedWidgetId: Long?, val orderItemId: Long,
                   val isAvailable: Boolean) {
        /**
         * Only type 1 counts: sub-products and both headers are false.
         */
        val isProduct: Boolean
            get() = type == 1
    }

    interface CartCallback {
        fun onCartItemRemoved(cartItem: CartItem)
        fun onRemoveAllUnavailable()
        fun recalculate()
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        /**
         * Nullable because findViewById returns null when the inflated layout lacks the view.
         * Every later use goes through a safe call.
         */
        val tvPrice: TextView? = view.findViewById(R.id.tvPrice)
        val qpQuantity: QuantityPicker? = view.findViewById(R.id.qpQuantity)
        val btnRemove: View? = view.findViewById(R.id.btnRemove)
    }

    fun setItems(items: List<CartItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The row type is also the view type, so onCreateViewHolder chooses the layout from it.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            1 -> R.layout.fragment_gadget_take_away_cart_item
            2 -> R.layout.fragment_gadget_take_away_cart_subitem
            else -> R.layout.fragment_gadget_take_away_cart_header
        }
        return RowHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as RowHolder
        val cartItem = items[position]
        val orderItem = cartItem.orderItem
        // A row without an OrderItem is drawn as a header. Type 4 shows the "not available" text
        // and a remove-all button, and other types show "available" with the button hidden.
        if (orderItem == null) {
            row.tvName.setText(if (cartItem.type == 4) R.string.take_away_cart_not_available else R.string.take_away_cart_available)
            row.btnRemove?.visibility = if (cartItem.type == 4) View.VISIBLE else View.GONE
            // The listener is set for type 3 too, but there the button is hidden.
            row.btnRemove?.setOnClickListener {
                callback.onRemoveAllUnavailable()
                callback.recalculate()
            }
            return
        }
        val size = orderItem.size
        // A sized item reads as "Name (Size)". Without a size, only the name shows.
        row.tvName.text = if (size == null) orderItem.name else "${orderItem.name} (${size.name})"
        row.btnRemove?.setOnClickListener { remove(cartItem) }
        showPrice(row, orderItem)
        row.qpQuantity?.let { picker ->
            val product = orderItem.product
            // The previous listener is cleared first, so setting a recycled picker's limits and
            // quantity below cannot reach the callbacks of the row it showed before.
            picker.setQuantityPickerListener(null)
            // Without a product, the quantity is treated as unlimited and no maximum is set.
            picker.setQuantityNotLimited(product == null || product.isQuantityNotLimited)
            product?.let { picker.setMaxQuantity(it.maxAvailableQuantity) }
            picker.setBaseQuantity(product?.baseQty)
            picker.setQuantity(orderItem.quantity)
            // Unavailable rows show their quantity but it cannot be changed.
            picker.isEnabled = cartItem.isAvailable
            picker.setQuantityPickerListener(object : QuantityPicker.QuantityPickerListener {
                override fun onCountChanged(quantity: Int) {
                    // An unchanged count is ignored, so the cart is not recalculated for nothing.
                    if (quantity != orderItem.quantity) {
                        orderItem.quantity = quantity
                        showPrice(row, orderItem)
                        callback.recalculate()
                    }
                }

                // Every quantity is accepted as it is.
                override fun onValidate(quantity: Int) = quantity

                override fun onMinReached() {
                    // Going below the minimum removes the row, just as the remove button does.
                    remove(cartItem)
                }
            })
        }
    }

    /**
     * Takes the row out and prices the cart again.
     */
    private fun remove(cartItem: CartItem) {
        // The callback is told of the removal before it is asked to recalculate.
        callback.onCartItemRemoved(cartItem)
        callback.recalculate()
    }

    private fun showPrice(row: RowHolder, orderItem: OrderItem) {
        // Rows without a picker show the unit price times the quantity, e.g. "3 × 2.50 EUR". Rows
        // with a picker, or with quantity 1, show the line total: 3 at 2.50 gives "7.50 EUR".
        // Numbers follow the default locale's format.
        row.tvPrice?.text = if (orderItem.quantity > 1 && row.qpQuantity == null)
            String.format(Locale.getDefault(), "%d × %.2f %s", orderItem.quantity, orderItem.price, currency)
        else String.format(Locale.getDefault(), "%.2f %s", orderItem.price * orderItem.quantity, currency)
    }
}
