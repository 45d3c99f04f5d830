package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A checkout drop-down of a shop (e.g. "Packaging") whose options may cost extra; "delivery_type"
 * is "delivery" or "pick_up" when it applies to that way only, anything else for both.
 */
public class TakeAwayDropDown extends RealmObject {

    private long id;
    private String title;
    @SerializedName("delivery_type")
    private String deliveryType;
    private RealmList<Option> options;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public RealmList<Option> getOptions() {
        return options;
    }

    /**
     * True for both ways when deliveryType is null or any other value; e.g. "pick_up" with
     * isDelivery true gives false.
     */
    public boolean isShownFor(boolean isDelivery) {
        if ("delivery".equals(deliveryType)) return isDelivery;
        if ("pick_up".equals(deliveryType)) return !isDelivery;
        return true;
    }

    public static class Option extends RealmObject {

        private long id;
        private String name;
        /**
         * The extra cost of choosing this option.
         */
        private float price;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }
    }
}
