/*
 * Ties an UpdateChecker run to interval control and the update dialog. The static factories all
 * lead to runner() with a builder that, on each run, stores the caller's silent or verbose
 * delegate in this runner and returns a SilentDelegate or VerboseDelegate. runIfNeeded consults
 * CheckIntervalUtil first; runRegardlessCheckInterval builds a fresh delegate and UpdateChecker,
 * whose callbacks record outcomes and may call presentUpdateDialog. Dialog clicks come back
 * through openUri and the stored delegate, which may veto opening a URI or is told of a cancel.
 */
package com.velvanor.android.updatechecker.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvanor.android.updatechecker.UpdateChecker;
import com.velvanor.android.updatechecker.UpdateCheckerDelegate;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.DialogBuilder.OnClickListener;
import com.velvanor.android.updatechecker.util.DialogBuilder.Style;

public class UpdateCheckerEasyRunner {
	/**
	 * Tells easyRunnerShouldOpenUri which button was pressed: DirectDownload for Update, Detail
	 * for Detail, even under MarketApp where Update opens the detail URI.
	 */
	public enum UriType {
		DirectDownload,
		Detail,
	}
	
	public static interface SilentRunnerDelegate {
		public boolean easyRunnerShouldPresentUpdate(UpdateCheckerEasyRunner easyRunner, VersionInfo updateInfo);
		public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner easyRunner, Uri uri, UriType type);
		public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner easyRunner);
	}
	
	public static interface VerboseRunnerDelegate extends SilentRunnerDelegate {
		public void easyRunnerUpdateCheckWillStart(UpdateCheckerEasyRunner easyRunner);
		public void easyRunnerUpdateCheckDidFinishWithoutUpdate(UpdateCheckerEasyRunner easyRunner);
	}
	
	/**
	 * Default answers allow everything, so a subclass can override single callbacks.
	 */
	public static class SilentRunnerBaseDelegate implements SilentRunnerDelegate {
		public boolean easyRunnerShouldPresentUpdate(UpdateCheckerEasyRunner easyRunner, VersionInfo updateInfo) {
			return true;
		}
		public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner easyRunner, Uri uri, UriType type) {
			return true;
		}
		public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner easyRunner) {
		}
	}

	public static class VerboseRunnerBaseDelegate extends SilentRunnerBaseDelegate implements VerboseRunnerDelegate {
		public void easyRunnerUpdateCheckWillStart(UpdateCheckerEasyRunner easyRunner) {
		}
		public void easyRunnerUpdateCheckDidFinishWithoutUpdate(UpdateCheckerEasyRunner easyRunner) {
		}
	}

	/**
	 * Called once per run from runRegardlessCheckInterval with this runner, so it can set runner
	 * state before returning the delegate.
	 */
	public static interface UpdateCheckerDelegateBuilder {
		public UpdateCheckerDelegate newDelegate(UpdateCheckerEasyRunner runner);
	}
	
	
	public static UpdateCheckerEasyRunner runner(Context context, UpdateCheckerRequestOptions requestOptions, final UpdateCheckerDelegateBuilder delegateBuilder) {
		return new UpdateCheckerEasyRunner(context, requestOptions, delegateBuilder);
	}

	public static UpdateCheckerEasyRunner silentRunner(Context context) {
		// The casts pick the String overload; a bare null, null would match both three-argument
		// overloads and fail to compile.
		return silentRunner(context, (String)null, (String)null);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context, SilentRunnerDelegate easyRunnerDelegate) {
		return silentRunner(context, null, null, easyRunnerDelegate);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context, String packageId, String company) {
		return silentRunner(context, packageId, company, null);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context, String packageId, String company, SilentRunnerDelegate easyRunnerDelegate) {
		return silentRunner(context, requestOptions(packageId, company), easyRunnerDelegate);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context, UpdateCheckerRequestOptions requestOptions, final SilentRunnerDelegate easyRunnerDelegate) {
		return runner(context, requestOptions, new UpdateCheckerDelegateBuilder() {
			public UpdateCheckerDelegate newDelegate(UpdateCheckerEasyRunner runner) {
				// The runner's delegate is set only when a run starts, so before the first run
				// getDelegate returns null and dialog callbacks skip the delegate.
				runner.delegate = easyRunnerDelegate;
				return new SilentDelegate(runner);
			}
		});
	}

	
	public static UpdateCheckerEasyRunner verboseRunner(Context context) {
		return verboseRunner(context, (String)null, (String)null);
	}
	
	public static UpdateCheckerEasyRunner verboseRunner(Context context, VerboseRunnerDelegate easyRunnerDelegate) {
		return verboseRunner(context, null, null, easyRunnerDelegate);
	}
	
	public static UpdateCheckerEasyRunner verboseRunner(Context context, String packageId, String company) {
		return verboseRunner(context, packageId, company, null);
	}
	public static UpdateCheckerEasyRunner verboseRunner(Context context, String packageId, String company, VerboseRunnerDelegate easyRunnerDelegate) {
		return verboseRunner(context, requestOptions(packageId, company), easyRunnerDelegate);
	}

	public static UpdateCheckerEasyRunner verboseRunner(Context context, UpdateCheckerRequestOptions requestOptions, final VerboseRunnerDelegate easyRunnerDelegate) {
		return runner(context, requestOptions, new UpdateCheckerDelegateBuilder() {
			public UpdateCheckerDelegate newDelegate(UpdateCheckerEasyRunner runner) {
				runner.delegate = easyRunnerDelegate;
				return new VerboseDelegate(runner);
			}
		});
	}
	
	
	/**
	 * Null arguments are passed on unchanged to the option setters.
	 */
	private static UpdateCheckerRequestOptions requestOptions(String packageId, String company) {
		return new UpdateCheckerRequestOptions().company(company).packageId(packageId);
	}
	
	
	private SilentRunnerDelegate delegate;

	private CheckIntervalUtil checkIntervalUtil;

	private UpdateCheckerRequestOptions requestOptions;
	private Context context;
	private UpdateCheckerDelegateBuilder delegateBuilder;
	
	@SuppressWarnings("unused")
	private UpdateCheckerEasyRunner() {}
	private UpdateCheckerEasyRunner(Context context, UpdateCheckerRequestOptions requestOptions, UpdateCheckerDelegateBuilder delegateBuilder) {
		this.context = context;
		this.checkIntervalUtil = new CheckIntervalUtil(context);
		// A null argument becomes default options; otherwise a new options object is built from
		// the given one.
		this.requestOptions = requestOptions == null ? new UpdateCheckerRequestOptions() : new UpdateCheckerRequestOptions(requestOptions);
		this.delegateBuilder = delegateBuilder;
	}
	
	public Context getContext() {
		return context;
	}
	public CheckIntervalUtil getCheckIntervalUtil() {
		return checkIntervalUtil;
	}
	SilentRunnerDelegate getDelegate() {
		return delegate;
	}
	
	public boolean runIfNeeded() {
		// Returns false both when the interval has not yet passed and when the run itself did not
		// start.
		if ( checkIntervalUtil.shouldCheckNow() ) {
			return runRegardlessCheckInterval();
		}
		return false;
	}
	/**
	 * Returns false when the check did not start (no connected network); no delegate call follows.
	 */
	public boolean runRegardlessCheckInterval() {
		// Each run builds a new delegate, so per-run state such as VerboseDelegate's cancel flag
		// starts fresh.
		UpdateCheckerDelegate delegate = delegateBuilder.newDelegate(this);
    	UpdateChecker uc = new UpdateChecker(context, delegate);
    	return uc.run(requestOptions);
	}
	
	public void presentUpdateDialog(VersionInfo updateInfo) {
		presentUpdateDialog(context, updateInfo);
	}
	public void presentUpdateDialog(Context context, VersionInfo updateInfo) {
		presentUpdateDialog(context, Style.MarketApp, updateInfo);
	}
	/**
	 * Later reports a cancel to the delegate, if any; Update and Detail open their URIs through
	 * openUri with the matching UriType.
	 */
	public Dialog newDialogToPresentUpload(final Context context, Style style, VersionInfo updateInfo) {
		final UpdateCheckerEasyRunner this_ = this;
		return new DialogBuilder(context).dialogToPresentUpdate(style, updateInfo, new OnClickListener() {
			public void onClickUpdate(Uri updateUri) {
				openUri(context, updateUri, UriType.DirectDownload);
			}
			public void onClickLater() {
				if ( delegate != null ) {
					delegate.easyRunnerUpdateCanceled(this_);
				}
			}
			public void onClickDetail(Uri uri) {
				openUri(context, uri, UriType.Detail);
			}
		});
	}
	public void presentUpdateDialog(Context context, Style style, VersionInfo updateInfo) {
		newDialogToPresentUpload(context, style, updateInfo).show();
	}

	private void openUri(Context context, final Uri uri, final UriType uriType) {
		// With no delegate the URI always opens; otherwise the delegate may veto it. The activity
		// starts from the given context, which may differ from the runner's.
		if ( (delegate == null) || delegate.easyRunnerShouldOpenUri(this, uri, uriType) ) {
	     	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	     	context.startActivity(intent);
		}
	}
}
