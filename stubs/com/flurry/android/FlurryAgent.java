/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). It keeps the API key
 * given to init, counts the open sessions and writes each event to the log (tag "FlurryAgent")
 * while a session is open; nothing leaves the device.
 */
package com.flurry.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;
    private static String apiKey;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void init(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "init without an API key");
            return;
        }
        apiKey = key;
        if (logEnabled) {
            Log.i(TAG, "init " + key);
        }
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        apiKey = key;
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        if (apiKey == null || openSessions == 0) {
            return;
        }
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    static synchronized boolean hasApiKey() {
        return apiKey != null;
    }
}
