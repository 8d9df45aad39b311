/*
 * Bitmap helpers. One compresses a bitmap into a byte array. The others scale a bitmap into a
 * target box by one of three modes. The createScaledBitmap methods are shortcuts over a generator
 * that carries the input, target size, mode, pixel config and paint. Its generate method works out
 * the output size and draw rectangle and draws the input onto a new or supplied bitmap.
 */
package com.velvanor.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    /**
     * Convert bitmap into byte array.
     * 
     * @param bitmap
     * @param format
     * @param quality
     * @return compressed bytes, or null if compression failed
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap,
            Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses into an in-memory stream; a false return from compress becomes null.
        if (!bitmap.compress(format, quality, stream)) {
            return null;
        }
        return stream.toByteArray();
    }

    /**
     * スケーリングの指定
     */
    public enum ScalingMode {
        Fill, // 指定のサイズに合わせる
        AspectFill, // アスペクト比を維持しつつ、隙間なく指定のサイズに収める
        AspectFit, // アスペクト比を維持しつつ、指定のサイズ内に収める
    }
    public static Bitmap createScaledBitmap(Bitmap src, int maxWidth, int maxHeight, ScalingMode scalingMode) {
        // Output defaults to ARGB_8888 pixels.
        return createScaledBitmap(src, maxWidth, maxHeight, scalingMode, Bitmap.Config.ARGB_8888);
    }
    public static Bitmap createScaledBitmap(Bitmap src, int maxWidth, int maxHeight, ScalingMode scalingMode, Bitmap.Config config) {
        return scaledBitmapGenerator(src, maxWidth, maxHeight, scalingMode)
                .bitmapConfig(config)
                .generate();
    }
    
    public static ScaledBitmapGenerator scaledBitmapGenerator(Bitmap inputBitmap, int maxWidth, int maxHeight, ScalingMode scalingMode) {
        // The returned generator can be given a config or paint before generate is called.
        return new ScaledBitmapGeneratorImpl(inputBitmap, maxWidth, maxHeight, scalingMode);
    }

    public static interface ScaledBitmapGenerator {
        ScaledBitmapGenerator bitmapConfig(Bitmap.Config config);
        ScaledBitmapGenerator paint(Paint paint);
        Bitmap generate();
        Bitmap generate(Bitmap outputBitmap);
    }
    private static class ScaledBitmapGeneratorImpl implements ScaledBitmapGenerator {
        private ScaledBitmapGeneratorImpl() {}
        public ScaledBitmapGeneratorImpl(Bitmap inputBitmap, int maxWidth, int maxHeight,
                ScalingMode scalingMode) {
            this.inputBitmap = inputBitmap;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.scalingMode = scalingMode;
        }
        private Bitmap inputBitmap;
        private int maxWidth;
        private int maxHeight;
        /**
         * Used only when generate has to allocate the output bitmap itself.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private Paint paint;
        private ScalingMode scalingMode;

        public ScaledBitmapGenerator bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }
        public ScaledBitmapGenerator paint(Paint paint) {
            this.paint = paint;
            return this;
        }
        public Bitmap generate() {
            // A null output bitmap means a new one is allocated.
            return generate(null);
        }

        public Bitmap generate(Bitmap outputBitmap) {
            Bitmap ret = null;

            // Left null so the whole input bitmap is always drawn.
            Rect srcRect = null;
            RectF destRect = null;

            int width, height;

            switch (scalingMode) {
            // The output is exactly maxWidth x maxHeight and the image is stretched, so its aspect
            // ratio may change.
            case Fill:
                // 指定のサイズにそのまま合わせる
                width = maxWidth;
                height = maxHeight;
                break;
            case AspectFit: {
                // アスペクト比を維持しつつ、指定サイズ内に収まるようにする。

                int realWidth = inputBitmap.getWidth();
                int realHeight = inputBitmap.getHeight();

                // The smaller ratio keeps both sides inside the box. For example, 400x200 into
                // 100x100 gives scaleX 0.25 and scaleY 0.5, so scale 0.25 and a 100x50 output,
                // with fractions truncated by the int casts.
                float scaleX = (float) maxWidth / realWidth;
                float scaleY = (float) maxHeight / realHeight;
                final float scale = Math.min(scaleX, scaleY);
                width = (int) (realWidth * scale);
                height = (int) (realHeight * scale);
            }
                break;
            case AspectFill: {
                // アスペクト比を維持しつつ、隙間なく指定の大きさに収める。
                // はみ出した部分はトリミングされる。
                int realWidth = inputBitmap.getWidth();
                int realHeight = inputBitmap.getHeight();

                width = maxWidth;
                height = maxHeight;

                // The larger ratio makes the image cover the whole box.
                final float scale = Math.max((float) width / realWidth,
                        (float) height / realHeight);

                float scaledWidth = realWidth * scale;
                float scaledHeight = realHeight * scale;

                // 目標サイズの中央に配置する
                destRect = new RectF(0, 0, scaledWidth, scaledHeight);
                // Centers the scaled image. For 400x200 into 100x100, scale is 0.5, so 200x100 is
                // offset by (100 - 200) / 2 = -50 and spans -50..150, with the overflow clipped by
                // the canvas.
                destRect.offset((width - destRect.width()) / 2,
                        (height - destRect.height()) / 2);
                break;
            }
            default:
                return ret;
            }

            // A supplied bitmap keeps its own size, not the computed width and height, and must be
            // mutable for Canvas to draw on it.
            ret = outputBitmap != null? outputBitmap:
                Bitmap.createBitmap(width, height, bitmapConfig);
            Canvas canvas = new Canvas(ret);

            // For Fill and AspectFit the image is drawn over the whole canvas, which matches the
            // computed size when the bitmap was allocated here.
            if (destRect == null)
                destRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            // A null paint draws with default settings.
            canvas.drawBitmap(inputBitmap, srcRect, destRect, paint);

            return ret;
        }
    }
}
