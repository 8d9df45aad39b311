/*
 * Interstitial that does nothing. prepare and show return false, so no listener is ever called,
 * and the ad is never ready.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;

/**
 * An ad that never prepares nor shows.
 */
public class NullInterstitialAd implements GenericInterstitialAd {
	@Override
	public boolean prepare(Activity activity, PrepareListener listener) {
		return false;
	}

	@Override
	public void cancelPreparation() {
	}

	@Override
	public boolean isReadyToShow() {
		return false;
	}

	@Override
	public boolean show(Activity activity, ShowListener listener) {
		return false;
	}

	@Override
	public void destroy() {
	}
}
