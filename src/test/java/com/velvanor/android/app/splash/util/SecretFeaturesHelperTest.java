/*
 * Runs the unlock query against a local HTTP server whose /boot route answers with a stub file,
 * then checks that the splash continuation still runs, that the unlock flag stays off and that the
 * request carried the package name and version. AsyncTask work is made synchronous, so the request
 * finishes inside queryUnlock and only main-looper posts remain for idle().
 */
package com.velvanor.android.app.splash.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velvanor.android.app.SecretFeatures;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SecretFeaturesHelperTest {
    @Test
    public void unlockServerRefusesAndTheSplashGoesOn() throws Exception {
        // Runs AsyncTask bodies inline on the calling thread, so no background thread has to be
        // awaited.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, read back through getPort for the request host.
        LocalServer server = new LocalServer(new File("stubs/localserver/unlock"), 0);
        List<String> queries = new ArrayList<>();
        // Records each query string and replies 200 with the stub file's bytes, using the array
        // length as the content length.
        server.handle("/boot", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] answer = Files.readAllBytes(new File("stubs/localserver/unlock/boot").toPath());
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        try {
            AtomicBoolean continued = new AtomicBoolean();
            FeaturesUnlockRequestOptions options = new FeaturesUnlockRequestOptions()
                    .host("127.0.0.1:" + server.getPort()).shouldRunRegardlessNetworkState(true);
            // true means the query was started; the lambda is the continuation that must run
            // whatever the server answers.
            assertTrue(SecretFeaturesHelper.queryUnlock(ctx, options, () -> continued.set(true)));
            // Delivers the result callback that was posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(continued.get());
            assertFalse(new SecretFeatures(ctx).isUnlocked());
            // Exactly one request must reach /boot, with bundleId and version in that order.
            assertEquals(List.of("bundleId=" + ctx.getPackageName() + "&version=1.0"), queries);
        } finally {
            // Stops the server even when an assertion fails, so its port and thread don't outlive
            // the test.
            server.stop();
        }
    }
}
