/*
 * Adds visible feedback to SilentDelegate: a cancelable progress dialog while checking, and alerts
 * for "no update" and for errors. Cancelling the progress dialog sets didCancel and stops the
 * checker. From then on the alerts and the update offer are suppressed, though the base class
 * still records up-to-date and failed outcomes. The runner's delegate, reached through a cast to
 * VerboseRunnerDelegate, hears when the check starts and when it ends without an update.
 */
package com.velvanor.android.updatechecker.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.velvanor.android.updatechecker.UpdateChecker;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner.VerboseRunnerDelegate;

class VerboseDelegate extends SilentDelegate {
	private ResourceUtil resourceUtil;
	private ProgressDialog progressDialog;
	/**
	 * Set only by the progress dialog's cancel listener; each run uses a new instance, so it never
	 * needs resetting.
	 */
	private boolean didCancel;
	
    public VerboseDelegate(UpdateCheckerEasyRunner easyRunner) {
		super(easyRunner);
		this.resourceUtil = new ResourceUtil(easyRunner.getContext());
	}
    
    public VerboseRunnerDelegate getEasyRunnerVerboseDelegate() {
    	// The verboseRunner factories store a VerboseRunnerDelegate or null in the runner, so the
    	// cast holds for runners they build.
    	return (VerboseRunnerDelegate)super.getEasyRunnerDelegate();
    }
	
	public void updateCheckerWillStart(final UpdateChecker uc) {
		progressDialog = ProgressDialog.show(getContext(), null, resourceUtil.getString("checking", "Checking for update..."), true, true, new android.content.DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				didCancel = true;
				// Stops the checker and reports finish-without-update here, because the alerts
				// that would otherwise report it are suppressed once didCancel is set.
				uc.cancel();
				VerboseRunnerDelegate delegate = getEasyRunnerVerboseDelegate();
   				if ( delegate != null ) {
					delegate.easyRunnerUpdateCheckDidFinishWithoutUpdate(getEasyRunner());
   				}
			}
		});
		VerboseRunnerDelegate delegate = getEasyRunnerVerboseDelegate();
		if ( delegate != null ) {
			delegate.easyRunnerUpdateCheckWillStart(getEasyRunner());
		}
		progressDialog.show();
	}
	public void updateCheckerDidFinish(UpdateChecker updateChecker, VersionInfo updateInfo) {
		dismissProgressDialog();
		super.updateCheckerDidFinish(updateChecker, updateInfo);
	}
	protected void updateAvailable(VersionInfo updateInfo) {
		// After a cancel the base step is skipped entirely, so no LATER time is recorded, no
		// dialog appears and the previous check record stays.
		if ( !didCancel ) {
			super.updateAvailable(updateInfo);
		}
	}
	protected void updateUnavailable() {
		// The up-to-date time is recorded even after a cancel; only the alert is skipped.
		super.updateUnavailable();
		if ( !didCancel ) {
			AlertDialog.Builder builder = alertDialogBuilder();
			builder.setMessage(resourceUtil.getString("not_available", "No new update found."))
			.show();
		}
	}
	public void updateCheckerDidFinishWithError(UpdateChecker updateChecker, int errorCode) {
		dismissProgressDialog();
		super.updateCheckerDidFinishWithError(updateChecker, errorCode);
		handleError(errorCode);
	}

	protected void handleError(int errorCode) {
		// A cancel (ERROR_CANCELED) still records the failure through super but shows no alert.
		if ( errorCode != UpdateChecker.ERROR_CANCELED ) {
			if ( !didCancel ) {
				AlertDialog.Builder builder = alertDialogBuilder();
				builder.setMessage(resourceUtil.getString("error", "Failed to check for update."))
				.show();
			}
		}
	}
	protected ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	protected void dismissProgressDialog() {
		ProgressDialog dialog = getProgressDialog();
		if ( dialog != null ) {
			dialog.dismiss();
		}
	}
	protected AlertDialog.Builder alertDialogBuilder() {
		return new AlertDialog.Builder(getContext())
				.setCancelable(false)
				.setPositiveButton(resourceUtil.getString("button_ok", "OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						VerboseRunnerDelegate delegate = getEasyRunnerVerboseDelegate();
		   				if ( delegate != null ) {
		   					delegate.easyRunnerUpdateCheckDidFinishWithoutUpdate(getEasyRunner());
		   				}
					}
				});
	}
}
