package com.velvanor.android.interstitialad;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * How AdPresenter shows an ad. A null animation means the default one.
 */
public class InterstitialAdShowOptions {
	public enum Style {
		FULLSCREEN_FIT_XY,
		OVERLAY,
	}

	/** Compared by identity: hides the ad without animation. */
	public static final Animation HIDE_ANIMATION_NONE = new AlphaAnimation(1.0f, 1.0f);

	public Animation showAnimation;
	public Animation hideAnimation;
	public Style style = Style.FULLSCREEN_FIT_XY;
	public int backgroundColor = 0x99000000;

	public InterstitialAdShowOptions() {
	}

	public InterstitialAdShowOptions(Style style) {
		this.style = style;
	}

	public InterstitialAdShowOptions(InterstitialAdShowOptions options) {
		this.showAnimation = options.showAnimation;
		this.hideAnimation = options.hideAnimation;
		this.style = options.style;
		this.backgroundColor = options.backgroundColor;
	}
}
