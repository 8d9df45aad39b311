/*
 * Tests UpdateCheckerEasyRunner's silent and verbose runners against version specs from the
 * fixture server. A silent runner shows a dialog only for a newer version and records the check,
 * so runIfNeeded skips the next call. A verbose runner also reports when there is no update and
 * when the check fails. Every runner is pointed at the fixture host through options().
 */
package com.velvanor.android.updatechecker.util;

import static com.velvanor.android.updatechecker.UpdateFixture.click;
import static com.velvanor.android.updatechecker.UpdateFixture.dialog;
import static com.velvanor.android.updatechecker.UpdateFixture.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.UpdateFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerEasyRunnerTest {
    @Rule public UpdateFixture f = new UpdateFixture();

    private UpdateCheckerRequestOptions options() {
        return new UpdateCheckerRequestOptions().host(f.host());
    }

    @Test
    public void silentCheckOffersANewerVersionOnceAndUpdateOpensTheStore() throws Exception {
        // Spec code 6 against installed 5 gives an offer for versionName "2.6".
        f.versionSpec(6, "");
        UpdateCheckerEasyRunner runner = UpdateCheckerEasyRunner.silentRunner(f.activity, options(), null);
        assertTrue(runner.runIfNeeded());
        AlertDialog d = dialog();
        assertEquals("Version 2.6 is available!", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent store = f.started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + f.pkg, store.getDataString());
        // the check is recorded: the next automatic check waits its interval
        assertFalse(runner.runIfNeeded());
    }

    @Test
    public void sameVersionIsSilentOrNoUpdateWhenVerbose() throws Exception {
        // Code 5 equals the installed code, so the silent runner shows nothing and the verbose one
        // reports no update.
        f.versionSpec(5, "");
        // runRegardlessCheckInterval checks whether or not the interval that runIfNeeded respects
        // has passed.
        UpdateCheckerEasyRunner.silentRunner(f.activity, options(), null).runRegardlessCheckInterval();
        assertNull(dialog());
        UpdateCheckerEasyRunner.verboseRunner(f.activity, options(), null).runRegardlessCheckInterval();
        assertEquals("No new update found.", message(dialog()));
    }

    @Test
    public void verboseCheckReportsServerErrorsAndMalformedSpecs() throws Exception {
        // The cases are: no spec file at all (null), a JSON array, truncated JSON, and valid JSON
        // for another package. Each must give the same failure message.
        String[] bodies = {null, "[1]", "{\"package\":", "{\"package\":\"other\",\"versionName\":\"1\",\"versionCode\":9,\"detailUri\":\"x\",\"message\":{}}"};
        for (String body : bodies) {
            // Files persist between rounds, so null has to come first, while no spec exists yet.
            if (body != null) f.write("version/android/" + f.pkg + "/spec.json", body);
            // Resetting before each round makes dialog() return only this round's dialog.
            ShadowAlertDialog.reset();
            UpdateCheckerEasyRunner.verboseRunner(f.activity, options(), null).runRegardlessCheckInterval();
            assertEquals(body, "Failed to check for update.", message(dialog()));
        }

        f.stall("/version/");
        ShadowAlertDialog.reset();
        long start = System.currentTimeMillis();
        // The 300 ms timeout must end the stall. The 3000 ms bound lies below the fixture's 5 s
        // release, so the assertion fails unless the timeout was applied.
        UpdateCheckerEasyRunner.verboseRunner(f.activity, options().timeout(300), null).runRegardlessCheckInterval();
        assertTrue("a stalled response times out", System.currentTimeMillis() - start < 3000);
        assertEquals("Failed to check for update.", message(dialog()));
    }
}
