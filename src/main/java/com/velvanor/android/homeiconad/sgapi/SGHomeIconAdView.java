/*
 * Ad view with a process-wide static switch. When the switch is off, load() does nothing,
 * including the automatic load during XML inflation.
 */
package com.velvanor.android.homeiconad.sgapi;

import android.content.Context;
import android.util.AttributeSet;

import com.velvanor.android.homeiconad.HomeIconAdView;

public class SGHomeIconAdView extends HomeIconAdView {

	// on/off switch for advertisement
	private static boolean advertisementEnabled = true;

	/**
	 * The switch is a static that all instances share, and it is read each time load() is called.
	 */
	public static boolean isAdvertisementEnabled() {
		return advertisementEnabled;
	}

	public static void setAdvertisementEnabled(boolean enabled) {
		advertisementEnabled = enabled;
	}

	public SGHomeIconAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SGHomeIconAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SGHomeIconAdView(Context context, String applicationId) {
		super(context, applicationId);
	}

	/**
	 * When disabled, the view stays empty and no listener callback fires.
	 */
	@Override
	public void load() {
		if (isAdvertisementEnabled()) {
			super.load();
		}
	}
}
