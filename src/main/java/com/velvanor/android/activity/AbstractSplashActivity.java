/*
 * Shows a splash screen, can show one full-screen backflip interstitial ad, and then starts the
 * configured main activity and finishes itself. Several callbacks all feed into shared flags and a
 * set of pending task ids: timed runnables on one Handler, the ad listeners and the
 * advertising-identifier callback. The main activity starts once three things hold: starting is
 * allowed, the task set is empty, and it has not started yet. Starting is allowed after the
 * minimum delay, a dismissed ad or a failed presentation. Ads load through a plugged-in
 * AltInterstitial when one is set, otherwise through the library InterstitialAd. Subclasses change
 * behaviour by overriding getConfiguration and the protected hooks.
 */
package com.velvanor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAd.DrawableProvider;
import com.velvanor.android.interstitialad.InterstitialAdBaseListener;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest.AdType;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.android.sgads.IdentifierReceiver;
import com.velvanor.helper.accesslog.AccessLogServer;
import com.velvanor.helper.accesslog.AccessLogServerImpl;
import com.velvanor.helper.backflip.BackflipAdServerFactory;
import com.velvanor.helper.backflip.BackflipAdServerFactory.ClientAttributes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * SplashActivity
 */
public class AbstractSplashActivity extends Activity {
	protected static String TAG = "SplashActivity";
	public static final String TASK_BACKFLIP = "task.backflip";

	/**
	 * Callbacks an AltInterstitial reports to; altInterstitialListener routes them onto the same
	 * ready, failed and dismissed paths as the built-in ad.
	 */
	public interface AltInterstitialListener {
		void onReceiveAd();

		void onFailedToReceiveAd();

		void onDismissScreen();
	}

	/**
	 * A false result from prepare makes onReceiveAdvertisementId finish the backflip task at once;
	 * a false result from present is handled like a failed presentation.
	 */
	public interface AltInterstitial {
		boolean prepare(AltInterstitialListener listener, Activity activity);

		boolean present();

		void cancelLoading();
	}

	/**
	 * Handed to onInterstitialAdReady(AdWrapper) so a subclass can show the ready ad (present) or
	 * skip it (discard, which behaves like a dismissal).
	 */
	public interface AdWrapper {
		void present();

		void discard();
	}

	private AltInterstitialListener altInterstitialListener = new AltInterstitialListener() {
		@Override
		public void onReceiveAd() {
			// Setting this flag stops the timeout runnable from prepareAltInterstitialAd from
			// cancelling the load.
			didReceiveBackflipAd = true;
			onInterstitialAdReady();
		}

		@Override
		public void onFailedToReceiveAd() {
			onTaskFinish(TASK_BACKFLIP);
		}

		@Override
		public void onDismissScreen() {
			onInterstitialAdDismissScreen();
		}
	};

	/**
	 * The ad is shown only when both flags are true. Each setter calls
	 * presentBackflipAdvertisementIfNeededAndPossible, so whichever becomes true last triggers it:
	 * an ad ready at 600 ms waits for the 1000 ms delay.
	 */
	private boolean canPresentBackflipAdvertisement;
	private boolean wantPresentBackflipAdvertisement;
	private InterstitialAd backflipAd;
	private Handler hander;

	/**
	 * Ids of work that must end before the main activity may start; only TASK_BACKFLIP is added
	 * here.
	 */
	private Set<String> tasks = new HashSet<String>();
	/**
	 * Blocks a second start when several callbacks reach onTaskFinish or setCanStartMainActivity.
	 */
	private boolean didStartMainActivity;
	private boolean canStartMainActivity;
	private View rootView;

	/**
	 * Read by both timeout runnables; once true they leave the ad alone.
	 */
	private boolean didReceiveBackflipAd;

	/**
	 * Static, so one listener set through setInterstitialAdEventListener applies to every splash
	 * instance. AdEventNullLister is used while it is null, so callers need no null check.
	 */
	private static SplashActivityInterstitialAdEventListener adEventListener;
	private static final SplashActivityInterstitialAdEventListener AdEventNullLister = new SplashActivityInterstitialAdEventListener() {
		public void onPresentScreen() {
			// empty
		}
	};

	/**
	 * Settings holder. setValuesFromConfiguration copies every field, so a subclass can start from
	 * the defaults and change a few.
	 */
	public static class Configuration {
		// Activity config
		public String mainActivityClassName;
		public int splashImageDrawableId;
		public int interstitialCloseButtonImageDrawableId;

