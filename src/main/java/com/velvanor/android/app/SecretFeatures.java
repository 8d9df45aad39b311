/*
 * Keeps an unlock flag and the version code saved with it in the "acclog" preferences.
 * resetOnUpdate clears the flag when the saved version is below the current one. For example, a
 * flag unlocked at version 5 is cleared when the current version is 6.
 */
package com.velvanor.android.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SecretFeatures {

    private Context context;

	private SecretFeatures() {}

    public SecretFeatures(Context context) {
        this.context = context;
    }

	public boolean isUnlocked() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getBoolean("flag", false);
	}
	
	/**
	 * Saves version 0, so any later resetOnUpdate with a positive version clears the flag.
	 */
	public void setUnlocked(boolean flag) {
		setUnlocked(flag, 0);
	}
	
	public void setUnlocked(boolean flag, int versionCode) {
		getSharedPreferences()
			.edit()
			.putBoolean("flag", flag)
			.putInt("version", versionCode)
			.commit();
	}
	
	public void resetOnUpdate(int currentVersionCode) {
		if (isUnlocked()) {
			int savedVersion = getSharedPreferences()
				.getInt("version", 0);
			if (savedVersion < currentVersionCode) {
				// Clearing also writes version 0.
				setUnlocked(false);
			}
		}
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("acclog", Context.MODE_PRIVATE);
	}
}
