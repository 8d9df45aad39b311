/*
 * Receives the load result and the show events of an InterstitialAd, each together with the ad
 * itself.
 */
package com.velvanor.android.interstitialad;

public interface InterstitialAdListener {
	void onReceiveAd(InterstitialAd ad);
	void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error);
	void onPresentScreen(InterstitialAd ad);
	void onDismissScreen(InterstitialAd ad);
	void onLeaveApplication(InterstitialAd ad);
}
