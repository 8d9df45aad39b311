/*
 * Drives MoPub interstitials through the SGInterstitialAdapter custom event. The shared ad-server
 * factory is swapped for one that builds BackflipAdServerImpl against the local ad server's /list.
 * Two ad units are registered with type extras "other" and "middle". Preparing both must give one
 * failure then one load, and showing the loaded ad and tapping inside it must dismiss it. The
 * original factory is restored and the server stopped in finally, since the configuration is a
 * shared instance.
 */
package common.mopub.mediation.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubInterstitial;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.mopub.MoPubInterstitialAdFactory;
import com.velvanor.android.interstitialad.InterstitialAdTest;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration;
import com.velvanor.helper.backflip.BackflipAdServerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SGInterstitialAdapterTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Records listener callbacks in arrival order so the assertions also check their sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final GenericInterstitialAd.PrepareListener prepared = new GenericInterstitialAd.PrepareListener() {
        public void onReceiveAd(GenericInterstitialAd ad) { events.add("loaded"); }
        public void onFailedToReceiveAd(GenericInterstitialAd ad) { events.add("failed"); }
    };
    private final GenericInterstitialAd.ShowListener shown = new GenericInterstitialAd.ShowListener() {
        public void onDismiss(GenericInterstitialAd ad) { events.add("dismissed"); }
        public void onLeaveApplication(GenericInterstitialAd ad) { events.add("leave"); }
    };

    /**
     * Builds the extras map handed to the custom event, with only the "type" entry set.
     */
    private static Map<String, String> type(String t) {
        Map<String, String> extras = new HashMap<>();
        extras.put("type", t);
        return extras;
    }

    @Test
    public void moPubLoadsAndShowsAHouseAdThroughTheCustomEvent() throws Exception {
        // Paused AsyncTasks run inline, so the ad loading finishes during the looper idling below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final LocalServer server = InterstitialAdTest.startAdServer(folder.getRoot());
        SGInterstitialConfiguration.AdServerFactory defaultFactory = SGInterstitialConfiguration.getSharedInstance().getAdServerFactory();
        // The replacement factory ignores adType and uses the client id from the attributes with
        // the local /list URL.
        SGInterstitialConfiguration.getSharedInstance().setAdServerFactory((context, adType, attrs) ->
                new BackflipAdServerImpl(context, attrs.clientId, Uri.parse(server.getUrl() + "/list")));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Each ad unit id is mapped to the adapter class plus its type extras, so the two
            // units differ only in type.
            MoPubInterstitial.setCustomEvent("unit-other", SGInterstitialAdapter.class.getName(), type("other"));
            MoPubInterstitial.setCustomEvent("unit-middle", SGInterstitialAdapter.class.getName(), type("middle"));
            new MoPubInterstitialAdFactory("unit-other").newAd().prepare(activity, prepared);
            GenericInterstitialAd ad = new MoPubInterstitialAdFactory("unit-middle").newAd();
            ad.prepare(activity, prepared);
            shadowOf(Looper.getMainLooper()).idle();
            // The "other" unit fails and the "middle" unit loads, in that order.
            assertEquals(List.of("failed", "loaded"), events);

            assertTrue(ad.show(activity, shown));
            // 1500 ms of looper time lets the interstitial dialog appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Walks four levels of first children below the dialog content to the ad layout. It
            // then sends an ACTION_UP at (1, 1) to its second child.
            ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
            layout.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertFalse(dialog.isShowing());
            // Only "dismissed" is added, and no "leave" event, so the tap closed the ad without
            // leaving the application.
            assertEquals(List.of("failed", "loaded", "dismissed"), events);
        } finally {
            SGInterstitialConfiguration.getSharedInstance().setAdServerFactory(defaultFactory);
            server.stop();
        }
    }
}
