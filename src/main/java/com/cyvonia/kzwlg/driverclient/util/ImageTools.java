/*
 * Provides Bitmap helpers. One decodes an InputStream into a Bitmap and always closes the stream.
 * The other cuts the centered square of a Bitmap into an anti-aliased circle on a transparent
 * ARGB_8888 canvas.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理
 */
public class ImageTools {

	/**
	 * 从输入流读出图片，读完关闭流；不是图片时返回null
	 */
	public static Bitmap inputStreamToBitmap(InputStream in) {
		try {
			// Yields null for data that is not an image; the finally closes the stream whether
			// decoding returns or throws, and ignores close errors.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 取图片中间的正方形裁成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// Example: a 300x200 bitmap gives size 200, left 50 and top 0, so the middle 200x200
		// square is kept.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		// The canvas is cleared to fully transparent, so the corners outside the circle stay
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was painted, so the circle must be
		// drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
