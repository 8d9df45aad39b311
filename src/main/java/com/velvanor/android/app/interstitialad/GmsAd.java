/*
 * Adapts a Google Mobile Ads InterstitialAd to GenericInterstitialAd. Each prepare creates a new
 * InterstitialAd with its own AdListenerProxy and records it as loadingAd. When it loads, the
 * proxy promotes its ad to preparedAd and itself to adListenerProxy, so that show can attach the
 * show listener to the proxy of the ad that will display.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GmsAd implements GenericInterstitialAd {
	/**
	 * This is an inner class, so its callbacks update the enclosing GmsAd's loadingAd, preparedAd
	 * and adListenerProxy.
	 */
	private class AdListenerProxy extends AdListener {
		private InterstitialAd ad;
		private ShowListener showListener;
		private PrepareListener prepareListener;

		private AdListenerProxy() {
		}

		private AdListenerProxy(InterstitialAd ad, PrepareListener prepareListener) {
			this.ad = ad;
			this.prepareListener = prepareListener;
		}

		void setShowListener(ShowListener showListener) {
			this.showListener = showListener;
		}

		@Override
		public void onAdClosed() {
			if (showListener != null) showListener.onDismiss(GmsAd.this);
			showListener = null;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// loadingAd is cleared only if it is still this proxy's ad, so an older request
			// finishing late does not erase a newer one in flight.
			if (loadingAd == this.ad) loadingAd = null;
			if (prepareListener != null) prepareListener.onFailedToReceiveAd(GmsAd.this);
			prepareListener = null;
		}

		@Override
		public void onAdLeftApplication() {
			if (showListener != null) showListener.onLeaveApplication(GmsAd.this);
		}

		@Override
		public void onAdLoaded() {
			if (loadingAd == this.ad) loadingAd = null;
			// Whichever request loads last becomes preparedAd, even if it was started earlier.
			preparedAd = this.ad;
			adListenerProxy = this;
			if (prepareListener != null) prepareListener.onReceiveAd(GmsAd.this);
			prepareListener = null;
		}

		@Override
		public void onAdOpened() {
		}
	}

	private String adUnitId;
	private InterstitialAd loadingAd;
	private InterstitialAd preparedAd;
	private AdListenerProxy adListenerProxy;

	private GmsAd() {
	}

	public GmsAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public boolean prepare(Activity activity, PrepareListener listener) {
		if (TextUtils.isEmpty(adUnitId)) return false;

		AdRequest adRequest = new AdRequest.Builder()
			.build();
		InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(adUnitId);
		// Each prepare builds a new ad and proxy. Show listeners attach to the prepared ad's proxy.
		ad.setAdListener(new AdListenerProxy(ad, listener));
		loadingAd = ad;
		ad.loadAd(adRequest);
		return true;
	}

	@Override
	public void cancelPreparation() {
		if (loadingAd == null) return;

		// leave the ad.
	}

	@Override
	public boolean isReadyToShow() {
		// Needs both a promoted ad and the SDK's own isLoaded check.
		return (preparedAd == null) ? false : preparedAd.isLoaded();
	}

	@Override
	public boolean show(Activity activity, ShowListener listener) {
		if (adListenerProxy != null) adListenerProxy.setShowListener(listener);
		if (preparedAd == null) return false;
		preparedAd.show();
		return true;
	}

	@Override
	public void destroy() {
		// Dropping both references makes isReadyToShow false and makes show return false
		// afterward.
		cancelPreparation();
		loadingAd = null;
		preparedAd = null;
	}
}
