/*
 * Static store for process-wide navigation state, filled mostly from outside. AbsNaviApplication
 * sets the context and Application, init copies the project parameters and fills the
 * mode-name-to-class map from an ICldProjectInit, and callers set the start, plan, location and
 * intent values. The app path and the sp code are fetched on first use and cached. getClass later
 * resolves mode names through the map built by init.
 */
package com.belbetra.cm.frame;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CldNaviCtx {
	/**
	 * Fixed APK file name, returned by getNaviApkFileName.
	 */
	private static final String NAVIAPK_NAME = "CldNaviCM.apk";
	private static Application application;
	private static Context mAppCtx = null;
	private static String mAppPath = null;
	private static String mNaviOneIntent = null;
	private static boolean bHasNewMapVer = false;
	private static int mSpCode = -1;
	private static int mAppStartType = 0; // 当前的开机模式
	private static boolean mPlanType = false;
	private static boolean isFirstLocSuccess = false;
	private static boolean isLocMoved = false;
	private static CldProjectParam mNaviParam = null;
	private static StdCall mStdCall = null;
	/**
	 * Keeps insertion order. It is empty until initFaceMap runs, and both the public field and
	 * getFaceMap expose the same mutable map.
	 */
	public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Filled only through init by the project's ICldProjectInit; getClass reads it.
	 */
	private static final HashMap<String, Class<?>> mModeMap
			= new HashMap<String, Class<?>>();
	
	public static Context getAppContext() {
		return mAppCtx;
	}
	
	public static void setAppContext(Context ctx) {
		mAppCtx = ctx;
	}
	
	public static String getAppPath() {
		// Null means not loaded yet: the first call caches the value from CldNvBaseEnv, and
		// setAppPath replaces the cached value.
		return mAppPath != null ? mAppPath : (mAppPath = CldNvBaseEnv.getAppPath());
	}
	
	public static void setAppPath(String path) {
		mAppPath = path;
		// Besides caching the path, persists it through CldNvBaseEnv so later lookups can find it.
		CldNvBaseEnv.saveNaviOnePath(mAppPath);
	}
	
	public static String getNaviOnePath(String sd) {
		return CldNvBaseEnv.getNaviOnePath(sd);
	}
	
	public static String getAppLogFilePath() {
		return CldNvBaseEnv.getAppLogFilePath();
	}
	
	public static String getAppParamFilePath() {
		return CldNvBaseEnv.getAppParamFilePath();
	}
	
	public static int getSpCode(){
		// -1 marks "not fetched". A negative JNI result is not cached, so the next call asks the
		// JNI layer again.
		if(mSpCode < 0){
			mSpCode = CldAppUtilJni.getSpCode();
		}
		return mSpCode;
	}
	
	public static void setNewMapVer(boolean b) {
		bHasNewMapVer = b;
	}
	
	public static boolean hasNewMapVer() {
		return bHasNewMapVer;
	}
	
	public static void setAppStartType(int m) {
		mAppStartType = m;
	}
	
	public static int getAppStartType() {
		return mAppStartType;
	}
	
	public static void setPlanType(boolean planType){		
		mPlanType = planType;
	}
	
	public static void setAppIntentData(String intentdata){
		mNaviOneIntent = intentdata ;
	}
	public static String getAppIntentData(){
			return mNaviOneIntent ;
		}
	
	public static boolean getPlanType(){
		return mPlanType;
	}
	public static String getNaviApkFileName(){
		return NAVIAPK_NAME;
	}
	public static Application getApplication() {
		return application;
	}

	public static void setApplication(Application application) {
		CldNaviCtx.application = application;
	}

	public static boolean isFirstLocSuccess() {
		return isFirstLocSuccess;
	}

	public static void setFirstLocSuccess(boolean isFirstLocSuccess) {
		CldNaviCtx.isFirstLocSuccess = isFirstLocSuccess;
	}

	public static boolean isLocMoved() {
		return isLocMoved;
	}

	public static void setLocMoved(boolean isLocMoved) {
		CldNaviCtx.isLocMoved = isLocMoved;
	}

	public static StdCall getmStdCall() {
		return mStdCall;
	}

	public static void setmStdCall(StdCall mStdCall) {
		CldNaviCtx.mStdCall = mStdCall;
		//标准车机获取参数标识置false
		CldCustomVerUtil.getInstance().hasUpLoadData = false;
	}

	/**
	 * Returns null and logs an error for an empty name or a name missing from the map; an empty
	 * name logs both messages.
	 */
	public static Class<?> getClass(String modeName) {
		Class<?> modeFragment = null;
		if(TextUtils.isEmpty(modeName)){
			CldLog.e("modeName is null!!!");
		}else if(mModeMap.containsKey(modeName)){
			modeFragment = mModeMap.get(modeName);
		}
		if(null == modeFragment){
			CldLog.e("modeFragment is null!!!");
		}
		return modeFragment;
	}

	public static void init(ICldProjectInit initInterface) {
		// A null interface leaves everything unchanged. Otherwise getInitParams must return
		// non-null, because naviDir and projectType are read before the mode map is filled.
		if (initInterface != null) {
			mNaviParam = initInterface.getInitParams();
			CldNvBaseEnv.setNaviDir(mNaviParam.naviDir);
			CldNvBaseEnv.setProjectType(mNaviParam.projectType);
			initInterface.initModeMap(mModeMap);
		}
	}
	
	public static Map<String, Integer> getFaceMap(){
		return mFaceMap;
	}
	
	/**
	 * Calling this again only overwrites the same three keys, so no entry is duplicated.
	 */
	public static void initFaceMap() {
		mFaceMap.put(":bus:", R.drawable.route_bus);
		mFaceMap.put(":subway:", R.drawable.route_subway);
		mFaceMap.put(":change:", R.drawable.route_change);
	}

	public static CldProjectParam getProjectParam() {
		return mNaviParam;
	}
	/**
	 * 是否为定制渠道
	 * @return
	 */
	public static boolean isCustomized(){
		boolean isCustomizedBranch = false;
		// Channels 1061 and 1064 return true because 1061 falls through into 1064; every other
		// channel number returns false.
		switch(CldAppUtilJni.getChannelNo()) {
			case 1061:		
			case 1064:
				isCustomizedBranch = true;
		}
		return isCustomizedBranch;
	} 
}
