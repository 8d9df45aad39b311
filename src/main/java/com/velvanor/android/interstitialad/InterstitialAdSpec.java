package com.velvanor.android.interstitialad;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A loaded ad: its image and the link a tap opens.
 */
public interface InterstitialAdSpec {
	Drawable getImageDrawable();
	Uri getLinkUri();
}
