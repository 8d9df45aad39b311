/*
 * Stand-in for the MoPub SDK custom-event base (com.mopub.mobileads.CustomEventInterstitial,
 * pre-5.13 API): the SDK creates the subclass named by the server, calls loadInterstitial, then
 * showInterstitial, and onInvalidate when the ad is dropped.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(MoPubErrorCode errorCode);
        void onInterstitialShown();
        void onInterstitialDismissed();
        void onLeaveApplication();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