		// Enabling flags
		public boolean mediatorEnabled = true;
		public boolean backflipAdEnabled = true;
		public boolean middleflipAdEnabled = true;
		@Deprecated
		public boolean shortcutAdEnabled = true;
		public boolean accessLogEnabled = true;
		public boolean superpushEnabled = true;

		// Advertisement Package IDs
		public String backflipAdPackageId;
		public String middleflipAdPackageId;
		@Deprecated
		public String shortcutAdPackageId;

		public Configuration() {
		}

		public Configuration(Configuration baseConfiguration) {
			setValuesFromConfiguration(baseConfiguration);
		}

		public void setValuesFromConfiguration(Configuration base) {
			this.mainActivityClassName = base.mainActivityClassName;
			this.splashImageDrawableId = base.splashImageDrawableId;
			this.interstitialCloseButtonImageDrawableId = base.interstitialCloseButtonImageDrawableId;

			this.mediatorEnabled = base.mediatorEnabled;
			this.backflipAdEnabled = base.backflipAdEnabled;
			this.middleflipAdEnabled = base.middleflipAdEnabled;
			this.shortcutAdEnabled = base.shortcutAdEnabled;

			this.accessLogEnabled = base.accessLogEnabled;
			this.superpushEnabled = base.superpushEnabled;

			this.backflipAdPackageId = base.backflipAdPackageId;
			this.middleflipAdPackageId = base.middleflipAdPackageId;
			this.shortcutAdPackageId = base.shortcutAdPackageId;
		}
	}

	private Configuration defaultConfiguration;

	private AltInterstitial altInterstitial;

	/**
	 * Created on the first call and reused, so changes to the returned object persist for later
	 * calls.
	 */
	protected final Configuration getDefaultConfiguration() {
		if (defaultConfiguration == null)
			defaultConfiguration = new Configuration();
		return defaultConfiguration;
	}

	/**
	 * Called many times during start-up, so an override should return a stable result;
	 * SplashActivity caches its own.
	 */
	protected Configuration getConfiguration() {
		return getDefaultConfiguration();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootView must be set before main(), because showSplashImage and the dismiss handler
		// change its background.
		setContentView(rootView = createContentView());

		main();
	}

	/**
	 * Pending delays and the ad load are dropped, so a splash left early starts nothing.
	 */
	@Override
	protected void onDestroy() {
		getHandler().removeCallbacksAndMessages(null);
		cancelLoadingBackflipAd();
		super.onDestroy();
	}

	protected void main() {
		performStandardProcess();
	}

	/**
	 * Milliseconds before setCanStartMainActivity runs; a dismissed ad or a failed presentation
	 * sets it earlier.
	 */
	protected long getMinumumIntervalBeforeStartMainActivity() {
		return 2000;
	}

	/**
	 * Milliseconds after start before a ready backflip ad may be shown.
	 */
	protected long getMinumumIntervalBeforePresentingBackflip() {
		return 1000;
	}

	/**
	 * The backflip task is added even when backflip ads are disabled; onReceiveAdvertisementId
	 * then finishes it.
	 */
	protected final void performStandardProcess() {
		setupInterstitialAdDrawables();
		showSplashImage();

		// allow starting the main activity after the minimum interval
		performAfterDelay(this.getMinumumIntervalBeforeStartMainActivity(), new Runnable() {
			@Override
			public void run() {
				setCanStartMainActivity();
			}
		});

		// start backflip ad
		onTaskStart(TASK_BACKFLIP);
		// When disabled, canPresentBackflipAdvertisement never becomes true, so no ad is
		// presented.
		if (getConfiguration().backflipAdEnabled)
			performAfterDelay(getMinumumIntervalBeforePresentingBackflip(), new Runnable() {
				@Override
				public void run() {
					setCanPresentBackflipAdvertisement();
				}
			});

		// start access log
		if (getConfiguration().accessLogEnabled)
			takeAccessLog();

		// Ad setup waits for this callback because getInterstitialAdCommonClientAttributes reads
		// the retrieved identifier as the client id.
		retrieveAdvertisementId();
	}

	protected View createContentView() {
		LinearLayout.LayoutParams layoutParams;
		LinearLayout linearLayout = new LinearLayout(this);

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}

