package com.belbetra.wifiap;

/**
 * 无线热联状态回调
 */
public interface WifiApOpListener {

	/** 导航设备连上或断开 */
	void onConnStatusChange(boolean bConnected);

	/** 目的地已发给导航设备 */
	void onNaviDataSended();
}
