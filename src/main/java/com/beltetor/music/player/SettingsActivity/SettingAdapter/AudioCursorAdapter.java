/*
 * An ArrayAdapter of BaseModel items that adds nothing beyond the base constructor's context and
 * row layout resource.
 */
package com.beltetor.music.player.SettingsActivity.SettingAdapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velvanor.app.model.BaseModel;

public class AudioCursorAdapter extends ArrayAdapter<BaseModel> {

    public AudioCursorAdapter(Context context, int resource) {
        super(context, resource);
    }
}
