/*
 * Runs the portrait home map screen. It binds the layout's buttons and layers, keeps the map view
 * and location cursor in step, and switches between detail panels: my location, a tapped or
 * long-pressed point, a searched place, or the hot-spot panel. Clicks arrive in
 * HMIOnCtrlClickListener and framework messages in HMIOnMessageListener, and both route panel
 * changes through updateLayerVisable, which records the state in layerType and mCurPoiSpec so
 * onReEnter can restore it. Asynchronous lookups return as MSG_ID_A1_GET_* messages carrying a
 * list whose first element becomes the shown point, and the isNeedShowLayer flag lets a later
 * plain tap discard a late reply. One-time guide bubbles and top tips are queued through the guide
 * message manager keyed by TAG_GUIDE_MSG, while the private Handler runs delayed chores such as
 * update tips and retries of the building display.
 */
package com.belbetra.cm.ui.navi.mode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.misc.emode.CldRouteCalcTest;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldContinueLastNaviTips;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldPanelUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.mode.CldModeR1;
import com.belbetra.cm.ui.route.mode.CldModeR12;
import com.belbetra.cm.ui.route.mode.CldModeR2;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldCollectUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.share.mode.CldModeB4_Share;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldPositionBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.cm.util.ucenter.CldTmsMessageManager;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CldProgressListener so that cancelling a progress dialog reaches onCancel at the end
 * of this class, which stops route planning.
 */
public class CldModeA extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {

	/**
	 * Key for this screen's guide message manager instance. The same string is passed to voice
	 * search and map-download entry, and is compared with the current mode name before a map
	 * re-download. onDestroy removes the instance under this key.
	 */
	public static final String TAG_GUIDE_MSG = "A";

	/**
	 * Values stored in layerType and passed to updateLayerVisable. GETTING and GETTINGLOC are
	 * placeholder states shown while a lookup is pending; POI, NONPOI and LOCATION are the filled
	 * states that replace them; KCLAN shows the hot-spot panel; NONE hides every detail panel and
	 * puts the bottom layer back.
	 */
	public class LayerType {
		public static final int LOCATION = 0;
		public static final int KCLAN = 1;
		public static final int NONPOI = 2;
		public static final int POI = 3;
		public static final int GETTING = 4;
		public static final int NONE = 5;
		public static final int GETTINGLOC = 6;
	}

	/**
	 * Local ids that bindControl and bindLayer attach to layout widget names. The click listener
	 * switches on these ids in the same switch as the CldCommCtrlId constants, so a new id must
	 * not collide with any of those values.
	 */
	private final int WIDGET_ID_LAYER_TOP = 1;
	private final int WIDGET_ID_BTN_KEY_CALL = 2;
	private final int WIDGET_ID_BTN_SEARCH = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_BTN_FUNCTION = 5;
	private final int WIDGET_ID_BTN_ROAD = 6;
	private final int WIDGET_ID_BTN_WAYBILL = 7;
	private final int WIDGET_ID_LARER_BOTTOM = 8;
	private final int WIDGET_ID_LARER_POI1 = 9;
	private final int WIDGET_ID_LARER_POI2 = 10;
	private final int WIDGET_ID_BTN_HS = 11;
	private final int WIDGET_ID_IMG_SCALE = 12;
	private final int WIDGET_ID_LAYER_TOOLBAR = 13;
	private final int WIDGET_ID_BTN_NEAR = 14;
	private final int WIDGET_ID_BTN_NAVIGATION = 15;
	private final int WIDGET_ID_BTN_MORE = 16;
	private final int WIDGET_ID_IMG_UPDATE = 17;
	private final int WIDGET_ID_LAYER_POI = 18;
	private final int WIDGET_ID_BTN_POI_DETAIL = 19;
	private final int WIDGET_ID_BTN_POI_AROUND = 20;
	private final int WIDGET_ID_BTN_LOC_AROUND = 21;
	private final int WIDGET_ID_BTN_POI_SHARE = 22;
	private final int WIDGET_ID_BTN_POI_COLLECTION = 23;
	private final int WIDGET_ID_BTN_POI_GOHERE = 24;
	private final int WIDGET_ID_IMG_BG_MYLOC = 25;
	private final int WIDGET_ID_LAYER_MYLOC = 26;
	private final int WIDGET_ID_LBL_MYLOC_NAME = 27;
	private final int WIDGET_ID_LBL_MYLOC_ADDRESS = 28;
	private final int WIDGET_ID_LBL_MYLOC_COLLECTION = 29;
	private final int WIDGET_ID_LBL_MYLOC_SHARE = 30;
	private final int WIDGET_ID_BTN_DETAILS = 31;
	private final int WIDGET_ID_LAYER_TOP_TIPS = 32;
	private final int WIDGET_ID_BTN_CLOSE_TIPS = 33;

	/**
	 * Bound only on a portrait screen, together with the close-tips button; the top-tips layer
	 * that holds both is also bound only in portrait, and showTopTips and hideTopTips write to it.
	 */
	private final int WIDGET_ID_LBL_TOP_OPEN = 34;

	private final int WIDGET_ID_LAYER_HELP = 35;
	private final int WIDGET_ID_IMG_HELP = 36;

	/**
	 * The prompt layer and its two buttons are bound only when the project type is 2; they carry
	 * the sticky task note that showMsgStickyNote fills in.
	 */
	private final int WIDGET_ID_LAYER_PROMPT1 = 37;
	private final int WIDGET_ID_BTN_CLOSE3 = 38;
	private final int WIDGET_ID_BTN_PROMPT1 = 39;

	/**
	 * One listener instance serves the common controls, this screen's buttons and the prompt
	 * buttons, so every click passes through the common handler first and then through the switch
	 * in HMIOnCtrlClickListener.
	 */
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	/**
	 * Set in initData; mSysEnv and mResources are handed to the common click handler on every
	 * click.
	 */
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	private Resources mResources = null;

	/**
	 * Singleton for the continue-last-navigation tip, set in initData and used only in onInit.
	 */
	private CldContinueLastNaviTips mContinueTip = null;

	/**
	 * Current panel state. onReEnter reads it to restore the panel, the car-icon handler reads it
	 * to toggle the my-location panel, and the share-bubble handlers read it to decide whether a
	 * bubble still fits. It starts at NONE.
	 */
	private int layerType = LayerType.NONE;

	/**
	 * Filled from MSG_ID_A1_GET_LOC_INFO and cleared when the common position button is pressed,
	 * so a fresh lookup never shows a stale place; click actions check it for null before use.
	 */
	private CldSearchSpec.CldPoiInfo mMyLocPoi; // 我的位置信息
	/**
	 * Set to true by long press and by POI or collection presses, and set to false by a plain
	 * single press. Lookup callbacks test it, so a reply that arrives after the user tapped empty
	 * map does not reopen a panel.
	 */
	private boolean isNeedShowLayer = false;
	/**
	 * Guide bubble currently on screen. Each guide bubble's dismiss listener sets it back to null,
	 * updateHSBubble repositions it while it is non-null, and onPause dismisses and clears it.
	 */
	private PopupWindow popWin;
	/**
	 * Promotion bubble anchored on the More button. It is dismissed when a location or POI panel
	 * opens and in onPause.
	 */
	private PopupWindow actPopWin;
	/**
	 * Bottom-layer metrics captured once in initControlsPos; updateLayerVisable uses them to lift
	 * the bottom layer above the POI panel and to put it back for NONE.
	 */
	private int mLayPoiTop = 0;
	private int mLayBottomGap = 0;
	private int mLayBottomHeight = 0;
	private int mLayBottomTop = 0;
	private List<Integer> mcountlist = null;

	/**
	 * Becomes true once updateBuildShow returns 0. Until then each onUpdate call queues one more
	 * MSG_ID_SET_BUILD attempt 200 ms later.
	 */
	private boolean isSetBuildSuceess = false;

	/**
	 * True once a GETTING or GETTINGLOC placeholder has been shown; NONE resets it. A LOCATION
	 * update while it is false only checks the promotion bubble and does not open the my-location
	 * layer.
	 */
	private boolean isShowLayer = false;
	/**
	 * Point shown by the last updateLayerVisable call. It is null for location, hot-spot and NONE
	 * states. The POI detail, around, share and route buttons act on it.
	 */
	private CldSearchSpec.CldPoiInfo mCurPoiSpec;

	/**
	 * Looked up only when the project type is 2; showMsgStickyNote writes the note text through
	 * it.
	 */
	private HFLabelWidget lblPrompt1;

	/**
	 * 是否为货车车辆
	 */
	private boolean isTruckCarMode = false;

	/**
	 * Cleared when the user leaves through POI share or the common map-control button. The next
	 * onReEnter then only sets it back to true and skips finishing guide message 2135.
	 */
	private boolean enterPage = true;

	/**
	 * Ids for the private mHandler only, kept apart from the CLDMessageId values that the message
	 * listener receives.
	 */
	private final int MSG_ID_UPDATE_SHOW = 100;
	private final int MSG_ID_UPDATE_SHOW_CANCEL = 101;
	private final int MSG_ID_AUTO_GO_HS = 102;
	private final int MSG_ID_CHECK_CALLNAVIMSG = 103;
	private final int MSG_ID_INIT_WIFIAPOP = 104;
	private final int MSG_ID_REDOWNMAP = 105;
	private final int MSG_ID_SET_BUILD = 106;

	/**
	 * Time of the back press that armed exit; a second press within 2000 ms of it closes the app.
	 */
	private long firstClickTime = 0;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this fragment. Each case runs one deferred chore.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted 2000 ms after onResume and after MSG_ID_UPDATE_APP_OR_TIMEOUT.
			case MSG_ID_UPDATE_SHOW:
				CldUpdateUtil.showUpdateTips(getContext());
				break;
			// Removes a pending show before hiding, so tips queued by onResume cannot appear after
			// onPause or the landscape switch has sent this cancel.
			case MSG_ID_UPDATE_SHOW_CANCEL:
				CldModeA.this.mHandler.removeMessages(MSG_ID_UPDATE_SHOW);
				CldUpdateUtil.hideUpdateTips();
				break;
			// Sent from onResume on the first start when the app did not start in portrait. Clears
			// the mode stack and opens CldModeA0 in landscape, like the HS button does.
			case MSG_ID_AUTO_GO_HS:
				CldModeUtils.setOration(CldModeUtils.CldOrationType.LANDSCAPE);
				HFModesManager.clearModes();
				HFModesManager.createMode(CldModeA0.class);
				break;
			case MSG_ID_CHECK_CALLNAVIMSG:
				CldCallNaviUtil.checkoutCallNaviMsg();
				break;
			// Connects the Wi-Fi AP link only when it is enabled and not yet connected, then
			// refreshes the Wi-Fi status either way.
			case MSG_ID_INIT_WIFIAPOP:
				if (WifiApOp.isEnable() && !WifiApOp.isConnected()) {
					WifiApOp.connect();
					CldLog.p("WifiApOp.connect()---true");
				}
				CldMoreUtil.checkWifiPopStatus();
				break;
			// Offers the repeat map download only when this screen is current. The current mode's
			// name must equal TAG_GUIDE_MSG, no guide message of type 1 may be queued, and neither
			// a prompt dialog nor a progress dialog may be showing; a null current mode counts as
			// an empty name and fails the test.
			case MSG_ID_REDOWNMAP: {
				HFModeWidget mode = HFModesManager.getCurrentMode();
				String currentModeName = "";
				if (mode != null)
					currentModeName = mode.getName();
				boolean isShowGuide = CldGuideMessageManager.getInstance(
						TAG_GUIDE_MSG).isContainTypeMsg(1);

				// 当提示窗口显示和进度条显示时，不进行处理
				if (!isShowGuide && !CldPromptDialog.isShow()
						&& !CldProgress.isShowProgress()
						&& currentModeName.equals(TAG_GUIDE_MSG))
					CldMapmgrUtil.createRepeatDownMap();
			}
				break;
			case MSG_ID_SET_BUILD:
				// Retries until updateBuildShow returns 0; after the first success the flag makes
				// later queued messages do nothing.
				if (!isSetBuildSuceess) {
					int result = CldModeUtils.updateBuildShow(false);
					if (result == 0) {
						isSetBuildSuceess = true;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected String getModeName() {
		return "A.lay";
	}

	/**
	 * Runs the init steps in order: initData sets mResources, the environment and isTruckCarMode
	 * before initControls reads them, and initLayers binds the layers that initControlsPos
	 * measures. It then decides on the continue-last-navigation tip, resets route UI data for a
	 * saved non-zero route type, and starts the phone-state listener.
	 */
	@Override
	protected boolean onInit() {
		CldLog.p("onInit---");
		initData();
		initMapView();
		initControls();
		initLayers();
		initControlsPos();
		// The saved 'lalcaltype' value, default 0, both gates the continue-navigation tip and
		// decides whether route UI data is cleared further down.
		int mType = CldSetting.getInt("lalcaltype", 0);
		// Any non-zero app start type cancels an open prompt dialog. On a normal start (type 0)
		// the last-destination tip is shown only when it is not already showing and the saved type
		// is 0.
		if (CldNaviCtx.getAppStartType() != 0) {
			CldPromptDialog.canclePromptDialog();
		} else {
			if (mContinueTip != null && !mContinueTip.isShow()) {
				if (mType == 0) {
					mContinueTip.showLastDstTips();
				}
			}
		}
		// Announces newly loaded offline maps once. The shared-preference flag stops the toast on
		// later inits.
		if (CnvMapMgr.getInstance().getLoadMapNum() > 0
				&& !GuideSharePreUtils.hasShowLoadMap()) {
			Toast.makeText(getActivity(), R.string.map_has_new_offlinemap,
					Toast.LENGTH_SHORT).show();
			GuideSharePreUtils.setHasShowLoadMap(true);
		}
		// For example, a saved type of 1 or 2 clears all route UI data, while 0 keeps it for the
		// continue tip above.
		if (mType != 0) {
			CldUiRouteUtil.clearAllData();
		}
		if (CldLocationUtil.isShowLocingAni) {
			CldLocationUtil.startLocAnimation(this);
		}
		CldLocationUtil.updateBuildVisible();
		CldPhoneStateReceiver.getInstance().startListener();
		return super.onInit();
	}

	/**
	 * Called by the framework and also directly after map moves in this class. It keeps queuing
	 * building-display retries until one succeeds, redraws the scale and refreshes the map widget.
	 */
	@Override
	protected boolean onUpdate() {
		if (!isSetBuildSuceess) {
			// 重试设置建筑物显示，直到成功
			mHandler.sendEmptyMessageDelayed(MSG_ID_SET_BUILD, 200);
		}
		CldMapSurround.drawScal();
		// During a route calculation test the map widget is not refreshed here.
		if (!CldRouteCalcTest.isRouteCalcTest) {
			mMapWidget.update(true);
		}
		return super.onUpdate();
	}

	/**
	 * Caches the truck-mode flag, resources, system environment and continue tip, and sets the
	 * guide refresh type to 3. If GPS is off and a prompt is due, it broadcasts
	 * MSG_ID_A_OPEN_GPS_TIP, whose handler asks only on a normal app start. It also turns mute
	 * off.
	 */
	private void initData() {
		isTruckCarMode = CldModeUtils.isTruckCarMode();
		mResources = getActivity().getResources();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		mContinueTip = CldContinueLastNaviTips.getInstance();
		CldGuide.setNaviRefreshType(3);
		if (!CldLocationManager.getInstance().isGpsEnabled()
				&& CldModeUtils.isNeedPromoteOpenGps()) {
			HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_A_OPEN_GPS_TIP, null, null);
		}
		CldNvSetting.setMute(false);
	}

	/**
	 * 初始化地图
	 */
	private void initMapView() {
		// With no map widget nothing is configured and mMapView stays null. Otherwise it sets
		// cursor mode 0 and resets the map angle to 0. The reset is skipped only when the intent
		// extras carry isFromA0 as true; an intent without extras is treated as not from A0.
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapWidget.update(true);
			// 设置地图中心点跟随光标模式
			mMapView.setCursorMode(0);
			if (getIntent().getExtras() != null) {
				boolean isFormA0 = getIntent().getExtras().getBoolean(
						"isFromA0", false);
				if (!isFormA0) {
					CldMapApi.setMapAngleView(0);
				}
			} else {
				CldMapApi.setMapAngleView(0);
			}
		}
		CldLog.i("initMapView");
	}

