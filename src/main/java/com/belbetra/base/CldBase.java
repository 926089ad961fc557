/*
 * Keeps the application context handed over in init, then starts the phone and network helpers;
 * isInit reports whether a non-null context has been stored.
 */
package com.belbetra.base;

import android.content.Context;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;

/**
 * 基础库入口：保存应用上下文，供各模块取用
 */
public class CldBase {

	private static Context mAppCtx = null;

	public static void init(CldBaseParam param) {
		mAppCtx = param.ctx;
		CldPhoneManager.init();
		CldPhoneNet.init();
	}

	public static boolean isInit() {
		return mAppCtx != null;
	}

	public static Context getAppContext() {
		return mAppCtx;
	}
}
