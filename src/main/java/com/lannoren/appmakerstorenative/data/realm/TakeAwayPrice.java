package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A size of a take-away product with its own price ("priced_sizes").
 */
public class TakeAwayPrice extends RealmObject {

    private long id;
    private String name;
    /**
     * This size's own price, a float like the option prices of TakeAwayDropDown.
     */
    private float price;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
