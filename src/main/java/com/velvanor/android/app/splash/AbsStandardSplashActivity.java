/*
 * Drives a splash screen through a chain of steps. onCreate shows the splash image and each
 * onStart calls track. By default track skips tracking and goes straight to
 * onFinishOrSkipTracking, which starts the splash scheduler and then unlocks features. Next come
 * the extra tasks and advertising-identifier setup for the SG interstitial, and finally a
 * presenter is built and handed to the assigner. The presenter shows an interstitial when allowed
 * and then calls startMainActivity, which marks the first launch as done. No ad is shown on the
 * first launch.
 */
package com.velvanor.android.app.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.android.app.ResUtil;
import com.velvanor.android.app.flurry.ad.FlurryAdSpaceHelper;
import com.velvanor.android.app.interstitialad.FlurryAdFactory;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.interstitialad.GmsAdFactory;
import com.velvanor.android.app.interstitialad.NullInterstitialAdFactory;
import com.velvanor.android.app.mopub.MoPubInterstitialAdFactory;
import com.velvanor.android.app.splash.ad.GenericSplashAdPresenter;
import com.velvanor.android.app.splash.ad.NullSplashAdPresenter;
import com.velvanor.android.app.splash.ad.SplashAdPresenter;
import com.velvanor.android.app.splash.util.OpenXTracker;
import com.velvanor.android.app.splash.util.SGInterstitialSetupHelper;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.android.sgads.IdentifierReceiver;

public abstract class AbsStandardSplashActivity extends BaseSplashActivity {
    private OpenXTracker.Runner openXTrackerRunner;
    private FirstLaunchRecorder firstLaunchRecorder;
    
    /**
     * Callbacks the OpenX tracking flow fires when tracking starts, is skipped or finishes.
     */
    public interface OpenXTrackerHooks {
        public abstract void onStartTracking();
        public abstract void onSkipTracking();
        public abstract void onFinishTracking();
    }

    protected OpenXTrackerHooks getOpenXTrackerHooks() {
        return openXTrackerHooks;
    }

    protected void setOpenXTrackerHooks(OpenXTrackerHooks openXTrackerHooks) {
        // A null argument falls back to DefaultHooks, so openXTrackerHooks is never null.
        this.openXTrackerHooks = (openXTrackerHooks == null ? DefaultHooks : openXTrackerHooks);
    }

    protected OpenXTrackerHooks DefaultHooks = new OpenXTrackerHooks() {
        @Override
        public void onStartTracking() {
            // Tracking has begun, so the splash activity finishes itself.
            finish();
        }

        @Override
        public void onSkipTracking() {
            onFinishOrSkipTracking();
        }

        @Override
        public void onFinishTracking() {
            onFinishOrSkipTracking();
        }
    };
    /**
     * Field initializers run in the order written, so DefaultHooks is already set here. Declaring
     * this field above DefaultHooks would leave it null.
     */
    private OpenXTrackerHooks openXTrackerHooks = DefaultHooks;

