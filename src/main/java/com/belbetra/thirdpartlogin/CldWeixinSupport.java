/*
 * Adds a shared instance and WeiXinContants.APP_ID, which stays empty until
 * CldThirdSupportBase.init sets it.
 */
package com.belbetra.thirdpartlogin;

/**
 * 微信登录
 */
public class CldWeixinSupport extends CldThirdSupportBase {

	/** 微信应用参数，由CldThirdSupportBase.init设置 */
	public static class WeiXinContants {
		public static String APP_ID = "";
	}

	private static final CldWeixinSupport mInstance = new CldWeixinSupport();

	public static CldWeixinSupport getInstance() {
		return mInstance;
	}
}
