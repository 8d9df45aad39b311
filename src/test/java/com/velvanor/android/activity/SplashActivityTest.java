/*
 * Runs the library SplashActivity against a LocalServer that answers from files in a temporary
 * folder, covering the ad server and the access log. Each test picks which ad list the server
 * returns at the version 1 path, builds the splash, and advances the main looper in small steps
 * while real background threads reach the server. With an ad, the splash shows it and moves on
 * only when it is closed. With an empty list it moves on after a minimum interval, and a back
 * press cancels the pending move.
 */
package com.velvanor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.velvanor.android.interstitialad.InterstitialAdTest;
import com.velvanor.helper.backflip.BackflipAdServerFactory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private String proxyPort;

    /** The splash's default ad server and access log hosts reach LocalServer through the HTTP proxy setting. */
    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AsyncTasks run inline, but the server is reached over real sockets, which is why idleFor
        // also sleeps.
        server = InterstitialAdTest.startAdServer(folder.getRoot());
        Files.write(new File(folder.getRoot(), "accesslog.php").toPath(), "ok".getBytes("UTF-8"));
        // The earlier proxy port is kept so tearDown can put it back for tests that run
        // afterwards.
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        System.setProperty("http.proxyPort", proxyPort);
        server.stop();
    }

    /** The list at the ad server's API version 1 path, the version that the app's ad setup sets. */
    private ActivityController<SplashActivity> splashWithAdList(String list) throws Exception {
        BackflipAdServerFactory.setDefaultVersion(BackflipAdServerFactory.VERSION_1);
        new File(folder.getRoot(), "bfad/v1").mkdirs();
        // Each test gets a new temporary folder, so the target does not exist yet; Files.copy
        // would throw if it did. The source named by list must already be in the folder.
        Files.copy(new File(folder.getRoot(), list).toPath(), new File(folder.getRoot(), "bfad/v1/get").toPath());
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private void idleFor(long ms) throws InterruptedException {
        // Advancing in 100 ms steps, with a 2 ms real sleep between them, gives threads outside
        // the looper real time to finish requests and post their results. For example, 6000 ms
        // means 60 steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    private Intent started(SplashActivity splash) {
        // Started activities are read from the splash's own shadow rather than the application's.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void showsHouseAdThenGoesToTheMainAction() throws Exception {
        SplashActivity splash = splashWithAdList("list").get();
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground() instanceof BitmapDrawable);

        idleFor(6000);
        assertNull(started(splash));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The access-log request has left a session cookie for log.example in the shared
        // CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("log.example").contains("session="));

        // The layout sits three levels below the dialog's content view, and its second child is
        // the close control.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Only an ACTION_UP at (1,1) is dispatched, and the assertions below show it is enough to
        // close the ad.
        layout.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        Intent main = started(splash);
        assertEquals("com.crawlbuzz.mplay.android.GOTO", main.getAction());
        // GOTO resolves to an activity alias whose target is LauncherActivity, so the splash moves
        // on without naming that class.
        assertEquals("com.beltetor.music.player.LauncherActivity.LauncherActivity",
                splash.getPackageManager().resolveActivity(main, 0).activityInfo.targetActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAdAvailableGoesOnAfterTheMinimumInterval() throws Exception {
        SplashActivity splash = splashWithAdList("empty").get();
        // As in the launch test, the move lands between 1500 and 2100 ms, and an empty list never
        // shows a dialog.
        idleFor(1500);
        assertNull(started(splash));
        idleFor(600);
        assertEquals("com.crawlbuzz.mplay.android.GOTO", started(splash).getAction());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void backBeforeTheIntervalStartsNothingLater() throws Exception {
        ActivityController<SplashActivity> splash = splashWithAdList("empty");
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        // The activity goes through pause, stop and destroy before the clock runs, so no activity
        // may start from the destroyed splash in the next 6000 ms.
        splash.pause().stop().destroy();
        idleFor(6000);
        assertNull(started(splash.get()));
    }
}
