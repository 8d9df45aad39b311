// placeholder until musicedit lands
package com.beltetor.music.player.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.model.MusicInfo;

public class AsyncAddToQueueTask extends AsyncTask<Boolean, Void, Void> {

	public AsyncAddToQueueTask(Common app, Activity activity, MusicInfo musicInfo) {
	}

	@Override
	protected Void doInBackground(Boolean... params) {
		return null;
	}
}
