package com.lannoren.appmakerstorenative.data.realm;

import java.util.ArrayList;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A country with its phone code; built by CountryDeserializer. The name is also kept in upper
 * case as "nameSearch" for searching.
 */
public class Country extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    /**
     * Upper-case copy of name for case-insensitive search; only setName keeps the two in step.
     */
    private String nameSearch;

    private String phoneCode;

    private String iso2;

    public Country() {
    }

    /**
     * Sets only the key; the other fields stay null until their setters run.
     */
    public Country(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // A null name leaves nameSearch null too; upper-casing follows the device's default
        // locale.
        this.nameSearch = name != null ? name.toUpperCase() : null;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    /**
     * The countries list of the API.
     */
    public static class CountryList extends ArrayList<Country> {
    }
}
