/*
 * Shows the detail page for the delivery store held by CldCompanyStoreUtil's selection interface,
 * and offers share, favourite, navigation, route, map and nearby-search actions for it. onInit
 * calls initDatas, initControls, initLayers and refreshDatas in that order; initDatas must run
 * first because initControls reads deliStore to set the favourite button. A seven-group expandable
 * list shows the content: the adapter fills groups 0, 2, 4 and 6 with the name, the address and
 * distance, the contact, and the nearby categories. One click listener handles every button by
 * widget id. Nearby-search results return through onGetPoiSearchResult, and route-plan progress
 * messages return through HMIOnMessageListener.
 */
package com.belbetra.hy.ui.companystore.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeB41;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.companystore.CldCompanyStoreUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.hy.ui.waybill.mode.CldWayUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;

/**
 * Implements CldOnPoiSearchResultListener and registers itself with CldPoiNearSearch, so searches
 * started by searchNear report back to onGetPoiSearchResult.
 */
public class CldModeY15_S extends BaseHFModeFragment implements CldOnPoiSearchResultListener{

	/**
	 * Widget ids must stay distinct because HMIOnCtrlClickListener picks its action by
	 * sender.getId().
	 */
	private final static int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_CLOSE = 2;
	private final int WIDGET_ID_BTN_CATEGORY_MORE = 3;
	/**
	 * All four facility buttons built in initNearCategory get this one id, so they share one click
	 * case and differ only by their text.
	 */
	private final int WIDGET_ID_BTN_CATOGORY = 4;
	private final int WIDGET_ID_BTN_SHARE = 5;
	private final int WIDGET_ID_BTN_COLLECTION = 6;
	private final int WIDGET_ID_IMG_COLLECTION = 7;
	private final int WIDGET_ID_BTN_NEW = 8;
	
	/**
	 * Ids of the two toolbar layers bound in initLayers.
	 */
	private final int WIDGET_ID_LAY_TOOLBAR = 9;
	private final int WIDGET_ID_LAY_MTOOLBAR = 10;
		
	/**
	 * Ids given to the buttons inside the address row by initPoiDetail, not by bindControl.
	 */
	private final int WIDGET_ID_BTN_NAVI = 11; 
	private final int WIDGET_ID_BTN_ROUTE = 12; 
	private final int WIDGET_ID_BTN_MAP = 13; 
	private HMIWayBillAdapter waybillAdapter;
	/**
	 * Group count reported by the adapter and the length of the index map in refreshHistoryList;
	 * only groups 0, 2, 4 and 6 get content in getGroupData.
	 */
	private int List_Num = 7;
	private HFExpandableListWidget waybilllistview;
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFButtonWidget btnCollection;
	private HFImageListWidget imgCollection;
	
	@Override
	protected boolean onInit() {		
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}
	
	@Override
	protected String getModeName() {
		return "Y15.lay";
	}
	
