package com.beltetor.music.player.Utils;

import android.app.Application;

import com.beltetor.music.player.DBHelpers.DBAccessHelper;
import com.beltetor.music.player.Helpers.PlaybackKickstarter;
import com.beltetor.music.player.Services.AudioPlaybackService;
import com.velvanor.app.model.MusicInfo;

// placeholder until music lands
public class Common extends Application {

	public MusicInfo mMusicInfo = new MusicInfo();
	public String mCurrentFragmentTitle;
	private DBAccessHelper mDBAccessHelper;
	private PlaybackKickstarter mPlaybackKickstarter;
	private AudioPlaybackService mService;

	public DBAccessHelper getDBAccessHelper() {
		if (mDBAccessHelper == null)
			mDBAccessHelper = new DBAccessHelper(this);
		return mDBAccessHelper;
	}

	public PlaybackKickstarter getPlaybackKickstarter() {
		if (mPlaybackKickstarter == null)
			mPlaybackKickstarter = new PlaybackKickstarter();
		return mPlaybackKickstarter;
	}

	public AudioPlaybackService getService() {
		return mService;
	}

	public void setService(AudioPlaybackService service) {
		mService = service;
	}

	public boolean isServiceRunning() {
		return mService != null;
	}
}
