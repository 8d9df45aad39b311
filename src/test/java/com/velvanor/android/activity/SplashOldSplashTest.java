package com.velvanor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.velvanor.android.interstitialad.SplashHouseAdTest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.helper.accesslog.AccessLogServer;
import com.velvanor.helper.accesslog.AccessLogServerImpl;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashOldSplashTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    static LocalServer server;
    static String adPath;

    /** The app's splash, with the ad server and the access log pointed at the local stand-in. */
    public static class LocalSplashActivity extends SplashActivity {
        @Override
        protected SGAdInterstitialAdRequest newBackflipAdRequest(BackflipAdServerFactory.ClientAttributes attrs) {
            return new SGAdInterstitialAdRequest(new BackflipAdServerFactory(this).newServer(Uri.parse(server.getUrl() + adPath), attrs));
        }

        @Override
        protected AccessLogServer getAccessLogServer() {
            return new AccessLogServerImpl(getApplicationContext(), getPackageName(), Uri.parse(server.getUrl() + "/accesslog.php"));
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SplashHouseAdTest.startAdServer(folder.getRoot());
        Files.write(new File(folder.getRoot(), "accesslog.php").toPath(), "ok".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    private Intent started(LocalSplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void showsHouseAdThenGoesToTheMainAction() throws Exception {
        adPath = "/list";
        LocalSplashActivity splash = Robolectric.buildActivity(LocalSplashActivity.class).setup().get();
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground() instanceof BitmapDrawable);

        idleFor(6000);
        assertNull(started(splash));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("session="));

        ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        layout.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        Intent main = started(splash);
        assertEquals("com.crawlbuzz.mplay.android.GOTO", main.getAction());
        assertEquals("com.beltetor.music.player.LauncherActivity.LauncherActivity",
                splash.getPackageManager().resolveActivity(main, 0).activityInfo.targetActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAdAvailableGoesOnAfterTheMinimumInterval() throws Exception {
        adPath = "/empty";
        LocalSplashActivity splash = Robolectric.buildActivity(LocalSplashActivity.class).setup().get();
        idleFor(1500);
        assertNull(started(splash));
        idleFor(600);
        assertEquals("com.crawlbuzz.mplay.android.GOTO", started(splash).getAction());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
