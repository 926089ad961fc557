/*
 * Once started, samples the last GPS fix once a minute on a Timer thread and writes it to the
 * Storage log when it is under a minute old. start and stop are synchronized and do nothing when
 * repeated, so at most one timer runs.
 */
package com.belbetra.location.inner;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belbetra.base.CldBase;
import com.belbetra.locationex.log.Log;
import com.belbetra.locationex.log.Storage;
import com.belbetra.log.CldLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位采集：定位期间每分钟把最新的GPS位置记入采集日志（日志由UploadService上传）
 */
public class CldLoctionUpl {

	private static final long PERIOD = 60 * 1000;
	private static Timer mTimer = null;

	public static synchronized void start() {
		if (mTimer == null) {
			mTimer = new Timer("cld-loc-upl");
			// The first sample comes one period after start, not immediately.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					collect();
				}
			}, PERIOD, PERIOD);
		}
	}

	public static synchronized void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			// Clearing the field lets a later start create a new Timer, since a cancelled Timer
			// cannot be scheduled again.
			mTimer = null;
		}
	}

	private static void collect() {
		Context ctx = CldBase.getAppContext();
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Stale fixes are skipped, so a GPS that has stopped updating does not log the same
			// point every minute.
			if (loc != null && System.currentTimeMillis() - loc.getTime() < PERIOD) {
				Log log = new Log();
				log.setGps(loc, 0);
				Storage.getInstance().writeLog(log, ctx);
			}
		} catch (RuntimeException e) {
			CldLog.e("CldLoctionUpl", "collect failed: " + e);
		}
	}
}
