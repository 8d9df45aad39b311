/*
 * Loads one house interstitial and shows it. loadAd replaces any earlier load, and only the loader
 * currently held may report back, so results from a cancelled or superseded load are dropped. A
 * successful load stores the spec, which show then hands to a new AdPresenter along with the link
 * and any default close button.
 */
package com.velvanor.android.interstitialad;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * A house interstitial: loadAd gets the ad through the request's loader, show puts it on the
 * activity through AdPresenter. Every step is reported to the ad listener.
 */
public class InterstitialAd {
	public interface DrawableProvider {
		Drawable getCloseButtonImageDrawable();
	}

	/**
	 * Static, so one provider serves every InterstitialAd in the process.
	 */
	private static DrawableProvider defaultCloseButtonImageDrawableProvider;

	/**
	 * null lets AdPresenter draw the default close button.
	 */
	public static void setDefaultCloseButtonImageDrawableProvider(DrawableProvider provider) {
		defaultCloseButtonImageDrawableProvider = provider;
	}

	private Activity activity;
	private InterstitialAdListener adListener;
	private InterstitialAdLoader loader;
	private InterstitialAdSpec spec;

	public InterstitialAd(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public InterstitialAdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(InterstitialAdRequest request) {
		stopLoading();
		// Cleared so that isReady is false for the whole load and a failed reload leaves no
		// earlier ad to show.
		spec = null;
		loader = request.getAdLoader();
		loader.start(new InterstitialAdLoader.ResultListener() {
			@Override
			public void onError(InterstitialAdLoader l, InterstitialAdRequest.Error error) {
				// Ignores a loader that is no longer held, after stopLoading or a newer loadAd.
				if (l != loader) return;
				loader = null;
				if (adListener != null) adListener.onFailedToReceiveAd(InterstitialAd.this, error);
			}

			@Override
			public void onSuccess(InterstitialAdLoader l, InterstitialAdSpec adSpec) {
				if (l != loader) return;
				loader = null;
				spec = adSpec;
				if (adListener != null) adListener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	/**
	 * Cancels a load in progress; its result is then not reported.
	 */
	public void stopLoading() {
		if (loader != null) {
			InterstitialAdLoader l = loader;
			// Cleared before cancel, so any result the loader reports from inside cancel fails the
			// identity check and is dropped.
			loader = null;
			l.cancel();
		}
	}

	public boolean isReady() {
		return spec != null;
	}

	public void show(InterstitialAdShowOptions options) {
		// Call only after onReceiveAd. The spec stays set after showing, so the same ad can be
		// shown again.
		if (spec == null) {
			throw new IllegalStateException("no ad loaded");
		}
		AdPresenter presenter = new AdPresenter(this, options);
		presenter.setAdImageDrawable(spec.getImageDrawable());
		presenter.setLinkUri(spec.getLinkUri());
		if (defaultCloseButtonImageDrawableProvider != null) {
			Drawable close = defaultCloseButtonImageDrawableProvider.getCloseButtonImageDrawable();
			if (close != null) presenter.setCloseButtonImageDrawable(close);
		}
		presenter.show();
	}
}
