/*
 * Edits the tags of every song in MusicLibraryTable matched by a selection clause and its
 * arguments. onCreateDialog binds eight fields, each an EditTagModel keyed by its column name, to
 * the inflated layout, and Save starts AsyncSaveTagsTask. That task collects the matching file
 * paths first, bulk-updates the edited columns, then writes the edited fields into each audio file
 * with jaudiotagger and updates that file's row again before refreshing the host screen. Only the
 * constructors that take an Activity give a working dialog; one built with the no-argument
 * constructor closes itself in onCreate.
 */
package com.velvanor.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.BrowserSubListActivity.BrowserSubListActivity;
import com.beltetor.music.player.DBHelpers.DBAccessHelper;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.model.EditTagModel;
import com.velvanor.app.model.MusicInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

public class TagsEditorDialog extends DialogFragment  {

	/**
	 * Maps each column name to its field editor; the entries decide which columns and tag fields a
	 * save writes. It is filled in onCreateDialog.
	 */
	private HashMap<String, EditTagModel> map = new HashMap<String, EditTagModel>();
	private Common mApp;
	private DialogFragment dialogFragment;
	private MusicInfo musicInfo;
	private String editTagCondition;
	private String[] conditionValue;
	private Activity parentActivity;
	private View rootView;
	class AsyncSaveTagsTask extends AsyncTask<String, String, String> {

           /**
            * The activity refreshed after saving, taken from getActivity() when Save is tapped.
            */
           Activity mActivity;
		public AsyncSaveTagsTask(Activity activity){
			this.mActivity = activity;
		}

		/**
		 * Reads the file's tag, lets each edited model write its field into it, commits the file,
		 * then updates the row with that file_path using the values the models return. A file with
		 * no tag is left untouched, both file and row.
		 */
		public void setTag( String path ) throws CannotWriteException,
			TagException,
			ReadOnlyFileException,
			CannotReadException,
			InvalidAudioFrameException,
			IOException {
		 
			AudioFile f = null;
			File file = new File(path);
		 
			f = AudioFileIO.read( file );
			Tag tag = f.getTag();
			// Sets jaudiotagger's Android option before the tag is written back.
			TagOptionSingleton.getInstance().setAndroid(true);
			
			if( tag != null ) {			
				// Single quotes are doubled because the path is pasted into the where clause as a
				// SQL string literal; for example, a path ending it's.mp3 becomes it''s.mp3 inside
				// the quotes.
				if (path.contains("'")){
					path = path.replace("'", "''");
				}
				String where = "file_path" + "="+"'"+path+"'";
				ContentValues cv = new ContentValues();
				
					for (HashMap.Entry<String, EditTagModel> entry : map.entrySet()) {
						String key = entry.getKey();
						EditTagModel value = entry.getValue();
					if (value.edited) {
						// setField writes the edit into the tag and returns the value stored for
						// this column; every edited key is included here, comments and producers
						// as well.
						cv.put(key, value.setField(tag));
					}
				}
				f.setTag(tag);
				f.commit();
				TagsEditorDialog.this.mApp.getDBAccessHelper().getWritableDatabase().update(
						"MusicLibraryTable",
						cv,    // New values
						where, null);
			}
		}

