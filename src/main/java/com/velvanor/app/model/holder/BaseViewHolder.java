/*
 * Holds the title, sub text and overflow menu button that the list and grid holders share.
 */
package com.velvanor.app.model.holder;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * リスト・グリッドビューのための共通項目クラス
 *
 */
public class BaseViewHolder {
    public TextView titleText;
	public TextView subText;
	public ImageButton overflowButton; // オーバーフローメニューボタン //
}
