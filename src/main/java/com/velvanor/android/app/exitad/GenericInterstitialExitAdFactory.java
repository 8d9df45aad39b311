/*
 * Turns interstitial ads from a GenericInterstitialAdFactory into exit ads for ExitGuard, wrapping
 * each one in GenericInterstitialExitAd.
 */
package com.velvanor.android.app.exitad;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.interstitialad.NullInterstitialAd;

public class GenericInterstitialExitAdFactory
		implements	ExitGuard.ExitAdFactory {

	private GenericInterstitialAdFactory adFactory;

	private GenericInterstitialExitAdFactory() {}

	public GenericInterstitialExitAdFactory(GenericInterstitialAdFactory adFactory) {
		this.adFactory = adFactory;
	}

	@Override
	public GenericExitAd newExitAd() {
		GenericInterstitialAd ad = this.adFactory.newAd();
		// A null ad is replaced by NullInterstitialAd, so the wrapper always receives an ad.
		if (ad == null)
			ad = new NullInterstitialAd();
		return new GenericInterstitialExitAd(ad);
	}
}
