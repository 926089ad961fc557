package com.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

/**
 * The scanner screen as the decoding handler sees it.
 */
public interface CaptureActivityListener {
	public void handleDecode(Result result, Bitmap barcode);

	public ViewfinderView getViewfinderView();

	public CaptureActivityHandler getHandler();

	public Activity getActivity();
}
