/*
 * Models the end user as Gson reads it from the server and as the user realm stores it. The static
 * getUser opens that realm, takes the first RealmUser row and returns an unmanaged copy, so the
 * result stays readable after the realm closes. isUserTeamMember builds on getUser and counts a
 * guest as no team member.
 */
package com.lannoren.appmakerstorenative.data.user_realm;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in end user (end_users/me.json), kept in the user realm.
 */
public class RealmUser extends RealmObject {

    @PrimaryKey
    private long id;

    private String login;

    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private Photo avatar;

    /**
     * Boxed, so a missing value stays null instead of turning into false.
     */
    @SerializedName("is_female")
    private Boolean isFemale;

    /**
     * Kept as the server's text; nothing here parses it.
     */
    @SerializedName("birthdate")
    private String birthdateStr;

    private String address;

    @SerializedName("country_name")
    private String countryName;

    private String zip;

    private String city;

    private String phone;

    @SerializedName("contact_email")
    private String contactEmail;

    @SerializedName("ref_link")
    private String refLink;

    @SerializedName("profile_access")
    private String profileAccess;

    @SerializedName("locations_count")
    private int locationsCount;

    @SerializedName("total_points")
    private int totalPoints;

    @SerializedName("is_team_member")
    private boolean isTeamMember;

    /**
     * One PointDetails row per shop, keyed by its gadget id, next to the single totalPoints
     * figure.
     */
    @SerializedName("point_details")
    private RealmList<PointDetails> pointDetails;

    /**
     * A detached copy of the stored user, or null for a guest.
     */
    public static RealmUser getUser() {
        // The realm closes when the try block exits, so the found row is copied first; a managed
        // object of a closed realm can no longer be read.
        try (Realm realm = RealmUtils.getUserRealm()) {
            // With no filter this takes whichever user row comes first;
            // LoginUpdateUserInfo.saveUser deletes the old rows before inserting, which keeps it
            // to one.
            RealmUser user = realm.where(RealmUser.class).findFirst();
            return user != null ? realm.copyFromRealm(user) : null;
        }
    }

    public static boolean isUserTeamMember() {
        // Each call opens the realm and copies the whole user, including its point details.
        RealmUser user = getUser();
        return user != null && user.isTeamMember();
    }

    public long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Photo getAvatar() {
        return avatar;
    }

    public Boolean isFemale() {
        return isFemale;
    }

    public String getBirthdateStr() {
        return birthdateStr;
    }

    public String getAddress() {
        return address;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getRefLink() {
        return refLink;
    }

    public String getProfileAccess() {
        return profileAccess;
    }

    public int getLocationsCount() {
        return locationsCount;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public boolean isTeamMember() {
        return isTeamMember;
    }

    public RealmList<PointDetails> getPointDetails() {
        return pointDetails;
    }
}
