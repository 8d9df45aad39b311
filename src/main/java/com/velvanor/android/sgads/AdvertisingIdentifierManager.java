/*
 * Fetches the advertising id on an AsyncTask and passes the result to the receiver on the main
 * thread. It keeps the last non-null id in a volatile field, which getRetrievedIdentifier may read
 * from any thread. One eagerly built shared instance serves callers.
 */
package com.velvanor.android.sgads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Retrieves the Google advertising id in the background, calls the receiver on the main thread
 * and keeps the id for getRetrievedIdentifier.
 */
public class AdvertisingIdentifierManager implements IdentifierManager {
	private static final String TAG = "AdvertisingIdentifierManager";
	private static AdvertisingIdentifierManager sharedManager = new AdvertisingIdentifierManager();

	public static AdvertisingIdentifierManager getSharedManager() {
		return sharedManager;
	}

	private volatile String retrievedIdentifier;

	public void retrieveIdentifier(Context ctx, final IdentifierReceiver receiver) {
		// Only the application context reaches the background task, so the task does not hold the
		// caller's context.
		final Context appContext = ctx.getApplicationContext();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
					// Limited ad tracking yields null, the same as a failure.
					return info.isLimitAdTrackingEnabled() ? null : info.getId();
				} catch (Exception e) {
					Log.w(TAG, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String identifier) {
				// A null result never overwrites an earlier id, so a failed retry keeps the last
				// good one.
				if (identifier != null) {
					retrievedIdentifier = identifier;
				}
				receiver.onReceiveIdentifier(identifier);
			}
		}.execute();
	}

	public String getRetrievedIdentifier() {
		return retrievedIdentifier;
	}
}
