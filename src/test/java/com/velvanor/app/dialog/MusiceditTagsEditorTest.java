package com.velvanor.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MusiceditTagsEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Common mApp;

	@Before
	public void setUp() {
		mApp = (Common) RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A short MPEG-1 layer III file of silent frames, tagged with title and album. */
	private File mp3(String title, String album) throws Exception {
		File file = new File(folder.getRoot(), title + ".mp3");
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x00;
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < 40; i++)
			out.write(frame);
		out.close();
		AudioFile audioFile = AudioFileIO.read(file);
		Tag tag = audioFile.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ALBUM, album);
		audioFile.commit();
		return file;
	}

	private long addSong(File file, String title, String album) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("album", album);
		values.put("file_path", file.getPath());
		return mApp.getDBAccessHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
	}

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

	@Test
	public void editingTheAlbumOfAnAlbumSavesTheRowsAndTheFiles() throws Exception {
		File one = mp3("One", "Old");
		File two = mp3("Two", "Old");
		File other = mp3("Other", "Else");
		long idOne = addSong(one, "One", "Old");
		long idTwo = addSong(two, "Two", "Old");
		long idOther = addSong(other, "Other", "Else");

		Activity activity = Robolectric.setupActivity(Activity.class);
		new TagsEditorDialog(activity, "album = ?", new String[] { "Old" }).show(activity.getFragmentManager(), null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.album_checkbox)).setChecked(true);
		((EditText) dialog.findViewById(R.id.edit_album_field)).setText("New");
		((EditText) dialog.findViewById(R.id.edit_title_field)).setText("not ticked");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("New", column(idOne, "album"));
		assertEquals("New", column(idTwo, "album"));
		assertEquals("One", column(idOne, "title"));
		assertEquals("Else", column(idOther, "album"));
		assertEquals("New", fileTag(one, FieldKey.ALBUM));
		assertEquals("New", fileTag(two, FieldKey.ALBUM));
		assertEquals("Two", fileTag(two, FieldKey.TITLE));
		assertEquals("Else", fileTag(other, FieldKey.ALBUM));
	}
}
