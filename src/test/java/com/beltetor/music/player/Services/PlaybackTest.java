/*
 * Robolectric tests of playback. The kickstarter builds a queue from a SQL condition, the app asks
 * for the playback service, and each test starts that service itself as the system would. Songs go
 * straight into the library table, and the media player shadow reports every file as one second
 * long and ready at once. Tests then check queue order, the current index, the playing file, and
 * how the queue drawer and notification actions change track.
 */
package com.beltetor.music.player.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetor.music.player.BrowserSubListActivity.BrowserSubListActivity;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Drawers.QueueDrawerFragment;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private Common mApp;

	@Before
	public void setUp() {
		mApp = (Common) org.robolectric.RuntimeEnvironment.getApplication();
		// Every data source gets 1000 ms of duration and no preparation delay, so prepare
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Album A by X has three tracks and album B by Y has two. File paths follow the titles, so
		// the playing file names the song.
		addSong("A1", "X", "A", 1);
		addSong("A2", "X", "A", 2);
		addSong("A3", "X", "A", 3);
		addSong("B1", "Y", "B", 1);
		addSong("B2", "Y", "B", 2);
	}

	private void addSong(String title, String artist, String album, int track) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("track_number", track);
		values.put("file_path", "/music/" + title + ".mp3");
		mApp.getDBAccessHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
	}

	/** Play all starts the service the kickstarter asked for, as the system does. */
	private AudioPlaybackService playAll(String condition, int playbackState, int startIndex) {
		// initPlayback must report success, or no start request exists for startedService to take.
		assertTrue(mApp.getPlaybackKickstarter().initPlayback(mApp, condition, playbackState, startIndex, true, false));
		return startedService();
	}

	private List<String> titles(AudioPlaybackService service) {
		List<String> titles = new ArrayList<String>();
		for (MusicInfo song : service.getQueue())
			titles.add(song.song_title);
		return titles;
	}

	private String playing(AudioPlaybackService service) {
		assertTrue(service.getMediaPlayer().isPlaying());
		// The shadow's data source names the playing file and is compared with
		// DataSource.toDataSource of the expected path.
		return shadowOf(service.getMediaPlayer()).getDataSource().toString();
	}

	/** Starts the service the app asked for, as the system does. */
	private AudioPlaybackService startedService() {
		Intent started = shadowOf(mApp).getNextStartedService();
		// The service is created and sent one start command with the app's intent, as the system
		// would do for startService.
		return Robolectric.buildService(AudioPlaybackService.class, started).create().startCommand(0, 1).get();
	}

	private MainActivity showMain(int fragmentId) {
		mApp.setCurrentFragmentId(fragmentId);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return main;
	}

	@Test
	public void playAllInAnAlbumPlaysItsSongsInOrderAndATapPlaysFromThatSong() {
		// Fragment 2 is the album grid, and position 0 is album A.
		MainActivity main = showMain(2);
		GridView albums = (GridView) main.findViewById(R.id.grid_view_fragment_grid);
		albums.performItemClick(null, 0, 0);
		BrowserSubListActivity album = Robolectric.buildActivity(BrowserSubListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Play all queues album A in track order and begins with its first song.
		album.findViewById(R.id.browser_sub_play_all).performClick();

		AudioPlaybackService service = startedService();
		assertEquals("[A1, A2, A3]", titles(service).toString());
		assertEquals(DataSource.toDataSource("/music/A1.mp3").toString(), playing(service));
		// The app holds a reference to the same running service.
		assertTrue(mApp.getService() == service);

		ListView songs = (ListView) showMain(3).findViewById(R.id.list_view_fragment_list);
		// Tapping position 3 in the song list replaces the queue with all five songs and jumps to
		// B1 at index 3 in the service already running.
		songs.performItemClick(null, 3, 3);
		assertEquals("[A1, A2, A3, B1, B2]", titles(service).toString());
		assertEquals(3, service.getCurrentIndex());
		assertEquals(DataSource.toDataSource("/music/B1.mp3").toString(), playing(service));
	}

	@Test
	public void theDrawerListsTheQueueAndATapChangesTrack() {
		// An empty condition selects every song, and start index 1 makes A2 current.
		AudioPlaybackService service = playAll("", 0, 1);
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new QueueDrawerFragment()).commitNow();
		ListView list = (ListView) activity.findViewById(R.id.queue_drawer_listview);
		// An explicit measure and layout make the list create the child views that getChildAt
		// reads.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);

		assertEquals(5, list.getAdapter().getCount());
		assertEquals("A2", ((TextView) list.getChildAt(1).findViewById(R.id.titleText)).getText().toString());
		// Only the current track's row is activated.
		assertTrue(list.getChildAt(1).isActivated());
		assertFalse(list.getChildAt(0).isActivated());

		list.performItemClick(list.getChildAt(3), 3, 3);
		// Work queued on the main looper by the tap runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, service.getCurrentIndex());
		assertEquals(DataSource.toDataSource("/music/B1.mp3").toString(), playing(service));
		// A second layout rebinds the rows so activation follows the new index.
		list.layout(0, 0, 480, 2000);
		assertTrue(list.getChildAt(3).isActivated());
	}

	@Test
	public void theNotificationsActionsChangeTrackAndStopTheService() throws Exception {
		AudioPlaybackService service = playAll("", 0, 0);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The foreground notification's title is the current song.
		assertEquals("A1", notification.extras.getString(Notification.EXTRA_TITLE));

		// Action 1 skips to the next track, index 1.
		notification.actions[1].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.getCurrentIndex());
		assertEquals(DataSource.toDataSource("/music/A2.mp3").toString(), playing(service));

		// Action 2 stops the service; its pending intent is kept so it can be sent again.
		android.app.PendingIntent stop = shadowOf(service).getLastForegroundNotification().actions[2].actionIntent;
		stop.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// A second Stop, once the service has gone, does nothing.
		service.onDestroy();
		stop.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anEmptySelectionOrAnIndexPastTheEndStartsNothing() {
		MusicInfo nothing = new MusicInfo();
		nothing.setValue("artist", "Nobody");
		// Neither a condition that matches no song nor a start index equal to the song count
		// succeeds, and neither requests a service.
		assertFalse(mApp.getPlaybackKickstarter().initPlayback(mApp, nothing.getCondition(), 0, 0, true, false));
		assertFalse(mApp.getPlaybackKickstarter().initPlayback(mApp, "", 0, 5, true, false));
		assertNull(shadowOf(mApp).getNextStartedService());

		AudioPlaybackService service = playAll("", 0, 4);
		// Skipping to index 5, one past the last, leaves the current index at 4 with B2 still
		// playing.
		service.skipToTrack(5);
		assertEquals(4, service.getCurrentIndex());
		assertEquals(DataSource.toDataSource("/music/B2.mp3").toString(), playing(service));
	}
}
