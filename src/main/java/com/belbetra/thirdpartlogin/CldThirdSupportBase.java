/*
 * Base for the third-party login classes. init copies app parameters into their static constants,
 * and login only tells the listener that no client is installed.
 */
package com.belbetra.thirdpartlogin;

import android.content.Context;

/**
 * 第三方登录的基类。本版本不带第三方登录SDK，登录时都回报未安装，不会登录成功。
 */
public abstract class CldThirdSupportBase {

	/** 第三方平台的应用参数 */
	public static class CldThirdSupParm {
		public String sinaAppKey;
		public String sinaRedirectUrl;
		public String weixinAppId;
	}

	/**
	 * 记下各平台的应用参数
	 */
	public static void init(CldThirdSupParm parm) {
		// A null parm keeps the previous values. A non-null one copies every field, including
		// nulls.
		if (parm != null) {
			CldSinaSupport.SinaConstants.APP_KEY = parm.sinaAppKey;
			CldSinaSupport.SinaConstants.REDIRECT_URL = parm.sinaRedirectUrl;
			CldWeixinSupport.WeiXinContants.APP_ID = parm.weixinAppId;
		}
	}

	/**
	 * 登录：没有可用的第三方客户端，回报未安装
	 */
	public void login(Context ctx, ICldThirdSupportListener listener) {
		if (listener != null) {
			listener.onInstallApp(false);
		}
	}

	/**
	 * 退出登录：没有登录过，无事可做
	 */
	public void loginOut(Context ctx) {
	}
}
