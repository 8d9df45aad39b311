/*
 * Builds rectangle banner ads. No ad is made for a null or empty ad unit id. Otherwise it returns
 * a MoPubBannerAd that turns off auto-refresh once loaded.
 */
package com.velvanor.android.app.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.app.bannerad.GenericBannerAd;

public class MoPubRectangleAdUtil {
    public static GenericBannerAd newAd(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        return new RectangleAd(context, adUnitId);
    }
    
    public static class RectangleAd extends MoPubBannerAd {
        public RectangleAd(Context context, String adUnitId) {
            super(context, adUnitId);
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // Auto-refresh is turned off before the base class marks the ad loaded, so the first
            // loaded banner stays in place.
            banner.setAutorefreshEnabled(false);
            super.onBannerLoaded(banner);
        }
    }
}
