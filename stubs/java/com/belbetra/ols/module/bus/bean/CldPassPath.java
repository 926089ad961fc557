// Stand-in for the ols bus SDK's line passing a station (times in minutes of the day).
package com.belbetra.ols.module.bus.bean;

public class CldPassPath {
	private int distance, numOfStation, sTime, eTime;
	private String pathName;

	public CldPassPath(String pathName, int distance, int numOfStation, int sTime, int eTime) {
		this.pathName = pathName;
		this.distance = distance;
		this.numOfStation = numOfStation;
		this.sTime = sTime;
		this.eTime = eTime;
	}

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
