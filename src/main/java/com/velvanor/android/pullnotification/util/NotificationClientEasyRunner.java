/*
 * Drives one pull-notification request and shows its result as a dialog. run() creates a
 * NotificationClient with this runner as its delegate and sends the stored sequence number. When
 * the client finishes, notificationClientDidFinish presents the notification only if its sequence
 * is newer and the optional Delegate agrees. Presenting shows an AlertDialog and then raises the
 * stored sequence, so the same notification is not shown again on later runs. The sequence lives
 * in the "PullNotification" SharedPreferences unless another SharedPreferences is injected before
 * first use.
 */
package com.velvanor.android.pullnotification.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.NotificationClient;
import com.velvanor.android.pullnotification.NotificationClientDelegate;
import com.velvanor.android.pullnotification.RequestAttributes;

/**
 * デフォルトの動作で管理サーバから通知を取得するためのランナー。
 *
 * この実装のデフォルトの動作:
 * <ul>
 * <li>squenceパラメータの送信と更新。（シーケンス番号を {@link SharedPreferences}
 * に保持）</li>
 * <li>{@link Notification} を含む結果を
 * {@link #newDialogToPresentNotification(Context, Notification)}
 * を使ってダイアログとして表示し、表示した通知のシーケンス番号を更新する。</li>
 * </ul>
 */
public class NotificationClientEasyRunner implements NotificationClientDelegate {
    /**
     * Preference key for the highest sequence already shown; a missing entry reads as 0.
     */
    private static final String KEY_SEQUENCE = "sequence";

    /**
     * Optional hooks; with no Delegate set, the runner acts as if presentation were approved and
     * ignores the button events.
     */
    public static interface Delegate {
        public boolean easyRunnerShouldPresentNotification(NotificationClientEasyRunner easyRunner,
                Notification notification);

        /**
         * 通知に含まれたURIへイベントを飛ばす場合に呼ばれる。
         */
        public void easyRunnerWillLeaveApplication(NotificationClientEasyRunner easyRunner,
                Notification notification);

        /**
         * 通知をキャンセルした際に呼ばれる。
         */
        public void easyRunnerNotificationCanceled(NotificationClientEasyRunner easyRunner, Notification notification);
    }

    /**
     * Presents every notification and ignores both button events; subclass it to override only the
     * hooks needed.
     */
    public static class BaseDelegate implements Delegate {
        public boolean easyRunnerShouldPresentNotification(NotificationClientEasyRunner easyRunner,
                Notification notification) {
            return true;
        }

        public void easyRunnerWillLeaveApplication(NotificationClientEasyRunner easyRunner, Notification notification) {
            // do nothing.
        }

        public void easyRunnerNotificationCanceled(NotificationClientEasyRunner easyRunner, Notification notification) {
            // do nothing.
        }
    }

    private Context context;
    private Delegate delegate;
    /**
     * Created lazily by getSharedPreferences unless set beforehand.
     */
    private SharedPreferences preferences;
    /**
     * Base request attributes; run() sets the sequence on a new RequestAttributes built from them
     * rather than on this instance.
     */
    private RequestAttributes requestAttrs;

    public static NotificationClientEasyRunner runner(Context context) {
        // The casts select the String overload; null package and company ids are passed on to
        // RequestAttributes.
        return runner(context, (String) null, (String) null);
    }

    public static NotificationClientEasyRunner runner(Context context, Delegate delegate) {
        return runner(context, null, null, delegate);
    }

    public static NotificationClientEasyRunner runner(Context context, String packageId, String companyId) {
        return runner(context, packageId, companyId, null);
    }

    public static NotificationClientEasyRunner runner(Context context, String packageId, String companyId,
            Delegate delegate) {
        return new NotificationClientEasyRunner(context, packageId, companyId, delegate);
    }

    public static NotificationClientEasyRunner runner(Context context, RequestAttributes requestAttrs,
            Delegate delegate) {
        return new NotificationClientEasyRunner(context, requestAttrs, delegate);
    }

    private NotificationClientEasyRunner(Context context, String packageId, String companyId, Delegate delegate) {
        this(context, new RequestAttributes().company(companyId).packageId(packageId), delegate);
    }

    private NotificationClientEasyRunner(Context context, RequestAttributes requestAttrs, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
        // Holds a new RequestAttributes instead of the caller's instance, and an empty one when
        // none is given.
        this.requestAttrs = requestAttrs == null ? new RequestAttributes() : new RequestAttributes(requestAttrs);
    }

    public Delegate getDelegate() {
        return this.delegate;
    }

    public void setDelegate(Delegate aDelegate) {
        this.delegate = aDelegate;
    }

