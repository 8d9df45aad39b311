/*
 * Adapts an interstitial ad to the exit-ad interface by forwarding each call and translating the
 * callbacks. Listeners receive this wrapper rather than the inner ad, so callers can compare
 * against the object they hold.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

/**
 * Wraps a GenericInterstitialAd as GenericExitAd. An interstitial does not tell whether the user
 * wants to leave, so its dismissal is Unknown and ExitGuard asks.
 */
public class GenericInterstitialExitAd implements GenericExitAd {
	private GenericInterstitialAd ad;

	public GenericInterstitialExitAd(GenericInterstitialAd ad) {
		this.ad = ad;
	}

	/**
	 * Returns the inner ad's result, so false means loading did not start and the listener will
	 * not be called.
	 */
	@Override
	public boolean prepare(Activity activity, final PrepareListener listener) {
		return ad.prepare(activity, new GenericInterstitialAd.PrepareListener() {
			@Override
			public void onReceiveAd(GenericInterstitialAd a) {
				listener.onReceiveAd(GenericInterstitialExitAd.this);
			}

			@Override
			public void onFailedToReceiveAd(GenericInterstitialAd a) {
				listener.onFailedToReceiveAd(GenericInterstitialExitAd.this);
			}
		});
	}

	@Override
	public boolean show(Activity activity, final ShowListener listener) {
		return ad.show(activity, new GenericInterstitialAd.ShowListener() {
			@Override
			public void onDismiss(GenericInterstitialAd a) {
				listener.onDismiss(GenericInterstitialExitAd.this, DismissState.Unknown);
			}

			// Ignored, because leaving the application reports no dismissal to the exit listener.
			@Override
			public void onLeaveApplication(GenericInterstitialAd a) {
			}
		});
	}

	@Override
	public boolean isReadyToShow() {
		return ad.isReadyToShow();
	}

	@Override
	public void destroy() {
		ad.destroy();
	}
}
