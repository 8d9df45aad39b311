// placeholder until musicedit lands (the first-commit dialog needs its layout and DB methods)
package com.velvanor.app.dialog;

import android.app.DialogFragment;
import android.content.Context;

import com.velvanor.app.model.MusicInfo;

public class TagsEditorDialog extends DialogFragment {

	public TagsEditorDialog(Context mContext, String editTagCondition, String[] conditionValue) {
	}

	public TagsEditorDialog(Context mContext, MusicInfo value, String editTagCondition, String[] conditionValue) {
	}
}
