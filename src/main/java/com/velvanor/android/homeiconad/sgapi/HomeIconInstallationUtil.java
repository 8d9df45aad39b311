/*
 * Helpers for reporting a home-screen install through the browser. They recognise the intent that
 * returns to the app and use a private preference flag so that the report is launched once.
 * launchBrowserToNotifyInstallation opens the browser and then sets the flag;
 * shouldNotifyInstallation reads it.
 */
package com.velvanor.android.homeiconad.sgapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velvanor.util.Common;

public class HomeIconInstallationUtil {

	/**
	 * Check whether the intent is a return intent from the browser to notify
	 * the application of installation to the home screen.
	 * @see launchBrowserToNotifyInstallation
	 */
	public static boolean isHomeIconReturnIntent(Context context, Intent intent) {
		Uri data = intent.getData();
		// A return intent is recognised only by its data URI host, so any scheme or path with that
		// host matches.
		return data != null && "homeiconret".equals(data.getHost());
	}

	private static final String PREF_NAME = "sghomeiconad";

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static final String PREF_KEY = "didLaunchBrowser";

	/**
	 * True until a launch has completed and stored the flag.
	 */
	public static boolean shouldNotifyInstallation(Context context) {
		return !getSharedPreferences(context).getBoolean(PREF_KEY, false);
	}

	/**
	 * Launch browser view to notify the installation to the server, and
	 * remember that the browser has been launched.
	 */
	public static void launchBrowserToNotifyInstallation(Context context) throws ActivityNotFoundException {
		launchBrowserToNotifyInstallation(context, null);
	}

	/**
	 * The flag is written only after startActivity succeeds. If no activity is found, the
	 * exception leaves before commit and a later call will try again.
	 */
	public static void launchBrowserToNotifyInstallation(Context context, String applicationId) throws ActivityNotFoundException {
		_launchBrowserToNotifyInstallation(context, applicationId);
		SharedPreferences.Editor pref = getSharedPreferences(context).edit();
		pref.putBoolean(PREF_KEY, true);
		pref.commit();
	}

	private static void _launchBrowserToNotifyInstallation(Context context, String applicationId) throws ActivityNotFoundException {
		Uri uri;
		// A null id takes the URL from Common; otherwise the id is URI-encoded into the fixed
		// start URL.
		if (applicationId == null) {
			uri = Uri.parse(Common.getSendInstallUrl(context));
		} else {
			String sendInstallUrl = "http://ad.vendor.example/start/?id="
					+ Uri.encode(applicationId);
			uri = Uri.parse(sendInstallUrl);
		}
		// Tries the stock browser activity by class name first, then any VIEW handler; if that
		// also fails, the exception reaches the caller.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.browser",
			"com.android.browser.BrowserActivity");
			intent.setData(uri);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			context.startActivity(intent);
		}
	}
}
