/*
 * Static answers about the app build, plus small helpers: fixed channel, service pack and update
 * values, a version string padded from CldPackage, a day or night choice by hour, and
 * coordinate-to-K-code conversion through CldCoordUtil.
 */
package com.belbetra.apputils.jni;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPDefine.HPWPoint;

/**
 * 应用信息与工具：渠道、版本、导航声明、昼夜模式和坐标转K码
 */
public class CldAppUtilJni {

	/** 本版本的发布渠道号 */
	private static final int CHANNEL_NO = 0;

	public static int getChannelNo() {
		return CHANNEL_NO;
	}

	/**
	 * @return 项目信息，前12位为项目版本，如 "V1.0.0-D0000"
	 */
	public static String getProjectInfo() {
		String ver = "V" + CldPackage.getAppVersion() + "-D";
		// Pads to at least 12 characters with trailing zeros: version "1.0.0" gives "V1.0.0-D" (8
		// characters), which becomes "V1.0.0-D0000". A prefix already 12 or longer is returned
		// whole with no zeros.
		return (ver + "000000000000").substring(0, Math.max(12, ver.length()));
	}

	/** @return 服务包号，0为无 */
	public static int getSpCode() {
		return 0;
	}

	public static int getIntVersion() {
		return CldPackage.getAppVersionCode();
	}

	/** @return 1为允许检查升级 */
	public static int isAllowUpdate() {
		return 1;
	}

	public static String getNaviAgreement() {
		return "导航路线和提示仅供参考，请以实际道路状况、交通标志和交通法规为准，安全驾驶。";
	}

	/**
	 * @return 1 白天模式（6点至18点），2 夜间模式
	 */
	public static int getMapDisplayMode(int year, int month, int dayOfWeek, int day, int hour, int minute, int second,
			int x, int y) {
		// Only hour is read. For example, hour 5 gives 2, 6 gives 1, 17 gives 1 and 18 gives 2.
		return hour >= 6 && hour < 18 ? 1 : 2;
	}

	/**
	 * @param x 经度
	 * @param y 纬度
	 * @param type 1 国测局坐标，2 百度坐标
	 * @return K码，转换失败时为""
	 */
	public static String convert2kcode(double x, double y, double z, int type) {
		HPWPoint p;
		// Any type other than 2 takes the GCJ path, not only type 1; z is never used.
		if (type == 2) {
			// Latitude is passed first here, the reverse of this method's argument order.
			p = CldCoordUtil.baiduToCLD(y, x);
		} else {
			LatLng gcj = new LatLng();
			gcj.longitude = x;
			gcj.latitude = y;
			p = CldCoordUtil.gcjToCLD(gcj);
		}
		return p == null ? "" : CldCoordUtil.cldToKCode(p);
	}
}
