package com.lannoren.appmakerstorenative.gadgets

import android.support.v4.app.Fragment

/**
 * A gadget fragment whose items open a child fragment; asked on a fragment that is never attached.
 */
interface GadgetParentFragment {
    /**
     * isItem picks which of the two child classes is returned.
     */
    fun getChildFragmentClass(isItem: Boolean): Class<out Fragment>
}
