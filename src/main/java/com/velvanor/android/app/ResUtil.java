package com.velvanor.android.app;

import android.content.Context;

/**
 * Reads the app's string resources by name at run time.
 */
public class ResUtil {
	/**
	 * The default is returned when the app has no string of that name.
	 */
	public static String getString(Context context, String resourceName, String defaultValue) {
		int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
		return (id == 0) ? defaultValue : context.getString(id);
	}
}
