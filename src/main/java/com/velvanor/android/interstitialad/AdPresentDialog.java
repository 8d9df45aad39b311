package com.velvanor.android.interstitialad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A full-screen dialog without frame whose content view holds the ad.
 */
class AdPresentDialog extends Dialog {
	private FrameLayout contentView;

	public AdPresentDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		contentView = new FrameLayout(activity);
		setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Only the close button or a tap on the ad closes it.
		setCancelable(false);
	}

	public ViewGroup getContentView() {
		return contentView;
	}
}
