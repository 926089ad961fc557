/*
 * Builds a scrolling page of four fixed group layers (user centre with weather and PM2.5, car
 * services, tools, settings) inside an expandable list, sends button taps to other modes or helper
 * utilities, and refreshes itself when framework messages arrive. onInit registers the title
 * controls and the shared click listener first, then attaches HMIMoreAdapter, whose getGroupData
 * fills each group layer by index; every later updateListView call re-runs those layer setters
 * through notifyDataChanged. Fields such as mLoadWeather, mLoadPM25, isStartUser,
 * isClickOffMapIcon and mScrollState carry state between these refreshes. The widget references
 * the setters cache are read later by the scroll listener and by the message listener. The handler
 * queues deferred refreshes and is set to null on close, after which those posts are skipped.
 */
package com.belbetra.hy.ui.more.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM4;
import com.belbetra.cm.ui.favorites.mode.CldModeM46;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.more.mode.CldModeC3;
import com.belbetra.cm.ui.more.mode.CldModeM2;
import com.belbetra.cm.ui.popularize.CldModeM1;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.scan.mode.CldModeM9;
import com.belbetra.cm.ui.scan.util.CldQrScanShare;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.companystore.CldCompanyStoreUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.hy.ui.accredit.mode.CldAccreditQueryCarUtil;
import com.belbetra.hy.ui.companystore.mode.CldModeY16;
import com.belbetra.hy.ui.navi.mode.CldModeM21A;
import com.belbetra.hy.ui.truck.mode.CldModeY1_M;
import com.belbetra.hy.ui.waybill.mode.CldWayUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;

/***
 * 设置、工具箱等
 **/
public class CldModeM extends BaseHFModeFragment {
	// ================================== 常, 变量定义 =====================================
	private final String TAG = "CldModeM";
	/**
	 * Passed as the second argument of createMode when opening settings, the activity page and the
	 * empty-favourites page.
	 */
	private static final int MODE_PRIVATE = 0;

	/**
	 * Widget ids registered through initControl or initLayControl and matched in onClick by
	 * sender.getId(), so each value must stay unique on this page.
	 */
	private final int WIDGET_ID_LIST_MORE = 1; // list
	private final int WIDGET_ID_BTN_MSG = 2; // 消息
	private final int WIDGET_ID_BTN_BACK = 3; // 返回

	private final int WIDGET_ID_IMG_USERHEAD = 4; // 头像
	private final int WIDGET_ID_BTN_LOGIN_REGISTER = 5; // 登录/注册
	private final int WIDGET_ID_BTN_USERINFO = 6; // 个人资料

	private final int WIDGET_ID_BTN_KEYCALL = 7; // 一键呼叫

	private final int WIDGET_ID_BTN_GENERATION = 8; // 配货站
	private final int WIDGET_ID_BTN_CALCULATE = 9; // 维修
	private final int WIDGET_ID_BTN_PRICE = 10; // 加气站
	private final int WIDGET_ID_BTN_WIRELESS = 11; // 轮胎
	private final int WIDGET_ID_BTN_BLUETOOTH = 12; // 超限检查站

	private final int WIDGET_ID_BTN_ENTERPRICE = 13; // 企业货源库

	private final int WIDGET_ID_BTN_WAYBILL = 14; // 运单

	/**
	 * Ids 15 and 16 are bound to the unread waybill badge and its count label in the car-service
	 * layer, not to the title message badge.
	 */
	private final int WIDGET_ID_IMG_UPDATE = 15; // 更新红点
	private final int WIDGET_ID_LBL_UPDATE = 16; // 更新个数
	
	private final int WIDGET_ID_BTN_OFFMAP = 17; // 离线地图
	private final int WIDGET_ID_BTN_METRO = 18; // 地铁图
	private final int WIDGET_ID_BTN_COLLECT = 19; // 收藏夹
	private final int WIDGET_ID_BTN_QR = 20; // 扫描闪传
	private final int WIDGET_ID_BTN_CARPARAM = 21; // 车辆参数
	private final int WIDGET_ID_BTN_CHECKCAR = 22; // 车辆搜车
	
	private final int WIDGET_ID_BTN_SET = 23; // 设置
	private final int WIDGET_ID_BTN_FEEDBACK = 24; // 反馈
	private final int WIDGET_ID_BTN_ACTIVITY = 25; // 福利活动
	private final int WIDGET_ID_BTN_EXITAPP = 26; // 退出应用
	/**
	 * Guide layer bound in initLayers and shown or hidden by checkShowStarGuide.
	 */
	private final int WIDGET_ID_LAY_GUIDE = 27; // 关注引导	
	
	/**
	 * getGroupCount returns this value and initDatas builds an index mapping of this length, while
	 * getGroupData only fills indexes 0 to 3; a larger value would add groups that no setter
	 * fills.
	 */
	private final int COUNT_LIST = 4; // list总个数

	private HFButtonWidget btnLeft; // 左上角返回按钮
	private HFButtonWidget btnRight; // 右上角消息按钮
	private HFLabelWidget lblUpdate; // 消息个数

	private HFExpandableListWidget mListMore = null; // 列表	
	private HMIMoreAdapter mAdapter;
	private HMIOnCtrlClickListener mListener;
	private HFImageWidget imgUpdate1; // 消息数量
	private HFImageWidget imgLeft1;
	private HFImageWidget imgRight1;
	private HFLabelWidget lblLogin; // 登录提示
	/**
	 * Once set by a tap on the offline-map button, it stays true for the life of this instance, so
	 * the update dot stays hidden on every later rebind.
	 */
	private boolean isClickOffMapIcon = false; // 离线地图第一个条目点击后隐藏更新图标
	/**
	 * Set to 70 in initControls and compared in onScroll with on-screen Y positions, which are in
	 * pixels.
	 */
	private int titleHeight; // 标题的实际高度
	private HFImageWidget mImgStar; // 金牌车主标示
	
