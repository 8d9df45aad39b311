/*
 * Combines two interstitial ads into one, with the primary preferred and the secondary as a
 * fallback. prepare starts loading both through one shared wrapper listener. The wrapper reports
 * to the caller once: success as soon as the primary loads, or when the primary has failed and the
 * secondary loads. It reports failure only when both have failed. show tries the primary first and
 * then the secondary, and destroy releases both.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;

public class AggregateInterstitialAd implements GenericInterstitialAd {
	/*
	 * interstitial ads aggregator
	 * prefer primary ad when available
	 * secondary ad will be used as backup
	 */

	private GenericInterstitialAd primary;
	private GenericInterstitialAd secondary;

	private enum LoadStatus {
		Loading,
		Loaded,
		Failed
	}

	private AggregateInterstitialAd() {
	}

	public AggregateInterstitialAd(GenericInterstitialAd primary, GenericInterstitialAd secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	/*
	 * @see com.velvanor.android.app.interstitialad.GenericInterstitialAd#prepare(android.app.Activity, com.velvanor.android.app.interstitialad.GenericInterstitialAd.PrepareListener)
	 */
	@Override
	public boolean prepare(final Activity activity, final PrepareListener listener) {
		// Fresh state is made for each prepare call. Callbacks are matched to primary or secondary
		// by reference identity, and events from any other ad are ignored.
		final PrepareListener wrapper = new PrepareListener() {
			private boolean listenerInvoked = false;
			private LoadStatus primaryStatus = LoadStatus.Loading;
			private LoadStatus secondaryStatus = LoadStatus.Loading;

			private void invokeListenerIfNeeded(GenericInterstitialAd eventAd) {
				// do not invoke listener twice or more
				if (listenerInvoked) return;

				// A loaded primary wins at once, whatever the secondary's state. For example, if
				// the secondary loads while the primary is still Loading, nothing is reported; if
				// the primary then fails, the secondary's success is reported.
				if (primaryStatus == LoadStatus.Loaded) {
					listenerInvoked = true;
					listener.onReceiveAd(AggregateInterstitialAd.this);
				} else if (primaryStatus == LoadStatus.Loading) {
					// do nothing
				} else {
					switch(secondaryStatus) {
					case Loaded:
						listenerInvoked = true;
						listener.onReceiveAd(AggregateInterstitialAd.this);
						break;
					case Failed:
						listenerInvoked = true;
						listener.onFailedToReceiveAd(AggregateInterstitialAd.this);
						break;
					case Loading:
						// do nothing
						break;
					}
				}
			}

			@Override
			public void onReceiveAd(GenericInterstitialAd ad) {
				if (ad == primary) {
					primaryStatus = LoadStatus.Loaded;
					invokeListenerIfNeeded(primary);
				} else if (ad == secondary) {
					secondaryStatus = LoadStatus.Loaded;
					invokeListenerIfNeeded(secondary);
				}
			}

			@Override
			public void onFailedToReceiveAd(GenericInterstitialAd ad) {
				if (ad == primary) {
					primaryStatus = LoadStatus.Failed;
					invokeListenerIfNeeded(primary);
				} else if (ad == secondary) {
					secondaryStatus = LoadStatus.Failed;
					invokeListenerIfNeeded(secondary);
				}
			}
		};
		boolean resultPrimary = primary.prepare(activity, wrapper);
		boolean resultSecondary = secondary.prepare(activity, wrapper);
		// An ad that did not start loading counts as failed, so the other one alone decides.
		if (resultPrimary != resultSecondary) {
			// For example, if the primary started and the secondary returned false, the secondary
			// is marked Failed, so the primary's own result decides the outcome.
			wrapper.onFailedToReceiveAd(resultPrimary ? secondary : primary);
		}
		// When neither ad started, the listener is never called, and the false return is the only
		// signal.
		return resultPrimary || resultSecondary;
	}

	/*
	 * @see com.velvanor.android.app.interstitialad.GenericInterstitialAd#cancelPreparation()
	 */
	@Override
	public void cancelPreparation() {
		primary.cancelPreparation();
		secondary.cancelPreparation();
	}

	/*
	 * @see com.velvanor.android.app.interstitialad.GenericInterstitialAd#isReadyToShow()
	 */
	@Override
	public boolean isReadyToShow() {
		return primary.isReadyToShow() || secondary.isReadyToShow();
	}

	/*
	 * @see com.velvanor.android.app.interstitialad.GenericInterstitialAd#show(android.app.Activity, com.velvanor.android.app.interstitialad.GenericInterstitialAd.ShowListener)
	 */
	@Override
	public boolean show(Activity activity, ShowListener listener) {
		// Falls through to the secondary when the primary is not ready or its show returns false.
		// The caller's listener goes straight to the inner ad, so its callbacks come from that ad.
		if (primary.isReadyToShow()) {
			boolean primaryResult = primary.show(activity, listener);
			if (primaryResult) return true;
		}

		if (secondary.isReadyToShow()) {
			boolean secondaryResult = secondary.show(activity, listener);
			if (secondaryResult) return true;
		}

		return false;
	}

	/*
	 * @see com.velvanor.android.app.interstitialad.GenericInterstitialAd#destroy()
	 */
	@Override
	public void destroy() {
		// The null checks let destroy run more than once without error.
		if (primary != null) {
			primary.destroy();
			primary = null;
		}
		if (secondary != null) {
			secondary.destroy();
			secondary = null;
		}
	}
}
