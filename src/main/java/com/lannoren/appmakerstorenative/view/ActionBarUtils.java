/*
 * Static helpers for the support action bar of an `AppCompatActivity` and for toolbar colouring. A
 * null activity, any other activity type, or an activity without a support action bar is silently
 * ignored.
 */
package com.lannoren.appmakerstorenative.view;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.utils.AppThemeUtils;

public class ActionBarUtils {

    /**
     * Sets the title only when it is non-empty; a null or empty title leaves the current title
     * untouched.
     */
    public static void setTitle(Activity activity, String title) {
        if (activity == null)   return;

        if ((activity instanceof AppCompatActivity) && (!TextUtils.isEmpty(title))) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(title);
                // Clears any existing subtitle, so only the new title is shown.
                actionBar.setSubtitle(null);
            }
        }
    }

    public static void show(Activity activity, boolean visible) {
        if (activity == null)   return;

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * Takes the colour from the shared `AppThemeUtils` instance; a null toolbar is ignored.
     */
    public static void setColor(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(AppThemeUtils.INSTANCE.getBackgroundColor());
        }
    }
}
