/*
 * Launches the app as a device does, through the manifest's launcher entry, and follows the splash
 * screen on to LauncherActivity. A preference file records whether a launch already happened. The
 * first launch shows only the splash image and moves on after a fixed delay; later launches show
 * one interstitial dialog and wait for it to be closed. The helpers resolve the launcher intent,
 * advance the main looper's clock, and pop the next activity the application started.
 */
package com.velvanor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beltetor.music.player.LauncherActivity.LauncherActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // offline: the unlock client does not start (its refusal is tested against the stand-in)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private SplashActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Fails at once if the manifest makes another activity the launcher, since the rest would
        // then exercise the wrong screen.
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsSplashWithoutAdThenStartsLauncher() {
        SplashActivity splash = launch();
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.getBackground() instanceof BitmapDrawable);

        // The move to the launcher lands between 1500 and 2100 ms of looper time: nothing has
        // started after 1500 ms, but after 600 more the launcher has.
        idleFor(1500);
        assertNull(started());
        idleFor(600);
        assertEquals(LauncherActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The first launch leaves didLaunch set, and that flag sends the next launch down the ad
        // path.
        assertTrue(app.getSharedPreferences("FirstLaunchRecorder", Context.MODE_PRIVATE).getBoolean("didLaunch", false));
    }

    @Test
    public void laterLaunchShowsOneInterstitialAndGoesOnWhenItIsClosed() {
        // commit writes synchronously, so the flag is in place before the splash reads it.
        app.getSharedPreferences("FirstLaunchRecorder", Context.MODE_PRIVATE).edit().putBoolean("didLaunch", true).commit();
        SplashActivity splash = launch();

        idleFor(6000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(started());

        // The close button is the second child of the dialog's root layout.
        Button close = (Button) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        assertEquals(LauncherActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Six more seconds bring no second dialog, so one launch shows at most one ad.
        idleFor(6000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backSkipsToTheMainActivityOnceWithoutAnAd() {
        app.getSharedPreferences("FirstLaunchRecorder", Context.MODE_PRIVATE).edit().putBoolean("didLaunch", true).commit();
        SplashActivity splash = launch();
        // An immediate back press goes to the launcher without waiting for an ad. The later
        // six-second idle shows that no pending timer starts anything more or opens a dialog.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LauncherActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        idleFor(6000);
        assertNull(started());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
