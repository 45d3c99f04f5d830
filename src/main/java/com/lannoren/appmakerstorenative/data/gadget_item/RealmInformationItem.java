/*
 * Stores one entry of an information gadget as a Realm row keyed by id; its type tells a category
 * from an item. It keeps an upper-case copy of the title for searches, a list of tag rows, an
 * optional position, and a distance that callers set. deleteCascade removes the tag rows.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.lannoren.appmakerstorenative.data.realm.RealmString;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An entry of an information gadget: an "item" in category categoryId, or a "category" under
 * parentId (0 is the top level), with its tags and optional position.
 */
public class RealmInformationItem extends RealmObject implements RealmItem, RealmSearchableItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String type;
    @SerializedName("category_id")
    private long categoryId;
    @SerializedName("parent_id")
    private long parentId;
    private String title;
    /**
     * Only updateSearchFieldsToUpperCase writes this field. After title changes it stays stale
     * until that method is called again.
     */
    private String searchableTitle;
    private String description;
    private RealmList<RealmString> tags = new RealmList<>();
    private int position;
    /**
     * Stays at Integer.MAX_VALUE until setDistance stores a value, so in an ascending order by
     * distance such entries come last.
     */
    private int distance = Integer.MAX_VALUE;
    /**
     * Boxed Double, so a missing coordinate is null rather than 0. Check for null before unboxing.
     */
    private Double latitude;
    private Double longitude;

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
        // Compares with the constant first, so a null type gives false instead of an exception.
        return "category".equals(type);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public RealmList<RealmString> getTags() {
        // A null tags field gives a new empty list that is not stored on the entry.
        return tags != null ? tags : new RealmList<RealmString>();
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void updateSearchFieldsToUpperCase() {
        searchableTitle = RealmSearchableItem.getInUpperCase(title);
    }

    /**
     * Deletes the tags this item owns.
     */
    @Override
    public void deleteCascade() {
        // Deletes the RealmString rows themselves; a null list is skipped.
        if (tags != null) tags.deleteAllFromRealm();
    }
}
