/*
 * Blacklist adapter for artists. Rows show only the model's title text with the subtitle hidden. A
 * tapped row sends a MusicInfo that holds just the artist name.
 */
package com.beltetor.music.player.SettingsActivity.BlacklistManager;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;

import java.util.List;

public class BlacklistedArtistsMultiselectAdapter extends BaseBlackAdapter {
    public BlacklistedArtistsMultiselectAdapter(Context context, List<BaseModel> items) {
        super(context, items);
    }

    @Override
    public void setSubName(TextView textView, String artist) {
        textView.setVisibility(View.INVISIBLE);
    }

    @Override
    void setTitle(TextView textView, BaseModel model) {
        textView.setText(((ListViewModel) model).getTitleText());
    }

    @Override
    MusicInfo getMusicInfo(CompoundButton checkbox) {
            // Only the artist tag is read. The album, genre and song id tags that getView also
            // stored are ignored here.
            MusicInfo info = new MusicInfo();
            info.setValue("artist", checkbox.getTag(R.string.artist).toString());
            return info;
    }
}
