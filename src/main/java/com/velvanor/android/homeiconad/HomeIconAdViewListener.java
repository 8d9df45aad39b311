package com.velvanor.android.homeiconad;

/**
 * Receives the events of a {@link HomeIconAdView}.
 */
public interface HomeIconAdViewListener {
	void onLoadAd(HomeIconAdView view);
	void onLeaveApplication(HomeIconAdView view);
	void onFailedToLoadAd(HomeIconAdView view, String errorDescription);
}
