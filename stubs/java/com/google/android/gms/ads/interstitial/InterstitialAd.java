/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry here serves. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/** Loading always succeeds; showing only logs. */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Context and request are ignored here, while the real SDK fetches an ad and may report a
     * failure.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void show(Activity activity) {
        Log.i(TAG, "interstitial shown: " + adUnitId);
    }
}
