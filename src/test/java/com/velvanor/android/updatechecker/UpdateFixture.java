/*
 * JUnit rule shared by the update, notification and app tests. Before each test it creates a
 * temporary folder and serves it over HTTP with LocalServer. It also makes AsyncTask run inline,
 * sets the installed versionCode to 5 and builds an activity. Tests write spec JSON with write,
 * versionSpec or notificationSpec, then read results through the static helpers, which idle the
 * main looper before looking at dialogs. after() releases any stalled handler before it stops the
 * server.
 */
package com.velvanor.android.updatechecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Spec files in a temporary folder served by LocalServer, an activity, installed versionCode 5. */
public class UpdateFixture extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public LocalServer server;
    public Activity activity;
    public String pkg;
    /**
     * Count 1 so handlers installed by stall() block until after() counts down, or until their own
     * 5 s limit.
     */
    private final CountDownLatch stalled = new CountDownLatch(1);

    @Override
    protected void before() throws Throwable {
        folder.create();
        // The port comes back from getPort(), and host() builds its address from it.
        server = new LocalServer(folder.getRoot(), 0);
        // Running AsyncTask bodies on the calling thread makes AsyncTask-based clients finish
        // within the call; other background clients still need await().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Installed versionCode 5 is the baseline: a spec with a higher code is offered as an
        // update, and a spec with 5 means no update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 5;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        // Releasing the latch before stop() lets any handler stuck in stall() close its exchange
        // at once instead of waiting out its 5 s.
        stalled.countDown();
        server.stop();
        folder.delete();
    }

    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    public void write(String path, String body) throws Exception {
        File f = new File(folder.getRoot(), path);
        // Creates nested spec directories such as version/android/<package>.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    public void versionSpec(int versionCode, String extra) throws Exception {
        // versionName is "2." plus the code, so code 6 gives "2.6". extra is pasted raw inside the
        // object, so a non-empty value must begin with a comma.
        write("version/android/" + pkg + "/spec.json", "{\"package\":\"" + pkg + "\",\"versionName\":\"2." + versionCode
                + "\",\"versionCode\":" + versionCode + ",\"detailUri\":\"market://details?id=" + pkg + "\",\"message\":{}" + extra + "}");
    }

    public void notificationSpec(long sequence, String message) throws Exception {
        write("notification/android/" + pkg + "/spec.json", "{\"package\":\"" + pkg + "\",\"sequence\":" + sequence
                + ",\"uri\":\"http://news.example/" + sequence + "\",\"message\":{\"en\":\"" + message + "\"}}");
    }

    /** Answers requests under path with a status and one byte of the body, then stalls (at most 5 s). */
    public void stall(String path) {
        server.handle(path, exchange -> {
            // The declared length is 100 bytes but only one is sent, so a client reading the body
            // waits for more until its own timeout.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.getResponseBody().flush();
            try {
                stalled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
    }

    /** Runs the main looper until the condition holds (background HTTP clients), at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs 10 ms of looper time, then sleeps 5 ms so background threads can
        // progress. After 5 s the loop gives up silently and leaves the check to the caller's
        // assertions.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A final idle runs anything posted during the last round before the caller reads the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog d) {
        // Returns null when there is no dialog, so tests can compare with null instead of failing
        // on a null pointer.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Intent started() {
        // Each call takes the next started intent off the shadow's list and returns null when none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
