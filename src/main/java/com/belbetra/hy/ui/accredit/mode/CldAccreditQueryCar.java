package com.belbetra.hy.ui.accredit.mode;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

/**
 * A vehicle authorisation to be granted: the phone number it goes to, a remark and how long it
 * lasts.
 */
public class CldAccreditQueryCar {
	private final String phoneNumber;
	private final String remark;
	private final CldSapKDeliveryParam.CldAuthTimeOut timeOut;

	public CldAccreditQueryCar(String phoneNumber, String remark, CldSapKDeliveryParam.CldAuthTimeOut timeOut) {
		this.phoneNumber = phoneNumber;
		this.remark = remark;
		this.timeOut = timeOut;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getRemark() {
		return remark;
	}

	public CldSapKDeliveryParam.CldAuthTimeOut getTimeOut() {
		return timeOut;
	}
}
