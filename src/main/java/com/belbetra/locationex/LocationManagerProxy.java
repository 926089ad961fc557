/*
 * Runs one repeating task per listener on a private HandlerThread. Each run asks the location
 * service for a fix, converts a non-null result to a MapLocation, hands it to the listener, and
 * then reposts itself after the period. mTasks maps each listener to its current task. Every
 * method that touches mTasks synchronizes on the proxy, and the task does the same before it
 * reposts.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.belbetra.locationex.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位客户端的入口：按间隔从网络定位服务取位置，回调给监听者
 */
public class LocationManagerProxy {

	private static LocationManagerProxy mInstance = null;
	private final ILocationService mService;
	private final Handler mHandler;
	/**
	 * Only the task stored here for a listener may repost itself, so replacing or removing the
	 * entry ends the old chain after its current run.
	 */
	private final Map<MapLocationListener, Runnable> mTasks = new HashMap<MapLocationListener, Runnable>();

	private LocationManagerProxy(Context ctx) {
		mService = LocationServiceFactory.getInstance();
		mService.init(ctx);
		HandlerThread t = new HandlerThread("cld-locex");
		t.start();
		mHandler = new Handler(t.getLooper());
	}

	public static synchronized LocationManagerProxy getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new LocationManagerProxy(ctx);
		}
		return mInstance;
	}

	public void setGpsEnable(boolean enable) {
		mService.setUseGps(enable);
	}

	/**
	 * @param provider "gps"时按gpsTime的间隔，否则按netTime的间隔定位
	 */
	public synchronized void requestLocationUpdates(String provider, long netTime, long gpsTime, float minDistance,
			final MapLocationListener listener) {
		removeUpdates(listener);
		// The period is at least one second; for example, provider "network" with netTime 0 gives
		// 1000 ms.
		final long period = Math.max(1000, "gps".equals(provider) ? gpsTime : netTime);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// getLocation runs on the handler thread, so a slow call delays the next run
					// rather than blocking the caller.
					LocationInfo li = mService.getLocation();
					if (li != null) {
						listener.onLocationChanged(toMapLocation(li));
					}
				} catch (Exception e) {
					// Failures are logged and the task still reposts, so one failed fix does not
					// end updates.
					Utils.printE(e);
				}
				synchronized (LocationManagerProxy.this) {
					if (mTasks.get(listener) == this) {
						mHandler.postDelayed(this, period);
					}
				}
			}
		};
		mTasks.put(listener, task);
		mHandler.post(task);
	}

	public synchronized void removeUpdates(MapLocationListener listener) {
		Runnable task = mTasks.remove(listener);
		if (task != null) {
			mHandler.removeCallbacks(task);
		}
	}

	/**
	 * Quitting the looper ends the thread, so this instance cannot post again. Clearing mInstance
	 * lets getInstance build a new proxy with a new thread and a fresh service init.
	 */
	public synchronized void destory() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.getLooper().quit();
		mTasks.clear();
		mService.destroy();
		mInstance = null;
	}

	/**
	 * cityCode is left at its empty default.
	 */
	private static MapLocation toMapLocation(LocationInfo li) {
		MapLocation loc = new MapLocation(li.getProvider());
		loc.setLongitude(li.getLon());
		loc.setLatitude(li.getLat());
		loc.setAccuracy(li.getAccuracy());
		loc.setSpeed(li.getSpeed());
		loc.setBearing(li.getBearing());
		loc.setTime(li.getTime());
		loc.setProvince(li.getProvince());
		loc.setCity(li.getCity());
		loc.setDistrict(li.getDistrict());
		loc.setAddress(li.getAddress());
		loc.setAdCode(li.getAdcode());
		return loc;
	}
}
