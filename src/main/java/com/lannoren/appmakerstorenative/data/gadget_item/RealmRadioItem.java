/*
 * Stores one radio station of a gadget as a Realm row keyed by id: a title, a shorter list title
 * and two stream URLs, one plain and one Ogg. It links to no other rows, so deleteCascade does
 * nothing.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A radio station: titles and its stream URLs (the Ogg stream is preferred when present).
 */
public class RealmRadioItem extends RealmObject implements RealmItem {

    @PrimaryKey
    private long id;
    private long gadgetId;
    private String title;
    @SerializedName("list_title")
    private String listTitle;
    private String url;
    /**
     * May be null when the station has no Ogg stream; callers then use url.
     */
    @SerializedName("url_ogg")
    private String urlOgg;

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

    public String getTitle() {
        return title;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlOgg() {
        return urlOgg;
    }

    /**
     * Owns no other object.
     */
    @Override
    public void deleteCascade() {
    }
}
