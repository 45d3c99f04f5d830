// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

/** Holds the app's ad id; the stand-in ads need nothing else set up. */
public class MobileAds {
    private static String sApplicationId;

    public static void initialize(Context context, String applicationId) {
        sApplicationId = applicationId;
    }
}
