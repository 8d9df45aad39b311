/*
 * Lists the visible top-level folders of external storage as a multiple-choice list and records
 * which ones are checked. A map from absolute path to checked flag holds the choice, and a sorted
 * list of the same paths fixes each row's position. Both are built together on first use, so every
 * path in the list has a map entry. Clicks write the row's new checked state back into the map.
 */
package com.beltetor.music.player.WelcomeActivity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crawlbuzz.mplay.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The folders of the music storage, each with a check box: checked folders are scanned into the library.
 */
public class MusicFoldersSelectionFragment extends Fragment {

    private HashMap<String, Boolean> mMusicFolders;
    private List<String> mFolderPaths;

    /**
     * Every folder of the storage root, checked unless the user unchecked it.
     */
    public HashMap<String, Boolean> getMusicFoldersHashMap() {
        if (mMusicFolders == null) {
            mMusicFolders = new HashMap<String, Boolean>();
            mFolderPaths = new ArrayList<String>();
            // listFiles returns null when the root cannot be read, which leaves both collections
            // empty and the list blank.
            File[] files = Environment.getExternalStorageDirectory().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && !file.isHidden()) {
                        mFolderPaths.add(file.getAbsolutePath());
                        mMusicFolders.put(file.getAbsolutePath(), true);
                    }
                }
            }
            // Only the path list is sorted, because row positions come from it. With /sdcard/Music
            // and /sdcard/Download, Download is row 0 and Music is row 1.
            Collections.sort(mFolderPaths);
        }
        return mMusicFolders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_folders_selection, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.music_folders_list);

        getMusicFoldersHashMap();
        List<String> names = new ArrayList<String>();
        for (String path : mFolderPaths) {
            names.add(new File(path).getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < mFolderPaths.size(); i++) {
            listView.setItemChecked(i, mMusicFolders.get(mFolderPaths.get(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView toggles the row before calling this listener, so isItemChecked
                // already holds the new state.
                mMusicFolders.put(mFolderPaths.get(position), listView.isItemChecked(position));
            }
        });
        return rootView;
    }
}
