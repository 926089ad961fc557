/*
 * Shows a detail panel for one map point: a favorite passed in through the "PoiInfo" bundle, a POI
 * label tapped on the map, or a long-pressed spot. onInit reads the bundle, sets the title and
 * centers the map on the point. It then either fills the panel at once or first runs
 * getDistrictName, whose callback posts MSG_ID_UPDATE_POI so that HMIOnMessageListener rebuilds
 * the panel through displayPoiInfor. The fields poiname, address, poiX and PoiY are shared state:
 * onInit, the POI-tap branch and the district callback write them, and every panel rebuild reads
 * them. onClose restores the search markers and removes this mode's listener from the shared
 * geocoder.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：  //地图点击后选中Poi 和聚合点 支持页面
 * @ CldModeB41.java
 */
public class CldModeB41 extends BaseHFModeFragment {
	/**
	 * Widget ids registered in initControls and matched in HMIOnCtrlClickListener.onClick, so the
	 * two values must stay distinct.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1; // 返回
	private final int WIDGET_ID_BTN_CLOSE = 2; // 关闭
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	private HFLabelWidget lblTitle;
	private Bundle poiBundle = null;
	private HFLayerWidget layResults = null; //搜索结果列表
	private String address = "";//用于显示Poi详情的地址
	private String poiname = "";//用于显示Poi详情的名称
	private String displayName = "";// 该参数从上一页选中项中的名称
	/**
	 * Coordinates are kept as ints, so fractional parts from the sources are dropped by the casts
	 * where they are assigned.
	 */
	private int poiX = 0;//搜索点的经度
	private int PoiY = 0;//搜索点的维度
	private int poiTypeCode;
	/**
	 * When true, displayPoiInfor passes false as the sixth argument of addSearchDetailLsv,
	 * otherwise true; it turns true once the user taps a POI or long-presses the map in this mode.
	 */
	private boolean isM4 = false; //是否主动触发气泡显示
	/**
	 * Set only when the bundle carries "info"; otherwise it stays null and null is what
	 * addSearchDetailLsv receives.
	 */
	private FavoritePoiInfo favoriteInfo;
	
	
	@Override
	protected String getModeName() {
		return "B4.lay";
	}

	@Override
	protected boolean onInit() {
		// Both setup calls must come first: setMapCenter below needs mMapWidget, and lblTitle is
		// only assigned inside initControls.
		initMapView(); //获取地图的view
		initControls();
		super.setOnMessageListener(new HMIOnMessageListener());
		
		poiBundle = getIntent().getBundleExtra("PoiInfo");
		if(poiBundle != null && poiBundle.containsKey("info")){
			favoriteInfo = (FavoritePoiInfo) poiBundle.get("info");
			// Without a location, poiX and PoiY stay 0, so the map is centered on (0, 0).
			if(favoriteInfo.location!=null){
				poiX=(int) favoriteInfo.location.longitude;
				PoiY=(int) favoriteInfo.location.latitude;
			}
			poiname = favoriteInfo.name;
			address = favoriteInfo.address;
			displayName = favoriteInfo.displayName;
		}
		// A missing bundle gives isM4 false and a type code of 0.
		isM4 = poiBundle != null && poiBundle.getBoolean("isM4", false);
		poiTypeCode = poiBundle == null ? 0 : poiBundle.getInt("poiTypeCode");
		
		// The title falls back from poiname to displayName to the fixed placeholder; in the last
		// case poiname is overwritten so that later rebuilds show the same text.
		if (!TextUtils.isEmpty(poiname)) {
			lblTitle.setText(poiname);
		} else if (!TextUtils.isEmpty(displayName)) {
			lblTitle.setText(displayName);
		} else {
			poiname = "地图上的点";
			lblTitle.setText(poiname);
		}
		HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
		hpPoint.x = poiX;
		hpPoint.y = PoiY;
		setMapCenter(poiX, PoiY, false);
		// With no address yet, the panel waits for the asynchronous district lookup, whose
		// callback triggers the display through MSG_ID_UPDATE_POI.
		if (TextUtils.isEmpty(address)) {
			getDistrictName(hpPoint);
		}else {
			displayPoiInfor(address, poiname, poiX, PoiY);
		}
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Rebuilds the panel from the shared fields, so it shows the last point stored in poiname,
		// address, poiX and PoiY.
		displayPoiInfor(address, poiname, poiX, PoiY);
		// 设置搜索结果显不显示
		CldSearchResultUtil.setSearchMarkerShowVisible(false);
		// 画比例尺
		onUpdate();
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		CldWaterManager.setVisible(true);
		// 刷新实况显示
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}
	
