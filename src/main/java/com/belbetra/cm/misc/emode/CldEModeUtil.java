/*
 * Static helpers for an engineering mode: replaying GPS from a log file in the app directory,
 * starting timestamped GPS log files, reporting process memory and network traffic as readable
 * strings, saving the map widget area as a PNG, and switching the map between day and night
 * rendering. Each action reports its outcome with a short toast. openGpsEmu sets the emulation
 * flag that isGpsEmu returns. The memory and phone-info flags flip on each call to their switch
 * methods, and other code reads them through the getters.
 */
package com.belbetra.cm.misc.emode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldLocationListener;
import com.belbetra.cm.misc.statistics.CldNetFlowUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.device.CldRuntime;
import com.belbetra.file.CldFile;
import com.belbetra.location.CldLocationManager;
import com.belbetra.net.CldFlowBean;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldAndGpsEmulator;
import com.belbetra.nv.location.CldGpsEmulator;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CldEModeUtil {

    /**
     * Set only by OpenGpsLog_blueGps to the newly named log file, and null until that method has
     * run once.
     */
    public static String logfile_xianfeng_path = null;//GPS轨迹数据
    public static boolean isToastHyParams = false;//是否显示合议中正在使用的参数，true为显示
   
	/**
     * 开启gps模拟器
     */
    public static boolean openGpsEmu(Context mContext, boolean isFast, boolean bNmea) {
    	// NMEA mode replays GPS_EMU.LOG and the other mode AND_GPS_EMU.LOG. Fast mode prefers
    	// AND_GPS_EMU.LOG in either mode and falls back to GPS_EMU.LOG when that file is absent.
    	String filename = "GPS_EMU.LOG";
    	if(!bNmea) {
    		filename = "AND_GPS_EMU.LOG";
    	}
    	
    	if(isFast) {
    		filename = "AND_GPS_EMU.LOG";
    		if(!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + filename)) {
    			filename = "GPS_EMU.LOG";
    		}
    	}
        boolean isExit = CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + filename);
		if (isExit) {
			// The real locator is stopped first, and the listener and emulation flag are set on
			// the emulator class before either emulator starts.
			CldLocator.stop();
	        CldGpsEmulator cldGpsEmulator = new CldGpsEmulator();
	        CldGpsEmulator.setLocatorListener(new CldLocationListener());
	        CldGpsEmulator.setGpsEmu(true); 
	        if(isFast) {
	        	// The speed of 200 is set on this instance, which is started only when bNmea is
	        	// true; otherwise the static CldAndGpsEmulator runs instead.
	        	cldGpsEmulator.setGpsEmuSpeed(200);
	        }
	        
	        if(bNmea) {
	        	cldGpsEmulator.start();
	        } else {
	        	CldAndGpsEmulator.start();
	        }
	        
			CldEModeUtil.mIsGpsEmu = true;
			Toast.makeText(mContext, "开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();   
			HFModesManager.exitMode();
		} else {
			CldEModeUtil.mIsGpsEmu = false; 
			Toast.makeText(mContext, "未找到模拟日志" + filename + "文件!", Toast.LENGTH_SHORT).show();   
		}
		// Returns true whether or not the log file was found; isGpsEmu tells callers which case
		// happened.
		return true;
    }    
    
    /**
     * 开启gps日志记录(先锋蓝牙)
     */
    public static boolean OpenGpsLog_blueGps(Context mContext) {
    	Calendar calendar = new GregorianCalendar();
    	// Calendar.MONTH counts from zero, hence the +1. Each field is zero-padded, so minute 5
    	// and second 7 end the name with 0507.
    	String time = String.format("GPS_BLUE_LOG_%04d%02d%02d%02d%02d%02d.txt", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), 
    			calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    	logfile_xianfeng_path = CldNvBaseEnv.getAppLogFilePath() + "/" + time;
    	File logfile_xianfeng_file = new File(logfile_xianfeng_path);
    	// A failed create is only printed, and the path field still points at the file.
    	if(!logfile_xianfeng_file.exists()) {
    		try {
				logfile_xianfeng_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
		Toast.makeText(mContext, "开启GPS日志(先锋蓝牙）记录功能!", Toast.LENGTH_SHORT).show();   
		return true;
    }  
    
    /**
     * 开启gps日志记录
     */
    public static boolean openGpsLog(Context mContext) {
    	Calendar calendar = new GregorianCalendar();
    	String time = String.format("GPS_LOG_%04d%02d%02d%02d%02d%02d.txt", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), 
    			calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        String filename = CldNvBaseEnv.getAppLogFilePath() + "/" + time;
        CldLocationManager cldLocationManager = CldLocationManager.getInstance();
        // The path goes to the location manager, which is then switched to logging; this class
        // keeps no copy.
        cldLocationManager.setGpsLogFile(filename);
        cldLocationManager.setGpsLogSwith(true); 
		Toast.makeText(mContext, "开启GPS日志记录功能!", Toast.LENGTH_SHORT).show();   
		return true;
    } 

    /**
     * 获取导航进程内存使用量
     */
    public static String getNaviUsingMemory(){
    	// The runtime reports kilobytes, so the value is scaled to bytes before formatting; 2048
    	// KB becomes 2,097,152 bytes.
    	long kb = CldRuntime.getCurrentProcessUsedMemory();
    	return CldDataFromat.bytesToString(kb * 1024);
    }
    
    /**
     * 获取系统剩余内存
     */
    public static String getUnusedMemory(Context mContext){
     	long kb = CldRuntime.getAvailableMemory();
     	return CldDataFromat.bytesToString(kb * 1024);
    }
    
    /**
     * 获取导航流量使用总量
     */
    public static String getNaviUsedFlow(){
     	// The total from the runtime is already in bytes, so it is formatted without scaling.
     	long bs = CldRuntime.getTotalFlowBytes(true);
     	return CldDataFromat.bytesToString(bs);
     	
    }
    
    public static String getNaviUsedMobileFlow() {
    	// Adds only the mobile sent and received byte counts from the total flow record.
    	CldFlowBean flowbean = CldNetFlowUtil.getTotalFlowInfo();
    	return CldDataFromat.bytesToString(flowbean.mobileSend+flowbean.mobileRecv);
    }      
     
    /**
     * 手动截图
     */
    public static boolean screenShot(Context mContext, HFMapWidget mMapWidget) {
    	// Returns false only when the em_canscreen setting is off. Every other path returns true,
    	// including unmounted storage and I/O failure.
    	boolean b = CldSetting.getBoolean("em_canscreen");
		if(b == false){
			return false;
		}
    	try {

    		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
    		// The capture rectangle comes from the widget bounds, with right = left + width and
    		// bottom = top + height; left 10 with width 300 gives right 310.
    		HPDefine.HPLRect rt = new HPDefine.HPLRect();
    		rt.left = mMapWidget.getBound().getLeft();
    		rt.right = mMapWidget.getBound().getLeft() + mMapWidget.getBound().getWidth();
    		rt.top = mMapWidget.getBound().getTop();
    		rt.bottom = mMapWidget.getBound().getTop() + mMapWidget.getBound().getHeight();

    		Bitmap bmp = mapView.getMapScreenShot(rt);
    		String sdCardStatus = Environment.getExternalStorageState();
			// The file is written only when external storage is mounted. Otherwise the captured
			// bitmap is dropped and no toast appears.
			if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
				Calendar calendar = new GregorianCalendar();
				String time = String.format("screenshot-%04d%02d%02d%02d%02d%02d.png", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), 
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
				String filename = CldNvBaseEnv.getAppLogFilePath() + "/" + time;
				File file = new File(filename);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// PNG is lossless, so quality 100 does not change the output. The encoded bytes
				// are buffered in memory and written in one call, and the file is closed in
				// finally even if the write fails.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				byte[] buffer = outputStream.toByteArray();
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					raf.write(buffer);
				} finally {
					raf.close();
				}
				outputStream.close();
				Toast.makeText(mContext, "截图完成", Toast.LENGTH_SHORT).show();
			}
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return true;
    }     
    
    /**
     * 切换地图昼夜模式
     */
    public static boolean switchMapDayNightMode(Context ctx, boolean isDayMode) {
        // The current user settings are read first, so writing them back changes only the render
        // mode.
        HPMapAPI.HPMapUserSettings out_pUserSettings = new HPMapAPI.HPMapUserSettings();
        
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getUserSettings(out_pUserSettings);
        
        
        String strResult = "";
        if(isDayMode) {
			// 1: day render mode
			out_pUserSettings.eRenderMode = 1;
			strResult = "切换到白天模式，切换比例生效!";
		} else {
			// 2: night render mode
			out_pUserSettings.eRenderMode = 2;
			strResult = "切换到黑夜模式，切换比例生效!";
		}       
        mapView.setUserSettings(out_pUserSettings);
        Toast.makeText(ctx, strResult, Toast.LENGTH_SHORT).show();   
         
        return true;
    }    
    
    /**
     * These flags live only for the process: the GPS flag is set by openGpsEmu, and the others
     * toggle or latch through the methods below.
     */
    private static boolean mIsGpsEmu = false;
	private static boolean mIsShowMemInfo = false;
	private static boolean mIsShowPhoneInfo = false;
	private static boolean mIsWeatherEmu = false;
	private static final String KEY_EMODE_WEATHER_TYPECODE = "typecode_weather_emode";

    public static boolean isGpsEmu() {
		return mIsGpsEmu;
	}
    
    public static void switchShowMemInfo(Context mContext) {
    	if(mIsShowMemInfo) {
    		Toast.makeText(mContext, "关闭显示内存流量使用功能", Toast.LENGTH_SHORT).show(); 
    	} else {
    		Toast.makeText(mContext, "开启显示内存流量使用功能", Toast.LENGTH_SHORT).show(); 
    	}
    	
    	// The flag flips after the toast, so the message names the state being entered.
    	CldEModeUtil.mIsShowMemInfo = !mIsShowMemInfo;
    }
    
    public static void showDuidAndKuid(Context mContext) {
		if (mIsShowPhoneInfo) {
			Toast.makeText(mContext, "关闭显示手机信息功能", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "开启显示手机信息功能", Toast.LENGTH_SHORT).show();
		}
		
		CldEModeUtil.mIsShowPhoneInfo = !mIsShowPhoneInfo;
	}

	public static boolean isShowMemInfo() {
		return mIsShowMemInfo;
	}
	
	
	public static boolean ismIsShowPhoneInfo() {
		return mIsShowPhoneInfo;
	}
	
	public static int getTypeCode_EmodeWeather() {
		// Returns -1 when no weather type code has been stored.
		return CldSetting.getInt(KEY_EMODE_WEATHER_TYPECODE, -1);
	}
	
	public static void setTypeCode_EmodeWeather(int mTypeCode) {
		CldSetting.put(KEY_EMODE_WEATHER_TYPECODE, mTypeCode);
	}
	
	
	public static boolean isEmuWeather() {
		return mIsWeatherEmu;
	}
	
	/**
	 * Only turns weather emulation on; no method here turns it off again.
	 */
	public static void openEmuWeather() {
		mIsWeatherEmu = true;
	}
	
    
}
