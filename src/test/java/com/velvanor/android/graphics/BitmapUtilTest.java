/*
 * Scales a solid red 200x100 bitmap in each BitmapUtil scaling mode, checks the resulting sizes
 * and sample pixels, then round-trips the fit result through PNG compression.
 */
package com.velvanor.android.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric really draw and compress pixels, so getPixel and
 * decodeByteArray return real data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    @Test
    public void scalesInEachModeAndCompresses() {
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // AspectFit uses the smaller factor, min(50/200, 50/100) = 0.25, giving 50x25; (25, 12) is
        // near its centre.
        Bitmap fit = BitmapUtil.createScaledBitmap(src, 50, 50, BitmapUtil.ScalingMode.AspectFit);
        assertEquals(50, fit.getWidth());
        assertEquals(25, fit.getHeight());
        assertEquals(Color.RED, fit.getPixel(25, 12));

        // AspectFill uses the larger factor, 0.5, so the 50x50 box is fully covered and both
        // opposite corners are red.
        Bitmap fill = BitmapUtil.createScaledBitmap(src, 50, 50, BitmapUtil.ScalingMode.AspectFill);
        assertEquals(50, fill.getHeight());
        assertEquals(Color.RED, fill.getPixel(0, 0));
        assertEquals(Color.RED, fill.getPixel(49, 49));

        // Fill stretches to 30x40 regardless of aspect, so the far corner (29, 39) is still inside
        // the image.
        Bitmap stretched = BitmapUtil.createScaledBitmap(src, 30, 40, BitmapUtil.ScalingMode.Fill);
        assertEquals(Color.RED, stretched.getPixel(29, 39));

        byte[] png = BitmapUtil.bitmapToByteArray(fit, Bitmap.CompressFormat.PNG, 100);
        assertEquals(50, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }
}
