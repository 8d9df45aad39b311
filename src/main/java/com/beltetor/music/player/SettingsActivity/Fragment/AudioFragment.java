/*
 * Shows a settings list built from the application object's current display list, using a
 * SettingAudioAdapter over a gradient background. The screen reuses the blacklist editor layout
 * and its list view, so that list must already be filled before this view is created.
 */
package com.beltetor.music.player.SettingsActivity.Fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.SettingsActivity.SettingAdapter.SettingAudioAdapter;
import com.beltetor.music.player.Utils.Common;

public class AudioFragment extends Fragment {
    Common mApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_blacklist_editor, null);

        // The application object is cast to Common because the adapter takes it and the rows come
        // from its mCurrentDisplayList.
        mApp = (Common)getActivity().getApplicationContext();

        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // the deprecated setBackgroundDrawable with the same gradient.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(UIElementsHelper.getBackgroundGradientDrawable(getActivity()));
        }
        else {
            rootView.setBackgroundDrawable(UIElementsHelper.getBackgroundGradientDrawable(getActivity()));
        }

        ListView listView = (ListView)rootView.findViewById(R.id.blacklist_editor_listview);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(new SettingAudioAdapter(mApp, getActivity(), R.layout.list_view_sub_browser_item, mApp.mCurrentDisplayList));

        return rootView;
    }
}
