/*
 * Splash screen base class that keeps an optional "splash" bead session open for its lifetime.
 * When an ad is to be shown, it builds a presenter that pairs an interstitial ad with that bead.
 * Subclasses supply the main-activity intent, and Back jumps straight to the main activity.
 */
package com.velvanor.ad;

import android.os.Bundle;
import android.view.KeyEvent;

import com.crawlbuzz.mplay.android.R;
import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.splash.AbsStandardSplashActivity;
import com.velvanor.android.app.splash.ad.BeadedSplashAdPresenter;
import com.velvanor.android.app.splash.ad.SplashAdPresenter;

public abstract class SplashBaseActivity extends AbsStandardSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "splash" key links this start to the finish calls in onKeyDown and onDestroy.
        EasyBead.getOptionalManager().start("splash", this,
                getString(R.string.bead_splash));
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back skips the rest of the splash and opens the main activity at once, then closes
            // the bead session.
            startMainActivity();
            EasyBead.getOptionalManager().finish("splash");
            // Reports the key as not handled.
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This also runs after a Back press, so finish("splash") can be reached twice.
        EasyBead.getOptionalManager().finish("splash");
    }

    @Override
    protected boolean isFirstLaunch() {
        // Both conditions must hold: if the base class reports a first launch but "didLaunch" in
        // "AppStat" is true, the result is false.
        return super.isFirstLaunch()
                && !getSharedPreferences("AppStat", MODE_PRIVATE)
                .getBoolean("didLaunch", false);
    }

    GenericInterstitialAd ad;

    @Override
    protected SplashAdPresenter buildSplashAdPresenter() {
        if (!shouldPresentAdvertisement()) {
            // No AD
            return super.buildSplashAdPresenter();
        }
        else {
            // Kept in a field so the ad object stays reachable from the activity while the
            // presenter uses it.
            ad = super.buildInterstitialAdFactory().newAd();
            // Passed as false, so the bead is not given priority over the ad.
            boolean isBeadPrioritized = false;

            return new BeadedSplashAdPresenter(this, ad , "splash", isBeadPrioritized,
                new SplashAdPresenter.StartMainActivity() {
                    @Override
                    public void startMainActivity() {
                        // The presenter's callback routes back to this activity's
                        // startMainActivity.
                        SplashBaseActivity.this.startMainActivity();
                    }
                });
        }
    }
}
