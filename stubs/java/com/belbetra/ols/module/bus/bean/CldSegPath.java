// Stand-in for the ols bus SDK's alternative line of a ride segment (times in minutes of the day).
package com.belbetra.ols.module.bus.bean;

public class CldSegPath {
	private int pathID, type, sTime, eTime;
	private String pathName;

	public CldSegPath(int pathID, String pathName, int type, int sTime, int eTime) {
		this.pathID = pathID;
		this.pathName = pathName;
		this.type = type;
		this.sTime = sTime;
		this.eTime = eTime;
	}

	public int getPathID() {
		return pathID;
	}

	public String getPathName() {
		return pathName;
	}

	public int getType() {
		return type;
	}

	public int getsTime() {
		return sTime;
	}

	public int geteTime() {
		return eTime;
	}
}
