/*
 * Hosts the main map screen. onInit builds the map view, hooks engine map events and GL surface
 * callbacks, registers a screen and map-update receiver, and gives mHandler to the online map
 * check. onStop decides whether location keeps running in the background and records which source
 * it stopped in mLastLocType; onResume restarts that source and then posts one delayed message
 * (101, 2 or 1) to mHandler. mHandler uses these messages to switch back to portrait mode A, open
 * map download, run the stored app intent, or show a restart dialog. The GL callbacks share the
 * baseGbvas size and init fields under HPGLRenderer.SynMapViewUpdate.
 */
package com.belbetra.cm.ui.navi.mode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.broadcast.ScreenChangeReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

import hmi.facades.HWOpenGLFactory;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldModeMap extends HFMapActivity {
	
	public static HPRoutePlanAPI.HPRPPosition destinationPosition = null;
	public static HPRoutePlanAPI.HPRPPosition passPosition = null;
	public static HPRoutePlanAPI.HPRPPosition startPosition = null;
	
	public static int intentCallcondition = 0;
	/**
	 * Records which location source onStop stopped: 0 when only network location (NLP) was
	 * stopped, 10 when the whole locator was stopped, and -1 when nothing is pending; onResume
	 * reads it once and resets it to -1.
	 */
	private static int mLastLocType = -1;
	
	public static boolean isStartAsPortrait = true;
	public static boolean isSetFirst = false;
	public static boolean isBufferErr = false; //地图缓冲错误弹窗状态
	
	private ScreenChangeReceiver screenBroadcastReceiver;
	/**引擎对象*/
	private HPSysEnv mSysEnv = null;
	/**地图控件*/
	private HFMapWidget mMapWidget = null;
	/**地图逻辑控制器*/
	private HPMapView mMapView = null;
	/** 全局变量*/
	private CldBaseGlobalvas baseGbvas = CldBaseGlobalvas.getInstance();

	@Override
	protected boolean onInit() {
		// initMapView must run first, because the screen receiver is built with mMapWidget; the
		// handler is then handed to the online map check so that check can post to this activity.
		CldLog.d("onInit");
		initMapView();
		registerScreenBroadcastReceiver();
		CldMapOnlineCheck.setHandler(mHandler);
		return true;
	}

	/**
	 * The receiver gets the map widget and listens for screen off, screen on, user present and the
	 * custom "map_update" action; onDestroy unregisters it.
	 */
	private void registerScreenBroadcastReceiver() {
		screenBroadcastReceiver = new ScreenChangeReceiver(mMapWidget);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("map_update");
		registerReceiver(screenBroadcastReceiver, filter);
	}

	/**
	 * 当地图模式被关闭时处理的方法，这里可以控制关闭整个地图
	 */
	@Override
	protected boolean onClose() {
		CldLog.d("onClose");
		CldMapmgrUtil.stopOffMapDownLoad();
		return true;
	}

	/**初始化地图引擎主控制器*/
	protected boolean initMapView() {
		CldLog.d("initMapView begin");
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		// 模式管理器设置当前主模式
		HFModesManager.setMainMode("A");
		// 获取地图widget和MapView，并初始化事件监听器
		mMapWidget = getMapWidget();
		// If the widget exists but has no map view, or its map API is disabled, NaviOneActivity is
		// relaunched in a new, cleared task and the process exits, so nothing below runs.
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			if(mMapView == null || !mMapView.getMapApiEnable()){
				Intent intent = new Intent(this, NaviOneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
		    	finish();
		    	System.exit(0);
				return false;
			}
			mMapView.setCursorMode(0);
			mMapWidget.setOnGLCompletedListener(new HMIOnGLCompletedListener());
		}
		
		HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
		
		// One HPMapEvent carries all three listeners, each given this activity so it can post work
		// to the UI thread; storing it in the engine's global vars is what lets the engine call
		// them.
		HPMapEvent mapEvent = new HPMapEvent();

		mapEvent.setOnCursorChangedListener(new OnCursorChangedListener(this));
		mapEvent.setOnScaleChangedListener(new OnScaleChangedListener(this));
		mapEvent.setOnViewModeChangedListener(new OnViewModeChangedListener(this));
		
		hp_gvp.setMapEvent(mapEvent);

		// 设置自定义的消息监听器
		setOnMessageListener(new HMIOnMessageListener());
		CldLog.d("initMapView finish");
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_UP, map modes redraw the scale label, and an open 3D bridge view is closed
		// while the guide reports a pass through one.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if (CldModeUtils.isMapMode(mode)) {
				CldMapSurround.drawScal();
			}
			if(CldGuide.isPassBridgeJv()){
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_GUIDE_CLOSE_3DBRIDGE, null, null);
			}
		}
		
		// On ACTION_DOWN in modes that hide the soft input: when CldModeUtils.isClickEt accepts
		// the focused view and the touch, either the touch is consumed after sending
		// MSG_ID_EDITTEXT_NUMBER_ZERO to the mode (when isEditTextZero holds), or the keyboard is
		// hidden and the touch is still dispatched.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if (CldModeUtils.isSoftInputHidenMode(mode)) {
				View view = getCurrentFocus();
				if (CldModeUtils.isClickEt(view, ev)) {
					if (CldModeUtils.isEditTextZero((EditText) view)) {
						if (mode != null) {
							mode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_EDITTEXT_NUMBER_ZERO);
						}
						return true;
					} else {
						CldInputMethodHelper.hideSoftInput();
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the launching
		// one.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CldLog.d("onActivityResult!!!!!!");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CldLog.d("onSaveInstanceState, begin----");
		super.onSaveInstanceState(outState);
		CldLog.d("onSaveInstanceState, end------");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		CldLog.d("onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CldLog.d("onCreate");
    }
	
	@Override
	protected void onPause() {
	    CldLog.d("onPause");
		super.onPause();
		CldNvStatistics.onPause(this);
	}
	
	/**
	 * 地图停止时的处理，这里可以关闭GPS设备的数据
	 */
	@Override
	protected void onStop() {
	    CldLog.d("onStop");
		// Background location is kept if any one source asks for it: the mode name (A1 or A4,
		// which also plays a voice line while navigating) or the server switch below.
		boolean bNeedGps = false;
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if (mode != null) {
			String curentName = mode.getName();
			if (!TextUtils.isEmpty(curentName)) {
				if (curentName.equals("A1") || curentName.equals("A4")) {
					bNeedGps = true;
					if (CldGuide.isInNaviStatus()) {
						CldModeUtils.PlayVoice("马蹄圈继续为您导航", 10);
					}
				}
			}

		}
		// Only project type 2 reads server switch 19. A value of 1 always keeps location, 2 keeps
		// it when logged in, and 3 keeps it when the user has at least one delivery group. For
		// example, 3 with an empty group list adds nothing. Any other value leaves the mode
		// decision as it is.
		if (CldNvBaseEnv.getProjectType() == 2) {
			int sw = CldKConfigAPI.getInstance().getSvrSwitch(19);
			if (1 == sw) {
				bNeedGps = true;
			} else if (2 == sw) {
				if (CldKAccountAPI.getInstance().isLogined()) {
					bNeedGps = true;
				}
			} else if (3 == sw) {
				List<CldSapKDeliveryParam.CldDeliGroup> gl = CldKDeliveryAPI.getInstance().getMyGroups();
				if (gl != null && gl.size() > 0) {
					bNeedGps = true;
				}
			}
		}

		// If location is kept, only NLP is stopped; otherwise the whole locator stops. The value
		// stored tells onResume which one to start again.
		if (bNeedGps) {
			CldLocationManager.getInstance().stopNlp();
			mLastLocType = 0;
		}else {
			CldLocator.stop();
			mLastLocType = 10;
		}
		// Voice is muted unless guidance is running; onResume turns it back on only when the phone
		// is idle.
		if (!CldGuide.isInNaviStatus()) {
		    CldNvSetting.setPlayVoice(false);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		CldLog.d("onDestroy");
		// Unregisters the receiver from onInit and ends the offline download service; the process
		// exits after super.onDestroy.
		unregisterReceiver(screenBroadcastReceiver);
		CldMapmgrUtil.exitOperation(CldModeD1.downLoadService);
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * 内部类,实现接口 HPOnGLCompletedInterface(gl渲染监听器)
	 */
	protected class HMIOnGLCompletedListener implements HPGLRenderer.HPOnGLCompletedInterface {

		@Override
		public void onGLCreated() {
			synchronized (HPGLRenderer.SynMapViewUpdate) {
				
				// The flag is checked and set under the same lock, so OpenGL is initialised once
				// per surface; onGLDestroyed clears it.
				if (!baseGbvas.bInitGl) {
					// 初始化opengl
					HWOpenGLFactory.initOpenGL(null, 1);
					baseGbvas.bInitGl = true;
				}
			}
		}
		
		@Override
		public void onGLChanged(int width, int height) {
			HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
			HPOSEXAPI osexApi = sysEnv.getOSEXAPI();
			
			// If the size is unchanged, the method returns before the engine reset and the
			// MSG_ID_MAP_GL_CHANGE broadcast; this check reads the fields outside the lock.
			if(baseGbvas.glScreenWidth == width && baseGbvas.glScreenHeight == height){
				return;
			}
			
			synchronized (HPGLRenderer.SynMapViewUpdate) {

				baseGbvas.glScreenHeight = height;
				baseGbvas.glScreenWidth = width;
				osexApi.resetScreenSize(width, height);
				// Passes true when the surface is wider than tall: 1280x720 gives true and
				// 720x1280 gives false.
				osexApi.setScreenLayout(width > height ? true : false);
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_GL_CHANGE, null, null);
			}
		}

		@Override
		public void onGLDestroyed() {
			// OpenGL is released before the flag is cleared, so the next onGLCreated initialises
			// it again.
			HWOpenGLFactory.UninitOpenGL();
			synchronized (HPGLRenderer.SynMapViewUpdate) {
				baseGbvas.bInitGl = false;
			}
		}
	}

	/** 内部类，实现 HFOnMessageInterface（自定义消息事件监听接口） */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context mode, Message msg) {
			// Only MSG_TILE_MAP_UPDATE is handled, by redrawing the widget; every other id is
			// ignored.
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
				mMapWidget.update(true);
				CldLog.i("NAVIBASE", "mMapWidget.update");
				break;
			}
		}
	}

	protected class OnCursorChangedListener implements HPMapEvent.HPOnCursorChangedInterface {
		private Context mContext = null;

		public OnCursorChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean OnCursorChanged() {
			return false;
		}

	}

	protected class OnScaleChangedListener implements HPMapEvent.HPOnScaleChangedInterface {

		private Context mContext;

		public OnScaleChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean OnScaleChanged() {
			// The scale label follows every change of the scale, also one an animation makes late.
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CldMapSurround.drawScal();
				}
			});
			return false;
		}
	}
	
	protected class OnViewModeChangedListener implements HPMapEvent.HPOnViewModeChangedInterface {

		private Context mContext;

		public OnViewModeChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean OnViewModeChanged() {
			
			Activity act = (Activity) mContext;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			
			return false;
		}
	}
	
	
    /**
     * Created in a field initializer, so it uses the looper of the thread constructing the
     * activity. Messages 101, 2 and 1 come from onResume; 1085 comes from outside this class.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 101 returns landscape to portrait by clearing all modes and creating mode A
            // with isFromA0 true. It then waits 1000 ms on this thread before handling the pending
            // notification click, and resets that click so the next resume does not handle it
            // again.
            case 101:{
                if(HFModesManager.isLandScapeMode()){
                    CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
                    HFModesManager.clearModes();
                    Intent intent_a = new Intent();
                    intent_a.setClass(getContext(), CldModeA.class);
                    intent_a.putExtra("isFromA0", true);
                    HFModesManager.createMode(intent_a);
                }
                CldKMessageEnity msgEnity = CldKMessageUtil.getInstance().getNotifiClickMessage();
                if (msgEnity != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CldKMessageUtil.getInstance().dealNotificationClicked(getContext(), msgEnity);
                    CldKMessageUtil.getInstance().resetNotifiClickMessage();
                }
            } break;
            // Message 2 does the same portrait switch, but first turns off orientation changes on
            // the current mode and passes isFromA0 false. It then opens map download and clears
            // the intent data, so "key_map_down_flag" is not seen on a later resume.
            case 2:
				if (HFModesManager.isLandScapeMode()) {
					//如果是横屏那么需要先显示竖屏UI
					HFModeWidget mHfMode = HFModesManager.getCurrentMode();
					CldModeUtils.enableChangeOration(mHfMode, false);
					CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
					HFModesManager.clearModes();
					Intent intent_a = new Intent();
					intent_a.setClass(getContext(), CldModeA.class);
					intent_a.putExtra("isFromA0", false);
					HFModesManager.createMode(intent_a);
				}
                CldMapmgrUtil.enterDownMap(2, null);
                CldNaviCtx.setAppIntentData(null);
                break;
            case 1:
                // Drops any queued copies of 1. For example, two quick resumes post two messages,
                // and the first one handled removes the second, so the stored intent runs once.
                mHandler.removeMessages(1);
                CldLog.d("shortCut", "intent data = " + CldNaviCtx.getAppIntentData());
                CldIntentShare.intentCall(mSysEnv, CldNaviCtx.getAppIntentData(), getCurrentFragment());
                CldPopularizeUtil.onMapResume();
                break;
            case 1085:{
                // The flag keeps repeated 1085 messages from stacking dialogs. Confirming
                // relaunches NaviOneActivity in a cleared task and exits the process; cancelling
                // does nothing.
                if(!isBufferErr){
                  isBufferErr = true;
                  CldPromptDialog.PromptDialogListener dialogListener = new CldPromptDialog.PromptDialogListener() {

                     @Override
                     public void onSure() {
                         HFModeWidget mode = HFModesManager.getCurrentMode();
                         Application app = mode.getApplication();
                         ((HFModeWidget) mode.getContext()).finish();
                         Intent intent  = new Intent(app, NaviOneActivity.class);
                         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                         app.startActivity(intent);
                         System.exit(0);
                     }

                     @Override
                     public void onCancel() {
                         
                     }

                  };
                  CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), 
                      getResources().getString(R.string.app_restart_title), 
                      getResources().getString(R.string.app_restart_content), 
                      getResources().getString(R.string.sure), null, dialogListener);
                }} break;
            }
        }
    };
    
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CldNvStatistics.onResume(this);
		CldAUtil.checkSendMessage();
		// Starts the source onStop stopped. For example, 10 (locator stopped) starts CldLocator
		// and 0 starts NLP again, while -1 (a first resume) starts neither.
		if (10 == mLastLocType) {
			CldLocator.start(CldNaviCtx.getAppContext());
		} else if (mLastLocType == 0){
			CldLocationManager.getInstance().startNlp();
		}
		mLastLocType  = -1;
		if (CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE) {
            CldNvSetting.setPlayVoice(true);
        }
        
        // Only one message is posted, checked in order: a pending notification click posts 101
        // after 500 ms, the map-download flag posts 2 after 500 ms, and otherwise the saved
        // orientation is restored and 1 is posted after 300 ms.
        CldKMessageEnity msgEnity = CldKMessageUtil.getInstance().getNotifiClickMessage();
        if (msgEnity != null) {
            Message msg = new Message();
            msg.what = 101;
            mHandler.sendMessageDelayed(msg, 500);
        } else if ("key_map_down_flag".equals(CldNaviCtx.getAppIntentData())) {
            mHandler.sendEmptyMessageDelayed(2, 500);
        } else {
        	CldModeUtils.setOration(CldModeUtils.orationTypeBack);
            mHandler.sendEmptyMessageDelayed(1, 300);
        }
	}
}
