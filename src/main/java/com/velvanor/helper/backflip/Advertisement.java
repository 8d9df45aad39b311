package com.velvanor.helper.backflip;

import android.graphics.drawable.Drawable;

/**
 * An advertisement loaded by {@link BackflipAdServer}: its image and the URL it links to.
 */
public interface Advertisement {
	Drawable getImageDrawable();
	String getLinkUrl();
}
