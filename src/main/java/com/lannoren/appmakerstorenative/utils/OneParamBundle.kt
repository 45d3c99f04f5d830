/*
 * Builds a new Bundle holding one string under the given key, and a null value is stored as null.
 */
package com.lannoren.appmakerstorenative.utils

import android.os.Bundle

object OneParamBundle {

    fun newInstance(key: String, value: String?): Bundle {
        val bundle = Bundle()
        bundle.putString(key, value)
        return bundle
    }
}
