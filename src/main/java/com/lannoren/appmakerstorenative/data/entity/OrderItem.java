package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem;
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice;

import java.util.List;

/**
 * A line of a take-away cart or order: a product, one of its sizes or a sub-product, with the
 * unit price to pay and the price before discounts. itemType names the cart collection the line
 * is in ("products", "sizes", "sub_products") and itemId its id there.
 */
public class OrderItem {

    @SerializedName("item_id")
    private long itemId;
    @SerializedName("item_type")
    private String itemType;
    private String name;
    /**
     * 0 when the answer has no "quantity" key.
     */
    private int quantity;
    private double price;
    @SerializedName("initial_price")
    private double initialPrice;
    /**
     * True when the answer has no "available" key, because Gson keeps the field default.
     */
    private boolean available = true;
    /**
     * Null when the answer has no "product" key.
     */
    private RealmTakeAwayItem product;
    /**
     * Null when the answer has no "size" key.
     */
    private TakeAwayPrice size;
    @SerializedName("sub_products")
    private List<OrderItem> subProducts;

    public long getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes only this object; the server cart changes only through an update request.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public double getInitialPrice() {
        return initialPrice;
    }

    public boolean getAvailable() {
        return available;
    }

    public RealmTakeAwayItem getProduct() {
        return product;
    }

    public TakeAwayPrice getSize() {
        return size;
    }

    public List<OrderItem> getSubProducts() {
        return subProducts;
    }
}
