/*
 * Browses the device's external storage as a folder list, starting at its root. openFolder fills
 * mEntries and the shown names in step, so a list position maps straight to its File: first "..",
 * then visible sub-folders, then audio files. A tapped folder runs openFolder again; a tapped file
 * is played as a one-song library query by its path.
 */
package com.beltetor.music.player.FoldersFragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetor.music.player.Helpers.PlaybackKickstarter;
import com.beltetor.music.player.Services.BuildMusicLibraryService;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.MusicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folders browser (main-screen id 7): a folder's sub-folders, then its songs. A sub-folder opens
 * it, ".." goes up, a song plays.
 */
public class FilesFoldersFragment extends Fragment {

    private Common mApp;
    private File mCurrentDir;
    /**
     * Parallel to the adapter's names: index n here is the file shown in row n.
     */
    private final List<File> mEntries = new ArrayList<File>();
    private TextView mPathText;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_files_folders, container, false);
        mApp = (Common) getActivity().getApplicationContext();
        mPathText = (TextView) rootView.findViewById(R.id.files_folders_path);
        mListView = (ListView) rootView.findViewById(R.id.files_folders_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mEntries.get(position);
                if (file.isDirectory()) {
                    openFolder(file);
                } else {
                    MusicInfo song = new MusicInfo();
                    // Only file_path is set, so the condition selects the library song with that
                    // path. If that song was never scanned or is blacklisted, the list is empty
                    // and initPlayback plays nothing.
                    song.setValue("file_path", file.getAbsolutePath());
                    mApp.getPlaybackKickstarter().initPlayback(getActivity(), song.getCondition(), PlaybackKickstarter.PLAY_ALL_SONGS, 0, true, false);
                }
            }
        });
        openFolder(Environment.getExternalStorageDirectory());
        return rootView;
    }

    public void openFolder(File dir) {
        mCurrentDir = dir;
        mEntries.clear();
        List<String> names = new ArrayList<String>();
        // "..", mapped to the parent folder, is left out at the storage root and at a filesystem
        // root, so ".." never leads up from the storage root.
        if (dir.getParentFile() != null && !dir.equals(Environment.getExternalStorageDirectory())) {
            mEntries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles returns null for an unreadable folder; then only ".." is listed.
        File[] files = dir.listFiles();
        if (files != null) {
            // Files sort by path name, which on Android compares case-sensitively, so "Zed" sorts
            // before "abc".
            Arrays.sort(files);
            for (File file : files) {
                // Two passes over the sorted array put all folders before all files; hidden
                // folders are skipped.
                if (file.isDirectory() && !file.isHidden()) {
                    mEntries.add(file);
                    names.add(file.getName() + "/");
                }
            }
            for (File file : files) {
                // A file shows only when BuildMusicLibraryService.isAudioFile accepts its name.
                if (file.isFile() && BuildMusicLibraryService.isAudioFile(file.getName())) {
                    mEntries.add(file);
                    names.add(file.getName());
                }
            }
        }
        mPathText.setText(dir.getAbsolutePath());
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