    /**
     * The first call opens private preferences named "PullNotification"; later calls return the
     * cached or injected instance.
     */
    public SharedPreferences getSharedPreferences() {
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences("PullNotification", Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    public void setSharedPreferences(SharedPreferences aSharedPreferences) {
        this.preferences = aSharedPreferences;
    }

    /**
     * Each call creates its own NotificationClient; its results come back through the
     * NotificationClientDelegate methods below.
     */
    public void run() {
        final NotificationClient notificationClient = new NotificationClient(context);
        // Sends the last shown sequence, which is 0 before anything has been shown.
        final RequestAttributes currentRequestAttrs = new RequestAttributes(this.requestAttrs)
                .sequence(getCurrentSequence());
        notificationClient.setDelegate(this);
        notificationClient.run(currentRequestAttrs);
    }

    public long getCurrentSequence() {
        return this.getSharedPreferences().getLong(KEY_SEQUENCE, 0L);
    }

    public void setCurrentSequence(long newSequence) {
        // commit() writes synchronously, and this overwrites the value even when it is lower than
        // the current one, unlike notificationShown.
        this.getSharedPreferences().edit().putLong(KEY_SEQUENCE, newSequence).commit();
    }

    /**
     * Keeps the stored sequence from ever going down: with 7 stored, a notification with sequence
     * 5 leaves 7 in place, while 9 replaces it.
     */
    public void notificationShown(Notification notification) {
        final long notificationSequence = notification.getSequence();
        final SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        if (this.getCurrentSequence() < notificationSequence) {
            editor.putLong(KEY_SEQUENCE, notification.getSequence());
        }
        editor.commit();
    }

    /**
     * Builds the dialog but does not show it. The Back key and outside taps cannot dismiss it, so
     * the user has to pick one of the two buttons.
     */
    public Dialog newDialogToPresentNotification(final Context context, final Notification notification) {
        final NotificationClientEasyRunner runner = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(notification.getMessage())
                .setPositiveButton(titleString(context, notification.getPositiveButtonTitle(), "ok", "OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The delegate is read at click time, so a delegate set after the
                                // dialog was built still receives the event.
                                final Delegate runnerDelegate = NotificationClientEasyRunner.this.delegate;
                                if (runnerDelegate != null) {
                                    runnerDelegate.easyRunnerWillLeaveApplication(runner, notification);
                                }
                                // Opens the notification's URI with ACTION_VIEW after the delegate
                                // has been told the app is being left.
                                openUri(context, notification.getUri());
                            }
                        })
                .setNegativeButton(titleString(context, notification.getNegativeButtonTitle(), "cancel", "Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final Delegate runnerDelegate = NotificationClientEasyRunner.this.delegate;
                                if (runnerDelegate != null) {
                                    runnerDelegate.easyRunnerNotificationCanceled(runner, notification);
                                }
                            }
                        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * {@link #newDialogToPresentNotification(Context, Notification)}
     * を利用して通知をダイアログとして表示し、{@link #notificationShown(Notification)}を呼ぶ。
     */

    public void presentNotification(Notification notification) {
        this.presentNotification(context, notification);
    }

    /**
     * The dialog is shown first and then the sequence is raised, so the notification counts as
     * shown as soon as the dialog appears, whichever button is pressed later.
     */
    public void presentNotification(Context context, Notification notification) {
        newDialogToPresentNotification(context, notification).show();
        this.notificationShown(notification);
    }

    /**
     * Uses the supplied title unless it is null or empty. Otherwise it looks up the string
     * resource "PullNotification_" plus the base name in the app's package, such as
     * "PullNotification_ok", and falls back to the literal text when getIdentifier returns 0.
     */
    private String titleString(Context context, String string, String fallbackStringResourceBaseName,
            String fallbackString) {
        if (TextUtils.isEmpty(string)) {
            String resourceName = "PullNotification_" + fallbackStringResourceBaseName;
            int id = context.getResources().getIdentifier(resourceName, "string",
                    context.getPackageName());
            if (id != 0) {
                string = context.getResources().getString(id);
            } else {
                string = fallbackString;
            }
        }
        return string;
    }

    private void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    // Implement NotificationClientDelegate's methods.

    public boolean notificationClientShouldStartWithNetworkStatus(NotificationClient nc, NetworkInfo networkInfo) {
        // The request starts only on a connected network.
        return networkInfo.isConnected();
    }

    public void notificationClientWillSendRequest(NotificationClient nc) {

    }

    /**
     * Presents only a notification newer than the stored sequence: with 4 stored, sequence 4 is
     * skipped, and 5 is shown if the Delegate, when set, allows it.
     */
    public void notificationClientDidFinish(NotificationClient nc, Notification notification) {
        if (notification.getSequence() > this.getCurrentSequence()) {
            final Delegate runnerDelegate = this.delegate;
            if (runnerDelegate == null || runnerDelegate.easyRunnerShouldPresentNotification(this, notification)) {
                this.presentNotification(notification);
            }
        }
    }

    /**
     * Errors are ignored; nothing is shown and the stored sequence stays unchanged.
     */
    public void notificationClientDidFinishWithError(NotificationClient nc, int errorCode) {
    }
}
