/*
 * A Cell subclass with lac and cid; Log.setGsm writes each one as mcc|mnc|lac|cid|sig.
 */
package com.belbetra.locationex.cell;

/**
 * GSM基站
 */
public class Gsm extends Cell {
	private int lac;
	private int cid;

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
}
