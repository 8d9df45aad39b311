/*
 * Exercises the tag editor dialog under Robolectric against the app's music library database and
 * real MP3 files built by MusicLibraryFixture. Each test inserts rows into MusicLibraryTable that
 * point at those files. It opens the dialog either from the album grid's overflow menu or directly
 * with a selection condition and one argument, then ticks and edits fields and presses the neutral
 * button. It then checks both the database columns and the tags read back from the files with
 * jaudiotagger. Paused AsyncTasks run inline and idle() advances the main looper, so saving has
 * finished before any assertion runs.
 */
package com.velvanor.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.MusicLibraryFixture;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.MusicInfo;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TagsEditorDialogTest {

	private Common mApp;

	@Before
	public void setUp() {
		// The application object is the Common class, which supplies the database helper and the
		// current-fragment state that the tests set.
		mApp = (Common) RuntimeEnvironment.getApplication();
		// Running each paused AsyncTask's work directly on the calling thread means background
		// work started by the screens completes within the test's own calls.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * The title is passed twice alongside fixed "Ann" and "Pop" values. The tests later read the
	 * title and album tags back from the file.
	 */
	private File mp3(String title, String album) throws Exception {
		return MusicLibraryFixture.song("Music", title, title, "Ann", album, "Pop");
	}

	/**
	 * Only title, album and file_path are filled in, so other columns keep their defaults. The
	 * returned row id is what column() looks rows up by.
	 */
	private long addSong(File file, String title, String album) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("album", album);
		values.put("file_path", file.getPath());
		return mApp.getDBAccessHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
	}

	/**
	 * The column name is concatenated into the SQL while the id is bound as an argument, so only
	 * known column names are passed. The row is expected to exist.
	 */
	private String column(long id, String column) {
		Cursor cursor = mApp.getDBAccessHelper().getReadableDatabase().rawQuery(
				"select " + column + " from MusicLibraryTable where _id = ?", new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	private String fileTag(File file, FieldKey key) throws Exception {
		return AudioFileIO.read(file).getTag().getFirst(key);
	}

	/**
	 * Advancing the main looper's clock by 300 ms also runs tasks posted with short delays, not
	 * just those already due.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * A fresh row view is built from the adapter on each call, so it reflects the adapter's
	 * current data rather than an on-screen view.
	 */
	private String albumTitle(GridView albums, int row) {
		return ((TextView) albums.getAdapter().getView(row, null, albums).findViewById(R.id.titleText)).getText().toString();
	}

	@Test
	public void editTagsOfAnAlbumSavesTheRowsAndTheFilesAndShowsTheNewValue() throws Exception {
		File one = mp3("One", "Old");
		File two = mp3("Two", "Old");
		File other = mp3("Other", "Else");
		long idOne = addSong(one, "One", "Old");
		long idTwo = addSong(two, "Two", "Old");
		long idOther = addSong(other, "Other", "Else");

		// Set before the activity is built, so MainActivity starts on the fragment that shows the
		// album grid this test reads.
		mApp.setCurrentFragmentId(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		GridView albums = (GridView) main.findViewById(R.id.grid_view_fragment_grid);
		assertEquals("Old", albumTitle(albums, 1));
		// The overflow button of a freshly built row-1 view is clicked, and ShadowPopupMenu then
		// captures the popup it opens.
		albums.getAdapter().getView(1, null, albums).findViewById(R.id.overflowButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is invoked directly with the edit_tags item instead of tapping the
		// menu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.edit_tags));
		idle();
		// Only the album checkbox is ticked. The title field gets text but stays unticked, so the
		// checks at 115 and 119 prove unticked fields are not saved.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.album_checkbox)).setChecked(true);
		((EditText) dialog.findViewById(R.id.edit_album_field)).setText("New");
		((EditText) dialog.findViewById(R.id.edit_title_field)).setText("not ticked");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The grid is looked up again after saving, so the check reads whatever grid is on screen
		// then.
		albums = (GridView) main.findViewById(R.id.grid_view_fragment_grid);
		assertEquals("New", albumTitle(albums, 1));

		// Both "Old" rows and both files change, while the "Else" row and its file stay as they
		// were. This shows the edit reached only the album's songs.
		assertEquals("New", column(idOne, "album"));
		assertEquals("New", column(idTwo, "album"));
		assertEquals("One", column(idOne, "title"));
		assertEquals("Else", column(idOther, "album"));
		assertEquals("New", fileTag(one, FieldKey.ALBUM));
		assertEquals("New", fileTag(two, FieldKey.ALBUM));
		assertEquals("Two", fileTag(two, FieldKey.TITLE));
		assertEquals("Else", fileTag(other, FieldKey.ALBUM));
	}

	/** Opens the tag editor on the rows condition selects, ticks and edits the album when asked, and saves. */
	private void save(Activity activity, String condition, String value, boolean tickAlbum) {
		// The condition and its single argument choose the rows to edit. The dialog is shown
		// through the framework fragment manager of the given activity.
		new TagsEditorDialog(activity, condition, new String[] { value }).show(activity.getFragmentManager(), null);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.album_checkbox)).setChecked(tickAlbum);
		((EditText) dialog.findViewById(R.id.edit_album_field)).setText("New");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
	}

	@Test
	public void nothingTickedSavesNothingAndAPlaylistEditReachesOnlyItsSongs() throws Exception {
		File one = mp3("One", "Old");
		File two = mp3("Two", "Old");
		long idOne = addSong(one, "One", "Old");
		long idTwo = addSong(two, "Two", "Old");
		// The playlist id comes back as a String and is later used as the selection argument for
		// "_id = ?".
		String playlist = mApp.getDBAccessHelper().addPlaylist("Road");
		MusicInfo songOne = new MusicInfo();
		songOne.setValue("_id", String.valueOf(idOne));
		mApp.getDBAccessHelper().addToPlaylist(playlist, songOne);
		// an empty selection adds nothing
		mApp.getDBAccessHelper().addToPlaylist(playlist, new MusicInfo());
		Activity activity = Robolectric.setupActivity(Activity.class);

		// With the album box unticked, the typed "New" is ignored and the row and file keep "Old".
		save(activity, "album = ?", "Old", false);
		assertEquals("Old", column(idOne, "album"));
		assertEquals("Old", fileTag(one, FieldKey.ALBUM));

		// With the current fragment title set to playlists, the "_id = ?" condition takes the
		// playlist id. The checks show that only song one, the playlist's member, is changed,
		// while song two keeps "Old".
		mApp.mCurrentFragmentTitle = "playlists";
		save(activity, "_id = ?", playlist, true);
		assertEquals("New", column(idOne, "album"));
		assertEquals("New", fileTag(one, FieldKey.ALBUM));
		assertEquals("Old", column(idTwo, "album"));
		assertEquals("Old", fileTag(two, FieldKey.ALBUM));
	}

	@Test
	public void anEditorOpenWhenTheScreenIsRecreatedClosesWithoutACrash() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		new TagsEditorDialog(screen.get(), "album = ?", new String[] { "Old" }).show(screen.get().getFragmentManager(), "tags");
		idle();
		// recreate destroys and rebuilds the activity while the dialog is showing. The test passes
		// only if this does not throw and no fragment tagged "tags" is restored.
		screen.recreate();
		idle();
		assertNull(screen.get().getFragmentManager().findFragmentByTag("tags"));
	}
}
