/*
 * Stores one gadget keyed by id and filled from JSON. Its owned links to settings, discounts and
 * sub-gadget ids are removed with it by deleteCascade. items holds the generic RealmGadgetItem
 * rows. contentItems is ignored by Realm and lives only in memory on the instance where it was
 * set. updatedAt, isFinished, contentItems and eventsCount have setters, so their values can
 * change after parsing.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * A gadget (gadgets/{id}.json): its key, look and settings, and its items in generic form.
 */
public class RealmGadget extends RealmObject {

    @PrimaryKey
    private long id;

    private String key;

    private String title;

    @SerializedName("large_icon")
    private String largeIcon;

    @SerializedName("is_icon_dynamic_svg")
    private boolean isIconDynamicSVG;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("is_blocked")
    private boolean isBlocked;

    private boolean isFinished;

    private GadgetSettings settings;

    @SerializedName("show_bottom_bar")
    private boolean showBottomBar;

    @SerializedName("currency_symbol")
    private String currencySymbol;

    private RealmList<Discount> discounts;

    /**
     * Starts as an empty list rather than null, unlike discounts and subGadgetIds.
     */
    private RealmList<RealmGadgetItem> items = new RealmList<>();

    @SerializedName("sub_gadget_ids")
    private RealmList<RealmLong> subGadgetIds;

    /**
     * The items parsed into the gadget's own item class; they are stored as rows of that class.
     */
    @Ignore
    private RealmList<RealmObject> contentItems;

    /**
     * It has no SerializedName key, so Gson fills it only from a JSON key with the same name as
     * the field. Otherwise it stays 0 until setEventsCount sets it.
     */
    private long eventsCount;

    /**
     * Deletes the gadget with the rows only it links to (settings, discounts, sub-gadget ids).
     */
    public void deleteCascade() {
        // The settings run their own cascade so that their nested rows are removed too. The rows
        // in items are not deleted here; only this gadget's links to them go with it.
        if (getSettings() != null) {
            getSettings().deleteCascade();
        }
        if (getDiscounts() != null) {
            getDiscounts().deleteAllFromRealm();
        }
        if (getSubGadgetIds() != null) {
            getSubGadgetIds().deleteAllFromRealm();
        }
        // The gadget row is deleted last, because the getters above need it to be valid.
        deleteFromRealm();
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public boolean isIconDynamicSVG() {
        return isIconDynamicSVG;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public GadgetSettings getSettings() {
        return settings;
    }

    public boolean getShowBottomBar() {
        return showBottomBar;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public RealmList<Discount> getDiscounts() {
        return discounts;
    }

    public RealmList<RealmGadgetItem> getItems() {
        return items;
    }

    public RealmList<RealmLong> getSubGadgetIds() {
        return subGadgetIds;
    }

    /**
     * Returns null unless setContentItems was called on this same instance. A copy read from Realm
     * never carries it, because ignored fields are not stored.
     */
    public RealmList<RealmObject> getContentItems() {
        return contentItems;
    }

    public void setContentItems(RealmList<RealmObject> contentItems) {
        this.contentItems = contentItems;
    }

    public long getEventsCount() {
        return eventsCount;
    }

    public void setEventsCount(long eventsCount) {
        this.eventsCount = eventsCount;
    }
}
