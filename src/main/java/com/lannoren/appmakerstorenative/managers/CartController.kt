/*
 * Stores the take-away cart in Realm as RealmCart rows per product, each tagged with a list of
 * widget IDs. updateCart and updatePromoCart run inside one Realm transaction: they first delete
 * the rows tagged with the gadget ID and then rebuild them from one or several orders through
 * addProducts. addProducts merges duplicate lines per product and caps quantities to stock. The
 * count queries and the single-product add and remove work on the same rows; some filter by gadget
 * ID and others by product ID only.
 */
package com.lannoren.appmakerstorenative.managers

import android.support.v4.util.LongSparseArray
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.RealmCart
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

object CartController {

    fun updateCart(order: TakeAwayOrder?, realm: Realm?, gadgetId: Long) {
        if (order != null && realm != null) realm.executeTransaction {
            removeOldProducts(it, gadgetId)
            addProducts(order, it, gadgetId)
        }
    }

    /**
     * Matches rows whose addedWidgetIds list holds a RealmLong equal to gadgetId, so a row shared
     * with other widgets is deleted as well.
     */
    internal fun removeOldProducts(realm: Realm, gadgetId: Long) {
        realm.where(RealmCart::class.java).equalTo("addedWidgetIds.value", gadgetId).findAll().deleteAllFromRealm()
    }

    internal fun addProducts(order: TakeAwayOrder?, realm: Realm, gadgetId: Long) {
        // With a null order, no items or null widgets, nothing is inserted; after updateCart's
        // removal, this leaves the gadget's cart empty.
        if (order != null && !order.items.isNullOrEmpty() && order.widgets != null) {
            // Creates short deduplicated list of items
            val carts = LongSparseArray<RealmCart?>()
            for (orderItem in order.items) {
                val product = orderItem.product ?: continue
                val quantity = orderItem.quantity

                // Stock caps apply only to available items with limited quantity. A stock of 0
                // drops the line, and Integer.MAX_VALUE counts as no cap. For example, quantity 7
                // with stock 4 becomes 4.
                val adjustQuantity = if (orderItem.available && !product.isQuantityNotLimited) {
                    val maxAvailableQuantity = product.maxAvailableQuantity
                    when {
                        maxAvailableQuantity == 0 -> continue
                        maxAvailableQuantity < Integer.MAX_VALUE && quantity > maxAvailableQuantity -> maxAvailableQuantity
                        else -> quantity
                    }
                } else quantity

                val existedItem = carts.get(product.id)

                // Duplicate lines for one product in an order add up into one entry, e.g. 2 and 3
                // become 5, still capped at the stock of a limited product.
                val count = (adjustQuantity + (existedItem?.count ?: 0)).let {
                    if (orderItem.available && !product.isQuantityNotLimited) minOf(it, product.maxAvailableQuantity) else it
                }

                // Builds list of widget Ids where products are used
                val addedWidgetIds = RealmList<RealmLong>()
                // Rows are tagged with the order's widget IDs, not with gadgetId, so a later
                // removeOldProducts for gadgetId finds them only when order.widgets contains it.
                for (wId in order.widgets) {
                    addedWidgetIds.add(RealmLong(wId))
                }

                // put replaces any earlier entry for the same product id, so only the merged count
                // survives.
                val realmCart = RealmCart(product.id, addedWidgetIds, count, product.quantityInPack)
                carts.put(product.id, realmCart)
            }

            // Insert to the realm data
            for (i in 0 until carts.size()) {
                // The sparse array is local to this call, so merging spans a single order; each
                // order passed by updatePromoCart writes its own rows.
                carts.valueAt(i)?.let { realm.insertOrUpdate(it) }
            }
        }
    }

    fun updatePromoCart(carts: List<TakeAwayOrder>, realm: Realm?, gadgetId: Long) {
        if (realm != null) realm.executeTransaction {
            removeOldProducts(it, gadgetId)
            for (cart in carts) {
                addProducts(cart, it, gadgetId)
            }
        }
    }

    /**
     * Sums count over every row tagged with gadgetId; it returns 0 for a null realm or when no
     * rows match.
     */
    fun getTotalCount(realm: Realm?, gadgetId: Long): Int {
        realm?.let {
            return it.where(RealmCart::class.java)
                    .equalTo("addedWidgetIds.value", gadgetId)
                    .sum("count")
                    .toInt()
        }
        return 0
    }

    /**
     * Filters by productId only, so the sum covers rows of that product whatever widgets they are
     * tagged with.
     */
    fun getTotalProductCount(realm: Realm?, gadgetId: Long, productId: Long): Int {
        realm?.let {
            return it.where(RealmCart::class.java)
                    .equalTo("productId", productId)
                    .sum("count")
                    .toInt()
        }
        return 0
    }

    fun removeProduct(realm: Realm?, gadgetId: Long, product: RealmTakeAwayItem) {
        if (realm != null) realm.executeTransaction {
            // Deletes every row of the product regardless of its widget tags.
            it.where(RealmCart::class.java).equalTo("productId", product.id).findAll().deleteAllFromRealm()
        }
    }

    /**
     * Examples: a count of 2 with add=false rewrites the row with 1. A count of 1 with add=false
     * gives 0 and deletes the row. With no row, removing gives -1 and changes nothing. A rewritten
     * row keeps only gadgetId as its tag.
     */
    fun addProduct(realm: Realm?, gadgetId: Long, product: RealmTakeAwayItem, add: Boolean) {
        if (realm != null) realm.executeTransaction {
            val existedCart = it.where(RealmCart::class.java).equalTo("productId", product.id).findFirst()
            // One unit more or less than what is already in the cart
            val count = (existedCart?.count ?: 0) + if (add) 1 else -1
            if (count > 0) {
                val addedWidgetIds = RealmList<RealmLong>()
                addedWidgetIds.add(RealmLong(gadgetId))
                it.insertOrUpdate(RealmCart(product.id, addedWidgetIds, count, product.quantityInPack))
            } else {
                existedCart?.let { cart -> RealmObject.deleteFromRealm(cart) }
            }
        }
    }
}
