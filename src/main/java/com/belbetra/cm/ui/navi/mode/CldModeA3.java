/*
 * Shows the bus transfer plans for one trip: a map framed around the start and destination, above
 * a swipeable pager with one page per plan. onInit first clears earlier POI search data and sets
 * the map region, then builds the pager, then binds the title-bar buttons and the start and
 * destination labels. Swiping to a page stores that plan as the selected bus line and redraws the
 * map. All buttons, including those inside pages, go through one click listener keyed by widget
 * id. Map and route-planning messages either refresh the map or open another mode.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.mode.CldModeR22;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldBusLine;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线结果  A3
 */

public class CldModeA3 extends BaseHFModeFragment implements CldProgress.CldProgressListener{   
	
	/**
	 * Ids that the click listener switches on; ids 3 to 7 are given at run time to widgets inside
	 * each pager page, so the same buttons on every page reach the same case.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_RIGHT = 2;
	
	private final int WIDGET_ID_BTN_BROWSE = 3;
	private final int WIDGET_ID_BTN_POI_SHARE = 4;
	private final int WIDGET_ID_BTN_POI_COLLECTION = 5;
	private final int WIDGET_ID_BTN_LBL_INFO = 6;
	private final int WIDGET_ID_BTN_POI_DETAIL = 7;
	private final int WIDGET_ID_LBL_START =8;
	private final int WIDGET_ID_LBL_DES =9;
	private final int WIDGET_ID_PAGER_BUSLINE =10;
	private final int WIDGET_ID_NEAR_SEARCH =11;

	/**
	 * One shared instance serves the common controls, the bound title-bar controls and every
	 * page's buttons.
	 */
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	
	/**
	 * Set in initData from CldBusRouteUtil, then replaced in initLayers from CldBusLine; onInit
	 * calls them in that order, so the pager, the adapter and the page listener read the
	 * CldBusLine list.
	 */
	private List<TransferPlan> mBusLineList;
	private PoiMarkerAdapter poiMarkAdapter;
	private HFViewPagerWidget busLinePager;
	
	private HFMapWidget mMapWidget = null;
	private boolean isfitMap=false;
	
	/**
	 * Filled in by instantiateItem from the trip's start and destination only, so every page
	 * writes the same values; the collection click adds planMode before passing it on.
	 */
	private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();
	
	@Override
	protected String getModeName() {
		return "A3.lay";
	}
	
