/*
 * Wraps the stored unlock state of secret features around a remote unlock request, tied to the
 * app's version code. queryUnlock runs the continuation immediately when the features are already
 * unlocked or the client does not start. Otherwise the finish callback runs it. It returns true
 * only when a request is still pending.
 */
package com.velvanor.android.app.splash.util;

import android.content.Context;

import com.velvanor.android.app.SecretFeatures;
import com.velvanor.android.featuresunlock.FeaturesUnlockClient;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;
import com.velvanor.android.updatechecker.UpdateChecker;

public class SecretFeaturesHelper {
	public static void resetOnUpdate(Context context) {
		SecretFeatures secretFeatures = new SecretFeatures(context);		
		secretFeatures.resetOnUpdate(UpdateChecker.getApplicationVersionCode(context));
	}
	
	public static boolean queryUnlock(Context context, FeaturesUnlockRequestOptions options, final Runnable continuation) {
		boolean ret = false;
		final SecretFeatures secretFeatures = new SecretFeatures(context);
		if (secretFeatures.isUnlocked()) {
			// Already unlocked: the continuation runs synchronously and false is returned.
			continuation.run();
		} else {
			// The version is read now, so a later success is recorded against the version current
			// at request time.
			final int currentVersion = UpdateChecker.getApplicationVersionCode(context);
			final FeaturesUnlockClient unlockClient = new FeaturesUnlockClient(context);
			unlockClient.setOnFinishCallback(new FeaturesUnlockClient.OnFinishCallback() {
				@Override
				public void onFinish(boolean success) {					
					if (success) {
						secretFeatures.setUnlocked(true, currentVersion);
					}
					continuation.run();
				}
			});
			// Null options select the client's default run.
			boolean result = (options == null) ? unlockClient.run() : unlockClient.run(options);
			// The client did not start, so no finish callback is expected and the continuation
			// runs here.
			if (!result) {
				continuation.run();
			} else {
				ret = true;
			}
		}
		return ret;
	}
}
