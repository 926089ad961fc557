/*
 * Shows one delivery-store point on the map with a bottom card giving its name, distance, address,
 * task status and action buttons. onInit reads the point and waybill data from the launching
 * intent and the waybill cache, binds the widgets, centers the map on the point and fills the card
 * through displayPoiInfor. onReEnter and the MSG_ID_UPDATE_POI message run displayPoiInfor again.
 * Card buttons call the store's phone, advance the store's delivery step or start storing,
 * depending on the store status. The inner message listener lets a long press reverse-geocode a
 * point, lets a tap on a map POI label move the map and card to that POI, and opens mode A2 after
 * a route plan succeeds; poiX, PoiY, poiname and address are shared between these paths.
 */
package com.belbetra.hy.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.hy.ui.waybill.mode.CldWayUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.CldSearchUtils;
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
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;

public class CldModeB4H extends BaseHFModeFragment {
	/**
	 * Widget ids passed to bindLayer and bindControl and matched in HMIOnCtrlClickListener's
	 * switch, so each value must stay distinct.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_CLOSE = 2;
	private final int WIDGET_ID_LAYPOI = 3;
	private final int WIDGET_ID_LAYPOI1 = 4;
	private final int WIDGET_ID_BGIMG = 5;
	private final int WIDGET_ID_BTN_POIDETAIL = 6;
	private final int WIDGET_ID_LB_POINAME = 7;
	private final int WIDGET_ID_LB_POIAREA = 8;
	private final int WIDGET_ID_BTN_POISHARE1 = 9;
	private final int WIDGET_ID_BTN_POISHARE2 = 10;
	private final int WIDGET_ID_BTN_GOHERE = 11;
	private final int WIDGET_ID_BTN_POICOLLECTION = 12;

	private HPSysEnv mSysEnv = null;

	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;

	private HFImageWidget imgBGPOI1;
	private HFButtonWidget btnPoiDetails1;
	private HFImageListWidget imgPoiCollection1;
	private HFLabelWidget lblPoiName1;
	private HFLabelWidget lblPoiArea1;

	private HFButtonWidget btnPoiShare1;
	private HFButtonWidget btnPoiShare2;
	private HFButtonWidget btnGoHere4;
	private HFImageWidget imgGoHere4;
	private HFButtonWidget btnPoiCollection1;

	private Bundle poiBundle = null;
	private FavoritePoiInfo favoriteInfo;
	private HFLabelWidget lblTitle;
	private String waybill = "";
	private String address = "";
	private String poiname = "";
	private String displayName = "";
	private String phonenumber = "";
	private int storestatus = -1;
	/**
	 * World coordinates of the shown point, taken from the favorite's longitude and latitude and
	 * overwritten when a map POI label is tapped; poiTypeCode feeds the card's search spec.
	 */
	private int poiX = 0, PoiY = 0, poiTypeCode;
	/**
	 * Store entry found in the cached task detail by waybill number; it stays null when there is
	 * no cached detail or no waybill.
	 */
	private CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = null;
	private CldSapKDeliveryParam.CldDeliTaskDetail mcldDelitaskDetail = null;

	@Override
	protected String getModeName() {
		return "B4.lay";
	}

	@Override
	protected boolean onInit() {
		// Registers the message listener so map, route-plan and POI-update messages reach
		// HMIOnMessageListener.
		setOnMessageListener(new HMIOnMessageListener());
		// Order matters: initDatas supplies the coordinates and names, and initControls binds the
		// labels and buttons that displayPoiInfor writes to.
		initMapView();
		initDatas();
		initLayers();
		initControls();//初始化控件
		HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
        hpPoint.x = poiX;
        hpPoint.y = PoiY;
		// Passing false skips the immediate widget update; the water marker is placed when the
		// smooth move ends.
		setMapCenter(poiX, PoiY,false);//设置地图中心点
		
		// Title falls back from poiname to displayName to the fixed "point on the map" text, and
		// that text is also stored in poiname so the card's name label shows it.
		if (!TextUtils.isEmpty(poiname)) {
			lblTitle.setText(poiname);
		} else {
			if (!TextUtils.isEmpty(displayName)) {
				lblTitle.setText(displayName);
			}else{
				poiname = "地图上的点";
				lblTitle.setText(poiname);
			}
		}
		displayPoiInfor(address, poiname, poiX, PoiY);
		
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		// The layPOI layer is bound hidden, while layPOI1 and its background image are shown and
		// host the card.
		bindLayer(WIDGET_ID_LAYPOI, "layPOI", false);
		bindLayer(WIDGET_ID_LAYPOI1, "layPOI1", true);
		bindControl(WIDGET_ID_BGIMG, "imgBGPOI1", null);
		imgBGPOI1 = getImage(WIDGET_ID_BGIMG);
		imgBGPOI1.setVisible(true);
		return true;
	}

