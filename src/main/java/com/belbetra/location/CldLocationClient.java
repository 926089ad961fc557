/*
 * Wraps a shared LocationManagerProxy so a caller can configure, start and stop location updates
 * and receive them as CldLocation objects. The constructor initialises CldBase if needed and
 * obtains the proxy. start reads the current CldLocationOption to pick a provider and intervals,
 * then registers the inner listener. Each MapLocation fix is logged, copied with its address
 * fields into a CldLocation, handed to the registered ICldLocationListener and kept as the last
 * location. stop unregisters the inner listener, and destroy releases the proxy, after which start
 * and stop do nothing.
 */
package com.belbetra.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.locationex.Const;
import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.MapLocation;
import com.belbetra.locationex.MapLocationListener;
import com.belbetra.log.CldLog;

/**
 * 位置客户端
 */
public class CldLocationClient {
	private LocationManagerProxy mLocClient = null;
	/**
	 * Starts with the option defaults. setLocOption replaces it with a copy, so later changes to
	 * the caller's object have no effect, and start reads it only at the moment it starts.
	 */
	private CldLocationOption mLocOption = new CldLocationOption();
	private ICldLocationListener mLocListener = null; 
	private LocationListener mInnerLocListener = new LocationListener();
	/**
	 * Guards start and stop so repeated calls neither register the inner listener twice nor remove
	 * it when it is not registered.
	 */
	private boolean mbIsStarted = false;
	private CldLocation mLastLocation = null;
	private final String mVersion = "1.0.0";
	
	public CldLocationClient(Context context){
		// CldBase is initialised with the application context only when nothing has initialised it
		// yet.
		if (!CldBase.isInit()) {
			CldBaseParam param = new CldBaseParam();
			param.ctx = context.getApplicationContext();
			CldBase.init(param);
		}
		mLocClient = LocationManagerProxy.getInstance(context);
	}
	
	public void setLocOption(CldLocationOption option){
		// A null option is ignored and the current one is kept.
		if(option != null)
		mLocOption = new CldLocationOption(option);
	}
	public CldLocationOption getLocOption(){
		return mLocOption;
	}
	public void registerLocationListener(ICldLocationListener lis){
		mLocListener = lis;
	}
	public void start(){
		if(mLocClient != null && !mbIsStarted){
			CldLog.d("CldLocationClient start!");
			Const.bDebug = false;
			mbIsStarted = true;
			String proName = "lbs";
			// Mode 2 keeps these defaults: the "lbs" provider with GPS off.
			boolean  enGPS = false;
			int locMode = mLocOption.getLocationMode();
			long netTime = mLocOption.getNetworkScanSpan();
			long gpsTime = mLocOption.getGpsScanSpan();
			float  minDis = mLocOption.getMinDistance();
			// 模式1使用gps提供者；模式4使用lbs提供者并打开GPS
			if(locMode == 1){
				enGPS = true;
				proName = "gps";
			}else if(locMode == 4){
				proName = "lbs";
				enGPS = true;
			}
			mLocClient.setGpsEnable(enGPS);
			// With default options this requests "lbs" with a 30000 ms network span, a 1000 ms GPS
			// span and a 10 m minimum distance.
			mLocClient.requestLocationUpdates(proName, 
					netTime, gpsTime, minDis, mInnerLocListener);
		}
		
	}
	public void stop(){
		if(mLocClient != null && mbIsStarted){
			CldLog.d("CldLocationClient stop!");
			mbIsStarted = false;
			mLocClient.removeUpdates(mInnerLocListener);
		}
	}
	public void destroy(){
		if(mLocClient != null){
			// mLocClient becomes null, so later start and stop calls are no-ops.
			mLocClient.destory();
			mLocClient = null;
		}
	}
	public boolean isStarted(){
		return mbIsStarted;
	}
	
	public CldLocation getLastKnownLocation(){
		// Null until a fix arrives while a listener is registered.
		return mLastLocation;
	}
	public String getVersion(){
		return mVersion;
	}
	private class LocationListener implements MapLocationListener{

		@Override
		public void onLocationChanged(Location arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
			
		}

		@Override
		public void onProviderEnabled(String arg0) {
			
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			
		}

		@Override
		public void onLocationChanged(MapLocation loc) {
			
			if(loc != null){
				double alt = loc.getAltitude();
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				float acc = loc.getAccuracy();
				float bearing = loc.getBearing();
				float speed = loc.getSpeed();
				long   time = loc.getTime();
				String address = loc.getAddress();
				String adcode = loc.getAdCode();
				String district = loc.getDistrict();
				String city = loc.getCity();
				String citycode = loc.getCityCode();
				String provice = loc.getProvince();
				
				String info = "lat:" + lat+ ",lon:" + lon 
						+ "alt:" + alt+ ",acc:" + acc 
						+ ",bear:"+ bearing+ ",spd:" + speed + ",time:" + time 
						+ ",provice:" +  provice + "city:"+ city 
						+ ",code:" + citycode+ ",dist:" + district+ ",addr:"+address
						+ ",adcode:"+ adcode ;
				CldLog.d(info);
				// Without a registered listener the fix is only logged, and mLastLocation is left
				// unchanged.
				if(mLocListener != null){
					CldLocation locData = new CldLocation(loc);
					locData.setProvince(loc.getProvince());
					locData.setCity(loc.getCity());
					locData.setCityCode(loc.getCityCode());
					locData.setDistrict(loc.getDistrict());
					locData.setAddress(loc.getAddress());
					locData.setAdCode(loc.getAdCode());
					mLocListener.onReceiveLocation(locData);
					mLastLocation = locData;
				}
			}
		}
	}
	
}
