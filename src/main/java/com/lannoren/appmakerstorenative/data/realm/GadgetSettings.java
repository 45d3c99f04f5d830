/*
 * Holds one gadget's settings as read from JSON through the SerializedName keys. The flags cover
 * shop, checkout, points, event and information gadgets, and nested rows hold the currency,
 * checkout order, delivery options, drop-downs, custom fields, payment solutions and conditional
 * logic. Apart from deleteCascade every method is a plain getter. deleteCascade is the only method
 * that changes storage: it removes the nested rows first and the settings row last. Currency and
 * SettingsObligatoryFields are nested Realm classes owned by these settings.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A gadget's settings: shop (take-away) options, checkout fields, points and event options.
 */
public class GadgetSettings extends RealmObject {

    /**
     * This row belongs to these settings, and deleteCascade deletes it, so another gadget's
     * settings must not link to the same currency row.
     */
    private Currency currency;

    @SerializedName("is_show_subproducts")
    private boolean isShowSubproducts;

    @SerializedName("is_show_photo_on_category_details_page")
    private boolean isShowPhotoOnCategoryDetailsPage;

    @SerializedName("is_apply_ffg")
    private boolean isApplyFFG;

    @SerializedName("is_allow_purchase_with_zero_price")
    private boolean isAllowPurchaseWithZeroPrice;

    @SerializedName("is_jump_to_next_item_while_scrolling")
    private boolean isJumpToNextItemWhileScrolling;

    @SerializedName("is_hide_qty")
    private boolean isHideQty;

    @SerializedName("is_allow_unavailable")
    private boolean isAllowUnavailable;

    @SerializedName("is_updated_cart_logic")
    private boolean isUpdatedCartLogic;

    @SerializedName("is_fixed_address")
    private boolean isFixedAddress;

    @SerializedName("is_privacy_policy")
    private boolean isPrivacyPolicy;

    @SerializedName("privacy_policy_text")
    private String privacyPolicyText;

    @SerializedName("settings_obligatory_fields")
    private SettingsObligatoryFields settingsObligatoryFields;

    /**
     * These lists have no initial value, so each stays null when its JSON key is missing;
     * deleteCascade checks every one for null.
     */
    @SerializedName("delivery_options")
    private RealmList<DeliveryOption> deliveryOptions;

    @SerializedName("points_reward")
    private int pointsReward;

    @SerializedName("amount_for_points")
    private int amountForPoints;

    @SerializedName("is_hide_attend_button")
    private boolean isHideAttendButton;

    @SerializedName("is_show_all_users")
    private boolean isShowAllUsers;

    @SerializedName("drop_downs")
    private RealmList<TakeAwayDropDown> dropDowns;

    @SerializedName("custom_fields")
    private RealmList<TakeAwayCustomField> customFields;

    /**
     * Each payment solution is a separate RealmString row, and deleteCascade deletes those rows
     * together with the settings.
     */
    @SerializedName("payment_solutions")
    private RealmList<RealmString> paymentSolutions;

    @SerializedName("conditional_logic")
    private ConditionalLogicContainer conditionalLogic;

    @SerializedName("is_load_from_server")
    private boolean isLoadFromServer;

    @SerializedName("is_location_filter")
    private boolean isLocationFilter;

    @SerializedName("is_show_more")
    private boolean isShowMore;

