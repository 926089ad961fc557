// Stand-in for the ols metro SDK's city with a metro map.
package com.belbetra.ols.module.metro.bean;

public class CldMetroSupportCity {
	public int cityId;
	public String cityName;
}