	/**
	 * First created during onCreate on the main thread, so the posted runnables run on that
	 * thread.
	 */
	protected Handler getHandler() {
		if (hander == null)
			hander = new Handler();
		return hander;
	}

	protected void performAfterDelay(long milliseconds, Runnable runnable) {
		getHandler().postDelayed(runnable, milliseconds);
	}

	protected final void showSplashImage() {
		Drawable drawable;
		drawable = getSplashImageDrawable();
		// A drawable id of 0 means no splash image, and the layout keeps its default background.
		if (drawable == null)
			return;
		rootView.setBackgroundDrawable(drawable);
	}

	protected int getSplashImageDrawableId() {
		return getConfiguration().splashImageDrawableId;
	}

	protected Drawable getSplashImageDrawable() {
		int drawableId = getSplashImageDrawableId();
		if (drawableId == 0)
			return null;
		return getResources().getDrawable(drawableId);
	}

	protected void retrieveAdvertisementId() {
		AdvertisingIdentifierManager.getSharedManager().retrieveIdentifier(this, new IdentifierReceiver() {
			public void onReceiveIdentifier(String identifier) {
				AbstractSplashActivity.this.onReceiveAdvertisementId(identifier);
			}
		});
	}

	/**
	 * Once loading has started, the method returns early and leaves the task open. The ad then
	 * arrives, fails, times out or is dismissed. Every other path finishes the task at the end of
	 * this method.
	 */
	protected void onReceiveAdvertisementId(String identifier) {
		if (getConfiguration().backflipAdEnabled || getConfiguration().middleflipAdEnabled) {
			setupInterstitialAd();
			if (getConfiguration().middleflipAdEnabled)
				setupMiddleflip();
		}

		if (getConfiguration().backflipAdEnabled) {
			if (prepareInterstitialAdIfPossible())
				return;
		}

		onTaskFinish(TASK_BACKFLIP);
	}

	protected int getInterstitialAdCloseButtonImageDrawableId() {
		return getConfiguration().interstitialCloseButtonImageDrawableId;
	}

	/**
	 * The provider captures the id now but loads the drawable each time the ad asks for it.
	 */
	protected void setupInterstitialAdDrawables() {
		final int closeButtonImageDrawableId = getInterstitialAdCloseButtonImageDrawableId();
		final Context context = getApplicationContext();
		InterstitialAd.setDefaultCloseButtonImageDrawableProvider(new DrawableProvider() {
			@Override
			public Drawable getCloseButtonImageDrawable() {
				return context.getResources().getDrawable(closeButtonImageDrawableId);
			}
		});
	}

	protected void setupInterstitialAd() {
	}

	/**
	 * Builds a new object on each call; the backflip and middleflip getters copy it and add their
	 * own package id.
	 */
	protected ClientAttributes getInterstitialAdCommonClientAttributes() {
		ClientAttributes attrs = new ClientAttributes();
		attrs.clientId = AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier();
		attrs.platform = "android";
		return attrs;
	}

	protected final void setCanPresentBackflipAdvertisement() {
		canPresentBackflipAdvertisement = true;
		presentBackflipAdvertisementIfNeededAndPossible();
	}

	/**
	 * Wraps the default reaction in an AdWrapper, so overrides of onInterstitialAdReady(AdWrapper)
	 * can delay or skip showing.
	 */
	private void onInterstitialAdReady() {
		AdWrapper adWrapper = new AdWrapper() {
			@Override
			public void present() {
				setWantPresentBackflipAdvertisement();
			}

			@Override
			public void discard() {
				onInterstitialAdDismissScreen();
			}
		};
		onInterstitialAdReady(adWrapper);
	}

	/**
	 * By default the ad is shown as soon as the presentation delay allows.
	 */
	protected void onInterstitialAdReady(AdWrapper adWrapper) {
		adWrapper.present();
	}

	protected final void setWantPresentBackflipAdvertisement() {
		wantPresentBackflipAdvertisement = true;
		presentBackflipAdvertisementIfNeededAndPossible();
	}

