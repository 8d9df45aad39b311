/*
 * Splash ad presenter for a single generic interstitial ad: it prepares the ad, turns its load and
 * dismissal callbacks into SplashActivityScheduler events, and shows the ad when the scheduler
 * asks. prepareAd must run first, because it stores the scheduler that every callback uses.
 */
package com.velvanor.android.app.splash.ad;

import android.app.Activity;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class GenericSplashAdPresenter implements SplashAdPresenter,
GenericInterstitialAd.PrepareListener, GenericInterstitialAd.ShowListener
{
	private Activity activity;
	private StartMainActivity startMainActivity;
	private GenericInterstitialAd ad;
	private SplashActivityScheduler scheduler;
	
	@SuppressWarnings("unused")
	private GenericSplashAdPresenter()
	{		
	}
	
	public GenericSplashAdPresenter(Activity activity, GenericInterstitialAd ad, StartMainActivity startMainActivity)
	{
		this.activity = activity;
		this.ad = ad;
		this.startMainActivity = startMainActivity;
	}

	@Override
	public void prepareAd(SplashActivityScheduler scheduler) {
		this.scheduler = scheduler;
		
		// A null ad or a refused prepare reports Absent at once, so the scheduler need not wait
		// for a load.
		if (ad != null && ad.prepare(activity, this)) {
			scheduler.onInterstitialAdRequested();
		} else {
			scheduler.onInterstitialAdAbsent();
		}
	}

	@Override
	public void onReceiveAd(GenericInterstitialAd ad) {
		scheduler.onInterstitialAdProbablyPrepared();
	}

	@Override
	public void onFailedToReceiveAd(GenericInterstitialAd ad) {
		scheduler.onInterstitialAdAbsent();
	}

	@Override
	public void presentInterstitialAdIfAvailable() {
		// A failed show is ignored here, because the scheduler asks again through
		// presentInterstitialAdRightNow.
		if (ad.isReadyToShow() && ad.show(activity, this)) {
			scheduler.onInterstitialAdPresented();
		}
	}

	@Override
	public void presentInterstitialAdRightNow() {
		if (ad.isReadyToShow() && ad.show(activity, this)) {
			scheduler.onInterstitialAdPresented();
		} else {
			// On this last attempt a failure is reported as Absent, which leads the scheduler to
			// start the main activity.
			scheduler.onInterstitialAdAbsent();
		}
	}

	@Override
	public void startMainActivity() {
		if (ad != null) {
			ad.destroy();
		}
		startMainActivity.startMainActivity();
	}

	@Override
	public void onDismiss(GenericInterstitialAd ad) {
		scheduler.onInterstitialAdDismissed();
	}

	@Override
	public void onLeaveApplication(GenericInterstitialAd ad) {
	}
}
