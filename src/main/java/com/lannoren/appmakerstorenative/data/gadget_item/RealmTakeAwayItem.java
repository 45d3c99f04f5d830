/*
 * Models one element of a take-away shop as a Realm row that Gson fills from server JSON: a
 * category when type equals TYPE_CATEGORY, otherwise a product with prices, sizes, stock and pack
 * settings. Prices and discounts are floats. The getters work out the pre-discount price,
 * formatted strings and the largest quantity one cart may hold. deleteCascade removes the owned
 * photo, priced sizes and status rows. The Parcelable side hands the whole object to JsonParcels
 * for both writing and reading.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.entity.JsonParcels;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmLong;
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice;

import java.util.Locale;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A take-away (shop) element: a category ("category") or a product ("item"). Prices are the
 * prices to pay; initialPrice is the price before the discount (percent). A product's stock is
 * remainingQuantity unless its quantity is not limited.
 */
public class RealmTakeAwayItem extends RealmObject implements RealmItem, Parcelable {

    public static final String TYPE_CATEGORY = "category";

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String type;
    private String name;
    private String subtitle;
    private String description;
    private Photo photo;
    @SerializedName("root_item")
    private RealmTakeAwayItem rootItem;
    @SerializedName("sub_gadget_ids")
    private RealmList<RealmLong> subGadgetIds;
    @SerializedName("total_pages_count")
    private int totalPagesCount;
    @SerializedName("items_count")
    private int itemsCount;
    @SerializedName("products_count")
    private int productsCount;

    private float price;
    private float discount;
    @SerializedName("initial_price")
    private float initialPrice;
    /**
     * Rows owned by this product; deleteCascade deletes them with it.
     */
    @SerializedName("priced_sizes")
    private RealmList<TakeAwayPrice> pricedSizes;
    @SerializedName("is_show_price_if_zero")
    private boolean isShowPriceIfZero;
    @SerializedName("is_custom_price")
    private boolean isCustomPrice;
    /**
     * Other take-away rows this product links to. Like rootItem, they are left in place by
     * deleteCascade.
     */
    @SerializedName("sub_products")
    private RealmList<RealmTakeAwayItem> subProducts;

    @SerializedName("is_quantity_not_limited")
    private boolean isQuantityNotLimited;
    @SerializedName("remaining_quantity")
    private int remainingQuantity;
    /**
     * Null means no per-order limit; getMaxQuantityPerOrderForCalc turns that into
     * Integer.MAX_VALUE.
     */
    @SerializedName("max_quantity_per_order")
    private Integer maxQuantityPerOrder;
    /**
     * Boxed, so it stays null when the JSON has no base_qty.
     */
    @SerializedName("base_qty")
    private Integer baseQty;
    @SerializedName("quantity_in_pack")
    private int quantityInPack;
    @SerializedName("is_show_packs_for_one")
    private boolean isShowPacksForOne;

    private Status status;
    private String barcode1;
    /**
     * Boxed Long, null when the key is absent.
     */
    @SerializedName("added_widget_id")
    private Long addedWidgetId;
    @SerializedName("deleted_at")
    private String deletedAt;
    @SerializedName("is_disabled_invoice_discount")
    private boolean isDisabledInvoiceDiscount;
    @SerializedName("share_url")
    private String shareUrl;

    public long getId() {
        return id;
    }

    @Override
    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    public String getType() {
        return type;
    }

