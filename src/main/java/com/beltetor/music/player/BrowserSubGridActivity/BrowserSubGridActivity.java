/*
 * Shows a grid of album cards for the artist or album artist held in the shared Common.mMusicInfo,
 * under the header that BrowserLauncher passes in, and hands a tapped album back to
 * BrowserLauncher. The albums come from DBAccessHelper.getFragmentList, grouped by album and
 * artist and narrowed by the shared condition that the launcher set before starting this activity.
 */
package com.beltetor.music.player.BrowserSubGridActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.beltetor.music.player.Helpers.BrowserLauncher;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.model.AlbumsFragmentModel;
import com.velvanor.app.model.BaseModel;

import java.util.List;

/**
 * The albums of an artist or album artist under a header; an album opens its songs.
 */
public class BrowserSubGridActivity extends BaseFragmentActivity {

    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        mApp = (Common) getApplicationContext();
        setTheme();
        setContentView(R.layout.activity_browser_sub_grid);
        super.onCreate(savedInstanceState);
        metrics = getResources().getDisplayMetrics();
        initView();
        showHeaderImage();

        mGridView = (GridView) findViewById(R.id.browser_sub_grid_view);
        // 3 columns on a tablet in portrait, 4 on any landscape screen, 2 otherwise.
        mGridView.setNumColumns(mApp.isTabletInPortrait() ? 3
                : mApp.isPhoneInLandscape() || mApp.isTabletInLandscape() ? 4 : 2);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the id 8 the launcher keeps Common.mMusicInfo and adds album and artist
                // from the tapped card, so the songs list opens narrowed to that album of that
                // artist.
                BrowserLauncher.openSubBrowser(BrowserSubGridActivity.this, mFragmentId,
                        (BaseModel) parent.getItemAtPosition(position));
            }
        });

        try {
            List<BaseModel> albums = mApp.getDBAccessHelper().getFragmentList(AlbumsFragmentModel.class, mContext,
                    mApp.mMusicInfo.getCondition(), mFragmentId);
            mGridView.setAdapter(new BrowserSubGridAdapter(mContext, this, R.layout.grid_view_item, albums));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyKitKatTranslucency() {
    }
}
