/*
 * Makes a new GmsAd for one fixed ad unit id on each request.
 */
package com.velvanor.android.app.interstitialad;

import android.text.TextUtils;

public class GmsAdFactory implements GenericInterstitialAdFactory {
	private String adUnitId;

	/**
	 * Private, so every factory has to be built through the unit id constructor.
	 */
	private GmsAdFactory() {
	}

	public GmsAdFactory(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public GenericInterstitialAd newAd() {
		// An empty unit id makes no ad.
		return TextUtils.isEmpty(adUnitId) ? null : new GmsAd(adUnitId);
	}
}