	@Override
	protected boolean initControls() {
		// Route-plan start, success and fail messages arrive through this listener after a
		// navigation request.
		setOnMessageListener(new HMIOnMessageListener());
		
		// Set again in onReEnter, so the shared search instance reports back to this mode whenever
		// it comes back to the front.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mClickListener);
		bindControl(WIDGET_ID_CLOSE, "btnRight", mClickListener);
		bindControl(WIDGET_ID_BTN_SHARE,"btnShare",mClickListener);
		bindControl(WIDGET_ID_BTN_COLLECTION,"btnCollection",mClickListener);
		bindControl(WIDGET_ID_BTN_NEW,"btnAnError",mClickListener);
		bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
		bindControl(WIDGET_ID_IMG_COLLECTION, "imgCollection");
		btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
		imgCollection = getImageList(WIDGET_ID_IMG_COLLECTION);
		
		// The adapter must be attached before refreshHistoryList, which maps the groups and
		// notifies the list.
		waybilllistview = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListParticulars");
		waybillAdapter = new HMIWayBillAdapter();
		waybilllistview.setAdapter(waybillAdapter);	
		refreshHistoryList();
		
		// Drawable 43070 marks the favourited state and 43060 the unfavourited one; the favourite
		// callbacks in onClick use the same pair.
		HFDynamicDrawable collect_true = new HFDynamicDrawable(imgCollection, 43070,
				false, null);
		HFDynamicDrawable collect_false = new HFDynamicDrawable(imgCollection, 43060,
				false, null);
		
		
        // The point keeps its default coordinates when the store has no position.
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        if (deliStore.pos != null) {
        		mHPWPoint.x = deliStore.pos.x;
        		mHPWPoint.y = deliStore.pos.y;
        }               
        // The store name is passed as both name arguments, as changeFavoritePoint does later. The
        // chosen label matters: onClick compares the text with "收藏" to decide whether to log an
        // add-favourite event.
        if (CldFavoritesUtil.isExsit(mHPWPoint, deliStore.storeName, deliStore.storeName)) {
                imgCollection.resetStateListDrawable(collect_true, collect_true,
                                collect_true, collect_true);
                btnCollection.setText("已收藏", true);
                ((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
    					.getColor(R.color.waiting_status_text_color));
        } else {
                imgCollection.resetStateListDrawable(collect_false, collect_false,
                                collect_false, collect_false);
                btnCollection.setText("收藏", true);              
                ((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
    					.getColor(R.color.black));
        }
        
		return true;
	}
	
    /**
     * Selected store, set once by initDatas; it stays null when no selection interface is
     * registered, and most handlers below dereference it without a check.
     */
    private CldCompanyStoreUtil.CldDeliStoreEntity deliStore = null;   
	private void initDatas(){
		// The store is read from the selection interface at init time, so changing the selection
		// later does not update this screen.
		CldCompanyStoreUtil.EnterpriseStoreSelectedInterface storeSelectedInterface = CldCompanyStoreUtil.getInstance().getEnterpriseStoreSelectedInterface();
		if(null != storeSelectedInterface){
			deliStore = storeSelectedInterface.getSelectedEnterpriseList();
		}
	}

	@Override
	protected boolean onReEnter() {
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}
	private void refreshDatas() {}
	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_TOOLBAR, "layToolbar", true);
		bindLayer(WIDGET_ID_LAY_MTOOLBAR, "layToolbar1", false);
		return true;
	}
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch(sender.getId()){
			// Close hides the shown layer before leaving the mode; back only returns to the
			// previous mode.
			case WIDGET_ID_CLOSE:{
				CldModeUtils.hideALayer();
				HFModesManager.exitMode();
				break;
			}
			case WIDGET_ID_BTN_BACK:{
				HFModesManager.returnMode();
				break;
			}
			case WIDGET_ID_BTN_CATOGORY:{
				// The tapped button's label is the search keyword, and the search starts at page
				// 0.
				searchNear(0, ((HFButtonWidget) sender).getText().toString());
				// Each statistics call here runs only while CldNvStatistics.mbSearch is set; the
				// second argument tags the action (15 nearby, 16 share, 14 navigate, 13 route).
				if(CldNvStatistics.mbSearch)
				CldNvStatistics.POISearch(deliStore.storeId, 15);
				break;
			}
			case WIDGET_ID_BTN_CATEGORY_MORE:{
				// The full nearby page is centred on the store, with x as longitude and y as
				// latitude.
				int cenx = deliStore.pos.x;
				int ceny = deliStore.pos.y;
				CldPoiSearchUtil.jumpNear(deliStore.storeName, cenx, ceny);	
				if(CldNvStatistics.mbSearch)
				CldNvStatistics.POISearch(deliStore.storeId, 15);
				break;
			}
			case WIDGET_ID_BTN_SHARE:{
				// Only mPoiSpec, with name, location and address, is passed to createPoiShare.
				CldSearchSpec.CldPoiInfo mPoiSpec = new CldSearchSpec.CldPoiInfo();				
				CldSearchSpec.CldPoiInfo mPoiSpecBuilder = new CldSearchSpec.CldPoiInfo();
				mPoiSpecBuilder.name = deliStore.storeName;
				mPoiSpecBuilder.typeCode = 9;
				mPoiSpecBuilder.location.longitude = deliStore.pos.x;
				mPoiSpecBuilder.location.latitude = deliStore.pos.y;												
				mPoiSpec.name = deliStore.storeName;
    			// As everywhere in this class, pos.x becomes the longitude and pos.y the latitude.
    			LatLng latLng = new LatLng();
				latLng.longitude = deliStore.pos.x;
				latLng.latitude = deliStore.pos.y;
				mPoiSpec.location = latLng;
				mPoiSpec.address = deliStore.storeAddr;
				
				CldShareUtil.createPoiShare(mPoiSpec);
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.onEvent("eSearchPOI_Event","eSearchPOI_ShareValue");
					CldNvStatistics.POISearch(deliStore.storeId,16);
				}
				CldStatisticUtils.setKUShareSource(2);				
				break;
			}
			case WIDGET_ID_BTN_COLLECTION:{
				// changeFavoritePoint chooses between adding and removing, and the callbacks
				// redraw the icon, text and colour to match the outcome.
				HPDefine.HPWPoint point = new HPDefine.HPWPoint();
				point.x = deliStore.pos.x;
				point.y = deliStore.pos.y;
				
				// The add-favourite event is logged only when the label still reads "收藏", i.e.
				// before the point is saved.
				if(CldNvStatistics.mbSearch&&"收藏".equals(btnCollection.getText()))
				CldNvStatistics.onEvent("eSearchPOI_Event","eSearchPOI_CollectionValue");
				CldFavoritesUtil.changeFavoritePoint(point, deliStore.storeName, deliStore.storeName,
						deliStore.storeAddr, new CldFavoritesUtil.IPoiFavoriteListener() {
							// Fresh drawables are made for each click; they use the same image ids
							// as initControls.
							HFDynamicDrawable favorite = new HFDynamicDrawable(imgCollection, 43070,
									false, null);
							HFDynamicDrawable no_favorite = new HFDynamicDrawable(imgCollection, 43060,
									false, null);
							@Override
							public void OnFavoriteSucess() {

								imgCollection.resetStateListDrawable(favorite, favorite, favorite,
										favorite);
								((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
										.getColor(R.color.waiting_status_text_color));
								btnCollection.setText("已收藏", false);
							}
							@Override
							public void OnFavoriteRename( String newName) {
								// A rename also counts as favourited, so the UI matches the
								// success case.
								imgCollection.resetStateListDrawable(favorite, favorite, favorite,
										favorite);
								((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
										.getColor(R.color.waiting_status_text_color));
								btnCollection.setText("已收藏", false);							
							}
							@Override
							public void OnFavoriteFail() {
								imgCollection.resetStateListDrawable(no_favorite, no_favorite,
										no_favorite, no_favorite);	
								((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
										.getColor(R.color.black));
								btnCollection.setText("收藏", false);
							
							}
							// Cancelling leaves the icon and label as they were.
							@Override
							public void OnCancel() {
							}	
							@Override
							public void OnCancelFavoriteSucesss() {
								imgCollection.resetStateListDrawable(no_favorite, no_favorite,
										no_favorite, no_favorite);	
								((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
										.getColor(R.color.black));
								btnCollection.setText("收藏", false);							
							}
						});
				break;
			}
			case WIDGET_ID_BTN_NEW:{
				// Without a network connection a toast is shown and CldModeY10_E is not opened.
				if(!CldNaviUtil.isNetConnected()){
					CldModeUtils.showToast(R.string.common_network_abnormal);
					break;
				}
				Intent nintent = new Intent(getContext(), CldModeY10_E.class);
				// The "frommode" extra tags the new mode with this mode's name, Y15_S.
				nintent.putExtra("frommode", "Y15_S");
				HFModesManager.createMode(nintent);				
				break;
			}
			case WIDGET_ID_BTN_NAVI:{
					// The store's name and point form the destination for
					// CldDriveRouteUtil.calRoute; HMIOnMessageListener handles the resulting
					// start, success and fail messages.
					HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = deliStore.storeName;									
					
			        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();			              
			              mHPWPoint.x = deliStore.pos.x;
			              mHPWPoint.y = deliStore.pos.y;
			        													
					mDestination.setPoint(mHPWPoint);
					CldDriveRouteUtil.calRoute(mDestination);
					if(CldNvStatistics.mbSearch)
						CldNvStatistics.POISearch(deliStore.storeId, 14);
				break;
			}
			case WIDGET_ID_BTN_ROUTE:{
				HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
				mdestination.uiName = deliStore.storeName;									
				
		        HPDefine.HPWPoint mhPWPoint = new HPDefine.HPWPoint();			              
		              mhPWPoint.x = deliStore.pos.x;
		              mhPWPoint.y = deliStore.pos.y;
		        													
				mdestination.setPoint(mhPWPoint);
				// Sends the destination to the route-planning page instead of calculating a route
				// directly.
				CldUiRouteUtil.jumpHomePageToPlan(mdestination);
				
				// This event is logged whether or not mbSearch is set; only the POISearch call
				// depends on it.
				CldNvStatistics.onEvent("eGoHere_Event","eGoHere_DetailValue");
				
				if(CldNvStatistics.mbSearch)
					CldNvStatistics.POISearch(deliStore.storeId, 13);
				break;
			}
			case WIDGET_ID_BTN_MAP:{
				// The store becomes a FavoritePoiInfo. It is packed into a bundle as "info" with
				// isM4 false, and the bundle goes into the intent as "PoiInfo" for CldModeB41 with
				// searchType 3.
				FavoritePoiInfo poiInfo = new FavoritePoiInfo();
				poiInfo.address = deliStore.storeAddr;
				poiInfo.displayName = deliStore.storeName;
				poiInfo.name = deliStore.storeName;
    			LatLng mlatLng = new LatLng();
				mlatLng.latitude = deliStore.pos.y;
				mlatLng.longitude = deliStore.pos.x;
				poiInfo.location = mlatLng;
				
				Intent intent = new Intent();
				intent.putExtra("searchType", 3);
				intent.setClass(getContext(), CldModeB41.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isM4", false);
				bundle.putParcelable("info", poiInfo);
				intent.putExtra("PoiInfo", bundle);
				HFModesManager.createMode(intent, 0, "B1");
				break;
			}
			default:
				break;
			}
		}		
	}
	/**
	 * Fills list group 0: the name is set only when it is non-empty, and the freight label and the
	 * three service icons are always hidden.
	 */
	private void initPoiname(HFLayerWidget layer,int groupindex){
    	HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
    	HFImageWidget imgCarry = (HFImageWidget) layer.findWidgetByName("imgCarry");
    	HFImageWidget imgLift = (HFImageWidget) layer.findWidgetByName("imgLift");
    	HFImageWidget imgBack = (HFImageWidget) layer.findWidgetByName("imgBack");
    	HFLabelWidget lblFreight = (HFLabelWidget) layer.findWidgetByName("lblFreight");
    	
    	if(deliStore != null && !TextUtils.isEmpty(deliStore.storeName))
    	lblName.setText(deliStore.storeName);
    	lblFreight.setVisible(false);
    	imgLift.setVisible(false);
    	imgCarry.setVisible(false);
    	imgBack.setVisible(false);
	}
	/**
	 * Fills list group 2 with the address and the distance/K-code line. It also wires go-here,
	 * route and map to the shared click listener under ids 11 to 13.
	 */
	private void initPoiDetail(HFLayerWidget layer,int groupindex){
    	HFLabelWidget lblPoiName = (HFLabelWidget) layer.findWidgetByName("lblPoiName");
    	HFLabelWidget lblPoiArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea");
    	  	    
    	HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layer, "btnGoHere", mClickListener);
		HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_ROUTE, layer, "btnRoute", mClickListener);
		CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layer, "btnMap", mClickListener);
		
		HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgRoute");
		HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgGoHere");
		
    	if(deliStore != null){
        	// For a non-empty address, the layer is measured first; then setMultiLines gets the
        	// label, the text and the five neighbouring widgets.
        	if(!TextUtils.isEmpty(deliStore.storeAddr)){
        		lblPoiName.setText(deliStore.storeAddr);
        		HFBaseWidget[] widgets = { lblPoiArea, btnRoute, btnGoHere, imgRoute, imgGoHere};
    			CldModeUtils.measureView(layer);
        		HFModesManager.setMultiLines(lblPoiName, deliStore.storeAddr, widgets);
        	}
        	
        	HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        	if(deliStore.pos != null){
                   point.x = deliStore.pos.x;
                   point.y = deliStore.pos.y;
        	}     
     		String distanceStr = "";     		
     		// The distance is computed only after the first location fix; before that it stays
     		// empty and only the K-code is shown.
     		if(CldNaviCtx.isFirstLocSuccess()){
     			distanceStr = CldModeUtils.drawingIsCarLogo(point.x,point.y,false);
     		}
     		String kCodeStr = CldRouteUtil.cld2KcodeWithSpace(point);
     		// With distance D and K-code K, the label reads "D    K" (four spaces); if either is
     		// empty it shows K alone, which may itself be empty.
     		if(!TextUtils.isEmpty(kCodeStr) && !TextUtils.isEmpty(distanceStr)){
     			distanceStr = distanceStr + "    " + kCodeStr;
     			lblPoiArea.setText(distanceStr);
     		} else{
     			lblPoiArea.setText(kCodeStr);
     		}	
    	}
		
	}
	/**
	 * Fills list group 4 with the contact name and phone, plus the remark if there is one; tapping
	 * the row calls the store's phone.
	 */
	private void initLinkMan(HFLayerWidget layer,int groupindex){
		HFLabelWidget lblLinkman1 = (HFLabelWidget) layer.findWidgetByName("lblLinkman1");
		HFLabelWidget lblExplain1 = (HFLabelWidget) layer.findWidgetByName("lblExplain1");
		
		String linkman = "";
		String linkphone = "";
				
		if(!TextUtils.isEmpty(deliStore.linkMan)){
			linkman = deliStore.linkMan;
		}

		if(!TextUtils.isEmpty(deliStore.linkPhone)){
			linkphone = deliStore.linkPhone;
		}
		
		// The joined string always contains the space, so the check below always passes; with no
		// name and no phone the label shows a single space.
		String linkman_phone = linkman + " " +linkphone;
		if(!TextUtils.isEmpty(linkman_phone))
		lblLinkman1.setText(linkman_phone);				
		
		if(!TextUtils.isEmpty(deliStore.remark)){
			lblExplain1.setText(deliStore.remark);
			// An empty widget array is passed, so setMultiLines gets no neighbouring widgets for
			// the remark.
			HFBaseWidget[] widgets = new HFBaseWidget[] {};
			CldModeUtils.measureView(layer);
			HFModesManager.setMultiLines(lblExplain1, deliStore.remark, widgets);
		}else{
			// No remark: shrink the row to the contact line only
			 CldModeUtils.measureView( layer );
			// The row height becomes the contact label's measured height plus one pixel, e.g. 40
			// becomes 41; AbsListView.LayoutParams is used because the layer is a list row.
			int hight = lblLinkman1.getBound().getHeight()+1;
			AbsListView.LayoutParams mLp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, hight);
			layer.setLayoutParams(mLp);
			layer.postInvalidate();
			lblExplain1.setVisible(false);
		}
		layer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// linkPhone is read when the row is tapped, not when the row is built.
					CldWayUtil.callphone(deliStore.linkPhone);
				}
			});
	}
	/**
	 * Fills list group 6: the first four hot types from getNearHotType(2) become the four facility
	 * buttons, so that list must hold at least four entries or get throws
	 * IndexOutOfBoundsException.
	 */
	private void initNearCategory(HFLayerWidget layer) {
		CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layer,
				"btnMore", mClickListener);

		HFButtonWidget btnFacilities1 = (HFButtonWidget) CldModeUtils
				.findWidgetByName(layer, "btnFacilities1");
		HFButtonWidget btnFacilities2 = (HFButtonWidget) CldModeUtils
				.findWidgetByName(layer, "btnFacilities2");
		HFButtonWidget btnFacilities3 = (HFButtonWidget) CldModeUtils
				.findWidgetByName(layer, "btnFacilities3");
		HFButtonWidget btnFacilities4 = (HFButtonWidget) CldModeUtils
				.findWidgetByName(layer, "btnFacilities4");
		
		List<String> hotTypes = CldPoiSearchUtil.getNearHotType(2);
		for (int i = 0; i < 4; i++) {
			String categoryName = hotTypes.get(i);
			switch (i) {
			case 0:
				btnFacilities1.setText(categoryName);
				btnFacilities1.setVisible(true);
				// The shared id routes the click to the category case, and the tag keeps the
				// category name on the widget.
				btnFacilities1.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities1.setTag(categoryName);
				btnFacilities1.setOnClickListener(mClickListener);
				break;
			case 1:
				btnFacilities2.setText(categoryName);
				btnFacilities2.setVisible(true);
				btnFacilities2.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities2.setTag(categoryName);
				btnFacilities2.setOnClickListener(mClickListener);
				break;
			case 2:
				btnFacilities3.setText(categoryName);
				btnFacilities3.setVisible(true);
				btnFacilities3.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities3.setTag(categoryName);
				btnFacilities3.setOnClickListener(mClickListener);
				break;
			case 3:
				btnFacilities4.setText(categoryName);
				btnFacilities4.setVisible(true);
				btnFacilities4.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities4.setTag(categoryName);
				btnFacilities4.setOnClickListener(mClickListener);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onGetPoiSearchResult(int errorCode,
			CldSearchResult result) {		
		CldProgress.cancelProgress();
		if (getActivity() == null)
			return;
        if (errorCode != 0) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.common_network_abnormal),
                    Toast.LENGTH_SHORT).show();
        } else {
            CldLog.p("arg0.getPoisList().size() =" + result.pois.size());
            List<CldSearchSpec.CldPoiInfo> list = result.pois;
            if (list.size() > 0) {
                toSearchResult(list);
            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "没有搜索到结果",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
		
	}

	/**
	 * Searches around the store with the default sort, radius -1 and the utility's page capacity,
	 * after showing a loading dialog; onGetPoiSearchResult later closes that dialog.
	 */
	private void searchNear(int pagenum, String keyword) {
		showProgress(getResources().getString(R.string.loading));
		CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
		mPoiNearbySearchOption.location.longitude = deliStore.pos.x;
		mPoiNearbySearchOption.location.latitude = deliStore.pos.y;
		mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		mPoiNearbySearchOption.radius = -1;
		mPoiNearbySearchOption.pageNum = pagenum;
		mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mPoiNearbySearchOption.keyword = keyword;
		CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
	}
	/**
	 * The cancel callback does nothing, so dismissing the dialog does not stop the search already
	 * sent.
	 */
	private void showProgress(String msgStr){
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * Opens CldModeB4 for exactly one result and CldModeB1 for more. It is reached only with a
	 * non-empty list, so one of the two classes is always set before createMode.
	 */
	private void toSearchResult(final List<CldSearchSpec.CldPoiInfo> list) {
		CldLog.p("跳转到搜索结果");
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("searchType", 1);
				if (list.size() == 1) {
					intent.setClass(getContext(),
							CldModeB4.class);
				} else if (list.size() > 1) {
					intent.setClass(getContext(),
							CldModeB1.class);
				}
				HFModesManager.createMode(intent, 0, "B1");
			}
		});
	}
	
	
	/**
	 * Content comes from the store fields, not from adapter data: getGroupData fills the given row
	 * layer by position and returns null, and no group has children.
	 */
	private class HMIWayBillAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		
		@Override
		public View getGroupData(int groupPosition, View convertView) {
			HFLayerWidget layerWidget = (HFLayerWidget) convertView;			
            switch(groupPosition)
            {
            	case 0:
            		initPoiname(layerWidget, groupPosition);
            		break;
            	case 2:
            		initPoiDetail(layerWidget, groupPosition);
            		break;
            	case 4:
            		initLinkMan(layerWidget, groupPosition);
            		break;
            	case 6:
            		initNearCategory(layerWidget);
            		break;
            	default:
            		break;
            }
			return null;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return List_Num;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}
	}
	private void refreshHistoryList() {
			// For List_Num 7 the loop sets map[1..6] to 1..6, and map[0] keeps Java's default 0,
			// giving the identity mapping [0,1,2,3,4,5,6].
			int[] map = new int[List_Num];
			for (int i = 1; i <= List_Num - 1; i++) {
				map[i] = i;
			}
			waybilllistview.setGroupIndexsMapping(map);	
			waybilllistview.notifyDataChanged();
	}
	
	/**
	 * Handles route planning started from the navigate button: on start it shows a toast that
	 * cancels the planning if dismissed. On success it closes the progress, clears the search data
	 * and enters navigation mode 1; on failure it shows the fail toast for the message.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;

			default:
				break;
			}
		}
	}		

		
}
