/*
 * Looks up strings named UpdateChecker_<key> by name at runtime in the host package's string
 * resources, and returns a caller-given default when no such resource is found.
 */
package com.velvanor.android.updatechecker.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

class ResourceUtil {
	private Context context;
	
	ResourceUtil(Context context) {
		this.context = context;
	}

	private int getStringResourceId(String key) throws ClassNotFoundException, SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		return context.getResources().getIdentifier(makeFullkey(key), "string", context.getPackageName());
	}
	
	private String makeFullkey(String key) {
		return "UpdateChecker_" + key;
	}

	/**
	 * With no default given, a missing resource yields the full name itself, for example
	 * UpdateChecker_checking.
	 */
	protected String getString(String key) {
		return getString(key, makeFullkey(key));
	}
	
	protected String getString(String key, String defaultValue) {
		String str = defaultValue;
		
		try {
			// getIdentifier returns 0 for an unknown name and getString(0) throws
			// Resources.NotFoundException, which is swallowed so str keeps the default; other
			// exceptions are logged and also keep it.
			str = context.getString(getStringResourceId(key));
		}
		catch (ClassNotFoundException e) {
		}
		catch (Resources.NotFoundException e) {
		}
		catch (NoSuchFieldException e) {
		}
		catch (Exception e) {
			Log.w("UpdateChecker", e);
		}
		
		return str;
	}
}
