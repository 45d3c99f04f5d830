package com.lannoren.appmakerstorenative.data.gadget_item;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The ads setup of an admob gadget: the AdMob app id and the interstitial ad unit id.
 */
public class RealmAdmobItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String appId;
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
