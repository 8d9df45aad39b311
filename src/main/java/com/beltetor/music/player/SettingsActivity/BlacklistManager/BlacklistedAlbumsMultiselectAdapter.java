/*
 * Blacklist adapter for albums. The row title is the model's title text, and the base class's
 * artist subtitle is kept. A tapped row is keyed by album name together with its artist.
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

class BlacklistedAlbumsMultiselectAdapter extends BaseBlackAdapter {
    public BlacklistedAlbumsMultiselectAdapter(Context context, List<BaseModel> items) {
        super(context, items);
    }

    @Override
    void setTitle(TextView textView, BaseModel model) {
        textView.setText(((ListViewModel) model).getTitleText());
    }

    @Override
    MusicInfo getMusicInfo(CompoundButton checkbox) {
            // Both tags were set from the row's model in getView. toString turns the stored Object
            // tags back into strings.
            MusicInfo info = new MusicInfo();
            info.setValue("album", checkbox.getTag(R.string.album).toString());
            info.setValue("artist", checkbox.getTag(R.string.artist).toString());
            return info;
    }
}
