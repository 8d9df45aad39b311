/*
 * Builds the library on an AsyncTask. The task walks the saved music folders for files with audio
 * extensions, then clears the library table and inserts one row per readable file, all inside one
 * transaction. Each file tried is reported to the welcome progress page. When the task finishes,
 * it clears the first-run flag, starts the main screen in a fresh task, and stops the service.
 */
package com.beltetor.music.player.Services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.beltetor.music.player.DBHelpers.DBAccessHelper;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Utils.Common;
import com.beltetor.music.player.WelcomeActivity.WelcomeActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds MusicLibraryTable from the audio files in the chosen music folders and their tags, shows
 * the progress on WelcomeActivity's progress page, then opens the main screen.
 */
public class BuildMusicLibraryService extends Service {

    /**
     * Matched against the end of the lower-cased file name, so "Song.MP3" counts as audio.
     */
    private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".m4a", ".flac", ".ogg", ".wav", ".wma", ".aif", ".aiff" };

    private Common mApp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application object is stored here, before the task that uses it is started.
        mApp = (Common) getApplicationContext();
        new AsyncBuildLibraryTask().execute();
        return START_NOT_STICKY;
    }

    /**
     * Audio files under the checked folders (all of the storage when nothing was saved), skipping
     * the unchecked ones.
     */
    private List<File> getAudioFiles() {
        HashMap<String, Boolean> folders = mApp.getDBAccessHelper().getMusicFolders();
        List<File> files = new ArrayList<File>();
        // With no saved folders, the whole external storage is scanned, and the loop below has
        // nothing to visit.
        if (folders.isEmpty()) {
            collectAudioFiles(Environment.getExternalStorageDirectory(), folders, files);
        }
        for (Map.Entry<String, Boolean> folder : folders.entrySet()) {
            // Only folders saved as checked are scanned, each from its own root.
            if (folder.getValue()) {
                collectAudioFiles(new File(folder.getKey()), folders, files);
            }
        }
        return files;
    }

    private void collectAudioFiles(File dir, HashMap<String, Boolean> folders, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory, which ends that
        // branch.
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                // A subfolder with its own saved entry is never entered from its parent. An
                // unchecked one stays out, and a checked one is scanned by its own pass of the
                // loop, so its files are not added twice.
                if (!folders.containsKey(child.getAbsolutePath()))
                    collectAudioFiles(child, folders, files);
            } else if (isAudioFile(child.getName())) {
                files.add(child);
            }
        }
    }

    public static boolean isAudioFile(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension))
                return true;
        }
        return false;
    }

    /**
     * The library row of one audio file: its tags, or the file name as title when it has none.
     */
    public static ContentValues readSong(File file) throws Exception {
        // The library's Android option is set on the shared singleton before every read.
        TagOptionSingleton.getInstance().setAndroid(true);
        // Throws for files the tag library cannot read; the build task catches these and skips the
        // file.
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTag();

        ContentValues values = new ContentValues();
        String title = null;
        if (tag != null) {
            title = tag.getFirst(FieldKey.TITLE);
            values.put("artist", tag.getFirst(FieldKey.ARTIST));
            values.put("album", tag.getFirst(FieldKey.ALBUM));
            values.put("album_artist", tag.getFirst(FieldKey.ALBUM_ARTIST));
            values.put("genre", tag.getFirst(FieldKey.GENRE));
            values.put("year", tag.getFirst(FieldKey.YEAR));
            values.put("track_number", tag.getFirst(FieldKey.TRACK));
            values.put("producers", tag.getFirst(FieldKey.PRODUCER));
            values.put("comments", tag.getFirst(FieldKey.COMMENT));
        }
        // A missing or empty title falls back to the file name without its extension; e.g. "Track
        // 01.mp3" becomes "Track 01".
        if (title == null || title.isEmpty()) {
            title = file.getName().substring(0, file.getName().lastIndexOf('.'));
        }
        values.put("title", title);

        int seconds = audioFile.getAudioHeader().getTrackLength();
        // The track length in seconds becomes m:ss; e.g. 245 seconds gives 245 / 60 = 4 and 245 %
        // 60 = 5, so "4:05".
        values.put("duration", String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        values.put("file_path", file.getAbsolutePath());
        values.put("last_modified", String.valueOf(file.lastModified()));
        values.put("added_timestamp", String.valueOf(System.currentTimeMillis()));
        values.put("play_count", "0");
        values.put("source", "local");
        values.put("deleted", "0");
        return values;
    }

    class AsyncBuildLibraryTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<File> files = getAudioFiles();
            SQLiteDatabase db = mApp.getDBAccessHelper().getWritableDatabase();
            // The delete and every insert share one transaction, so the old rows stay unless the
            // whole loop reaches setTransactionSuccessful.
            db.beginTransaction();
            try {
                // Clearing the table first makes every run a full rebuild, not an update.
                db.delete(DBAccessHelper.MUSIC_LIBRARY_TABLE, null, null);
                for (int i = 0; i < files.size(); i++) {
                    // A failure on one file is caught here, so the loop goes on and the
                    // transaction can still commit.
                    try {
                        db.insert(DBAccessHelper.MUSIC_LIBRARY_TABLE, null, readSong(files.get(i)));
                    } catch (Exception e) {
                        // not a readable audio file: left out of the library
                        e.printStackTrace();
                    }
                    // Counts files tried, readable or not; e.g. the third of 40 files reports (3,
                    // 40).
                    publishProgress(i + 1, files.size());
                }
                db.setTransactionSuccessful();
            } finally {
                // Runs even when an unexpected exception escapes; if setTransactionSuccessful was
                // never reached, the delete is rolled back.
                db.endTransaction();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread; progress reaches the page only through WelcomeActivity's
            // static field and is dropped while that field is null.
            if (WelcomeActivity.mBuildingLibraryProgressFragment != null)
                WelcomeActivity.mBuildingLibraryProgressFragment.setProgress(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared once the task has finished, whatever the number of files that could be read.
            mApp.getSharedPreferences().edit().putBoolean(Common.FIRST_RUN, false).commit();

            Intent intent = new Intent(BuildMusicLibraryService.this, MainActivity.class);
            // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK removes the
            // welcome screens beneath the main screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The service stops itself once the main screen has been started.
            stopSelf();
        }
    }
}
