/*
 * Adds only a shared instance; login and logout come unchanged from CldThirdSupportBase.
 */
package com.belbetra.thirdpartlogin;

/**
 * QQ登录
 */
public class CldTencentSupport extends CldThirdSupportBase {

	private static final CldTencentSupport mInstance = new CldTencentSupport();

	public static CldTencentSupport getInstance() {
		return mInstance;
	}
}
