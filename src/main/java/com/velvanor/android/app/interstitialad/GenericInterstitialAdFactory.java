package com.velvanor.android.app.interstitialad;

public interface GenericInterstitialAdFactory {
	/**
	 * May return null when no ad can be made.
	 */
	GenericInterstitialAd newAd();
}
