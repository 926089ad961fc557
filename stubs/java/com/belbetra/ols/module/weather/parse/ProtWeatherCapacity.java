// Stand-in for the ols weather SDK's air quality answer.
package com.belbetra.ols.module.weather.parse;

public class ProtWeatherCapacity {
	public static class ProtWeatherCapacityDeatail {
		public String regionname;
		public int pm25;
	}
}
