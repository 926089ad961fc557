/*
 * Process-wide settings kept in mutable static fields, read by classes such as Cache and Utils
 * each time they act.
 */
package com.belbetra.locationex;

/**
 * 网络定位的运行参数
 */
public class Const {
	public static boolean bDebug = false;
	public static boolean bUseCache = false;
	public static boolean bUseGps = false;
	/** 授权：来源、许可和客户端标识 */
	public static String strSrc = "";
	public static String strLicense = "";
	public static String strClientId = "";
	/** 设备标识 */
	public static String strImei = "";
	public static String strImsi = "";
	public static String strPhnum = "";
	/** 定位服务的定位间隔和首次定位延时(ms) */
	public static long lLoc = 300000;
	/**
	 * lLoc 300000 is five minutes and lDelay 1000 is one second.
	 */
	public static long lDelay = 1000;
}
