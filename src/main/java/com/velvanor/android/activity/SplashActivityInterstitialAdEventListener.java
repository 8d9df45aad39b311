package com.velvanor.android.activity;

/**
 * Told when the splash shows its house ad.
 */
public interface SplashActivityInterstitialAdEventListener {
	void onPresentScreen();
}