	@Override
	protected boolean onReEnter() {
		// Re-reads the cached task detail and finds the store again, so the card reflects the
		// cache's current state whenever this mode comes back to the front.
		mcldDelitaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
		mCldDeliTaskStore = CldWayBillDetailUtil.getStoreByWayBill(mcldDelitaskDetail, waybill);
		displayPoiInfor(address, poiname, poiX, PoiY);
		CldSearchResultUtil.setSearchMarkerShowVisible(false);
		onUpdate();
		return super.onReEnter();
	}
	@Override
	public void onResume() {
		// Each resume shows the water marker again and re-runs initTmcSwitch, which onStop does
		// not undo.
		CldWaterManager.setVisible(true);
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}
	

	/**
	 * 初始化地图
	 */
	private void initMapView() {
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// Cursor mode 1 is also set by setMapCenter and switched back to 0 by reTurnToA.
			mMapView.setCursorMode(1);
			CldSearchResultUtil.setSearchMarkerShowVisible(false);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// The "PoiInfo" bundle carries a FavoritePoiInfo under "info" and an int under
		// "poiTypeCode"; without the "info" key the point stays at 0,0 with empty names.
		poiBundle = getIntent().getBundleExtra("PoiInfo");
		if (poiBundle != null && poiBundle.containsKey("info")) {
			favoriteInfo = (FavoritePoiInfo) poiBundle.get("info");
			if (favoriteInfo.location != null) {
				// The int cast drops any fraction, so a longitude of 1234.9 is stored as 1234.
				poiX = (int) favoriteInfo.location.longitude;
				PoiY = (int) favoriteInfo.location.latitude;
			}
			poiname = favoriteInfo.name;
			address = favoriteInfo.address;
			displayName =favoriteInfo.displayName;
		}
		// phone is what both share buttons dial, and waybill is the key used to find the store in
		// the cached detail.
		storestatus = getIntent().getIntExtra("storestatus", -1);
		phonenumber = getIntent().getStringExtra("phone");
		waybill = getIntent().getStringExtra("waybill");
		// Bundle.getInt returns 0 for a missing key, so poiTypeCode is 0 both without a bundle and
		// without that key.
		poiTypeCode = poiBundle == null ? 0 : poiBundle.getInt("poiTypeCode");
		mcldDelitaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
		if (mcldDelitaskDetail != null && !TextUtils.isEmpty(waybill)) {
			mCldDeliTaskStore = CldWayBillDetailUtil.getStoreByWayBill(mcldDelitaskDetail, waybill);
		}

	}
	
    @Override    
    public void onStop() {
		// Stopping hides the water marker and the search markers; onClose later makes the search
		// markers visible again.
		CldWaterManager.setVisible(false);
		CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onStop();        
    }

	@Override
	protected boolean onClose() {
		CldWaterManager.setVisible(false);
		// Closing restores search marker visibility and clears the stored search results, unlike
		// onStop, which only hides them.
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		CldSearchResultUtil.clearSearchResultData();
		return super.onClose();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		// Binds the shared controls with the same listener; its onClick offers every click to
		// onCommClickHandler before this mode's own ids.
		CldModeUtils.initCommonControls(this, mClickListener);

		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true, true);
		// Name, area and detail are bound without a listener; the detail button is disabled below
		// and serves only to show the status text.
		bindControl(WIDGET_ID_LB_POINAME, "lblPoiName1");
		bindControl(WIDGET_ID_LB_POIAREA, "lblPoiArea1");
		bindControl(WIDGET_ID_BTN_POIDETAIL, "btnPoiDetails1");
        bindControl(WIDGET_ID_BTN_POISHARE1, "btnPoiShare1", mClickListener);
        bindControl(WIDGET_ID_BTN_POISHARE2, "btnPoiShare2", mClickListener);
        bindControl(WIDGET_ID_BTN_GOHERE, "btnGoHere4", mClickListener);
        bindControl(WIDGET_ID_BTN_POICOLLECTION, "btnPoiCollection1", mClickListener);
        