	/**
	 * If presenting fails, the splash stops waiting for the minimum interval and finishes the
	 * task, so the main activity can start at once. On success the task stays open until the
	 * dismiss callback.
	 */
	private void presentBackflipAdvertisementIfNeededAndPossible() {
		if (!canPresentBackflipAdvertisement || !wantPresentBackflipAdvertisement)
			return;
		if (presentInterstitialAdIfReady()) {
			// Reset so a later flag change does not present the same ad again.
			wantPresentBackflipAdvertisement = false;
			getAdEventListener().onPresentScreen();
		} else {
			setCanStartMainActivity();
			onTaskFinish(TASK_BACKFLIP);
		}
	}

	protected ClientAttributes getBackflipClientAttributes() {
		ClientAttributes attrs = new ClientAttributes(getInterstitialAdCommonClientAttributes());
		attrs.packageId = getConfiguration().backflipAdPackageId;
		return attrs;
	}

	protected void retrieveBackflipAdvertisement() {
		retrieveBackflipAdvertisement(getBackflipClientAttributes());
	}

	protected SGAdInterstitialAdRequest newBackflipAdRequest(ClientAttributes clientAttributes) {
		BackflipAdServerFactory factory = new BackflipAdServerFactory(this);
		return SGAdInterstitialAdRequest.newAdRequest(AdType.Backflip,
				factory, clientAttributes);
	}

	protected void retrieveBackflipAdvertisement(ClientAttributes clientAttributes) {
		retrieveBackflipAdvertisement(newBackflipAdRequest(clientAttributes));
	}

	protected long getBackflipAdTimeout() {
		return 5 * 1000l;
	}

	/**
	 * backflipAd holds the ad while it loads so cancelLoadingBackflipAd can stop it; the dismiss
	 * callback clears it.
	 */
	protected void retrieveBackflipAdvertisement(SGAdInterstitialAdRequest request) {
		// A null request ends the backflip task straight away so start-up is not blocked.
		if (request == null) {
			Log.w(TAG, "cannot request an advertisement");
			onTaskFinish(TASK_BACKFLIP);
			return;
		}
		final InterstitialAd ad = new InterstitialAd(this);
		ad.setAdListener(new InterstitialAdBaseListener() {
			@Override
			public void onReceiveAd(InterstitialAd interstitialAd) {
				backflipAd = interstitialAd;
				didReceiveBackflipAd = true;
				onReceiveBackflipAdvertisement(interstitialAd);
			}

			@Override
			public void onFailedToReceiveAd(InterstitialAd interstitialAd, InterstitialAdRequest.Error error) {
				onTaskFinish(TASK_BACKFLIP);
			}

			@Override
			public void onDismissScreen(InterstitialAd interstitialAd) {
				backflipAd = null;
				onInterstitialAdDismissScreen();
			}
		});
		// The timeout is cancelled only at destroy and acts only if no ad arrived. A repeated
		// onTaskFinish changes nothing, because removing an absent task is a no-op and
		// didStartMainActivity blocks a second start.
		performAfterDelay(getBackflipAdTimeout(), new Runnable() {
			@Override
			public void run() {
				if (!didReceiveBackflipAd) {
					ad.stopLoading();
					onTaskFinish(TASK_BACKFLIP);
				}
			}
		});
		backflipAd = ad;
		ad.loadAd(request);
	}

	/**
	 * Removes the splash image, then clears both start conditions that involve the ad.
	 */
	private void onInterstitialAdDismissScreen() {
		rootView.setBackgroundDrawable(null);
		setCanStartMainActivity();
		onTaskFinish(TASK_BACKFLIP);
	}

	@Deprecated
	protected void onReceiveBackflipAdvertisement(InterstitialAd interstitialAd) {
		onInterstitialAdReady();
	}

	/**
	 * With an AltInterstitial set, the built-in ad is not touched; otherwise any loading ad is
	 * stopped and dropped. Runs at destroy and before the main activity starts.
	 */
	protected void cancelLoadingBackflipAd() {
		AltInterstitial altInterstitial = getAltInterstitial();
		if (altInterstitial != null) {
			altInterstitial.cancelLoading();
		} else {
			if (backflipAd != null)
				backflipAd.stopLoading();
			backflipAd = null;
		}
	}

	protected ClientAttributes getMiddleflipClientAttributes() {
		ClientAttributes attrs = new ClientAttributes(getInterstitialAdCommonClientAttributes());
		attrs.packageId = getConfiguration().middleflipAdPackageId;
		return attrs;
	}

	protected void setupMiddleflip() {
		setupMiddleflip(getMiddleflipClientAttributes());
	}

