package com.beltetor.music.player.ImageTransformers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

public class PicassoMirrorReflectionTransformer implements Transformation
{
    @Override
    public Bitmap transform(Bitmap source)
    {
        return mirrorBitmap(source);
    }

    /**
     * Output keeps the width and is 1.5 times as tall, with the bottom half flipped under the
     * original. For example, 100x200 becomes 100x300, with rows 100 to 199 mirrored into rows 200
     * to 299.
     */
    private Bitmap mirrorBitmap(Bitmap originalImage)
    {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        // This will not scale but will flip on the Y axis
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom half of the image.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2, width, height/2, matrix, false);

        // Create a new bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height/2), Bitmap.Config.ARGB_8888);

        // Create a new Canvas with the bitmap that's big enough for
        // the image plus reflection
        Canvas canvas = new Canvas(bitmapWithReflection);
        // Draw in the original image
        canvas.drawBitmap(originalImage, 0, 0, null);
        // Draw in the reflection
        canvas.drawBitmap(reflectionImage,0, height, null);

        // Recycle only after both draws, because the canvas reads from the source. Picasso expects
        // the source to be recycled when a different bitmap is returned.
        if (originalImage != null && !originalImage.isRecycled())
            originalImage.recycle();

        return  bitmapWithReflection;
    }

    @Override
    public String key()
    {
        // This key has no parameters, so every instance shares one cache entry per image.
        return "mirror";
    }
}
