/*
 * Converts an Android bitmap into one grey byte per pixel, row by row. getRow copies one row, and
 * getMatrix returns the stored array itself.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A picture's grey levels for the QR reader.
 */
public final class RGBLuminanceSource extends LuminanceSource {
	private final byte[] luminances;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The weights 306, 601 and 117 sum to 1024, so >> 10 divides by 1024. White gives 255,
			// stored as byte -1, and alpha is ignored.
			luminances[i] = (byte) ((306 * ((p >> 16) & 0xff) + 601 * ((p >> 8) & 0xff) + 117 * (p & 0xff)) >> 10);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (row == null || row.length < getWidth())
			row = new byte[getWidth()];
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}
}