	/**
	 * Installs the message listener and the shared click listener, binds the always-present
	 * controls, and binds orientation-, truck- and project-specific controls conditionally. It
	 * then hides a push-up layer left over from a previous screen and refreshes the update badge.
	 */
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		CldModeUtils.initCommonControls(this, mClickListener);
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_KEY_CALL, "btnKeyCall");
		bindControl(WIDGET_ID_BTN_SEARCH, "edtSearch");
		bindControl(WIDGET_ID_BTN_VOICE, "btnVoice");
		bindControl(WIDGET_ID_BTN_DETAILS, "btnDetails");
		bindControl(WIDGET_ID_IMG_UPDATE, "imgUpdate");
		bindControl(WIDGET_ID_BTN_POI_DETAIL, "btnPoiDetails");
		bindControl(WIDGET_ID_BTN_POI_AROUND, "btnAround1");
		bindControl(WIDGET_ID_BTN_LOC_AROUND, "btnAround");
		bindControl(WIDGET_ID_BTN_POI_SHARE, "btnPoiShare");
		bindControl(WIDGET_ID_BTN_POI_COLLECTION, "btnPoiCollection");
		bindControl(WIDGET_ID_BTN_POI_GOHERE, "btnGoHere");
		bindControl(WIDGET_ID_IMG_HELP, "imgHelp");
		bindControl(WIDGET_ID_IMG_BG_MYLOC, "imgBGLocation");
		// These two are bound only in portrait, to match the top-tips layer bound in initLayers.
		if (CldModeUtils.isPortraitScreen()) {
			bindControl(WIDGET_ID_LBL_TOP_OPEN, "lblPrompt");
			bindControl(WIDGET_ID_BTN_CLOSE_TIPS, "btnClose2");
		}
		bindControl(WIDGET_ID_BTN_NEAR, "btnNear");

		bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation");
		bindControl(WIDGET_ID_BTN_MORE, "btnMore");
		bindControl(WIDGET_ID_LBL_MYLOC_NAME, "lblMyLocation", null);
		bindControl(WIDGET_ID_LBL_MYLOC_ADDRESS, "lblDistance", null);
		bindControl(WIDGET_ID_LBL_MYLOC_COLLECTION, "btnCollection");
		bindControl(WIDGET_ID_LBL_MYLOC_SHARE, "btnShare");
		// In truck mode btnHS is bound with explicit arguments (null, false, false) and the
		// waybill button is added. Other modes bind btnHS plainly.
		if (isTruckCarMode) {
			bindControl(WIDGET_ID_BTN_HS, "btnHS", null, false, false);
			bindControl(WIDGET_ID_BTN_WAYBILL, "btnWaybill");
		} else {
			bindControl(WIDGET_ID_BTN_HS, "btnHS");
		}
		// Project type 2 adds the sticky-note prompt buttons with the shared listener and looks up
		// their label by name.
		if (CldNvBaseEnv.getProjectType() == 2) {
			bindControl(WIDGET_ID_BTN_CLOSE3, "btnClose3", mClickListener);
			bindControl(WIDGET_ID_BTN_PROMPT1, "btnPrompt1", mClickListener);
			lblPrompt1 = (HFLabelWidget) CldModeUtils.findWidgetByName(this,
					"lblPrompt1");

		}
		// If a push-up layer is open, it is hidden through the current mode when that mode is an
		// HFModeFragment; otherwise the push-up state is reset.
		if (CldModeUtils.isShowPushUpLay()) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if (mode instanceof HFModeFragment) {
				CldModeUtils.hidePushUpLay((HFModeFragment) HFModesManager
						.getCurrentMode());
			} else {
				CldModeUtils.resetPushUpLay();
			}
		}
		// Prepares the bottom panel helpers with the bottom layer id; onResume calls this again.
		CldPanelUtil.initControls(this, WIDGET_ID_LARER_BOTTOM);
		CldAUtil.updateImgUpdateTipsControl(this, WIDGET_ID_IMG_UPDATE);
		return true;
	}

	/**
	 * Binds the layers by layout name. POI, my-location and help layers are passed false, while
	 * toolbar, bottom and the two POI sub-layers are passed true. Prompt and top-tips layers exist
	 * only under the same project and portrait conditions as their controls.
	 */
	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);
		bindLayer(WIDGET_ID_LAYER_MYLOC, "layMyLocation", false);
		bindLayer(WIDGET_ID_LAYER_TOOLBAR, "layToolbar", true);
		bindLayer(WIDGET_ID_LARER_BOTTOM, "layBottom", true);
		bindLayer(WIDGET_ID_LARER_POI1, "layPOI1", true);
		bindLayer(WIDGET_ID_LARER_POI2, "layPOI2", true);
		bindLayer(WIDGET_ID_LAYER_HELP, "layHelp", false);
		if (CldNvBaseEnv.getProjectType() == 2) {
			bindLayer(WIDGET_ID_LAYER_PROMPT1, "layPrompt1", false);
		}
		if (CldModeUtils.isPortraitScreen()) {
			bindLayer(WIDGET_ID_LAYER_TOP_TIPS, "layPrompt", false);
		}
		return true;
	}

	/**
	 * Must run after initLayers. Example: bottom layer top 900 and height 200, toolbar top 1150,
	 * POI layer top 800 give mLayBottomTop 900, mLayBottomHeight 200, gap 1150 - 1100 = 50 and
	 * mLayPoiTop 800.
	 */
	private void initControlsPos() {
		HFLayerWidget mBottomLay = getLayer("layBottom");
		HFWidgetBound bound_src = mBottomLay.getBound();
		mLayBottomTop = bound_src.getTop();
		mLayBottomHeight = bound_src.getHeight();
		// This local shadows the field and holds the bottom edge (top plus height), so the gap is
		// measured from the bottom edge while the field keeps the plain height.
		int mLayBottomHeight = bound_src.getTop() + bound_src.getHeight();

		HFLayerWidget mLayToolBar = getLayer("layToolbar");
		mLayBottomGap = mLayToolBar.getBound().getTop() - mLayBottomHeight;

		HFLayerWidget mPoiLay = getLayer("layPOI");
		mLayPoiTop = mPoiLay.getBound().getTop();

	}

	/**
	 * 图层状态切换管理方法，保证一次只显示一种类型的UI
	 */

	private void updateLayerVisable(final int type,
			final CldSearchSpec.CldPoiInfo mPoiSpec, List<CldSpot> hotSpots) {
		// Stores the requested state and point before touching widgets, so onReEnter and the POI
		// buttons see the new panel. The my-location layer's visibility is read before any branch
		// changes it, so the statistics below can tell whether the layer was already open.
		mCurPoiSpec = mPoiSpec;
		layerType = type;
		final HFLayerWidget mLayerPoi = getLayer(WIDGET_ID_LAYER_POI);
		final HFLayerWidget mLayerPoi1 = getLayer(WIDGET_ID_LARER_POI1);
		final HFLayerWidget mLayerPoi2 = getLayer(WIDGET_ID_LARER_POI2);
		HFLayerWidget mBottomLay = getLayer("layBottom");
		HFWidgetBound bound_src = mBottomLay.getBound();
		// Entering either placeholder state arms isShowLayer so the following LOCATION update may
		// open the my-location panel.
		if (type == LayerType.GETTINGLOC || type == LayerType.GETTING) {
			isShowLayer = true;
		}
		boolean myLocVisible = getLayer(WIDGET_ID_LAYER_MYLOC).getVisible();
		// Any open push-up layer is hidden first, so each branch starts without one.
		if (CldModeUtils.isShowPushUpLay()) {
			CldModeUtils.hidePushUpLay(this);
		}
		// Hot-spot panel: the POI layers are hidden only when the panel reports it has been shown,
		// then cursor mode 1 is set, the position icon is redrawn, and a visible landscape guide
		// bubble is repositioned.
		if (type == LayerType.KCLAN) {
			CldPanelUtil.showKclanPanel(hotSpots, getContext(), true,
					new CldPanelUtil.CldPanelShowListener() {
						@Override
						public void onShowLayerResult() {
							mLayerPoi.setVisibility(View.GONE);
							mLayerPoi1.setVisibility(View.GONE);
							mLayerPoi2.setVisibility(View.GONE);
						}
					});
			CldMapApi.setMapCursorMode(1);
			CldLocationUtil.updatePostionDrawable(this);
			updateHSBubble();
		} else if (type == LayerType.LOCATION || type == LayerType.GETTINGLOC) {
			BubbleTipsUtils.dismiss(actPopWin);
			// A LOCATION update with no placeholder shown (for example after NONE) only rechecks
			// the promotion bubble. A GETTINGLOC request, or a LOCATION update following it, opens
			// the my-location panel.
			if (!isShowLayer && type == LayerType.LOCATION) {
				checkAndShowBubble();
			} else {
				// The my-location statistic is armed only when the layer was closed before this
				// call. The drop marker, hot-spot panel and POI layers are removed so only this
				// panel shows.
				getLayer(WIDGET_ID_LAYER_MYLOC).setVisible(true);
				if (!myLocVisible) {
					CldStatisticUtils.setShouldRecordMyLoc(true);
				}
				CldWaterManager.destroy();
				CldPanelUtil.hideKclanLay(getCurrentMode());
				mLayerPoi.setVisibility(View.GONE);
				mLayerPoi1.setVisibility(View.GONE);
				mLayerPoi2.setVisibility(View.GONE);
				// The push-up bottom panel is opened once; the landscape bubble is repositioned
				// after the layout moves.
				if (!CldModeUtils.isShowPushUpLay()) {
					CldModeUtils.showPushUpLay(this, WIDGET_ID_LARER_BOTTOM,
							0, WIDGET_ID_LAYER_MYLOC);
					updateHSBubble();
				}
				// Until the POI guide has been seen, the share bubble is queued through the guide
				// manager when a type-1 message is already queued. Otherwise it is sent directly
				// as a message carrying the share button's view as its anchor.
				if (!GuideSharePreUtils
						.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
					HFButtonWidget shareBtn = getButton(WIDGET_ID_LBL_MYLOC_SHARE);
					if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.isContainTypeMsg(1)) {
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
								.addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_MYLOC_SHARE_BUBBLE, 8, 1, 100,
										shareBtn.getObject());
					} else {
						sendMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_MYLOC_SHARE_BUBBLE, shareBtn.getObject());
					}
				}
				HFLabelWidget locNamelbl = getLabel(WIDGET_ID_LBL_MYLOC_NAME);
				HFLabelWidget locAddresslbl = getLabel(WIDGET_ID_LBL_MYLOC_ADDRESS);
				// LOCATION shows the accuracy from CldMapSurround and the address of mMyLocPoi and
				// refreshes the favourite icon for it. GETTINGLOC shows the plain label and an
				// empty address while the lookup runs.
				if (type == LayerType.LOCATION) {
					locNamelbl.setText("我的位置(精度" + CldMapSurround.locAccuracy
							+ "米)");
					if (mMyLocPoi != null) {
						locAddresslbl.setText(mMyLocPoi.address);
						CldFavoritesUtil.refreshFavoritePointView(
								mMyLocPoi.name, mMyLocPoi.name,
								mMyLocPoi.getX(), mMyLocPoi.getY());
					}
				} else {
					locNamelbl.setText("我的位置");
					locAddresslbl.setText("");
				}
			}
		} else if (type == LayerType.POI || type == LayerType.NONPOI
				|| type == LayerType.GETTING) {
			BubbleTipsUtils.dismiss(actPopWin);
			// POI, NONPOI and GETTING share one layout; addPoiLayer fills the sub-layers according
			// to the type and point.
			CldUiRouteUtil.addPoiLayer(type, mPoiSpec, mLayerPoi1, mLayerPoi2);
			// Lifts the bottom layer above the POI panel. With the initControlsPos example, the
			// new top is 800 - 200 - 50 = 550.
			bound_src.setTop(mLayPoiTop - mLayBottomHeight - mLayBottomGap);
			mBottomLay.setBound(bound_src);
			mLayerPoi.setVisibility(View.VISIBLE);
			mLayerPoi1.setVisibility(View.VISIBLE);
			mLayerPoi2.setVisibility(View.VISIBLE);
			CldPanelUtil.hideKclanLay(getCurrentMode());
			CldMapApi.setMapCursorMode(1);
			CldLocationUtil.updatePostionDrawable(this);
			// Same POI-guide rule as the my-location branch, anchored on the POI share button.
			if (!GuideSharePreUtils
					.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
				HFButtonWidget shareBtn = getButton(WIDGET_ID_BTN_POI_SHARE);
				if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
						.isContainTypeMsg(1)) {
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_POI_SHARE_BUBBLE, 8, 1, 100,
									shareBtn.getObject());
				} else {
					sendMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_POI_SHARE_BUBBLE, shareBtn.getObject());
				}
			}
			updateHSBubble();
		} else if (type == LayerType.NONE) {
			// NONE clears every panel, the drop marker and the hot-spot panel, and restores the
			// bottom layer to its measured top.
			checkAndShowBubble();
			isShowLayer = false;
			mLayerPoi.setVisibility(View.GONE);
			mLayerPoi1.setVisibility(View.GONE);
			mLayerPoi2.setVisibility(View.GONE);
			CldWaterManager.destroy();
			CldPanelUtil.hideKclanLay(getCurrentMode());
			// If the my-location layer was open and its statistic is still armed, one 'closed
			// without action' event is logged; the share source is reset either way.
			if (myLocVisible) {
				if (CldStatisticUtils.isShouldRecordMyLoc()) {
					CldNvStatistics.onEvent("eA1Loaction_Event",
							"eA1Loaction_NullValue");
				}
				CldStatisticUtils.resetKUShare();
			}
			getLayer(WIDGET_ID_LAYER_MYLOC).setVisible(false);
			bound_src.setTop(mLayBottomTop);
			mBottomLay.setBound(bound_src);
			// Cancels the share-bubble guide messages 2194 and 2195, the same ids the share
			// bubbles' dismiss listeners finish. If one of them is current, its bubble is
			// dismissed, because no panel remains to anchor it.
			if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
					.isContainMsg(2194)) {
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).cancelMsg(
						2194);
			}
			if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
					.isContainMsg(2195)) {
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).cancelMsg(
						2195);
			}
			int msgId = CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
					.getCurrentMSGId();
			if ((msgId == 2194 || msgId == 2195) && popWin != null) {
				popWin.dismiss();
			}
		}
	}

	/**
	 * Runs when the user returns to this screen. It restores portrait and the sticky note, drops
	 * panels and caches that belong to other screens, restores the last panel, and resumes the
	 * guide queue. The order matters because updateLayerVisable here may be overridden by the
	 * isHideALayer flag that follows.
	 */
	@Override
	protected boolean onReEnter() {
		CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
		showMsgStickyNote();
		// Logged-out users get no sticky note: the prompt layer is hidden and the cached notes are
		// cleared.
		if (!CldKAccountUtil.getInstance().isLogined()) {// 未登陆时不显示公告
			getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
			CldTmsMessageManager.getInstance().clearStickyNoteCacheMessage();
		}
		// Drops any leftover POI-selection listener and its selected object before restoring
		// panels.
		if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
			CldPoiSearchUtil.setmPoiSelectedListner(null);
			CldPoiSearchUtil.setSelectOldObject(null);
		}
		// POI and NONPOI panels are reopened with the saved point. The location panel is reopened
		// only when a lookup result is kept. NONE only removes the drop marker.
		if (layerType == LayerType.POI || layerType == LayerType.NONPOI) {// 返回时保持面层状态显示
			if (mCurPoiSpec != null) {
				updateLayerVisable(layerType, mCurPoiSpec, null);
			}
		} else if (layerType == LayerType.LOCATION) {
			if (mMyLocPoi != null) {
				CldFavoritesUtil.refreshFavoritePointView(mMyLocPoi.name,
						mMyLocPoi.name, mMyLocPoi.getX(), mMyLocPoi.getY());
				updateLayerVisable(LayerType.LOCATION, null, null);
			}
		} else if (layerType == LayerType.NONE) {
			CldWaterManager.destroy();
		}
		// One-shot flag read from settings: when it is set, the panel is forced closed and the
		// flag is written back to false.
		if (CldSetting.getBoolean("isHideALayer", false)) {
			updateLayerVisable(LayerType.NONE, null, null);
			CldSetting.put("isHideALayer", false);
		}
		if (CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		CldKclanUtil.tryToUpdateKClanEvent();
		CldLog.i("DLG", "onReEnter");
		// Leaving navigation-related screens leaves route state behind, so limit-drive mode, all
		// routes and the navigation cache are cleared on every return.
		CldRoutePreUtil.isLimitDrive(false);
		CldRouteUtil.clearAllRoute();
		CldModeUtils.clearNvCache();
		if (isTruckCarMode) {
			CldWayBillUiUtil.changeBtnState(getButton(WIDGET_ID_BTN_WAYBILL),
					1);
		}
		CldSearchBusLineUtil.getInstance().clear();
		// The route cache is kept only while a standard call is pending.
		if (CldNaviCtx.getmStdCall() == null) {
			CldRouteCacheUtil.clearData();
		}
		CldAUtil.updateImgUpdateTipsControl(this, WIDGET_ID_IMG_UPDATE);
		CldModeUtils.switchMapShowCtrl(false);
		CldLocationUtil.updateBuildVisible();
		if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
			CldPoiSearchUtil.selectedPoi(null);
		}
		if (CldLocationUtil.isShowLocingAni) {
			CldLocationUtil.startLocAnimation(this);
		}
		final CldGuideMessageManager guideManager = CldGuideMessageManager
				.getInstance(TAG_GUIDE_MSG);
		guideManager.pause(false);

		// On a normal return while guide 2135 is current, the tip is hidden without animation, the
		// message is finished, and the located city is marked as avoided so the tip does not
		// repeat. After a share or map-control exit, enterPage is only reset.
		if (enterPage && guideManager.getCurrentMSGId() == 2135) {
			hideTopTips(false);
			guideManager.finishedMsg(2135);

			// getSingleDistrict returns an array whose first element is the city id as an Integer;
			// a null id skips the marking.
			Object[] cityInfo = CldSearchUtils.getSingleDistrict(
					CldLocator.getLocationDistrictID(), 2);
			Integer cityId = (Integer) cityInfo[0];
			if (cityId != null) {
				GuideSharePreUtils.setAvoidCityidStatus(cityId);
			}
		} else if (!enterPage) {
			enterPage = true;
		}

		// If the POI panel is still visible, the map is recentred on pLeftACenter, which onPause
		// saved, and cursor mode 1 is set so the point stays under the panel.
		HFLayerWidget mPoiLayer = getLayer(WIDGET_ID_LAYER_POI);
		if (mPoiLayer.getVisible()) {
			// 切换光标模式
			CldMapApi.setMapCursorMode(1);
			// 地图中心点重置
			CldMapApi.setBMapCenter(pLeftACenter);
			mMapWidget.update(true);
		}
		return super.onReEnter();
	}

	/**
	 * Runs only while the 'isFirstInit' setting is true, then clears it, so the intro animation
	 * plays once. After 3000 ms it starts a CldMapScaleAnimation built with 16 and 3 for 2000.
	 */
	private void checkMap() {
		if (CldSetting.getBoolean("isFirstInit", false)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CldMapScaleAnimation scaleAnim = new CldMapScaleAnimation(
							16, 3);
					scaleAnim.mInterpolator = new LinearInterpolator();
					scaleAnim.start(2000);
					CldSetting.put("isFirstInit", false);
					HPDefine.HPWPoint mHPWPoint = null;
					HPRoutePlanAPI.HPRPPosition mMyPos = null;
					// Centres on the fix only if the user is not dragging the map, the view has
					// not already moved to the location, and a first fix succeeded. Without a
					// location position the current N-map center is reused.
					if (!isMovingMap && !CldNaviCtx.isLocMoved()
							&& CldNaviCtx.isFirstLocSuccess()) {
						mMyPos = CldModeUtils.getLocPosition();
						if (mMyPos != null) {
							mHPWPoint = mMyPos.getPoint();
						} else {
							mHPWPoint = CldMapApi.getNMapCenter();
						}
						CldMapApi.setNMapCenter(mHPWPoint);
						CldNaviCtx.setLocMoved(true);
						CldLocationUtil.updatePostionDrawable(CldModeA.this);
						updateLayerVisable(LayerType.NONE, null, null);
						onUpdate();
					}
				}
			}, 3000);
		}
	}

	/**
	 * Reapplies portrait and clears the waybill-route flag, then runs the first-start check. On a
	 * first start that did not begin in portrait it jumps to landscape and returns before any
	 * other resume work. Otherwise it queues handler chores, refreshes map controls, queues
	 * first-run guide messages and schedules the update tips.
	 */
	@Override
	public void onResume() {
		CldLog.p("onResume---");
		CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
		CldDriveRouteUtil.isWayBillRoute = false;
		super.onResume();
		checkMap();

		showMsgStickyNote();
		CldDNPoiSearchUtil.clearDNData();

		if (!CldModeMap.isSetFirst) {
			CldModeMap.isSetFirst = true;
			if (!CldModeMap.isStartAsPortrait) {
				mHandler.sendEmptyMessage(MSG_ID_AUTO_GO_HS);
				return;
			}
		}

		// Each chore is removed before being sent, so repeated resumes keep at most one pending
		// copy. A delay of 0 still runs the re-download check after the current message finishes.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_ID_CHECK_CALLNAVIMSG);
			mHandler.sendEmptyMessage(MSG_ID_CHECK_CALLNAVIMSG);
			mHandler.removeMessages(MSG_ID_INIT_WIFIAPOP);
			mHandler.sendEmptyMessage(MSG_ID_INIT_WIFIAPOP);

			// 重新下载地图
			mHandler.removeMessages(MSG_ID_REDOWNMAP);
			mHandler.sendEmptyMessageDelayed(MSG_ID_REDOWNMAP, 0);
		}
		if (isTruckCarMode) {
			CldWayBillUiUtil.changeBtnState(getButton(WIDGET_ID_BTN_WAYBILL),
					1);
		}
		CldKclanUtil.initTmcSwitch(this);

		CldLocationUtil.updatePostionDrawable(this);
		CldWaterManager.setVisible(true);
		CldPanelUtil.initControls(this, WIDGET_ID_LARER_BOTTOM);
		final CldGuideMessageManager guideManager = CldGuideMessageManager
				.getInstance(TAG_GUIDE_MSG);
		guideManager.pause(false);
		// Guide messages are queued only on a normal app start (type 0). Each is skipped once its
		// guide flag is saved, the landscape bubble is skipped in truck mode, and the activity tip
		// is queued only when a non-empty main-page title exists.
		int startType = CldNaviCtx.getAppStartType();
		if (startType == 0) {
			if (!GuideSharePreUtils
					.hasGuide(GuideSharePreUtils.GuideType.GuidePage)) {
				guideManager.addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_KEY_GUIDE_PAGE, 10, 1, 1000, null);
			}
			if (!GuideSharePreUtils
					.hasGuide(GuideSharePreUtils.GuideType.KeyCall)) {
				guideManager.addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_KEY_CALL_BUBBLE, 9, 1, 1000, null);
			}
			if (!GuideSharePreUtils
					.hasGuide(GuideSharePreUtils.GuideType.Lanscape_Guide)) {
				if (!isTruckCarMode) {
					guideManager.addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_LANDSCAPE_BUBBLE, 8, 1, 1000, null);
				}
			}

			if (!CldPopularizeTipsUtil.hasShowTips()) {
				String title = CldKLogoAPI.getInstance().getActEnterTitle(
						CldKLogoAPI.CldActivityPage.MAINPAGE);
				if (!TextUtils.isEmpty(title)) {
					guideManager.addMessage(CldModeUtils.CLDMessageId.MSG_ID_ACTIVITY_SHOW_NEW_TIPS, 7, 2, 1000, title);
				}
			}
		}

		HFLayerWidget layKFriends = getLayer("layKFriends");
		HFLayerWidget layMyLocation = getLayer("layMyLocation");
		HFLayerWidget mPoiLayer = getLayer(WIDGET_ID_LAYER_POI);
		// With no panel open, cursor mode 1 and a valid GPS fix, the cursor is switched back to
		// mode 0 only when the GPS speed equals 4 within 1e-5.
		if (!layKFriends.getVisible() && !layMyLocation.getVisible()
				&& !mPoiLayer.getVisible()
				&& CldMapApi.getMapCursorMode() == 1
				&& CldLocator.isGpsValid() == true) {
			CldLocator.GPSInfo gps = CldLocator.getGpsInfo();
			if (gps != null && Math.abs(gps.dSpeed - 4) < 1e-5) {
				CldMapApi.setMapCursorMode(0);
			}
		}
		// Pairs with MSG_ID_UPDATE_SHOW_CANCEL in onPause and the HS button, which remove this
		// show if it is still pending.
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
		}
	}

	/**
	 * Shows the first cached sticky note, but only when it is a CldTmsMsgEnity. Type 1001 passes
	 * the whole list size to the message helper, while 1004, 1006, 1008, 1011 and 1012 pass 0.
	 * Type 1010 hides the prompt layer yet still calls the helper. Other types and an empty or
	 * null list change nothing.
	 */
	private void showMsgStickyNote() {
		List<CldTmsMessageManager.CldTmsMsgSubEnity> lstOfTaskMsg = CldTmsMessageManager
				.getInstance().stickyNoteCacheMessage();
		if (lstOfTaskMsg != null && lstOfTaskMsg.size() > 0
				&& lstOfTaskMsg.get(0) instanceof CldDeliTmsMessageUtil.CldTmsMsgEnity) {
			CldTmsMessageManager.CldTmsMsgSubEnity tmp = lstOfTaskMsg.get(0);
			switch (tmp.type) {
			case 1001:
				getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(true);
				CldKMessageUtil.getInstance().isShowMsgStickyNote(
						getActivity(), lblPrompt1, tmp, lstOfTaskMsg.size());
				break;
			case 1004:
			case 1006:
			case 1008:
			case 1011:
			case 1012:
				getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(true);
				CldKMessageUtil.getInstance().isShowMsgStickyNote(
						getActivity(), lblPrompt1, tmp, 0);
				break;
			case 1010:
				getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
				CldKMessageUtil.getInstance().isShowMsgStickyNote(
						getActivity(), lblPrompt1, tmp, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the More-page activity icon only while the promotion bubble has not been shown and
	 * none is currently open. A loaded bitmap is scaled and sent as message 2220 after 1000 ms; a
	 * null bitmap sends nothing.
	 */
	private void checkAndShowBubble() {
		if (!CldPopularizeTipsUtil.hasShowBubble()
				&& (actPopWin == null || !actPopWin.isShowing())) {
			String imageUrl = CldKLogoAPI.getInstance().getActEnterIcon(
					CldKLogoAPI.CldActivityPage.MOREPAGE);
			CldPopularizeTipsUtil.loadImage(imageUrl, getActivity(),
					new CldPopularizeTipsUtil.ImageLoadListener() {
						@Override
						public void onLoadDrawable(Bitmap drawable) {
							if (drawable != null) {
								BitmapDrawable icon = zoomDrawable(drawable);
								sendMessageDelayed(null, 2220, icon, null,
										1000);
							}
						}
					});
		}
	}

	/**
	 * Scales the bitmap by the ratio of its pixel size to the drawable's intrinsic size, then
	 * resizes it to a square of 28 dip times the minimum scale. Example: minimum scale 1.5 on a
	 * density-2 screen gives 28 × 1.5 × 2 = 84 pixels per side.
	 */
	private BitmapDrawable zoomDrawable(Bitmap drawable) {
		int width = drawable.getWidth();
		int height = drawable.getHeight();
		BitmapDrawable temp = new BitmapDrawable(drawable);
		int bdWidth = temp.getIntrinsicWidth();
		int bdHeight = temp.getIntrinsicHeight();
		Matrix matrix = new Matrix();
		float sx = ((float) width / bdWidth);
		float sy = ((float) height / bdHeight);
		matrix.postScale(sx, sy); // 长和宽放大缩小的比例

		Bitmap newbmp = Bitmap.createBitmap(drawable, 0, 0, width, height,
				matrix, true);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				28 * HFModesManager.getMinScale(), HFModesManager.getContext()
						.getResources().getDisplayMetrics());
		Bitmap newbmps = Bitmap.createScaledBitmap(newbmp, size, size, true);
		return new BitmapDrawable(newbmps);
	}

	/**
	 * The back key first closes any open panel (friends, my location, POI or push-up) by switching
	 * to NONE. With no panel open and exactly one back-stack entry, it either shows the
	 * download-exit prompt or applies the double-press exit rule. Every back press is consumed
	 * here, even with more than one back-stack entry.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CldLog.d("start", "A1 bask");
			HFLayerWidget layKFriends = getLayer("layKFriends");
			HFLayerWidget layMyLocation = getLayer("layMyLocation");
			HFLayerWidget mPoiLayer = getLayer(WIDGET_ID_LAYER_POI);
			if (layKFriends.getVisibility() != View.VISIBLE
					&& layMyLocation.getVisibility() != View.VISIBLE
					&& mPoiLayer.getVisibility() != View.VISIBLE
					&& !CldModeUtils.isShowPushUpLay()) {
				if (getFragmentManager().getBackStackEntryCount() == 1) {
					// While a map is downloading, exit goes through a confirm dialog. onSure shuts
					// navigation down, stops map rendering, clears notifications, finishes the
					// activity and sends message 2134 after 1000 ms; cancel keeps the app running.
					if (CldMapmgrUtil.isDownloadingMap()) {
						CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onSure() {
								CldNaviManager.getInstance().unInit();
								HPGLRenderer.setMapUpdateEnable(false);
								CldKMessageUtil.getInstance().clearNotification(
										getActivity());
								getActivity().finish();
								sendMessageDelayed(this, 2134, null, null, 1000);
							}

							@Override
							public void onCancel() {
							}
						};
						CldMapmgrUtil.mapDownNaviExitTips(getContext(), listener);
						return true;
					}
					// Example: a press at 10000 ms arms firstClickTime. A second press at 11500 ms
					// (1500 ≤ 2000) exits. A second press at 12500 ms instead re-arms the timer
					// and shows the 'click again' toast.
					long secClickTime = System.currentTimeMillis();
					if (secClickTime - firstClickTime <= 2000) {
						CldMiPushAPI.onAppExit();
						CldKMessageUtil.getInstance().clearNotification(
								getActivity());
						CldNaviManager.getInstance().unInit();
						HPGLRenderer.setMapUpdateEnable(false);
						getActivity().finish();
						sendMessageDelayed(this, 2134, null, null, 1000);
					} else {
						firstClickTime = System.currentTimeMillis();
						ToastDialog.showToast(getContext(), CldNaviUtil
								.getString(R.string.click_again_to_exit_app));
					}
				}
				return true;
			} else {
				updateLayerVisable(LayerType.NONE, null, null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clicks go to the common handler first, which consumes shared controls. Any remaining id
	 * clears the pending standard call and is dispatched below.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			if (CldModeUtils.onCommClickHandler(CldModeA.this, sender.getId(),
					mSysEnv, mResources, getApplication())) {
				return;
			}
			CldNaviCtx.setmStdCall(null);
			switch (sender.getId()) {
			// Toggles the favourite for the current location and disarms the 'closed without
			// action' statistic. The collect event is logged only when the button text equals the
			// collect label. Every favourite outcome except plain cancel refreshes the favourite
			// icon, using the new name after a rename.
			case WIDGET_ID_LBL_MYLOC_COLLECTION: {
				CldStatisticUtils.setShouldRecordMyLoc(false);
				if (mMyLocPoi != null) {
					CharSequence collName = getButton(
							WIDGET_ID_LBL_MYLOC_COLLECTION).getText();
					if ("收藏".equals(collName)) {
						CldNvStatistics.onEvent("eA1Loaction_Event",
								"eA1Loaction_CollectionValue");
					}
					final String poiName = mMyLocPoi.name;
					int poiX = mMyLocPoi.getX();
					int poiY = mMyLocPoi.getY();
					// mDestination is built from the location name and point, but only mHPWPoint
					// and the names are passed to changeFavoritePoint.
					HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = poiName;
					HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
					mHPWPoint.x = poiX;
					mHPWPoint.y = poiY;

					mDestination.setPoint(mHPWPoint);
					CldFavoritesUtil.changeFavoritePoint(mHPWPoint, poiName,
							mMyLocPoi.name, mMyLocPoi.address,
							new CldFavoritesUtil.IPoiFavoriteListener() {

								@Override
								public void OnFavoriteSucess() {
									CldFavoritesUtil.refreshFavoritePointView(
											poiName, mMyLocPoi.name,
											mMyLocPoi.getX(),
											mMyLocPoi.getY());
								}

								@Override
								public void OnFavoriteRename(String newName) {
									CldFavoritesUtil.refreshFavoritePointView(
											newName, mMyLocPoi.name,
											mMyLocPoi.getX(),
											mMyLocPoi.getY());
								}

								@Override
								public void OnFavoriteFail() {
									CldFavoritesUtil.refreshFavoritePointView(
											poiName, mMyLocPoi.name,
											mMyLocPoi.getX(),
											mMyLocPoi.getY());
								}

								@Override
								public void OnCancelFavoriteSucesss() {
									CldFavoritesUtil.refreshFavoritePointView(
											poiName, mMyLocPoi.name,
											mMyLocPoi.getX(),
											mMyLocPoi.getY());
								}

								@Override
								public void OnCancel() {

								}
							});
				}
			}
				break;
			// One-key call: an open progress dialog is closed before the quick-call flow starts.
			case WIDGET_ID_BTN_KEY_CALL:
				CldProgress.cancelProgress();
				CldCallNaviUtil.createQuickCallNavi(true);
				CldNvStatistics.onEvent("eVerticalFunction_Event",
						"eAkey_Value");
				CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_AValue");
				break;
			case WIDGET_ID_BTN_DETAILS:
				// The details button disarms the location statistic and then falls through to the
				// background-tap case, which opens the same details page.
				CldStatisticUtils.setShouldRecordMyLoc(false);
				// 继续显示我的位置详情
			case WIDGET_ID_IMG_BG_MYLOC:
				// poitype comes from the last lookup message, for example -1 after a location
				// lookup. Details open with the boolean set to true when a B4 mode already exists.
				if (mMyLocPoi != null) {
					if (HFModesManager.existMode("B4")) {
						CldModeUtils.getPoiDetails(getContext(), 0, poitype,
								true, mMyLocPoi, null);
					} else {
						CldModeUtils.getPoiDetails(getContext(), 0, poitype,
								false, mMyLocPoi, null);
					}
				}
				CldNvStatistics.onEvent("eA1Loaction_Event",
						"eA1Loaction_DetailValue");
				break;
			case WIDGET_ID_BTN_POI_DETAIL:
				if (mCurPoiSpec != null) {
					CldModeUtils.getPoiDetails(getContext(), 0, poitype, false,
							mCurPoiSpec, null);
				}
				break;
			// Opens search mode S1 centred on CldModeUtils.getCenter(2), with search type 0 and
			// the point's coordinates as poiX and poiY extras.
			case WIDGET_ID_BTN_SEARCH:
				if (getContext() != null) {
					HFModeWidget curMode = HFModesManager.getCurrentMode();
					Intent intent = new Intent(curMode.getContext(),
							CldNaviCtx.getClass("S1"));
					HPDefine.HPWPoint mSearchPoint = CldModeUtils.getCenter(2);
					intent.putExtra("searchType", 0);
					intent.putExtra("poiX", (int) mSearchPoint.x);
					intent.putExtra("poiY", (int) mSearchPoint.y);
					HFModesManager.createMode(intent, 0);
					CldNvStatistics.onEvent("eVertical_Event",
							"eA1Search_Value");
					CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent",
							"eVerticalSearch_SearchValue");
					CldNvStatistics.onEvent("eSearch_Enter_Event",
							"eSearchEnter_HomePage");
				}
				break;
			case WIDGET_ID_BTN_LOC_AROUND:
				CldStatisticUtils.setShouldRecordMyLoc(false);
				if(mMyLocPoi != null){
					CldPoiSearchUtil.jumpNear("我的位置", mMyLocPoi.getX(),
							mMyLocPoi.getY());
					CldNvStatistics.onEvent("eA1Loaction_Event",
							"eA1Loaction_NearValue");
				}
				break;
			case WIDGET_ID_BTN_POI_AROUND:
				if (mCurPoiSpec != null) {
					CldPoiSearchUtil.jumpNear(mCurPoiSpec.name, mCurPoiSpec
							.getX(), mCurPoiSpec.getY());
				}
				break;
			// Switches to landscape: closes panels, cancels pending update tips, clears the mode
			// stack and opens CldModeA0.
			case WIDGET_ID_BTN_HS:
				updateLayerVisable(LayerType.NONE, null, null);
				if (mHandler != null)
					mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
				CldModeUtils.setOration(CldModeUtils.CldOrationType.LANDSCAPE);
				HFModesManager.clearModes();
				HFModesManager.createMode(CldModeA0.class);
				CldNvStatistics.onEvent("eVertical_Event",
						"eA1Landscape_Value");
				break;
			case WIDGET_ID_BTN_NEAR: {
				HPDefine.HPWPoint mHPWPoint = CldModeUtils.getLocPosition()
						.getPoint();
				CldPoiSearchUtil.jumpNear("我的位置", (int) mHPWPoint.x,
						(int) mHPWPoint.y);
				CldNvStatistics.onEvent("eVertical_Event", "eA1Near_Value");
			}
				break;
			// For project type 1 the saved route type picks the planner: 0 and 2 open R1, 1 opens
			// R2, and any other value opens nothing. Other projects always clear the route cache
			// and standard call and open R1.
			case WIDGET_ID_BTN_NAVIGATION:
				if (CldNvBaseEnv.getProjectType() == 1) {
					int lastType = CldSetting.getInt("lalcaltype", 0);
					if (lastType == 0) {
						HFModesManager.createMode(CldModeR1.class);
					} else {
						if (lastType == 1) {
							HFModesManager.createMode(CldModeR2.class);
						} else if (lastType == 2) {
							HFModesManager.createMode(CldModeR1.class);
						}
					}
				} else {
					CldRouteCacheUtil.clearData();
					CldNaviCtx.setmStdCall(null);
					HFModesManager.createMode(CldModeR1.class);
				}
				CldNvStatistics.onEvent("eVertical_Event", "eA1Go_Value");
				CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_GoValue");
				break;
			// Opening More marks the promotion bubble as shown, so checkAndShowBubble stops
			// offering it.
			case WIDGET_ID_BTN_MORE:
				Class<?> modeClass = CldNaviCtx.getClass("M");
				HFModesManager.createMode(modeClass);
				CldPopularizeTipsUtil.setShowedBubble();
				CldNvStatistics.onEvent("eVertical_Event", "eA1More_Value");
				break;
			// Collect and go-here share poiRoutePlan: 1 jumps to home-page planning, 2 calculates
			// a route at once.
			case WIDGET_ID_BTN_POI_COLLECTION:
				poiRoutePlan(1);
				break;
			case WIDGET_ID_BTN_POI_GOHERE:
				poiRoutePlan(2);
				break;
			// enterPage is cleared only when a share actually starts, so the next onReEnter does
			// not treat the return as a normal entry.
			case WIDGET_ID_BTN_POI_SHARE: {
				if (mCurPoiSpec != null) {
					CldShareUtil.createPoiShare(mCurPoiSpec);
					enterPage = false;
				}
			}
				break;
			case WIDGET_ID_LBL_MYLOC_SHARE:
				CldStatisticUtils.setShouldRecordMyLoc(false);
				if (mMyLocPoi != null) {
					CldShareUtil.createLocationShare(mMyLocPoi);
					CldNvStatistics.onEvent("eA1Loaction_Event",
							"eA1Loaction_ShareValue");
					CldStatisticUtils.setKUShareSource(5);
				}
				break;
			case WIDGET_ID_BTN_VOICE:
				CldPoiSearchUtil.getVoiceSearchResult(getContext(), 0, 0, "A",
						0, null);
				CldNvStatistics.onEvent("eVerticalFunction_Event",
						"eSpeech_Value");
				CldNvStatistics.onEvent("eAllSpeech_Event",
						"eAllSpeech_AValue");
				break;
			// Tapping the help image or layer closes the guide page and finishes guide message
			// 2190.
			case WIDGET_ID_IMG_HELP:
			case WIDGET_ID_LAYER_HELP:
				getLayer(WIDGET_ID_LAYER_HELP).setVisible(false);
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(
						2190);
				break;
			case WIDGET_ID_BTN_WAYBILL:
				CldWayBillUiUtil.clickHomeWayBill();
				break;
			case WIDGET_ID_BTN_CLOSE_TIPS:
				// The close button acts on whichever guide tip is current. 2133 just finishes.
				// 2135 also marks the located city as avoided. 2219 hides without animation and
				// marks the activity tips as shown.
				hideTopTips(true);
				if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
						.getCurrentMSGId() == 2133) {
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2133);
				} else if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
						.getCurrentMSGId() == 2135) {
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2135);

					Object[] cityInfo = CldSearchUtils.getSingleDistrict(
							CldLocator.getLocationDistrictID(), 2);
					Integer cityId = (Integer) cityInfo[0];
					if (cityId != null) {
						GuideSharePreUtils.setAvoidCityidStatus(cityId);
					}
				} else if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
						.getCurrentMSGId() == 2219) {
					hideTopTips(false);
					CldPopularizeTipsUtil.setShowedTips();
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2219);
				}
				break;
			// The tip label opens the current tip's action. 2133 shows the video prompt dialog;
			// 2135 enters the map download page. 2219 opens the first web activity and marks the
			// tip finished only when entering succeeds.
			case WIDGET_ID_LBL_TOP_OPEN:

				if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
						.getCurrentMSGId() == 2133) {
					hideTopTips(true);

					CldPromptDialog.createPromptDialog(getActivity(),
							R.string.nj_video_opened_tips_title,
							R.string.nj_video_opened_tips_content,
							R.string.nj_video_opened_tips_sure, -1, null);

					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2133);
				} else if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
						.getCurrentMSGId() == 2135) {
					hideTopTips(false);

					CldLog.d("Guide", "enter D1");
					CldMapmgrUtil.enterDownMap(1, TAG_GUIDE_MSG);
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2135);
				} else if (CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).getCurrentMSGId() == 2219) {
					if (CldKLogoAPI.getInstance().hasWebActivity()
							&& CldPopularizeUtil.enterActivity(
									(CldBllKLogo.CldWebActivity) CldKLogoAPI
											.getInstance().getWebActivities()
											.get(0), 7)) {
						CldPopularizeTipsUtil.setShowedTips();
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
								.finishedMsg(2219);
						hideTopTips(true);
						BubbleTipsUtils.dismiss(actPopWin);
					}
				}
				break;
			// Closing the note hides it and drops every cached sticky note.
			case WIDGET_ID_BTN_CLOSE3:
				getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
				CldTmsMessageManager.getInstance().clearStickyNoteCacheMessage();
				break;
			// Opening the note copies the cached list into a plain object list for the parser,
			// parses it only for a logged-in user, then clears the cache in either case.
			case WIDGET_ID_BTN_PROMPT1:
				getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
				List<CldTmsMessageManager.CldTmsMsgSubEnity> tmsMsgSubEnitiess = CldTmsMessageManager.getInstance().stickyNoteCacheMessage();
				final List<Object> taskMsgObject = new ArrayList<Object>();
				taskMsgObject.addAll(tmsMsgSubEnitiess);
				if (CldKAccountUtil.getInstance().isLogined()) {
					CldKMessageUtil.getInstance().parseMsgData(taskMsgObject,getActivity(),tmsMsgSubEnitiess.size());
				}
				CldTmsMessageManager.getInstance().clearStickyNoteCacheMessage();
				break;
			// The map-control button pauses guide messages and clears enterPage, so returning does
			// not finish the offline-map tip.
			case CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPCTRL:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).pause(true);
				enterPage = false;
				break;
			// Forgets the old location result and, when a valid location exists, shows the
			// placeholder panel before starting a new lookup.
			case CldModeUtils.CldCommCtrlId.COMMON_BTN_POSITION:
				mMyLocPoi = null;
				if (CldLocator.isLocationValid()
						&& CldLocator.getLocationPosition() != null) {
					updateLayerVisable(LayerType.GETTINGLOC, null, null);
					CldLocationUtil.getMyLocAndShowLayer(CldModeA.this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles messages sent to this mode. Map gestures and search results turn into panel changes
	 * through updateLayerVisable. Lookup replies come back as MSG_ID_A1_GET_* messages carrying a
	 * list, and only its first element is used. Guide messages call received or finishedMsg on the
	 * guide manager so the queue knows each message's outcome.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			// Refreshes navigation from the locator, stores the newest position, tunes the
			// location update period, redraws, and in portrait checks whether the located city has
			// an offline map.
			case CldModeUtils.CLDMessageId.MSG_LOC_REFRESHED:
				HPLocAPI.HPLocRefreshResult refreshResult = new HPLocAPI.HPLocRefreshResult();
				HPLocAPI locator = sysEnv.getLocAPI();
				locator.refreshNavigation(refreshResult);
				HPDefine.HPWPoint locPoint = CldLocator
						.getCurrentPositionEx();
				if (locPoint != null) {
					CldLocator.setLocationPosition(locPoint);
				}
				if (CldLocator.isLocationValid()) {
					// Example: an average speed of 7 restores the normal update period, while 3
					// sets a 5000 ms period.
					if (CldLocator.getGpsAvgSpeed() > 5f) {
						CldLocationManager.getInstance()
								.restoreUpdatePeriod();
					} else {
						CldLocationManager.getInstance().setUpdatePeriod(
								5 * 1000);
					}
				}
				onUpdate();
				if (CldModeUtils.isPortraitScreen()) {
					// Runs only when the located city differs from the stored one. If tip 2135 is
					// already queued and the city is avoided or its map exists, the tip is
					// finished and hidden. If no tip is queued and the city is neither avoided nor
					// mapped, a download tip is queued with the city name from cityInfo[1]. The
					// new id is then stored, so the check repeats only on the next city change.
					Object[] cityInfo = CldSearchUtils.getSingleDistrict(
							CldLocator.getLocationDistrictID(), 2);
					Integer cityId = (Integer) cityInfo[0];
					if (cityId != null
							&& !GuideSharePreUtils.getLocatedCityId().equals(
									cityId)) {
						CldLog.d("Guide", "tips  cityID = " + cityId);
						boolean isAvoidOffMapTip = GuideSharePreUtils
								.getAvoidCityidStatus(cityId);

						boolean isShowTips = CldGuideMessageManager.getInstance(
								TAG_GUIDE_MSG).isContainMsg(2135);
						HPDefine.HPLongResult city = new HPDefine.HPLongResult();
						city.setData(cityId);

						boolean hasMap = CldMapMgrUtil.isOfflineMapExist(null,
								city);
						if (isShowTips) {
							if (isAvoidOffMapTip || hasMap) {
								CldGuideMessageManager
										.getInstance(TAG_GUIDE_MSG)
										.finishedMsg(2135);

								hideTopTips(true);
							}
						} else {
							if (!isAvoidOffMapTip && !hasMap) {
								CldLog.d("Guide", "tips offline map");
								CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
										.addMessage(CldModeUtils.CLDMessageId.MSG_ID_DOWNLOAD_OFFLINE_MAP, 0, 2, 500,
												cityInfo[1].toString());
							}
						}
						GuideSharePreUtils.setLocatedCityId(cityId);
					}
				}

				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			// Any drag marks the map as moved. The static isMovingMap then stops later first-fix
			// events from recentring the view.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
				isMovingMap = true;
				mMapView.setCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeA.this, 0);
				break;
			// Long press: converts the screen point to world coordinates, drops the marker, shows
			// a GETTING placeholder named as a map point, and starts a reverse geocode. The reply
			// is forwarded as NONPOI info only when it has at least one POI and no single tap has
			// cleared isNeedShowLayer since.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_LONG_PRESS:
				HPVector2D pressPoint = (HPVector2D) msg.obj;
				HPDefine.HPWPoint mPoint = CldCoordUtil.screen2World(
						Math.round(pressPoint.x), Math.round(pressPoint.y));

				CldWaterManager.startDropAni(pressPoint.x, pressPoint.y, null);
				isNeedShowLayer = true;
				CldWaterManager.setVisible(true);
				CldPositonInfos.PositionInfor poiInof2 = new CldPositonInfos.PositionInfor();
				poiInof2.poiX = mPoint.x;
				poiInof2.poiY = mPoint.y;
				poiInof2.poiName = "地图上的点";
				CldStatisticUtils.setKUShareSource(1);
				updateLayerVisable(LayerType.GETTING,
						CldPoiSearchUtil.positionInfoToPoiSpec(poiInof2), null);

				// The world x and y are placed in the option's longitude and latitude.
				// isFullAddress is true and filtering is off.
				CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
				option.location.longitude = mPoint.x;
				option.location.latitude = mPoint.y;
				option.isFilter = false;
				option.isFullAddress = true;
				try {
					// The listener is set on the shared geocoder before the request, so it
					// replaces any earlier listener. An illegal argument is only printed and the
					// placeholder stays.
					CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {

						@Override
						public void onGetReverseGeoCodeResult(
								CldReverseGeoCodeResult result) {
							if (result != null
									&& result.getPoiInfos().size() > 0) {
								if (isNeedShowLayer) {
									List<CldSearchSpec.CldPoiInfo> mList = result
											.getPoiInfos();
									sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_NONPOI_INFO, mList);
								}
							}
						}

						@Override
						public void onGetGeoCodeResult(CldGeoCodeResult result) {
						}
					});
					CldGeoCoder.getInstance().reverseGeoCode(option);
				} catch (IllegalSearchArgumentException e) {
					e.printStackTrace();
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_LOOK_MAP_LOCATION:
				HPDefine.HPWPoint mCityPoint = (HPDefine.HPWPoint) msg.obj;

				mMapView.setCursorMode(1);
				mMapView.setCenter(1, mCityPoint);
				mMapWidget.update(true);
				break;
			// Moves the map to a searched place. A result without geo info ends the case. Zooming
			// happens only when the search carries bounds, and the district level decides how: 1
			// fits the bounds box, 3 fits the district shapes, and 2 or any other value use
			// zoomProperScal and recentre.
			case CldModeUtils.CLDMessageId.MSG_ID_SERCH_CITY_LOCATION:
				updateLayerVisable(LayerType.NONE, null, null);

				List<LatLng> boundList = null;
				CldSearchGeo.CldGeoInfo mGeoItem = null;
				if (msg.obj instanceof CldSearchResult) {
					CldSearchResult searchResult = (CldSearchResult) msg.obj;
					if (searchResult.geoInfo == null) {
						break;
					}
					boundList = searchResult.searchInfo.bounds;
					mGeoItem = searchResult.geoInfo;
				}
				if (mGeoItem != null) {

					mMapView.setCursorMode(1);
					HPDefine.HPWPoint center = new HPDefine.HPWPoint();
					center.x = (long) mGeoItem.location.longitude;
					center.y = (long) mGeoItem.location.latitude;

					// Bound coordinates are cast to int into world points before zooming.
					if (boundList != null) {
						List<HPDefine.HPWPoint> lst = new ArrayList<HPDefine.HPWPoint>();
						for (int i = 0; i < boundList.size(); i++) {
							HPDefine.HPWPoint temp = new HPDefine.HPWPoint();
							temp.x = (int) boundList.get(i).longitude;
							temp.y = (int) boundList.get(i).latitude;

							lst.add(temp);
						}

						int acodeLevel = getAcodeIdLevel(mGeoItem.pcd.adcode);

						switch (acodeLevel) {
						case 1: {
							zoomToFitSize(lst, center, 1);
							break;
						}
						case 2: {
							CldLog.d("A", mGeoItem.pcd.adcode + "is city level!");
							CldMapApi.zoomProperScal(lst, center, HFModesManager.getScreenWidth(), HFModesManager.getScreenHeight());
							mMapView.setCenter(1, center);
							break;
						}
						case 3: {
							// Level 3 needs shapes and otherwise skips the zoom. The shapes are
							// converted once here for zooming and again on a background thread,
							// which hands the full outline to CldMapSurround for the district
							// display that onStop turns off.
							if (mGeoItem.shapes == null || mGeoItem.shapes.shapes == null) {
								break;
							}
							CldLog.d("A", mGeoItem.pcd.adcode + "is  dist level!");
							ArrayList<HPDefine.HPWPoint> childsAll = new ArrayList<HPDefine.HPWPoint>();
							for (int i = 0; i < mGeoItem.shapes.shapes.size(); i++) {
								List<HPDefine.HPWPoint> childs = CldSearchUtils.covertShape(mGeoItem.shapes.shapes.get(i));
								childsAll.addAll(childs);
							}

							zoomToFitSize(childsAll, center, 2);

							final CldSearchGeo.CldGeoInfo info = mGeoItem;
							new Thread(new Runnable() {
								@Override
								public void run() {
									List<HPDefine.HPWPoint> listAll = new ArrayList<HPDefine.HPWPoint>();
									for (int i = 0; i < info.shapes.shapes.size(); i++) {
										final List<HPDefine.HPWPoint> childs = CldSearchUtils.covertShape(info.shapes.shapes.get(i));
										listAll.addAll(childs);
									}
									int size = listAll.size();
									HPDefine.HPLPoint[] pointArray = new HPDefine.HPLPoint[size];
									for (int i = 0; i < size; i++) {
										pointArray[i] = new HPDefine.HPLPoint();
										pointArray[i].x = listAll.get(i).x;
										pointArray[i].y = listAll.get(i).y;
									}

									CldMapSurround.setIn_pSPoints(pointArray);
									CldMapSurround.setDisplayDistrictRange(true);
								}
							}).start();
							break;
						}
						default: {
							CldLog.d("A", mGeoItem.pcd.adcode + "defalut level!");
							CldMapApi.zoomProperScal(lst, center, HFModesManager.getScreenWidth(), HFModesManager.getScreenHeight());
							mMapView.setCenter(1, center);
							break;
						}
						}
					}

					// After any zoom the map is redrawn and MSG_ID_MAP_MOVING is sent to mark the
					// map as moved. The matched names are joined without separators into one
					// toast.
					onUpdate();
					mMapWidget.update(true);
					sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING);
					if (mGeoItem.matched != null && mGeoItem.matched.size() > 0) {
						String poiName = "";
						for (int i = 0; i < mGeoItem.matched.size(); i++) {
							poiName = poiName + mGeoItem.matched.get(i).name;
						}
						if (!TextUtils.isEmpty(poiName)) {
							Toast.makeText(getContext(), "已切换到" + poiName,
									Toast.LENGTH_SHORT).show();
						}
					}
					CldKclanUtil.tryToUpdateKClanEvent();
				}
				break;
			// Single tap: clears isNeedShowLayer so pending lookups are ignored, then hit-tests a
			// POI label at the tapped screen point. A label point with non-zero x and y is
			// broadcast as a POI press; otherwise all panels close.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS:

				isNeedShowLayer = false;
				HPVector2D position = (HPVector2D) msg.obj;
				HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
				pt.x = (long) position.x;
				pt.y = (long) position.y;

				HPMapAPI.HPMdPoiLabel poiInfoO = new HPMapAPI.HPMdPoiLabel();
				CldNvBaseEnv.getHpSysEnv().getMapView()
						.hittestPoiLabel(pt, poiInfoO);
				if (poiInfoO != null && poiInfoO.getPoint() != null
						&& poiInfoO.getPoint().x != 0
						&& poiInfoO.getPoint().y != 0) {
					HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI, poiInfoO, null);
				} else {
					updateLayerVisable(LayerType.NONE, null, null);
				}
				break;
			// POI label press: glides the map to the label and moves the drop marker there when
			// the glide ends. It shows a GETTING placeholder named after the label, or as a map
			// point if the label is unnamed, then asks for full POI data.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI:
				poitype = 0;
				isNeedShowLayer = true;
				CldWaterManager.setVisible(true);
				final HPMapAPI.HPMdPoiLabel poiInfo = (HPMapAPI.HPMdPoiLabel) msg.obj;
				final HPDefine.HPWPoint poiPoint = poiInfo.getPoint();
				CldMapApi.setMapCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeA.this, 0);
				CldModeUtils.smoothMoveMap(CldModeA.this,
						CldMapApi.getBMapCenter(), poiPoint, true,
						new CldModeUtils.ISmoothMoveMapListener() {
							@Override
							public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
								CldWaterManager.setWaterPos(poiPoint, null);
							}
						});
				CldPositonInfos.PositionInfor poiInof = new CldPositonInfos.PositionInfor();
				if (TextUtils.isEmpty(poiInfo.wstrName)){
					poiInof.poiName = "地图上的点";
				}else{
					poiInof.poiName = poiInfo.wstrName;
				}
				poiInof.poiX = poiPoint.x;
				poiInof.poiY = poiPoint.y;
				// The press coordinates are kept in fields because the callback below overwrites
				// the reply's coordinates with them. The fields hold the latest press when the
				// callback runs.
				poiX = poiPoint.x;
				poiY = poiPoint.y;
				poiInof.typeCode = (int) poiInfo.ulTypeCode;
				CldStatisticUtils.setKUShareSource(4);
				updateLayerVisable(LayerType.GETTING,
						CldPoiSearchUtil.positionInfoToPoiSpec(poiInof), null);
				CldPoiSearchUtil.getPoiInforByPoint2(
						CldPositonInfos.PositionType.POSITION_ALL, poiPoint,
						poiInfo.lPoiID, poiInfo.wstrName, false,
						new CldPoiSearchUtil.PoiCallBackListener() {
							@Override
							public void onPoiCallBack(
									CldPositonInfos.PositionInfor mPositionInfor,
									boolean isSuccess,
									CldSearchSpec.CldPoiInfo poi) {
								// Without a POI object the reply's position info is used, renamed
								// to the label name and given the label id. It is forwarded only
								// if it has a district (id above 0 or a non-empty name) and no
								// later tap has cleared isNeedShowLayer. A returned POI object is
								// forwarded without that check.
								if (poi == null) {
									Log.v("CLDLOG", "onPoiCallBack");
									if(mPositionInfor!=null){
										if (TextUtils.isEmpty(poiInfo.wstrName)){
											mPositionInfor.poiName = "地图上的点";
										}else{
											mPositionInfor.poiName = poiInfo.wstrName;
										}
										mPositionInfor.poiId=poiInfo.lPoiID+"";
									}

									boolean hasDistrict = mPositionInfor != null;
									if (hasDistrict && mPositionInfor.districtId <= 0 && "".equals(mPositionInfor.districtName)) {
										hasDistrict = false;
									}
									if (mPositionInfor!=null && hasDistrict && isNeedShowLayer) {
										List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
										mPositionInfor.poiX = poiX;
										mPositionInfor.poiY = poiY;
										mList.add(CldPoiSearchUtil
												.positionInfoToPoiSpec(mPositionInfor));
										sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_POI_INFO, mList);
									}
								} else {
									List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
									mList.add(poi);
									sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_POI_INFO, mList);
								}
							}
						}, true, false);

				break;
			// Favourite-point press: like a POI press but sets poitype 2 and uses the position
			// lookup. Failed replies, empty district names and district names equal to the
			// placeholder label are dropped.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_COLLECTION:
				poitype = 2;
				isNeedShowLayer = true;
				CldWaterManager.setVisible(true);
				HPMapAPI.HPMdPoiLabel mpoiInfo = (HPMapAPI.HPMdPoiLabel) msg.obj;
				final HPDefine.HPWPoint mpoiPoint = mpoiInfo.getPoint();
				CldMapApi.setMapCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeA.this, 0);
				CldModeUtils.smoothMoveMap(CldModeA.this, CldMapApi.getBMapCenter(),
						mpoiPoint, true, new CldModeUtils.ISmoothMoveMapListener() {
							@Override
							public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
								CldWaterManager.setWaterPos(mpoiPoint, null);
							}
						});

				final CldPositonInfos.PositionInfor mpoiInof = new CldPositonInfos.PositionInfor();
				if (TextUtils.isEmpty(mpoiInfo.wstrName)){
					mpoiInof.poiName = "地图上的点";
				}else{
					mpoiInof.poiName = mpoiInfo.wstrName;
				}
				mpoiInof.poiX = mpoiPoint.x;
				mpoiInof.poiY = mpoiPoint.y;
				mpoiInof.typeCode = (int) mpoiInfo.ulTypeCode;
				updateLayerVisable(LayerType.GETTING,
						CldPoiSearchUtil.positionInfoToPoiSpec(mpoiInof), null);

				CldPoiSearchUtil.getPoiInforByPoint(
						CldPositonInfos.PositionType.POSITION_ALL, mpoiPoint,
						getContext(), false,
						new CldPositonInfos.PisitionListener() {
							@Override
							public void onPisitionCallBack(
									CldPositonInfos.PositionInfor mPositionInfor,
									boolean isSuccessGet) {
								if(!isSuccessGet ||mPositionInfor==null||TextUtils.isEmpty(mPositionInfor.districtName)
										||"地图上的点".equals(mPositionInfor.districtName)){
									return;
								}
								boolean isHasData = true;
								if (mPositionInfor.districtId <= 0
										&& "".equals(mPositionInfor.districtName)) {
									isHasData = false;
								}
								// The reply is named as a map point when the pressed point's x is
								// 0, and otherwise keeps the label name.
								if(mPositionInfor!=null){
									if (mpoiInof.poiX==0){
										mPositionInfor.poiName="地图上的点";
									}else{
										mPositionInfor.poiName = mpoiInof.poiName;
									}
								}
								if (mPositionInfor!=null && isHasData  && isNeedShowLayer) {
									List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
									mList.add(CldPoiSearchUtil
											.positionInfoToPoiSpec(mPositionInfor));
									sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_POI_INFO, mList);
								}
							}
						}, true, false);
				break;
			// Reverse-geocode and favourite replies end here. The first entry becomes a NONPOI
			// panel, and poitype is set only after the panel update.
			case CldModeUtils.CLDMessageId.MSG_ID_A1_GET_NONPOI_INFO:
				List<CldSearchSpec.CldPoiInfo> mNonPoiList = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
				if (mNonPoiList != null && mNonPoiList.size() > 0) {
					updateLayerVisable(LayerType.NONPOI,
							mNonPoiList.get(0), null);
					poitype = 1;
				}
				break;
			// Opens the share mode B4 with the first entry's coordinates, name and address.
			case CldModeUtils.CLDMessageId.MSG_ID_A1_GET_SHARE_POI_INFO:
				List<CldSearchSpec.CldPoiInfo> mSharePoiList = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
				if (mSharePoiList != null && mSharePoiList.size() > 0) {
					CldSearchSpec.CldPoiInfo mPoiSpec = mSharePoiList.get(0);
					Intent intent = new Intent();
					intent.putExtra("x", mPoiSpec.getX());
					intent.putExtra("y", mPoiSpec.getY());
					intent.putExtra("name", mPoiSpec.name);
					intent.putExtra("address", mPoiSpec.address);
					intent.setClass(getContext(), CldModeB4_Share.class);
					HFModesManager.createMode(intent);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_A1_GET_POI_INFO:
				List<CldSearchSpec.CldPoiInfo> mPoiList = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
				if (mPoiList != null && mPoiList.size() > 0) {
					updateLayerVisable(LayerType.POI, mPoiList.get(0), null);
					poitype = 0;
				}
				break;
			// Stores the location lookup result before switching to LOCATION, because
			// updateLayerVisable reads mMyLocPoi for the address and favourite icon.
			case CldModeUtils.CLDMessageId.MSG_ID_A1_GET_LOC_INFO:
				List<CldSearchSpec.CldPoiInfo> mPoiList1 = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
				if (mPoiList1 != null && mPoiList1.size() > 0) {
					mMyLocPoi = mPoiList1.get(0);
					updateLayerVisable(LayerType.LOCATION, null, null);
					poitype = -1;
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_A_SHOW_R12:
				if (msg.obj != null && msg.obj instanceof Integer) {
					Integer type = (Integer) msg.obj;
					Intent modeIntent = new Intent();
					modeIntent.putExtra("type", type);
					HFModesManager
							.addMode(modeIntent, CldModeR12.class);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK:
				List<CldSpot> hotSpots = (List<CldSpot>) msg.obj;
				updateLayerVisable(LayerType.KCLAN, null, hotSpots);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				CldUiRouteUtil.showCalStartToast(CldModeA.this);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				if (getActivity() != null) {
					CldProgress.cancelProgress();
					CldModeUtils.enterNaviGationMode(2);
					CldGuideCommentUtils.addRecodeTimes();
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_SEARCH_MY_LOCATION:
				if (CldLocator.isLocationValid()
						&& CldLocator.getLocationPosition() != null) {
					CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(),
							CldMapApi.getBMapCenter(),
							CldMapApi.getNMapCenter(), true,
							new CldModeUtils.ISmoothMoveMapListener() {
								@Override
								public void onMoveEnd(HPDefine.HPWPoint targetPoint) {

								}
							});
					updateLayerVisable(LayerType.GETTINGLOC, null, null);
					CldLocationUtil.getMyLocAndShowLayer(CldModeA.this);
				}
				break;
			// First fix: unless the user has dragged the map, it centres on the location position
			// (or the current N-map center) and closes panels. An open location panel is closed in
			// either case, and the GPS initialisation time is logged.
			case CldModeUtils.CLDMessageId.MSG_LOC_FIRST_REFRESHED:
				if (!isMovingMap) {
					HPRoutePlanAPI.HPRPPosition mMyPos = null;
					HPDefine.HPWPoint mHPWPoint = null;
					mMyPos = CldModeUtils.getLocPosition();
					if (mMyPos != null) {
						mHPWPoint = mMyPos.getPoint();
					} else {
						mHPWPoint = CldMapApi.getNMapCenter();
					}
					CldMapApi.setNMapCenter(mHPWPoint);
					CldNaviCtx.setLocMoved(true);
					updateLayerVisable(LayerType.NONE, null, null);
					CldLocationUtil.updatePostionDrawable(CldModeA.this);
					onUpdate();
				}
				if (layerType == LayerType.LOCATION) {
					updateLayerVisable(LayerType.NONE, null, null);
				}
				Long costTime = CldStatisticUtils.getGPSInitTime();
				CldNvStatistics.onEvent("eGPSInit_Time_Event",
						costTime.toString());
				CldLog.d("CldStatistic", "located init time = " + costTime);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_A_OPEN_GPS_TIP:
				if (CldNaviCtx.getAppStartType() == 0) {
					CldModeUtils.promptOpenGpsSwitch();
				}
				break;
			// Shows the promotion bubble on the More button while it has not been shown.
			// Dismissing it counts as shown, so it is dismissed at once when the my-location or
			// help layer is visible.
			case CldModeUtils.CLDMessageId.MSG_ID_ACTIVITY_SHOW_NEW_BUBBLE: {// 延时弹出更多泡泡
				final HFButtonWidget btn = getButton(WIDGET_ID_BTN_MORE);
				Activity activity = getActivity();
				if (activity != null
						&& !CldPopularizeTipsUtil.hasShowBubble()) {
					Drawable bg = getResources().getDrawable(
							R.drawable.bubble_bg_popularize);
					Drawable icon = (Drawable) msg.obj;
					String text = CldKLogoAPI.getInstance().getActEnterTitle(
							CldKLogoAPI.CldActivityPage.MOREPAGE);
					actPopWin = BubbleTipsUtils.showBubble(activity,
							btn.getObject(), text, Color.BLACK, 2, -15, 16,
							0, new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									CldPopularizeTipsUtil.setShowedBubble();
								}
							}, false, false, 0, icon, bg, null,
							R.style.popwin_popularize_anim_style);

					if (getLayer("layMyLocation").getVisibility() == View.VISIBLE) {
						actPopWin.dismiss();
					}
					if (getLayer(WIDGET_ID_LAYER_HELP).getVisibility() == View.VISIBLE) {
						actPopWin.dismiss();
					}
				}
			}
				break;
			// Offline-map tip: reports receipt to the guide manager and fades in the top tip; the
			// close and open handlers later finish 2135.
			case CldModeUtils.CLDMessageId.MSG_ID_DOWNLOAD_OFFLINE_MAP:// 下载离线地图
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				CldLog.d("Guide", "show MSG_ID_DOWNLOAD_OFFLINE_MAP");
				showTopTips(getString(R.string.guide_download_map_data));
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_M_NEW_MSG_COUNT:
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_APP:
				CldLog.d("A", "show red point!");
				CldAUtil.updateImgUpdateTipsControl(CldModeA.this,
						WIDGET_ID_IMG_UPDATE);
				break;
			// Activity tip: also checks the promotion bubble. The tip is shown only while the
			// activity exists and tips were not shown; otherwise 2219 is finished at once.
			case CldModeUtils.CLDMessageId.MSG_ID_ACTIVITY_SHOW_NEW_TIPS: {// 显示主页活动提示
				checkAndShowBubble();
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				Activity aActivity = getActivity();
				if (aActivity != null && !CldPopularizeTipsUtil.hasShowTips()) {
					showTopTips(msg.obj.toString());
				} else {
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2219);
				}
			}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
				if (msg.obj != null && msg.obj instanceof Integer) {
					CldWayBillUiUtil.jumpFormPos((Integer) msg.obj);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL:
				if (msg.obj != null && msg.obj instanceof Integer) {
					CldWayBillUiUtil.dealCancelStore((Integer) msg.obj);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_COLLECTION_CLICK: {
				HPVector2D position2 = (HPVector2D) msg.obj;
				CldCollectUtil.dealTouchCollectPoint(position2);
			}
				break;
			// Car icon toggle: when the location panel is not open, it shows the placeholder and
			// starts a location lookup if the location is valid. When the panel is open, it closes
			// it and repeats the same lookup 500 ms later. Both paths then change the map view
			// mode.
			case CldModeUtils.CLDMessageId.MSG_ID_CARICON_CLICK: {
				if (layerType != LayerType.LOCATION) {
					if (CldLocator.isLocationValid()
							&& CldLocator.getLocationPosition() != null) {
						updateLayerVisable(LayerType.GETTINGLOC, null, null);

						CldLocationUtil.getMyLocAndShowLayer(CldModeA.this);
					}
					CldLocationUtil.changeMapViewModeByClickCarIcon(CldModeA.this);
				} else {
					updateLayerVisable(LayerType.NONE, null, null);
					CldLocationUtil.setPositionDrawable(CldModeA.this, 0);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (CldLocator.isLocationValid()
									&& CldLocator.getLocationPosition() != null) {
								updateLayerVisable(LayerType.GETTINGLOC, null,
										null);

								CldLocationUtil.getMyLocAndShowLayer(CldModeA.this);
							}
							CldLocationUtil.changeMapViewModeByClickCarIcon(CldModeA.this);

						}
					}, 500);
				}
			}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_DISPLAY_REFRESH:
				if (isTruckCarMode) {
					CldWayBillUiUtil.changeBtnState(
							getButton(WIDGET_ID_BTN_WAYBILL), 1);
				}
				break;
			// After activity data arrives, the main-page tip is queued with the same rule as
			// onResume: tips not yet shown and a non-empty title.
			case CldModeUtils.CLDMessageId.MSG_ID_FINISH_REQUEST_ACT:
				CldLog.d("act", "Activity request finished !");
				if (!CldPopularizeTipsUtil.hasShowTips()) {
					String title = CldKLogoAPI.getInstance().getActEnterTitle(
							CldKLogoAPI.CldActivityPage.MAINPAGE);
					if (!TextUtils.isEmpty(title)) {
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
								.addMessage(CldModeUtils.CLDMessageId.MSG_ID_ACTIVITY_SHOW_NEW_TIPS, 7, 2, 1000, title);
					}
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_NJ_SHOW_OPEN_TIPS:// 显示多媒体提示
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				CldLog.d("NJ", "receive show nj");
				showTopTips(getString(R.string.nj_video_opened_tips));
				break;
			// Clears the Bluetooth state flag when it is set, then kills this process.
			case CldModeUtils.CLDMessageId.MSG_ID_FINISH:
				Log.v("CLDLOG", "kill process");
				if (CldBluetoothApi.getBltState()) {
					CldBluetoothApi.setBltState(false);
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			// Call-navigation replies: a bind-mobile reply restarts the quick call without the
			// first flag, success pushes the message, and failure asks for a bound mobile number;
			// both the bind-mobile and failure paths close the progress first.
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_BINDMOBILE:
				CldProgress.cancelProgress();
				CldCallNaviUtil.createQuickCallNavi(false);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_SUCCESS:
				CldCallNaviUtil.PushCallNaviMsg();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_FAIL:
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
				break;
			// Road-image guide: shows the image for 5000 ms, then hides it and finishes 2189. The
			// guide flag is saved at once, so the image appears only once.
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_IMG_ROAD:
				getImage(CldModeUtils.CldCommCtrlId.COMMON_IMG_ROAD).setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getImage(CldModeUtils.CldCommCtrlId.COMMON_IMG_ROAD).setVisibility(View.GONE);
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
								.finishedMsg(2189);
					}
				}, 5000);
				GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.IMG_ROAD, true);
				break;
			// Guide page: the help layer stays open until the user taps it, which finishes 2190.
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_KEY_GUIDE_PAGE:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				getLayer(WIDGET_ID_LAYER_HELP).setVisible(true);
				GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.GuidePage, true);
				break;
			// Key-call bubble: the guide flag is saved before the bubble shows, so it appears
			// once. Its dismiss clears popWin and finishes 2191, and when it cannot show, 2191 is
			// finished at once.
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_KEY_CALL_BUBBLE: {
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				Activity activity = getActivity();
				if (activity != null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.KeyCall)) {
					HFButtonWidget keyCallBtn = getButton(WIDGET_ID_BTN_KEY_CALL);
					GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.KeyCall, true);
					popWin = BubbleTipsUtils.showBubble(activity,
							keyCallBtn.getObject(),
							R.string.guide_tips_key_call,
							3, 5, 0, 0,
							new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									popWin = null;
									CldGuideMessageManager.getInstance(
											TAG_GUIDE_MSG).finishedMsg(2191);
								}
							});
				} else {
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
							.finishedMsg(2191);
				}
			}
				break;
			// Landscape bubble, skipped entirely for project type 2. Any earlier guide bubble is
			// dismissed before this one replaces popWin, and its dismiss finishes 2192, the id
			// that updateHSBubble checks.
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_LANDSCAPE_BUBBLE:
				if (2 != CldNvBaseEnv.getProjectType()) {
					CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
							msg.what);
					Activity act = getActivity();
					if (act != null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.Lanscape_Guide)) {
						GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.Lanscape_Guide, true);
						HFButtonWidget orientationBtn = getButton(WIDGET_ID_BTN_HS);
						BubbleTipsUtils.dismiss(popWin);
						popWin = BubbleTipsUtils.showBubble(getActivity(),
								orientationBtn.getObject(),
								R.string.guide_tips_turn_to_landscape, 1,
								new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										popWin = null;
										CldGuideMessageManager.getInstance(
												TAG_GUIDE_MSG).finishedMsg(2192);
									}
								});
					} else {
						CldGuideMessageManager.getInstance(TAG_GUIDE_MSG)
								.finishedMsg(2192);
					}
				}
				break;
			// Share bubble for a POI panel. It shows only while a point or location panel is open
			// and the POI guide is unseen, anchored on the view in msg.obj. The break inside skips
			// the immediate finish, which otherwise releases 2194.
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_POI_SHARE_BUBBLE:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				if (layerType != LayerType.NONE && layerType != LayerType.KCLAN
						&& !GuideSharePreUtils
								.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
					View anchor = (View) msg.obj;
					GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.POI_Guide, true);
					popWin = BubbleTipsUtils.showBubble(getActivity(),
							anchor, R.string.guide_tips_poi_share, 1,
							new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									popWin = null;
									CldGuideMessageManager.getInstance(
											TAG_GUIDE_MSG).finishedMsg(2194);
								}
							});
					break;
				}
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(
						2194);
				break;
			// Same rule for the my-location share button, with bubble style 2 and guide id 2195.
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_MYLOC_SHARE_BUBBLE:
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).received(
						msg.what);
				if (layerType != LayerType.NONE && layerType != LayerType.KCLAN
						&& !GuideSharePreUtils
								.hasGuide(GuideSharePreUtils.GuideType.POI_Guide)) {
					View anchor = (View) msg.obj;
					GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.POI_Guide, true);
					popWin = BubbleTipsUtils.showBubble(getActivity(),
							anchor, R.string.guide_tips_poi_share, 2,
							new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									popWin = null;
									CldGuideMessageManager.getInstance(
											TAG_GUIDE_MSG).finishedMsg(2195);
								}
							});
					break;
				}
				CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).finishedMsg(
						2195);
				break;
			// A favourite change is replayed as NONPOI info so the open panel shows the updated
			// point.
			case CldModeUtils.CLDMessageId.MSG_FAVORITE_UPDATE:
				if (msg.obj != null) {
					sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_NONPOI_INFO, msg.obj);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_APP_OR_TIMEOUT:
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
				}
				break;
			// Scanned position: shows a placeholder at the parsed point, named after the scanned
			// name when there is one, then asks for district data. Only a reply with a district id
			// above 0 is forwarded as NONPOI info. A position that cannot be parsed only closes
			// the progress.
			case CldModeUtils.CLDMessageId.MSG_ID_M9_QR_SEARCH_LOCATION:
				CldProgress.cancelProgress();
				final CldPositionBean posBean = (CldPositionBean) msg.obj;
				HPDefine.HPWPoint point = CldShareParse.Postion2Point(posBean);
				if (point != null) {
					CldLog.d("QR", "point.x = " + point.x);
					CldLog.d("QR", "point.y = " + point.y);
					final CldPositonInfos.PositionInfor poiInfo1 = new CldPositonInfos.PositionInfor();
					poiInfo1.poiX = point.x;
					poiInfo1.poiY = point.y;
					if (!TextUtils.isEmpty(posBean.getName())) {
						poiInfo1.poiName = posBean.getName();
					}
					updateLayerVisable(LayerType.GETTING,
							CldPoiSearchUtil.positionInfoToPoiSpec(poiInfo1),
							null);
					CldModeUtils.setPostion(getCurrentMode(), point,
							new CldPositonInfos.PisitionListener() {
								@Override
								public void onPisitionCallBack(
										CldPositonInfos.PositionInfor mPositionInfor,
										boolean isSuccessGet) {
									if (mPositionInfor.districtId > 0) {
										if (!TextUtils.isEmpty(posBean.getName())) {
											mPositionInfor.poiName = posBean.getName();
										}
										List<CldSearchSpec.CldPoiInfo> list = new ArrayList<CldSearchSpec.CldPoiInfo>();
										list.add(CldPoiSearchUtil.positionInfoToPoiSpec(mPositionInfor));
										sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_NONPOI_INFO, list);
									}
								}
							});
				}
				break;
			// Shows a dispatched POI: places the marker, switches to cursor mode 1, centres the
			// map on the point and opens the POI panel.
			case CldModeUtils.CLDMessageId.MSG_ID_DISPATCH_BROWSE_MODE: {
				HPRoutePlanAPI.HPRPPosition hPosition = new HPRoutePlanAPI.HPRPPosition();
				CldSearchSpec.CldPoiInfo poiInfor = (CldSearchSpec.CldPoiInfo) msg.obj;
				hPosition.getPoint().x = poiInfor.getX();
				hPosition.getPoint().y = poiInfor.getY();
				hPosition.setPoint(hPosition.getPoint());
				CldWaterManager.setWaterPos(hPosition.getPoint(), null);
				CldWaterManager.setVisible(true);
				mMapView.setCursorMode(1);
				CldMapApi.setMapCenter(hPosition.getPoint());
				updateLayerVisable(LayerType.POI, poiInfor, null);
				onUpdate();
			}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_SHOW_WAYBILL:
				CldWayBillUiUtil.jumpToY28(false, 1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_SHOW_ENTERPRISE:
				showMsgStickyNote();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the district's LevelFlag from the POI search engine, or -1 if the lookup fails. The
	 * six ids listed are always reported as level 2, so they zoom like cities in the search
	 * handler.
	 */
	private int getAcodeIdLevel(int districtId) {
		HPPOISearchAPI pPoiSearch = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		int result = pPoiSearch.getDistrictInfo(districtId, districtInfo, null);
		int districtLevel = -1;
		if (result == 0) {
			districtLevel = districtInfo.LevelFlag;
		} else {
			CldLog.e("A", districtId + "is unkonw cityid!");
		}
		if (districtId == 10000 || districtId == 20000 || districtId == 30000
				|| districtId == 40000 || districtId == 853000
				|| districtId == 852000) {
			districtLevel = 2;
		}
		return districtLevel;
	}

	/**
	 * Fits the map to the bounding box of the points and does nothing for a null or empty list.
	 * Example: (10,40), (30,20), (25,50) give x 10 to 30 and y 20 to 50. Level 1 zooms with false,
	 * 8 and 12 and then recentres on the given centre; other levels zoom with true and 8 and keep
	 * the centre the zoom sets.
	 */
	private void zoomToFitSize(List<HPDefine.HPWPoint> boundList,
			HPDefine.HPWPoint cityCenter, int level) {
		if (boundList == null || boundList.size() <= 0) {
		    return ;
		}
		HPDefine.HPWPoint mGeoPoint = boundList.get(0);
		long minX = mGeoPoint.x;
		long maxX = mGeoPoint.x;
		long minY = mGeoPoint.y;
		long maxY = mGeoPoint.y;
		for (int i = 1; i < boundList.size(); i++) {
			HPDefine.HPWPoint mPoiInfo = boundList.get(i);
			if (mPoiInfo.x < minX) {
				minX = mPoiInfo.x;
			}
			if (mPoiInfo.x > maxX) {
				maxX = mPoiInfo.x;
			}
			if (mPoiInfo.y < minY) {
				minY = mPoiInfo.y;
			}
			if (mPoiInfo.y > maxY) {
				maxY = mPoiInfo.y;
			}
		}
		if (level == 1) {
			CldMapApi.zoomProperScal(minX, maxX, minY, maxY,
					HFModesManager.getScreenWidth(),
					HFModesManager.getScreenHeight(), false, 8, 12);
			
			CldMapApi.setBMapCenter(cityCenter);
		} else {
			CldMapApi.zoomProperScal(minX, maxX, minY, maxY,
					HFModesManager.getScreenWidth(),
					HFModesManager.getScreenHeight(), true, 8);
		}
	}

	/**
	 * Static, so it is shared by every instance and survives re-creation of this fragment; set by
	 * MSG_ID_MAP_MOVING and read before first-fix recentring.
	 */
	private static boolean isMovingMap = false;

	/**
	 * Dismisses both bubbles and hides the marker, cancels pending update tips, saves the map
	 * angle, and pauses the guide queue. If the POI panel is open, it saves the map centre for
	 * onReEnter.
	 */
	@Override
	public void onPause() {
		BubbleTipsUtils.dismiss(popWin);
		BubbleTipsUtils.dismiss(actPopWin);
		popWin = null;
		actPopWin = null;
		CldWaterManager.setVisible(false);
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
		CldModeUtils.backMapAngleView = CldMapApi.getMapAngleView();

		CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).pause(true);
		HFLayerWidget mPoiLayer = this
				.getLayer(WIDGET_ID_LAYER_POI);
		if (mPoiLayer.getVisible() == true) {
			HPDefine.HPWPoint mapCenter = CldMapApi.getMapCenter();
			pLeftACenter.x = mapCenter.x;
			pLeftACenter.y = mapCenter.y;
		}
		super.onPause();
	}

	/**
	 * Centre saved by onPause while the POI panel is open; onReEnter restores it.
	 */
	private HPDefine.HPWPoint pLeftACenter = new HPDefine.HPWPoint();

	/**
	 * Turns off the district outline set by the level-3 search and drops its points.
	 */
	@Override
	public void onStop() {
		CldMapSurround.setDisplayDistrictRange(false);
		CldMapSurround.setIn_pSPoints(null);
		super.onStop();
	}

	/**
	 * Removes this screen's guide message manager instance.
	 */
	@Override
	public void onDestroy() {
		CldGuideMessageManager.remove(TAG_GUIDE_MSG);
		super.onDestroy();
	}

	/**
	 * Sets the tip text first, then fades in; the layer becomes visible only when the fade-in
	 * ends.
	 */
	private void showTopTips(String msg) {
		final HFLayerWidget layer = getLayer(WIDGET_ID_LAYER_TOP_TIPS);
		HFLabelWidget top = getLabel(WIDGET_ID_LBL_TOP_OPEN);
		top.setText(msg);
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_in);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layer.setVisible(true);
			}
		});
		layer.startAnimation(anim);

	}

	/**
	 * Without animation the layer hides at once. With animation it hides when the fade-out ends,
	 * so a call made right after still sees it visible.
	 */
	private void hideTopTips(boolean playAnim) {
		final HFLayerWidget layer = getLayer(WIDGET_ID_LAYER_TOP_TIPS);
		if (!playAnim) {
			layer.setVisible(false);
		} else {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					layer.setVisible(false);
				}
			});
			layer.startAnimation(anim);
		}
	}

	/**
	 * @param mOperation 1：跳转首页规划，2：直接算路
	 */
	private void poiRoutePlan(int mOperation) {
		// Nothing happens without a current point, or when location cannot be used.
		if (mCurPoiSpec == null) {
			return;
		}
		if (!CldLocationUtil.checkCanUseLoc()) {
			return;
		}
		HPRoutePlanAPI.HPRPPosition mPoiDestination = new HPRoutePlanAPI.HPRPPosition();
		HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();

		String mName = "";
		// The destination uses the navigation location for the point, with coordinates truncated
		// to long.
		LatLng loction = CldModeUtils.getNaviLocation(mCurPoiSpec);
		mPoint.x = (long) loction.longitude;
		mPoint.y = (long) loction.latitude;
		mPoiDestination.setPoint(mPoint);
		// Addresses that start with the 'at' marker and end with the 'near' marker are used as the
		// name with only the first character dropped; other addresses use the POI name. An empty
		// address uses the on-map label.
		if (!CldRouteUtil.isEmpty(mCurPoiSpec.address)) {
			String mAdress = mCurPoiSpec.address;
			if (mAdress.startsWith("在") && mAdress.endsWith("附近")) {
				mName = mAdress.substring(1, mAdress.length());
			} else {
				mName = mCurPoiSpec.name;
			}
		} else {
			mName = CldNaviUtil.getString(R.string.mode_m1_label_lbl_onmap);
		}
		mPoiDestination.uiName = mName;

		// Records whether the destination type is a car park before planning, so the route code
		// can read it.
		boolean isPark = CldDriveRouteUtil
				.IsDesPoiPark(mCurPoiSpec.typeCode);
		if (isPark) {
			CldRouteCacheUtil.setmIsDesPark(true);
		} else {
			CldRouteCacheUtil.setmIsDesPark(false);
		}
		if (mOperation == 2) {
			CldDriveRouteUtil.calRoute(mPoiDestination);
		} else if (mOperation == 1) {
			CldUiRouteUtil.jumpHomePageToPlan(mPoiDestination);
		}

		// Statistics are logged for both operations.
		CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_MapValue");
		CldNvStatistics.mRoute.EndPOIType = mCurPoiSpec.typeCode;
		CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
	}

	/**
	 * Kind of point last shown, passed to the details page: 0 for a POI, 1 for NONPOI, 2 for a
	 * favourite press and -1 for my location.
	 */
	private int poitype;

	/**
	 * World coordinates of the latest POI label press; the lookup callback copies them into its
	 * reply.
	 */
	private long poiX = 0;

	private long poiY = 0;

	/**
	 * Repositions the landscape guide bubble on the HS button after a layout change, skipped for
	 * project type 2. It acts only while a bubble is open and 2192 is the current guide message.
	 * The update is posted to the button's view so it runs after layout, and popWin is checked
	 * again because it may have been dismissed by then.
	 */
	private void updateHSBubble() {
		if (2 != CldNvBaseEnv.getProjectType()) {
			if (popWin != null && CldGuideMessageManager.getInstance(TAG_GUIDE_MSG).getCurrentMSGId() == 2192) {
				final HFButtonWidget orientationBtn = getButton(WIDGET_ID_BTN_HS);
				final View button = orientationBtn.getObject();
				button.post(new Runnable() {
					@Override
					public void run() {
						if (popWin != null) {
							popWin.update(button, -1, -1);
						}
					}
				});
			}
		}
	}

	/**
	 * Called when the progress dialog is cancelled; stops the route plan in progress.
	 */
	@Override
	public void onCancel() {
		 CldDriveRouteUtil.cancleRoutePlan();
	}
}