	/**
	 *  获取地图的view
	 */
	private void initMapView() {
		mMapWidget = this.getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// mMapView stays null when no map widget is available; reTurnToA dereferences it.
			mMapView.setCursorMode(1);
			CldSearchResultUtil.setSearchMarkerShowVisible(false);
		}
	}

	@Override
	public void onStop() {
		CldWaterManager.setVisible(false);
		CldSearchResultUtil.setSearchMarkerShowVisible(false);
		super.onStop();
	}

	@Override
	protected boolean onClose() {
		// Undoes the marker hiding done in initMapView, onReEnter and onStop, and drops stored
		// search results.
		CldWaterManager.setVisible(false);
		// 设置搜索结果显示
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		CldSearchResultUtil.clearSearchResultData();
		// 释放共享反查对象上的监听
		CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(null);
		return super.onClose();
	}
	
	@Override
	protected boolean initControls() {
		// One listener instance serves both the common controls and the two buttons; onClick tries
		// the common handler first.
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		// 初始化公共控件
		CldModeUtils.initCommonControls(this, mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true, true);
		// These lookups must happen here because onInit writes lblTitle and displayPoiInfor reads
		// the layer's height.
		layResults = this.getLayer("layResults");
		lblTitle = this.getLabel("lblTitle");
		// 刷新实况显示
		CldKclanUtil.initTmcSwitch(this);
		return true;
	}

	@Override
	protected boolean onUpdate() {
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		return super.onUpdate();
	}


	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * 
	 * 方法描述：地图点触发选中点的详情页面显示 <br>
	 * 输入：String address:点地址 <br>
	 * String poiname:点名称 <br>
	 * int PoiX,int PoiY：点的经纬度 <br>
	 */
	private void displayPoiInfor(String address, String poiname, int PoiX, int PoiY) {
		// Only searchType 3 builds a CldPoiInfo entry; any other value, for example the default 0,
		// sends an empty list to addSearchDetailLsv.
		int searchType = 0;
		Intent intent = this.getIntent();
		if (intent != null) {
			searchType = intent.getIntExtra("searchType", 0);
		}
		// 存储给后台搜索的点信息，地址，名称
		CldSearchSpec.CldPoiInfo mPoiSpec = null;
		if(searchType==3)   
		{
			mPoiSpec=new CldSearchSpec.CldPoiInfo();
			// An empty poiname falls back to displayName; a null poiname leaves the name unset.
			if (poiname != null) {
				mPoiSpec.name = poiname;
				
				if(TextUtils.isEmpty(mPoiSpec.name)){
					if(!TextUtils.isEmpty(displayName)){
						mPoiSpec.name = displayName;
					}
				}
			}
			if (address != null) {
				mPoiSpec.address = address;
			}
			mPoiSpec.typeCode=poiTypeCode;
			// The parameters are used here, not the fields, which lets the long-press path show a
			// geocoded location without storing it.
			mPoiSpec.location.longitude=PoiX;	//确定经度
			mPoiSpec.location.latitude=PoiY;	//确定纬度	
		}
		List<Object> displayPoiInfo = new ArrayList<Object>();
		if (mPoiSpec != null) {
			displayPoiInfo.add(mPoiSpec);
		}
		//显示详情
		if(isM4) {
			CldPoiSearchUtil.addSearchDetailLsv(layResults, displayPoiInfo,getContext(),layResults.getBound().getHeight(), null, false,-1,favoriteInfo);
		} else {
			CldPoiSearchUtil.addSearchDetailLsv(layResults, displayPoiInfo,getContext(),layResults.getBound().getHeight(), null, true,-1,favoriteInfo);
		}
	}

	/**
	 * Requests position info for the point. On success it replaces address only with a non-empty
	 * district name other than the placeholder, and then posts MSG_ID_UPDATE_POI in every success
	 * case. On failure nothing is posted, so the panel is left as it was.
	 */
	public void getDistrictName(HPDefine.HPWPoint hPoint) {
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, hPoint, getContext(), false, new CldPositonInfos.PisitionListener() {
			@Override
			public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
				if (isSuccessGet && mPositionInfor != null) {
					CldLog.i("DistrictName========" + mPositionInfor.districtName);
					if (!TextUtils.isEmpty(mPositionInfor.districtName)) {
						// Rejecting the placeholder keeps the previous address instead of showing
						// the default title text as the address.
						if (!"地图上的点".equals(mPositionInfor.districtName)) {
							address = mPositionInfor.districtName;
						}
					}
					HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_UPDATE_POI, null, null);
				}
			}
		}, true, false);
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// When the common handler consumes the click, the switch below is skipped.
			if (CldModeUtils.onCommClickHandler(CldModeB41.this, sender.getId(),
					mSysEnv, getResources(), getApplication())) {
				return;
			}
			switch (sender.getId()) {
			// Same steps as the hardware back key in onMessageProc: destroy the water marker, then
			// return.
			case WIDGET_ID_BTN_RETURN:
				// 点击返回事件
				CldWaterManager.destroy();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CLOSE:
				// M1定辅模式判断
				if(CldNvBaseEnv.isEMode()) {
					reTurnToA();
				}
				CldModeUtils.hideALayer();
				// 点击关闭事件
				HFModesManager.exitMode();
				break;
			default:
				break;
			}
		}
	}
	
	private void setMapCenter(int poiX, int poiy, boolean isUpdate) {
		// Declared final because the move-end callback captures it to place the water marker once
		// the animation finishes.
		final HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		wPoint.x = poiX;
		wPoint.y = poiy;
		
		CldMapApi.setZoomLevel(2);
		CldMapApi.setMapCursorMode(1);
		
		// 进入非a模式的清除定位图钉动画
		CldLocationUtil.setPositionDrawable(this, 0);
		// Animates from the current map center to the target; the water marker is positioned only
		// when the move ends, not immediately.
		CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), wPoint, true,
				new CldModeUtils.ISmoothMoveMapListener() {
			@Override
			public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
				CldWaterManager.setWaterPos(wPoint, null);
			}
		});
		
		// 进行动画前判断刷新
		if (isUpdate) {
			mMapWidget.update(true);
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			
			//驾车请求开始回调
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				// The progress toast's cancel action aborts the pending route plan.
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					
					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan(); 
					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				//成功的回调
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				//失败的回调
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI:
				// Moves the map to the tapped label and stores its name and coordinates in the
				// shared fields. The panel itself is rebuilt only when getDistrictName's callback
				// posts MSG_ID_UPDATE_POI.
				isM4 = true;
				CldWaterManager.setVisible(true);
				HPMapAPI.HPMdPoiLabel poiInfo = (HPMapAPI.HPMdPoiLabel) msg.obj;
				final HPDefine.HPWPoint poiPoint = poiInfo.getPoint();
				// 动态移动
				CldMapApi.setMapCursorMode(1);
				// 进入非a模式的清除定位图钉动画
				CldLocationUtil.setPositionDrawable(CldModeB41.this, 0);
				CldModeUtils.smoothMoveMap(CldModeB41.this, CldMapApi.getBMapCenter(), poiPoint, true,
						new CldModeUtils.ISmoothMoveMapListener() {
					@Override
					public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
						CldWaterManager.setWaterPos(poiPoint, null);
					}
				});
				
				poiname = poiInfo.wstrName; // 名字
				poiX = (int) poiPoint.x; // x坐标
				PoiY = (int) poiPoint.y; // y坐标
				lblTitle.setText(poiname);
				
				getDistrictName(poiPoint);
				break;
			//点击屏幕右键上报数据
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_LONG_PRESS:
				// Converts the screen position to world coordinates, starts the water animation at
				// the screen position, and reverse-geocodes the world point; the listener fills
				// title and panel from the first result.
				isM4 = true;
				HPVector2D pressPoint = (HPVector2D) msg.obj;
				final HPDefine.HPWPoint mPoint = CldCoordUtil.screen2World(Math.round(pressPoint.x), Math.round(pressPoint.y));
				//点击地图后所要执行的操作
				//开启镭射水波
				CldWaterManager.startDropAni(pressPoint.x, pressPoint.y, null);
				// 设置镭射点是否显示
				CldWaterManager.setVisible(true);
				// 外传反遍历参数
				CldPositonInfos.PositionInfor mPositionInfor = new CldPositonInfos.PositionInfor();
				mPositionInfor.poiX = mPoint.x; // 经度
				mPositionInfor.poiY = mPoint.y;	// 纬度
				CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
				option.location.longitude = mPoint.x;
				option.location.latitude = mPoint.y;
				/**
				 * 反查结果不过滤
				 */
				option.isFilter = false;
				/**
				 * 设置返回完整的地址
				 */
				option.isFullAddress = true;
				try {
					// The geocoder is shared, so this listener is replaced on every long press and
					// cleared in onClose.
					CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
						@Override
						public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
							// An empty or null result leaves the title and panel unchanged.
							if (result != null && result.getPoiInfos().size() > 0) {
								PoiInfo poiInfo = (PoiInfo) result.getPoiInfos().get(0);
								if (poiInfo != null) {
									
									lblTitle.setText(poiInfo.name);
									// These values go straight to displayPoiInfor without being
									// stored in poiname, address, poiX or PoiY, so onReEnter and
									// MSG_ID_UPDATE_POI still use the point stored before.
									displayPoiInfor(poiInfo.address, poiInfo.name, (int) poiInfo.location.longitude, (int) poiInfo.location.latitude);
								}
							}
						}
						@Override
						public void onGetGeoCodeResult(CldGeoCodeResult geoCodeResult) {}
					});
					// 开启反遍历
					CldGeoCoder.getInstance().reverseGeoCode(option);
				} catch (IllegalSearchArgumentException e1) {
					// 捕捉异常
					e1.printStackTrace();
				}
				break;
			//点击水波后所要执行的本动画
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS:
				// Hit-tests the pressed screen position for a POI label. A label with non-zero x
				// and y is re-posted as MSG_ID_MAP_SINGLE_PRESS_POI, so this same handler
				// processes it; a label where either coordinate is 0 is ignored.
				HPVector2D position = (HPVector2D) msg.obj;
				HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
				pt.x = (long) position.x;
				pt.y = (long) position.y;
				HPMapAPI.HPMdPoiLabel poiLabel = new HPMapAPI.HPMdPoiLabel();
				CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(pt, poiLabel);
				if (poiLabel != null) {
					if (poiLabel.getPoint() != null && poiLabel.getPoint().x != 0 && poiLabel.getPoint().y != 0) {
						HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI, poiLabel, null);
					}
				}
				break;
			//地址解析完成
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_POI:
				CldLog.i("区域地址-------" + address + "poiname--" + poiname + "poix---" + poiX + "poiY---" + PoiY);
				// Runs after getDistrictName has stored the district as address.
				displayPoiInfor(address, poiname, poiX, PoiY);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_SEARCHRESULT:
				CldSearchResultUtil.setSelectImg(0, -1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
				CldLocationUtil.setPositionDrawable(CldModeB41.this, 0);
				break;	
			default:
				break;
			}
		}
	}

	/**
	 * 方法描述：复位A模式<br>
	 * 功能：恢复A模式的地图状态<br>
	 */
	private void reTurnToA() {
		// Reads the current center, switches the cursor mode, then applies the same point again
		// and redraws, so the map stays on the same spot across the switch.
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(1, wPoint); // 取螢幕中心坐标
		mMapView.setCursorMode(0);
		mMapView.setCenter(0, wPoint);
		mMapWidget.update(true);
	}
	
	@Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument evt) {
        // Back-key handling mirrors WIDGET_ID_BTN_RETURN by destroying the water marker before
        // returning; other event types, subtypes and keys go to the base class.
        int type = evt.eventType;
        if (type == 1) { // 在按下或松开键时
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = evt.getKeyEventArgs();
            int keyCode = keyEvent.keyCode;
            int event = evt.eventSubtype;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event == 2) {
                    CldWaterManager.destroy();
                    HFModesManager.returnMode();
                    return true;
                }
            }
        }
        return super.onMessageProc(evt);
    }
}
