/*
 * Boots the app under two small AbstractSGApplication subclasses and checks what the base class
 * sets up at start. With ads on, AdManager puts a MoPub banner into the view whose id the banner
 * config names, and removes it on destroy; with ads off, nothing is attached and home-icon ads are
 * disabled. The mediator links and the Twitter share URI are built from the mediator config and
 * opened as a browsable VIEW intent. Static ad switches and AdManager backends outlive a test, so
 * tearDown puts them back.
 */
package com.velvanor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.easyadkit.AdManager;
import com.velvanor.android.homeiconad.sgapi.SGHomeIconAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AbstractSGApplicationTest {
    /**
     * Both the banner config and the container the test builds use this id, which is how the
     * banner finds its parent.
     */
    private static final int CONTAINER_ID = 0x7e000002;

    public static class AdsApp extends AbstractSGApplication {
        @Override
        protected BannerAdConfig getBannerAdConfig() {
            BannerAdConfig config = new BannerAdConfig();
            config.mopubUnitId = "banner-unit";
            config.adViewContainerId = CONTAINER_ID;
            return config;
        }

        @Override
        protected MediatorWebConfig getMediatorWebConfig() {
            MediatorWebConfig config = new MediatorWebConfig();
            config.host = "127.0.0.1:8080";
            config.webCode = "mplay";
            config.moreAppsPageName = "apps";
            return config;
        }
    }

    /**
     * It inherits both configs, so the ad switch is its only difference from AdsApp.
     */
    public static class NoAdsApp extends AdsApp {
        @Override
        public boolean isAdvertisementEnabled() {
            return false;
        }
    }

    @After
    public void tearDown() {
        // AdManager is a singleton and the two switches are static. Without this reset, a test run
        // under NoAdsApp would leave ads off for later tests.
        AdManager.getInstance().setBackend(new AdManager.NullBackend());
        AdManager.getInstance().setFragmentBackend(null);
        SGHomeIconAdView.setAdvertisementEnabled(true);
        EasyBead.setEnabled(true);
    }

    private FrameLayout startActivityWithContainer(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER_ID);
        activity.setContentView(container);
        // The content is set before onActivityStart, so the container with the configured id
        // exists when the banner is attached. The idle runs whatever the start posts.
        AdManager.getInstance().onActivityStart(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    @Test
    @Config(application = AdsApp.class)
    public void startUpInstallsTheBannerBackend() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = startActivityWithContainer(activity);
        assertTrue(container.getChildAt(0) instanceof MoPubView);
        assertTrue(SGHomeIconAdView.isAdvertisementEnabled());

        AdManager.getInstance().onActivityDestory(activity);
        // After onActivityDestory, the banner has been taken back out of the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    @Config(application = NoAdsApp.class)
    public void adsOffAttachesNoBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = startActivityWithContainer(activity);
        assertEquals(0, container.getChildCount());
        assertFalse(SGHomeIconAdView.isAdvertisementEnabled());
    }

    @Test
    @Config(application = AdsApp.class)
    public void mediatorLinksAndTwitterShareOpenInTheBrowser() {
        AdsApp app = (AdsApp) RuntimeEnvironment.getApplication();
        // Each link joins the host with a page path. Help and about end in the web code mplay,
        // while the more-apps page name apps is followed by morelink.
        assertEquals("http://127.0.0.1:8080/page/help/mplay", app.getMediatorHelpUri().toString());
        assertEquals("http://127.0.0.1:8080/page/about/mplay", app.getMediatorAboutUri().toString());
        assertEquals("http://127.0.0.1:8080/page/apps/morelink", app.getMoreAppsUri().toString());
        Uri tweet = app.getViralTwitterUri();
        assertEquals("Listening with MPlay", tweet.getQueryParameter("text"));
        assertEquals("MPlay", tweet.getQueryParameter("hashtags"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A true result comes with a started intent, which the shadow then yields with the share
        // URI as its data.
        assertTrue(app.openUriInBrowserApp(activity, tweet));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(tweet, intent.getData());
    }
}
