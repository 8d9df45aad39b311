/*
 * App-level tests that run MainActivity, SGApplication and the ad notification classes against the
 * fixture's specs. Because these classes build their spec host from the package id, proxy() sets
 * the JVM HTTP proxy to the local server. It also writes a version 6 spec and a notification spec
 * with sequence 1 before each test. Two tests check queuing: whichever dialog is requested second
 * appears only after the first is dismissed.
 */
package com.velvanor.app;

import static com.velvanor.android.updatechecker.UpdateFixture.click;
import static com.velvanor.android.updatechecker.UpdateFixture.dialog;
import static com.velvanor.android.updatechecker.UpdateFixture.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;

import com.beltetor.music.player.MainActivity.MainActivity;
import com.velvanor.ad.PullNotificationHelper;
import com.velvanor.ad.PullNotificationManager;
import com.velvanor.android.updatechecker.UpdateFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * These managers take the spec host from the package id; the JVM's HTTP proxy setting sends
 * that host's requests to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SGApplicationTest {
    @Rule public UpdateFixture f = new UpdateFixture();

    /**
     * Holds the proxy port found before the test so that noProxy() can put it back.
     */
    private String proxyPort;

    @Before
    public void proxy() throws Exception {
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(f.server.getPort()));
        // Version 6 is above the installed 5, so "Version 2.6 is available!" is expected wherever
        // an update check runs.
        f.versionSpec(6, "");
        f.notificationSpec(1, "Hello");
    }

    @After
    public void noProxy() {
        System.setProperty("http.proxyPort", proxyPort);
    }

    @Test
    public void theMainScreenChecksForUpdateAndUpdateOpensTheStore() throws Exception {
        // Building and setting up MainActivity is enough to start the update check.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog d = dialog();
        assertEquals("Version 2.6 is available!", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + f.pkg, f.started().getDataString());
    }

    @Test
    public void openUrlInBrowserAppOpensOrReportsFalse() {
        SGApplication app = (SGApplication) RuntimeEnvironment.getApplication();
        // With activity checking on, an intent that no activity resolves cannot start, so without
        // a browser openUrlInBrowserApp must report false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(app.openUrlInBrowserApp(f.activity, "http://news.example/"));
        // The filter needs VIEW, BROWSABLE, DEFAULT and the http scheme for the fake browser
        // activity to resolve the URL.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("http");
        ComponentName browserActivity = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browserActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browserActivity, browser);
        assertTrue(app.openUrlInBrowserApp(f.activity, "http://news.example/"));
        assertEquals("http://news.example/", f.started().getDataString());
    }

    @Test
    public void adManagerQueuesTheNotificationBehindTheUpdate() throws Exception {
        PullNotificationManager manager = new PullNotificationManager();
        // The update is requested first, so its dialog appears first; the notification shows only
        // after Cancel is pressed on it.
        manager.checkForUpdate(f.activity);
        manager.pullNotification(f.activity);
        AlertDialog update = dialog();
        assertEquals("Version 2.6 is available!", message(update));
        click(update, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Hello", message(dialog()));
    }

    @Test
    public void helperQueuesTheUpdateBehindTheNotification() throws Exception {
        // This is the reverse order: the notification is requested first and shows first, and the
        // update offer follows after Cancel.
        PullNotificationHelper helper = new PullNotificationHelper(f.activity);
        helper.pullLocalNotification();
        helper.checkForUpdate();
        AlertDialog notification = dialog();
        assertEquals("Hello", message(notification));
        click(notification, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Version 2.6 is available!", message(dialog()));
    }
}