	/**
	 * Set by the weather load success and failure messages; while true, the cached weather is
	 * shown even if the located city differs from the last weather city.
	 */
	private boolean mLoadWeather = false;
	/**
	 * Same role as mLoadWeather, but for the cached PM2.5 value.
	 */
	private boolean mLoadPM25 = false;

	/**
	 * Written only by getCertifyMsg; stays at its last value when no licence info is available.
	 */
	private Boolean isStartUser = false;

	/** 标题栏滚动状态：1透明，2半透明，3不透明 */
	private int mScrollState = 1;
	/**
	 * Ids of messages posted to the local handler; they are handled there, not by
	 * HMIOnMessageListener.
	 */
	private final int MSG_ID_HANDLER_ONRESUME = 221;
	private final int MSG_ID_HANDLER_BUBLE = 222;
	private final int MSG_ID_HANDLER_CHECKCALLNAVIMSG = 223;
	private final int MSG_ID_ENTERPRISE_MESSAGE = 224;
	
	private HFImageWidget imgHeadPortrait; // 头像
	private HFImageWidget imgUpdate2; // 设置模块消息提醒图标
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this fragment; clearGPSHandler sets it to null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// This case has no break, so after the auto-login check it also runs the full refresh
			// of MSG_ID_HANDLER_ONRESUME.
			case 255:
				CldMoreUtil.checkAutoLogin(null, false);
				
			// Refreshes the title badge, restarts the city, weather and avatar threads, checks
			// phone binding, then rebuilds every group layer.
			case MSG_ID_HANDLER_ONRESUME:
				CldLog.p("M---ONRESUME");
				updateMoreTitle();
				CldMoreUtil.startLocCityThread(); // 开启城市信息，天气信息等页面刷新
				CldMoreUtil.startUserPitThread();
				CldMoreUtil.isShowBindMobile();
				updateListView();
				break;
				
			case MSG_ID_HANDLER_CHECKCALLNAVIMSG:
				CldCallNaviUtil.checkoutCallNaviMsg();
				break;
				
			// The progress shown here stays up until updateListView or a call-message result
			// handled in HMIOnMessageListener cancels it.
			case MSG_ID_ENTERPRISE_MESSAGE:
				showProgress(getString(R.string.loading));
				CldKMessageUtil.getInstance().checkEnterpriseMsg();
				break;
			// 3000 and 3001 are the two ids clearGPSHandler removes before dropping the handler.
			case 3000:
				HFModesManager.createMode(CldModeC3.class);
				break;

			case 3001:
				CldModeUtils.showToast(R.string.common_coming_soon);
				break;
					
