/*
 * Request bean with setters only. mcc, mnc and signal are shorts, so they hold only -32768..32767,
 * and Utils.getShort falls back to a default when parsing fails.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的基站；字段顺序即JSON中的顺序
 */
public class CellInfoBean {
	private double lat;
	private double lng;
	private short mcc;
	private short mnc;
	private int lac;
	private int cellid;
	private short signal;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setMcc(short mcc) {
		this.mcc = mcc;
	}

	public void setMnc(short mnc) {
		this.mnc = mnc;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public void setCellid(int cellid) {
		this.cellid = cellid;
	}

	public void setSignal(short signal) {
		this.signal = signal;
	}
}
