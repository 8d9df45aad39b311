/*
 * Adds a background layout, an art image and a text layout for grid items to the shared title, sub
 * text and overflow button.
 */
package com.velvanor.app.model.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;

//******************************************************************//
//	クラス: GridViewHolder
//	概要　: グリッドビューのアイテム情報保持クラス
//******************************************************************//

public class GridViewHolder extends BaseViewHolder {
	public RelativeLayout background;
	public ImageView gridViewArt;
	public RelativeLayout textLayout;
}
