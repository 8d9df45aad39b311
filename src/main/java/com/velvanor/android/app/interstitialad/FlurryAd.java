/*
 * Adapts one Flurry ad space to GenericInterstitialAd. Util owns a single SDK listener, registered
 * for the ad space, that forwards SDK events to whichever FlurryAd last called prepare. prepare
 * stores the prepare listener and fetches a fullscreen ad. show displays it and stores the show
 * listener. Each listener is cleared after its closing event.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.velvanor.android.app.flurry.ad.FlurryAdUtil;

public class FlurryAd implements GenericInterstitialAd {
	/**
	 * One Util is shared by every FlurryAd that a factory creates, and setAd overwrites the
	 * target, so only the most recently prepared ad gets events.
	 */
	static class Util {
		private FlurryAd ad = null;
		private String adSpace = null;
		private FlurryAdListener adListener = new FlurryAdUtil.FlurryNullAdListener() {
			@Override
			public void onAdClosed(String adSpace) {
				// These null checks drop SDK events that arrive before any ad has called prepare.
				if (Util.this.ad != null) Util.this.ad.onDismiss();
			}

			@Override
			public void onApplicationExit(String adSpace) {
				if (Util.this.ad != null) Util.this.ad.onLeaveApplication();
			}

			@Override
			public void spaceDidFailToReceiveAd(String adSpace) {
				if (Util.this.ad != null) Util.this.ad.onFailedToReceiveAd();
			}

			@Override
			public void spaceDidReceiveAd(String adSpace) {
				if (Util.this.ad != null) Util.this.ad.onReceiveAd();
			}
		};

		Util(String adSpace) {
			this.adSpace = adSpace;
		}

		String getAdSpace() {
			return adSpace;
		}

		void setAd(FlurryAd ad) {
			this.ad = ad;
		}

		/**
		 * Registers the listener under this ad space with FlurryAdUtil. The factory calls this
		 * once, when it creates the Util.
		 */
		void activateListener() {
			FlurryAdUtil.getInstance().putAdListener(adSpace, adListener);
		}

	}

	private FlurryAd.Util util;
	private PrepareListener prepareListener;
	private ShowListener showListener;

	private FlurryAd() {
	}

	FlurryAd(FlurryAd.Util util) {
		this.util = util;
	}

	private String getAdSpace() {
		return util.getAdSpace();
	}

	@Override
	public boolean prepare(Activity activity, PrepareListener listener) {
		// These return false before any listener is stored. AggregateInterstitialAd counts a false
		// return as a failed load.
		if (!FlurryAdUtil.getInstance().isReady()) return false;
		if (TextUtils.isEmpty(getAdSpace())) return false;

		util.setAd(this);
		prepareListener = listener;

		// emulate caching ad
		FrameLayout dummyAdLayout = new FrameLayout(activity);
		FlurryAds.fetchAd(activity, getAdSpace(), dummyAdLayout, FlurryAdSize.FULLSCREEN);
		return true;
	}

	@Override
	public void cancelPreparation() {
		// do nothing
	}

	@Override
	public boolean isReadyToShow() {
		if (!FlurryAdUtil.getInstance().isReady()) return false;

		// Readiness is checked by ad space, so it reflects any fetch made for that space, not only
		// this instance's.
		return FlurryAds.isAdReady(util.getAdSpace());
	}

	@Override
	public boolean show(Activity activity, ShowListener listener) {
		if (!isReadyToShow()) return false;

		showListener = listener;

		FrameLayout dummyAdLayout = new FrameLayout(activity);
		FlurryAds.displayAd(activity, util.getAdSpace(), dummyAdLayout);

		return true;
	}

	/**
	 * Prepare callbacks fire at most once per prepare, because the listener is nulled after the
	 * first result.
	 */
	private void onReceiveAd() {
		if (prepareListener != null) prepareListener.onReceiveAd(this);
		prepareListener = null;
	}

	private void onFailedToReceiveAd() {
		if (prepareListener != null) prepareListener.onFailedToReceiveAd(this);
		prepareListener = null;
	}

	private void onDismiss() {
		if (showListener != null) showListener.onDismiss(this);
		showListener = null;
	}

	/**
	 * The show listener is kept here, so a later close still reports onDismiss.
	 */
	private void onLeaveApplication() {
		if (showListener != null) showListener.onLeaveApplication(this);
	}

	@Override
	public void destroy() {
		// do nothing
	}
}
