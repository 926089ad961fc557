/*
 * Turns the device's WiFi hotspot on or off.
 */
package com.belbetra.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;

/**
 * WiFi工具
 */
public class CldWifiUtil {

	/**
	 * 打开或关闭手机热点（系统不支持时不变）
	 * @return 是否成功
	 */
	public static boolean enableAp(boolean enable) {
		try {
			WifiManager wm = (WifiManager) CldBase.getAppContext().getSystemService(Context.WIFI_SERVICE);
			// setWifiApEnabled is looked up by reflection, since it is not in the public
			// WifiManager API. A null configuration is passed, and any failure returns false.
			return (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
					.invoke(wm, null, enable);
		} catch (Exception e) {
			CldLog.e("CldWifiUtil", "enableAp failed: " + e);
			return false;
		}
	}
}
