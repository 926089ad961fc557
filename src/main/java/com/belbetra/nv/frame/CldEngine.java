/*
 * Starts the navigation core. init checks the auth code synchronously through the system
 * environment, then a named worker thread runs four load steps, reports progress to the caller's
 * listener and sets the core-ready flag when done. Once auth passes, each core message goes to
 * every registered listener whose isNeedHandle accepts its id. loadDefaultData pushes saved voice
 * and render settings, plus any map options set beforehand, so setMapOptions must be called before
 * step 1 runs for its zoom and center to apply. unInit stops location, saves settings and clears
 * the ready flag.
 */
package com.belbetra.nv.frame;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.base.bean.CldOlsServiceParam;
import com.belbetra.ols.init.CldOlsBase;

import hmi.packages.HPKintrAPI;
import hmi.packages.HPSysEnv;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 导航内核：授权初始化、分步加载、内核消息分发
 */
public class CldEngine {
    /**
     * Number of load steps; progress is reported as a step out of this total, and loadStep is
     * called once for each value from 1 to it.
     */
    private static final int TOTAL_STEPS = 4;
    private static CldEngine mInstance;

    /** 初始化方式的位标志：2 货车版，4 地图视图暂停/恢复时保存并恢复地图状态 */
    public int enginInitType = 0;
    /**
     * Volatile because the loader thread writes it while other threads read it through
     * isCoreInitOK.
     */
    private volatile boolean mCoreInitOK = false;
    private CldMapOptions mMapOptions;
    /**
     * Copy-on-write, so message dispatch can iterate while listeners are added or removed from
     * other threads.
     */
    private final CopyOnWriteArrayList<ICldEngineMsgListener> mMsgListeners =
            new CopyOnWriteArrayList<ICldEngineMsgListener>();

    public static synchronized CldEngine getInstance() {
        if (mInstance == null) {
            mInstance = new CldEngine();
        }
        return mInstance;
    }

    public static void setFlowListener(HPKintrAPI.HPKintrStatistListener listener) {
        HPKintrAPI.setStatistListener(listener);
    }

    public boolean isCoreInitOK() {
        return mCoreInitOK;
    }

    /** 内核就绪时应用的初始地图状态 */
    public void setMapOptions(CldMapOptions options) {
        mMapOptions = options;
    }

    public void registEngineListener(ICldEngineMsgListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets a given message at most
        // once.
        if (listener != null && !mMsgListeners.contains(listener)) {
            mMsgListeners.add(listener);
        }
    }

    public void removeEngineListener(ICldEngineMsgListener listener) {
        mMsgListeners.remove(listener);
    }

    /**
     * 以授权码初始化内核，返回内核的授权结果（非 0 即失败，不再加载）。授权通过后在工作线程上
     * 分步加载，每步向 listener 报告进度，全部完成后 onSuccess。
     */
    int init(final CldNvBaseInitParam param) {
        final ICldProgressListener l = param.listener;
        if (l != null) {
            l.onStart();
        }
        HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
        int ret = env.init(param.naviPath, param.authCode);
        // A nonzero auth result returns at once: onStart has already fired, but no message
        // listener is attached, no loader thread starts and onSuccess never comes.
        if (ret != 0) {
            return ret;
        }
        // Attached before the loader thread starts, so any core message sent from this point on is
        // dispatched.
        listenToEngine(env);
        new Thread("CldEngineLoader") {
            @Override
            public void run() {
                for (int step = 1; step <= TOTAL_STEPS; step++) {
                    loadStep(step, param);
                    if (l != null) {
                        l.updateProgress(step, TOTAL_STEPS);
                    }
                }
                // Set only after every step has returned; loadStep reports no failure, so this is
                // reached whenever the steps return normally.
                mCoreInitOK = true;
                if (l != null) {
                    l.onSuccess();
                }
            }
        }.start();
        // 0 means auth passed and loading has started, not that it has finished; onSuccess or
        // isCoreInitOK signals completion.
        return 0;
    }

    /** The started engine's messages go to the registered listeners that handle them. */
    private void listenToEngine(HPSysEnv env) {
        env.setOnMessageListener(new HPSysEnv.HPOnMessageInterface() {
            @Override
            public void OnMessage(int msgId, int param1, int param2) {
                // Each listener filters by message id, and every listener that accepts the id
                // receives it, in registration order.
                for (ICldEngineMsgListener ml : mMsgListeners) {
                    if (ml.isNeedHandle(msgId)) {
                        ml.onMessageReceive(msgId, param1, param2);
                    }
                }
            }
        });
    }

    /** 1 设置与地图状态 2 界面资源（由进度监听完成） 3 在线服务 4 定位 */
    private void loadStep(int step, CldNvBaseInitParam param) {
        switch (step) {
        case 1:
            loadDefaultData();
            break;
        // The online service gets the navi path and the test-build flag; olsInitListener fires
        // right after initService returns.
        case 3:
            CldOlsServiceParam ols = new CldOlsServiceParam();
            ols.appPath = param.naviPath;
            ols.isTestVer = CldNaviUtil.isTestVerson();
            CldOlsBase.getInstance().initService(ols);
            if (param.olsInitListener != null) {
                param.olsInitListener.onInitDuid();
            }
            break;
        case 4:
            CldLocator.start(param.context);
            break;
        // Step 2 does no work here, so only its progress report is visible.
        default:
            break;
        }
    }

    /** 把保存的设置和初始地图状态写入内核 */
    int loadDefaultData() {
        CldNvSetting.applyVoiceSettings();
        CldMapSetting.applyRenderMode();
        // Read once into a local so a concurrent setMapOptions cannot swap it between the null
        // check and its use; both map centers receive the same point.
        CldMapOptions o = mMapOptions;
        if (o != null) {
            CldMapApi.setZoomLevel(o.zoomLevel);
            CldMapApi.setNMapCenter(o.mapCenter);
            CldMapApi.setBMapCenter(o.mapCenter);
        }
        return 0;
    }

    int unInit() {
        CldLocator.stop();
        CldNvSetting.saveParams();
        CldMapSetting.saveParams();
        // The ready flag is cleared only after the locator has stopped and both settings stores
        // have saved.
        mCoreInitOK = false;
        return 0;
    }
}
