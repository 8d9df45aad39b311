/*
 * Adapts a MoPub interstitial to the splash screen's alternate-interstitial contract. prepare
 * starts a load, present shows whatever has finished loading, and cancelLoading releases both. Two
 * fields track an ad's stage: loadingAd holds the request in flight until a load or failure
 * callback clears it, and preparedAd holds a loaded ad until present uses it. Load, failure and
 * dismissal events are passed on to the splash activity's listener.
 */
package com.velvanor.android.mopub.interstitial.util;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.velvanor.android.activity.AbstractSplashActivity;

/**
 * Interstitial AD provider using MoPubInterstitial for AbstractSplashActivity
 *
 * <pre>
 * {@code
 * protected AbstractSplashActivity.AltInterstitial createAltInterstitial() {
 *   SplashActivityMopubInterstitial mi = new SplashActivityMopubInterstitial("YOUR_MOPUB_UNIT_ID_HERE");
 *   return mi;
 * }
 * }
 * </pre>
 */
public class SplashActivityMopubInterstitial implements AbstractSplashActivity.AltInterstitial {
    /**
     * Checked by d on each call; while false, nothing is logged.
     */
    public boolean loggingEnabled;
    private static final String TAG = "SplashActivityMopubInterstitial";
    /**
     * Non-null only between prepare and the load or failure callback, or until cancelLoading
     * destroys it.
     */
    private MoPubInterstitial loadingAd;
    /**
     * Set by onInterstitialLoaded and cleared by present or cancelLoading, so each loaded ad is
     * shown at most once.
     */
    private MoPubInterstitial preparedAd;
    private String adUnitId;

    private SplashActivityMopubInterstitial() {
    }

    /**
     * @param adUnitId the id registered from MoPub
     */
    public SplashActivityMopubInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public boolean prepare(final AbstractSplashActivity.AltInterstitialListener listener, Activity activity) {
        d("prepare");

        final MoPubInterstitial ad = new MoPubInterstitial(activity, adUnitId);
        // Set before load is called, so the load result reaches these callbacks; prepare itself
        // returns true without waiting for that result.
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // The ad moves from the loading stage to the prepared stage before the listener is
                // told, so a present call made from onReceiveAd finds it.
                loadingAd = null;
                preparedAd = interstitial;
                d("onReceiveAd");
                listener.onReceiveAd();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                loadingAd = null;
                listener.onFailedToReceiveAd();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                listener.onDismissScreen();
                // Released after the listener is told; present has already cleared preparedAd, so
                // no field still points to it.
                interstitial.destroy();
            }
        });

        loadingAd = ad;
        ad.load();
        return true;
    }

    @Override
    public boolean present() {
        d("present " + preparedAd);
        boolean presented;
        // False when nothing has loaded yet, after a failed load, or after cancelLoading.
        if (preparedAd == null) {
            presented = false;
        } else {
            preparedAd.show();
            // Cleared after show, so a second present call returns false instead of showing the
            // same ad again.
            preparedAd = null;
            presented = true;
        }
        return presented;
    }

    @Override
    public void cancelLoading() {
        d("cancelLoading " + loadingAd);
        if (loadingAd != null) {
            loadingAd.destroy();
        }
        loadingAd = null;
        // A loaded interstitial that was never shown is released too.
        if (preparedAd != null) {
            preparedAd.destroy();
        }
        preparedAd = null;
    }

    private void d(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }
}
