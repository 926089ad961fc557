/*
 * Feeds a location listener with positions from an Android LocationManager provider, and switches
 * to network positioning (through CldLocationNlp, or a network or passive provider when that
 * helper is absent) while no fix arrives. startLocation picks a provider, registers NMEA and
 * satellite-status listeners, requests updates and starts a check timer; stopLocation undoes the
 * same steps. Fixes update static last-known values, and the timer re-sends those values while
 * there is no valid fix. Counters that the timer advances decide when the handler starts or resets
 * network positioning. NMEA GSA sentences choose the satellite filter for the next status pass,
 * and network fixes are projected, offset and reverse-geocoded in the background to fill province
 * and city.
 */
package com.belbetra.location.inner;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.locationex.core.GCJProjection;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldTask;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GPS
 */
public class CldLocationGps {

	/**
	 * Static last accepted coordinates, shared by all instances and read by the static getters;
	 * they keep these starting values until a fix inside the accepted box arrives.
	 */
	private static double mLatitude = 22.540884;
	private static double mLongtitude = 114.029828;
	/**
	 * Taken from every fix, even one whose coordinates are rejected; 0 until a fix reports
	 * accuracy.
	 */
	private static float mAccuracy = 0;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs this object. The timer thread posts codes here, so these provider calls run on
     * that thread: 0 starts network updates, 1 re-registers them, 3 replays the last known network
     * location, 4 restarts the helper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	mIsUseNetwork = true;
                requestNetworkLocation();
                break;
            case 1:
            	CldLog.i("net work location reset!");
            	mGpsLocationManager.removeUpdates(mNetworkListener);
                requestNetworkLocation();
                break;
            case 3:   //网络定位可能没有数据回调需要从getLastKnownLocation中holding置GPS数据。
            	CldLog.i("net work location delay!");
            	if(mNetworkListener != null){
                    // getLastKnownLocation can return null; the network listener ignores a null
                    // location.
                    Location l = mGpsLocationManager.getLastKnownLocation(mNlp);
                    mNetworkListener.onLocationChanged(l);
            	}
            	break;
            case 4:
            	// The timer posts this on every tick once its counter passes 6, so the helper's
            	// start is called repeatedly until a fix stops it.
            	mLocNlp.start();
            	break;
            }
        }
    };

    /**
     * Receives satellite-provider and replayed fixes with source code 1, and network fixes with
     * code 2.
     */
    private ICldLocationChangeListener mCldLocationListener = null;
	//仅在上报给到的fix时间比较延后，或没有fix时，从上报卫星状态中获取有效卫星数。
    private int MIN_LOCAL_INTERVAL = 1000;    //最小位置更新间隔定义,单位:ms
    /**
     * Also read by the timer as a tick count: with the default 30000 and a 1000 ms tick, the
     * network request is reset after more than 30 ticks; with a 5000 ms tick the same 30 ticks
     * take about 150 s.
     */
    private int MIN_NET_INTERVAL = 30000;     //AGPS最小位置更新间隔定义,单位:ms
    /**
     * setUpdatePeriod sets both delays to five times the interval, e.g. 25000 ms for 5000 ms.
     */
    private int MAX_SATUPDATE_DELAY = 5000;  //定位最大滞后时间
    private int MAX_LOCUPDATE_DELAY = 5000;  //定位最大滞后时间
	/**
	 * 0 by default, 100 after setUpdatePeriod, and back to 0 after restoreUpdatePeriod; used for
	 * both the main and the network requests.
	 */
	private float mMinDistance = 0.0f;	  //最小位置更新距离定义,单位:m

	/**
	 * Capacity of the four satellite arrays and upper bound for mSvCount.
	 */
	private final int MAX_SATELLITE_NUM = 32;
    /**
     * Used only as a lock object so that the timer thread and the location callback do not call
     * the listener or write mGpsInfo at the same time.
     */
    private String mLocSyn = "location_Synchronized";

	private LocationManager mGpsLocationManager = null;
	private String mLocationProvider = null;
	private CldNmeaListener mNmeaListener = null;
	private CldGPSStatusListener mGPSStatusListener = null;
	private CldLocationListener mLocationListener = null;
	private CldNetworkListener mNetworkListener = null;

	/**
	 * Details of the last fix, replayed by the timer together with the static coordinates.
	 */
	private double mAltitude = 0;
	private float mBearing = 0;
	private long mTime = 0;
	private float mSpeed = 0.0f;
	private int mSvCount = 0;

	/**
	 * Parallel arrays: entry i of each describes the same satellite, and only indexes below
	 * mSvCount belong to the latest pass, because later slots keep older values.
	 */
	private int[] mPrns = null;
	private float[] mSnrs = null;
	private float[] mElev = null;
	private float[] mAzim = null;

	/**
	 * Set after each status pass and cleared once that data is older than MAX_SATUPDATE_DELAY, so
	 * stale satellite lists stop being pushed.
	 */
	private boolean mIsSatInfoFill = false;
	/**
	 * True when the latest fix carried a new timestamp; it gates the display-only third satellite
	 * pass.
	 */
	private boolean mIsGpsTimeValid = false;   //如主动GPS定位时间不一致，使用network的msec会一致

	private long mLocLastUpdateTime = 0L;
	private long mSatLastUpdateTime = 0L;
	private long mLastLogUpdateTime = 0L;
	/**
	 * Set by an in-range fix, and cleared by the timer after several ticks without one, by a
	 * provider-disabled callback and by stopLocation.
	 */
	private boolean mIsGPSValide = false;
	private boolean mIsAGPSValide = false;
	/**
	 * Tracks whether mNetworkListener is registered, so that removal and re-requests happen only
	 * when it is.
	 */
	private boolean mIsUseNetwork = false;
    /**
     * Tracks whether the NMEA and status listeners are registered; restoreUpdatePeriod acts only
     * while this is false.
     */
    private boolean mIsUseGpsStus = false;
	private Timer mGpsCheckTimer = null;

	/**
	 * Timer ticks since the last valid fix; an in-range fix resets it to 0.
	 */
	private int mGpsMonitorCounter = 0;
	/**
	 * Ticks counted while network positioning is in use, reset by each accepted network fix.
	 */
	private int mAGpsMonitorCounter = 0;
    /**
     * Returned by reference and updated in place; lTime and fSpeed are written under the lock,
     * while iSatCount is not.
     */
    private CldLocationManager.CldGPSInfo mGpsInfo = new CldLocationManager.CldGPSInfo();

    private Context mContext = null;
    private String mProvince = null;
    private String mCity = null;
    private String mNlp = null;
    private CldLocationNlp mLocNlp = null;

    /**
     * Makes the NMEA log header get written only once for each instance.
     */
    private boolean mbOpenFirst = true;

	// 创建定位
	public CldLocationGps(Context context, ICldLocationChangeListener listener) {
	    // Only prepares state here; no provider is requested until startLocation. The listener
	    // objects are created once so that the same instances can later be removed.
	    CldLog.i("create!");

	    mContext = context;
		mGpsLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCldLocationListener = listener;

		mPrns = new int[MAX_SATELLITE_NUM];
		mSnrs = new float[MAX_SATELLITE_NUM];
		mElev = new float[MAX_SATELLITE_NUM];
		mAzim = new float[MAX_SATELLITE_NUM];

		mGPSStatusListener = new CldGPSStatusListener();
		mLocationListener = new CldLocationListener();
		mNetworkListener = new CldNetworkListener();
		mNmeaListener = new CldNmeaListener();
		
		// Nothing in this class reassigns mLocNlp after this, so the branches that use it take
		// precedence over the mNlp provider path.
		mLocNlp = new CldLocationNlp(context, listener);
	}


	//启动
	public void startLocation() {
        // A non-null mLocationProvider means started, so a second call does nothing until
        // stopLocation clears it; any exception is only printed.
        try {
            if (mLocationProvider == null) {   
                CldLog.i("startLocation! MIN_LOCAL_INTERVAL: " + MIN_LOCAL_INTERVAL);
                // Can be null when the gps-first branch finds no satellite provider and
                // getBestProvider has no enabled match.
                mLocationProvider = getLocProvider();
                if (mLocationProvider == null) {
                    CldLog.e("gps provider null!");
                    return;
                }

                // The NMEA and status listeners are added only at the default 1000 ms interval;
                // after a longer setUpdatePeriod, a start skips them.
                if (1000 == MIN_LOCAL_INTERVAL) {
                    mGpsLocationManager.addNmeaListener(mNmeaListener);
                    mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
                    mIsUseGpsStus = true;
                }
                
                // Satellite-like providers are requested at MIN_LOCAL_INTERVAL together with a
                // network source; any other provider gets a fixed 15000 ms interval and no network
                // source.
                if(mLocationProvider.toLowerCase().contains("gps")){
                	if(mLocNlp != null){
                		mLocNlp.start();
                	}
                	else{
                        // Fallback chain: network provider, then passive, and mNlp stays null when
                        // neither exists.
                        mNlp = LocationManager.NETWORK_PROVIDER;
                        LocationProvider nlp = mGpsLocationManager.getProvider(mNlp);
                        if(nlp == null){
                        	mNlp = LocationManager.PASSIVE_PROVIDER;
                        	nlp = mGpsLocationManager.getProvider(mNlp);
                        	if(nlp == null){
                        		mNlp = null;
                        	}
                        }
                        if (nlp != null) {
                        	mIsUseNetwork = true;
                        	requestNetworkLocation();
                        }
                	}
                    mGpsLocationManager.requestLocationUpdates(mLocationProvider, MIN_LOCAL_INTERVAL, mMinDistance, mLocationListener);
                }
                else{
                    mGpsLocationManager.requestLocationUpdates(mLocationProvider, 15000, mMinDistance, mLocationListener);
                }

                // The first run comes after MAX_LOCUPDATE_DELAY and later runs come every
                // MIN_LOCAL_INTERVAL, e.g. at 5000 ms and then every 1000 ms by default.
                mGpsCheckTimer = new Timer("cld-gps-check-timer");
                mGpsCheckTimer.schedule(getGpsCheckTimerTask(), MAX_LOCUPDATE_DELAY, MIN_LOCAL_INTERVAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	//停止
	public void stopLocation() {
    	// Only acts after a start. A cancelled Timer cannot be scheduled again, so it is dropped
    	// here and startLocation builds a new one.
    	try {
    	    if (mLocationProvider != null) {
                CldLog.i("stopLocation!");
                
                mGpsLocationManager.removeNmeaListener(mNmeaListener);
                mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
                mIsUseGpsStus = false;

                if(mIsUseNetwork) {
                	mIsUseNetwork = false;
                    mGpsLocationManager.removeUpdates(mNetworkListener);
                }
                
                mGpsLocationManager.removeUpdates(mLocationListener);
                mGpsCheckTimer.cancel();
                mGpsCheckTimer = null;
                mLocationProvider = null;
                // Without this, isGpsValid would still report true after a stop.
                mIsGPSValide = false;
                
                if(mLocNlp != null){
                	mLocNlp.stop();
                }
                
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 设定gps/aGPS刷新周期
	 * @param updateMs 刷新周期,单位:ms
	 */
	public void setUpdatePeriod(int updateMs){
		// Any value that differs from the current interval triggers resetUpdate with a 100 m
		// distance. For 5000: interval 5000, delays 25000, status listeners removed, network
		// interval unchanged. For 60000, the network interval also becomes 60000. For 500, the
		// timings stay the same but the reset still happens.
		CldLog.i("setUpdatePeriod: " + updateMs);
		if(MIN_LOCAL_INTERVAL != updateMs){
    		if(updateMs > 1000){  //低于1秒使用默认值
    			MIN_LOCAL_INTERVAL = updateMs;
    			MAX_SATUPDATE_DELAY = updateMs * 5;
    			MAX_LOCUPDATE_DELAY = updateMs * 5;
    			if(mIsUseGpsStus){
    				mGpsLocationManager.removeNmeaListener(mNmeaListener);
    				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) { // Android 12+ refuses GpsStatus listeners (throws)
    					mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
    				}
    				mIsUseGpsStus = false;
    			}
    		}
    		if(updateMs > 30000){
    			MIN_NET_INTERVAL = updateMs;
    		}
            resetUpdate(100f);
		}
	}
	
	/**
	 * 恢复默认gps/aGPS刷新周期
	 */
	public void restoreUpdatePeriod(){
		// Acts only while the status listeners are off, which happens after setUpdatePeriod with a
		// value above 1000. It restores the default timings, re-adds the listeners and resets with
		// a 0 m distance.
		CldLog.i("setUpdatePeriod default! ");
		if(!mIsUseGpsStus){
			MIN_LOCAL_INTERVAL = 1000;
			MIN_NET_INTERVAL = 30000;
			MAX_SATUPDATE_DELAY = 5000;
			MAX_LOCUPDATE_DELAY = 5000;
			mGpsLocationManager.addNmeaListener(mNmeaListener);
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) { // Android 12+ refuses GpsStatus listeners (throws)
				mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
			}
			mIsUseGpsStus = true;
            resetUpdate(0f);
		}
	}
	
	
    //重置刷新
    private void resetUpdate(float minDistance) {
        // Stored even when stopped, so the next network request uses it.
        mMinDistance = minDistance;
        try {
            // Re-registers with the current interval. The timer is replaced rather than
            // rescheduled because a cancelled Timer rejects new tasks, and its first tick now
            // comes after 1000 ms.
            if (mLocationProvider != null) {
                CldLog.i("resetUpdate! MIN_LOCAL_INTERVAL: " + MIN_LOCAL_INTERVAL);
                if (mIsUseNetwork) {
                    mGpsLocationManager.removeUpdates(mNetworkListener);
                    requestNetworkLocation();
                }
                
                mGpsLocationManager.removeUpdates(mLocationListener);
                mGpsLocationManager.requestLocationUpdates(mLocationProvider, MIN_LOCAL_INTERVAL, minDistance, mLocationListener);
                mGpsCheckTimer.cancel();
                mGpsCheckTimer = new Timer("cld-gps-check-timer");
                mGpsCheckTimer.schedule(getGpsCheckTimerTask(), 1000, MIN_LOCAL_INTERVAL);
                
                if (CldLocationManager.isGpsLogEnable()){
                    CldLocationManager.log("[resetUpdate] MIN_LOCAL_INTERVAL: " + MIN_LOCAL_INTERVAL + ", minDistance: " + minDistance
                            + ", mLocationProvider: " + mLocationProvider + "\r\n", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	//是否正常
	public boolean isGpsValid() {
		return mIsGPSValide;
	}


	//是否打开
	public boolean isGpsEnabled() {
		// Before a start this checks the standard GPS provider, and after a start it checks the
		// chosen one; any exception yields false.
		boolean bEnabled = false;
		try {
			if (mGpsLocationManager != null) {
				if (mLocationProvider == null) {
				    bEnabled = mGpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}
				else {
					bEnabled = mGpsLocationManager.isProviderEnabled(mLocationProvider);
				}
			}
		} catch (Exception e) {
		}
		return bEnabled;
	}


	public CldLocationManager.CldGPSInfo getGpsInfo() {
	    return mGpsInfo;
	}


	/**
	 * Each tick replays the last coordinates while no valid fix exists, and drives the fallback
	 * counters. Trace without fixes: ticks 1 to 4 raise the counter to 4; tick 5 clears validity;
	 * from tick 7 on the fallback message is posted on every tick. With the default timings that
	 * is about 11 s after start.
	 */
	protected TimerTask getGpsCheckTimerTask() {
		TimerTask checkTimer = new TimerTask() {
			public void run() {
				if (!mIsGPSValide) {
					// Satellite data is replayed only when fixes have been missing for longer than
					// MAX_LOCUPDATE_DELAY, and it is marked stale once status updates are also
					// older than MAX_SATUPDATE_DELAY.
					if ((System.currentTimeMillis() - mLocLastUpdateTime) > MAX_LOCUPDATE_DELAY) {
						if (mIsSatInfoFill && mCldLocationListener != null) {
							mCldLocationListener.onSatelliteStatusChange(mSvCount, mPrns, mSnrs, mElev, mAzim);
						}
						if ((System.currentTimeMillis() - mSatLastUpdateTime) > MAX_SATUPDATE_DELAY) {
							mIsSatInfoFill = false;
						}
					}
					synchronized (mLocSyn) {
		                if (mCldLocationListener != null) {
		                	// Moves the replayed timestamp forward by 1000 ms on each tick,
		                	// whatever the tick interval is.
		                	mTime += 1000;
		                	mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int)mAccuracy, 
	                				mAltitude, mBearing, mTime, mSpeed);
		                }
					}
				}
				
				//GPS信号超过3秒判断为无效
				if(mGpsMonitorCounter > 3){
					//gps By Internet
					mIsGPSValide = false;
					// Once fixes have been missing for more than 3 ticks, consumers of mGpsInfo
					// see zero time, speed and satellite count.
					mGpsInfo.lTime = 0;
					mGpsInfo.fSpeed = 0;
					mGpsInfo.iSatCount = 0;
					mGpsMonitorCounter ++;
					if(mGpsMonitorCounter > 6){
						if(mLocNlp != null){
							handler.sendEmptyMessage(4);
						}
						else if(!TextUtils.isEmpty(mNlp)){
				            if (!mIsUseNetwork) {
				                handler.sendEmptyMessage(0);
				            } 
				            else if (mAGpsMonitorCounter > MIN_NET_INTERVAL / 1000) {
				            	mAGpsMonitorCounter = 0;
				            	mIsAGPSValide = false;
				                handler.sendEmptyMessage(1);
				            }
						}
					}
				}
				else {
    				mGpsMonitorCounter ++;
				}
				
				if (mIsUseNetwork) {
					mAGpsMonitorCounter ++;
				}
				
                // Writes a zero-satellite line when logging is on and nothing has been logged for
                // more than 1100 ms.
                if (CldLocationManager.isGpsLogEnable() && 0 != mLastLogUpdateTime
                        && (System.currentTimeMillis() - mLastLogUpdateTime) > 1100) {
                    CldLocationManager.log("[onGpsStatusChanged] iTotalSatNum: " + 0, true);
                }
			}
		};

		return checkTimer;
	}


	//启动Network定位,BY基站
	private void requestNetworkLocation() {
		// Also queues message 3 for 5 s later; a network fix that arrives first removes it,
		// otherwise the last known network location is pushed.
		mGpsLocationManager.requestLocationUpdates(mNlp, MIN_NET_INTERVAL, mMinDistance, mNetworkListener);
		handler.sendEmptyMessageDelayed(3, 5 * 1000);
	}


	//获取定位服务并进行
	protected String getLocProvider() {
		// In gps-first mode this returns "gps" unless that provider is missing, and then the best
		// enabled coarse, low-power provider, which may be null. Otherwise it returns the best
		// enabled provider with fine accuracy, altitude, bearing and speed, or "gps" when none
		// matches.
		String provider = "gps";
		if (CldLocationManager.isGpsFirst()) {
			LocationProvider lp = mGpsLocationManager.getProvider(LocationManager.GPS_PROVIDER);
			if (lp == null) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				provider = mGpsLocationManager.getBestProvider(criteria, true);
			}
		}
		else {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setSpeedRequired(true);
			String pv = mGpsLocationManager.getBestProvider(criteria, true);
			if (!TextUtils.isEmpty(pv)) {
				provider = pv;
			}
		}

		CldLog.i("getLocProvider: " + provider);
		return provider;
	}

	/**
	 * Prefers the helper; otherwise it returns the value set by the network listener's geocoding
	 * task, which is null until that task succeeds.
	 */
	public String getLocationProvince() {
		if(mLocNlp != null){
			return mLocNlp.getProvince();
		}
		return mProvince;
	}
	
	public String getLocationCity() {
		if(mLocNlp != null){
			return mLocNlp.getCity();
		}
		return mCity;
	}	
	
	
	/*
	 * 网络定位是否高精度，用于判断是否手动触发。
	 */
	public boolean isNetworkLocValid(){
		// Without the helper, this is true only while network updates are registered and a network
		// fix has been accepted since the last reset.
		if(mLocNlp != null){
			return mLocNlp.isValid();
		}
		else{
			return (mIsUseNetwork && mIsAGPSValide);
		}
	}
	
	public void startNlp(){
		if(mLocNlp != null){
			mLocNlp.start();
		}
	}
	
	public void stopNlp(){
		if(mLocNlp != null){
			mLocNlp.stop();
		}
	}
	
	
	//卫星状态信息改变监听器
	protected class CldGPSStatusListener implements GpsStatus.Listener {
		/**
		 * One-shot flag: set by the NMEA listener on a GSA 2D/3D sentence and cleared after the
		 * next status pass uses it.
		 */
		private boolean mbGsaValid = false;
		public void setGsaValid(){
			mbGsaValid = true;
		}

		@Override
		public void onGpsStatusChanged(int event) {
			// Only satellite-status events are handled, and each one rebuilds the arrays from a
			// fresh GpsStatus snapshot.
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {

				if (mGpsLocationManager != null) {
					int iUseSat = 0;
					int iSatType = 0;
					int iTotalSatNum = 0;
					GpsStatus status = mGpsLocationManager.getGpsStatus(null);

					//获取卫星颗数的默认最大值
					mSvCount = status.getMaxSatellites();
					// Limits the count to the array capacity, e.g. a reported maximum of 255
					// becomes 32.
					mSvCount = mSvCount < MAX_SATELLITE_NUM ? mSvCount : MAX_SATELLITE_NUM;
					if (mSvCount > 0) {
						//创建一个迭代器保存所有卫星
						Iterator<GpsSatellite> iter = status.getSatellites().iterator();
						if (iter != null) {
							GpsSatellite sat = null;
							// After a GSA fix sentence, every satellite with a positive PRN and
							// signal counts. Without one, only satellites flagged as used in the
							// fix count.
							if (mbGsaValid) {
    							iSatType = 1;
    							while (iter.hasNext()) {
    								iTotalSatNum ++;
    								// iTotalSatNum is raised before the capacity check, so it can
    								// include one satellite that was not read.
    								if (iUseSat >= MAX_SATELLITE_NUM) {
    									break;
    								}
    								sat = iter.next();
    								if (sat.getPrn() > 0 && sat.getSnr() > 0) {  //参与定位的卫星
    									mPrns[iUseSat] = sat.getPrn();
    									mSnrs[iUseSat] = sat.getSnr();
    									mElev[iUseSat] = sat.getElevation();
    									mAzim[iUseSat] = sat.getAzimuth();
    									iUseSat ++;
    								}
    							}
    							mbGsaValid = false;
							}
							else {
    							iSatType = 2;
    							while (iter.hasNext()) {
    								iTotalSatNum ++;
    								if (iUseSat >= MAX_SATELLITE_NUM) {
    									break;
    								}
    								sat = iter.next();
    								if (sat.usedInFix() && sat.getSnr() > 0) {  //参与定位的卫星
    									mPrns[iUseSat] = sat.getPrn();
    									mSnrs[iUseSat] = sat.getSnr();
    									mElev[iUseSat] = sat.getElevation();
    									mAzim[iUseSat] = sat.getAzimuth();
    									iUseSat ++;
    								}
    							}
							}
						}
                        // Display fallback: when fewer than 3 satellites were kept, a fix came
                        // within the last 3 s and it had a fresh timestamp, the arrays are
                        // refilled with every satellite that has a signal. Example: 2 used
                        // satellites and a fix 1 s old lead to a list of all visible ones.
                        iter = status.getSatellites().iterator();
                        if (iter != null && iUseSat < 3
                                && (System.currentTimeMillis() - mLocLastUpdateTime) < 3000 && mIsGpsTimeValid) {
                            GpsSatellite sat = null;
                            iUseSat = 0;  //用于展示卫星
                            iSatType = 3;
                            iTotalSatNum = 0;
                            while (iter.hasNext()) {
                                iTotalSatNum ++;
                                if (iUseSat >= MAX_SATELLITE_NUM) {
                                    break;
                                }
                                sat = iter.next();
                                if (sat.getSnr() > 0) {  //有信号的卫星
                                    mPrns[iUseSat] = sat.getPrn();
                                    mSnrs[iUseSat] = sat.getSnr();
                                    mElev[iUseSat] = sat.getElevation();
                                    mAzim[iUseSat] = sat.getAzimuth();
                                    iUseSat ++;
                                }
                            }
                        }
					}

					// Takes the smaller of the kept count and the capped maximum, e.g. a maximum
					// of 32 with 7 kept gives 7; with a maximum of 0 nothing is read and the count
					// becomes 0.
					mSvCount = iUseSat >= mSvCount? mSvCount : iUseSat;
					// Marked fresh even when the list is empty, so the next push can report zero
					// satellites.
					mIsSatInfoFill = true;
					mSatLastUpdateTime = System.currentTimeMillis();  //更新卫星时间
					if (CldLocationManager.isGpsLogEnable()) {
                        CldLocationManager.log("[onGpsStatusChanged] iTotalSatNum: " + iTotalSatNum + ", mSvCount: "
                                + mSvCount + ", iSatType: " + iSatType + "\r\n", true);
                        mLastLogUpdateTime = System.currentTimeMillis();
					}
				}
			}
		}
	}


	//定位信息改变监听器
	protected class CldLocationListener implements LocationListener {
		@Override
	    public void onLocationChanged(Location location) {
	        if (location != null) {
	            // Any fix from the main provider stops network positioning and the helper; the
	            // timer starts them again if fixes stop.
	            if (mIsUseNetwork) {
	                mIsUseNetwork = false;
	                mGpsLocationManager.removeUpdates(mNetworkListener);
	            }
	            if(mLocNlp != null){
	            	mLocNlp.stop();
	            }
	            
				if (CldLocationManager.isGpsLogEnable()) {
	                String logStr = "[onLocationChanged] ";
	                CldLocationManager.log(
	                        logStr + "Lat:" + String.valueOf(location.getLatitude()) + ",Lon:"
	                                + String.valueOf(location.getLongitude()) + ",hasA:" + String.valueOf(location.hasAltitude())
	                                + ",Alt:" + String.valueOf(location.getAltitude()) + ",hasB:"
	                                + String.valueOf(location.hasBearing()) + ",Bea:" + String.valueOf(location.getBearing()) + ",hasS:"
	                                + String.valueOf(location.hasSpeed()) + ",Speed:" + String.valueOf(location.getSpeed()) + ",Acc:"
	                                + String.valueOf(location.getAccuracy()) + ",Time:" + String.valueOf(location.getTime()) + ",Duration:"
	                                + String.valueOf(MIN_LOCAL_INTERVAL) + "\r\n", true);
	                mLastLogUpdateTime = System.currentTimeMillis();
				}

	            double lon = 0.0;
	            double lat = 0.0;
				
	            // Compared before mTime is overwritten below, so equal timestamps mean the
	            // provider repeated its previous fix time.
	            if (mTime != location.getTime()) {
                    mIsGpsTimeValid = true;
                }
	            else {
	                mIsGpsTimeValid = false;
	            }
	            
	            lon = location.getLongitude();
	            lat = location.getLatitude();
				float spd = location.hasSpeed() ? location.getSpeed() : 0f;
				// Accepted box: longitude 70 to 140 and latitude 5 to 75. A fix at latitude 40,
				// longitude 10 keeps the old coordinates and speed and zeroes the satellite count,
				// but time, accuracy, altitude and bearing still come from that fix.
				if ((lon < 70) || (lon > 140) || (lat < 5) || (lat > 75)) {
					lat = 0;
					lon = 0;
					mSvCount = 0;
				}
				else {
					mLatitude = lat;
					mLongtitude = lon;
					mSpeed = spd;
				}
				
	            mTime = location.getTime();			
				mAccuracy = location.hasAccuracy() ? location.getAccuracy() : 0f;
				mAltitude = location.hasAltitude() ? location.getAltitude() : 0;
				mBearing = location.hasBearing() ? location.getBearing() : 0f;
				// The listener always receives the static coordinates, so a rejected fix is
				// reported at the last accepted position.
				synchronized (mLocSyn) {
					if (mCldLocationListener != null) {
						mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int)mAccuracy, 
								mAltitude, mBearing, mTime, mSpeed);
					}
                    mGpsInfo.lTime = mTime;
                    mGpsInfo.fSpeed = mSpeed;
				}

				// Only an accepted fix sets validity and resets the counter, which stops the timer
				// from replaying.
				if(lat > 0 && lon > 0){
				    mIsGPSValide = true;
				    mGpsMonitorCounter = 0;
				}
				
				// Satellite data is pushed with each valid fix; once the status data is older than
				// MAX_SATUPDATE_DELAY it is marked stale, and its count is copied into mGpsInfo.
				if (mIsSatInfoFill && mIsGPSValide) {
                    if (mCldLocationListener != null) {
                        mCldLocationListener.onSatelliteStatusChange(mSvCount, mPrns, mSnrs, mElev, mAzim);
                	}
                    if ((System.currentTimeMillis() - mSatLastUpdateTime) > MAX_SATUPDATE_DELAY) {
                        mIsSatInfoFill = false;
                        mGpsInfo.iSatCount = mSvCount;
                    }					
				}
				// The timer compares against this to decide whether satellite data needs
				// replaying.
				mLocLastUpdateTime = System.currentTimeMillis();  //更新定位时间
			}
	    }


		@Override
		public void onProviderDisabled(String provider) {
			// Only the flag is cleared; the timer starts replaying on its next tick.
			mIsGPSValide = false;

			CldLog.i("onProviderDisabled! provider: " + provider);
		}


	    @Override
	    public void onProviderEnabled(String provider){
        	CldLog.i("onProviderEnabled! provider: " + provider);
	    }


	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
        	CldLog.i("onStatusChanged! provider: " + provider + ", status: " + status);
            if (status == LocationProvider.OUT_OF_SERVICE) {
            	CldLog.e("LocationProvider.OUT_OF_SERVICE!! provider: " + provider);
            }
	    }

	}


    /**
     * Appends each NMEA sentence to a separate log file when logging is on. A GSA sentence in
     * automatic mode with a 2D or 3D fix switches the next status pass to the PRN-and-signal
     * filter. Exceptions are swallowed so logging problems never reach the location callback.
     */
    protected class CldNmeaListener implements GpsStatus.NmeaListener {
        public void onNmeaReceived(long timestamp, String nmea) {
            try {
                if (CldLocationManager.isGpsLogEnable()) {
                    String logFile = CldLocationManager.getGpsLogFile() + ".nmea";
                    if (mbOpenFirst) {
                        mbOpenFirst = false;
                        CldLog.logToFileNoSizeLimit(logFile, CldLog.getLogHeader("[gps nmea]"), false);
                    }
                    CldLog.logToFileNoSizeLimit(logFile, nmea, false);
                }
                //GSA语句为2D/3D定位时，卫星列表按有效卫星处理
                if (null != mGPSStatusListener
                        && (nmea.contains("GSA,A,2") || nmea.contains("GSA,A,3"))) {
                    mGPSStatusListener.setGsaValid();
                }
            } catch (Exception e) {
            }
        }
    }

    
	/**
	 * lon and lat are fields so that the background geocoding task can read them; a later fix can
	 * overwrite them before that task runs.
	 */
	protected class CldNetworkListener implements LocationListener {
		double lon = 0;
		double lat = 0;

		public CldNetworkListener() {
		}

		public void onLocationChanged(Location location) {
			if (location != null) {
				// Network fixes are ignored while a valid satellite fix exists.
				if (!isGpsValid()) {	
					// Cancels the pending last-known replay, because a real network fix has
					// arrived.
					handler.removeMessages(3);
					if(CldLocationManager.isGpsLogEnable()){
	                    CldLocationManager.log("[onLocationChanged Network]\r\n", true);
	                    CldLocationManager.log("Lat:" + String.valueOf(location.getLatitude()) + ",Lon:"
	                                    + String.valueOf(location.getLongitude()) + ",hasA:"+ String.valueOf(location.hasAltitude())
	                                    + ",Alt:"+ String.valueOf(location.getAltitude()) + ",hasB:"
	                                    + String.valueOf(location.hasBearing()) + ",Bea:"+ String.valueOf(location.getBearing())
	                                    + ",hasS:"+ String.valueOf(location.hasSpeed()) + ",Speed:"+ String.valueOf(location.getSpeed())
	                                    + ",Acc:" + String.valueOf(location.getAccuracy())
	                                    + ",Time:" + String.valueOf(location.getTime()) + "\r\n", true);
					}
					else{
					    CldLog.i("Network Lat:" + String.valueOf(location.getLatitude()) + ",Lon:" + String.valueOf(location.getLongitude())
					            + ",hasA:"+ String.valueOf(location.hasAltitude()) + ",Alt:"+ String.valueOf(location.getAltitude()) 
					            + ",hasB:"+ String.valueOf(location.hasBearing()) + ",Bea:"+ String.valueOf(location.getBearing())
					            + ",hasS:"+ String.valueOf(location.hasSpeed()) + ",Speed:"+ String.valueOf(location.getSpeed())
					            + ",Acc:" + String.valueOf(location.getAccuracy()) + ",Time:" + String.valueOf(location.getTime()) + "\r\n");
					}
	                lon = location.getLongitude();
	                lat = location.getLatitude();
	                int radius = (int) location.getAccuracy();
	                //精度
	                if (lon < 70.0 || lon > 140.0 || lat < 5.0 || lat > 75.0 || radius >= 2000){
	                    return;
	                }
					if (mCldLocationListener != null) {
						double[] offSetLoc = new double[2];
						// project writes the converted longitude and latitude into offSetLoc, at
						// indexes 0 and 1, before the fixed offsets are added.
						GCJProjection.project(lon, lat, offSetLoc); //转火星坐标
						lon = offSetLoc[0] + 0.092695;   //手工补偿
						lat = offSetLoc[1] + 0.065917;   //手工补偿
					    // Network fixes carry no altitude, bearing, time or speed, so zeros are
					    // sent.
					    mCldLocationListener.onLocationChange(2, lat, lon, radius, 0, 0, 0, 0);
					}
					
                    //定位成功后认为有效
                    mAGpsMonitorCounter = 0;
                    mIsAGPSValide = true;
                    
					// Geocoding can block on network I/O, so it runs on a CldTask thread. Only the
					// first address is used, and on IOException the province and city keep their
					// previous values.
					CldTask.execute(new Runnable(){
                        @Override
                        public void run() {
                            Geocoder geoCoder = new Geocoder(mContext);
                            try {
                                List<Address> list = geoCoder.getFromLocation(lat, lon, 1);
                                if (list.size()>0) {  
                                    Address address = list.get(0);  
                                    mProvince = address.getAdminArea();
                                    mCity = address.getLocality();
                                    if(CldLocationManager.isGpsLogEnable()){
                                        CldLocationManager.log("address: " + address.getAdminArea() + address.getLocality() + address.getSubLocality() + address.getThoroughfare(), true);
                                    }
                                    else{
                                        CldLog.i("address: " + address.getAdminArea() + address.getLocality() + address.getSubLocality() + address.getThoroughfare());
                                    }
                                }
                            } catch (IOException e1) {
                            }
                        }
					});
				}
			}
		}

		public void onProviderDisabled(String provider) {
		    CldLog.i("Network onProviderDisabled! provider: " + provider);
		}

		public void onProviderEnabled(String provider) {
		    CldLog.i("Network onProviderEnabled! provider: " + provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		    CldLog.i("Network onStatusChanged! provider: " + provider + ", status: " + status);
		}
		
	}

    /**
     * Static, so they return the last accepted coordinates from any instance, or the starting
     * values if none has been accepted.
     */
    public static double getLatitude() {
        return mLatitude;
    }

    public static double getLongtitude() {
        return mLongtitude;
    }

    public static float getAccuracy() {
        return mAccuracy;
    }

}
