/*
 * Splits scanning across two loopers. This handler runs on the main looper, while decodeHandler
 * decodes frames on the decode thread. restartPreviewAndDecode sets scanning and asks
 * CameraManager to send a frame to decodeHandler as DECODE. decode then posts a success or failure
 * back here: a failure requests another frame while scanning, and a success clears scanning and
 * reports. CameraManager must be initialised before construction.
 */
package com.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belbetra.nv.h.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for one preview frame at a time, decodes it on a worker thread
 * and hands the first code found to the screen; then waits until a restart message
 * (R.id.scan_restart_preview) or restartPreviewAndDecode starts the next scan.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureActivityListener listener;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private boolean scanning;

	public CaptureActivityHandler(CaptureActivityListener listener, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.listener = listener;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// With no formats given, only QR codes are decoded. A null characterSet adds no charset
		// hint.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		reader.setHints(hints);
		// The thread must be started first, because getLooper returns null for a thread that has
		// not been started.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE)
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == R.id.scan_restart_preview) {
			restartPreviewAndDecode();
		} else if (msg.what == DECODE_SUCCEEDED) {
			scanning = false;
			listener.handleDecode((Result) msg.obj, null);
		} else if (msg.what == DECODE_FAILED && scanning) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void restartPreviewAndDecode() {
		scanning = true;
		listener.getViewfinderView().invalidate();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
	}

	private void decode(byte[] data, int width, int height) {
		// Uses the first width × height bytes of the whole frame as luminance, without cropping to
		// the framing rectangle.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// obtainMessage and sendEmptyMessage belong to this outer handler, so results are
			// handled on the main looper.
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} catch (ReaderException e) {
			sendEmptyMessage(DECODE_FAILED);
		} finally {
			// Clears the reader's per-decode state so that the next frame starts fresh.
			reader.reset();
		}
	}

	public void quitSynchronously() {
		// scanning is cleared first so late failures request no frames. Queued results are removed
		// at the end so none reaches the listener after quitting.
		scanning = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
