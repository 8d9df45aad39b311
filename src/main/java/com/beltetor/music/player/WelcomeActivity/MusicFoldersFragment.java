/*
 * Welcome page that nests the folder selection list inside its own layout. The selection fragment
 * is created once with this page and kept in a field, so the welcome flow can read the user's
 * choices even after the view is rebuilt.
 */
package com.beltetor.music.player.WelcomeActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crawlbuzz.mplay.android.R;

/**
 * Welcome page 1: hosts the music folders selection.
 */
public class MusicFoldersFragment extends Fragment {

    private final MusicFoldersSelectionFragment mMusicFoldersSelectionFragment = new MusicFoldersSelectionFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_folders, container, false);
        // Uses replace rather than add, so rebuilding the view does not stack a second copy in the
        // container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.music_folders_selection_container, mMusicFoldersSelectionFragment)
                .commit();
        return rootView;
    }

    public MusicFoldersSelectionFragment getMusicFoldersSelectionFragment() {
        return mMusicFoldersSelectionFragment;
    }
}
