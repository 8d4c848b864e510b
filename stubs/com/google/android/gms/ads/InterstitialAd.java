// Stand-in for the Google Mobile Ads SDK's InterstitialAd (and the ad server behind it): loadAd
// has an ad ready later on the main looper; show() displays a loaded ad once (logged as
// "Interstitial shown", tag "Ads") and counts it; close() is the ad's close button.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "Ads";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean showing;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "Interstitial loading " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        showing = true;
        showCount++;
        Log.i(TAG, "Interstitial shown");
    }

    /** What the ad's close button does: the ad goes away and the listener hears onAdClosed. */
    public void close() {
        if (!showing) {
            return;
        }
        showing = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /** Whether a shown ad is still on screen (not closed yet). */
    public boolean isShowing() {
        return showing;
    }

    /** How many times an ad was shown. */
    public int getShowCount() {
        return showCount;
    }
}
