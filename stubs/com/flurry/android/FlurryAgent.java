// placeholder until adglue lands
// Stands for the Flurry analytics SDK (com.flurry.android.FlurryAgent): records the settings it is given.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static boolean sLogEnabled;
    private static String sApiKey;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }
}
