/*
 * Shows an available app update and a pulled notification as dialogs, sending both through one
 * shared runnableSerializer. Each delegate wraps its dialog in a Runnable, pushes it and returns
 * false. The callbacks that end a presentation (update canceled, market URI opened, leaving the
 * app, notification canceled) pass that same Runnable to next(). The Context is passed in with
 * each call instead of being kept in a field. Both presentation Runnables catch exceptions and
 * hand themselves to next().
 */
package com.velvanor.ad;

import android.content.Context;
import android.net.Uri;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.util.NotificationClientEasyRunner;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;

import java.util.ArrayList;

public class PullNotificationManager {

    /**
     * Shared by both methods, so update and notification presentations use the same serializer.
     */
    private final com.velvanor.android.app.RunnableSerializer runnableSerializer = new com.velvanor.android.app.RunnableSerializer();

    public void checkForUpdate(Context context) {
        final UpdateCheckerEasyRunner r = UpdateCheckerEasyRunner.silentRunner(context,
                new UpdateCheckerEasyRunner.SilentRunnerDelegate() {
                    // Set when the update Runnable is pushed; the cancel and URI callbacks pass it
                    // to next(), and it is still null if they arrive first.
                    private Runnable runnable;

                    @Override
                    public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner runner) {
                        runnableSerializer.next(runnable);
                    }

                    @Override
                    public boolean easyRunnerShouldPresentUpdate(final UpdateCheckerEasyRunner runner,
                            final VersionInfo info) {
                        // Assigning the field inside the push() argument makes it visible to any
                        // callback that runs while push() is running, and to the Runnable's own
                        // catch block.
                        runnableSerializer.push(runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The slot stays current until a delegate callback calls next()
                                // with it; a failure to present releases it at once.
                                try {
                                    runner.presentUpdateDialog(info);
                                } catch (Exception e) {
                                    runnableSerializer.next(runnable);
                                }
                            }
                        });

                        // False means the runner itself does nothing here; the queued Runnable
                        // calls presentUpdateDialog.
                        return false;
                    }

                    @Override
                    public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner runner, Uri marketUri,
                                                           UpdateCheckerEasyRunner.UriType uriType) {
                        // Opening the market URI counts as the end of the update presentation, so
                        // its Runnable is released before true is returned.
                        runnableSerializer.next(runnable);
                        return true;
                    }
                });

        r.runIfNeeded();
    }

    /**
     * context is final so the queued Runnable can use it when it runs later.
     */
    public void pullNotification(final Context context) {
        NotificationClientEasyRunner r = NotificationClientEasyRunner.runner(context,
                new NotificationClientEasyRunner.Delegate() {
                    // Holds the pushed notification Runnable for the leave-application and cancel
                    // callbacks; it is null if either fires before the present callback.
                    private Runnable runnable;

                    @Override
                    public void easyRunnerWillLeaveApplication(NotificationClientEasyRunner runner,
                            Notification noti) {
                        // Leaving the application ends the notification presentation.
                        runnableSerializer.next(runnable);
                    }

                    @Override
                    public boolean easyRunnerShouldPresentNotification(final NotificationClientEasyRunner runner,
                            final Notification noti) {
                        runnableSerializer.push(runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    runner.newDialogToPresentNotification(context, noti).show();
                                } catch (Exception e) {
                                    runnableSerializer.next(runnable);
                                    // Returning here skips notificationShown, so a notification
                                    // whose dialog failed to appear is not reported as shown.
                                    return;
                                }
                                // Reached only when show() succeeded.
                                runner.notificationShown(noti);
                            }
                        });

                        // As with the update, false hands presentation to the queued Runnable.
                        return false;
                    }

                    @Override
                    public void easyRunnerNotificationCanceled(NotificationClientEasyRunner nceRunner,
                            Notification noti) {
                        // A canceled notification releases its Runnable in the same way as leaving
                        // the application.
                        runnableSerializer.next(runnable);
                    }
                });

        r.run();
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
