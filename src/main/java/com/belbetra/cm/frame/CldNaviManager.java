/*
 * Drives the navigation engine's startup and reports its progress to a caller. `init` registers
 * the base module with a parameter supplier, starts the model manager, and posts one "manager
 * done" message. The inner progress listener receives the engine's load steps, times each step,
 * runs global registrations on success, and posts a "base done" message. The main handler runs
 * UI-side setup on the base message and calls the caller's `onSuccess` only when both messages
 * have arrived, in either order. Fatal startup errors show a toast and end the process.
 */
package com.belbetra.cm.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.listener.CldCustomMarkListener;
import com.belbetra.cm.listener.CldGestureListener;
import com.belbetra.cm.listener.CldGuideObserver;
import com.belbetra.cm.listener.CldHotSpotListener;
import com.belbetra.cm.listener.CldLocationListener;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.listener.CldOlsInitCallBack;
import com.belbetra.cm.listener.CldVoiceListener;
import com.belbetra.cm.misc.bdl.CldLocationBaidu;
import com.belbetra.cm.misc.sensor.CldSensor;
import com.belbetra.cm.misc.statistics.CldHPDataFlow;
import com.belbetra.cm.misc.statistics.CldHPKintrStatistic;
import com.belbetra.cm.misc.statistics.CldNetworkFlow;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.more.BlueGpsLocationUtil;
import com.belbetra.cm.util.more.CldHotLink;
import com.belbetra.cm.util.more.CldPioneerBlueGPS;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.file.CldFile;
import com.belbetra.kclan.env.CldKclanEnvJni;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.inner.CldLocationNlp;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldBaseModel;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.CldModelManager;
import com.belbetra.nv.frame.CldNvBaseInitParam;
import com.belbetra.nv.frame.CldNvBaseManager;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPGlobalVars;
import hmi.packages.HPDefine;

import java.io.File;

public class CldNaviManager {

    /**
     * Lazily created singleton, built by the first `getInstance` call.
     */
    private static CldNaviManager mNaviMgr = null;

    /**
     * Timestamp of the previous completed load step, so steps 2 to 4 are timed from the step
     * before them.
     */
    private static long mLastTime;
    /**
     * Holds the time of the first `getInstance` call until `initAfterBaseNavi` overwrites it with
     * the elapsed launch duration.
     */
    private static long mLaunchTime = 0;
    private static long mInitTime1 = 0;
    private static long mInitTime2 = 0;
    private static long mInitTime3 = 0;
    private static long mInitTime4 = 0;

    /**
     * Created with the no-argument `Handler` constructor, so messages run on the looper of the
     * thread that built the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The base engine finished loading, so UI-side listeners are set up first, before
            // deciding whether startup is complete.
            case MSG_NVBASE_INIT_SUCCESS:
                mainUiTaskInit();

                // Both messages must arrive before `onSuccess` fires; `mInitStatus` remembers the
                // first one, and the second one triggers the callback. If no progress listener is
                // set, only the status is recorded.
                if (null != mProgress && MSG_NVMGR_INIT_SUCCESS == mInitStatus) {
                    mProgress.onSuccess();
                }                
                else {
                    mInitStatus = MSG_NVBASE_INIT_SUCCESS;
                }
                break;
            case MSG_NVMGR_INIT_SUCCESS:                
                // Mirror of the base case: if the base message came first, this completes startup;
                // otherwise it records that the manager finished.
                if (null != mProgress && MSG_NVBASE_INIT_SUCCESS == mInitStatus) {
                    mProgress.onSuccess();
                }                
                else {
                    mInitStatus = MSG_NVMGR_INIT_SUCCESS;
                }
                break;
            default:
                break;
            }
        }
    };
    
    private ICldProgressListener mProgress = null;
    private ILibInitListener ibInitListener;
    public final int           MSG_NVBASE_INIT_SUCCESS = 1;
    public final int           MSG_NVMGR_INIT_SUCCESS  = 2;
    /**
     * 0 means neither completion message has arrived yet; otherwise it holds the message code that
     * arrived first.
     */
    private int                mInitStatus             = 0;
    /** 内核库初始后进行的一些任务的扩展接口 */
    public interface ILibInitListener {
        /** 内核库初始化完成、地图相关监听注册之后调用 */
        void onWorkThreadInitEx();
        
