/*
 * writeLog is synchronized, so lines written through the same instance do not interleave. upZip
 * and stopUpZip only send start and stop intents for UploadService.
 */
package com.belbetra.locationex.log;

import android.content.Context;
import android.content.Intent;

import com.belbetra.log.CldLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 定位采集日志的存放：写入日志目录下的 loc_new.log，由UploadService上传
 */
public class Storage {

	private static final Storage mInstance = new Storage();

	public static Storage getInstance() {
		return mInstance;
	}

	public static String getLogDir(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath() + "/loclog";
	}

	public synchronized void writeLog(Log log, Context ctx) {
		File dir = new File(getLogDir(ctx));
		dir.mkdirs();
		// Append mode keeps earlier lines. If the directory could not be made, the writer throws
		// and the failure is only logged.
		try (FileWriter w = new FileWriter(new File(dir, "loc_new.log"), true)) {
			w.write(log.toLine() + "\n");
		} catch (IOException e) {
			CldLog.e("Storage", "write log failed: " + e);
		}
	}

	/** 开始上传日志 */
	public static void upZip(Context ctx) {
		ctx.startService(new Intent(ctx, UploadService.class));
	}

	/** 停止上传日志 */
	public static void stopUpZip(Context ctx) {
		ctx.stopService(new Intent(ctx, UploadService.class));
	}
}
