/*
 * Request bean for one access point; mac is the only field with a getter, and signal is a short.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的WiFi接入点
 */
public class WifiInfoBean {
	private String mac;
	private short signal;
	private String name;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setSignal(short signal) {
		this.signal = signal;
	}

	public void setName(String name) {
		this.name = name;
	}
}
