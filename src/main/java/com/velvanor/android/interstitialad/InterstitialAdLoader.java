/*
 * Fetches one ad spec and reports with itself, so that InterstitialAd can drop stale results.
 */
package com.velvanor.android.interstitialad;

public interface InterstitialAdLoader {
	public interface ResultListener {
		void onError(InterstitialAdLoader loader, InterstitialAdRequest.Error error);
		void onSuccess(InterstitialAdLoader loader, InterstitialAdSpec spec);
	}

	void cancel();
	void start(ResultListener listener);
}
