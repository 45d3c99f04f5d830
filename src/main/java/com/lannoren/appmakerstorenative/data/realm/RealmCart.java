/*
 * Records one cart line per product, keyed by product id, so two rows can never share one product
 * id. The count, the quantity in a pack and the list of gadget ids are set only through the
 * constructor and are only read afterwards.
 */
package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product in the local cart with its count and the shop gadgets it was added in.
 */
public class RealmCart extends RealmObject {

    @PrimaryKey
    private long productId;

    /**
     * The default constructor leaves this null, so getAddedWidgetIds can return null unless the
     * full constructor received a list.
     */
    private RealmList<RealmLong> addedWidgetIds;

    private int count;

    private int quantityInPack;

    public RealmCart() {
    }

    public RealmCart(long productId, RealmList<RealmLong> addedWidgetIds, int count, int quantityInPack) {
        this.productId = productId;
        this.addedWidgetIds = addedWidgetIds;
        this.count = count;
        this.quantityInPack = quantityInPack;
    }

    public long getProductId() {
        return productId;
    }

    public RealmList<RealmLong> getAddedWidgetIds() {
        return addedWidgetIds;
    }

    public int getCount() {
        return count;
    }

    public int getQuantityInPack() {
        return quantityInPack;
    }
}
