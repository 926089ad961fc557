/*
 * Holds process-wide location settings and forwards location control to one CldLocationGps object.
 * That object is created on the first startLocation from the context and listener set beforehand.
 * Callers get the singleton, set the context and listener, optionally set an update period, then
 * start. Start and stop also start and stop CldLoctionUpl. Query methods return null or false
 * until the CldLocationGps exists. The GPS-priority flag, the GPS log switch and the log file path
 * are static and exposed through static getters. The static log method writes to logcat and can
 * also append timestamped lines to that file.
 */
package com.belbetra.location;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.location.inner.CldLoctionUpl;
import com.belbetra.locationex.provider.DefaultLocationProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;

/**
 * 定位管理类
 */
public class CldLocationManager {
	private static CldLocationManager mCldLocMgr = null;
	private ICldLocationChangeListener mLocListener = null;
	/**
	 * Static, so setContext on the singleton sets it for the whole process. It must be set before
	 * the first startLocation, because CldLocationGps receives it there.
	 */
	private static Context mCtx = null;
	private static boolean mbGpsLogEnable = false;
	private static boolean mbGpsFirst = true;
	private static String  mstrGpsLogFile = "/sdcard/GPS_LOG.txt";
	private CldLocationGps mGpsLoc = null;
	/**
	 * Zero means no period has been set; startLocation then leaves the CldLocationGps period as it
	 * is.
	 */
	private int mUpdatePeriod = 0;
	/**
	 * The log file in use, taken from mstrGpsLogFile on the first file write while external
	 * storage is mounted. Once it is set, later setGpsLogFile calls do not change it.
	 */
	private static String mLocLogFile = null;
	/**
	 * True until the header block has been written, so the header appears once per process run.
	 */
	private static boolean mbOpenFirst = true;
	private static String mLocPackageVersion = "3.0";
	
	
	public static class CldLocType{
		public final static int GPS = 1;
		public final static int NLP = 2;
	}
	/*************************************************************************
	 * 类名     : CldGPSInfo
	 * 功能描述 : GPS详细信息
	**************************************************************************/
	public static class CldGPSInfo{
		public long 	lTime = 0;    // 时间
		public float 	fSpeed = 0;   // 速度
		public int		iSatCount = 0;// 卫星个数
	}

