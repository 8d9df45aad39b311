/*
 * Checks the older UpdateChecker, which is given a full spec URI with setUri instead of a host.
 * The test writes a spec with versionCode 8, above the installed 5, and expects a progress dialog
 * followed by an offer dialog. Pressing the positive button must open the spec's updateUri.
 */
package com.velvanor.android.suck;

import static com.velvanor.android.updatechecker.UpdateFixture.await;
import static com.velvanor.android.updatechecker.UpdateFixture.click;
import static com.velvanor.android.updatechecker.UpdateFixture.dialog;
import static com.velvanor.android.updatechecker.UpdateFixture.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.velvanor.android.updatechecker.UpdateFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule public UpdateFixture f = new UpdateFixture();

    @Test
    public void oldCheckerReadsItsOwnSpecAndUpdateOpensTheUpdateUri() throws Exception {
        // texts come from the app's UpdateChecker_<key> strings, not the built-in defaults
        f.write("suck.json", "{\"package\":\"" + f.pkg + "\",\"versionName\":\"3.0\",\"versionCode\":8,"
                + "\"updateUri\":\"market://details?id=" + f.pkg + "\",\"detailUri\":\"http://news.example/3\"}");
        UpdateChecker checker = new UpdateChecker(f.activity, true);
        checker.setUri(f.server.getUrl() + "/suck.json");
        // run() returns true and first shows a progress dialog; ShadowDialog is read directly
        // here, without the looper idling that dialog() does.
        assertTrue(checker.run());
        assertEquals("Checking for update…", message((AlertDialog) ShadowDialog.getLatestDialog()));
        // The result arrives from a background client, so the test keeps running the main looper
        // until the offer text appears.
        await(() -> "Version 3.0 is available!".equals(message(dialog())));
        AlertDialog d = dialog();
        assertEquals("Version 3.0 is available!", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens updateUri (the market link), not detailUri.
        assertEquals("market://details?id=" + f.pkg, f.started().getDataString());
    }
}
