/*
 * Both scaleImage overloads decode in two passes. A bounds-only pass fills outWidth and outHeight,
 * sampleSize turns those into an inSampleSize, and a second pass decodes the pixels at that
 * sample. getRoundedCornerBitmap draws a rounded-rectangle mask, then draws the source over it
 * with SRC_IN. It returns a new ARGB_8888 bitmap the same size as the input.
 */
package com.belbetra.cm.ui.scan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures scaled down to about the size they are shown at, and rounds their corners.
 */
public class ImageUtils {

	/** The file at path, sampled down to about width x height; null when it cannot be read. */
	public static Bitmap scaleImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the size, so no pixel memory is allocated on this pass.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The picture behind uri (e.g. one picked from the gallery), sampled like scaleImage(path). */
	public static Bitmap scaleImage(Context context, Uri uri, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = sampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static int sampleSize(BitmapFactory.Options opts, int width, int height) {
		// If the source size is unknown because the bounds pass failed, or the target is not
		// positive, the image is decoded at full size.
		if (width <= 0 || height <= 0 || opts.outWidth <= 0 || opts.outHeight <= 0)
			return 1;
		// Takes the smaller ratio so neither side drops below the requested size, and never goes
		// below 1. E.g. 4000x3000 to 800x800 gives min(5, 3) = 3. The decoder may round this down
		// to a power of two.
		return Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which cuts off
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
