// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads).
package com.google.android.gms.ads;

/** Hears when an ad is closed. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
