/*
 * Keeps two boolean flags in the app-private SharedPreferences file "radio": whether the radio
 * cache is locked and whether this is the first boot.
 */
package com.velvanor.ad;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceUtil {

    private static final String SETTING_FIRST_BOOT = "firstBoot";

    private static final String PREF_NAME = "radio";

    private static final String KEY_RADIO_CACHE_LOCKED = "radioCacheLocked";

    public static boolean isCacheLocked(Context context) {
        return getPreferences(context).getBoolean(KEY_RADIO_CACHE_LOCKED, false);
    }

    public static void setCacheLocked(Context context, boolean state) {
        // commit() writes synchronously and returns a success flag, which both setters ignore.
        getPreferences(context).edit().putBoolean(KEY_RADIO_CACHE_LOCKED, state).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstBoot(Context context) {
        // Defaults to true, so a fresh install counts as first boot until setFirstBoot(false) has
        // been stored.
        return getPreferences(context).getBoolean(SETTING_FIRST_BOOT, true);
    }

    public static void setFirstBoot(Context context, boolean isFirstBoot) {
        getPreferences(context).edit().putBoolean(SETTING_FIRST_BOOT, isFirstBoot).commit();
    }
}
