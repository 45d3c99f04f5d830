package com.lannoren.appmakerstorenative.data.entity

/** The carts of a promo gadget (promoShowCartItems). */
class PromoCarts
