/*
 * ListActivity base offering typed access to the application object as SGApplication.
 */
package com.velvanor.app;

import android.app.ListActivity;

public class BaseListActivity extends ListActivity {

	/**
	 * obtain application object
	 */
	protected SGApplication getSGApplication() {
		return (SGApplication) getApplication();
	}

}
