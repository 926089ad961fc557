/*
 * Base class of Gsm and Cdma. mcc and mnc are kept as strings, and sig is the last field of each
 * cell line written by Log.
 */
package com.belbetra.locationex.cell;

/**
 * 基站：国家码、网络码和信号强度
 */
public class Cell {
	private String mcc;
	private String mnc;
	private int sig;

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public int getSig() {
		return sig;
	}

	public void setSig(int sig) {
		this.sig = sig;
	}
}
