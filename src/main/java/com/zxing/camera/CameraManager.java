// Stand-in for the device camera driver: no camera hardware here, so no preview frames arrive.
package com.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opened on the preview surface, asked for one preview frame at a time, and
 * the frame rectangle the viewfinder marks on the screen.
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null)
			cameraManager = new CameraManager(context);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null)
			throw new IOException("no preview surface");
	}

	public void closeDriver() {
	}

	public void startPreview() {
	}

	public void stopPreview() {
	}

	/** The next preview frame goes to handler as message what (obj: the YUV bytes, arg1/arg2: size). */
	public void requestPreviewFrame(Handler handler, int what) {
	}

	/** The centred square the code must be held in: five eighths of the shorter screen side. */
	public Rect getFramingRect() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
		int left = (dm.widthPixels - side) / 2, top = (dm.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}
