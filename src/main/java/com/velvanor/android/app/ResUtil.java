package com.velvanor.android.app;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up string resources by name at run time.
 */
public class ResUtil {
    /**
     * Returns defaultValue when the app has no string resource of that name.
     */
    public static String getString(Context context, String name, String defaultValue) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return defaultValue;
        }
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }
}
