/*
 * Checks that the Flurry API key is read from the app's flurry_id string and that the helpers
 * build ad space names from it. A listener registered for an ad space hears only its own space. An
 * ad fetched for a space is added to a container on display, and it is no longer ready afterwards.
 */
package com.velvanor.android.app.flurry.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.crawlbuzz.mplay.android.R;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.velvanor.android.app.flurry.FlurryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryAdUtilTest {
    @Test
    public void appKeyReachesTheHelpersAndEventsGoToTheirAdSpace() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.flurry_id), FlurryUtil.getInstance().getApiKey());
        // The utility reports ready once the key is set, with no extra setup step in this test.
        assertTrue(FlurryAdUtil.getInstance().isReady());

        String banner = FlurryAdSpaceHelper.getBannerAdSpace(app);
        String exit = FlurryAdSpaceHelper.getExitAdSpace(app);
        // The expected names are the package com.crawlbuzz.mplay.android with ".banner" and
        // ".exit" appended.
        assertEquals("com.crawlbuzz.mplay.android.banner", banner);
        assertEquals("com.crawlbuzz.mplay.android.exit", exit);

        final List<String> heard = new ArrayList<String>();
        // Each listener is stored under its ad space, so a receive event goes only to the listener
        // for that space.
        FlurryAdUtil.getInstance().putAdListener(banner, new FlurryAdUtil.FlurryNullAdListener() {
            @Override
            public void spaceDidReceiveAd(String adSpace) { heard.add("banner got " + adSpace); }
        });
        FlurryAdUtil.getInstance().putAdListener(exit, new FlurryAdUtil.FlurryNullAdListener() {
            @Override
            public void spaceDidReceiveAd(String adSpace) { heard.add("exit got " + adSpace); }
        });
        FrameLayout container = new FrameLayout(app);
        FlurryAds.fetchAd(app, banner, container, FlurryAdSize.BANNER_BOTTOM);
        // Fetching for a space with no listener produces nothing in heard.
        FlurryAds.fetchAd(app, "unregistered", container, FlurryAdSize.BANNER_BOTTOM);
        shadowOf(Looper.getMainLooper()).idle();
        // The exit listener stays silent because only the banner space was fetched.
        assertEquals("[banner got " + banner + "]", heard.toString());

        // an ad space without a listener is never displayed
        FlurryAds.displayAd(app, "unregistered", container);
        assertEquals(0, container.getChildCount());
        // Displaying the fetched banner adds exactly one view to the container.
        FlurryAds.displayAd(app, banner, container);
        assertEquals(1, container.getChildCount());
        // Displaying the ad uses it up, so the space is no longer ready.
        assertFalse(FlurryAds.isAdReady(banner));
    }
}
