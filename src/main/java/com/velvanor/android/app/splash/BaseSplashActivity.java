/*
 * Base activity for a splash screen that starts one SplashActivityScheduler, lets subclasses
 * attach an ad presenter to it through the inner assigner, and switches to the main activity with
 * no transition animation. The scheduler must be started before the assigner is used, because
 * assign reads the scheduler back from the activity. The assigner exists only once onCreate has
 * run. Other protected methods hand off to helper classes for the splash view, tracking, feature
 * unlock and interstitial setup.
 */
package com.velvanor.android.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.splash.ad.GenericSplashAdPresenter;
import com.velvanor.android.app.splash.ad.SplashActivityScheduler;
import com.velvanor.android.app.splash.ad.SplashAdPresenter;
import com.velvanor.android.app.splash.util.OpenXTracker;
import com.velvanor.android.app.splash.util.SGInterstitialSetupHelper;
import com.velvanor.android.app.splash.util.SecretFeaturesHelper;
import com.velvanor.android.app.splash.util.SplashViewBuilder;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;

public class BaseSplashActivity extends Activity {
	
	/**
	 * Set once by startSplashActivityScheduler and null until then; the start method uses that
	 * null to reject a second start.
	 */
	private SplashActivityScheduler scheduler;
	private SplashAdPresenterAssigner splashAdPresenterAssigner;
	
	protected void startSplashActivityScheduler() {
		// Default timings in milliseconds: a ready ad may show from 1000, the main activity may
		// start at 2000 if no ad is known, and a requested ad gets a forced attempt 5000 after its
		// request.
		this.startSplashActivityScheduler(new SplashActivityScheduler(1000, 2000, 5000));
	}
	
	protected void startSplashActivityScheduler(SplashActivityScheduler scheduler) {
		// Starting twice throws, even with another scheduler, rather than replacing one whose
		// timers are already posted.
		if (this.scheduler != null) {
			throw new IllegalStateException("already started");
		}
		
		this.scheduler = scheduler;
		
		// start() builds its Handler on the calling thread's Looper, so this must run on a thread
		// that has one, normally the UI thread.
		scheduler.start();
	}
	
	public SplashActivityScheduler getSplashActivityScheduler() {
		return this.scheduler;
	}

	protected SplashAdPresenterAssigner getSplashAdPresenterAssigner() {
		return this.splashAdPresenterAssigner;
	}
	
	protected void setContextViewWithSplashImage() {
		setContentView(new SplashViewBuilder(this).build());
	}
	
	protected OpenXTracker.Runner newOpenXTrackerRunner(String homeIconAppId) {
		OpenXTracker tracker;
		// TextUtils.isEmpty treats both null and an empty string as empty, so either one picks the
		// one-argument tracker.
		if (TextUtils.isEmpty(homeIconAppId)) {
			tracker = new OpenXTracker(this);
		} else {
			tracker = new OpenXTracker(this, homeIconAppId);
		}
		return new OpenXTracker.Runner(tracker);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Callers of getSplashAdPresenterAssigner before onCreate get null.
		this.splashAdPresenterAssigner = new SplashAdPresenterAssigner();
	}

	/**
	 * Every assign overload narrows down to assign(SplashAdPresenter), building a main-activity
	 * starter from a class, an ad from a factory, and a GenericSplashAdPresenter from an ad as
	 * needed.
	 */
	public class SplashAdPresenterAssigner {
		private BaseSplashActivity getActivity() {
			return BaseSplashActivity.this;
		}

		private SplashAdPresenter.StartMainActivity newStartMainActivityForClass(final Class<? extends Activity> activityClass) {
			return new SplashAdPresenter.StartMainActivity() {
				@Override
				public void startMainActivity() {
					getActivity().startMainActivity(activityClass);
				}
			};
		}

		public void assign(GenericInterstitialAdFactory adFactory, Class<? extends Activity> activityClass) {
			assign(adFactory, newStartMainActivityForClass(activityClass));
		}

		public void assign(GenericInterstitialAdFactory adFactory, SplashAdPresenter.StartMainActivity startMainActivity) {
			assign(adFactory.newAd(), startMainActivity);
		}

		public void assign(GenericInterstitialAd ad, Class<? extends Activity> activityClass) {
			assign(ad, newStartMainActivityForClass(activityClass));
		}

		public void assign(GenericInterstitialAd ad, SplashAdPresenter.StartMainActivity startMainActivity) {
			assign(new GenericSplashAdPresenter(getActivity(), ad, startMainActivity));
		}

		/**
		 * The presenter is registered before the ad is prepared, so scheduler callbacks fired
		 * during prepareAd already find a presenter to act on. This needs a started scheduler, and
		 * a second assign with a different presenter throws in setSplashAdPresenter.
		 */
		public void assign(SplashAdPresenter presenter) {
			getActivity().getSplashActivityScheduler().setSplashAdPresenter(presenter);

			presenter.prepareAd(getActivity().getSplashActivityScheduler());
		}
	}
	
	protected boolean unlockFeatures(FeaturesUnlockRequestOptions options, Runnable continuation) {
		return SecretFeaturesHelper.queryUnlock(this, options, continuation);
	}

	protected SGInterstitialSetupHelper setupSGInterstitial() {
		return new SGInterstitialSetupHelper(this).useCommonOptions();
	}

	/* no refer to scheduler */
	public void startMainActivity(Class<? extends Activity> activityClass) {
		// Goes through the overridable newIntentToStartMainActivity, so a subclass can change the
		// intent built from the class.
		Intent mainIntent = newIntentToStartMainActivity(activityClass);
		startMainActivity(mainIntent);
	}

	protected Intent newIntentToStartMainActivity(Class<? extends Activity> activityClass) {
		return new Intent(this, activityClass);
	}
	
	/* no refer to scheduler */
	public void startMainActivity(Intent intent) {
		startActivity(intent);
		// Finishing the splash keeps it off the back stack, so Back from the main activity does
		// not return here.
		finish();
		
		// overridePendingTransition has to follow startActivity and finish directly to affect this
		// switch.
		overridePendingTransitionForMainActivity();
	}

	protected void overridePendingTransitionForMainActivity() {
		// disable slide in / out animation to switch the activities.
		overridePendingTransition(0, 0);
	}
}
