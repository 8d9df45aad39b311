/*
 * Reports the push registration result only to the log. Success logs the endpoint ARN at info
 * level, and failure logs the exception at warning level.
 */
package common.awssnspush.util;

import android.content.Context;
import android.util.Log;

import common.awssnspush.OnRegistrationListener;

/**
 * Logs the result of the push registration.
 */
public class DefaultOnRegistrationListener implements OnRegistrationListener {

    private static final String TAG = DefaultOnRegistrationListener.class.getSimpleName();

    public DefaultOnRegistrationListener(Context context) {
    }

    @Override
    public void onRegistration(String gcmToken, String endpointArn) {
        Log.i(TAG, "registered: " + endpointArn);
    }

    @Override
    public void onRegistrationError(Exception e) {
        Log.w(TAG, "registration failed", e);
    }
}