    protected boolean isReturningFromOpenXTrackingIntent(Intent intent) {
        Uri uri;
        if (intent != null && (uri = intent.getData()) != null) {
            // True only when the intent's data URI has host "homeiconret". An intent with no data,
            // or with any other host, gives false.
            return "homeiconret".equals(uri.getHost());
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextViewWithSplashImage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        track();
    }

    protected void track() {
        // The default skips tracking entirely. reallyRunOpenXTracker runs only when a subclass's
        // track calls it.
        openXTrackerHooks.onSkipTracking();
    }

    protected void reallyRunOpenXTracker() {
        // With no runner and a returning intent, tracking counts as finished. With no runner and a
        // fresh intent, a runner is made and run. With a runner and a returning intent, its
        // continuation is run. With a runner and no return, nothing happens.
        boolean isReturningFromOpenXTracking = isReturningFromOpenXTrackingIntent(getIntent());
        if (openXTrackerRunner == null) {
            if (isReturningFromOpenXTracking) {
                openXTrackerHooks.onFinishTracking();
            } else {
                openXTrackerRunner = newOpenXTrackerRunner(getHomeIconAppId());
                boolean result = openXTrackerRunner.run(new OpenXTracker.Continuation() {
                    @Override
                    public void run(boolean isTrackingSkipped) {
                        if (isTrackingSkipped) {
                            openXTrackerHooks.onSkipTracking();
                        } else {
                            openXTrackerHooks.onFinishTracking();
                        }
                    }
                });
                // onStartTracking fires only when run reports true. The continuation alone reports
                // whether tracking ended or was skipped.
                if (result) {
                    openXTrackerHooks.onStartTracking();
                }
            }
        } else {
            if (isReturningFromOpenXTracking) {
                openXTrackerRunner.runContinuation();
            }
        }
    }

    protected String getHomeIconAppId() {
        return null;
    }

    protected void onFinishOrSkipTracking() {
        // Both skip and finish lead here, and onStart repeats, so the rest of the chain runs only
        // while getSplashActivityScheduler returns null.
        if (getSplashActivityScheduler() == null) {
            startSplashActivityScheduler();
            onStartSplashActivityScheduler();
        }
    }

    protected void onStartSplashActivityScheduler() {
        unlockFeatures();
    }

    protected FeaturesUnlockRequestOptions getFeaturesUnlockRequestOptions() {
        return null;
    }
    
    protected void unlockFeatures() {
        unlockFeatures(getFeaturesUnlockRequestOptions(), new Runnable() {
            @Override
            public void run() {
                onFinishUnlockFeatures();
            }
        });
    }

    protected void onFinishUnlockFeatures() {
        performExtraTasksBeforeInterstitialAd(new Runnable() {
            @Override
            public void run() {
                prepareAndShowInterstitalOrJustWait();
            }
        });
    }

    protected boolean isAdvertisementEnabled() {
        return true;
    }

    protected boolean shouldPresentAdvertisement() {
        // On a fresh install the didLaunch preference is unset, so isFirstLaunch is true and no ad
        // is shown.
        return ! isFirstLaunch() && isAdvertisementEnabled();
    }

    protected SplashAdPresenter buildSplashAdPresenter() {
        SplashAdPresenter presenter;
        SplashAdPresenter.StartMainActivity startMainActivity = new SplashAdPresenter.StartMainActivity() {
            @Override
            public void startMainActivity() {
                AbsStandardSplashActivity.this.startMainActivity();
            }
        };
        // The null presenter is used both when ads are turned off and when the chosen factory
        // gives no ad.
        if (! shouldPresentAdvertisement()) {
            presenter = new NullSplashAdPresenter(startMainActivity);
        } else {
            GenericInterstitialAd ad = buildInterstitialAdFactory().newAd();
            if (ad == null) {
                presenter = new NullSplashAdPresenter(startMainActivity);
            } else {
                presenter = new GenericSplashAdPresenter(this, ad, startMainActivity);
            }
        }
        return presenter;
    }

    protected GenericInterstitialAdFactory buildInterstitialAdFactory() {
        GenericInterstitialAdFactory factory; 
        String unitId;
        // The first non-empty id wins, in this order: AdMob, MoPub, then the Flurry ad space. If
        // both the AdMob and MoPub ids are set, GmsAdFactory is chosen. If none is set,
        // NullInterstitialAdFactory is used.
        if (! TextUtils.isEmpty(unitId = ResUtil.getString(this, "admob_interstitial_unit_id_back", null))) {
            factory = new GmsAdFactory(unitId);
        } else if (! TextUtils.isEmpty(unitId = ResUtil.getString(this, "mopub_interstitial_unit_id_back", null))) {
            factory = new MoPubInterstitialAdFactory(unitId);
        } else if (! TextUtils.isEmpty(unitId = FlurryAdSpaceHelper.getBackflipAdSpace(this))) {
            factory = new FlurryAdFactory(unitId);
        } else {
            factory = new NullInterstitialAdFactory();
        }
        return factory;
    }

    protected void performExtraTasksBeforeInterstitialAd(Runnable continuation) {
        // An override must call continuation or the splash never reaches the ad step.
        continuation.run();
    }

    protected void setupSGInterstitial(final Runnable runnable) {
        // The presenter is assigned only after the identifier callback, once the SG interstitial
        // has been set up with that identifier as client id.
        AdvertisingIdentifierManager.getSharedManager().retrieveIdentifier(this, new IdentifierReceiver() {
            @Override
            public void onReceiveIdentifier(String identifier) {
                performExtraSetupForSGInterstitial(setupSGInterstitial().clientId(identifier));
                runnable.run();
            }
        });
    }
    
    protected void performExtraSetupForSGInterstitial(SGInterstitialSetupHelper helper) {
    }
    
    protected void prepareAndShowInterstitalOrJustWait() {
        setupSGInterstitial(new Runnable() {
            @Override
            public void run() {
                getSplashAdPresenterAssigner().assign(buildSplashAdPresenter());
            }
        });
    }

    public interface FirstLaunchRecorder {
        public abstract boolean isFirstLaunch();
        public abstract void recordFirstLaunch();
    }

    /**
     * Created lazily once, then the same recorder is reused.
     */
    protected FirstLaunchRecorder getFirstLaunchRecorder() {
        if (firstLaunchRecorder == null) {
            firstLaunchRecorder = newFirstLaunchRecorder();
        }
        return firstLaunchRecorder;
    }
    
    protected FirstLaunchRecorder newFirstLaunchRecorder() {
        return new FirstLaunchRecorderImpl(this);
    }
    
    /**
     * Stores one boolean under didLaunchKey in private SharedPreferences. The defaults are the
     * file "FirstLaunchRecorder" and the key "didLaunch". isFirstLaunch stays true until
     * recordFirstLaunch writes true.
     */
    public static class FirstLaunchRecorderImpl implements FirstLaunchRecorder {
        private SharedPreferences preferences;
        private String didLaunchKey;
        
        /**
         * Leaves both fields null, so calling either recorder method would fail.
         */
        private FirstLaunchRecorderImpl() {
        }

        public FirstLaunchRecorderImpl(Context ctx) {
            this(ctx, "FirstLaunchRecorder", "didLaunch");
        }
        public FirstLaunchRecorderImpl(Context ctx, String aPreferencesName, String aDidLaunchKey) {
            this(ctx.getSharedPreferences(aPreferencesName, Context.MODE_PRIVATE), aDidLaunchKey);
        }
        public FirstLaunchRecorderImpl(SharedPreferences aPreferences, String aDidLaunchKey) {
            init(aPreferences, aDidLaunchKey);
        }

        protected void init(SharedPreferences aPreferences, String aDidLaunchKey) {
            preferences = aPreferences;
            didLaunchKey = aDidLaunchKey;
        }
        
        public boolean isFirstLaunch() {
            return ! preferences.getBoolean(didLaunchKey, false);
        }
        
        public void recordFirstLaunch() {
            // commit writes synchronously, so the flag is stored before the method returns.
            preferences.edit().putBoolean(didLaunchKey, true).commit();
        }
    }

    protected boolean isFirstLaunch() {
        return getFirstLaunchRecorder().isFirstLaunch();
    }
    
    protected void startMainActivity() {
        // Back may have started it already while the scheduler still runs.
        if (isFinishing()) return;
        startMainActivity(newIntentToStartMainActivity());
        // Recorded only after the main activity is started. A launch left before that point still
        // counts as the first.
        getFirstLaunchRecorder().recordFirstLaunch();
        onStartMainActivity();
    }

    protected void onStartMainActivity() {
    }

    abstract protected Intent newIntentToStartMainActivity();
}
