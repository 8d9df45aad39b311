/*
 * Exercises the AdManager singleton with banner backends built by BannerAdUtil, driving activity
 * start, stop and destroy and counting the views added to a container found by its id. MoPub and
 * Flurry banners are checked for when they appear and go away, a false enable delegate must block
 * attachment, and an aggregate fragment backend must route calls by container id. Because
 * AdManager is one shared instance, setUp builds a fresh activity and container, and tearDown
 * resets both backends so no test sees another's state.
 */
package com.velvanor.android.easyadkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.app.AggregateAdManagerFragmentBackend;
import com.velvanor.android.app.BannerAdUtil;
import com.velvanor.android.app.bannerad.GenericBannerAd;
import com.velvanor.android.app.flurry.ad.FlurryAdUtil;
import com.velvanor.android.app.mopub.MoPubRectangleAdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Any id works as long as CONTAINER_ID + 1 names a different container, which the aggregate
     * test relies on.
     */
    private static final int CONTAINER_ID = 0x7e000001;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the content view set
        // below is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(CONTAINER_ID);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // AdManager keeps backends across tests; without this reset a banner backend would keep
        // reacting to later activities.
        AdManager.getInstance().setBackend(new AdManager.NullBackend());
        AdManager.getInstance().setFragmentBackend(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers one object as both backend and fragment backend; the cast assumes BannerAdUtil
     * returns a type implementing both, otherwise it throws ClassCastException.
     */
    private void install(BannerAdUtil.Config config) {
        AdManager.Backend backend = BannerAdUtil.newAdManagerBackend(activity, config);
        AdManager.getInstance().setBackend(backend);
        AdManager.getInstance().setFragmentBackend((AdManager.FragmentBackend) backend);
    }

    @Test
    public void mopubBannerIsAttachedOnStartAndRemovedOnDestroy() {
        BannerAdUtil.Config config = new BannerAdUtil.Config();
        config.mopubUnitId = "unit";
        config.adViewContainerId = CONTAINER_ID;
        install(config);

        AdManager.getInstance().onActivityStart(activity);
        // A second start must not add a second banner; the count below stays 1.
        AdManager.getInstance().onActivityStart(activity);
        idle();
        assertEquals(1, container.getChildCount());
        MoPubView banner = (MoPubView) container.getChildAt(0);
        // The banner view must hold one loaded child after the looper runs.
        assertEquals(1, banner.getChildCount());

        // A stop keeps the MoPub banner in place; only onActivityDestory (named as it stands)
        // removes it.
        AdManager.getInstance().onActivityStop(activity);
        assertEquals(1, container.getChildCount());
        AdManager.getInstance().onActivityDestory(activity);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void flurryBannerIsShownOnStartAndRemovedOnStop() {
        // Flurry is set up with the same key the config carries before the backend is built.
        FlurryAdUtil.getInstance().init("flurry-key");
        BannerAdUtil.Config config = new BannerAdUtil.Config();
        config.flurryApiKey = "flurry-key";
        config.adViewContainerId = CONTAINER_ID;
        install(config);

        AdManager.getInstance().onActivityStart(activity);
        idle();
        assertEquals(1, container.getChildCount());

        AdManager.getInstance().onActivityStop(activity);
        // Unlike the MoPub banner, the Flurry banner is gone as soon as the activity stops.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void disabledAdvertisementsAttachNothing() {
        BannerAdUtil.Config config = new BannerAdUtil.Config();
        config.mopubUnitId = "unit";
        config.adViewContainerId = CONTAINER_ID;
        install(config);
        // A delegate answering false must block the banner even though a unit id is configured.
        AdManager.getInstance().setAdvertisementsEnabledDelegate(new AdManager.AdvertisementsEnabledDelegate() {
            @Override
            public boolean canPresentAdvertisement(Object sender) {
                return false;
            }
        });

        AdManager.getInstance().onActivityStart(activity);
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void fragmentAggregateRoutesByContainerId() {
        final List<String> calls = new ArrayList<String>();
        AggregateAdManagerFragmentBackend aggregate = new AggregateAdManagerFragmentBackend();
        // Each recording backend is bound to one container id; the container passed below has
        // CONTAINER_ID, so only "a" may be called.
        aggregate.add(new RecordingBackend("a", calls), CONTAINER_ID);
        aggregate.add(new RecordingBackend("b", calls), CONTAINER_ID + 1);
        AdManager.getInstance().setFragmentBackend(aggregate);

        AdManager.getInstance().attachAd(activity, container);
        AdManager.getInstance().detachAd(activity, container);
        assertEquals("[attach a, detach a]", calls.toString());
    }

    @Test
    public void rectangleAdReportsItsLoadOnce() {
        // Counts onLoaded reports; onFailed is left empty because only the load count matters
        // here.
        final List<GenericBannerAd> loaded = new ArrayList<GenericBannerAd>();
        GenericBannerAd ad = MoPubRectangleAdUtil.newAd(activity, "rect");
        ad.setLoadListener(new GenericBannerAd.LoadListener() {
            @Override
            public void onLoaded(GenericBannerAd a) {
                loaded.add(a);
            }

            @Override
            public void onFailed(GenericBannerAd a) {
            }
        });
        assertFalse(ad.isLoaded());
        ad.load();
        idle();
        // Idles five virtual minutes so any delayed or repeated load would fire; the ad must still
        // report exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertEquals(1, loaded.size());
        assertSame(ad, loaded.get(0));
        assertTrue(ad.getLoadedAdView() instanceof MoPubView);
        // An empty unit id yields null instead of an ad.
        assertEquals(null, MoPubRectangleAdUtil.newAd(activity, ""));
    }

    /**
     * Extends NullBackend so every method not overridden keeps its no-op behaviour, and logs
     * "attach name" or "detach name" into the list it shares with the test.
     */
    private static class RecordingBackend extends AdManager.NullBackend {
        private final String name;
        private final List<String> calls;

        RecordingBackend(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override
        public void attachAd(Activity activity, ViewGroup adWrapper) {
            calls.add("attach " + name);
        }

        @Override
        public void detachAd(Activity activity, ViewGroup adWrapper) {
            calls.add("detach " + name);
        }
    }
}
