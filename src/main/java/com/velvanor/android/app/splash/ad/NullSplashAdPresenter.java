package com.velvanor.android.app.splash.ad;

/**
 * No ad: reports it absent, so the scheduler starts the main activity in its no-ad phase.
 */
public class NullSplashAdPresenter implements SplashAdPresenter {
	private StartMainActivity startMainActivity;

	public NullSplashAdPresenter(StartMainActivity startMainActivity) {
		this.startMainActivity = startMainActivity;
	}

	@Override
	public void prepareAd(SplashActivityScheduler scheduler) {
		scheduler.onInterstitialAdAbsent();
	}

	@Override
	public void presentInterstitialAdIfAvailable() {
	}

	@Override
	public void presentInterstitialAdRightNow() {
	}

	@Override
	public void startMainActivity() {
		startMainActivity.startMainActivity();
	}
}
