package com.velvanor.android.interstitialad;

/**
 * Does nothing on each event; subclasses override what they need.
 */
public class InterstitialAdBaseListener implements InterstitialAdListener {
	@Override
	public void onReceiveAd(InterstitialAd ad) {}

	@Override
	public void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error) {}

	@Override
	public void onPresentScreen(InterstitialAd ad) {}

	@Override
	public void onDismissScreen(InterstitialAd ad) {}

	@Override
	public void onLeaveApplication(InterstitialAd ad) {}
}
