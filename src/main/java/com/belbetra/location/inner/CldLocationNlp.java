/*
 * Requests fixes from the system network provider every 10 seconds, delivered on the main thread.
 * Each fix is stored and passed to the listener as type 2, with altitude, bearing and speed set to
 * 0. It is then reverse-geocoded on a background task into a province and city. start and stop
 * pair the request, and isValid reports whether the latest fix is recent.
 */
package com.belbetra.location.inner;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.belbetra.cm.misc.bdl.CldLocationBaidu;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldTask;

import java.util.List;

/**
 * 网络定位：取系统的网络定位，结果以类型2回调，并反查省份和城市
 */
public class CldLocationNlp {

	private static final long PERIOD = 10000;
	private final Context mCtx;
	private final ICldLocationChangeListener mListener;
	private final LocationManager mLm;
	/**
	 * Volatile because the main thread writes the fix while other threads read it; the province
	 * and city are written from the geocoding task.
	 */
	private volatile Location mLast = null;
	private volatile String mProvince = null;
	private volatile String mCity = null;

	private final LocationListener mNetListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			onFix(loc);
		}
	};

	/**
	 * 服务端开关打开时装上的第三方网络定位；本版本没有该SDK，仍用系统的网络定位
	 */
	public static void setNlpInterface(CldLocationBaidu nlp) {
		CldLog.i("CldLocationNlp", "third-party nlp not available, system network location is used");
	}

	public CldLocationNlp(Context ctx, ICldLocationChangeListener listener) {
		mCtx = ctx;
		mListener = listener;
		mLm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		try {
			// A minimum distance of 0 makes updates depend on time only. A missing permission or
			// provider throws, and the error is logged instead of propagated.
			mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, PERIOD, 0, mNetListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			CldLog.e("CldLocationNlp", "start failed: " + e);
		}
	}

	public void stop() {
		mLm.removeUpdates(mNetListener);
	}

	/**
	 * @return 最近两个周期内是否有网络定位结果
	 */
	public boolean isValid() {
		Location l = mLast;
		// A fix counts as recent when it is younger than two periods, 20 seconds: one stamped 15 s
		// ago is valid, one stamped 25 s ago is not.
		return l != null && System.currentTimeMillis() - l.getTime() < 2 * PERIOD;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	private void onFix(final Location loc) {
		mLast = loc;
		if (mListener != null) {
			mListener.onLocationChange(2, loc.getLatitude(), loc.getLongitude(), (int) loc.getAccuracy(), 0, 0,
					loc.getTime(), 0);
		}
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Geocoder can do network I/O, so it runs off the main thread. The province
					// and city keep their previous values when no address comes back.
					List<Address> list = new Geocoder(mCtx).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						mProvince = list.get(0).getAdminArea();
						mCity = list.get(0).getLocality();
					}
				} catch (Exception e) {
					CldLog.e("CldLocationNlp", "geocode failed: " + e);
				}
			}
		});
	}
}
