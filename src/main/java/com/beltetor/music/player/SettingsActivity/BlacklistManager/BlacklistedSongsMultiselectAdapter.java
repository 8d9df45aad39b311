/*
 * Blacklist adapter for single songs. Rows keep the base class's artist subtitle, and a tapped row
 * is keyed by the song's _id only.
 */
package com.beltetor.music.player.SettingsActivity.BlacklistManager;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;

import java.util.List;

public class BlacklistedSongsMultiselectAdapter extends BaseBlackAdapter {
    public BlacklistedSongsMultiselectAdapter(Context context, List<BaseModel> items) {
        super(context, items);
    }

    @Override
    void setTitle(TextView textView, BaseModel model) {
        textView.setText(((ListViewModel) model).getTitleText());
    }

    @Override
    MusicInfo getMusicInfo(CompoundButton checkbox) {
        // The song id tag is the empty string when the model had no _id field. That empty value is
        // what gets sent.
        MusicInfo info = new MusicInfo();

        info.setValue("_id", checkbox.getTag(R.string.song_id).toString());
        return info;
    }
}
