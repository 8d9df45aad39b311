/*
 * Loads a full-screen Flurry ad for the splash screen and shows it on request. prepare registers a
 * listener for the ad space with FlurryAdUtil and fetches into a FrameLayout that is never added
 * to the screen; when the ad arrives, the listener stores a Runnable that displays it and tells
 * the splash listener. present runs that Runnable, so it returns false until the ad has arrived.
 * Closing the ad reports dismissal, and a failed fetch reports failure.
 */
package com.velvanor.android.app.flurry.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.velvanor.android.activity.AbstractSplashActivity;

public class SplashActivityFlurryInterstitial implements AbstractSplashActivity.AltInterstitial {
	private static final String TAG = SplashActivityFlurryInterstitial.class.getSimpleName();
	
	private String adSpace;
	private Runnable adPresenter;
	
	@SuppressWarnings("unused")
	private SplashActivityFlurryInterstitial() {
		super();
	}
	
	public SplashActivityFlurryInterstitial(String adSpace) {
		this();
		this.adSpace = adSpace;
	}

	@Override
	public boolean prepare(final AbstractSplashActivity.AltInterstitialListener listener, final Activity activity) {
		d("prepare");
		// Returns false without fetching when the SDK or API key is missing, so no callback will
		// follow.
		if (!FlurryAdUtil.getInstance().isReady()) { return false; }

		final ViewGroup dummyAdLayout = new FrameLayout(activity);

		FlurryAdListener adListener = new FlurryAdListener() {

			@Override
			public void spaceDidReceiveAd(String adSpace) {
				d("spaceDidReceiveAd: " + adSpace);
				
				// The callback parameter shadows the field, so the display names the field
				// explicitly; the dispatcher routes only this space's callbacks here, so the two
				// values match.
				adPresenter = new Runnable() {
					@Override
					public void run() {
						FlurryAds.displayAd(activity, SplashActivityFlurryInterstitial.this.adSpace, dummyAdLayout);
					}
				};
				
				listener.onReceiveAd();
			}

			@Override
			public void spaceDidFailToReceiveAd(String adSpace) {
				d("spaceDidFailToReceiveAd: " + adSpace);
				listener.onFailedToReceiveAd();
			}

			@Override
			public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
				d("shouldDisplayAd: " + adSpace);
				return true;
			}

			@Override
			public void onVideoCompleted(String adSpace) {
				d("onVideoCompleted: " + adSpace);
			}

			@Override
			public void onRendered(String adSpace) {
				d("onRendered: " + adSpace);
			}

			@Override
			public void onRenderFailed(String adSpace) {
				d("onRenderFailed: " + adSpace);
			}

			@Override
			public void onApplicationExit(String adSpace) {
				d("onApplicationExit: " + adSpace);
			}

			@Override
			public void onAdOpened(String adSpace) {
				d("onAdOpened: " + adSpace);
			}

			@Override
			public void onAdClosed(String adSpace) {
				d("onAdClosed: " + adSpace);
				listener.onDismissScreen();
			}

			@Override
			public void onAdClicked(String adSpace) {
				d("onAdClicked: " + adSpace);
			}

		};
		
		FlurryAdUtil.getInstance().putAdListener(adSpace, adListener);
		FlurryAds.fetchAd(activity, adSpace, dummyAdLayout, FlurryAdSize.FULLSCREEN);
		
		return true;
	}

	@Override
	public boolean present() {
		if (!FlurryAdUtil.getInstance().isReady()) { return false; }

		boolean result = false;
		if (adPresenter != null) {
			adPresenter.run();
			result = true;
		}
		
		return result;
	}

	@Override
	public void cancelLoading() {
	}
	
	// Debugging
	public boolean loggingEnabled;
	/**
	 * Writes only when the public loggingEnabled flag is set, and that flag is false by default.
	 */
	private void d(String log) {
		if (!loggingEnabled) { return; }
		Log.d(TAG, log);
	}
}
