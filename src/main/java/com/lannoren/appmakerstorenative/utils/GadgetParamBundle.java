/*
 * Wraps a Bundle holding two long arguments, which are read and written through typed accessors.
 * getBundle hands out the wrapped bundle itself, not a copy.
 */
package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;

/**
 * The arguments of a gadget screen: the gadget id and the selected item id.
 */
public class GadgetParamBundle {

    private static final String ARG_GADGET_ID = "gadget_id";
    private static final String ARG_PARAM_ID = "param_id";

    private final Bundle mBundle;

    public GadgetParamBundle() {
        this(null);
    }

    public GadgetParamBundle(Bundle args) {
        // Copying the bundle means later puts here leave the caller's arguments unchanged; a null
        // bundle starts empty.
        mBundle = args != null ? new Bundle(args) : new Bundle();
    }

    public static long getGadgetId(Bundle args) {
        // A null bundle and a missing key both read as 0.
        return args != null ? args.getLong(ARG_GADGET_ID) : 0;
    }

    public long getGadgetId() {
        return mBundle.getLong(ARG_GADGET_ID);
    }

    public void setGadgetId(long gadgetId) {
        mBundle.putLong(ARG_GADGET_ID, gadgetId);
    }

    /**
     * The parent id is stored under the param_id key.
     */
    public long getParentId() {
        return mBundle.getLong(ARG_PARAM_ID);
    }

    public void setParentId(long parentId) {
        mBundle.putLong(ARG_PARAM_ID, parentId);
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
