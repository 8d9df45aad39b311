// placeholder until net lands
package com.velvanor.helper.backflip;

import android.graphics.drawable.Drawable;

public interface Advertisement {
	Drawable getImageDrawable();
	String getLinkUrl();
}
