// Stand-in for the ols account SDK's driver licence (star user) authorisation bean.
package com.belbetra.ols.module.account.bean;

public class CldLicenceInfo {
	/** 0 not submitted, 1 under review, 2 authorised, 3 refused. */
	public int status;
	public String reason = "";
	public String licenceName = "";
	public String licenceNum = "";
	public String vehicleNum = "";
	public String vehicleType = "";
}
