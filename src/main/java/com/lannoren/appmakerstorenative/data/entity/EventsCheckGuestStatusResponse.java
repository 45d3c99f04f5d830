package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import java.util.ArrayList;

/**
 * One attend of an event (events/check_status.json, events/{id}/attends.json): the guest's email,
 * photo and message, and its status ("pending", "approved", "invited", "refused", "can_not_go").
 */
public class EventsCheckGuestStatusResponse {

    /**
     * Boxed, so it is null when the answer has no id.
     */
    private Long id;
    @SerializedName("is_invited")
    private boolean isInvited;
    private String email;
    private String status;
    private String message;
    /** True for the attend of this user or device. */
    @SerializedName("is_i")
    private boolean isI;
    private Photo photo;

    public Long getId() {
        return id;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isI() {
        return isI;
    }

    /**
     * The guest's photo; an empty one when the guest sent none.
     */
    public Photo getPhoto() {
        // Without a photo, each call returns a new Photo, so changes to it are not kept. Callers
        // need no null check.
        return photo != null ? photo : new Photo();
    }

    /**
     * A named subclass keeps the element type at runtime for Gson.
     */
    public static class EventsCheckGuestStatusResponseList extends ArrayList<EventsCheckGuestStatusResponse> {
    }
}
