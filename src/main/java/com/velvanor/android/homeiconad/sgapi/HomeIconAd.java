/*
 * Static factories that build SGHomeIconAdView instances, optionally wrapping a simple load
 * callback into the full listener. By default the application id is the package name without a
 * leading "test.".
 */
package com.velvanor.android.homeiconad.sgapi;

import android.content.Context;
import android.util.Log;

import com.velvanor.android.homeiconad.HomeIconAdView;
import com.velvanor.android.homeiconad.HomeIconAdViewListener;

public class HomeIconAd {

	public static interface OnLoadListener {
		public void onLoad(HomeIconAdView adView);
	}

	public static HomeIconAdView newAdView(Context context) {
		return newAdView(context, getDefaultApplicaitonId(context));
	}

	public static HomeIconAdView newAdView(Context context, String applicationId) {
		return new SGHomeIconAdView(context, applicationId);
	}

	public static HomeIconAdView newAdView(Context context, final OnLoadListener onLoadListener) {
		HomeIconAdView adView = newAdView(context);
		if (adView != null) {
			adView.setListener(homeIconAdViewListenerFromOnLoadListener(onLoadListener));
		}
		return adView;
	}

	public static HomeIconAdView newAdView(Context context, String applicationId,
			final OnLoadListener onLoadListener) {
		HomeIconAdView adView = newAdView(context, applicationId);
		if (adView != null) {
			adView.setListener(homeIconAdViewListenerFromOnLoadListener(onLoadListener));
		}
		return adView;
	}

	/**
	 * For example, "test.com.example.app" becomes "com.example.app"; other names pass unchanged.
	 */
	private static String getDefaultApplicaitonId(Context context) {
		String packageId = context.getPackageName();
		if (packageId.startsWith("test.")) {
			packageId = packageId.substring(5);	// remove "test."
		}
		return packageId;
	}

	/**
	 * The adapter forwards only successful loads. Failures are logged at debug level, and leaving
	 * the application is ignored.
	 */
	private static HomeIconAdViewListener homeIconAdViewListenerFromOnLoadListener(
			final OnLoadListener onLoadListener) {
		return new HomeIconAdViewListener() {
			public void onLoadAd(HomeIconAdView adView) {
				onLoadListener.onLoad(adView);
			}

			public void onLeaveApplication(HomeIconAdView adView) {
				// no-op
			}

			public void onFailedToLoadAd(HomeIconAdView adView, String error) {
				Log.d("HomeIconAd", "unable to load: " + error);
			}
		};
	}
}
