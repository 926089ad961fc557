// Stand-in for the ols bus SDK's line passing a station (times in minutes of the day).
package com.belbetra.ols.module.bus.bean;

public class CldPassPath {
	private int distance, numOfStation, sTime, eTime;
	private String pathName;

	public int getDistance() {
		return distance;
	}

	public int getNumOfStation() {
		return numOfStation;
	}

	public String getPathName() {
		return pathName;
	}

	public int getsTime() {
		return sTime;
	}

	public int geteTime() {
		return eTime;
	}
}
