/*
 * Adds a left image and a right-hand sub text for list rows to the shared title, sub text and
 * overflow button.
 */
package com.velvanor.app.model.holder;

import android.widget.ImageView;
import android.widget.TextView;

//******************************************************************//
//	クラス: ListViewHolder
//	概要　: リストビューのアイテム情報保持クラス
//******************************************************************//
public class ListViewHolder extends BaseViewHolder {
    public ImageView leftImage;
	public TextView rightSubText;
}
