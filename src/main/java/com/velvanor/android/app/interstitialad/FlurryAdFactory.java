/*
 * Creates FlurryAd instances that share one Util. When the ad space is empty or the Flurry SDK is
 * unavailable, adUtil stays null and newAd returns null.
 */
package com.velvanor.android.app.interstitialad;

import android.text.TextUtils;

import com.velvanor.android.app.flurry.ad.FlurryAdUtil;

public class FlurryAdFactory implements GenericInterstitialAdFactory {
	private FlurryAd.Util adUtil;

	private FlurryAdFactory() {
	}

	public FlurryAdFactory(String adSpace) {
		if (TextUtils.isEmpty(adSpace)) return;

		if (FlurryAdUtil.getInstance().isFlurrySdkAvailable()) {
			adUtil = new FlurryAd.Util(adSpace);
			adUtil.activateListener();
		}
	}

	@Override
	public GenericInterstitialAd newAd() {
		return (adUtil == null) ? null : new FlurryAd(adUtil);
	}
}
