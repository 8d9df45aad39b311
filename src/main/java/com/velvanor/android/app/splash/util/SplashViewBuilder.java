/*
 * Builds the view shown on a splash screen: either a caller-supplied view or a new full-size
 * vertical LinearLayout, with a background image set on it. The image is an explicit drawable if
 * one was set, else one loaded from a resource id, which defaults to Common's background resource.
 */
package com.velvanor.android.app.splash.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.velvanor.util.Common;

public class SplashViewBuilder {
	private int drawableResId;
	private Drawable drawable;
	private Context context;
	private View contentView;

	@SuppressWarnings("unused")
	private SplashViewBuilder() {
		
	}
	
	public SplashViewBuilder (Context context) {
		this.context = context;
		// Sets the default resource id; a later drawable(int) replaces it, and drawable(Drawable)
		// takes priority over both.
		drawable(Common.getBgImgResource(context));
	}
	
	public SplashViewBuilder contentView(View v) {
		this.contentView = v;
		return this;
	}
		
	public SplashViewBuilder drawable(int resId) {
		this.drawableResId = resId;
		return this;
	}
	
	public SplashViewBuilder drawable(Drawable drawable) {
		this.drawable = drawable;
		return this;
	}
	
	public View build() {
		// A supplied content view is changed in place, and its background is replaced when an
		// image is available.
		View view = contentView != null ? contentView : createContentView();
		attachSplashImage (view);
		return view;
	}
	
	private View createContentView () {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.FILL_PARENT,
			    LinearLayout.LayoutParams.FILL_PARENT,
			    0.0f);
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}
	
	private void attachSplashImage (View view) {
		Drawable d = getSplashImageDrawable();
		// With no drawable and a zero resource id, the view's existing background is left
		// untouched.
		if (d != null) {
			view.setBackgroundDrawable(d);
		}
	}		
	
	private Drawable getSplashImageDrawable() {
		// The resource is loaded at build time, on every build call.
		return drawable != null ? drawable : (drawableResId != 0 ? context.getResources().getDrawable(drawableResId) : null);
	}
}
