/*
 * Prepares and shows MoPub interstitials using two slots. loadingAd holds the interstitial being
 * fetched and preparedAd holds the one ready to show. Each prepare makes a new interstitial with
 * its own AdListenerProxy, which carries that call's PrepareListener. When loading succeeds, the
 * proxy moves the interstitial from the loading slot to the prepared slot and becomes
 * adListenerProxy. show then attaches its ShowListener to that proxy. Dismissal empties the
 * prepared slot and destroys the interstitial, so each prepared ad is shown once.
 */
package com.velvanor.android.app.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class MoPubInterstitialAd implements GenericInterstitialAd {
    private String adUnitId;
    private MoPubInterstitial loadingAd;
    private MoPubInterstitial preparedAd;
    private AdListenerProxy adListenerProxy;
    
    private MoPubInterstitialAd() {
        super();
    }

    MoPubInterstitialAd(String adUnitId) {
        super();
        this.adUnitId = adUnitId;
    }
    
    @Override
    public boolean prepare(Activity activity, PrepareListener listener) {
        // An interstitial still loading from an earlier prepare is destroyed; its listener then
        // receives no callback.
        cancelPreparation();

        MoPubInterstitial mopub = new MoPubInterstitial(activity, adUnitId);
        mopub.setInterstitialAdListener(new AdListenerProxy(listener));
        loadingAd = mopub;
        mopub.load();
        
        // Always returns true. The outcome of the load arrives later through the listener.
        return true;
    }

    @Override
    public void cancelPreparation() {
        if (loadingAd != null) {
            loadingAd.destroy();
            loadingAd = null;
        }
    }

    @Override
    public boolean isReadyToShow() {
        return preparedAd != null;
    }

    @Override
    public boolean show(Activity activity, ShowListener listener) {
        if (! isReadyToShow()) {
            return false;
        }
        // Attaches to the proxy of the prepared interstitial.
        adListenerProxy.setShowListener(listener);
        // The result is whatever MoPub's show returns. preparedAd stays set until the dismissed
        // callback clears it.
        return preparedAd.show();
    }

    @Override
    public void destroy() {
        // Destroys the interstitial in each slot, so neither one survives this object's teardown.
        cancelPreparation();
        if (preparedAd != null) {
            preparedAd.destroy();
            preparedAd = null;
        }
    }

    private class AdListenerProxy implements MoPubInterstitial.InterstitialAdListener {
        private PrepareListener prepareListener;
        private ShowListener showListener;
        
        public AdListenerProxy(PrepareListener prepareListener) {
            super();
            this.prepareListener = prepareListener;
        }

        void setShowListener(ShowListener showListener) {
            this.showListener = showListener;
        }
        
        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (showListener != null) {
                showListener.onDismiss(MoPubInterstitialAd.this);
            }
            // Cleared after each dismissal, so a show listener hears at most one onDismiss.
            showListener = null;
            // A shown interstitial is used up.
            if (preparedAd == interstitial) {
                preparedAd = null;
            }
            interstitial.destroy();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // Only clears the slot if it still holds this interstitial, so an event from a
            // replaced interstitial cannot empty the slot for a newer load.
            if (loadingAd == interstitial) {
                loadingAd = null;
            }
            if (prepareListener != null) {
                prepareListener.onFailedToReceiveAd(MoPubInterstitialAd.this);
            }
            prepareListener = null;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // An interstitial that is no longer in the loading slot is not promoted, so preparedAd
            // and adListenerProxy keep their current values.
            if (loadingAd == interstitial) {
                loadingAd = null;
                preparedAd = interstitial;
                adListenerProxy = this;
            }
            if (prepareListener != null) {
                prepareListener.onReceiveAd(MoPubInterstitialAd.this);
            }
            prepareListener = null;
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
        }
    }

}
