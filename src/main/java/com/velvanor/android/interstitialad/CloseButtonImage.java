/*
 * Draws the default close button in code, so no image resource is needed.
 */
package com.velvanor.android.interstitialad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the default close button: a white ringed dark circle with a white cross, 32 dp.
 */
class CloseButtonImage {
	static Bitmap create(Activity activity) {
		// The size is scaled by density and truncated. At density 3.0 the side is 96 px, the white
		// disc has radius 48, and the dark disc has radius 40.8, leaving a ring about 7 px wide.
		// The cross runs from 28.8 to 67.2 with a 9.6 px stroke.
		int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float c = size / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(c, c, c, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(c, c, c * 0.85f, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(size / 10f);
		float d = size * 0.3f;
		canvas.drawLine(d, d, size - d, size - d, paint);
		canvas.drawLine(size - d, d, d, size - d, paint);
		return bitmap;
	}
}
