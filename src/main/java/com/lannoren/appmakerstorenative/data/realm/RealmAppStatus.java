package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app's status (status.json): which gadgets exist and when each was last changed, plus the
 * app-wide privacy settings. One row, kept by its fixed primary key.
 */
public class RealmAppStatus extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("is_protection")
    private boolean isProtection;

    @SerializedName("privacy_policy_text")
    private String privacyPolicyText;

    @SerializedName("widget_updates")
    private RealmList<WidgetUpdates> widgetUpdates = new RealmList<>();

    @SerializedName("end_user_fields")
    private RealmList<EndUserField> endUserFields = new RealmList<>();

    @SerializedName("app_publish_data")
    private AppPublishData appPublishData;

    /**
     * A detached copy of the stored status, or an empty one when none is stored yet.
     */
    public static RealmAppStatus getInstance() {
        // try-with-resources closes the realm, so the status must be copied out before returning.
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmAppStatus status = realm.where(RealmAppStatus.class).findFirst();
            // copyFromRealm gives an object that stays usable after the realm closes; changes to
            // it are not saved. An empty one has isProtection false, no privacy text and empty
            // lists.
            return status != null ? realm.copyFromRealm(status) : new RealmAppStatus();
        }
    }

    public boolean isProtection() {
        return isProtection;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public RealmList<WidgetUpdates> getWidgetUpdates() {
        return widgetUpdates;
    }

    public RealmList<EndUserField> getEndUserFields() {
        return endUserFields;
    }

    public AppPublishData getAppPublishData() {
        return appPublishData;
    }

    public void setAppPublishData(AppPublishData appPublishData) {
        this.appPublishData = appPublishData;
    }
}
