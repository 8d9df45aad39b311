package com.beltetor.music.player.Helpers;

import android.content.Context;
import android.content.Intent;

import com.beltetor.music.player.Services.AudioPlaybackService;
import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.SongsFragmentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts playback of the library songs a browse condition selects. The playback states are the
 * ones the sub-browsers pass: 0 for the songs of an artist (or any condition), 3 for the songs of
 * a song list (album, genre), 7 when the condition is a playlist id.
 */
public class PlaybackKickstarter {

	public static final int PLAY_ALL_SONGS = 0;
	public static final int PLAY_ALL_IN_LIST = 3;
	public static final int PLAY_ALL_IN_PLAYLIST = 7;

	/** The queue the service takes when it starts. */
	public List<MusicInfo> mQueue = new ArrayList<MusicInfo>();
	public int mStartIndex;
	public boolean mPlay;

	/**
	 * Builds the queue from the songs the condition selects and plays it from startIndex.
	 * Returns false, and leaves playback as it is, when nothing is selected or the index is
	 * past the end.
	 */
	public boolean initPlayback(Context context, String condition, int playbackState, int startIndex,
			boolean play, boolean shuffle) {
		List<MusicInfo> songs = getSongs(context, condition, playbackState);
		if (shuffle)
			Collections.shuffle(songs);
		return startPlayback(context, songs, startIndex, play);
	}

	/** Plays the songs of a list as it is shown, from the tapped one. */
	public boolean playSongList(Context context, List<BaseModel> list, int startIndex) {
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (BaseModel model : list)
			songs.add(((SongsFragmentModel) model).changeToMusicInfo());
		return startPlayback(context, songs, startIndex, true);
	}

	/** Gives the songs to the playback service as its queue, starting the service when needed. */
	public boolean startPlayback(Context context, List<MusicInfo> songs, int startIndex, boolean play) {
		if (startIndex < 0 || startIndex >= songs.size())
			return false;

		Common mApp = (Common) context.getApplicationContext();
		if (mApp.isServiceRunning()) {
			mApp.getService().setQueue(songs, startIndex, play);
		} else {
			mQueue = songs;
			mStartIndex = startIndex;
			mPlay = play;
			context.startService(new Intent(context, AudioPlaybackService.class));
		}
		return true;
	}

	/**
	 * The songs, in the order their list shows them, that the condition selects: a playlist id
	 * for PLAY_ALL_IN_PLAYLIST, the " and column = 'value'" clause of MusicInfo.getCondition
	 * otherwise.
	 */
	public List<MusicInfo> getSongs(Context context, String condition, int playbackState) {
		Common mApp = (Common) context.getApplicationContext();
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		try {
			List<BaseModel> list = mApp.getDBAccessHelper().getFragmentList(SongsFragmentModel.class,
					context, condition, playbackState == PLAY_ALL_IN_PLAYLIST ? 4 : 3);
			for (BaseModel model : list)
				songs.add(((SongsFragmentModel) model).changeToMusicInfo());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return songs;
	}
}