		@Override
		protected String doInBackground(String ... song_path){
			// The files are found before the rows change, since an edited field may be the one
			// the condition selects on.
			// A song of an opened playlist (a sub-list) is edited by its own _id.
			boolean byPlaylist = TagsEditorDialog.this.mApp.mCurrentFragmentTitle == "playlists" && mActivity instanceof MainActivity;
			// With byPlaylist the condition is wrapped by playlistSongsWhere but the same
			// arguments are passed; only file_path is read.
			Cursor cursor = TagsEditorDialog.this.mApp.getDBAccessHelper().getReadableDatabase().query("MusicLibraryTable",
					new String[] { "file_path" },
					byPlaylist ? DBAccessHelper.playlistSongsWhere(TagsEditorDialog.this.editTagCondition)
							: TagsEditorDialog.this.editTagCondition,
					TagsEditorDialog.this.conditionValue, null, null, null);
			List<String> paths = new ArrayList<String>();
			while (cursor.moveToNext())
				paths.add(cursor.getString(0));
			cursor.close();

			ContentValues values = new ContentValues();
			// Only edited fields go into the bulk values, leaving out comments, total_track and
			// producers; those reach the database only through the per-file update in setTag.
			for (HashMap.Entry<String, EditTagModel> entry : TagsEditorDialog.this.map.entrySet()) {
				String key = entry.getKey();
				EditTagModel value = entry.getValue();

					//not support these 3 values now
					if (value.edited && ((key == "comments") | (key == "total_track") | (key == "producers")) == false) {
						values.put(key, value.getText());
					}
			}

			//edit tag by folders or artist, album,
				// With no row field ticked there is nothing to update, and update throws on no values.
				if(values.size() == 0) {
					// nothing for the rows
				}
				else if(!byPlaylist) {
					TagsEditorDialog.this.mApp.getDBAccessHelper().getWritableDatabase().update("MusicLibraryTable",
							values,
							TagsEditorDialog.this.editTagCondition,
							TagsEditorDialog.this.conditionValue);
				}
				else {
					//edit tag by playlist
					TagsEditorDialog.this.mApp.getDBAccessHelper().
							updateMusicInfoByPlaylist(values,TagsEditorDialog.this.editTagCondition,
									TagsEditorDialog.this.conditionValue);
				}
			// The files change only when a field is ticked.
			boolean ticked = false;
			// Unlike values, this counts comments and producers too, so editing only those still
			// rewrites the files.
			for (EditTagModel model : TagsEditorDialog.this.map.values())
				ticked |= model.edited;
			for (String path : ticked ? paths : new ArrayList<String>()) {
				try {
					setTag(path);
				} catch (Exception e) {
					// A file that can't be read or written keeps its tags; its row is updated above.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The main screen lists its category again, a sub-list its songs, with the saved values.
			if (mActivity instanceof MainActivity)
				((MainActivity) mActivity).refreshScreen();
			else if (mActivity instanceof BrowserSubListActivity)
				((BrowserSubListActivity) mActivity).refreshList();
		}

	}
	
	/**
	 * Edits with a newly created MusicInfo, so every field starts from that object's values.
	 */
	public TagsEditorDialog(
			Context context,
			String editTagCondition,
			String[] conditionValue){
		this(context, new MusicInfo(), editTagCondition, conditionValue);
		return;
	}

	/**
	 * context must be an Activity. The layout is inflated here so onCreateDialog only wires up
	 * the views.
	 */
	public TagsEditorDialog(
			Context context,
			MusicInfo value,
			String editTagCondition,
			String[] conditionValue){
		this.musicInfo = value;
		this.parentActivity = (Activity) context;
		this.mApp = (Common) parentActivity.getApplication();
		this.conditionValue = conditionValue;
		LayoutInflater inflater = parentActivity.getLayoutInflater();
		this.rootView =
				inflater.inflate(R.layout.fragment_edit_id3_artist_album_dialog, null);

		this.editTagCondition = editTagCondition;
	}

	/**
	 * Used when the framework restores the dialog; with no rows to edit, it closes again.
	 */
	public TagsEditorDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// parentActivity is null only after the no-argument constructor; turning off showsDialog
		// keeps onCreateDialog from building a dialog with a null activity and views.
		if (parentActivity == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept so the Cancel listener can dismiss this fragment.
		dialogFragment = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(R.string.edit_tags);

		builder.setView(rootView);

		// Each entry pairs a text field and checkbox with the song's current value and a
		// jaudiotagger field key; the map key is the MusicLibraryTable column.
		this.map.put("title", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_title_field), rootView.findViewById(R.id.title_checkbox), this.musicInfo.song_title,
				FieldKey.TITLE));

		this.map.put("artist", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_artist_field), rootView.findViewById(R.id.artist_checkbox), this.musicInfo.song_artist,
				FieldKey.ARTIST));

		this.map.put("album", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_album_field), rootView.findViewById(R.id.album_checkbox), this.musicInfo.song_album,
				FieldKey.ALBUM));

		this.map.put("album_artist", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_album_artist_field), rootView.findViewById(R.id.album_artist_checkbox), this.musicInfo.song_album_artist,
				FieldKey.ALBUM_ARTIST));


		this.map.put("genre", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_genre_field), rootView.findViewById(R.id.genre_checkbox), this.musicInfo.song_genre,
				FieldKey.GENRE));

		this.map.put("producers", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_producer_field), rootView.findViewById(R.id.producer_checkbox), this.musicInfo.song_producers,
				FieldKey.PRODUCER));

		this.map.put("year", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_year_field), rootView.findViewById(R.id.year_checkbox), this.musicInfo.song_year,
				FieldKey.YEAR));

		this.map.put("comments", new EditTagModel(parentActivity,
				rootView.findViewById(R.id.edit_comment_field), rootView.findViewById(R.id.comment_checkbox), this.musicInfo.song_comments,
				FieldKey.COMMENT));

		builder.setNeutralButton(R.string.save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The task takes no paths and queries them itself, so it runs with an empty array;
				// getActivity is read at tap time and is the activity refreshed afterwards.
				AsyncSaveTagsTask asyncSaveTagsTask = new AsyncSaveTagsTask(getActivity());
				asyncSaveTagsTask.execute(new String[0]);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogFragment.dismiss();
			}
		});
		return builder.create();
	}
}
