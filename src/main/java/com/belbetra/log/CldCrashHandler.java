/*
 * Puts a crash logger in front of the previous default handler. init records that handler and the
 * trace path, start turns writing on, and uncaughtException appends a report and then passes the
 * crash along. init does not register this object as the default handler.
 */
package com.belbetra.log;

import android.content.Context;
import android.os.Build;

import com.belbetra.utils.CldPackage;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：未捕获的异常写入崩溃文件，再交给原来的处理者
 */
public class CldCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CldCrashHandler mInstance = new CldCrashHandler();
	private Thread.UncaughtExceptionHandler mDefHandler = null;
	private String mTraceFile = null;
	private boolean mStarted = false;

	public static CldCrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * @param ctx 应用上下文
	 * @param traceFile 崩溃文件全路径
	 */
	public void init(Context ctx, String traceFile) {
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping this when the default is already this object keeps a second init from making
		// the handler call itself forever.
		if (h != this) {
			mDefHandler = h;
		}
		mTraceFile = traceFile;
	}

	/**
	 * 开始记录崩溃
	 */
	public void start() {
		mStarted = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (mStarted && mTraceFile != null) {
			writeTrace(thread, ex);
		}
		if (mDefHandler != null) {
			mDefHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, the process is killed directly, with exit code 10 if
			// killProcess returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private void writeTrace(Thread thread, Throwable ex) {
		File f = new File(mTraceFile);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		// Append mode keeps earlier crashes, and a write failure is only logged, so
		// uncaughtException still passes the crash on.
		try (PrintWriter pw = new PrintWriter(new FileWriter(f, true))) {
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			pw.println("version: " + CldPackage.getAppVersion() + ", device: " + Build.MODEL + ", android: "
					+ Build.VERSION.RELEASE + ", thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.println();
		} catch (Exception e) {
			CldLog.e("CldCrashHandler", "write trace failed: " + e);
		}
	}
}
