/*
 * Declares a background task over string parameters whose background step returns null and whose
 * post-execution step does nothing.
 */
package com.beltetor.music.player.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

class AsyncUpdatePlayCountTask extends AsyncTask<String, Void, Void> {
	public AsyncUpdatePlayCountTask(Context context) {
    }

	@Override
	protected Void doInBackground(String... params){
		return null;
    }

	@Override
	protected void onPostExecute(Void result) {
    }
}