    /**
     * Deletes these settings with the rows only they link to.
     */
    public void deleteCascade() {
        // Every delete below needs an open write transaction and a managed instance. Each child is
        // reached through this object's getters, so this row must still be valid until the last
        // step.
        if (getCurrency() != null) {
            getCurrency().deleteFromRealm();
        }
        // The order list is read from the holder and deleted before the holder itself. A deleted
        // Realm object can no longer be read, so the list would be unreachable after the holder is
        // gone.
        SettingsObligatoryFields obligatoryFields = getSettingsObligatoryFields();
        if (obligatoryFields != null) {
            if (obligatoryFields.getOrder() != null) {
                obligatoryFields.getOrder().deleteAllFromRealm();
            }
            obligatoryFields.deleteFromRealm();
        }
        if (getDeliveryOptions() != null) {
            getDeliveryOptions().deleteAllFromRealm();
        }
        if (getDropDowns() != null) {
            // Each drop-down's options are deleted first, because once the drop-down rows are
            // deleted their option lists cannot be reached.
            for (TakeAwayDropDown dropDown : getDropDowns()) {
                if (dropDown.getOptions() != null) {
                    dropDown.getOptions().deleteAllFromRealm();
                }
            }
            // deleteAllFromRealm deletes the drop-down rows themselves and leaves the list empty.
            getDropDowns().deleteAllFromRealm();
        }
        if (getCustomFields() != null) {
            getCustomFields().deleteAllFromRealm();
        }
        if (getPaymentSolutions() != null) {
            getPaymentSolutions().deleteAllFromRealm();
        }
        // The settings row goes last; reading any of its links after this point throws because the
        // object is no longer valid.
        deleteFromRealm();
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isShowSubproducts() {
        return isShowSubproducts;
    }

    public boolean isShowPhotoOnCategoryDetailsPage() {
        return isShowPhotoOnCategoryDetailsPage;
    }

    public boolean isApplyFFG() {
        return isApplyFFG;
    }

    public boolean isAllowPurchaseWithZeroPrice() {
        return isAllowPurchaseWithZeroPrice;
    }

    public boolean isJumpToNextItemWhileScrolling() {
        return isJumpToNextItemWhileScrolling;
    }

    public boolean isHideQty() {
        return isHideQty;
    }

    public boolean isAllowUnavailable() {
        return isAllowUnavailable;
    }

    public boolean isUpdatedCartLogic() {
        return isUpdatedCartLogic;
    }

    public boolean isFixedAddress() {
        return isFixedAddress;
    }

    public boolean isPrivacyPolicy() {
        return isPrivacyPolicy;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public SettingsObligatoryFields getSettingsObligatoryFields() {
        return settingsObligatoryFields;
    }

    public RealmList<DeliveryOption> getDeliveryOptions() {
        return deliveryOptions;
    }

    public int getPointsReward() {
        return pointsReward;
    }

    public int getAmountForPoints() {
        return amountForPoints;
    }

    public boolean isHideAttendButton() {
        return isHideAttendButton;
    }

    public boolean isShowAllUsers() {
        return isShowAllUsers;
    }

    public RealmList<TakeAwayDropDown> getDropDowns() {
        return dropDowns;
    }

    public RealmList<TakeAwayCustomField> getCustomFields() {
        return customFields;
    }

    public RealmList<RealmString> getPaymentSolutions() {
        return paymentSolutions;
    }

    /**
     * The form editor's conditional logic.
     */
    public ConditionalLogicContainer getConditionalLogic() {
        return conditionalLogic;
    }

    /**
     * Information gadget: items are listed by the server (search, category, paging) instead of from
     * the stored ones.
     */
    public boolean isLoadFromServer() {
        return isLoadFromServer;
    }

    /**
     * Information gadget: items are sorted by distance from the user.
     */
    public boolean isLocationFilter() {
        return isLocationFilter;
    }

    /**
     * Information gadget: a search or tag filter looks through every item, not just the current category.
     */
    public boolean isShowMore() {
        return isShowMore;
    }

    /**
     * The shop's currency.
     */
    public static class Currency extends RealmObject {

        private String code;

        public String getCode() {
            return code;
        }
    }

    /**
     * The checkout blocks to show, in order ("delivery_type", "text", "discount"...).
     */
    public static class SettingsObligatoryFields extends RealmObject {

        /**
         * Each entry names one checkout block. GadgetSettings.deleteCascade deletes these
         * RealmString rows before it deletes their holder.
         */
        private RealmList<RealmString> order;

        public RealmList<RealmString> getOrder() {
            return order;
        }
    }
}