        /** 界面相关任务初始化完成之后调用 */
        void onUiInitEx();
    }

    /**
     * The first call also stamps `mLaunchTime`, which later launch-time statistics measure from.
     */
    public static CldNaviManager getInstance() {
        if (null == mNaviMgr) {
            mLaunchTime = System.currentTimeMillis();
            mNaviMgr = new CldNaviManager();
        }

        return mNaviMgr;
    }

    /**
     * Returns the model manager's init code, where 0 is success; a nonzero code is passed to
     * `initCheck`, but the remaining setup still runs and the manager-done message is still
     * posted.
     */
    public int init(final ICldProgressListener listener) {
    	CldSetting.put("isHasLocBefore", false);
    	
    	// 版本变化后设置默认地图中心和比例尺
    	if (CldNvBaseEnv.getAppVersionCode() != CldSetting.getInt(
				"version_code", 0)) {
    		CldLog.i("CldNaviManager init CldMapOptions");
        	CldMapOptions mCldMapOptions = new CldMapOptions();
        	mCldMapOptions.zoomLevel = 16;        	
        	HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        	mPoint.x = 419364918L;	// 默认地图中心位置
        	mPoint.y = 143908009L;
        	mCldMapOptions.mapCenter = mPoint;
        	CldEngine.getInstance().setMapOptions(mCldMapOptions);
        	CldSetting.put("isFirstInit", true);
		}
    	
        mProgress = listener;
        if (null != mProgress) {
            mProgress.onStart();
        }
        
        // Installs an alternate network location provider only when server switch 1 is set to 1.
        if(1 == CldKConfigAPI.getInstance().getSvrSwitch(1)){
			CldLocationNlp.setNlpInterface(new CldLocationBaidu());
		}

        CldNvBaseManager nvbase = CldNvBaseManager.getInstance();
        // The base module pulls its init parameters through this callback, so the project
        // parameters are read when the engine asks for them, not when `init` runs.
        nvbase.mInterface = new CldBaseModel.ICldModelInterface() {
            
            @Override
            public Object getInitParams() {                
                CldProjectParam pp = CldNaviCtx.getProjectParam();
                
                CldNvBaseInitParam p = new CldNvBaseInitParam();
                p.context      = CldNaviCtx.getAppContext();
                p.naviPath     = CldNaviCtx.getAppPath();
                p.cid          = CldAppUtilJni.getChannelNo();
                // A new inner progress listener goes to the engine, which is how load steps and
                // the base-done message reach this manager.
                p.listener     = new CldProgressListener();
                p.olsInitListener = new CldOlsInitCallBack();
                
                // Without project parameters, fixed defaults fill in the auth code and app
                // identity fields.
                if (null == pp) {
                    p.authCode     = "YOUR_AUTH_CODE";
                    p.apptype      = 1;
                    p.appname      = "CM";
                    p.appid        = 9;
                    p.bussinessid  = 1;
                }
                else {                                    
                    p.authCode     = pp.authCode;
                    p.appid        = pp.appid;
                    p.apptype      = pp.apptype;
                    p.appname      = pp.appname;
                    p.bussinessid  = pp.bussinessid;
                }
                
                return p;
            }
        };
        
        // The base module must be registered before `CldModelManager.init` so that it is included
        // in initialization.
        CldModelManager.regist(nvbase);
        
        CldKAccountUtil.getInstance().init();
        
        CldKMessageUtil.getInstance().init();
        
        int ret = CldModelManager.init();
        
        if (0 != ret) {
            initCheck(ret);
        }
        
        CldUpdateUtil.startCheckUpdate();
        
        CldNaviCtx.initFaceMap();
        
        // Posted rather than handled directly, so its handling runs later on the handler's thread.
        mHandler.sendEmptyMessage(MSG_NVMGR_INIT_SUCCESS);
        
        return ret;
    }
    
