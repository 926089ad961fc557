// Stand-in for the ols weather SDK's observation answer.
package com.belbetra.ols.module.weather.parse;

public class ProtWeatherObserve {
	public static class ProtWeatherDeatail {
		public String regionname;
		public int weather_code;
		public int temperature;
	}
}
