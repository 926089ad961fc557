/*
 * Holds the location mode, the GPS and network scan intervals in milliseconds and the minimum
 * update distance in metres. Its setters clamp values into range, and CldLocationClient copies the
 * object and reads it when starting.
 */
package com.belbetra.location;

/**
 * 定位option设置属性
 */
public class CldLocationOption{
	/************************************************** Constructor ***************************************/
	public CldLocationOption(CldLocationOption other){
		// Copies all four fields, so the copy does not change with the original; the argument must
		// not be null.
		this.mLocMode = other.mLocMode;
		this.mGpsScanSpan = other.mGpsScanSpan;
		this.mNetworkScanSpan = other.mNetworkScanSpan;
		this.mMinDistance = other.mMinDistance;
	}
	public CldLocationOption(){}
	
	 /**
	  * 定位模式，取值1、2或4
	  */
	private int mLocMode = 4;

	/**
	 *  GPS扫描间隔时间，单位ms,最少是1s
	 */
	private int mGpsScanSpan = 1000;
	/**
	 *  网络定位扫描间隔，单位ms，最少是3s
	 */
	private int mNetworkScanSpan = 30*1000;
	/**
	 * 更新位置最小距离，单位米
	 */
	private float mMinDistance = 10;
	
	/************************************************** Instance Methods ***************************************/
	/**
	 * 设置定位模式，1和2以外的值都按4处理
	 * @param mode
	 */
	public void setLocationMode(int mode){
		// Any other value, e.g. 3 or 0, becomes 4.
		switch(mode){
		case 1:
		case 2:
			mLocMode = mode;
			break;
		default:
			mLocMode = 4;
		}
	}
	/**
	 * 获取定位模式
	 */
	public int getLocationMode(){
		return mLocMode;
	}
	/**
	 * 设置GPS扫描间隔
	 * @param spanMs 扫描时间间隔，单位ms,最少是1s
	 */
	public void setGpsScanSpan(int spanMs){
		// Values below 1000 are raised to 1000, e.g. 500 gives 1000.
		if(spanMs < 1000)
			mGpsScanSpan = 1000;
		else
			mGpsScanSpan = spanMs;
	}
	/**
	 * 获取GPS扫描间隔，单位ms
	 * @return
	 */
	public int getGpsScanSpan(){
		return mGpsScanSpan;
	}
	/**
	 * 设置网络扫描间隔
	 * @param spanMs 扫描间隔，单位ms
	 */
	public void setNetworkScanSpan(int spanMs){
		// Floor of 3000 ms, e.g. 2000 gives 3000.
		if(spanMs < 3000)
			mNetworkScanSpan = 3000;
		else
			mNetworkScanSpan = spanMs;
	}
	/**
	 * 设置更新位置最小距离，单位米
	 * @param distance
	 */
	public void setMinDistance(float distance){
		// Negative distances become 0.
		if(distance < 0)
			mMinDistance = 0;
		else
			mMinDistance = distance;
	}
	/**
	 * 获取更新位置的最小距离，单位米
	 * @return
	 */
	public float getMinDistance(){
		return mMinDistance;
	}
	/**
	 * 获取网络定位扫描时间间隔
	 * @return
	 */
	public int getNetworkScanSpan(){
		return mNetworkScanSpan;
	}
}
