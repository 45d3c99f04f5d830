/*
 * Stores one event of a guest list gadget as a Realm row keyed by id, linking to a Photo and to a
 * list of EventGroupStatus rows. Besides the plain getters, it converts the start time from
 * seconds to milliseconds and picks the largest picture URL the Photo holds. deleteCascade removes
 * the photo and the group statuses with the event.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.EventGroupStatus;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An event of the events (guest list) gadget: its name, start (in seconds), place, picture, HTML
 * description, attendee count and the statuses shown to groups of guests.
 */
public class RealmEventsItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String name;
    /**
     * Seconds, as the server sends it; use getStartAtMillis for Java time APIs.
     */
    @SerializedName("start_at")
    private long startAt;
    private String address;
    private String description;
    private Photo photo;
    @SerializedName("attends_count")
    private int attendsCount;
    /**
     * Read from is_auto_approve; false when the key is absent.
     */
    @SerializedName("is_auto_approve")
    private boolean isAutoApprove;
    @SerializedName("group_statuses")
    private RealmList<EventGroupStatus> groupStatuses;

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

    public String getName() {
        return name;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getStartAtMillis() {
        // Seconds times 1000 gives milliseconds, so 90 becomes 90000. The multiplication is done
        // in long, not int.
        return startAt * 1000;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * The picture at its full size, or null.
     */
    public String getImageUrl() {
        // A missing Photo gives null rather than an exception.
        if (photo == null) return null;
        // Falls back to the large size when the original URL is null. It may still return null
        // when both are null.
        return photo.getOriginal() != null ? photo.getOriginal() : photo.getLarge();
    }

    public int getAttendsCount() {
        return attendsCount;
    }

    public boolean isAutoApprove() {
        return isAutoApprove;
    }

    public RealmList<EventGroupStatus> getGroupStatuses() {
        return groupStatuses;
    }

    @Override
    public void deleteCascade() {
        // Both linked rows are deleted only when present. The group status rows go with the event.
        if (photo != null) photo.deleteFromRealm();
        if (groupStatuses != null) groupStatuses.deleteAllFromRealm();
    }
}
