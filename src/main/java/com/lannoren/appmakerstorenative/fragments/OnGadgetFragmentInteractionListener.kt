package com.lannoren.appmakerstorenative.fragments

/**
 * Listener for the selection of a gadget to open
 */
interface OnGadgetFragmentInteractionListener {
    /**
     * key may be null; gadgetId names the gadget to open.
     */
    fun onNewGadgetSelected(key: String?, gadgetId: Long)
}
