/*
 * Serves as a Picasso transformation that returns the bitmap unchanged under the cache key
 * "trans#"; onGenerated separately sets the held view's background to bgDrawable.
 */
package com.beltetor.music.player.ImageTransformers;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

import com.squareup.picasso.Transformation;

class PicassoPaletteTransformer implements Transformation
{
    private ColorDrawable bgDrawable;
    private final View mView;

    public PicassoPaletteTransformer(View view, String color)
    {
        mView = view;
    }

    @Override
    public Bitmap transform(Bitmap source)
    {
        return source;
    }

    @Override
    public String key()
    {
        return "trans#";
    }

    public void onGenerated()
    {
        // setBackground exists only from Jelly Bean on, so older releases use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mView.setBackground(bgDrawable);
        else
            mView.setBackgroundDrawable(bgDrawable);
    }
}
