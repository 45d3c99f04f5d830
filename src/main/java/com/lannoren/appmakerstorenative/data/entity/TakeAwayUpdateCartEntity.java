package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of the cart update (PUT take_away/cart.json): the quantities of the lines kept, keyed by
 * line id, and the checkout choices. A null map or value is left out.
 */
public class TakeAwayUpdateCartEntity {

    /**
     * Final and built with the body, so cart and its quantities are never null. Callers only fill
     * in the maps.
     */
    public final Cart cart = new Cart();

    public static class Cart {
        /**
         * Always present; maps left null are left out of the body.
         */
        public final Quantities quantities = new Quantities();
        @SerializedName("delivery_type")
        public String deliveryType;
        @SerializedName("delivery_location")
        public DeliveryLocation deliveryLocation;
        /** Drop-down id to the chosen option id. */
        public Map<Long, Long> options;
        @SerializedName("discount_id")
        public Long discountId;
        @SerializedName("from_user")
        public String fromUser;
        @SerializedName("custom_fields")
        public Map<Long, String> customFields;
    }

    public static class Quantities {
        /**
         * Keyed by the line id as a string, since JSON object keys are strings.
         */
        public Map<String, Integer> sizes;
        public Map<String, Integer> products;
        @SerializedName("sub_products")
        public Map<String, Integer> subProducts;
    }
}
