package com.belbetra.cm.ui.scan.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its screen weakly, so a pending message does not keep a closed
 * screen alive; get() is null once the screen is gone.
 */
public class BaseUIHandler<T> extends Handler {
	private final WeakReference<T> mTarget;

	protected BaseUIHandler(T target) {
		super(Looper.getMainLooper());
		mTarget = new WeakReference<T>(target);
	}

	public T get() {
		return mTarget.get();
	}
}
