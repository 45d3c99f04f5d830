package com.lannoren.appmakerstorenative.gadgets

object NotIncludedGadget {

    /**
     * Whether the app has a screen for gadgets of this key.
     */
    fun isFinished(key: String): Boolean = try {
        // An unmapped key comes back as the bare key, so this throws unless a class has exactly
        // that name.
        Class.forName(GadgetLoader.getFragmentNameByKey(key))
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