	protected void setupMiddleflip(ClientAttributes clientAttributes) {
		SGAdInterstitialAdRequest.setDefaultClientAttributes(clientAttributes);
	}

	protected AccessLogServer getAccessLogServer() {
		return new AccessLogServerImpl(getApplicationContext());
	}

	protected void takeAccessLog() {
		getAccessLogServer().access(new AccessLogServer.ResultListener() {
			@Override
			public void onSuccess(AccessLogServer.Task task, String result) {
			}

			@Override
			public void onError(AccessLogServer.Task task, AccessLogServer.Error error) {
			}
		});
	}

	protected AltInterstitial getAltInterstitial() {
		return altInterstitial;
	}

	protected void setAltInterstitial(AltInterstitial altInterstitial) {
		this.altInterstitial = altInterstitial;
	}

	/**
	 * Returns whether loading began; without an AltInterstitial it returns true, and a failed
	 * request is reported later through onTaskFinish.
	 */
	private boolean prepareInterstitialAdIfPossible() {
		AltInterstitial altInterstitial = getAltInterstitial();
		if (altInterstitial != null) {
			return prepareAltInterstitialAd(altInterstitial);
		} else {
			retrieveBackflipAdvertisement();
			return true;
		}
	}

	private boolean prepareAltInterstitialAd(final AltInterstitial alt) {
		boolean prepared = alt.prepare(altInterstitialListener, this);
		if (!prepared)
			return false;
		// Same guard as the built-in path: with the default timeout, an ad not ready after 5000 ms
		// is cancelled and the task finished.
		performAfterDelay(getBackflipAdTimeout(), new Runnable() {
			@Override
			public void run() {
				if (!didReceiveBackflipAd) {
					alt.cancelLoading();
					onTaskFinish(TASK_BACKFLIP);
				}
			}
		});
		return true;
	}

	/**
	 * A false result means there is nothing to show.
	 */
	private boolean presentInterstitialAdIfReady() {
		AltInterstitial altInterstitial = getAltInterstitial();
		if (altInterstitial != null) {
			return altInterstitial.present();
		} else {
			if (backflipAd == null)
				return false;
			SGAdInterstitialAdPresenter.present(AdType.Backflip, backflipAd);
			return true;
		}
	}

	protected final void onTaskStart(String taskId) {
		tasks.add(taskId);
	}

	/**
	 * Removing an absent id changes nothing, so repeated finish calls from timeouts and listeners
	 * are harmless.
	 */
	protected final void onTaskFinish(String taskId) {
		tasks.remove(taskId);
		startMainActivityIfNeededAndPossible();
	}

	/**
	 * Read-only view of the live set, so it reflects later changes.
	 */
	protected final Set<String> activeTasks() {
		return Collections.unmodifiableSet(tasks);
	}

	protected final void setCanStartMainActivity() {
		canStartMainActivity = true;
		startMainActivityIfNeededAndPossible();
	}

	private void startMainActivityIfNeededAndPossible() {
		boolean startMainActivityFlag;
		// Example: an ad dismissed at 1500 ms sets canStartMainActivity and empties the set, so
		// the main activity starts then. The 2000 ms runnable later finds didStartMainActivity
		// already true.
		startMainActivityFlag = tasks.size() == 0 && canStartMainActivity
				&& !didStartMainActivity;
		if (!startMainActivityFlag)
			return;
		startMainActivity();
	}

	protected Intent intentToStartMainActivity() {
		Intent intent = new Intent();
		intent.setClassName(this, getConfiguration().mainActivityClassName);
		return intent;
	}

	protected void onStartMainActivity() {
	}

	/**
	 * The flag is set before finish() so callbacks arriving before destruction cannot start a
	 * second main activity. overridePendingTransition(0, 0) turns off the transition animation.
	 */
	protected void startMainActivity() {
		cancelLoadingBackflipAd();

		Intent intent = intentToStartMainActivity();
		startActivity(intent);
		didStartMainActivity = true;
		finish();
		overridePendingTransition(0, 0);

		onStartMainActivity();
	}

	protected SplashActivityInterstitialAdEventListener getAdEventListener() {
		return (adEventListener == null) ? AdEventNullLister : adEventListener;
	}

	public static void setInterstitialAdEventListener(SplashActivityInterstitialAdEventListener listener) {
		adEventListener = listener;
	}

}
