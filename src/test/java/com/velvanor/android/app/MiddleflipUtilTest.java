/*
 * Drives MiddleflipUtil through prepare() and then present() for interstitial ads and for the
 * rating prompt. A stub delegate records each "open" and "finish" callback in order in calls, and
 * it fixes the type of the next presentation. Loads and dialog callbacks are posted to the main
 * looper, so the tests idle it before checking results. The rating prompt's "never" answer is
 * checked again through a second instance built for the same unit id.
 */
package com.velvanor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.splash.util.SGInterstitialSetupHelper;
import com.velvanor.android.interstitialad.InterstitialAdTest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MiddleflipUtilTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    /**
     * Holds delegate callbacks in the order they arrive, so each test can assert both which
     * callbacks fired and their order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a delegate that always asks for the given type and never supplies a queued
     * presentation.
     */
    private MiddleflipUtil.TypeDelegate delegate(final MiddleflipUtil.Type type) {
        return new MiddleflipUtil.TypeDelegate() {
            public Activity getActivity() { return activity; }
            public void openAppEvaluationUrl() { calls.add("open"); }
            public void onPresentationFinish() { calls.add("finish"); }
            public MiddleflipUtil.Type getTypeOfNextPresentation() { return type; }
            public MiddleflipUtil.Presentable popNextPresentation() { return null; }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper, which is where ad loads finish and button
     * handlers run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsThePreparedAdAtAPause() {
        MiddleflipUtil util = new MiddleflipUtil("midl-unit", delegate(MiddleflipUtil.Type.InterstitialAd));
        util.prepare();
        // The ad has not loaded yet, because its load is still queued, so present() refuses.
        assertFalse(util.present());
        idle();
        assertTrue(util.present());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(List.of("finish"), calls);
        // The ad was used up by showing it, and nothing was prepared again, so there is nothing to
        // present.
        assertFalse(util.present());
    }

    @Test
    public void ratingPromptRemembersNever() {
        MiddleflipUtil util = new MiddleflipUtil("midl-unit", delegate(MiddleflipUtil.Type.AppEvaluation));
        util.prepare();
        // Unlike the ad, the rating prompt needs no idling: present() succeeds straight after
        // prepare().
        assertTrue(util.present());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app? Please rate it.", shadowOf(prompt).getMessage().toString());
        // The positive answer opens the rating URL and then ends the presentation, giving ["open",
        // "finish"].
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("open", "finish"), calls);

        util.prepare();
        assertTrue(util.present());
        // The negative answer is the "never" choice, and it sets the disabled flag checked next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(util.isAppEvaluationDisabled());

        // Uses a plain Delegate with no next-type choice; created after "never", it still sees the
        // prompt as disabled, so the choice outlives the first instance.
        MiddleflipUtil later = new MiddleflipUtil("midl-unit", new MiddleflipUtil.Delegate() {
            public Activity getActivity() { return activity; }
            public void openAppEvaluationUrl() { calls.add("open"); }
            public void onPresentationFinish() { calls.add("finish"); }
        });
        assertFalse(later.canPresentAppEvaludation());
        later.prepare();
        idle();
        // Counting shown dialogs before and after present() shows that exactly one dialog appears
        // and that it is not an AlertDialog, so the ad was shown rather than the prompt.
        int alerts = ShadowDialog.getShownDialogs().size();
        assertTrue(later.present());
        assertEquals(alerts + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void promptSwitchedOffAfterPreparingReportsFinish() {
        MiddleflipUtil util = new MiddleflipUtil("midl-unit", delegate(MiddleflipUtil.Type.AppEvaluation));
        util.prepare();
        // The prompt is disabled after it was prepared; present() still returns true and reports
        // only "finish", without showing anything or opening a URL.
        util.setAppEvaluationDisabled(true);
        assertTrue(util.present());
        assertEquals(List.of("finish"), calls);
    }

    @Test
    public void houseAdFallbackLoadsFromTheDefaultHostWithThePackageIdTheSplashSet() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the request to the local server
        // completes inside prepare().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalServer server = InterstitialAdTest.startAdServer(folder.getRoot());
        new File(folder.getRoot(), "mfad/v1").mkdirs();
        // Serves the same ad list under the mfad/v1/get path as well, so the middleflip request
        // gets a reply from the local server.
        Files.copy(new File(folder.getRoot(), "list").toPath(), new File(folder.getRoot(), "mfad/v1/get").toPath());
        String proxyPort = System.getProperty("http.proxyPort");
        // Routes HTTP through the local server's port so that requests to the default host reach
        // it; the previous value is saved to restore afterwards.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        new SGInterstitialSetupHelper(activity).packageId("pkg.mid");
        try {
            SGAdInterstitialAdRequest request = SGAdInterstitialAdRequest.newAdRequest(activity, SGAdInterstitialAdRequest.AdType.Middleflip);
            // Reads the private provider URI by reflection to confirm that the package id set by
            // the splash helper became its pkgid query parameter.
            Uri uri = ReflectionHelpers.getField(ReflectionHelpers.getField(request, "adServer"), "providerUri");
            assertEquals("pkg.mid", uri.getQueryParameter("pkgid"));
            // The factory's newAd() returns null, so the dialog shown below comes from the
            // fallback path rather than from a factory-made ad.
            MiddleflipUtil util = new MiddleflipUtil(() -> null, delegate(MiddleflipUtil.Type.InterstitialAd));
            util.prepare();
            idle();
            assertTrue(util.present());
            // Advancing the clock by 1500 ms shows that the dialog stays open and is not dismissed
            // on a timer within that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            server.stop();
            // Resets the request options for both ad types to null, so the package id set above
            // does not carry over into other tests.
            SGInterstitialConfiguration.getSharedInstance().setRequestOptions(SGAdInterstitialAdRequest.AdType.Middleflip, null);
            SGInterstitialConfiguration.getSharedInstance().setRequestOptions(SGAdInterstitialAdRequest.AdType.Backflip, null);
        }
    }

    @Test
    public void anAdThatFailsAtOnceDoesNotBlockTheNextPreparation() {
        // A one-element array lets the anonymous delegate read a type that the test changes
        // between preparations.
        final MiddleflipUtil.Type[] next = {MiddleflipUtil.Type.InterstitialAd};
        MiddleflipUtil util = new MiddleflipUtil(new GenericInterstitialAdFactory() {
            public GenericInterstitialAd newAd() {
                return new GenericInterstitialAd() {
                    public boolean prepare(Activity a, PrepareListener listener) {
                        // The ad fails synchronously, inside prepare(), while still reporting that
                        // preparation started.
                        listener.onFailedToReceiveAd(this);
                        return true;
                    }
                    public void cancelPreparation() {}
                    public boolean isReadyToShow() { return false; }
                    public boolean show(Activity a, ShowListener listener) { return false; }
                    public void destroy() {}
                };
            }
        }, new MiddleflipUtil.TypeDelegate() {
            public Activity getActivity() { return activity; }
            public void openAppEvaluationUrl() {}
            public void onPresentationFinish() {}
            public MiddleflipUtil.Type getTypeOfNextPresentation() { return next[0]; }
            public MiddleflipUtil.Presentable popNextPresentation() { return null; }
        });
        util.prepare();
        assertFalse(util.present());
        next[0] = MiddleflipUtil.Type.AppEvaluation;
        // Preparing again after switching to the rating prompt succeeds, so the failed ad left no
        // pending preparation blocking the next one.
        util.prepare();
        assertTrue(util.present());
    }
}
