/*
 * Shows the main-screen category given in the "FragmentId" argument as a grid of cards and hands
 * taps to BrowserLauncher. The view is wired up at once. The cards are bound later by the initView
 * runnable, which wraps the shared mApp.mCurrentDisplayList; AsyncRunQuery is started just after
 * the runnable is set.
 */
package com.beltetor.music.player.GridViewFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.beltetor.music.player.Helpers.BrowserLauncher;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.BaseMainFragment;
import com.velvanor.app.model.BaseModel;

/**
 * A main-screen category (the "FragmentId" argument) as a grid of cards.
 */
public class GridViewFragment extends BaseMainFragment {

    private GridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_grid_view, container, false);
        mActivity = (BaseFragmentActivity) getActivity();
        mContext = getActivity();
        mApp = (Common) mContext.getApplicationContext();
        mFragmentId = getArguments().getInt("FragmentId");

        mGridView = (GridView) mRootView.findViewById(R.id.grid_view_fragment_grid);
        // 3 columns on a tablet in portrait, 4 in any landscape, 2 on a phone in portrait.
        if (mApp.isTabletInPortrait()) {
            mGridView.setNumColumns(3);
        } else if (mApp.isPhoneInLandscape() || mApp.isTabletInLandscape()) {
            mGridView.setNumColumns(4);
        } else {
            mGridView.setNumColumns(2);
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The category id tells BrowserLauncher which kind of card was tapped and which
                // sub-browser to open.
                BrowserLauncher.openSubBrowser(getActivity(), mFragmentId, (BaseModel) parent.getItemAtPosition(position));
            }
        });

        initView = new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the fragment is detached; binding is then skipped.
                if (!isAdded())
                    return;
                // The adapter is built from whatever the shared display list holds when this runs.
                mAdapter = new GridViewCardsAdapter(mContext, GridViewFragment.this, R.layout.grid_view_item,
                        mApp.mCurrentDisplayList);
                mGridView.setAdapter(mAdapter);
            }
        };
        new AsyncRunQuery().execute();
        return mRootView;
    }
}
