package com.lannoren.appmakerstorenative.data.entity;

/**
 * The answer to an add to or remove from the take-away cart: the cart as it now is.
 */
public class TakeAwayAddToCartResponse {

    /**
     * Null when the answer has no "cart" key.
     */
    private TakeAwayOrder cart;

    public TakeAwayOrder getCart() {
        return cart;
    }
}