    public boolean isCategory() {
        return TYPE_CATEGORY.equals(type);
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getSmallPhoto() {
        return photo == null ? null : photo.getSmall();
    }

    public String getLargePhoto() {
        return photo == null ? null : photo.getLarge();
    }

    /**
     * The top-level category this element is under (null for a top-level category).
     */
    public RealmTakeAwayItem getRootItem() {
        return rootItem;
    }

    public RealmList<RealmLong> getSubGadgetIds() {
        return subGadgetIds;
    }

    public int getTotalPagesCount() {
        return totalPagesCount;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public int getProductsCount() {
        return productsCount;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    /**
     * The price before the discount: as the server gave it, or else worked back from the price.
     */
    public float getInitialPrice() {
        // A positive server value wins. Zero or negative means it was not given, so the price is
        // worked back from the discount.
        if (initialPrice > 0) return initialPrice;
        // With price 80 and discount 20 this gives 100 * 80 / 80 = 100. A discount of 0, or of 100
        // or more, returns the price unchanged; the check against 100 also keeps the divisor above
        // zero.
        return discount > 0 && discount < 100 ? 100 * price / (100 - discount) : price;
    }

    public void setInitialPrice(float initialPrice) {
        this.initialPrice = initialPrice;
    }

    public RealmList<TakeAwayPrice> getPricedSizes() {
        return pricedSizes;
    }

    public boolean isShowPriceIfZero() {
        return isShowPriceIfZero;
    }

    public boolean isCustomPrice() {
        return isCustomPrice;
    }

    public RealmList<RealmTakeAwayItem> getSubProducts() {
        return subProducts;
    }

    public String getFormattedPrice() {
        return formatPrice(price);
    }

    public String getFormattedInitialPrice() {
        return formatPrice(getInitialPrice());
    }

    /**
     * The discount without needless decimals: 20 for 20.0, 12.5 for 12.5.
     */
    public String getFormattedDiscount() {
        // Compares the float with its long-truncated value: 20.0 becomes "20", while 12.5 is not
        // equal to 12 and prints as "12.5".
        return discount == (long) discount ? String.valueOf((long) discount) : String.valueOf(discount);
    }

    public static String formatPrice(float price) {
        // Always two decimals, rounded, with the device locale's decimal separator: 3.5 gives
        // "3.50", or "3,50" under a locale that uses a comma.
        return String.format(Locale.getDefault(), "%.2f", price);
    }

    public boolean isQuantityNotLimited() {
        return isQuantityNotLimited;
    }

    public boolean isRemainingQuantityNotLimited() {
        // Returns the same flag as isQuantityNotLimited.
        return isQuantityNotLimited;
    }

    public int getRemainingQuantityForCalculations() {
        // Integer.MAX_VALUE stands for unlimited stock, so a later Math.min leaves the other bound
        // in charge.
        return isQuantityNotLimited ? Integer.MAX_VALUE : remainingQuantity;
    }

    public Integer getMaxQuantityPerOrder() {
        return maxQuantityPerOrder;
    }

    public int getMaxQuantityPerOrderForCalc() {
        // Unboxes only when not null, so a missing limit gives Integer.MAX_VALUE instead of an
        // exception.
        return maxQuantityPerOrder == null ? Integer.MAX_VALUE : maxQuantityPerOrder;
    }

    /**
     * How many may be in one cart: the stock, capped by the per-order limit; Integer.MAX_VALUE
     * when neither limits it.
     */
    public int getMaxAvailableQuantity() {
        // With 5 in stock and a limit of 3 per order this gives 3; unlimited stock with a limit of
        // 3 also gives 3.
        return Math.min(getRemainingQuantityForCalculations(), getMaxQuantityPerOrderForCalc());
    }

    public Integer getBaseQty() {
        return baseQty;
    }

    public int getQuantityInPack() {
        return quantityInPack;
    }

    public boolean isShowPacksForOne() {
        return isShowPacksForOne;
    }

    public Status getStatus() {
        return status;
    }

    public String getBarcode1() {
        return barcode1;
    }

    public Long getAddedWidgetId() {
        return addedWidgetId;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public boolean isDisabledInvoiceDiscount() {
        return isDisabledInvoiceDiscount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public void deleteCascade() {
        // Uses the static delete form for the Photo and Status rows; each is skipped when null.
        if (photo != null) RealmObject.deleteFromRealm(photo);
        if (pricedSizes != null) pricedSizes.deleteAllFromRealm();
        if (status != null) RealmObject.deleteFromRealm(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates the whole item to JsonParcels. CREATOR below reads it back through the same
        // helper for this class, so the two sides must stay paired.
        JsonParcels.write(dest, this);
    }

    public static final Parcelable.Creator<RealmTakeAwayItem> CREATOR = JsonParcels.creator(RealmTakeAwayItem.class);

    /**
     * A product's status label (e.g. "New").
     */
    public static class Status extends RealmObject {

        /**
         * The label text; the Status row is owned by its product and deleted by its deleteCascade.
         */
        private String name;

        public String getName() {
            return name;
        }
    }
}
