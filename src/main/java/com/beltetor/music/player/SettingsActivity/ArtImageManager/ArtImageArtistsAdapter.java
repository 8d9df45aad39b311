/*
 * A grid adapter that keeps the base tile rendering but hides the subtitle line on every tile.
 */
package com.beltetor.music.player.SettingsActivity.ArtImageManager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvanor.app.model.BaseModel;

import java.util.List;

public class ArtImageArtistsAdapter extends BaseArtImageAdapter {

    public ArtImageArtistsAdapter(Context context, List<BaseModel> items) {
        super(context, items);
    }

    /**
     * INVISIBLE rather than GONE keeps the subtitle's space, so tiles stay the same height.
     */
    @Override
    protected void setSubText(TextView tv, String value) {
        tv.setVisibility(View.INVISIBLE);
    }
}
