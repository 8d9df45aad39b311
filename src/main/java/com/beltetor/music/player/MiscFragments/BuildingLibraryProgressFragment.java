/*
 * Shows the library build's progress as a bar and a caption in a condensed font. The service
 * pushes counts into setProgress, which ignores calls made before the view exists.
 */
package com.beltetor.music.player.MiscFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.crawlbuzz.mplay.android.R;

/**
 * Welcome page 4: the progress of BuildMusicLibraryService.
 */
public class BuildingLibraryProgressFragment extends Fragment {

    private ProgressBar mProgressBar;
    private TextView mProgressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_building_library_progress, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.building_library_progress);
        mProgressText = (TextView) rootView.findViewById(R.id.building_library_text);
        // The font comes from the shared cache, so recreating this page does not load the font
        // file again.
        mProgressText.setTypeface(TypefaceHelper.getTypeface(getActivity(), "RobotoCondensed-Light"));
        return rootView;
    }

    /**
     * Shows that current of total audio files are in the library.
     */
    public void setProgress(int current, int total) {
        // Updates can arrive before onCreateView has run; those are dropped, and the next update
        // fills the bar.
        if (mProgressBar == null)
            return;
        // Setting the max first keeps the new progress from being clamped to the previous max.
        mProgressBar.setMax(total);
        mProgressBar.setProgress(current);
        mProgressText.setText(getString(R.string.building_library_progress, current, total));
    }
}
