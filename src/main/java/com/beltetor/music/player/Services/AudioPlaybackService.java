package com.beltetor.music.player.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.beltetor.music.player.BroadcastReceivers.ChangeTrackBroadcastReceiver;
import com.beltetor.music.player.BroadcastReceivers.StopServiceBroadcastReceiver;
import com.beltetor.music.player.Helpers.PlaybackKickstarter;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.MusicInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of library songs with a MediaPlayer, one after the other, under a notification
 * whose actions go to ChangeTrackBroadcastReceiver and StopServiceBroadcastReceiver.
 */
public class AudioPlaybackService extends Service implements MediaPlayer.OnCompletionListener {

	/** Sent on the local broadcast manager whenever the queue or the current song changes. */
	public static final String QUEUE_CHANGED = "com.beltetor.music.player.QUEUE_CHANGED";

	private static final String CHANNEL_ID = "playback";
	private static final int NOTIFICATION_ID = 1080;

	private Common mApp;
	private MediaPlayer mMediaPlayer;
	private List<MusicInfo> mQueue = new ArrayList<MusicInfo>();
	private int mCurrentIndex = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = (Common) getApplicationContext();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mApp.setService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PlaybackKickstarter kickstarter = mApp.getPlaybackKickstarter();
		setQueue(kickstarter.mQueue, kickstarter.mStartIndex, kickstarter.mPlay);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public List<MusicInfo> getQueue() {
		return mQueue;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/** Replaces the queue and goes to startIndex, playing it when play is true. */
	public void setQueue(List<MusicInfo> songs, int startIndex, boolean play) {
		mQueue = new ArrayList<MusicInfo>(songs);
		if (play) {
			skipToTrack(startIndex);
		} else {
			mCurrentIndex = startIndex;
			queueChanged();
		}
	}

	/** Appends the songs to the queue, or puts them right after the current song. */
	public void addToQueue(List<MusicInfo> songs, boolean playNext) {
		if (playNext)
			mQueue.addAll(mCurrentIndex + 1, songs);
		else
			mQueue.addAll(songs);
		queueChanged();
	}

	/** Plays the song at index in the queue; an index outside the queue changes nothing. */
	public void skipToTrack(int index) {
		if (index < 0 || index >= mQueue.size())
			return;

		mCurrentIndex = index;
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mQueue.get(index).song_file_path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startForeground(NOTIFICATION_ID, buildNotification());
		queueChanged();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		skipToTrack(mCurrentIndex + 1);
	}

	@Override
	public void onDestroy() {
		mMediaPlayer.release();
		mApp.setService(null);
		stopForeground(true);
		queueChanged();
		super.onDestroy();
	}

	private void queueChanged() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QUEUE_CHANGED));
	}

	private android.app.Notification buildNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.playback), NotificationManager.IMPORTANCE_LOW));
		}
		MusicInfo song = mQueue.get(mCurrentIndex);
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification_playback)
				.setContentTitle(song.song_title)
				.setContentText(song.song_artist)
				.setOngoing(true)
				.addAction(0, getString(R.string.previous), changeTrackIntent(mCurrentIndex - 1))
				.addAction(0, getString(R.string.next), changeTrackIntent(mCurrentIndex + 1))
				.addAction(0, getString(R.string.stop), PendingIntent.getBroadcast(this, 0,
						new Intent(this, StopServiceBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE))
				.build();
	}

	private PendingIntent changeTrackIntent(int index) {
		Intent intent = new Intent(this, ChangeTrackBroadcastReceiver.class);
		intent.putExtra("INDEX", index);
		// One request code per action, so the two INDEX extras don't replace each other.
		return PendingIntent.getBroadcast(this, index > mCurrentIndex ? 2 : 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
