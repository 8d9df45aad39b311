/*
 * Makes a new MoPubInterstitialAd for one fixed ad unit id on each request.
 */
package com.velvanor.android.app.mopub;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;

public class MoPubInterstitialAdFactory implements GenericInterstitialAdFactory {
    private String adUnitId;

    private MoPubInterstitialAdFactory() {
    }

    public MoPubInterstitialAdFactory(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public GenericInterstitialAd newAd() {
        // Unlike GmsAdFactory, this does not check the unit id, so an empty id still yields an ad
        // object.
        return new MoPubInterstitialAd(adUnitId);
    }
}
