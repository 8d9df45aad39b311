/*
 * Decides whether to tell a browser that the home icon was installed, and lets a caller hold back
 * work until that notification is done. The app id comes from the current component's
 * "homeicon_app_id" meta-data. If that is missing, the package name is used, with a leading
 * "test." removed. track() returns true only when it actually launched the browser. Runner wraps
 * track(): on success it keeps the continuation for a later runContinuation call, and otherwise it
 * runs the continuation at once with skipped set to true.
 */
package com.velvanor.android.app.splash.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.android.homeiconad.sgapi.HomeIconInstallationUtil;

public class OpenXTracker {
	public interface Continuation {
		void run(boolean skipped);
	}
	
	public static class Runner {
		/**
		 * A no-op continuation, so run never has to null-check what it stores or calls.
		 */
		private static final Continuation NullContinuation = new Continuation() {
			public void run(boolean skipped) {
			}
		};

		private OpenXTracker tracker;
		
		private Continuation continuation;
		
		public Runner(OpenXTracker tracker) {
			this.tracker = tracker;
		}

		public void runContinuation() {
			runContinuation(false);
		}
		
		/**
		 * The field is cleared before the call, so a stored continuation runs at most once, even
		 * if runContinuation is called again or from inside it.
		 */
		public void runContinuation(boolean skipped) {
			if (continuation != null) {
				Continuation runnable = continuation;
				continuation = null;
				runnable.run(skipped);
			}
		}
		
		public boolean run (Continuation continuation) {
			boolean ret;
			if (continuation == null) {
				continuation = NullContinuation;
			}
			// The browser was launched, so the continuation waits for runContinuation, and true
			// tells the caller to expect that later call.
			if (tracker.track()) {
				this.continuation = continuation;
				ret = true;
			} else {
				// Nothing was launched, so the continuation runs synchronously with skipped true
				// and run returns false.
				continuation.run(true);
				ret = false;
			}
			return ret;
		}
	}
	
	private Context context;
	private String homeIconAppId;
	
	@SuppressWarnings("unused")
	private OpenXTracker () {
	}
	
	public OpenXTracker(Context context) {
		this.context = context;
		// The default id is resolved here in the constructor, so context must already answer
		// package and package-manager queries.
		this.setHomeIconAppId(getDefaultHomeIconAppIdForCurrentApplication());
	}
	
	public OpenXTracker(Context context, String homeIconAppId) {
		this.context = context;
		this.setHomeIconAppId(homeIconAppId);
	}
	
	private void setHomeIconAppId(String id) {
		this.homeIconAppId = id;
	}
	
	public boolean track() {
		boolean ret = false;
		// A null or empty id disables tracking, and track returns false without checking
		// installation state.
		if (!TextUtils.isEmpty(homeIconAppId)) {		
			if (HomeIconInstallationUtil.shouldNotifyInstallation(context)) {
				try {
					HomeIconInstallationUtil.launchBrowserToNotifyInstallation(context, homeIconAppId);
					ret = true;
				} catch (ActivityNotFoundException ex) {
					// no activity can handle the notification; report as not tracked
				}
			}
		}
		return ret;
	}
	
	public String getDefaultHomeIconAppIdForCurrentApplication() {
		String id = extractHomeIconAppIdFromMetadata();
		if (id == null) {
			String tmp = context.getPackageName();
			// Example: "test.sample.app" becomes "sample.app", because substring(5) drops the five
			// characters of "test.".
			if (tmp.startsWith("test.")) {
				tmp = tmp.substring(5);
			}
			id = tmp;
		}
		return id;
	}
	
	private String extractHomeIconAppIdFromMetadata() {
		final ComponentName componentName = 
			new ComponentName(context.getApplicationContext(), context.getClass().getName());
		return extractHomeIconAppIdFromMetadata(componentName);
	}
	
	private String extractHomeIconAppIdFromMetadata(ComponentName componentName) {
		Bundle extra = extractMetadataBundle (componentName);
		return extra == null ? null : extra.getString("homeicon_app_id");
	}
	
	private Bundle extractMetadataBundle (ComponentName componentName) {
		Bundle extra = null;
		ActivityInfo ai;
		
		try {
			ai = context.getApplicationContext().getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown component yields null, which makes the caller fall back to the package
			// name.
			return extra;
		}
		extra = ai.metaData;
		return extra;
	}
}
