/*
 * Factory that always returns null, meaning no ad can be made.
 */
package com.velvanor.android.app.interstitialad;

public class NullInterstitialAdFactory implements GenericInterstitialAdFactory {
	@Override
	public GenericInterstitialAd newAd() {
		return null;
	}
}
