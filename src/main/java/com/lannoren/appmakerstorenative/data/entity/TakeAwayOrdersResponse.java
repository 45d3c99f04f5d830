package com.lannoren.appmakerstorenative.data.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The end user's take-away orders of one period (end_users/orders/period/{period}.json).
 */
public class TakeAwayOrdersResponse {

    /**
     * Empty, not null, when the answer has no "orders" key.
     */
    private List<TakeAwayOrder> orders = new ArrayList<>();

    public List<TakeAwayOrder> getOrders() {
        return orders;
    }
}
