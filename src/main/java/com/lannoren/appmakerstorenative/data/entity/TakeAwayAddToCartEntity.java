package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of an add to the take-away cart: how many of a product, in which size, at which custom
 * price and with which sub-products.
 */
public class TakeAwayAddToCartEntity {

    @SerializedName("api_session_token")
    public String apiSessionToken;
    @SerializedName("product_id")
    public long productId;
    /**
     * 1 unless the caller sets another count.
     */
    public int quantity = 1;
    /**
     * Null when not chosen. Gson leaves null fields out of the body unless it is set to serialize
     * nulls.
     */
    @SerializedName("size_id")
    public Long sizeId;
    /**
     * Boxed, so "no custom price" stays null rather than 0.
     */
    @SerializedName("custom_price")
    public Float customPrice;
    @SerializedName("sub_product_ids")
    public List<Integer> subProductIds;
}
