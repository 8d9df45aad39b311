/*
 * Timed state machine that decides when a splash screen shows its interstitial ad and when it
 * moves on to the main activity. Handler timers advance a Phase, while the presenter's callbacks
 * set an AdState. Every change runs check(), which picks at most one action in this order: start
 * the main activity, force the ad now, or show it if ready. Phases only move forward, and no
 * action happens until a presenter is set. start must be called before onInterstitialAdRequested,
 * which posts to the Handler that start creates.
 */
package com.velvanor.android.app.splash.ad;

import android.os.Handler;
import android.util.Log;

public class SplashActivityScheduler implements InterstitialAdStateListener {
	private final static String TAG = "SplashActivityScheduler";
	
	/**
	 * Declaration order matters, because onNewPhase compares ordinals to keep phases moving
	 * forward only.
	 */
	private enum Phase {
		ShowSplashImage /* per default */,
		CanPresentAd,
		ShouldStartMainActivityIfNoAdAvailable,
		ShouldStartMainActivityIfNoAdPresented,
		MainActivityStarted
	}
	
	private enum AdState {
		Unknown,
		Absent,
		Requested,
		ProbablyPrepared,
		Presented,
		Dismissed
	}
	
	/**
	 * Delays in milliseconds; the first two count from start() and the third from the ad request.
	 */
	private int waitBeforePresentInterstitialAdIfAvailable;
	private int waitBeforeStartMainActivityIfInterstitialAdUnavailable;
	private int waitBeforePresentInterstitialAdRightNow;
	private Phase phase = Phase.ShowSplashImage;
	private AdState adState = AdState.Unknown;
	private Handler handler;
	private SplashAdPresenter adPresenter;
	
	private Runnable presentInterstitialAdIfAvailable = new Runnable() {
		@Override
		public void run() {
			onNewPhase(Phase.CanPresentAd);
		}
	};
	private Runnable startMainActivityIfInterstitialAdUnavailable = new Runnable() {
		@Override
		public void run() {
			onNewPhase(Phase.ShouldStartMainActivityIfNoAdAvailable);
		}
	};
	private Runnable presentInterstitialAdRightNow = new Runnable() {
		@Override
		public void run() {
			onNewPhase(Phase.ShouldStartMainActivityIfNoAdPresented);
		}
	};
	
	public SplashActivityScheduler() 
	{
		this(1000, 2000, 5000);
	}
	
	public SplashActivityScheduler(int waitBeforePresentInterstitialAdIfAvailable, 
	                               int waitBeforeStartMainActivityIfInterstitialAdUnavailable,
	                               int waitBeforePresentInterstitialAdRightNow) 
	{
		this.waitBeforePresentInterstitialAdIfAvailable = waitBeforePresentInterstitialAdIfAvailable;
		this.waitBeforeStartMainActivityIfInterstitialAdUnavailable = waitBeforeStartMainActivityIfInterstitialAdUnavailable;
		this.waitBeforePresentInterstitialAdRightNow = waitBeforePresentInterstitialAdRightNow;
	}
	
	public void start()
	{
		this.handler = new Handler();
		// With the defaults, at 1000 ms a ready ad may be shown, and at 2000 ms the main activity
		// starts if the ad is already known to be absent.
		handler.postDelayed(this.presentInterstitialAdIfAvailable, waitBeforePresentInterstitialAdIfAvailable);
		handler.postDelayed(this.startMainActivityIfInterstitialAdUnavailable, waitBeforeStartMainActivityIfInterstitialAdUnavailable);
	}
	
	public void setSplashAdPresenter(SplashAdPresenter adPresenter)
	{
		if (this.adPresenter != null) {
			if (this.adPresenter != adPresenter) {
				throw new IllegalStateException("adPresenter cannot be modified once assigned");
			}
			
			return;
		}
		this.adPresenter = adPresenter;
		
		check();
	}
	
	protected void onNewPhase(Phase phase)
	{
		// A late or repeated timer never moves the phase back, but check still runs so any state
		// change since the last check is acted on.
		if (this.phase.ordinal() >= phase.ordinal()) {
			this.check();
			return;
		}
		
		Log.d(TAG, "onNewPhase " + phase);
		this.phase = phase;
		this.check();
	}
	
	@Override
	public void onInterstitialAdAbsent() {
		adState = AdState.Absent;
		this.check();
	}

	@Override
	public void onInterstitialAdRequested() {
		// Example: a request at 300 ms gives the forced attempt at 5300 ms. Unlike the other
		// callbacks, this one does not call check.
		handler.postDelayed(presentInterstitialAdRightNow, waitBeforePresentInterstitialAdRightNow);
		adState = AdState.Requested;
	}
	
	@Override
	public void onInterstitialAdProbablyPrepared() {
		adState = AdState.ProbablyPrepared;
		this.check();
	}

	@Override
	public void onInterstitialAdPresented() {
		adState = AdState.Presented;
		this.check();
	}

	@Override
	public void onInterstitialAdDismissed() {
		adState = AdState.Dismissed;
		this.check();		
	}
	
	private void check()
	{
		Log.d(TAG, "check " + phase + " " + adState);
		if (this.phase == Phase.MainActivityStarted) {
			return;
		} else if (shouldStartMainActivity() && adPresenter != null) {
			Log.d(TAG, "startMainActivity");
			// Phase is set before the presenter is called, so any re-entrant check returns at once
			// and the main activity starts only once.
			this.phase = Phase.MainActivityStarted;
			adPresenter.startMainActivity();
		} else if (shouldPresentInterstitialAdRightNow() && adPresenter != null) {
			Log.d(TAG, "presentInterstitialAdRightNow");
			adPresenter.presentInterstitialAdRightNow();
		} else if (canPresentInterstitialAdIfPrepared() && adPresenter != null) {
			Log.d(TAG, "presentInterstitialAdIfAvailable");
			adPresenter.presentInterstitialAdIfAvailable();
		}
	}
	
	private boolean shouldStartMainActivity()
	{
		boolean result = false;
		switch (this.adState) {
		case Dismissed:
			result = true;
			break;
		case Absent:
			if (phase == Phase.ShouldStartMainActivityIfNoAdAvailable
			    || phase == Phase.ShouldStartMainActivityIfNoAdPresented)
			{
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}
	
	private boolean shouldPresentInterstitialAdRightNow()
	{
		boolean result = false;
		switch (this.adState) {
		case Dismissed:
		case Presented:
		case Absent:
			break;
		default:
			// Only Unknown, Requested and ProbablyPrepared reach here, so once the last timer
			// fires any ad not yet shown gets one forced attempt.
			if (phase == Phase.ShouldStartMainActivityIfNoAdPresented) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean canPresentInterstitialAdIfPrepared()
	{
		boolean result = false;
		switch (this.adState) {
		case Dismissed:
		case Presented:
		case Absent:
			break;
		default:
			// This is also true while the ad is only Requested, so the presenter is asked anyway
			// and decides for itself whether the ad is ready.
			if (phase != Phase.ShowSplashImage) {
				result = true;
			}
		}
		return result;
	}
}