    /**
     * Statistics are unloaded before the model manager shuts down.
     */
    public int unInit() {
        CldNvStatistics.unLoad();
        
        int ret = CldModelManager.unInit();
       
        return ret;
    }
    
    public int loadDefaultData() {
        int ret = CldModelManager.loadDefaultData();
       
        return ret;
    }

    /**
     * Turns a failed init code into a user message: codes 250 and 251 map to auth errors. Any
     * other code checks the two data files in the app path, in order, reporting only the first one
     * missing. If neither applies, the message stays null.
     */
    protected void initCheck(int ret) {
        String errMsg = null;
        String exePath = CldNaviCtx.getAppPath() + File.separator;
        Context ctx  = CldNaviCtx.getAppContext();

        if (250 == ret) {
            errMsg = ctx.getString(R.string.err_check_auth);
        } else if (251 == ret) {
            errMsg = ctx.getString(R.string.err_check_auth_ex);
        }

        if (null == errMsg) {
            if (!CldFile.isExist(exePath + "resdata.ndz")) {
                errMsg = ctx.getString(R.string.err_check_resdata);
            }
            else if (!CldFile.isExist(exePath + "commdata.ndz")) {
                errMsg = ctx.getString(R.string.err_check_commdata);
            }
        }

        if (null != mProgress) {
            // The listener is told about every failure, even when `errMsg` is null and the app
            // keeps running.
            mProgress.onFailure(ret, errMsg);
        }

        // A message means a fatal condition: the toast is shown, then a background thread waits 3
        // seconds so it can be read before killing the process and exiting with status 205.
        if (null != errMsg) {
            // 异常退出
            Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
            Thread thread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ie) {
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(205);
                }
            };
            thread.start();
        }
    }
    
    public ILibInitListener getIbInitListener() {
        return ibInitListener;
    }

    public void setIbInitListener(ILibInitListener ibInitListener) {
        this.ibInitListener = ibInitListener;
    }

	/** 内核库加载完成后注册全局监听和统计 */
    private void initAfterBaseNavi() {
        // app全局注册地图更新的监听
        CldMapController.getInstatnce().mapUpdateListener = new CldMapUpdateListener();  

        // app全局注册热点监听
        CldHotSpotManager.getInstatnce().setHotSpotListener(new CldHotSpotListener());       

        // app全局注册手机定制地图点监听
        CldCustomMarkManager.getInstatnce().setCustomMarkListener(new CldCustomMarkListener());
        
        /************************添加流量统计***********************/
        CldEngine.setFlowListener(new CldHPKintrStatistic());
        CldKclanEnvJni.getInstance().setOnDataFlowListener(new CldHPDataFlow());
        CldHttpClient.setFlowListener(new CldNetworkFlow());
        CldNvStatistics.load();
      
        // The optional extension hook runs after the global listeners and statistics are in place.
        if(null != ibInitListener) {
			ibInitListener.onWorkThreadInitEx();
        }
        
        // Converts the stored launch timestamp into elapsed milliseconds; for example, a launch at
        // t=1000 and success at t=4200 reports 3200.
        mLaunchTime = System.currentTimeMillis() - mLaunchTime;
        CldNvStatistics.launch((int) mLaunchTime, (int) mInitTime1,
                (int) mInitTime2, (int) mInitTime3, (int) mInitTime4);
    }   

    /**
     * Runs on the handler's thread after the base engine has loaded, registering guide, gesture,
     * voice and location listeners and starting optional devices.
     */
    private void mainUiTaskInit() {
        CldKclanUtil.initKclan();  
        CldUcenterUiUtils.init();
        CldKAccountUtil.getInstance().startAutoLogin();
        
		// app全局注册引导监听
		CldGuidePoster.getInstance().registerGuideObserver(new CldGuideObserver());

        // app全局注册手势监听
        HPGlobalVars hp_gbv = CldNvBaseEnv.getHpSysEnv().getGlobalVars();
        hp_gbv.setGestureRecognizerListener(new CldGestureListener());
        
        CldVoiceApi.voiceListener = new CldVoiceListener();
        
        // 设置接近目的地的提醒距离
        CldGuide.setNotifyApproachDestDis(1000);
        
        // 注册定位监听
        CldSensor.getInstance().onInit();
        // The sensor is initialized before the locator listener is set and the update period is
        // fixed at 5000 ms.
        CldLocator.setLocatorListener(new CldLocationListener());
        // 设置定位更新间隔
        CldLocationManager.getInstance().setUpdatePeriod(5 * 1000);
        // 初始化蓝牙GPS
        CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
        cldBlueGps.initPioneerBlueGPSStauts();
        // The external GPS path is enabled only when the stored status read just before it equals
        // 1.
        if (1 == cldBlueGps.GetioneerBlueGPSStauts()) {
            BlueGpsLocationUtil.EnableLocationByBlueGPS();
            BlueGpsLocationUtil.StartCheckLinkTimer();
        }        
        
        CldHotLink.getInstance().init();
        
        /************************初始化蓝牙************************* **/
        if(CldBluetoothApi.getBltState()){
        	CldBluetoothApi.startBtService(CldNaviCtx.getAppContext());	
        }
        
        // The UI extension hook runs last, after all UI-side registrations.
        if(null != ibInitListener) {			
			ibInitListener.onUiInitEx();
        }
    }
    
    // load库的进度监听
    private class CldProgressListener implements ICldProgressListener {

        @Override
        public void onStart() {
            CldLog.i("CldNvBaseManager init start!");
        }

        @Override
        public void updateProgress(int currentStep, int totalStep) {
            CldLog.i("CldNvBaseManager init update: " + currentStep + "/" + totalStep);
            // Mode setup runs when step 2 is reported, before the step is forwarded to the caller.
            if( 2 == currentStep){
                //初始化mode
                CldModeFrame.getInstance().init();
            }
            
            if (null != mProgress) {
                mProgress.updateProgress(currentStep, totalStep);
            }

			// Step 1 is timed from launch and steps 2 to 4 from the previous step. For example, a
			// launch at 0, step 1 at 500 and step 2 at 1200 give 500 and 700; other step numbers
			// are not timed.
			switch (currentStep) {
			case 1:
				mInitTime1 = System.currentTimeMillis() - mLaunchTime;
				mLastTime = System.currentTimeMillis();
				break;
			case 2:
				mInitTime2 = System.currentTimeMillis() - mLastTime;
				mLastTime = System.currentTimeMillis();
				break;
			case 3:
				mInitTime3 = System.currentTimeMillis() - mLastTime;
				mLastTime = System.currentTimeMillis();
				break;
			case 4:
				mInitTime4 = System.currentTimeMillis() - mLastTime;
				mLastTime = System.currentTimeMillis();
				break;
			default:
				break;
			}
        }

        @Override
        public void onSuccess() {
            CldLog.i("CldNvBaseManager init success!");
            
    		// Global registrations must finish before the base-done message is posted, because the
    		// handler then builds on them.
    		initAfterBaseNavi();
    		
    		mHandler.sendEmptyMessage(MSG_NVBASE_INIT_SUCCESS);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            CldLog.i("CldNvBaseManager init fail! errCode: " + errCode + ", errMsg: " + errMsg);
            
            if (null != mProgress) {
                mProgress.onFailure(errCode, errMsg);
            }
        }

        @Override
        public void onCancel() {
            CldLog.i("CldNvBaseManager init cancel!");

            if (null != mProgress) {
                mProgress.onCancel();
            }
        }

    }
}
