package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * A way to get an order ("delivery", "pick_up") and what it costs.
 */
public class DeliveryOption extends RealmObject {

    private String name;
    /**
     * Stays 0 when the server sends no price.
     */
    private float price;

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
