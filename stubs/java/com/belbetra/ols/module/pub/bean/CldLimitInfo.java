// Stand-in for the ols common SDK's district traffic limit bean.
package com.belbetra.ols.module.pub.bean;

public class CldLimitInfo {
	private final int districtid;
	private final String limitinfo;

	public CldLimitInfo(int districtid, String limitinfo) {
		this.districtid = districtid;
		this.limitinfo = limitinfo;
	}

	public int getDistrictid() {
		return districtid;
	}

	public String getLimitinfo() {
		return limitinfo;
	}
}
