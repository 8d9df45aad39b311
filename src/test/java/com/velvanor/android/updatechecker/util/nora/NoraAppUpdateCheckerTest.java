/*
 * Tests NoraAppUpdateChecker, which offers an update from a spec carrying a downloadUri, downloads
 * the APK when accepted and starts a package-installer intent. offer() writes version 7 with a
 * downloadUri that points at a file on the fixture server, runs the check with a fresh
 * RunnableSerializer and returns the resulting dialog. Downloads finish off the main thread, so
 * results are awaited.
 */
package com.velvanor.android.updatechecker.util.nora;

import static com.velvanor.android.updatechecker.UpdateFixture.await;
import static com.velvanor.android.updatechecker.UpdateFixture.click;
import static com.velvanor.android.updatechecker.UpdateFixture.dialog;
import static com.velvanor.android.updatechecker.UpdateFixture.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvanor.android.app.RunnableSerializer;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.UpdateFixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoraAppUpdateCheckerTest {
    @Rule public UpdateFixture f = new UpdateFixture();

    private AlertDialog offer(String apk) throws Exception {
        // The extra fragment begins with a comma, as versionSpec needs. The URL comes from
        // server.getUrl(), so the APK is fetched from the fixture folder.
        f.versionSpec(7, ",\"downloadUri\":\"" + f.server.getUrl() + "/" + apk + "\"");
        new NoraAppUpdateChecker(null).checkForUpdate(f.activity, new RunnableSerializer(),
                new UpdateCheckerRequestOptions().host(f.host()), true);
        return dialog();
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Random(7) gives the same 9000 bytes on every run, which the final comparison checks byte
        // for byte.
        byte[] apk = new byte[9000];
        new java.util.Random(7).nextBytes(apk);
        // write() only takes text, so it creates an empty file and Files.write then replaces its
        // contents with the binary bytes.
        f.write("app-7.apk", "");
        Files.write(new File(f.folder.getRoot(), "app-7.apk").toPath(), apk);
        AlertDialog d = offer("app-7.apk");
        assertEquals("Version 2.7 is available!", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent[] install = new Intent[1];
        // started() consumes the intent, so the lambda stores the first non-null value in the
        // array for the assertions below.
        await(() -> (install[0] = f.started()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file is named <package>-v7.apk, after the spec's versionCode.
        assertEquals(f.pkg + "-v7.apk", install[0].getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void anOfflineCheckReleasesTheDialogQueue() {
        ConnectivityManager cm = (ConnectivityManager) f.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the checker see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        RunnableSerializer serializer = new RunnableSerializer();
        new NoraAppUpdateChecker(null).checkForUpdate(f.activity, serializer,
                new UpdateCheckerRequestOptions().host(f.host()), true);
        boolean[] ran = new boolean[1];
        // The pushed runnable has run by the time push returns, which shows the offline check did
        // not leave the serializer held.
        serializer.push(() -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void aFailedDownloadIsReportedAndNotInstalled() throws Exception {
        // missing.apk is never written, so the download request finds no file on the server.
        click(offer("missing.apk"), AlertDialog.BUTTON_POSITIVE);
        await(() -> "Failed to download the update.".equals(message(dialog())));
        assertEquals("Failed to download the update.", message(dialog()));
        // No installer intent may be started after a failed download.
        assertNull(f.started());
    }
}
