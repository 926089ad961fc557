/*
 * Request bean with setters only: cell holds one CellInfoBean and nbs a list of them, and mmac
 * holds one WifiInfoBean and macs a list of them. Fields that are never set stay null.
 */
package com.belbetra.locationex.protocol;

import java.util.List;

/**
 * 请求中的网络、基站和WiFi数据
 */
public class DataInfo {
	private String nettype;
	private String inftype;
	private CellInfoBean cell;
	private List<CellInfoBean> nbs;
	private WifiInfoBean mmac;
	private List<WifiInfoBean> macs;

	public void setNettype(String nettype) {
		this.nettype = nettype;
	}

	public void setInftype(String inftype) {
		this.inftype = inftype;
	}

	public void setCell(CellInfoBean cell) {
		this.cell = cell;
	}

	public void setNbs(List<CellInfoBean> nbs) {
		this.nbs = nbs;
	}

	public void setMmac(WifiInfoBean mmac) {
		this.mmac = mmac;
	}

	public void setMacs(List<WifiInfoBean> macs) {
		this.macs = macs;
	}
}
