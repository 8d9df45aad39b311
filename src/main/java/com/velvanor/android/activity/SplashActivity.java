/*
 * Configures the splash from the app's metadata and a one-time connectivity check. Access logging
 * and backflip ads need a connection; middleflip setup does not. Without a main activity class
 * name, the main screen is started by an action taken from Common.
 */
package com.velvanor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvanor.util.Common;

/**
 * SplashActivity
 */
public class SplashActivity extends AbstractSplashActivity {

	private Bundle metadata;

	private Boolean networkEnabled;
	private Configuration configration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate, because the base onCreate runs main(), which reads
		// getConfiguration and so the metadata.
		metadata = Common.getMetaDataValues(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Configuration getConfiguration() {
		// Built once and cached, so the metadata and connectivity are read only on the first call.
		if (configration == null) {
			Configuration configuration = new Configuration(super.getConfiguration());
			// A missing key gives 0, which showSplashImage treats as no image.
			configuration.splashImageDrawableId = metadata.getInt("bg_img", 0);
			configuration.interstitialCloseButtonImageDrawableId = metadata.getInt("ad_close_img", 0);

			configuration.accessLogEnabled = getNetworkEnabled()
					&& Common.getAccessLogFlag(getApplicationContext());

			boolean advertisemensEnabled = getAdvertisementsEnabled();

			configuration.backflipAdEnabled = getNetworkEnabled() && advertisemensEnabled;
			configuration.middleflipAdEnabled = advertisemensEnabled;
			configuration.shortcutAdEnabled = getNetworkEnabled() && advertisemensEnabled;
			
			configration = configuration;
		}

		return configration;
	}

	@Override
	protected void onStartMainActivity() {
		super.onStartMainActivity();
	}

	@Override
	protected Intent intentToStartMainActivity() {
		Intent intent;
		if (getConfiguration().mainActivityClassName != null) {
			intent = super.intentToStartMainActivity();
		} else {
			intent = new Intent();
			intent.setAction(Common.getGotoMainAction(this));
		}
		return intent;
	}

	@Override
	protected void retrieveBackflipAdvertisement() {
		Log.v(TAG, "runBackflipAdvertisement");
		
		super.retrieveBackflipAdvertisement();
	}

	protected boolean getNetworkEnabled() {
		// Checked once per activity, so a later connectivity change is not seen.
		if (networkEnabled == null) {
			networkEnabled = Common.isConnected(getApplicationContext());
		}
		return networkEnabled;
	}

	/**
	 * Override point; returning false turns off backflip and middleflip ads.
	 */
	protected boolean getAdvertisementsEnabled() {
		return true;
	}

}
