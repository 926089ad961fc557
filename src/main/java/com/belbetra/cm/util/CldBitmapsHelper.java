package com.belbetra.cm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap loading and encoding.
 */
public class CldBitmapsHelper {
    private static CldBitmapsHelper mInstance;

    public static synchronized CldBitmapsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CldBitmapsHelper();
        }
        return mInstance;
    }

    /**
     * Reads the image file at path scaled to width x height; null when it cannot be read.
     */
    public static Bitmap cutImg(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // Decodes at the largest power-of-two reduction that still covers the target size.
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /** PNG bytes of bmp; recycles bmp when needRecycle. */
    public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
