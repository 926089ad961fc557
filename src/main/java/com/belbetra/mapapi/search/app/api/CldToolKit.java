/*
 * Posts work to the Android main thread through one handler that is created on first use.
 */
package com.belbetra.mapapi.search.app.api;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public class CldToolKit {
	private static Handler mainHandler;

	/**
	 * 把任务投递到主线程执行
	 */
	public static synchronized void runOnMainThreadAsync(Runnable runnable) {
		// The class-level lock keeps two threads from each creating a handler.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}
}