	private CldLocationManager(){
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CldLocationManager getInstance(){
		if(mCldLocMgr == null){
			mCldLocMgr = new CldLocationManager();
		}
		return mCldLocMgr;
	}
	/*************************************************************************
	 * 功能描述 : 设置上下文对象
	 * @param ctx 应用保存的ctx句柄
	*************************************************************************/
	public void setContext(Context ctx){
		CldLocationManager.mCtx = ctx;
	}
	/*************************************************************************
	 * 功能描述 : 注册定位监听对象
	 * @param loclistener
	*************************************************************************/
	public void setLocationListener(ICldLocationChangeListener loclistener){
		// Once a listener is stored, later calls are ignored. It reaches CldLocationGps only when
		// startLocation first creates that object, so set it before then.
		if(mLocListener == null)
			mLocListener = loclistener;
	}
	/*************************************************************************
	 * 功能描述 : 设置GPS优先
	 * @param bFirst true GPS优先，默认是GPS优先
	*************************************************************************/
	public void setGpsFirst(boolean bFirst){
		CldLocationManager.mbGpsFirst = bFirst;
	}
	
	public static boolean isGpsFirst(){
		return mbGpsFirst;
	}
	/*************************************************************************
	 * 功能描述 : 开始定位
	*************************************************************************/
	public void startLocation(){
		// The CldLocationGps is built once and reused across stop and start.
		if(mGpsLoc == null)
			mGpsLoc = new CldLocationGps(mCtx,mLocListener);
		// Applies a period that was set before the object existed, e.g. setUpdatePeriod(5000)
		// called before the first start.
		if(mUpdatePeriod != 0)
			mGpsLoc.setUpdatePeriod(mUpdatePeriod);
		mGpsLoc.startLocation();
		CldLoctionUpl.start();
	}
	/*************************************************************************
	 * 功能描述 : 停止定位
	*************************************************************************/
	public void stopLocation(){
		if(mGpsLoc != null){
			mGpsLoc.stopLocation();
		}
		CldLoctionUpl.stop();
	}
	/*************************************************************************
	 * 功能描述 : 设置定位更新的周期
	 * @param updateMs 更新周期(单位ms)
	*************************************************************************/
	public void setUpdatePeriod(int updateMs){
		// Setting the same value again does nothing.
		if(mUpdatePeriod != updateMs){
			mUpdatePeriod = updateMs;
			if(mGpsLoc != null){
				mGpsLoc.setUpdatePeriod(updateMs);
			}
		}
	}
	/*************************************************************************
	 * 功能描述 : 恢复原有的定位更新周期值
	*************************************************************************/
	public void restoreUpdatePeriod(){
		// Records 1000 ms so that a later startLocation passes 1000 on. The current object's value
		// is reset by its own restoreUpdatePeriod.
		mUpdatePeriod = 1000;
		if(mGpsLoc != null){
			mGpsLoc.restoreUpdatePeriod();
		}
	}
	/*************************************************************************
	 * 功能描述 : 获取定位的省份
	 * @return
	*************************************************************************/
	public String getLocationProvince(){
		String strResult = null;
		if(mGpsLoc != null){
			strResult = mGpsLoc.getLocationProvince();
		}
		return strResult;
	}
	/*************************************************************************
	 * 功能描述 : 获取定位城市
	 * @return
	*************************************************************************/
	public String getLocationCity(){
		String strResult = null;
		if(mGpsLoc != null){
			return mGpsLoc.getLocationCity();
		}
		return strResult;
	}
	/*************************************************************************
	 * 功能描述 : 获取GPS信息
	 * @return
	*************************************************************************/
	public CldGPSInfo getGpsInfo(){
		CldGPSInfo gpsinfo = null;
		if(mGpsLoc != null){
			// Returns null unless a CldLocationGps exists and reports a valid GPS fix.
			if(mGpsLoc.isGpsValid()){
				gpsinfo = mGpsLoc.getGpsInfo();
			}
		}
		return gpsinfo;
	}
	/*************************************************************************
	 * 功能描述 : 设置GPS日志开关
	 * @param bEnable true 打开；false 关闭
	*************************************************************************/
	public void setGpsLogSwith(boolean bEnable){
		mbGpsLogEnable = bEnable;
	}
	
	public static boolean isGpsLogEnable(){
		return mbGpsLogEnable;
	}
	/*************************************************************************
	 * 功能描述 : 设置GPS日志文件名
	 * @param pathFile 日志文件
	*************************************************************************/
	public void setGpsLogFile(String pathFile){
		mstrGpsLogFile = pathFile;
	}
	
	public static String getGpsLogFile(){
		return mstrGpsLogFile;
	}
	/*************************************************************************
	 * 功能描述 : 定位是否有效
	 * @return
	*************************************************************************/
	public boolean isLocationValid(){
		boolean bValid = false;
		if(mGpsLoc != null){
			// Either a GPS fix or a network fix counts as a valid location.
			if(mGpsLoc.isGpsValid() || mGpsLoc.isNetworkLocValid()){
				bValid = true;
			}
		}
		return bValid;
	}
	/*************************************************************************
	 * 功能描述 : GPS是否有效
	 * @return
	*************************************************************************/
	public boolean isGpsValid(){
		boolean bValid = false;
		if(mGpsLoc != null){
			if(mGpsLoc.isGpsValid()){
				bValid = true;
			}
		}
		return bValid;
	}
	/*************************************************************************
	 * 功能描述 : GPS是否可用
	 * @return
	*************************************************************************/
	public boolean isGpsEnabled(){
		boolean bEnabled = false;
		if(mGpsLoc != null){
			if(mGpsLoc.isGpsEnabled()){
				bEnabled = true;
			}
		}
		return bEnabled;
	}
	/*************************************************************************
	 * 功能描述 : 设置网络定位的URL
	 *
	*************************************************************************/
	public  void setLocUrl(String url){
		// A static setter on DefaultLocationProvider, so the URL is not tied to this instance.
		DefaultLocationProvider.setProviderUrl(url);
	}
	
	public void startNlp(){
		if(mGpsLoc != null){
			mGpsLoc.startNlp();
		}
	}
	
	public void stopNlp(){
		if(mGpsLoc != null){
			mGpsLoc.stopNlp();
		}
	}
	/**
	 * Always logs to logcat under the tag "CldLocationManager". File output is skipped when
	 * bLogToFile is false, or when no file has been chosen yet and external storage is not
	 * mounted.
	 */
	public static void log(String str, boolean bLogToFile){
		Log.i("CldLocationManager", str);
		if(bLogToFile){
			if(mLocLogFile == null){
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					mLocLogFile = getGpsLogFile();
					mbOpenFirst = true;
				}else{
					return;
				}
				
			}
			// Locks on the String object held in mLocLogFile, so callers writing to the same path
			// do not interleave their lines.
			synchronized(mLocLogFile){
				FileOutputStream fout = null;
				try {
					// Opens in append mode and closes after each entry, so earlier content is kept
					// and no stream stays open between calls.
					fout = new FileOutputStream(mLocLogFile, true);
					if(mbOpenFirst){
						fout.write(("location info for com.belbetra.location V" + mLocPackageVersion+"\r\n").getBytes());
						fout.write("=========================================\r\n".getBytes());
						fout.write(("device: " + Build.DEVICE + "\r\n").getBytes());
						fout.write(("model: " + Build.MODEL + "\r\n").getBytes());
						fout.write(("build: " + Build.VERSION.RELEASE + "\r\n").getBytes());
						fout.write("=========================================\r\n".getBytes());
						mbOpenFirst = false;
					}
					GregorianCalendar calendar = new GregorianCalendar();
					// Time of day only, zero padded: 9:05:07 gives "[09:05:07]" plus four spaces
					// before the message.
					String outPut = String.format("[%02d:%02d:%02d]    %s", calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE), calendar.get(GregorianCalendar.SECOND), str);
					// Adds CRLF only when the message does not already end with one, so each entry
					// ends with exactly one line break.
					if(!str.endsWith("\r\n")){
						outPut += "\r\n";
					}
					fout.write(outPut.getBytes());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(fout != null){
						try {
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
}
