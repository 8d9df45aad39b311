/*
 * Adds nothing to the base grid adapter; its constructor passes context and items straight
 * through, so every tile renders unchanged.
 */
package com.beltetor.music.player.SettingsActivity.ArtImageManager;

import android.content.Context;

import com.velvanor.app.model.BaseModel;

import java.util.List;

public class ArtImageSongsAdapter extends BaseArtImageAdapter {

    public ArtImageSongsAdapter(Context context, List<BaseModel> items) {
        super(context, items);
    }

}
