/*
 * Checks that PullNotificationManager shows the update dialog and the pulled notification one at a
 * time. The notification dialog appears only after the update dialog has been answered. The
 * UpdateFixture supplies the served specs, the activity and helpers to read and click the dialogs.
 */
package com.velvanor.android.app;

import static com.velvanor.android.updatechecker.UpdateFixture.click;
import static com.velvanor.android.updatechecker.UpdateFixture.dialog;
import static com.velvanor.android.updatechecker.UpdateFixture.message;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.velvanor.android.pullnotification.RequestAttributes;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.UpdateFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullNotificationManagerTest {
    @Rule public UpdateFixture f = new UpdateFixture();

    @Test
    public void updateAndNotificationDialogsShowOneAtATime() throws Exception {
        f.versionSpec(6, "");
        f.notificationSpec(1, "Hello");
        PullNotificationManager manager = new PullNotificationManager();
        // Points both the update check and the notification pull at the fixture's host, so both
        // requests get the specs set just above.
        manager.setDefaultOptions(new PullNotificationManager.Options()
                .updateCheckerRequestOptions(new UpdateCheckerRequestOptions().host(f.host()))
                .pullNotificationRequestAttributes(new RequestAttributes().host(f.host())));
        manager.checkForUpdate(f.activity);
        // Both requests are started back to back, yet only one dialog is expected at a time below.
        manager.pullNotification(f.activity);
        AlertDialog update = dialog();
        assertEquals("Version 2.6 is available!", message(update));
        // Dismissing the update with the negative button is what lets the queued notification
        // dialog appear next.
        click(update, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog notification = dialog();
        assertEquals("Hello", message(notification));
        click(notification, AlertDialog.BUTTON_POSITIVE);
        // The positive button on the notification starts an intent whose data is the
        // notification's link.
        assertEquals("http://news.example/1", f.started().getDataString());
    }
}
