package com.belbetra.location;

/**
 * 定位变化回调
 */
public interface ICldLocationChangeListener {

	/**
	 * @param type 1 GPS，2 网络
	 * @param time 定位时间(ms)
	 * @param speed 速度(m/s)
	 */
	void onLocationChange(int type, double lat, double lon, int accuracy, double altitude, float bearing, long time,
			float speed);

	/** 卫星状态：个数、编号、信噪比、仰角、方位角 */
	void onSatelliteStatusChange(int svCount, int[] prns, float[] snrs, float[] elev, float[] azim);
}
