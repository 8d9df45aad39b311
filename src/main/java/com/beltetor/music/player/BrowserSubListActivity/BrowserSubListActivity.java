/*
 * Lists the songs that the shared Common.mMusicInfo condition selects, under the launcher's
 * header, and plays the shown list from the tapped row. onCreate builds the view, then refreshList
 * queries DBAccessHelper.getFragmentList with this screen's fragment id (4 for a playlist in entry
 * order, otherwise songs by title) and binds both the adapter and the click handler.
 */
package com.beltetor.music.player.BrowserSubListActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.SongsFragmentModel;

import java.util.List;

/**
 * The songs of an album, a genre or a playlist under a header.
 */
public class BrowserSubListActivity extends BaseFragmentActivity {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        mApp = (Common) getApplicationContext();
        setTheme();
        setContentView(R.layout.activity_browser_sub_list);
        super.onCreate(savedInstanceState);
        metrics = getResources().getDisplayMetrics();
        initView();
        showHeaderImage();

        mListView = (ListView) findViewById(R.id.browser_sub_list_view);
        refreshList();
    }

    /**
     * Lists the songs, also after the tag editor has saved. A row's overflow menu narrows the
     * shared condition to its song, so that is undone first.
     */
    public void refreshList() {
        // Clearing _id drops the single-song narrowing, so the query returns the whole album,
        // genre or playlist again.
        mApp.mMusicInfo.setValue("_id", null);
        try {
            // Final so the click listener plays exactly the list this adapter shows; a tap on row
            // 2 queues every listed song and starts at the third.
            final List<BaseModel> songs = mApp.getDBAccessHelper().getFragmentList(SongsFragmentModel.class, mContext,
                    mApp.mMusicInfo.getCondition(), mFragmentId);
            mListView.setAdapter(new BrowserSubListAdapter(mContext, this, R.layout.list_view_sub_browser_item, songs));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mApp.getPlaybackKickstarter().playSongList(mContext, songs, position);
                }
            });
        } catch (InstantiationException e) {
            // On a reflection failure the list keeps its previous adapter, or has none on the
            // first call.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyKitKatTranslucency() {
    }
}
