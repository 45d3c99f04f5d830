package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The ads setup of an admob gadget: the AdMob app id and the interstitial ad unit id.
 */
public class RealmAdmobItem extends RealmObject implements RealmItem {

    /**
     * Primary key: Realm stores at most one row per id.
     */
    @PrimaryKey
    private long id;
    /**
     * Links the setup to its gadget, and is set through the RealmItem interface.
     */
    private long gadgetId;
    @SerializedName("app_id")
    private String appId;
    /**
     * Null when the answer has no "main_ad_unit_id" key.
     */
    @SerializedName("main_ad_unit_id")
    private String mainAdUnitId;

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

    public String getAppId() {
        return appId;
    }

    public String getMainAdUnitId() {
        return mainAdUnitId;
    }

    /**
     * Owns no other object.
     */
    @Override
    public void deleteCascade() {
    }
}
