/*
 * Finds the activities that answer a launch intent and pass an evaluator test, and builds an
 * intent that starts the first match in a new task. By default the launch intent has the MAIN
 * action and LAUNCHER category. The package-name constructor uses an evaluator that matches
 * activityInfo.packageName. process queries the PackageManager and feeds each match to a consumer
 * that can stop the scan early.
 */
package com.velvanor.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplicationLauncher {
	private Context context;
	private Intent intent;
	private ActivityEvaluator evaluator;
	
	public static interface ActivityEvaluator {
		public boolean isInterstingActivity(final ActivityInfo activityInfo);
	}
	
	private static interface Consumer {
		public boolean consume(final ActivityInfo activityInfo);
	}
	
	//// class methods
	public static final Intent DEFAULT_LAUNCH_INTENT;
	static {
		DEFAULT_LAUNCH_INTENT = new Intent();
		DEFAULT_LAUNCH_INTENT.setAction(Intent.ACTION_MAIN);
		DEFAULT_LAUNCH_INTENT.addCategory(Intent.CATEGORY_LAUNCHER);
	}
			
	/**
	 * Returns null when the package has no activity that answers the intent.
	 */
	public static Intent createIntentToStartApplication(final Context context, final String applicationPackageName) {
		return new ApplicationLauncher(context, applicationPackageName).createIntentToStartActivity();
	}

	
	private ApplicationLauncher() { }
		
	public ApplicationLauncher(final Context context,
			final String applicationPackageName) {
		this(context, new ActivityEvaluator() {
			
			@Override
			public boolean isInterstingActivity(ActivityInfo activityInfo) {
				// If applicationPackageName is null, equals returns false for every activity, so
				// nothing matches.
				return activityInfo.packageName.equals(applicationPackageName);
			}
		});
	}
	
	public ApplicationLauncher(final Context context,
			final ActivityEvaluator evaluator) {
		this(context, DEFAULT_LAUNCH_INTENT, evaluator);
	}
	
	public ApplicationLauncher(final Context context, final Intent intent,
			final ActivityEvaluator evaluator) {
		this.context = context;
		this.intent = intent;
		this.evaluator = evaluator;
	}
	
	public Intent createIntentToStartActivity() {
		ActivityInfo ai = findFirst();
		return createIntentToStartActivity(ai);
	}
	
	public Intent createIntentToStartActivity(final ActivityInfo activityInfo) {
		Intent intent;
		if (activityInfo == null) {
			intent = null;
		} else {
			// The template is cloned so the shared DEFAULT_LAUNCH_INTENT is never given a
			// component or flags.
			intent = (Intent) this.intent.clone();
			intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
			// setFlags replaces any flags copied from the template with NEW_TASK alone, which a
			// non-activity Context needs to start an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		return intent;
	}
	
	public ActivityInfo findFirst() {
		List<ActivityInfo> result = findFirst(1);
		return result.size() > 0 ? result.get(0) : null;
	}
	
	public List<ActivityInfo> findAll() {
		return _find(-1);
	}
	
	public List<ActivityInfo> findFirst(final int n) {
		// Any count of zero or less maps to 0, so findFirst(-5) returns an empty list instead of
		// reaching _find(-1), which means "all".
		return _find(n <= 0 ? 0 : n);
	}
	
	private List<ActivityInfo> _find(final int n) {
		final List<ActivityInfo> buf = new ArrayList<ActivityInfo>();
		// With n == 0 the PackageManager is not queried at all.
		if (n != 0) {
			this.process(new Consumer() {
				@Override
				public boolean consume(ActivityInfo activityInfo) {
					buf.add(activityInfo);
					// false stops the scan once n matches are held; with n = 1 it stops at the
					// first match. A negative n never stops it.
					return n < 0 || buf.size() < n;
				}
			});
		}
		return buf;
	}
	
	private void process(final Consumer consumer) {
		/* find matching activities */
		final PackageManager pm = context.getPackageManager();
		// Results come in the order PackageManager returns them, which decides what findFirst
		// picks.
		List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
		if (infoList != null) {
			for (final ResolveInfo ri : infoList) {
				if (evaluator.isInterstingActivity(ri.activityInfo)) {
					// A false result from the consumer ends the loop, so later activities are
					// never evaluated.
					if (!consumer.consume(ri.activityInfo)) {
						break;
					}
				}
			}
		}
	}
}
