/*
 * Static network helpers: the connection type, the mobile network type, URL tags for flow reports,
 * and the counters that CldHttpClient adds to on each request.
 */
package com.belbetra.net;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belbetra.device.CldPhoneNet;

/**
 * 网络工具
 */
public class CldNetUtil {

	/**
	 * @return 已连接网络的类型（ConnectivityManager.TYPE_*），无连接时为-1
	 */
	public static int getNetworkType(NetworkInfo ni) {
		return ni != null && ni.isConnected() ? ni.getType() : -1;
	}

	/**
	 * @return 移动网络的制式编号（TelephonyManager.NETWORK_TYPE_*），取不到时为""
	 */
	public static String getNetType(TelephonyManager tm) {
		try {
			return String.valueOf(tm.getNetworkType());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 统计用的地址标签：去掉查询串的地址
	 */
	public static String getUrlTag(String url) {
		int pos = url.indexOf('?');
		// For example, "a/b?x=1" gives "a/b"; a URL without "?" comes back unchanged.
		return pos < 0 ? url : url.substring(0, pos);
	}

	/**
	 * 本应用没有设置移动流量上限，所以流量不会用尽
	 */
	public static boolean isMoblieFlowExhausted() {
		return false;
	}

	/**
	 * 累计流量
	 * @param netType CldPhoneNet的网络类型，2为WiFi
	 */
	public static void updateFlow(int netType, int sendSize, int recvSize) {
		CldFlowBean f = CldHttpClient.getFlowInfo();
		// Locks the shared bean so that concurrent requests don't lose updates; every type other
		// than NET_TYPE_WIFI counts as mobile.
		synchronized (f) {
			f.totalSend += sendSize;
			f.totalRecv += recvSize;
			if (netType == CldPhoneNet.NET_TYPE_WIFI) {
				f.wifiSend += sendSize;
				f.wifiRecv += recvSize;
			} else {
				f.mobileSend += sendSize;
				f.mobileRecv += recvSize;
			}
		}
	}
}
