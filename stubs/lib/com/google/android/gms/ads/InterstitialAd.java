// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): no ad network here,
// so an ad loads at once and shows as a plain full-screen dialog naming its ad unit.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A full-screen ad: loadAd makes it ready at once; show covers the screen until the user closes it. */
public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Ready at once, unlike the real ad, which loads over the network and may fail to load.
     */
    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Shows the loaded ad; closing it (back) tells the listener. Not loaded: nothing shows. */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        TextView content = new TextView(mContext);
        content.setGravity(Gravity.CENTER);
        content.setText("Ad " + mAdUnitId);
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        content.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
