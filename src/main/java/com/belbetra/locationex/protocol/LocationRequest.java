/*
 * Setters only; ILocationProvider.getRequest takes the filled object and returns a string, and
 * rgeo defaults to false.
 */
package com.belbetra.locationex.protocol;

/**
 * 网络定位请求
 */
public class LocationRequest {
	private String ver;
	private DataInfo di;
	private ClientInfo hi;
	private boolean rgeo;

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setDi(DataInfo di) {
		this.di = di;
	}

	public void setHi(ClientInfo hi) {
		this.hi = hi;
	}

	public void setRgeo(boolean rgeo) {
		this.rgeo = rgeo;
	}
}
