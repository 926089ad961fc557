/*
 * Abstract base Application that loads the native libraries once, when the class is first loaded.
 * In onCreate it runs the subclass hook initProject, then publishes the context and Application to
 * CldNaviCtx. After that it initializes the base library, the database, logging, crash capture,
 * statistics and the push SDK, in that order. If the manifest requests a large heap, it logs the
 * large memory class. Subclasses supply only initProject.
 */
package com.belbetra.cm.frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.CldCrashReport;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.log.CldCrashHandler;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

public abstract class AbsNaviApplication  extends Application {

	private static final int CWJ_HEAP_SIZE = 48 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	static{
		// The static block runs before any instance exists, so the libraries are in place before
		// onCreate calls into them; they load in the order listed.
		try {
			System.loadLibrary("navione");
			System.loadLibrary("hmi_opengl_android");
			System.loadLibrary("cldbase");
			System.loadLibrary("hmi_package_android");
			System.loadLibrary("hmi_frame_android");
			System.loadLibrary("hmi_facade_android");
			System.loadLibrary("kclan_jni");
			System.loadLibrary("navicm_misc_v1.0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before CldNaviCtx receives the context, so on a fresh start
		// CldNaviCtx.getAppContext() is still null inside initProject.
		initProject();
		//应用环境上下文
		CldNaviCtx.setAppContext(getApplicationContext());
		CldNaviCtx.setApplication(AbsNaviApplication.this);
		//base上下文
		CldBaseParam param = new CldBaseParam();
		param.ctx = getApplicationContext();
		CldBase.init(param);
		//创建数据库
		CldDbUtils.create(3);
		
		/**
		 * 全局异常捕获
		 */
		//设置cldlog路径
		CldLog.setLogFileName(CldNaviCtx.getAppLogFilePath() + "/" +"cldlog.txt"); 
		// Test builds log to both logcat and the log file; other builds turn both off.
		if (CldNaviUtil.isTestVerson()) {
			CldLog.setLogCat(true);
			CldLog.setLogFile(true);
		} else {
			CldLog.setLogCat(false);
			CldLog.setLogFile(false);
		}
		//设置crash文件路径
		CldCrashHandler crashHandler = CldCrashHandler.getInstance();
		// The crash trace goes to logtrace.cr in the same log directory as cldlog.txt, and the
		// handler becomes the default for every thread without its own handler.
		crashHandler.init(this,CldNaviCtx.getAppLogFilePath()+"/"+"logtrace.cr");
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		crashHandler.start();
		
		CldCrashReport clcCrashReport = new CldCrashReport();
		//崩溃信息收集
		clcCrashReport.init(getApplicationContext());
		//数据统计
		CldNvStatistics.init(this);
		//小米推送sdk消息推送
		CldMiPushAPI.init();
		
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryClass();
		if(isLargeHeap(getApplicationContext())){
			// getLargeMemoryClass reports megabytes, hence the " M" in the log line.
			int heapSize = am.getLargeMemoryClass();
			CldLog.i("heapSize","heapSize:"+heapSize+" M");
		}
	}
	
	/** 
	　　* 是否设置大堆模式 
	　　* @return true 设置了大堆模式，否则为false
	　　*/
	private static boolean isLargeHeap(Context context){
		// Tests the FLAG_LARGE_HEAP bit in the application flags, which is set when the manifest
		// declares android:largeHeap.
		return  ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0);
	}
	
	/**
	 * Subclass hook that runs first in onCreate, before any other setup here.
	 */
	protected abstract void initProject();

	@Override
	public void onTerminate() {
		super.onTerminate();
		System.exit(0);
	}
}
