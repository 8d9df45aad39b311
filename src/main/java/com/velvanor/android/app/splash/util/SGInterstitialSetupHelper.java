/*
 * Fluent helper that writes interstitial ad settings into shared, process-wide objects rather than
 * into itself. Those objects are the default close-button image provider, the presenter's per-type
 * show options, the ad server factory version and the shared configuration's request options.
 * useCommonOptions applies the standard set. packageId and clientId each rewrite the client
 * attributes for both Backflip and Middleflip right away, so calling them in either order ends
 * with both values applied.
 */
package com.velvanor.android.app.splash.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration;
import com.velvanor.helper.backflip.BackflipAdServerFactory;
import com.velvanor.util.Common;

public class SGInterstitialSetupHelper {
	private Context context;
	private String packageId;
	private String clientId;
	
	@SuppressWarnings("unused")
	private SGInterstitialSetupHelper () {		
	}
	
	public SGInterstitialSetupHelper(Context context) {
		this.context = context;
	}
	
	public SGInterstitialSetupHelper useCommonOptions () {
		setupBackflipAdServerFactory();
		setupPresentationOptions();
		// The resource id comes from Common; a zero id clears the default provider instead of
		// setting one.
		closeButtonImage(Common.getAdCloseImgResource(context));
		return this;
	}
	
	public SGInterstitialSetupHelper packageId (String packageId) {
		this.packageId = packageId;
		setupClientAttributes();
		return this;
	}
	
	public SGInterstitialSetupHelper clientId (String clientId) {
		this.clientId = clientId;
		setupClientAttributes();
		return this;
	}
		
	public SGInterstitialSetupHelper closeButtonImage(final int resId) {
		// A zero id means no image, so the shared provider is cleared rather than a resource
		// lookup being attempted.
		if (resId == 0) {
			closeButtonImage(null);
		} else {
			// The provider captures the application context, not the context passed to this
			// helper.
			final Context appContext = context.getApplicationContext();
			closeButtonImage (new InterstitialAd.DrawableProvider() {			
				@Override
				public Drawable getCloseButtonImageDrawable() {
					// The drawable is loaded each time the provider is asked, not when it is
					// registered.
					return appContext.getResources().getDrawable(resId);
				}});
		}
		return this;
	}
		
	public SGInterstitialSetupHelper closeButtonImage(InterstitialAd.DrawableProvider drawableProvider) {
		InterstitialAd.setDefaultCloseButtonImageDrawableProvider(drawableProvider);
		return this;
	}
	
	private void setupBackflipAdServerFactory() {
		BackflipAdServerFactory.setDefaultVersion(BackflipAdServerFactory.VERSION_1);
	}
	
	private void setupPresentationOptions() {
		SGAdInterstitialAdPresenter adPresenter = SGAdInterstitialAdPresenter.getDefaultInstance();
		InterstitialAdShowOptions oldBackflipShowOptions = adPresenter.getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip);
		// Backflip's options are rebuilt from Middleflip's, except hideAnimation. That value is
		// taken from the Backflip options read on the line before, which must happen before the
		// set call overwrites them.
		InterstitialAdShowOptions backflipShowOptions = new InterstitialAdShowOptions(adPresenter.getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Middleflip));
		backflipShowOptions.hideAnimation = oldBackflipShowOptions.hideAnimation;
		adPresenter.setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip, backflipShowOptions);
	}
	
	private void setupClientAttributes() {
		SGInterstitialConfiguration config = SGInterstitialConfiguration.getSharedInstance();
		setupClientAttributes (config, SGAdInterstitialAdRequest.AdType.Backflip);
		setupClientAttributes (config, SGAdInterstitialAdRequest.AdType.Middleflip);
	}
	
	private void setupClientAttributes(SGInterstitialConfiguration config, SGAdInterstitialAdRequest.AdType type) {
		// Starts from the type's current request options, so attributes not touched below keep
		// their existing values.
		SGInterstitialConfiguration.ClientAttributes a = new SGInterstitialConfiguration.ClientAttributes(config.getRequestOptions(type));
		// A null or empty id leaves the existing attribute as it is, so passing an empty string
		// cannot clear a previously set id.
		if (!TextUtils.isEmpty(packageId)) {
			a.packageId = packageId;
		}
		if (!TextUtils.isEmpty(clientId)) {
			a.clientId = clientId;
		}		
		config.setRequestOptions(type, a);
	}
}
