/*
 * Holds the three product lists of a shop's tabs as Realm lists that Gson fills from the keys
 * newest_items, hot_items and discounted_items. Each getter returns its list as held, not a copy.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The products of a shop's New, Hot and Sale tabs (take_away/tabs.json).
 */
public class TakeAwayTabsGadgetItems extends RealmObject {

    /**
     * A key missing from the JSON leaves its list null, so each getter can return null.
     */
    @SerializedName("newest_items")
    private RealmList<RealmTakeAwayItem> newestItems;
    @SerializedName("hot_items")
    private RealmList<RealmTakeAwayItem> hotItems;
    @SerializedName("discounted_items")
    private RealmList<RealmTakeAwayItem> discountedItems;

    public RealmList<RealmTakeAwayItem> getNewestItems() {
        return newestItems;
    }

    public RealmList<RealmTakeAwayItem> getHotItems() {
        return hotItems;
    }

    public RealmList<RealmTakeAwayItem> getDiscountedItems() {
        return discountedItems;
    }
}
