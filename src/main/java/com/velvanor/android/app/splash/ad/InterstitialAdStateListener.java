/*
 * Receives each stage of an interstitial ad, from absent or requested through dismissed.
 */
package com.velvanor.android.app.splash.ad;

public interface InterstitialAdStateListener {
	void onInterstitialAdAbsent();
	void onInterstitialAdRequested();
	void onInterstitialAdProbablyPrepared();
	void onInterstitialAdPresented();
	void onInterstitialAdDismissed();
}
