/*
 * Holds the title text, sub text, image and check box views of a single black list editing item,
 * with no behaviour of its own.
 */
package com.velvanor.app.model.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

//******************************************************************//
//	クラス: EditBlackList
//	概要　: ブラックリスト編集クラス
//******************************************************************//
// ブラックリスト編集用のクラスです //

public class EditBlackList {
	public TextView title;
	public TextView subText;
	public ImageView image;
	public CheckBox checkBox;
}
