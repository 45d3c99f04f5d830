/*
 * Shows an interstitial ad before a caller's action, at most once every several actions, and
 * otherwise just runs the action. adjustAdmob reads the first stored ad settings record,
 * initializes the ads SDK and starts loading an ad. showAdAndExecuteUnit consults the
 * missed-action counter; when an ad is shown, the action runs only after the ad is closed, and the
 * next ad is then loaded. saveState and restoreState carry the counter across activity recreation
 * through a Bundle.
 */
package com.lannoren.appmakerstorenative.managers

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAdmobItem
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import io.realm.Realm

class AdmobInterstitialManager {
    companion object {
        const val ARG_MISSED_AD_COUNT = "arg_missed_ad_count"
        const val ACTIONS_COUNT_BEFORE_AD_REPEAT = 5
    }

    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Starting at the threshold makes the first call eligible; after that, five calls are skipped
     * (counter 0→5) and the seventh call is eligible again.
     */
    private var mMissedAdCount = ACTIONS_COUNT_BEFORE_AD_REPEAT

    fun adjustAdmob(realm: Realm, activity: Activity) {
        val admobItem = realm.where(RealmAdmobItem::class.java).findFirst()
        // Both IDs must be non-empty; otherwise mInterstitialAd stays null and every
        // showAdAndExecuteUnit call runs the action directly.
        if (admobItem != null && !TextUtils.isEmpty(admobItem.mainAdUnitId) && !TextUtils.isEmpty(admobItem.appId)) {
            MobileAds.initialize(activity.applicationContext, admobItem.appId.trim())

            val interstitialAd = InterstitialAd(activity)
            interstitialAd.adUnitId = admobItem.mainAdUnitId.trim()

            reloadAd(interstitialAd)
            mInterstitialAd = interstitialAd
        }
    }

    private fun reloadAd(ad: InterstitialAd) {
        ad.loadAd(AdRequest.Builder().build())
    }

    fun showAdAndExecuteUnit(unit: () -> Unit) {
        if (mInterstitialAd == null) {
            unit()
        } else {

            // The counter is consumed before isLoaded is checked, so an eligible turn that finds
            // no loaded ad still resets the count to 0.
            val isAdVisibilityCriteriaSuccess = checkAdVisibilityCriteria()

            val ad = mInterstitialAd ?: return
            if (ad.isLoaded && isAdVisibilityCriteriaSuccess) {
                // The listener is replaced on each show, so the action runs only on close, and
                // reloading there prepares the ad for the next eligible turn.
                ad.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        unit()
                        reloadAd(ad)
                    }
                }
                ad.show()
            } else {
                unit()
            }
        }
    }

    private fun checkAdVisibilityCriteria(): Boolean {
        return if (mMissedAdCount >= ACTIONS_COUNT_BEFORE_AD_REPEAT) {
            mMissedAdCount = 0
            true
        } else {
            mMissedAdCount++
            false
        }
    }

    fun saveState(outState: Bundle) {
        outState.putInt(ARG_MISSED_AD_COUNT, mMissedAdCount)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle keeps the current count; a bundle without the key yields 0, delaying the
        // next ad by five calls.
        savedInstanceState?.let { mMissedAdCount = it.getInt(ARG_MISSED_AD_COUNT) }
    }
}
