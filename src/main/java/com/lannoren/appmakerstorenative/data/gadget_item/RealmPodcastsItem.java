package com.lannoren.appmakerstorenative.data.gadget_item;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A podcast: its title and the URL of its RSS document.
 */
public class RealmPodcastsItem extends RealmObject implements RealmItem {

    /**
     * Realm keeps one row per id among podcasts.
     */
    @PrimaryKey
    private long id;
    /**
     * Written through setGadgetId, which ties the podcast to its gadget.
     */
    private long gadgetId;
    private String title;
    private String url;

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

    public String getUrl() {
        return url;
    }

    /**
     * Owns no other object.
     */
    @Override
    public void deleteCascade() {
    }
}
