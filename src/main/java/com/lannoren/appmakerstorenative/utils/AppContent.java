/*
 * Declares the read access that screens use to style the app from downloaded content: fonts,
 * colours, alignment and the date format as strings, images as Photo rows and banners as a Realm
 * list. The update time is the only value with a setter.
 */
package com.lannoren.appmakerstorenative.utils;

import com.lannoren.appmakerstorenative.data.realm.Banner;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.RealmList;

/**
 * The app-wide look and settings downloaded with the app's content.
 */
public interface AppContent {

    String getFont();

    String getAppBackgroundColor();

    String getAppMainBackgroundColor();

    Photo getBackgroundImage();

    boolean isCornersRounded();

    String getDateFormat();

    Photo getLogo();

    Photo getPhoto();

    String getName();

    float getRoundedRadius();

    Photo getTabletBackgroundImage();

    long getUpdatedAt();

    /**
     * This is the only setter here, so updatedAt is the one value callers can change after the
     * content is downloaded.
     */
    void setUpdatedAt(long updatedAt);

    long getUserId();

    String getVerticalAlign();

    String getHorizontalAlign();

    String getTimezone();

    String getMobileTheme();

    boolean isMobileBanner();

    RealmList<Banner> getBanners();

    float getBackgroundOpacity();

    boolean isSharedTAPoints();

    int getTotalTAPointsCount();

    boolean isTransparentColors();
}
