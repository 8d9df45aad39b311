package com.velvanor.android.app.mopub;

/**
 * Tells whether the MoPub SDK is linked into the app; the result is cached on first call.
 */
public class MopubUtil {
    private static Boolean isSdkAvailable;

    public static synchronized boolean isSdkAvailable() {
        if (isSdkAvailable != null) {
            return isSdkAvailable;
        }
        try {
            isSdkAvailable = Class.forName("com.mopub.mobileads.MoPubView") != null;
        } catch (ClassNotFoundException e) {
            isSdkAvailable = false;
        }
        return isSdkAvailable;
    }
}
