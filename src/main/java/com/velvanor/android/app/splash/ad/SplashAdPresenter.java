package com.velvanor.android.app.splash.ad;

/**
 * What the scheduler asks of the splash's ad: prepare it, show it when the phase allows, and
 * start the main activity.
 */
public interface SplashAdPresenter {
	public interface StartMainActivity {
		void startMainActivity();
	}

	void prepareAd(SplashActivityScheduler scheduler);
	void presentInterstitialAdIfAvailable();
	void presentInterstitialAdRightNow();
	void startMainActivity();
}
