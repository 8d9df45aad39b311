/*
 * Shows one main-screen category as a ListView. onCreateView wires up the list and its tap
 * handling, prepares an initView runnable, and starts AsyncRunQuery. The runnable builds the
 * adapter over the application's mCurrentDisplayList. A tap either plays that list or opens a
 * sub-browser for the tapped item.
 */
package com.beltetor.music.player.ListViewFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltetor.music.player.Helpers.BrowserLauncher;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.BaseMainFragment;
import com.velvanor.app.model.BaseModel;

/**
 * A main-screen category (the "FragmentId" argument) as a list.
 */
public class ListViewFragment extends BaseMainFragment {

    private ListView mListView;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment; onCreateView
     * then takes the activity from getActivity.
     */
    public ListViewFragment() {
    }

    public ListViewFragment(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        mActivity = (BaseFragmentActivity) getActivity();
        mContext = getActivity();
        mApp = (Common) mContext.getApplicationContext();
        // The arguments must carry FragmentId; if no arguments bundle is set, this call throws.
        mFragmentId = getArguments().getInt("FragmentId");

        mListView = (ListView) mRootView.findViewById(R.id.list_view_fragment_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For fragment id 3, the adapter is built over the same mCurrentDisplayList, so
                // the row position is the index of the tapped song in the list handed to playback.
                if (mFragmentId == 3) {
                    mApp.getPlaybackKickstarter().playSongList(mContext, mApp.mCurrentDisplayList, position);
                    return;
                }
                // Every other category sends the tapped row, which must be a BaseModel, to the
                // sub-browser together with the category id.
                BrowserLauncher.openSubBrowser(getActivity(), mFragmentId, (BaseModel) parent.getItemAtPosition(position));
            }
        });

        initView = new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the fragment has left its activity; returning then
                // avoids building an adapter on a context the fragment no longer holds.
                if (!isAdded())
                    return;
                mAdapter = new ListViewCardsAdapter(mContext, ListViewFragment.this, R.layout.list_view_item,
                        mApp.mCurrentDisplayList);
                mListView.setAdapter(mAdapter);
            }
        };
        new AsyncRunQuery().execute();
        return mRootView;
    }
}
