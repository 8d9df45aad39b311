/*
 * Shows an available app update and a pulled local notification as dialogs for one Activity. Both
 * go through the same runnableSerializer. Each runner's delegate wraps its dialog in a Runnable,
 * pushes it and returns false. Later callbacks (update canceled, market URI opened, leaving the
 * app, notification canceled) pass that same Runnable to next().
 */
package com.velvanor.ad;

import android.app.Activity;
import android.net.Uri;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.util.NotificationClientEasyRunner;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;

import java.util.ArrayList;

public class PullNotificationHelper {

    /**
     * Cleared by onDestroy; the notification Runnable reads this field when it runs, not when it
     * is queued.
     */
    private Activity mActivity;
    /**
     * One instance for both methods, so update and notification presentations are pushed to the
     * same serializer.
     */
    private final com.velvanor.android.app.RunnableSerializer runnableSerializer = new com.velvanor.android.app.RunnableSerializer();

    public PullNotificationHelper(Activity activity) {
        mActivity = activity;
    }

    public void checkForUpdate() {
        final UpdateCheckerEasyRunner r = UpdateCheckerEasyRunner.silentRunner(mActivity,
                new UpdateCheckerEasyRunner.SilentRunnerDelegate() {
                    // Holds the Runnable pushed for the update so the cancel and URI callbacks can
                    // pass it to next(); it is null if they fire before
                    // easyRunnerShouldPresentUpdate.
                    private Runnable runnable;

                    @Override
                    public boolean easyRunnerShouldPresentUpdate(final UpdateCheckerEasyRunner runner, final VersionInfo info) {
                        // The field is assigned before push() is called, so a callback reached
                        // while push() is running already sees this Runnable.
                        runnableSerializer.push(runnable = new Runnable() {
                            @Override
                            public void run() {
                                runner.presentUpdateDialog(info);
                            }
                        });

                        // Returning false leaves the runner to do nothing more here; the dialog
                        // appears when the queued Runnable calls presentUpdateDialog.
                        return false;
                    }

                    @Override
                    public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner runner, Uri marketUri,
                            UpdateCheckerEasyRunner.UriType uriType) {
                        // Opening the market URI ends the update presentation, so its Runnable is
                        // handed back before true is returned.
                        runnableSerializer.next(runnable);
                        return true;
                    }

                    @Override
                    public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner runner) {
                        runnableSerializer.next(runnable);
                    }
                });

        r.runIfNeeded();
    }

    public void pullLocalNotification() {
        NotificationClientEasyRunner r = NotificationClientEasyRunner.runner(mActivity,
                new NotificationClientEasyRunner.Delegate() {
                    // Same role as in checkForUpdate: remembers the pushed Runnable for the cancel
                    // and leave-application callbacks.
                    private Runnable runnable;

                    @Override
                    public void easyRunnerWillLeaveApplication(NotificationClientEasyRunner nClientER,
                            Notification notification) {
                        runnableSerializer.next(runnable);
                    }

                    @Override
                    public boolean easyRunnerShouldPresentNotification(final NotificationClientEasyRunner runner,
                            final Notification notification) {
                        runnableSerializer.push(runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is shown first, and notificationShown is only called
                                // after show() returns without throwing.
                                runner.newDialogToPresentNotification(mActivity, notification).show();
                                runner.notificationShown(notification);
                            }
                        });
                        return false;
                    }

                    @Override
                    public void easyRunnerNotificationCanceled(NotificationClientEasyRunner nceRunner,
                            Notification notification) {
                        runnableSerializer.next(runnable);
                    }
                });

        // The runner runs at once; nothing is pushed until it calls
        // easyRunnerShouldPresentNotification.
        r.run();
    }

    public void onDestroy() {
        // Drops the activity reference; a notification Runnable that runs after this sees a null
        // activity.
        mActivity = null;
    }

    private static class RunnableSerializer {
        final ArrayList<Runnable> queue = new ArrayList<Runnable>();

        Runnable currentRunnable;

        public void push(Runnable runnable_) {
            queue.add(runnable_);
            kick();
        }

        public synchronized void next() {
            currentRunnable = null;
            kick();
        }

        private synchronized void kick() {
            if (currentRunnable != null) {
                return;
            }
            if (queue.isEmpty()) {
                return;
            }

            currentRunnable = queue.remove(0);
            currentRunnable.run();
        }
    }
}
