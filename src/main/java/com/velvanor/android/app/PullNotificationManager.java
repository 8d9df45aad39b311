/*
 * Runs update checks and pull notifications, and gives the dialogs they want to show to one shared
 * RunnableSerializer instead of showing them at once. Each run picks its Options in order: the
 * argument, then the stored defaults, then an empty Options with all fields null. Each runner gets
 * its own anonymous delegate. When the runner asks to present something, the delegate pushes a
 * runnable that shows the dialog. When the item is cancelled, a link is opened or the app is left,
 * it calls next with that same runnable.
 */
package com.velvanor.android.app;

import android.content.Context;
import android.net.Uri;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.RequestAttributes;
import com.velvanor.android.pullnotification.util.NotificationClientEasyRunner;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;

public class PullNotificationManager {

    /**
     * One serializer shared by both kinds of run, so update dialogs and notification dialogs go
     * through the same object.
     */
    private RunnableSerializer runnableSerializer = new RunnableSerializer();

    public RunnableSerializer getRunnableSerializer() {
        return runnableSerializer;
    }

    public static class Options {
        private String packageId;
        private String companyId;
        private UpdateCheckerRequestOptions updateCheckerRequestOptions;
        private RequestAttributes pullNotificationRequestAttributes;

        public Options() {
        }

        /**
         * Copies references only, so the copy shares the request objects with the source.
         */
        public Options(Options options) {
            this.packageId = options.packageId;
            this.companyId = options.companyId;
            this.updateCheckerRequestOptions = options.updateCheckerRequestOptions;
            this.pullNotificationRequestAttributes = options.pullNotificationRequestAttributes;
        }

        public Options packageId(String pkgId) {
            packageId = pkgId;
            return this;
        }

        public Options companyId(String cmpId) {
            companyId = cmpId;
            return this;
        }

        /**
         * Stores a new object made by the copy constructor, so later changes to the caller's
         * object do not reach this Options; null clears the field.
         */
        public Options updateCheckerRequestOptions(UpdateCheckerRequestOptions options) {
            updateCheckerRequestOptions = (options == null ? null : new UpdateCheckerRequestOptions(options));
            return this;
        }

        public Options pullNotificationRequestAttributes(RequestAttributes options) {
            pullNotificationRequestAttributes = (options == null ? null : new RequestAttributes(options));
            return this;
        }

    }

    /**
     * Kept by reference, so changing this object after setDefaultOptions changes later runs.
     */
    private Options defaultOptions;

    public void checkForUpdate(Context context) {
        checkForUpdate(context, null);
    }

    public void checkForUpdate(final Context context,
                               Options aoptions) {
        Options options = aoptions;

        if (options == null) {
            options = getDefaultOptions();
        }
        if (options == null) {
            options = new Options();
        }

        UpdateCheckerEasyRunner.SilentRunnerDelegate delegate = new UpdateCheckerEasyRunner.SilentRunnerDelegate() {
            // Stays null until easyRunnerShouldPresentUpdate runs; a cancel before that calls next
            // with null.
            private Runnable runnable;

            @Override
            public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner updateCheckerEasyRunner) {
                runnableSerializer.next(runnable);
            }

            @Override
            public boolean easyRunnerShouldPresentUpdate(final UpdateCheckerEasyRunner runner, final VersionInfo info) {
                // The update dialog is shown only inside this runnable, not here.
                runnableSerializer.push(runnable = new Runnable() {
                    @Override
                    public void run() {
                        runner.presentUpdateDialog(info);
                    }
                });
                return false;
            }

            @Override
            public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner runner, Uri uri, UpdateCheckerEasyRunner.UriType uriType) {
                runnableSerializer.next(runnable);
                return true;
            }
        };

        UpdateCheckerEasyRunner runner;
        // Ready-made request options take precedence, and packageId and companyId are then
        // ignored; otherwise those two are passed even when null.
        if (options.updateCheckerRequestOptions != null) {
            runner = UpdateCheckerEasyRunner.silentRunner(context, options.updateCheckerRequestOptions, delegate);
        } else {
            runner = UpdateCheckerEasyRunner.silentRunner(context, options.packageId, options.companyId, delegate);
        }
        runner.runIfNeeded();
    }

    public void pullNotification(Context context) {
        pullNotification(context, null);
    }

    public void pullNotification(final Context context,
                                 Options aoptions) {

        Options options = aoptions;
        if (options == null) {
            options = getDefaultOptions();
        }
        if (options == null) {
            options = new Options();
        }

        NotificationClientEasyRunner.Delegate delegate = new NotificationClientEasyRunner.Delegate() {
            // Stays null until a notification is to be presented, so the other callbacks may pass
            // null to next.
            private Runnable runnable;

            @Override
            public void easyRunnerWillLeaveApplication(NotificationClientEasyRunner notificationClientEasyRunner, Notification notification) {
                runnableSerializer.next(runnable);
            }

            @Override
            public boolean easyRunnerShouldPresentNotification(final NotificationClientEasyRunner runner, final Notification noti) {
                runnableSerializer.push(runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The notification is marked as shown only after its dialog's show call
                        // returns.
                        runner.newDialogToPresentNotification(context, noti).show();
                        runner.notificationShown(noti);
                    }
                });
                return false;
            }

            @Override
            public void easyRunnerNotificationCanceled(NotificationClientEasyRunner notificationClientEasyRunner, Notification notification) {
                runnableSerializer.next(runnable);
            }
        };

        NotificationClientEasyRunner runner;
        // Same choice as for updates: the request attributes win over packageId and companyId.
        if (options.pullNotificationRequestAttributes != null) {
            runner = NotificationClientEasyRunner.runner(context, options.pullNotificationRequestAttributes, delegate);
        } else {
            runner = NotificationClientEasyRunner.runner(context, options.packageId, options.companyId, delegate);
        }
        runner.run();
    }

    public Options getDefaultOptions() {
        return defaultOptions;
    }

    public void setDefaultOptions(Options defaultOptions) {
        this.defaultOptions = defaultOptions;
    }
}
