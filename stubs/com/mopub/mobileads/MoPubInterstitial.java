// placeholder until adglue lands
/* Stand-in for MoPub's interstitial: has no ads to give. */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {}
    public void setInterstitialAdListener(InterstitialAdListener l) { listener = l; }
    public void load() { if (listener != null) listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL); }
    public boolean show() { return false; }
    public void destroy() {}
}
