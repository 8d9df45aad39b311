/*
 * Application base that owns one PullNotificationManager for update checks and opens URLs in
 * another app, reporting whether any app accepted the intent.
 */
package com.velvanor.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;

import com.velvanor.ad.PullNotificationManager;

abstract class BaseSGApplication extends MultiDexApplication {

	private final PullNotificationManager pullNotificationManager;
	
	public BaseSGApplication() {
		// Created once per application instance; every checkForUpdate call reuses it.
		this.pullNotificationManager = new PullNotificationManager();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void checkForUpdate(Context context) {
		this.pullNotificationManager.checkForUpdate(context);
	}

    public boolean openUrlInBrowserApp(Context context, String url) {
        Uri uri = Uri.parse(url);
        return openUriInBrowserApp(context, uri);
    }

    private boolean openUriInBrowserApp(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Stays true unless no activity can handle the browsable VIEW intent, in which case the
        // catch below sets it to false.
        boolean result = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            result = false;
        }
        return result;
    }	
}