		btnPoiDetails1 = getButton(WIDGET_ID_BTN_POIDETAIL);
		btnPoiCollection1 = getButton(WIDGET_ID_BTN_POICOLLECTION);		
		lblPoiName1 = getLabel(WIDGET_ID_LB_POINAME);
		lblPoiArea1 = getLabel(WIDGET_ID_LB_POIAREA);

		btnPoiShare1 = getButton(WIDGET_ID_BTN_POISHARE1);
		btnPoiShare2 = getButton(WIDGET_ID_BTN_POISHARE2);
		
		btnGoHere4 = getButton(WIDGET_ID_BTN_GOHERE);
		
		// The image, image list and title are looked up by layout name rather than by a bound id.
		imgGoHere4 = getImage("imgGoHere4");
		
		imgPoiCollection1 = getImageList("imgPoiCollection1");
		
		lblTitle = getLabel("lblTitle");
		btnPoiDetails1.setEnabled(false);
		
		CldKclanUtil.initTmcSwitch(this);
		return true;
	}

	@Override
	protected boolean onUpdate() {
		// Each update redraws the map scale before refreshing the map widget.
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		return super.onUpdate();
	}
	
	
	

	/**
	 * 送货的导航按钮点击
	 */
	private void goNext() {
		if (!TextUtils.isEmpty(mCldDeliTaskStore.storestatus + "")) {
			// Store status 0 and 3 both hand the freshly cached detail and this store to
			// clickStoreButton, status 1 calls clickDoneStore, and any other status does nothing.
			switch (mCldDeliTaskStore.storestatus) {
			case 0:
				CldWayBillUiUtil.clickStoreButton(CldWayBillCacheUtil.getmCldDeliTaskDetail(), mCldDeliTaskStore);
				break;
			case 1:
				CldWayUtil.clickDoneStore();
				break;
			case 3:
				CldWayBillUiUtil.clickStoreButton(CldWayBillCacheUtil.getmCldDeliTaskDetail(), mCldDeliTaskStore);
				break;
			}
		}
	}

	/**
	 * 在地图上显示POI信息
	 */
	private void displayPoiInfor(String address, String poiname, int PoiX, int PoiY) {
		// searchType defaults to 0 when there is no intent or no such extra.
		Intent intent = getIntent();
		int searchType = 0;
		if (intent != null) {
			searchType = intent.getIntExtra("searchType", 0);
		}

		CldSearchSpec.CldPoiInfo mPoiSpec = null;
		// For searchType 3 the card data comes from the arguments; an empty name falls back to
		// displayName, and the coordinates go into the spec's location.
		if (searchType == 3) {
			mPoiSpec = new CldSearchSpec.CldPoiInfo();
			if (poiname != null) {
				mPoiSpec.name = poiname;
				if(TextUtils.isEmpty(mPoiSpec.name) && !TextUtils.isEmpty(displayName)){
					mPoiSpec.name = displayName;
				}
			}
			if (address != null) {
				mPoiSpec.address = address;
			}
			mPoiSpec.typeCode = poiTypeCode;
			mPoiSpec.location.longitude = PoiX;
			mPoiSpec.location.latitude = PoiY;
		}
		
		String distanceStr = "";
		// With no stored distance, the text is computed from the current location to (PoiX, PoiY)
		// and stays empty until the first location fix has succeeded.
		if (mPoiSpec.distance == 0) {
			if(!CldNaviCtx.isFirstLocSuccess()){
				distanceStr = "";
			}else{
				distanceStr = CldSearchUtils.getDistance(PoiX, PoiY);
			}
			// A point at the user's own position shows as one meter instead of zero.
			if (distanceStr.equals("0米")) {
				distanceStr = "1米";
			}
		} else { // 计算距离
			// With a stored distance, the spec's own value is formatted by getDistanceByLoc, again
			// only after the first location fix.
			if ((PoiX > 0 && PoiY > 0)
					|| !CldSearchUtils.getDistance(PoiX, PoiY).equals(mPoiSpec.distance + "")) {
				if(!CldNaviCtx.isFirstLocSuccess()){
					distanceStr = "";
				}else{
					distanceStr = CldModeUtils.getDistanceByLoc(mPoiSpec.distance, false);
				}
				
			}
		}

		lblPoiName1.setText(mPoiSpec.name);
		// The area label becomes distance, three spaces and address; or distance alone; or address
		// alone; when both are empty it keeps its previous text.
		if (!TextUtils.isEmpty(distanceStr)) {
			if (!TextUtils.isEmpty(mPoiSpec.address)) {
				lblPoiArea1.setText(distanceStr + "   " + mPoiSpec.address);
			} else {
				lblPoiArea1.setText(distanceStr);
			}
		} else {
			if (!TextUtils.isEmpty(mPoiSpec.address)) {
				lblPoiArea1.setText(mPoiSpec.address);
			}
		}
		// The status text turns red only when it equals the "unfinished" text and the task status
		// is 4; every other case uses the default gray.
		String statustext = CldWayBillDetailUtil.getStatusText(mcldDelitaskDetail, mCldDeliTaskStore);
		if (!TextUtils.isEmpty(statustext) && statustext.equals("未完成") && mcldDelitaskDetail.status == 4) {
			int redcolor = Color.parseColor("#ff5858");
			((Button)btnPoiDetails1.getObject()).setTextColor(redcolor);
		}else{
			int oricolor = Color.parseColor("#434343");
			((Button)btnPoiDetails1.getObject()).setTextColor(oricolor);
		}
		// Task status 2 or store status 2 shows only the second share button. Store status 0 and 3
		// show the go button labeled for shipping with its drawable, and status 1 shows it labeled
		// as done plus the collection button. With no cached detail the buttons keep their layout
		// defaults.
		if (mcldDelitaskDetail != null) {
			if (mcldDelitaskDetail.status == 2) {
				btnPoiShare1.setVisible(false);
				btnPoiShare2.setVisible(true);
				btnGoHere4.setVisible(false);
				btnPoiDetails1.setText(statustext);
				imgGoHere4.setVisible(false);
				btnPoiCollection1.setVisible(false);
				imgPoiCollection1.setVisible(false);
			} else {
				if (!TextUtils.isEmpty(mCldDeliTaskStore.storestatus + "")) {
					switch (mCldDeliTaskStore.storestatus) {
					case 0:
						btnPoiShare1.setVisible(true);
						btnPoiShare2.setVisible(false);
						btnGoHere4.setVisible(true);
						imgGoHere4.setVisible(true);
						btnGoHere4.setText("运货");
						CldModeUtils.setWidgetDrawable(imgGoHere4, 40870);
						btnPoiDetails1.setText(statustext);
						btnPoiCollection1.setVisible(false);
						imgPoiCollection1.setVisible(false);
						break;
					case 1:
						btnPoiCollection1.setVisible(true);
						imgPoiCollection1.setVisible(true);
						btnPoiShare1.setVisible(true);
						btnPoiShare2.setVisible(false);
						btnGoHere4.setVisible(true);
						imgGoHere4.setVisible(true);
						btnGoHere4.setText("完成");
						btnPoiDetails1.setText(statustext);
						break;
					case 2:
						btnPoiShare1.setVisible(false);
						btnPoiShare2.setVisible(true);
						btnGoHere4.setVisible(false);
						btnPoiDetails1.setText(statustext);
						imgGoHere4.setVisible(false);
						btnPoiCollection1.setVisible(false);
						imgPoiCollection1.setVisible(false);
						break;
					case 3:
						btnPoiShare1.setVisible(true);
						btnPoiShare2.setVisible(false);
						btnGoHere4.setVisible(true);
						imgGoHere4.setVisible(true);
						btnGoHere4.setText("运货");
						CldModeUtils.setWidgetDrawable(imgGoHere4, 40870);
						btnPoiDetails1.setText(statustext);
						btnPoiCollection1.setVisible(false);
						imgPoiCollection1.setVisible(false);
						break;
					}
				}

			}

		}

	}

	/**
	 * Looks up the position of hPoint asynchronously; on success it keeps the district name as
	 * address unless it is empty or the fallback text, then posts MSG_ID_UPDATE_POI so the message
	 * listener redraws the card, and on failure nothing changes.
	 */
	public void getDistrictName(HPDefine.HPWPoint hPoint) {
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, hPoint, getContext(), false,
				new CldPositonInfos.PisitionListener() {
			
			@Override
			public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
				if (isSuccessGet&&mPositionInfor!=null) {
					CldLog.i("DistrictName========" + mPositionInfor.districtName);
					if (!TextUtils.isEmpty(mPositionInfor.districtName)&& !"地图上的点".equals(mPositionInfor.districtName)) {
						address = mPositionInfor.districtName;
					}
					HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_UPDATE_POI, null, null);
				}
				
			}
		},true,false);
	}

	/**
	 * 初始化中心点
	 */
	private void setMapCenter(int poiX, int poiY,boolean isUpdate) {
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		wPoint.x = poiX;
		wPoint.y = poiY;
		// Sets zoom level 2 and cursor mode 1, then smoothly moves from the current center to the
		// point; the water marker is positioned only when the move ends.
		CldMapApi.setZoomLevel(2);
		CldMapApi.setMapCursorMode(1);
		CldLocationUtil.setPositionDrawable(this, 0);
		CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), wPoint, true, new CldModeUtils.ISmoothMoveMapListener() {

			@Override
			public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
				// Uses the point captured when the move started, not targetPoint.
				CldWaterManager.setWaterPos(wPoint, null);
			}
		});
		// Callers pass true to refresh the map widget at once; onInit passes false.
		if (isUpdate) {
			mMapWidget.update(true);
		}

	}

	private void reTurnToA() {
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		// Reads the center with argument 1 and writes it back with argument 0 after switching
		// cursor mode to 0, carrying the current center over to cursor mode 0.
		mMapView.getCenter(1, wPoint);
		mMapView.setCursorMode(0);
		mMapView.setCenter(0, wPoint);
		mMapWidget.update(true);
	}

	/**
	 * 处理返回键
	 * */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Only a key event with these type and subtype values and the back key is consumed; it
		// destroys the water marker and calls returnMode like the left button, and every other
		// event goes to the base class.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				CldWaterManager.destroy();
				HFModesManager.returnMode();
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// A click the common handler consumes never reaches this mode's own ids.
			if (CldModeUtils.onCommClickHandler(CldModeB4H.this, sender.getId(), mSysEnv, getResources(),
					getApplication())) {
				return;
			}
			switch (sender.getId()) {
			case WIDGET_ID_BTN_RETURN:
				CldWaterManager.destroy();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CLOSE:
				// In E mode the map center is carried over to cursor mode 0 before the A layer is
				// hidden and the mode exits.
				if (CldNvBaseEnv.isEMode()) {
					reTurnToA();
				}
				CldModeUtils.hideALayer();
				HFModesManager.exitMode();
				break;
			case WIDGET_ID_BTN_POISHARE1:
			// Both share buttons dial the phone number from the launching intent.
			case WIDGET_ID_BTN_POISHARE2:
				CldWayUtil.callphone(phonenumber);
				break;
			case WIDGET_ID_BTN_GOHERE:
				goNext();
				break;
            case WIDGET_ID_BTN_POICOLLECTION:
                // Storing starts only when both the cached detail and the store are known;
                // otherwise the click does nothing.
                if (mcldDelitaskDetail != null && mCldDeliTaskStore != null) {
                    CldWayBillDetailUtil.startStoring(mcldDelitaskDetail.corpid, mcldDelitaskDetail.taskid,
                            mCldDeliTaskStore);
                }
                break;
			default:
				break;
			}
		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
				CldLocationUtil.setPositionDrawable(CldModeB4H.this, 0);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				// 路线规划成功 ，回到主页面
				if (getActivity() != null) {
					CldDriveRouteUtil.isWayBillRoute = true;
					CldRoutePreUtil.setEnterpriseRoute(true);
					CldProgress.cancelProgress();

					Intent it = new Intent();
					it.setClass(getContext(), CldNaviCtx.getClass("A2"));
					HFModesManager.createMode(it);
					CldGuideCommentUtils.addRecodeTimes();
				}

				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
				// Only an Integer payload is forwarded to jumpFormPos; other payloads are ignored,
				// as with dealCancelStore below.
				if (msg.obj != null && msg.obj instanceof Integer) {
					CldWayBillUiUtil.jumpFormPos((Integer) msg.obj);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL:
				if (msg.obj != null && msg.obj instanceof Integer) {
					CldWayBillUiUtil.dealCancelStore((Integer) msg.obj);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_SEARCHRESULT:
				CldSearchResultUtil.setSelectImg(0, -1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_POI:
				CldLog.i("区域地址-------"+address+"poiname--"+poiname+"poix---"+poiX+"poiY---"+PoiY );
				// Redraws the card from the shared fields, which getDistrictName has just updated.
				displayPoiInfor(address, poiname, poiX, PoiY);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_LONG_PRESS:
				HPVector2D pressPoint = (HPVector2D) msg.obj;
				// Converts the rounded screen position of the press into world coordinates, plays
				// the drop animation there and shows the water marker.
				HPDefine.HPWPoint mPoint = CldCoordUtil.screen2World(Math.round(pressPoint.x), Math.round(pressPoint.y));
				CldWaterManager.startDropAni(pressPoint.x, pressPoint.y, null);
				CldWaterManager.setVisible(true);
				final CldPositonInfos.PositionInfor poiInof2 = new CldPositonInfos.PositionInfor();
				poiInof2.poiX = mPoint.x;
				poiInof2.poiY = mPoint.y;
				CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
				option.location.longitude = mPoint.x;
				option.location.latitude = mPoint.y;
				// Requests an unfiltered, full address for the pressed point.
				option.isFilter = false;
				option.isFullAddress = true;
				try {
					// The geocoder is a single shared instance, so this listener replaces any
					// earlier one before the request is sent.
					CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(
							new CldOnGetGeoCoderResultListener() {

								@Override
								public void onGetReverseGeoCodeResult(
										CldReverseGeoCodeResult result) {
									if (result != null
											&& result.getPoiInfos().size() > 0) {
										// Only the first result is used; the title and card show
										// its name, address and truncated coordinates, while poiX,
										// PoiY, poiname and address keep their values, so a later
										// MSG_ID_UPDATE_POI redraws the earlier point.
										PoiInfo poiInfo  = (PoiInfo) result.getPoiInfos().get(0);
											if (poiInfo != null) {
												lblTitle.setText(poiInfo.name);
												displayPoiInfor(
														poiInfo.address,
														poiInfo.name,
														(int) poiInfo.location.longitude,
														(int) poiInfo.location.latitude);
											}
									}
								}

								@Override
								public void onGetGeoCodeResult(
										CldGeoCodeResult arg0) {
								}
							});
					CldGeoCoder.getInstance().reverseGeoCode(option);
				} catch (IllegalSearchArgumentException e) {
					e.printStackTrace();
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS:
				// Hit-tests map POI labels at the tapped screen position; a label whose point has
				// a zero x or y is treated as no hit, and a hit is re-posted as
				// MSG_ID_MAP_SINGLE_PRESS_POI with the label as payload.
				HPVector2D position = (HPVector2D) msg.obj;
                HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
                pt.x = (long) position.x;
                pt.y = (long) position.y;
                HPMapAPI.HPMdPoiLabel poiInfoO = new HPMapAPI.HPMdPoiLabel();
                CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(pt, poiInfoO);
                if (poiInfoO != null && poiInfoO.getPoint() != null
                        && poiInfoO.getPoint().x != 0 && poiInfoO.getPoint().y != 0) {
                	HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI, poiInfoO, null);
                }
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI:
			{
				// Moves the map to the label's point, placing the water marker when the move ends,
				// and stores its name and coordinates in the shared fields. The card itself is
				// redrawn only after getDistrictName succeeds and posts MSG_ID_UPDATE_POI.
				CldWaterManager.setVisible(true);
				final HPMapAPI.HPMdPoiLabel poiInfo = (HPMapAPI.HPMdPoiLabel) msg.obj;
				final HPDefine.HPWPoint poiPoint = poiInfo.getPoint();
				CldMapApi.setMapCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeB4H.this, 0);
				CldModeUtils.smoothMoveMap(CldModeB4H.this, CldMapApi.getBMapCenter(), poiPoint, true,
						new CldModeUtils.ISmoothMoveMapListener() {
							@Override
							public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
								CldWaterManager.setWaterPos(poiPoint, null);
							}
						});
				poiname = poiInfo.wstrName;
				poiX = (int) poiPoint.x;
				PoiY = (int) poiPoint.y;
				lblTitle.setText(poiname);
				getDistrictName(poiPoint);
            }
				break;
			default:
				break;
			}
		}

	}

}
