package com.lannoren.appmakerstorenative.data.gadget_item;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A Telegram channel: its name and the URL of its RSS document.
 */
public class RealmTelegramItem extends RealmObject implements RealmItem {

    /**
     * Primary key: storing an item whose id is already stored replaces that row instead of adding
     * a second one.
     */
    @PrimaryKey
    private long id;
    /**
     * The gadget this channel belongs to, set through setGadgetId.
     */
    private long gadgetId;
    private String channel;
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

    public String getChannel() {
        return channel;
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
