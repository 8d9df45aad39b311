/*
 * Robolectric tests that drive NotificationClientEasyRunner against notification specs served by
 * UpdateFixture's local server. They check the dialog it shows, the link it opens, the sequence
 * number it keeps and how it handles a stalled server. Each test builds a runner through runner(),
 * which points RequestAttributes at the fixture host. Dialogs are then read through the fixture's
 * static helpers, which idle the main looper before looking.
 */
package com.velvanor.android.pullnotification.util;

import static com.velvanor.android.updatechecker.UpdateFixture.click;
import static com.velvanor.android.updatechecker.UpdateFixture.dialog;
import static com.velvanor.android.updatechecker.UpdateFixture.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.velvanor.android.pullnotification.RequestAttributes;
import com.velvanor.android.updatechecker.UpdateFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationClientEasyRunnerTest {
    @Rule public UpdateFixture f = new UpdateFixture();

    private NotificationClientEasyRunner runner() {
        return NotificationClientEasyRunner.runner(f.activity, new RequestAttributes().host(f.host()), null);
    }

    @Test
    public void aNewNotificationShowsOnceAndOkOpensItsLink() throws Exception {
        // The spec sits at notification/android/<package>/spec.json with sequence 3, and its texts
        // are keyed by language, so an English run shows "Hello" and an "Open" button.
        f.write("notification/android/" + f.pkg + "/spec.json", "{\"package\":\"" + f.pkg + "\",\"sequence\":3,"
                + "\"uri\":\"http://news.example/3\",\"message\":{\"en\":\"Hello\"},\"okButton\":{\"en\":\"Open\"}}");
        runner().run();
        AlertDialog d = dialog();
        assertEquals("Hello", message(d));
        assertEquals("Open", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent link = f.started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://news.example/3", link.getDataString());

        // Clearing the latest dialog is what makes the later null meaningful: without the reset,
        // dialog() would still return the first dialog even if the second run showed nothing.
        ShadowAlertDialog.reset();
        runner().run();
        assertNull(dialog());
    }

    @Test
    public void theStoredSequenceOnlyRises() throws Exception {
        NotificationClientEasyRunner runner = runner();
        // Starting from 5, a spec with sequence 4 is ignored and the value stays 5; sequence 7 is
        // shown and replaces it, so the stored sequence never goes down.
        runner.setCurrentSequence(5);
        f.notificationSpec(4, "old");
        runner.run();
        assertNull(dialog());
        assertEquals(5, runner.getCurrentSequence());
        f.notificationSpec(7, "new");
        runner.run();
        assertEquals("new", message(dialog()));
        assertEquals(7, runner.getCurrentSequence());
    }

    @Test
    public void aStalledResponseTimesOut() throws Exception {
        // stall() sends one byte and then holds the connection, so only the 300 ms timeout can end
        // the run inside the 3000 ms bound, well before the fixture releases the stall after 5 s.
        f.stall("/notification/");
        long start = System.currentTimeMillis();
        NotificationClientEasyRunner.runner(f.activity, new RequestAttributes().host(f.host()).timeout(300), null).run();
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertNull(dialog());
    }
}
