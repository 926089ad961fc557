// Stand-in for the ols weather SDK: weather and PM2.5 per region from stubs/data/ols/weather.txt.
package com.belbetra.ols.module.weather;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.weather.parse.ProtWeatherCapacity.ProtWeatherCapacityDeatail;
import com.belbetra.ols.module.weather.parse.ProtWeatherObserve.ProtWeatherDeatail;

public class CldKWeatherAPI {
	public interface ICldWeatherListener {
		void onGetResult(int errCode, ProtWeatherDeatail result);
	}

	public interface ICldWeatherCapacityDeatailrListener {
		void onGetResult(int errCode, ProtWeatherCapacityDeatail result);
	}

	/** regionid|regionname|weather_code|temperature|pm25, or null when the region is unknown. */
	private static String[] region(int id) {
		for (String[] r : CldOlsData.table("weather.txt")) {
			if (Integer.parseInt(r[0]) == id) {
				return r;
			}
		}
		return null;
	}

	public static void observeWeather(int regionId, final ICldWeatherListener l) {
		String[] r = region(regionId);
		final ProtWeatherDeatail d = r == null ? null : new ProtWeatherDeatail();
		if (d != null) {
			d.regionname = r[1];
			d.weather_code = Integer.parseInt(r[2]);
			d.temperature = Integer.parseInt(r[3]);
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(d == null ? 10100 : 0, d);
			}
		});
	}

	public static void getWeatherCapacity(int regionId, final ICldWeatherCapacityDeatailrListener l) {
		String[] r = region(regionId);
		final ProtWeatherCapacityDeatail d = r == null ? null : new ProtWeatherCapacityDeatail();
		if (d != null) {
			d.regionname = r[1];
			d.pm25 = Integer.parseInt(r[4]);
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(d == null ? 10100 : 0, d);
			}
		});
	}
}
