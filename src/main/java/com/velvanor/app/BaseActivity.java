/*
 * Activity base offering typed access to the application object as SGApplication.
 */
package com.velvanor.app;

import android.app.Activity;

public class BaseActivity extends Activity {

	/**
	 * obtain application object
	 */
	protected SGApplication getSGApplication() {
		return (SGApplication) getApplication();
	}

}
