/*
 * Holds the destination fields that WifiApOp sends as one JSON line.
 */
package com.belbetra.wifiap;

/**
 * 无线热联的协议数据
 */
public class ProtocalData {

	/** 发给导航设备的目的地 */
	public static class ApPoiInfo {
		public String name;
		public String kcode;
		/** 来源，1为地址簿 */
		public int selType;
	}
}
