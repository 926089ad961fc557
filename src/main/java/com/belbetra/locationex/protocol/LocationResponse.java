/*
 * Getters only; status stays 0 and result stays null unless filled from outside.
 */
package com.belbetra.locationex.protocol;

/**
 * 网络定位应答，status为1时result有效
 */
public class LocationResponse {
	private int status;
	private LocationResult result;

	public int getStatus() {
		return status;
	}

	public LocationResult getResult() {
		return result;
	}
}
