/*
 * Default UI for UpdateChecker. A cancelable progress dialog shows while the check runs, followed
 * by an alert that offers the update, says none was found, or reports an error.
 * updateCheckerWillStart must come before either finish callback, because both of them dismiss the
 * progress dialog it creates. All texts come from "UpdateChecker_"-prefixed string resources of
 * the app, with built-in English fallbacks.
 */
package com.velvanor.android.suck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

/**
 * Default delegate implementation of {@link UpdateChecker}.
 * You may want to subclass.
 */

public class UpdateCheckerDefaultDelegate implements UpdateCheckerDelegate {
    private Context context;
    /**
     * Set only in updateCheckerWillStart; dismissProgressDialog relies on it being non-null.
     */
    private ProgressDialog progressDialog;
    /**
     * Controls whether a "no new update" alert appears; it is true unless a constructor or the
     * setter says otherwise.
     */
    private boolean showsUpdateUnavailable;

    private UpdateCheckerDefaultDelegate() { }

    public UpdateCheckerDefaultDelegate(Context aContext) {
        this(aContext, true);
    }

    public UpdateCheckerDefaultDelegate(Context aContext, boolean flag) {
        this.context = aContext;
        this.showsUpdateUnavailable = flag;
    }

    public Context getContext() {
        return this.context;
    }

    public void setShowsUpdateUnavailable(boolean flag) {
        this.showsUpdateUnavailable = flag;
    }

    public boolean isShowsUpdateUnavailable() {
        return this.showsUpdateUnavailable;
    }

    // Implement UpdateCheckerDelegate's methods

    public boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker uc, NetworkInfo networkInfo) {
        // Refuses to start unless the active network is connected.
        return networkInfo.isConnected();
    }

    public void updateCheckerWillStart(final UpdateChecker uc) {
        // Indeterminate and cancelable. Cancelling it cancels the checker, whose task then
        // finishes with ERROR_CANCELED, which handleError leaves silent.
        this.progressDialog = ProgressDialog.show(this.context, null, getString("checking", "Checking for update..."), true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                uc.cancel();
            }
        });
    }

    public void updateCheckerDidFinish(UpdateChecker uc, final UpdateChecker.UpdateInfo updateInfo) {
        this.dismissProgressDialog();
        if (updateInfo.isUpdateAvailable()) {
            this.updateAvailable(updateInfo);
        } else {
            this.updateUnavailable();
        }
    }

    protected void updateAvailable(final UpdateChecker.UpdateInfo updateInfo) {
        // The "available" text is a format pattern whose %s receives the version name, formatted
        // with the configuration locale.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext())
        .setCancelable(false)
        .setMessage(String.format(this.context.getResources().getConfiguration().locale, getString("available", "Version %s is available!"), updateInfo.getVersionName()))
        .setPositiveButton(getString("button_update", "Update"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UpdateCheckerDefaultDelegate.this.openUri(updateInfo.getUpdateUri());
            }
        })
                .setNegativeButton(getString("button_later", "Later"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The Detail button appears only when the response carried a detailUri.
        if (updateInfo.getDetailUri() != null) {
            builder.setNeutralButton(getString("button_detail", "Detail"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UpdateCheckerDefaultDelegate.this.openUri(updateInfo.getDetailUri());
                }
            });
        }
        builder.show();
    }

    protected void openUri(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.getContext().startActivity(intent);
    }

    /**
     * The negative case of updateCheckerDidFinish; when the flag is off, the check ends without
     * any alert.
     */
    protected void updateUnavailable() {
        if (this.showsUpdateUnavailable) {
            alertDialogBuilder()
            .setMessage(getString("not_available", "No new update found."))
            .show();
        }
    }

    public void updateCheckerDidFinishWithError(UpdateChecker uc, int error) {
        this.dismissProgressDialog();
        this.handleError(error);
    }

    protected void handleError(int error) {
        // Cancellation, for example from the progress dialog, is not reported; every other error
        // code shows the same generic failure alert.
        if (error != UpdateChecker.ERROR_CANCELED) {
            alertDialogBuilder()
            .setMessage(getString("error", "Failed to check for update."))
            .show();
        }
    }

    /**
     * Returns the progress dialog object holding by this delegate.
     *
     * @return ProgressDialog
     */

    protected ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    /**
     * Dismiss progress dialog.
     */

    protected void dismissProgressDialog() {
        // Both finish callbacks call this, so it requires updateCheckerWillStart to have run
        // first.
        this.getProgressDialog().dismiss();
    }

    /**
     * Returns base builder to show alert.
     * @return AlertDialog.Builder
     */

    protected AlertDialog.Builder alertDialogBuilder() {
        // Non-cancelable alert with a single OK button that only closes it; callers add the
        // message and show it.
        return new AlertDialog.Builder(this.getContext())
        .setCancelable(false)
        .setPositiveButton(getString("button_ok", "OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private int getStringResourceId(String aKey) throws ClassNotFoundException, SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Keys are prefixed: "checking" looks up the string resource
        // "UpdateChecker_checking" in the app package, as ResourceUtil reads them.
        return this.context.getResources().getIdentifier(this.makeFullkey(aKey), "string", this.context.getPackageName());
    }

    private String makeFullkey(String aKey) {
        return "UpdateChecker_" + aKey;
    }

    protected String getString(String key) {
        // Without an explicit fallback, the full resource name is the default, so a missing
        // "checking" resource displays "UpdateChecker_checking".
        return getString(key, this.makeFullkey(key));
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException. That exception is swallowed so the default is returned, while
     * other exceptions are logged.
     */
    protected String getString(String aKey, String aDefaultValue) {
        String string = aDefaultValue;
        try {
            int id = this.getStringResourceId(aKey);
            string = this.context.getString(id);
        } catch (ClassNotFoundException | NoSuchFieldException | Resources.NotFoundException e2) {
        } catch (Exception e1) {
            Log.w(UpdateChecker.TAG, e1);
        }
        return string;
    }
}
