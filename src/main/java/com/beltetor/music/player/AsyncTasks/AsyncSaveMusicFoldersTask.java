/*
 * Persists a folder-selection map off the UI thread: the constructor snapshots the map, and
 * doInBackground hands it to DBAccessHelper.saveMusicFolders, which replaces every saved folder
 * row with it.
 */
package com.beltetor.music.player.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.beltetor.music.player.Utils.Common;

import java.util.HashMap;

/**
 * Saves the music folders selection (path -> scan it) into the library database.
 */
public class AsyncSaveMusicFoldersTask extends AsyncTask<Void, Void, Void> {

    private final Common mApp;
    private final HashMap<String, Boolean> mMusicFolders;

    public AsyncSaveMusicFoldersTask(Context context, HashMap<String, Boolean> musicFolders) {
        mApp = (Common) context.getApplicationContext();
        // A copy, so changes the caller makes to its own map after construction do not reach the
        // save.
        mMusicFolders = new HashMap<String, Boolean>(musicFolders);
    }

    @Override
    protected Void doInBackground(Void... params) {
        mApp.getDBAccessHelper().saveMusicFolders(mMusicFolders);
        return null;
    }
}
