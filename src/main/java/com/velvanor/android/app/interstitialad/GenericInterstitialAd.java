package com.velvanor.android.app.interstitialad;

import android.app.Activity;

/**
 * One interstitial: prepare loads it, show presents it. prepare returns false when loading
 * cannot start, and the listener is then not called.
 */
public interface GenericInterstitialAd {
	public interface PrepareListener {
		void onReceiveAd(GenericInterstitialAd ad);
		void onFailedToReceiveAd(GenericInterstitialAd ad);
	}

	public interface ShowListener {
		void onDismiss(GenericInterstitialAd ad);
		void onLeaveApplication(GenericInterstitialAd ad);
	}

	boolean prepare(Activity activity, PrepareListener listener);
	void cancelPreparation();
	boolean isReadyToShow();
	boolean show(Activity activity, ShowListener listener);
	void destroy();
}