	@Override
	protected boolean onInit() {
		// Data and map framing come before the pager, and the pager before the labels and the
		// message listener; the superclass init runs last.
		CldModeUtils.initCommonControls(this, mClickListener);
		CldMapApi.setMapAngleView(0);
		initData();
		initLayers();
		initControls();
		return super.onInit();
	}


	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}

	@Override
	protected boolean initLayers() {
		// The optional "position" extra picks the page shown first; with three plans, position 2
		// opens the third page, and a missing key gives page 0.
		Bundle mBundle = getIntent().getExtras();
		int pos =0;
		if(mBundle.containsKey("position")){
			pos = mBundle.getInt("position", 0);
		}
		CldModeUtils.initControl(WIDGET_ID_PAGER_BUSLINE, 
				getCurrentMode(), "PageControl1", mClickListener, true, true);
		
		busLinePager = (HFViewPagerWidget) CldModeUtils.findWidgetById(getCurrentMode(), WIDGET_ID_PAGER_BUSLINE);
		mBusLineList = CldBusLine.getInstance().getAllBusLine();
		
		// 大于1时显示底部小红点
		if (mBusLineList.size() > 1) {
			busLinePager.setGuideDrawable(R.drawable.n_point);
			busLinePager.setGuideSelectedDrawable(R.drawable.s_point);
		} else {
			busLinePager.setGuideDrawable(null);
			busLinePager.setGuideSelectedDrawable(null);
		}
		
		busLinePager.setVisible(true);
		
		ViewPager viewPager = busLinePager.getViewPager();
		poiMarkAdapter = new PoiMarkerAdapter();
		// The adapter is attached before notifyDataChanged and setCurrentItem, so the requested
		// page exists when it is selected.
		busLinePager.setAdapter(poiMarkAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		busLinePager.notifyDataChanged();
		busLinePager.setCurrentItem(pos);
		// The offscreen limit equals the plan count (3 plans give a limit of 3), so every page is
		// kept once created and its wired buttons stay in place while swiping.
		viewPager.setOffscreenPageLimit(mBusLineList.size());
		
		return false;
	}

	private void initData() {
		/** 清空收索的poi */
		CldDNPoiSearchUtil.clearDNData();
		CldModeUtils.switchMapShowCtrl(false);
		
		mBusLineList = CldBusRouteUtil.getAllBusLine();
		mMapWidget = getMapWidget();
		
		// The map widget's full size is the base for the region passed to the map fit below.
		int mapWidth = mMapWidget.getObject().getWidth();
        int mapHeight = mMapWidget.getObject().getHeight();
       
        ArrayList<HPDefine.HPWPoint> mList = new ArrayList<HPDefine.HPWPoint>();
		mList.add(CldBusLine.getInstance().getStart().getPoint());;
		mList.add(CldBusLine.getInstance().getDestination().getPoint());;
		
		HFWidgetBound bound = new HFWidgetBound();
        
        HFLayerWidget title = getLayer("layTitlebar");
        HFLayerWidget page = getLayer("layPage");
        
        int yOffset = CldModeUtils.getScaleY(20);
        bound.setLeft(mMapWidget.getBound().getLeft());
        // Example: title bar top 0 and height 100, scaled offset 20, gives top 80; map height 1000
        // and page layer height 300 give height 1000 - 300 - 100 + 40 = 640.
        bound.setTop(title.getBound().getTop()+title.getBound().getHeight() - yOffset);
        bound.setWidth(mapWidth);
        bound.setHeight(mapHeight - page.getBound().getHeight() - title.getBound().getHeight() + yOffset * 2);
        // The region is stored before fitMap runs, and the cursor mode is set before it too.
        CldMapUpdateListener.setmMapBoundportrait(bound);
        CldMapApi.setMapCursorMode(1);
        CldBusLine.getInstance().fitMap();
	}

	@Override
	protected boolean initControls() {
		// The message listener is registered here, after initLayers, so map and route messages
		// reach this mode only from this point.
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_LBL_START, "lblLocation");
		bindControl(WIDGET_ID_LBL_DES, "lblLocation1");
		bindControl(WIDGET_ID_NEAR_SEARCH, "btnFoundWay", mClickListener, false, false);
        /**
         * 设置起、终点信息
         */
        HFLabelWidget mStartLbl = getLabel(WIDGET_ID_LBL_START);
        // The labels show the start and destination names of the current bus route.
        mStartLbl.setText(CldBusRouteUtil.getStartName());
        HFLabelWidget mDesLbl = getLabel(WIDGET_ID_LBL_DES);
        mDesLbl.setText(CldBusRouteUtil.getDesName());
		return false;
	}
    
    @Override
    protected boolean onUpdate() {    	
		// This also runs on each page change, so the map and scale are redrawn for the newly
		// selected plan.
		mMapWidget.update(true);
    	CldMapSurround.drawScal();
    	return super.onUpdate();
    }
 
	@Override
	protected boolean onReEnter() {
		// The pager exists only after initLayers; on re-entry the pages are rebuilt, so favorite
		// icons show any change made in another mode.
		if (busLinePager != null){
			busLinePager.notifyDataChanged();
		}
		return super.onReEnter();
	}

	// 进度取消时取消算路
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// The common handler gets each click first; the ids below are handled only when it
			// returns false.
			if(!CldModeUtils.onCommClickHandler(CldModeA3.this, sender.getId(),
						CldNvBaseEnv.getHpSysEnv(),  CldModeA3.this.getResources(), getApplication())	){
				int id = sender.getId();
				switch (id) {
					case WIDGET_ID_BTN_LEFT:
						HFModesManager.returnMode();
						break;
					case WIDGET_ID_BTN_RIGHT:
						CldRouteUtil.clearAllAndReturn();
						break;
					case WIDGET_ID_BTN_BROWSE:
						HFModesManager.createMode(CldModeA31.class);
					    break;  
					case WIDGET_ID_BTN_POI_SHARE:
						CldShareUtil.createRouteShare(2);
						break;
					case WIDGET_ID_BTN_POI_COLLECTION:
						String routename = CldBusRouteUtil.getStartName() + "-" + CldBusRouteUtil.getDesName();
						// The plan mode of the current bus line completes routeInfo before the
						// favorite call; the pager is then refreshed so the collection icon is
						// redrawn, and route favorites are synced.
						routeInfo.planMode = CldBusLine.getInstance().getPlanMode();
						CldFavoritesUtil.changeFavoriteRoute(routeInfo);
						busLinePager.notifyDataChanged();
						CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
						break;
					case WIDGET_ID_BTN_POI_DETAIL:
						// Details open only when the selected plan, not necessarily the tapped
						// page's plan, passes the validity check; otherwise a failure toast is
						// shown.
						if (CldBusRouteUtil.checkCldPtsChangeSchemeValid(CldBusRouteUtil.getSelectBusLine())){
							HFModesManager.createMode(CldModeR22.class);
						} else {
							ToastDialog.showToast(getContext(), "获取详情失败");
						}
						
					    break;
				}
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Tile updates and map updates both lead to the same map redraw.
			case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			// When a map move ends, the bus line view is rebuilt for the current zoom level before
			// the map refresh.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVE_END:
				CldBusLine.getInstance().updateBusLineViewInCurMapLevel();
				CldMapController.getInstatnce().updateMap(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS:
				CldBusLine.getInstance().hidePopStation();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				CldUiRouteUtil.showCalStartToast(CldModeA3.this);
				break;
			// After a successful plan, the progress is closed and the bus route cleared before the
			// result mode is switched.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				CldProgress.cancelProgress();
				CldBusRouteUtil.clearBusRoute();
				CldUiRouteUtil.changeResultMode(getCurrentMode(), 0);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_START:
				CldUiRouteUtil.showCalStartToast(CldModeA3.this);
				break;
			// A successful walking route closes the progress and opens CldModeA6.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_SUCESS:
				CldProgress.cancelProgress();
				HFModesManager.createMode(CldModeA6.class);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_FAIL:
				CldUiRouteUtil.showWalkFailToast(getContext(), msg);
				break;
			// Tapping the start or destination marker opens the same mode as the browse button.
			case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_START:
			case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_DESTINATION:
				HFModesManager.createMode(CldModeA31.class);
				break;
			default:
				break;
			}
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Out-of-range positions are ignored; a valid one becomes the selected bus line before
			// the redraw, which other modes may read.
			if (position < mBusLineList.size()){
				TransferPlan mTransferPlan = mBusLineList.get(position);
				CldBusRouteUtil.setSelectBusLine(mTransferPlan);
				busLinePager.setCurrentItem(position);
				onUpdate();
			}        	
		}
	}
	
	private class PoiMarkerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

		@Override
		public int getCount() {
			// Unlike instantiateItem, this reads the list without a null check, so the list must
			// be set before the adapter is attached.
			return mBusLineList.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// The page view is returned even when the guard fails; it is then left unfilled.
			HFLayerWidget layPage = (HFLayerWidget) view;
			
			if (layPage != null && mBusLineList != null && position < mBusLineList.size()) {
				HFLabelWidget mLblInfo = (HFLabelWidget) layPage.findWidgetByName("lblInformation");
				mLblInfo.setText(CldBusRouteUtil.getBusLineInfo(mBusLineList.get(position)));			    
				HFButtonWidget mPoiShare = (HFButtonWidget) layPage.findWidgetByName("btnPoiShare");
				// Every page gives its buttons the same ids, so share, collection and details act
				// on shared state, not on the tapped page's plan.
				mPoiShare.setId(WIDGET_ID_BTN_POI_SHARE);
				mPoiShare.setOnClickListener(mClickListener);
				HFButtonWidget mPoiCol = (HFButtonWidget) layPage.findWidgetByName("btnPoiCollection");
				mPoiCol.setId(WIDGET_ID_BTN_POI_COLLECTION);
				mPoiCol.setOnClickListener(mClickListener);
				HFImageListWidget imgCollection = (HFImageListWidget)layPage.findWidgetByName("imgPoiCollection");
				String routename = CldBusRouteUtil.getStartName() + "→" + CldBusRouteUtil.getDesName();
				routeInfo.start = new CoordinatePoint();
				HPDefine.HPWPoint point =  CldBusRouteUtil.getStart().getPoint();;
				// LatLng takes (y, x), so the point's y is used as latitude and x as longitude.
				routeInfo.start.location = new LatLng(point.y, point.x);
				routeInfo.start.name = CldBusRouteUtil.getStart().uiName;
				routeInfo.destination = new CoordinatePoint();
				point =CldBusRouteUtil.getDes().getPoint();
				routeInfo.destination.location = new LatLng(point.y, point.x);
				routeInfo.destination.name = CldBusRouteUtil.getDes().uiName;
				routeInfo.routeName = routename;
				FavoriteRouteManager.getInstance();
				// Type 1 is set before refreshFavoriteRouteView, which draws the collection button
				// and image from routeInfo.
				routeInfo.type = 1;
				CldFavoritesUtil.refreshFavoriteRouteView(mPoiCol, imgCollection, routeInfo);
				HFButtonWidget mPoiBrowse = (HFButtonWidget) layPage.findWidgetByName("btnBrowse");
				mPoiBrowse.setId(WIDGET_ID_BTN_BROWSE);
				mPoiBrowse.setOnClickListener(mClickListener);
				HFButtonWidget mPoiDetail = (HFButtonWidget) layPage.findWidgetByName("btnPoiDetails");
				mPoiDetail.setId(WIDGET_ID_BTN_POI_DETAIL);
				mPoiDetail.setOnClickListener(mClickListener);
				
				HFLabelWidget mLblBus = (HFLabelWidget) layPage.findWidgetByName("lblBus");
				// The bus label also takes the details id; it is limited to two lines and filled
				// with this page's ride plan.
				mLblBus.setId(WIDGET_ID_BTN_POI_DETAIL);
				CldRouteUtil.setLineNum(mLblBus, 2);
				CldUiRouteUtil.addRouteInfoItem(getContext(), 
						(TextView)mLblBus.getObject(), mBusLineList.get(position).ridePlan);
				
			}
			return layPage;
		}
	}
}
