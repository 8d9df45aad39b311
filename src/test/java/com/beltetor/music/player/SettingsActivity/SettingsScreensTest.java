/*
 * Robolectric tests of the screens opened from the main menu: the blacklist manager, the art image
 * grids and the audio list. Three songs go straight into the library table, and the main activity
 * is built on a chosen fragment. open() follows a menu item to the activity it launches. Tests
 * read pages through their adapter views and check box taps against what the main artist grid
 * shows afterwards.
 */
package com.beltetor.music.player.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private Common mApp;

	@Before
	public void setUp() {
		mApp = (Common) RuntimeEnvironment.getApplication();
		// AsyncTasks run inline, so database loads end before assertions.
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
		// The duration is stored as text, and the audio list shows it unchanged.
		values.put("duration", "3:00");
		mApp.getDBAccessHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private MainActivity showMain(int fragmentId) {
		mApp.setCurrentFragmentId(fragmentId);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Picks menuItemId in the main screen's menu and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	private Activity open(MainActivity main, int menuItemId) {
		// The menu handler is called with a bare menu item of that id instead of one from an
		// inflated menu.
		main.onOptionsItemSelected(new RoboMenuItem(menuItemId));
		Intent intent = shadowOf(main).getNextStartedActivity();
		try {
			// The launched class is loaded by name so any screen type can be built from its
			// intent; a missing class fails the test.
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list or grid of the pager's first page (artists). */
	private AbsListView firstPage(Activity activity) {
		// A page may be the list itself or a wrapper whose first child is the list; the first
		// match among the pager's children is returned.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.acation_bar_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof AbsListView)
				return (AbsListView) child;
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AbsListView)
				return (AbsListView) ((ViewGroup) child).getChildAt(0);
		}
		// A pager with no list among its children fails the test.
		throw new AssertionError("no page");
	}

	private List<String> texts(AbsListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	private List<String> artists() {
		// Reads the artists as the main screen's first fragment shows them after any blacklist
		// change.
		AbsListView grid = (AbsListView) showMain(0).findViewById(R.id.grid_view_fragment_grid);
		return texts(grid, R.id.titleText);
	}

	/** Ticks or unticks a row's box as a user's tap does. */
	private void tap(AbsListView list, int row) {
		CheckBox box = (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.ck_blacklist);
		box.setPressed(true);
		box.performClick();
		// The update started by the click gets main looper time before the caller checks it.
		idle();
	}

	@Test
	public void theBlacklistManagerBlacklistsAndRestoresAnArtist() {
		Activity manager = open(showMain(0), R.id.action_blacklist);
		assertEquals("Blacklist", manager.getActionBar().getTitle());
		AbsListView artists = firstPage(manager);
		// Both artists are listed, and Bob's box is unticked before any change.
		assertEquals("[Ann, Bob]", texts(artists, R.id.tv_name).toString());
		assertFalse(((CheckBox) artists.getAdapter().getView(1, null, artists).findViewById(R.id.ck_blacklist)).isChecked());

		// Ticking Bob hides him from the main artist grid.
		tap(artists, 1);
		assertEquals("[Ann]", artists().toString());
		// A new manager shows the box ticked, so the flag was stored rather than held only by the
		// old screen.
		AbsListView again = firstPage(open(showMain(0), R.id.action_blacklist));
		assertTrue(((CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.ck_blacklist)).isChecked());

		// Unticking returns Bob to the main grid.
		tap(again, 1);
		assertEquals("[Ann, Bob]", artists().toString());
	}

	@Test
	public void theArtImageGridsAndTheAudioListShowTheLibrary() {
		Activity art = open(showMain(0), R.id.action_art_images);
		assertEquals("Art images", art.getActionBar().getTitle());
		AbsListView artists = firstPage(art);
		assertEquals("[Ann, Bob]", texts(artists, R.id.titleText).toString());
		// Art image rows make the sub text invisible, which keeps its space in the layout.
		assertEquals(View.INVISIBLE, artists.getAdapter().getView(0, null, artists).findViewById(R.id.subText).getVisibility());

		// Fragment 3's menu opens the audio screen, which lists song titles with their stored
		// durations.
		Activity audio = open(showMain(3), R.id.action_audio);
		AbsListView songs = (AbsListView) audio.findViewById(R.id.blacklist_editor_listview);
		assertEquals("[Ann 1, Ann 2, Bob 1]", texts(songs, R.id.titleText).toString());
		assertEquals("[3:00, 3:00, 3:00]", texts(songs, R.id.rightSubText).toString());
	}
}