			default:
				break;
			}
		}
	};

	
	@Override
	protected String getModeName() {
		return "M.lay";
	}

	@Override
	protected boolean onInit() {
		initIntent();
		initControls();
		initDatas();
		initLayers();
		checkShowStarGuide();
		return true;
	}

	private void initIntent() {

	}

	@Override
	protected boolean initControls() {

		setOnMessageListener(new HMIOnMessageListener());
		mListener = new HMIOnCtrlClickListener();
		// The back and message title buttons share mListener, so their taps reach the onClick
		// switch below.
		CldModeUtils.initControl(WIDGET_ID_BTN_MSG, this, "btnRight", mListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mListener);

		btnLeft = getButton(WIDGET_ID_BTN_BACK);
		btnRight = getButton(WIDGET_ID_BTN_MSG);
		lblUpdate = (HFLabelWidget) CldModeUtils.findWidgetByName(this,
				"lblUpdate");
		imgUpdate1 = (HFImageWidget) CldModeUtils.findWidgetByName(this,
				"imgUpdate1");
		imgLeft1 = getImage("imgLeft1");
		imgRight1 = getImage("imgRight1");
		// The corner images start hidden, and onScroll hides them again in all three title states.
		CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1); // 初始化右上角
		// The list gets no click listener here; initDatas attaches the group click and scroll
		// listeners instead.
		CldModeUtils.initControl(WIDGET_ID_LIST_MORE, this, "ListMore", null); // list
		mListMore = (HFExpandableListWidget) CldModeUtils.findWidgetById(this,
				WIDGET_ID_LIST_MORE);
		CldModeUtils.deleteFadingEdge(mListMore); // 去除滑动黑边

		getLayer("layTitlebar");
		// Hard-coded threshold used by onScroll; the layer lookup above keeps no result.
		titleHeight = 70;
		return true;
	}

	private void checkShowStarGuide() {
		// The guide shows only when CldMoreUtil allows it and the title is fully transparent
		// (state 1), so scrolling past the avatar hides it on the next onScroll.
		HFLayerWidget lay_star = getLayer(WIDGET_ID_LAY_GUIDE);
		if(CldMoreUtil.isShowStarGuide() && mScrollState ==1){
			lay_star.setVisible(true);
		}else{
			lay_star.setVisible(false);
		}
	}
	
	private void initDatas() {
		getCertifyMsg();
		CldMoreUtil.startLocCityThread(); // 开启城市信息，天气信息等页面刷新

		CldMoreUtil.startLocCityThread();

		if (mListMore != null) {
			// Identity mapping, so list group i is shown as adapter group i (0 to 3).
			int[] groupIndexsMapping = new int[COUNT_LIST];
			for (int i = 0; i < COUNT_LIST; i++) {
				groupIndexsMapping[i] = i;
			}
			mListMore.setVisible(true);
			mListMore.setGroupIndexsMapping(groupIndexsMapping);
			mAdapter = new HMIMoreAdapter();

			mListMore.setAdapter(mAdapter);
			mListMore.notifyDataChanged();

			mListMore.setOnGroupClickListener(new HMIListGroupClickListener());
			((ExpandableListView) mListMore.getObject())
					.setOnScrollListener(new MoreScrollListener());
		}

		// 获取头像
		if (CldMoreUtil.userBmp == null) {
			CldMoreUtil.startUserPitThread();
		}

		// Starts a connection only when the Wi-Fi AP helper is enabled and not already connected.
		if (WifiApOp.isEnable() && !WifiApOp.isConnected()) {
			WifiApOp.connect();
			CldLog.p("WifiApOp.connect()---true");
		}

		updateMoreTitle();

	}

	/** 更新标题 */
	private void updateMoreTitle(){
		// Both widgets are found in initControls; before that, or if the layout lacks them,
		// nothing is updated.
		if (lblUpdate == null || imgUpdate1 == null) {
			return;
		}
		int count = CldKMessageUtil.getInstance().getNewMessageCount(); // 消息条数
		CldLog.p("SystemgMsg---" + count);
		// A count of 0 hides the badge and label; a count of 3 shows them with "3". The text is
		// set even when hidden.
		CldMoreUtil.setWidgetsVisible(count > 0, imgUpdate1, lblUpdate);
		lblUpdate.setText(count + "");
		
	}
	
	/**
	 * The cancel callback does nothing, so cancelling only dismisses the progress dialog.
	 */
	private void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	// 清理
	private void clearGPSHandler() {
		// Removes the two pending message ids and then drops the handler; onResume and onReEnter
		// check for null and post nothing afterwards.
		if (handler != null) {
			handler.removeMessages(3000);
			handler.removeMessages(3001);
			handler = null;
		}
	}

	@Override
	public void onResume() {
		CldLog.p("onResume---");
		if (handler != null) {
			// Removing before sending leaves at most one pending call-navigation check in the
			// queue.
			handler.removeMessages(MSG_ID_HANDLER_CHECKCALLNAVIMSG);
			handler.sendEmptyMessage(MSG_ID_HANDLER_CHECKCALLNAVIMSG);
		}

		super.onResume();
	}

	@Override
	protected boolean onReEnter() {

		checkShowStarGuide();
		
		getCertifyMsg();
		
		// When logged out, notifications are cleared before the refresh is queued.
		if (!CldKAccountUtil.getInstance().isLogined()) {
			CldKMessageUtil.getInstance().clearNotification(getActivity());
		}
		CldLog.p("onReEnter---");
		if (handler != null) {
			// Posted rather than called directly, so the refresh runs after onReEnter and the base
			// class have returned.
			handler.sendEmptyMessage(MSG_ID_HANDLER_ONRESUME);
		}

		return super.onReEnter();
	}

	
	private void getCertifyMsg() {
		//是否 startuser
		CldLicenceInfo licenceInfo = CldKAccountAPI.getInstance()
				.getUserInfoDetail().getLicenceInfo();
		if (licenceInfo != null) {
			// Licence status 2 sets the flag; any other status clears it. A null licence leaves
			// the previous value.
			if (licenceInfo.status == 2) {
				isStartUser = true;
			} else {
				isStartUser = false;
			}
		}
	}
	
	@Override
	protected boolean onClose() {
		clearGPSHandler();
		return super.onClose();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void updateListView() {
		if (mListMore != null) {
			// notifyDataChanged makes the list ask for group data again, so every layer setter
			// below re-runs with the current state.
			mListMore.notifyDataChanged();
		}
		checkShowStarGuide();
		// Cancelling here also ends the progress shown by the message button once a refresh
		// arrives.
		CldProgress.cancelProgress();
	}

	// 设置用户中心
	private void setUserCenterLayer(HFLayerWidget layer) {
		if (layer != null) {
			// The avatar, star and login label are stored in fields because onScroll and the
			// picture-load messages read them later.
			imgHeadPortrait = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgHeadPortrait");
			mImgStar = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgStar");

			// The star needs both a licence with status 2 and an active login; INVISIBLE keeps its
			// space in the layout.
			if ( isStartUser && CldKAccountUtil.getInstance().isLogined()) {
				mImgStar.setVisibility(View.VISIBLE);
			} else {
				mImgStar.setVisibility(View.INVISIBLE);
			}

			lblLogin = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
					"lblLogin");
			
			HFLabelWidget lblCity = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblCity");
			HFImageWidget imgIcon = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgIcon");
			HFImageWidget imgPM = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgPM");
			HFLabelWidget lblDegree = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblDegree");
			HFLabelWidget lblPM = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblPM");
			HFLabelWidget lblState = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblState");

			CldModeUtils.initLayControl(WIDGET_ID_IMG_USERHEAD, layer,
					"btnLogin", mListener);
			if (lblLogin != null) {
				boolean islogined = CldKAccountUtil.getInstance().isLogined();
				String userName = CldKAccountUtil.getInstance().getUserName();
				String useralias = CldKAccountUtil.getInstance().getUseralias();

				TextView lbl = (TextView) lblLogin.getObject();
				lbl.setSingleLine(false);
				if (islogined) {
					// An alias longer than 10 characters is cut to its first 10 plus "...", so a
					// 12-character alias is shown as 13 characters.
					if (!TextUtils.isEmpty(useralias) && useralias.length() > 10) {
						useralias = useralias.substring(0, 10) + "...";
					}
					// An empty alias, or one equal to the placeholder literal, falls back to the
					// user name.
					boolean isNoUseralias = TextUtils.isEmpty(useralias)
							|| useralias.equals("未设置");
					if (!isNoUseralias) {
						userName = useralias;
					}
					lbl.setText(userName);
				} else {
					lbl.setText("你好\n点击这里登录可以享有更多特权");
				}
			}

			// 天气信息
			CldMoreUtil.setWidgetsVisible(false, lblCity, lblDegree, lblPM,
					lblState, imgIcon, imgPM);
			String cityname = "";
			// 默认先去掉pm的显示
			CldMoreUtil.setWidgetsVisible(false, imgPM, lblPM, lblState);
			String pm25 = "";
			// PM2.5定位城市与上次PM2.5城市相同或者已请求过，才显示上次的PM2.5
			int pm = -1;
			// Cached PM2.5 is used only after a successful load on this page, or when the located
			// city id matches the last PM2.5 city; otherwise pm stays -1. A stored "57.8" becomes
			// 57 because the cast truncates.
			if (mLoadPM25 || CldMoreUtil.locCityId == CldMoreUtil.getLastPM25CityId()) {
				pm25 = CldSetting.getString("pm_pm25");
				cityname = CldSetting.getString("pm_cityname");
				if (!TextUtils.isEmpty(pm25)) {
					pm = (int) Double.parseDouble(pm25);
				}
			}
			CldMoreUtil.setWeatherPM25Status(pm, imgPM, lblPM, lblState);
			CldLog.p("CldModeMWEAHTHER---pm25cityname--" + cityname + "pm25--"
					+ pm25);
			CldMoreUtil.setWidgetsVisible(false, lblDegree, imgIcon);

			String weatherCode = "";
			String weatherTemp = "";
			// Same rule as PM2.5; when it applies, cityname is replaced by the weather city, so
			// the weather city wins over the PM2.5 city.
			if (mLoadWeather || CldMoreUtil.locCityId == CldMoreUtil.getLastWeatherCityId()) {
				weatherCode = CldSetting.getString("weather");
				weatherTemp = CldSetting.getString("templete");
				cityname = CldSetting.getString("weather_cityname");
			}

			// 天气图标显示
			CldMoreUtil.setWeatherStatusIcon(imgIcon, weatherCode);

			// Every "~" is removed after the unit is appended, so a temperature of "25" gives
			// "25℃"; an empty temperature gives "℃", but the label is hidden below in that case.
			String content = (weatherTemp + "~℃").replace("~", "");
			if (lblDegree != null) {
				lblDegree.setText(content);
			}

			CldMoreUtil.setWidgetsVisible(!TextUtils.isEmpty(weatherCode),
					imgIcon);
			CldMoreUtil.setWidgetsVisible(!TextUtils.isEmpty(weatherTemp),
					lblDegree);

			CldLog.p("CldModeMWEAHTHER---cityname--" + cityname + "weatherCode--"
					+ weatherCode + "weatherTemp--" + weatherTemp);

			if (lblCity != null) {
				// An empty city name leaves the city label blank and hidden.
				boolean isHasCity = !TextUtils.isEmpty(cityname);
				if (!isHasCity){
					cityname = "";
				}
				lblCity.setText(cityname);
				CldMoreUtil.setWidgetsVisible(isHasCity, lblCity);
			}
			
			// Without a network connection all weather and PM2.5 widgets are hidden, whatever was
			// cached.
			if(!CldNaviUtil.isNetConnected()){
				CldMoreUtil.setWidgetsVisible(false, lblCity, lblDegree, lblPM, lblState, imgIcon, imgPM);
			} 

			// 设置头像状态
			CldMoreUtil.setUserPic(false, imgHeadPortrait);
		}

	}

	// 设置我的车服
	private void setCarServiceLayer(HFLayerWidget layer) {
		// Registers the service buttons, then places the enterprise-store and waybill entries
		// according to which of them the user may see.
		if (layer != null) {
			// 一键呼叫
			CldModeUtils.initLayControl(WIDGET_ID_BTN_KEYCALL, layer,
					"btnAkey", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_GENERATION, layer,
					"btnGeneration", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_CALCULATE, layer,
					"btnCalculate", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_PRICE, layer,
					"btnPrice", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_WIRELESS, layer,
					"btnWireless", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_BLUETOOTH, layer,
					"btnBluetooth", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_ENTERPRICE, layer,
					"btnEnterprisestores", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_WAYBILL, layer,
					"btnWaybill", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_IMG_UPDATE, layer,
					"imgUpdate3", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_LBL_UPDATE, layer,
					"lblUpdate1", mListener);
			HFButtonWidget btnEnterprisestores = (HFButtonWidget) layer.findWidgetById(WIDGET_ID_BTN_ENTERPRICE);
			HFImageListWidget imgEnterprisestores = (HFImageListWidget) layer.findWidgetByName("imgEnterprisestores");
			HFButtonWidget btnWaybill = (HFButtonWidget) layer.findWidgetById(WIDGET_ID_BTN_WAYBILL);
			HFImageListWidget imgWaybill = (HFImageListWidget) layer.findWidgetByName("imgWaybill");
			HFImageWidget imgUpdate3 = (HFImageWidget) layer.findWidgetById(WIDGET_ID_IMG_UPDATE);
			HFLabelWidget lblUpdate1 = (HFLabelWidget) layer.findWidgetByName("lblUpdate1");
			
			HFWidgetBound bound_btnEnterprisestores = btnEnterprisestores.getBound();
			HFWidgetBound bound_imgEnterprisestores = imgEnterprisestores.getBound();
			HFWidgetBound bound_btnWaybill = btnWaybill.getBound();
			HFWidgetBound bound_imgWaybill = imgWaybill.getBound();
			HFWidgetBound bound_imgUpdate3 = imgUpdate3.getBound();
			HFWidgetBound bound_lblUpdate1 = lblUpdate1.getBound();
			// Derived from the enterprise-store image: its right edge, its left edge, and its
			// right edge minus the badge width. For example, left 40, width 100 and badge width 20
			// give 140, 40 and 120. The last value is the store button's width, used as a shift
			// amount.
			int  imgUpdateRight  = bound_imgEnterprisestores.getLeft() + bound_imgEnterprisestores.getWidth();
			int  imgWaybillLeft  = bound_imgEnterprisestores.getLeft();
			int  imgUpdateLeft  = imgUpdateRight-bound_imgUpdate3.getWidth() ;
			int  btnEnterprisestoresLeft  = bound_btnEnterprisestores.getWidth();
			
			boolean isShowStore = CldCompanyStoreUtil.isShowEnterpriseStore();
			boolean isShowWayBill = CldWayBillUtil.isLoginAndJoinGroup();
			
			// With neither optional entry the list layer is 430 high and the background is scaled
			// 360; with either entry they are 610 and scaled 540.
			if (!isShowStore && !isShowWayBill) {
				CldFeedbackUtils.setListLayerHeight(430, layer);
				setHeight(CldModeUtils.getScaleY(360),
						layer.findWidgetByName("imgBGOwner"));

			} else {
				CldFeedbackUtils.setListLayerHeight(610, layer);
				setHeight(CldModeUtils.getScaleY(540),
						layer.findWidgetByName("imgBGOwner"));
			}
			
			if (isShowStore) {
				CldModeUtils.setWidgetVisible(true, layer.findWidgetByName("btnEnterprisestores"),
						layer.findWidgetByName("imgEnterprisestores"));
			} else {
				CldModeUtils.setWidgetVisible(false, layer.findWidgetByName("btnEnterprisestores"),
						layer.findWidgetByName("imgEnterprisestores"));
			}
			if (isShowWayBill) {
				if (isShowStore) {					
					// The waybill widgets are shifted only while the button is still at left 0, so
					// rebinding the layer does not shift them again. For example, a store button
					// 200 wide moves the button, image, badge and label each 200 to the right.
					if (bound_btnWaybill.getLeft() == 0 ) {
						bound_btnWaybill.setLeft(bound_btnWaybill.getLeft() + btnEnterprisestoresLeft);
						bound_imgWaybill.setLeft(bound_imgWaybill.getLeft() + btnEnterprisestoresLeft);
						bound_imgUpdate3.setLeft(bound_imgUpdate3.getLeft() + btnEnterprisestoresLeft);
						bound_lblUpdate1.setLeft(bound_lblUpdate1.getLeft() + btnEnterprisestoresLeft);
					}
				} else {
					// With the store hidden, the waybill entry takes the store's slot: the button
					// at 0, its image at the store image's left, and the badge and label at the
					// store image's right edge minus the badge width.
					bound_btnWaybill.setLeft(0);
					bound_imgWaybill.setLeft(imgWaybillLeft);
					bound_imgUpdate3.setLeft(imgUpdateLeft);
					bound_lblUpdate1.setLeft(imgUpdateLeft);
				}
				btnWaybill.setBound(bound_btnWaybill);
				imgWaybill.setBound(bound_imgWaybill);
				imgUpdate3.setBound(bound_imgUpdate3);
				lblUpdate1.setBound(bound_lblUpdate1);
			}
			if (isShowWayBill) {
				CldModeUtils.setWidgetVisible(true, layer.findWidgetByName("btnWaybill"));
				// The badge shows only for a positive count and is capped in text: 150 shows "99"
				// and 5 shows "5".
				if (CldWayBillUtil.getNoRedNum() > 0) {
					CldModeUtils.setWidgetVisible(true, layer.findWidgetByName("imgUpdate3"),
							layer.findWidgetByName("lblUpdate1"));
					((HFLabelWidget)layer.findWidgetByName("lblUpdate1")).setText(CldWayBillUtil.getNoRedNum() > 99 ? "99" : CldWayBillUtil.getNoRedNum() + "");
				} else {
					CldModeUtils.setWidgetVisible(false, layer.findWidgetByName("imgUpdate3"),
							layer.findWidgetByName("lblUpdate1"));
				}
			} else {
				CldModeUtils.setWidgetVisible(false, layer.findWidgetByName("btnWaybill"),
						layer.findWidgetByName("imgUpdate3"),
						layer.findWidgetByName("lblUpdate1"));
			}
		}
	}

	/**
	 * Reads the bound, changes only its height and writes it back so the new height takes effect.
	 */
	private void setHeight(int height, HFBaseWidget mWidget) {
		HFWidgetBound mBound = mWidget.getBound();
		mBound.setHeight(height);
		mWidget.setBound(mBound);
	}

	private void setToolsLayer(HFLayerWidget layer) {
		if (layer != null) {
			CldModeUtils.initLayControl(WIDGET_ID_BTN_OFFMAP, layer,
					"btnOfflineMaps", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_METRO, layer,
					"btnSubwayMap", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_COLLECT, layer,
					"btnFavorites", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_QR, layer,
					"btnFlicking", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_CARPARAM, layer,
					"btnWagonparameter", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_CHECKCAR, layer,
					"btnCheckcar", mListener);
			//离线地图更新小红点
			HFImageWidget imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgUpdate");
			// The dot shows when a map update exists, unless the offline-map button was tapped
			// earlier in this instance.
			boolean isUpdate = CldMapmgrUtil.hasUpdate();
			if (imgUpdate != null) {
				imgUpdate.setVisible(isUpdate);
				if(isClickOffMapIcon) imgUpdate.setVisible(false);
			}

		}

	}

	private void setSetUpLayer(HFLayerWidget layer) {
		if (layer != null) {
			// Registers the settings-group buttons, then shows the activity row and resizes and
			// moves the rows depending on whether a web activity exists.
			CldModeUtils.initLayControl(WIDGET_ID_BTN_ACTIVITY, layer,
					"btnActivity", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_SET, layer, "btnSetUp",
					mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_FEEDBACK, layer,
					"btnFeedback", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_EXITAPP, layer,
					"btnSignout", mListener);
			
			HFImageWidget imgGift = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgGift");
			HFLabelWidget lblGift = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblGift");
			HFButtonWidget btnActivity = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnActivity");
			HFImageWidget imgActivity = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgActivity");
			HFLabelWidget lblActivity = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblActivity");
			HFImageWidget imgAn = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn");
			imgUpdate2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgUpdate2");
			HFButtonWidget btnSetUp = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnSetUp");
			HFImageWidget imgSetUp = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgSetUp");
			HFLabelWidget lblSetUp = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSetUp");
			HFImageWidget imgAn1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn1");
			HFButtonWidget btnFeedback = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnFeedback");
			HFImageWidget imgFeedback = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgFeedback");
			HFLabelWidget lblFeedback = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblFeedback");
			HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn2");
			HFButtonWidget btnSignout = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnSignout");
			HFImageWidget imgSignout = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgSignout");
			HFLabelWidget lblSignout = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSignout");
			HFImageWidget imgAn3 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn3");
			HFImageWidget imgBGSetUp = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBGSetUp");
			boolean hasWebActivity = CldKLogoAPI.getInstance().hasWebActivity();
			
			// The whole activity row, including its dot, follows hasWebActivity.
			CldModeUtils.setWidgetVisible(hasWebActivity, 
						imgGift, lblGift, btnActivity, imgActivity, lblActivity, imgUpdate2, imgAn);
			// The dot follows isShowMHot for the title, and the title is cut to at most 8
			// characters before it is measured.
			if (hasWebActivity && lblGift != null && lblActivity != null && imgGift != null) {
				String title = CldKLogoAPI.getInstance().getActEnterTitle(CldKLogoAPI.CldActivityPage.MOREPAGE);
				CldModeUtils.setWidgetVisible(CldPopularizeUtil.isShowMHot(title), imgUpdate2);
				if (!TextUtils.isEmpty(title)) {
					if (title.length() > 8) {
						title = title.substring(0, 8);
					}
					Paint mPaint = ((TextView) lblGift.getObject()).getPaint();
					float mTextWidth = mPaint.measureText(title);
					HFWidgetBound lblGiftBound = lblGift.getBound();
					int mBaseRight = lblGiftBound.getLeft() + lblGiftBound.getWidth();
					final int mDivider = CldModeUtils.getScaleX(5);
					HFWidgetBound img_gif = imgGift.getBound();
					// The icon's right edge ends one divider short of where the measured text
					// begins, counted back from the label's right edge. For example, label left
					// 100 and width 300, text width 120, icon width 30 and divider 5 give an icon
					// left of 400 - 120 - 30 - 5 = 245.
					img_gif.setLeft((int) (mBaseRight - mTextWidth - img_gif.getWidth() - mDivider));
					imgGift.setBound(img_gif);
					lblGift.setText(title);
				}
				// An empty title hides the gift icon and label.
				CldModeUtils.setWidgetVisible(!TextUtils.isEmpty(title), imgGift, lblGift);
			}
			
			int mheight = btnSetUp == null ? 0 : btnSetUp.getBound().getHeight();
			if (imgBGSetUp != null) {
				HFWidgetBound bound = imgBGSetUp.getBound();
				// The background covers 4 button rows with an activity and 3 without; mheight is 0
				// when the settings button is missing.
				bound.setHeight(hasWebActivity ? mheight * 4 : mheight * 3);
				imgBGSetUp.setBound(bound);
			}
			
			int top_activity = imgBGSetUp == null ? 0 : imgBGSetUp.getBound().getTop();
			int top_setup = btnSetUp == null ? 0 : btnSetUp.getBound().getTop();

			// The rows move by 0 when the activity row exists, or up by one row height when it
			// does not. The gap test means they move up only while the settings button still sits
			// more than scaled 90 below the background top. With a row height of 90 and a gap of
			// 180, the rows move up to a gap of 90, and later rebinds leave them there.
			int i = hasWebActivity ? 0 : -mheight;
			int top_dis = CldModeUtils.getScaleY(90);
			if(hasWebActivity || (top_setup - top_activity) > top_dis){
				resetWidgetTop(i, btnSetUp, imgSetUp, lblSetUp, imgAn1);
				resetWidgetTop(i, btnFeedback, imgFeedback, lblFeedback, imgAn2);
				resetWidgetTop(i, btnSignout, imgSignout, lblSignout, imgAn3);
			}
		
		}
	}

	/**
	 * Same badge update as updateMoreTitle, without the log; triggered by MSG_ID_M_NEW_MSG_COUNT.
	 */
	private void updateMsgCount() {
		if (lblUpdate == null || imgUpdate1 == null) {
			return;
		}
		int count = CldKMessageUtil.getInstance().getNewMessageCount(); // 消息条数
		CldMoreUtil.setWidgetsVisible(count > 0, imgUpdate1, lblUpdate);
		lblUpdate.setText(count + "");
	}

	// OnCtrlClickListener
	private class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		/**
		 * Login callback passed to clickUserCenter. The result is handled on the main looper,
		 * whichever thread delivers it, and errCode is ignored.
		 */
		class ICldLoginStateListener implements
				CldKAccountUtil.ICldLoginModeListener {

			@Override
			public void onLoginResult(int errCode) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						CldProgress.cancelProgress();
						// Returns to mode "M" before re-fetching the avatar and refreshing, so
						// this page shows the new login state.
						HFModesManager.returnToMode("M");

						CldMoreUtil.startUserPitThread(); // 获取头像
						CldMoreUtil.isShowBindMobile(); // 绑定手机检测
						updateListView();
					}

				});
			}

			@Override
			public void onReturnResult() {
				HFModesManager.returnMode();

			}
		}

		@Override
		public void onClick(HFBaseWidget sender) {
			// Dispatches on the widget ids registered in initControls and in the group layer
			// setters.
			switch (sender.getId()) {

			// 消息
			case WIDGET_ID_BTN_MSG:
				// Handled by the local handler, which shows progress and then asks for enterprise
				// messages.
				handler.sendEmptyMessage(MSG_ID_ENTERPRISE_MESSAGE);
				break;

			// 返回
			case WIDGET_ID_BTN_BACK:
				CldProgress.cancelProgress();
				// The handler is dropped before leaving, so any queued refresh for this page does
				// nothing.
				clearGPSHandler();
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_IMG_USERHEAD:
				// For a logged-in user, sets the statGuideFirstShow flag before the user-centre
				// action runs.
				if(CldKAccountUtil.getInstance().isLogined()){
					CldSetting.put("statGuideFirstShow", true);
				}
				CldMoreUtil.clickUserCenter(new ICldLoginStateListener());
				break;

	        case WIDGET_ID_BTN_KEYCALL:
				CldMoreUtil.clickAkeyCall();
				CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_MValue");
				CldNvStatistics.onEvent("eMore_CarServer", "eCarServer_Akeycall");
				break;

			case WIDGET_ID_BTN_GENERATION:
				// The enum key string of each service is passed as the nearby-search keyword; each
				// tap also records a statistics event.
				CldMoreUtil.searchService_LocNear(HYService.SERVICE_STATION.key);
				CldNvStatistics.onEvent("eMore_CarServer", "eCarServer_Station");
				break;

			case WIDGET_ID_BTN_CALCULATE:
				CldMoreUtil.searchService_LocNear(HYService.SERVICE_REPAIR.key);
				CldNvStatistics.onEvent("eMore_CarServer", "eCarServer_Repair");
				break;

			case WIDGET_ID_BTN_PRICE:
				CldMoreUtil.searchService_LocNear(HYService.SERVICE_GAS.key);
				CldNvStatistics.onEvent("eMore_CarServer", "eCarServer_Gas");
				break;

			case WIDGET_ID_BTN_WIRELESS:
				CldMoreUtil.searchService_LocNear(HYService.SERVICE_WHEEL.key);
				CldNvStatistics.onEvent("eMore_CarServer", "eCarServer_Wheel");
				break;

			case WIDGET_ID_BTN_BLUETOOTH:
				CldMoreUtil.searchService_LocNear(HYService.SERVICE_CHECK.key);
				CldNvStatistics.onEvent("eMore_CarServer", "eCarServer_Check");
				break;

			case WIDGET_ID_BTN_ENTERPRICE:
				// Checks the network first; with no authorised store corps, a toast is shown
				// instead of opening the store mode.
				if (!CldNaviUtil.isNetConnected()) {
					CldModeUtils.showToast(R.string.common_network_abnormal);
					break;
				}
				Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeY16.class);
				if (CldKDeliveryAPI.getInstance().getAuthStoreCorpList().size() > 0) {
					intent.putExtra("enterprise_store", true);
					HFModesManager.createMode(intent);
				} else {
					
					CldModeUtils.showToast("你已被移出车队");
				
				}

				break;
			case WIDGET_ID_BTN_WAYBILL:
				if (CldWayUtil.checkNet()) {
					CldWayBillUiUtil.jumpToY24();
				}
				break;

			case WIDGET_ID_BTN_OFFMAP:
				// The flag is set and the list refreshed before the map mode opens, so the update
				// dot is already hidden on return.
				isClickOffMapIcon = true;
				updateListView();
				HFModesManager.createMode(CldModeD1.class);
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Offmap");
				break;

			case WIDGET_ID_BTN_METRO:
				HFModesManager.createMode(CldModeM21A.class);
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_OffenAddress");
				break;

			case WIDGET_ID_BTN_COLLECT:
				// With at least one favourite, the favourites list opens; otherwise the
				// address-adding mode opens with isAdress set to true.
				if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
					HFModesManager.createMode(CldModeM4.class);
				} else {
					Intent intent46 = new Intent();
					intent46.putExtra("isAdress", true);
					intent46.setClass(getContext(), CldModeM46.class);
					HFModesManager.createMode(intent46, MODE_PRIVATE);
				}
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Collect");
				break;

			case WIDGET_ID_BTN_QR:
				HFModesManager.createMode(CldModeM9.class, 3);
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Qr");
				break;

			case WIDGET_ID_BTN_CARPARAM:
				 Intent mintent = new Intent(getContext(), CldModeY1_M.class);
				 mintent.putExtra("KEY_Y1_TRUCKPARAM_HASSET", true);
				HFModesManager.createMode(mintent);
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Carparam");
				break;

			case WIDGET_ID_BTN_CHECKCAR:
				// The car query needs an Activity; the statistics event is recorded even when none
				// is attached.
				if (getActivity() != null) {
					CldAccreditQueryCarUtil.accreditQueryCar(getActivity());
				}
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Checkcar");
				break;

			case WIDGET_ID_BTN_SET:
				HFModesManager.createMode(CldModeM2.class,
						MODE_PRIVATE);
				break;

			case WIDGET_ID_BTN_FEEDBACK:
				CldFeedbackUtils.createFeedback_AppFeedback();
				break;

			case WIDGET_ID_BTN_ACTIVITY:
				// Marks the activities as seen and hides the dot straight away, without waiting
				// for a rebind.
				CldPopularizeTipsUtil.setSeeMoreActDot();
				CldModeUtils.setWidgetVisible(false, imgUpdate2);
				HFModesManager.createMode(CldModeM1.class,
						MODE_PRIVATE);
				break;

			case WIDGET_ID_BTN_EXITAPP:
				CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

					// Shuts down the navigation manager and stops map refreshes before the app
					// exits.
					@Override
					public void onSure() {
						CldNaviManager.getInstance().unInit();
						HPGLRenderer.setMapUpdateEnable(false); // 禁止地图刷新
						CldStartUpUtil.exitApp(getContext());
					}

					@Override
					public void onCancel() {
					}

				};
				CldPromptDialog.createPromptDialog(
						HFModesManager.getCurrentContext(),
						"确定要关闭马蹄圈？", "",
						"确认",
						"取消", listener);
				break;
			default:
				break;
			}
		}
	}

	// OnMessageListener && onMessageProc 专门处理消息
	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Login, session and avatar messages restart the avatar thread and rebuild the layers;
			// weather and PM2.5 results set the flags that setUserCenterLayer reads.
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_L2_AUTO_LOGIN_SUCCESS:
				CldMoreUtil.startUserPitThread();
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_L2_AUTO_LOGIN_FAILED:
				CldMoreUtil.startUserPitThread();
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_L1_DL_USERPHOTO_SUCCESS:
				CldMoreUtil.startUserPitThread();
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_UNREAD_TASK_COUNT_SECCESS:
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_DISPLAY_REFRESH:
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_SESSION_INVAILD:
				CldMoreUtil.startUserPitThread();
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_M9_QR_PALN_ROUTE:
				CldProgress.cancelProgress();
				// The message object must be a String holding the route line passed to route
				// planning.
				String line = (String) msg.obj;
				CldQrScanShare.startPlanRoute(getContext(), line); // 规划路径
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_LOAD_PIC_FAILED:
				CldLog.p("LOAD_PIC_FAILED---");
				// Failure and success call the same avatar helper with opposite flags.
				CldMoreUtil.setUserPic(true, imgHeadPortrait);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_LOAD_PIC_SUCCESS:
				CldLog.p("LOAD_PIC_SUCCESS---");
				CldMoreUtil.setUserPic(false, imgHeadPortrait);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C5_OPEN_WIFIAPOP_CONNECT:
				CldLog.p("WIFIAPOP_CONNECT---Open");
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_WEATHER_SUCCESS:
				// Setting the flag before the refresh makes the rebuilt user-centre layer use the
				// cached weather.
				mLoadWeather = true;
				updateListView();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_WEATHER_FAILED:
				mLoadWeather = false;
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_PM25_SUCCESS:
				mLoadPM25 = true;
				updateListView();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_PM25_FAILED:
				mLoadPM25 = false;
				updateListView();
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_FAIL:
				CldProgress.cancelProgress();
				break;
				
			case CldModeUtils.CLDMessageId.MSG_ID_M_NEW_MSG_COUNT:
				updateMsgCount();
				break;
             case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_ONLYCALLMSG_SUCCESS:
            	 CldProgress.cancelProgress();
            	 // Returns to mode "A" before pushing the call-navigation message.
            	 HFModesManager.returnToMode("A");
            	 CldCallNaviUtil.PushCallNaviMsg();
            	 
            	 break;
			default:
				break;
			}
		}
	}

	// list dialog item点击
	private class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget hControl, HFLayerWidget layer,
				int groupIndex) {

		}
	}

	/** 适配器 */
	public class HMIMoreAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public View getChildData(int groupIndex, int childIndex, View childView) {
			return null;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			return COUNT_LIST;
		}

		@Override
		public View getGroupData(int groupIndex, View groupView) {
			final HFLayerWidget layer = (HFLayerWidget) groupView;
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			layer.requestFocus();

			if (groupIndex == 0) { // 用户中心
				setUserCenterLayer(layer);
			} else if (groupIndex == 1) { // 我的车服
				setCarServiceLayer(layer);
			} else if (groupIndex == 2) { // 工具箱
				setToolsLayer(layer);
			} else if (groupIndex == 3) { // 设置
				setSetUpLayer(layer);
			}

			return groupView;
		}

	}

	// 捕获键盘事件
	@Override
	protected boolean onMessageProc(
			HPWidgetEvent.HPWidgetEventArgument eventArgs) {
		// Only release of the back key (subtype 2) is consumed; other keys and subtypes return
		// false.
		if (eventArgs.eventType == 1) { // 按键事件
			HPWidgetEvent.HPWidgetKeyArgument event = eventArgs
					.getKeyEventArgs();
			switch (event.keyCode) {
			case KeyEvent.KEYCODE_BACK: // 返回键
				switch (eventArgs.eventSubtype) {

				case 2: // 按键抬起
					CldProgress.cancelProgress();
					HFModesManager.returnMode();
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Each constant's key string is the keyword for the nearby search started by the matching
	 * car-service button.
	 */
	private enum HYService {
		SERVICE_STATION("配货站"), SERVICE_REPAIR("汽车维修"), SERVICE_GAS("加气站"), SERVICE_WHEEL(
				"轮胎维修"), SERVICE_CHECK("超限检查站");
		private String key;

		HYService(String key) {
			this.key = key;
		}
	}

	/** 取控件在屏幕的位置 */
	private int[] getLocationOnScreen(View v) {
		// A null view leaves {0, 0}; in onScroll that gives Y 0, which is not above titleHeight,
		// so the widget counts as scrolled under the title.
		int[] location = new int[2];
		if (v != null) {
			v.getLocationOnScreen(location);
		}
		return location;
	}

	@Override
	protected boolean initLayers() {
		// Bound here so that checkShowStarGuide can find the guide by WIDGET_ID_LAY_GUIDE.
		bindLayer(WIDGET_ID_LAY_GUIDE, "layGuide11", false);
		return false;
	}
	
	
	/**
	 * Adds moveHeight to the top of each argument that is an HFBaseWidget, skipping nulls and any
	 * other objects; a negative value moves widgets up.
	 */
	private void resetWidgetTop(int moveHeight, Object... baseWidgets) {
		for (Object mWidget : baseWidgets) {
			if (mWidget != null && mWidget instanceof HFBaseWidget) {
				HFBaseWidget mBaseWidget = (HFBaseWidget) mWidget;
				HFWidgetBound mBound = mBaseWidget.getBound();
				mBound.setTop(mBound.getTop() + moveHeight);
				mBaseWidget.setBound(mBound);
			}
		}
	}
	
	/**
	 * On each scroll callback, picks the title state from where the avatar and the login label sit
	 * relative to titleHeight.
	 */
	class MoreScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			boolean isImgHeadVisible = true;
			boolean isLblLoginVisible = true;

			if (imgHeadPortrait != null) {
				View view_img = imgHeadPortrait.getObject();
				// A widget counts as visible while its on-screen Y exceeds titleHeight; for
				// example, an avatar at Y 150 with titleHeight 70 gives state 1.
				isImgHeadVisible = getLocationOnScreen(view_img)[1] > titleHeight;
			}

			if (lblLogin != null) {
				View view_lbl = lblLogin.getObject();
				isLblLoginVisible = getLocationOnScreen(view_lbl)[1] > titleHeight;
			}
			
			Button mBtnLeft = (Button) btnLeft.getObject();
			Button mBtnRight = (Button) btnRight.getObject();
			// Fetched on every scroll callback but applied only in state 3.
			Drawable drawable = HFModesManager.getDrawable(47640);
			if (isImgHeadVisible) {
				mScrollState = 1;
				CldLog.p("onScroll---标题透明");
				mBtnLeft.setBackgroundDrawable(null);
				mBtnRight.setBackgroundDrawable(null);
				CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
			} else if (isLblLoginVisible) {
				mScrollState = 2;
				CldLog.p("onScroll---标题半透明");
				mBtnLeft.setBackgroundDrawable(null);
				mBtnRight.setBackgroundDrawable(null);
				CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
			} else {
				mScrollState = 3;
				CldLog.p("onScroll---标题不透明");
				mBtnLeft.setBackgroundDrawable(drawable);
				mBtnRight.setBackgroundDrawable(drawable);
				CldModeUtils.setWidgetVisible(false, imgLeft1, imgRight1);
			}
			
			// Re-evaluated on every scroll, so the guide hides as soon as the state leaves 1.
			checkShowStarGuide();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}


}
