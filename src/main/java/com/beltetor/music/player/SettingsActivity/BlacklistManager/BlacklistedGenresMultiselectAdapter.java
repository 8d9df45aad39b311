/*
 * Blacklist adapter for genres. The title comes from the model's title text and the subtitle is
 * hidden. A tapped row is keyed by the genre value alone.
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

public class BlacklistedGenresMultiselectAdapter extends BaseBlackAdapter {
    public BlacklistedGenresMultiselectAdapter(Context context, List<BaseModel> items) {
        super(context, items);
    }

    @Override
    void setTitle(TextView textView, BaseModel model) {
        textView.setText(((ListViewModel) model).getTitleText());
    }

    @Override
    public void setSubName(TextView textView, String artist) {
        textView.setVisibility(View.INVISIBLE);
    }

    @Override
    MusicInfo getMusicInfo(CompoundButton checkbox) {
        // The genre tag holds the model's genre field, copied onto the checkbox in getView.
        MusicInfo info = new MusicInfo();

        info.setValue("genre", checkbox.getTag(R.string.genre).toString());
        return info;
    }
}
