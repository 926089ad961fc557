/*
 * Shared byte counters, kept as totals and split into WiFi and mobile.
 */
package com.belbetra.net;

/**
 * 流量统计（字节）
 */
public class CldFlowBean {
	public long totalSend;
	public long totalRecv;
	public long wifiSend;
	public long wifiRecv;
	public long mobileSend;
	public long mobileRecv;
}
