/*
 * Stores the app's look and app-wide settings in one row keyed by id. The row is filled from JSON
 * through the SerializedName keys and read through the AppContent interface, which every getter
 * here implements. String fields start as empty strings and the background opacity as 1, so an
 * instance that was never filled still returns non-null text and a fully opaque background. The
 * photo fields and mobileTheme have no initial value and may be null. setUpdatedAt is the only
 * setter.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.utils.AppContent;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app's content (apps/{uid}.json): its look and app-wide settings. The texts default to empty
 * so that an empty instance, used before any content is stored, still gives usable values.
 */
public class RealmAppContent extends RealmObject implements AppContent {

    @PrimaryKey
    private long id;

    /**
     * Gson builds the object through its no-argument constructor, so a missing key keeps this
     * empty default. An explicit JSON null still replaces it with null.
     */
    private String font = "";

    @SerializedName("app_background_color")
    private String appBackgroundColor = "";

    @SerializedName("app_main_background_color")
    private String appMainBackgroundColor = "";

    @SerializedName("background_image")
    private Photo backgroundImage;

    @SerializedName("tablet_background_image")
    private Photo tabletBackgroundImage;

    /**
     * 1 means fully opaque, and 0 would hide the background image completely.
     */
    @SerializedName("background_opacity")
    private float backgroundOpacity = 1f;

    @SerializedName("is_corners_rounded")
    private boolean isCornersRounded;

    /**
     * Defaults to 0 and is returned next to isCornersRounded, which says whether rounding applies
     * at all.
     */
    @SerializedName("rounded_radius")
    private float roundedRadius;

    @SerializedName("date_format")
    private String dateFormat = "";

    private Photo logo;

    private Photo photo;

    private String name = "";

    /**
     * Timestamp from the JSON. Because setUpdatedAt exists, callers can replace it after parsing.
     */
    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("vertical_align")
    private String verticalAlign = "";

    @SerializedName("horizontal_align")
    private String horizontalAlign = "";

    private String timezone = "";

    /**
     * Unlike the other texts this has no empty default, so it is null when the JSON lacks the key.
     */
    @SerializedName("mobile_theme")
    private String mobileTheme;

    @SerializedName("is_mobile_banner")
    private boolean isMobileBanner;

    /**
     * Starts as an empty list rather than null, so getBanners can be iterated unless the JSON sets
     * the key to null.
     */
    private RealmList<Banner> banners = new RealmList<>();

    @SerializedName("is_shared_ta_points")
    private boolean isSharedTAPoints;

    @SerializedName("total_ta_points_count")
    private int totalTAPointsCount;

    @SerializedName("is_transparent_colors")
    private boolean isTransparentColors;

    @Override
    public String getFont() {
        return font;
    }

    @Override
    public String getAppBackgroundColor() {
        return appBackgroundColor;
    }

    @Override
    public String getAppMainBackgroundColor() {
        return appMainBackgroundColor;
    }

    @Override
    public Photo getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public boolean isCornersRounded() {
        return isCornersRounded;
    }

    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    @Override
    public Photo getLogo() {
        return logo;
    }

    @Override
    public Photo getPhoto() {
        return photo;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getRoundedRadius() {
        return roundedRadius;
    }

    @Override
    public Photo getTabletBackgroundImage() {
        return tabletBackgroundImage;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public String getVerticalAlign() {
        return verticalAlign;
    }

    @Override
    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    @Override
    public String getTimezone() {
        return timezone;
    }

    @Override
    public String getMobileTheme() {
        return mobileTheme;
    }

    @Override
    public boolean isMobileBanner() {
        return isMobileBanner;
    }

    @Override
    public RealmList<Banner> getBanners() {
        return banners;
    }

    @Override
    public float getBackgroundOpacity() {
        return backgroundOpacity;
    }

    @Override
    public boolean isSharedTAPoints() {
        return isSharedTAPoints;
    }

    @Override
    public int getTotalTAPointsCount() {
        return totalTAPointsCount;
    }

    @Override
    public boolean isTransparentColors() {
        return isTransparentColors;
    }
}
