/*
 * Robolectric tests of the item menus in the music player's screens: playlists, artists, albums,
 * the play queue and tag editing. setUp inserts three songs into MusicLibraryTable: two by Ann on
 * album Sky and one by Bob on album Fire. It also makes AsyncTask run inline. Tests open
 * MainActivity on a fragment id, open a row's popup through its overflow button and pick an item,
 * then idle the looper and read row titles from the adapter. Sub-screens are built from the intent
 * that the previous activity started.
 */
package com.velvanor.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.beltetor.music.player.BrowserSubGridActivity.BrowserSubGridActivity;
import com.beltetor.music.player.BrowserSubListActivity.BrowserSubListActivity;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Services.AudioPlaybackService;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.model.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

	/**
	 * The application is cast to Common, which supplies the database helper, the current fragment
	 * id, the add-to-playlist flag and shared preferences.
	 */
	private Common mApp;

	@Before
	public void setUp() {
		mApp = (Common) RuntimeEnvironment.getApplication();
		// Running AsyncTask bodies inline means database loads finish before the assertions read
		// the adapters.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		addSong("Ann 1", "Ann", "Sky");
		addSong("Ann 2", "Ann", "Sky");
		addSong("Bob 1", "Bob", "Fire");
	}

	private void addSong(String title, String artist, String album) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("genre", "Pop");
		// file_path is what playback uses; the queue test later expects "/music/Bob 1.mp3" as the
		// media player's data source.
		values.put("file_path", "/music/" + title + ".mp3");
		mApp.getDBAccessHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
	}

	private MainActivity showMain(int fragmentId) {
		// The fragment id must be set before the activity is built, because MainActivity loads
		// that fragment. In these tests 0 shows artists and 4 shows playlists.
		mApp.setCurrentFragmentId(fragmentId);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	private void idle() {
		// Advancing the looper by 300 ms lets posted and delayed UI work, such as list reloads,
		// run before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private AbsListView list(Activity activity, int id) {
		return (AbsListView) activity.findViewById(id);
	}

	private List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A fresh row view is built for each position, so titles come from the adapter's data even
		// if nothing has been laid out.
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.titleText)).getText().toString());
		return titles;
	}

	/** Opens a row's item menu and picks menuItemId in it. */
	private void pick(AbsListView list, int row, int menuItemId) {
		adapterRow(list, row).findViewById(R.id.overflowButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's click listener is called directly with the chosen item, which is the same
		// path as picking the item from a shown menu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
		idle();
	}

	private View adapterRow(AbsListView list, int row) {
		return list.getAdapter().getView(row, null, list);
	}

	private void tap(AbsListView list, int row) {
		// The row index serves as both position and id.
		list.performItemClick(adapterRow(list, row), row, row);
		idle();
	}

	/** Types text into the latest dialog's EditText and presses OK. */
	private void answer(String text) {
		// The latest dialog is the one the last action opened; both creating and renaming a
		// playlist use the same name field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.new_playlist_name_text_field)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void playlistsAreCreatedFilledRenamedEmptiedAndDeleted() {
		MainActivity main = showMain(4);
		// Fragment 4 starts with no playlists, and the two are created in the order they then
		// appear.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
		answer("Road");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
		answer("Work");
		AbsListView playlists = list(main, R.id.list_view_fragment_list);
		assertEquals("[Road, Work]", titles(playlists).toString());

		// Add to playlist from the artists screen: the playlists screen opens in add mode.
		mApp.setCurrentFragmentId(0);
		// loadFragment(null) reloads the screen for the current id, which is 0 (artists), in the
		// same activity.
		main.loadFragment(null);
		idle();
		AbsListView artists = list(main, R.id.grid_view_fragment_grid);
		assertEquals("[Ann, Bob]", titles(artists).toString());
		// Ann is row 0. Adding her opens the playlists screen in add mode, and tapping Road adds
		// her two songs and clears isAddPlaylist, so Road's subtext reads "2".
		pick(artists, 0, R.id.add_to_playlist);
		playlists = list(main, R.id.list_view_fragment_list);
		tap(playlists, 0);
		assertFalse(mApp.isAddPlaylist);
		assertEquals("2", ((TextView) adapterRow(list(main, R.id.list_view_fragment_list), 0).findViewById(R.id.subText)).getText());

		// Road, at row 0, is renamed to Trip and Work, at row 1, is deleted, leaving only Trip.
		pick(list(main, R.id.list_view_fragment_list), 0, R.id.edit_playlist);
		answer("Trip");
		pick(list(main, R.id.list_view_fragment_list), 1, R.id.delete_playlist);
		playlists = list(main, R.id.list_view_fragment_list);
		assertEquals("[Trip]", titles(playlists).toString());

		// Open the playlist and remove a song from it.
		tap(playlists, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		BrowserSubListActivity sub = Robolectric.buildActivity(BrowserSubListActivity.class, open).setup().get();
		AbsListView songs = list(sub, R.id.browser_sub_list_view);
		assertEquals("[Ann 1, Ann 2]", titles(songs).toString());
		pick(songs, 0, R.id.delete_from_playlist);
		assertEquals("[Ann 2]", titles(songs).toString());
		// Rebuilding the screen from the same intent shows that the removal was saved in the
		// database, not only in the adapter.
		sub = Robolectric.buildActivity(BrowserSubListActivity.class, open).setup().get();
		assertEquals("[Ann 2]", titles(list(sub, R.id.browser_sub_list_view)).toString());
	}

	@Test
	public void blacklistFromTheItemMenuHidesTheArtist() {
		MainActivity main = showMain(0);
		// Artists are listed Ann then Bob, so row 1 blacklists Bob.
		pick(list(main, R.id.grid_view_fragment_grid), 1, R.id.blacklist_artist);
		assertEquals("[Ann]", titles(list(main, R.id.grid_view_fragment_grid)).toString());
	}

	@Test
	public void addToQueueAndPlayNextFromTheItemMenu() {
		// Every data source gets media info with a 1000 ms duration, which ShadowMediaPlayer needs
		// before it can play a file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity main = showMain(0);
		AbsListView artists = list(main, R.id.grid_view_fragment_grid);
		// nothing playing: the queue starts with the selection
		pick(artists, 1, R.id.add_to_queue);
		// Robolectric does not run the started service, so it is built from the recorded intent
		// and given onStartCommand by hand.
		AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class,
				shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1).get();
		assertEquals(DataSource.toDataSource("/music/Bob 1.mp3").toString(),
				shadowOf(service.getMediaPlayer()).getDataSource().toString());

		// Ann's two songs are appended after Bob 1. Play next on row 1 of fragment 3 then puts
		// that song (Ann 2 in the result) right after the current index 0.
		pick(artists, 0, R.id.add_to_queue);
		pick(list(showMain(3), R.id.list_view_fragment_list), 1, R.id.play_next);
		List<String> queue = new ArrayList<String>();
		for (MusicInfo song : service.getQueue())
			queue.add(song.song_title);
		assertEquals("[Bob 1, Ann 2, Ann 1, Ann 2]", queue.toString());
		assertEquals(0, service.getCurrentIndex());
	}

	@Test
	public void itemMenusOfListedArtistsAndOfPlaylistCardsActOnTheirItem() {
		// Artists switch to the list layout and playlists to the grid layout, so the view ids used
		// to find each screen are swapped compared with the other tests.
		mApp.getSharedPreferences().edit().putInt(BaseFragmentActivity.ARTISTS_FRAGMENT_LAYOUT, BaseFragmentActivity.LIST_LAYOUT)
				.putInt(BaseFragmentActivity.PLAYLISTS_FRAGMENT_LAYOUT, BaseFragmentActivity.GRID_LAYOUT).commit();
		MainActivity main = showMain(0);
		pick(list(main, R.id.list_view_fragment_list), 1, R.id.blacklist_artist);
		assertEquals("[Ann]", titles(list(main, R.id.list_view_fragment_list)).toString());

		// The playlists are created directly in the database, so no dialogs are involved.
		mApp.getDBAccessHelper().addPlaylist("Road");
		mApp.getDBAccessHelper().addPlaylist("Work");
		main = showMain(4);
		pick(list(main, R.id.grid_view_fragment_grid), 1, R.id.delete_playlist);
		assertEquals("[Road]", titles(list(main, R.id.grid_view_fragment_grid)).toString());

		// In an artist's albums, after opening one album, another album's menu acts on that album.
		addSong("Ann 3", "Ann", "Sea");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = showMain(0);
		// Tapping Ann in the artist list opens BrowserSubGridActivity with her albums.
		tap(list(main, R.id.list_view_fragment_list), 0);
		Activity sub = Robolectric.buildActivity(BrowserSubGridActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AbsListView albums = list(sub, R.id.browser_sub_grid_view);
		// Album 0 is opened first, then album 1's menu is used. A queue of two songs with Sky at
		// index 1 shows the add used Sky's songs rather than the opened album's.
		tap(albums, 0);
		pick(albums, 1, R.id.add_to_queue);
		AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class,
				shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1).get();
		assertEquals(2, service.getQueue().size());
		assertEquals("Sky", service.getQueue().get(1).song_album);
	}

	@Test
	public void aTagEditInAnOpenedPlaylistReachesItsSongAndShowsOnceSaved() {
		// The MusicInfo carries only an artist, and it is added to a new playlist named Road.
		MusicInfo ann = new MusicInfo();
		ann.setValue("artist", "Ann");
		mApp.getDBAccessHelper().addToPlaylist(mApp.getDBAccessHelper().addPlaylist("Road"), ann);
		MainActivity main = showMain(4);
		tap(list(main, R.id.list_view_fragment_list), 0);
		BrowserSubListActivity sub = Robolectric.buildActivity(BrowserSubListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		AbsListView songs = list(sub, R.id.browser_sub_list_view);
		pick(songs, 0, R.id.edit_tags);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.title_checkbox)).setChecked(true);
		((EditText) dialog.findViewById(R.id.edit_title_field)).setText("Ann One");
		// The neutral button saves the edit; only the title changes, because only its checkbox is
		// ticked.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The already open song list shows the new title without rebuilding the activity.
		assertEquals("[Ann One, Ann 2]", titles(songs).toString());
	}
}
