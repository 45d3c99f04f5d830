/*
 * Receives the result of EditCustomPriceDialog, which is null when the entered text is not a
 * number.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

interface OnPriceReadyCallback {

    fun onPriceReady(price: Float?)
}
