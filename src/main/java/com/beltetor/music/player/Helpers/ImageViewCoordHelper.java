/*
 * Declares a package-private class whose constructor ignores its path and bitmap arguments.
 */
package com.beltetor.music.player.Helpers;

import android.graphics.Bitmap;

class ImageViewCoordHelper {

    public ImageViewCoordHelper(String albumArtPath, Bitmap thumbnail) {
    }
}
