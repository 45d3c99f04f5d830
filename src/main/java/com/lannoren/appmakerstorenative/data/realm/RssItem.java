package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One item of an RSS feed. Items are read from the feed each time; the ones the user marks as
 * favourites are stored.
 */
public class RssItem extends RealmObject {

    /**
     * The id is a CRC32 of the item's guid, link or title (RssRequest), so storing a favourite
     * again replaces its row.
     */
    @PrimaryKey
    private long id;
    private String title;
    /**
     * 0 when the feed gives no readable date.
     */
    private long pubDateMillis;
    private String description;
    private String urlImage;
    private String link;

    public RssItem() {
    }

    public RssItem(long id, String title, long pubDateMillis, String description, String urlImage, String link) {
        this.id = id;
        this.title = title;
        this.pubDateMillis = pubDateMillis;
        this.description = description;
        this.urlImage = urlImage;
        this.link = link;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getPubDateMillis() {
        return pubDateMillis;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getLink() {
        return link;
    }
}
