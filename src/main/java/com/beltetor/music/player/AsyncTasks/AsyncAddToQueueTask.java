package com.beltetor.music.player.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.beltetor.music.player.Helpers.PlaybackKickstarter;
import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.model.MusicInfo;

import java.util.List;

/**
 * Adds the songs the selection matches to the playback queue: at its end, or right after the
 * current song when executed with true (play next). With nothing playing, the queue starts with
 * them.
 */
public class AsyncAddToQueueTask extends AsyncTask<Boolean, Void, List<MusicInfo>> {

	private Common mApp;
	private Activity mActivity;
	private MusicInfo mMusicInfo;
	private boolean mPlayNext;

	public AsyncAddToQueueTask(Common app, Activity activity, MusicInfo musicInfo) {
		mApp = app;
		mActivity = activity;
		mMusicInfo = musicInfo;
	}

	@Override
	protected List<MusicInfo> doInBackground(Boolean... params) {
		mPlayNext = params.length > 0 && params[0];
		// A playlist selection's condition is the playlist id itself.
		int playbackState = mMusicInfo.playlists != null ? PlaybackKickstarter.PLAY_ALL_IN_PLAYLIST
				: PlaybackKickstarter.PLAY_ALL_SONGS;
		return mApp.getPlaybackKickstarter().getSongs(mApp, mMusicInfo.getCondition(), playbackState);
	}

	@Override
	protected void onPostExecute(List<MusicInfo> songs) {
		if (mApp.isServiceRunning()) {
			mApp.getService().addToQueue(songs, mPlayNext);
		} else {
			mApp.getPlaybackKickstarter().startPlayback(mActivity, songs, 0, true);
		}
	}
}
