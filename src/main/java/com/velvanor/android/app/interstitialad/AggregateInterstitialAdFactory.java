/*
 * Builds one AggregateInterstitialAd from a fresh ad of each wrapped factory.
 */
package com.velvanor.android.app.interstitialad;

public class AggregateInterstitialAdFactory implements GenericInterstitialAdFactory {
	private GenericInterstitialAdFactory primary;
	private GenericInterstitialAdFactory secondary;

	private AggregateInterstitialAdFactory() {
	}

	public AggregateInterstitialAdFactory(GenericInterstitialAdFactory primary, GenericInterstitialAdFactory secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public GenericInterstitialAd newAd() {
		GenericInterstitialAd primaryAd = primary.newAd();
		GenericInterstitialAd secondaryAd = secondary.newAd();

		// A factory may return null, as FlurryAdFactory does when it is unconfigured, so a
		// NullInterstitialAd takes its place and the aggregate never holds null.
		if (primaryAd == null) primaryAd = new NullInterstitialAd();
		if (secondaryAd == null) secondaryAd = new NullInterstitialAd();

		return new AggregateInterstitialAd(primaryAd, secondaryAd);
	}

}
