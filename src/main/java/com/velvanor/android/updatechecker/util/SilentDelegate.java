/*
 * Handles UpdateChecker callbacks with no UI of its own apart from the update dialog. Each outcome
 * is recorded in the runner's CheckIntervalUtil, which sets how long until the next check. When an
 * update is available, it asks the runner to present the dialog. VerboseDelegate extends it
 * through the protected hooks.
 */
package com.velvanor.android.updatechecker.util;

import android.content.Context;
import android.net.NetworkInfo;

import com.velvanor.android.updatechecker.UpdateChecker;
import com.velvanor.android.updatechecker.UpdateCheckerDelegate;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner.SilentRunnerDelegate;

class SilentDelegate implements UpdateCheckerDelegate {
	/**
	 * Taken from the runner once at construction, while getCheckIntervalUtil reads the runner
	 * again on each call.
	 */
	private CheckIntervalUtil checkIntervalUtil;
	
	private UpdateCheckerEasyRunner easyRunner;
	
	@SuppressWarnings("unused")
	private SilentDelegate() {}
	public SilentDelegate(UpdateCheckerEasyRunner easyRunner) {
		this.easyRunner = easyRunner;
		this.checkIntervalUtil = easyRunner.getCheckIntervalUtil();
	}

	protected CheckIntervalUtil getCheckIntervalUtil() {
		return easyRunner.getCheckIntervalUtil();
	}
	
	protected Context getContext() {
		return easyRunner.getContext();
	}
	
	protected UpdateCheckerEasyRunner getEasyRunner() {
		return easyRunner;
	}
	
	protected SilentRunnerDelegate getEasyRunnerDelegate() {
		return easyRunner.getDelegate();
	}
	
	public boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker updateChecker, NetworkInfo info) {
		// Only a connected network lets the check start.
		return info.isConnected();
	}

	public void updateCheckerWillStart(UpdateChecker updateChecker) {
	}
	public void updateCheckerDidFinish(UpdateChecker updateChecker, VersionInfo updateInfo) {
		if ( updateInfo.isUpdateAvailable() ) {
			updateAvailable(updateInfo);
		}
		else {
			updateUnavailable();
		}
	}
	public void updateCheckerDidFinishWithError(UpdateChecker updateChecker, int errorCode) {
		if ( checkIntervalUtil != null ) {
    		// A failure waits one day with the default intervals.
    		checkIntervalUtil.updateLastCheckTime(CheckIntervalUtil.STATUS_FAILED);
		}
	}
	
	protected void updateAvailable(VersionInfo updateInfo) {
		if ( checkIntervalUtil != null ) {
    		// Recorded before the delegate is asked, so the seven-day wait applies whether or not
    		// the dialog is shown. A null delegate means the dialog is always presented.
    		checkIntervalUtil.updateLastCheckTime(CheckIntervalUtil.STATUS_LATER);
		}
		SilentRunnerDelegate delegate = getEasyRunnerDelegate();
		if ( (delegate == null) || delegate.easyRunnerShouldPresentUpdate(easyRunner, updateInfo) ) {
        	easyRunner.presentUpdateDialog(updateInfo);
		}
	}
	protected void updateUnavailable() {
		if ( checkIntervalUtil != null ) {
    		checkIntervalUtil.updateLastCheckTime(CheckIntervalUtil.STATUS_UP_TO_DATE);
		}
	}
}
