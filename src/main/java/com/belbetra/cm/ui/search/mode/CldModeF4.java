/*
 * Shows one page of place-search results as a list of rows, lets the user pick a row as a route
 * start, end, via or selected point, and pages through the results with pull-up and pull-down
 * gestures. The rows come from one of two sources: in route-selection mode a local routeList built
 * from the routing result's origin or destination candidates, paged by taking slices; otherwise
 * the shared CldPoiSearch singleton, paged by starting a new search whose answer arrives in
 * onGetPoiSearchResult. currentPage, pageCount and pageCapacity are shared by the gesture
 * listener, the search callback and updateHeadAndFoot, which turns them into header and footer
 * hints. onInit must run initControls first, because updateListData and updatePosition rely on the
 * widgets and original bounds it records.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtGeo;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the search listener in onInit, so every search it starts
 * through poiSearch reports back to onGetPoiSearchResult.
 */
public class CldModeF4 extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener {
	/**
	 * Original top of the result list, recorded in initControls so updatePosition can shift from
	 * it and restore it.
	 */
	private int searchResultLstCircumTop;
	private int layList1Height;
	/**
	 * Widget ids assigned through CldModeUtils.initControl and matched by CMOnCtrlClickListener's
	 * switch.
	 */
	private final int WIDGET_ID_BTN_CANCEL = 1;
	private final int WIDGET_ID_BTN_ROUTE = 2;
	private final int WIDGET_ID_BTN_NAVIGATION = 3;
	private final int WIDGET_ID_IMG_IMGASHES = 4;
	private HFExpandableListWidget searchResultLstCircum = null;
	private HMIsearchResultAdapterer searchResultAdapter = null;
	HFLayerWidget layCancel = null;
	HFLayerWidget layList1 = null;
	HFLayerWidget mFootLayer = null;
	HFLayerWidget mHeadLayer = null;
	int count = 0;
	private HFBaseWidget.HFOnWidgetClickInterface listener = null;
	private PoiSelectedBean mPoiSelected = null;
	private HFImageWidget mImgAshes = null;
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/**
	 * Read from the intent in onInit; true means rows come from routeList and selections go to
	 * seleteRouteLocation instead of selectedPoi.
	 */
	private boolean selectRoute = false;// 确定起点终点过来
	private int selectType = 0;// 0:起点，1：终点
	/**
	 * Page counters are 1-based: currentPage starts at 1 and pageCount is a ceiling division of
	 * the item count by pageCapacity.
	 */
	int pageCount = 0;
	int totalCount = 0;
	int currentPage = 0;
	int pageCapacity = 0;
	/**
	 * Every origin or destination candidate for route selection, held whole so pull gestures can
	 * show it one slice at a time.
	 */
	private List<Object> routeList = new ArrayList<Object>();

	@Override
	protected String getModeName() {
		return "F4.lay";
	}

	@Override
	protected boolean onInit() {
		// Registering before any search runs makes sure later page searches call back into this
		// fragment.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		// Coordinates are cast straight to long, so any fractional part is dropped.
		mCurrentPoint.x = (long) CldPoiSearch.getInstance().getPoiSearchOption()
				.location.longitude;
		mCurrentPoint.y = (long) CldPoiSearch.getInstance().getPoiSearchOption()
				.location.latitude;
		// Must come before the list and label work below, which uses the widgets and bounds
		// initControls looks up.
		initControls();
		pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
		final CldSearchResult searchResult = CldPoiSearch.getInstance()
				.getSearchResult();

		Intent intent = getIntent();
		if (intent != null) {
			// Both extras fall back to their defaults (false and 0, start point) when they are
			// absent.
			selectRoute = intent.getBooleanExtra("selectRoute", false);
			selectType = intent.getIntExtra("selectType", 0);
		}
		final List<Object> mData = new ArrayList<Object>();
		currentPage = 1;

		HFLabelWidget lblSetpoint = getLabel("lblSetpoint");
		// Row height used by updatePosition; falls back to 100 when scaling gives zero or less.
		item_height = CldModeUtils.getScaleY(100) > 0 ? CldModeUtils
				.getScaleY(100) : 100;

		if (selectRoute) {
			if (selectType == 0) {
				// POIs take priority: the geo list is used only when the POI list is empty, so
				// routeList never mixes the two kinds.
				if (CldPoiSearch.getInstance()
						.getSearchResult().routingResult.origin.pois.size() > 0) {
					routeList.addAll(CldPoiSearch.getInstance()
							.getSearchResult().routingResult.origin.pois);
				} else if (CldPoiSearch.getInstance()
						.getSearchResult().routingResult.origin.geos.size() > 0) {
					routeList.addAll(CldPoiSearch.getInstance()
							.getSearchResult().routingResult.origin.geos);
				}
				lblSetpoint.setText("确认起点");
			} else {
				if (CldPoiSearch.getInstance()
						.getSearchResult().routingResult.destination.pois
						.size() > 0) {
					routeList.addAll(CldPoiSearch.getInstance()
							.getSearchResult().routingResult.destination.pois);
				} else if (CldPoiSearch.getInstance()
						.getSearchResult().routingResult.destination.geos
						.size() > 0) {
					routeList
							.addAll(CldPoiSearch.getInstance()
									.getSearchResult().routingResult.destination.geos);
				}
				lblSetpoint.setText("确认终点");
			}
			mData.addAll(routeList);
			// Ceiling division, e.g. 23 candidates with a capacity of 10 gives 23 / 10 + 1 = 3
			// pages, while 20 gives exactly 2.
			pageCount = mData.size() % pageCapacity == 0 ? mData.size()
					/ pageCapacity : mData.size() / pageCapacity + 1;

		} else {
			// Loads the list kept by the singleton for one less than its current page number, i.e.
			// the rows of the page the last search returned.
			mData.addAll(CldPoiSearch.getInstance().getPoiList(
					CldPoiSearch.getInstance().getPageNum() - 1));
			// Page count comes from the search's total result count, not from the rows loaded,
			// since only one page is held locally.
			int count = searchResult.count;
			pageCount = count % pageCapacity == 0 ? count
					/ pageCapacity : count / pageCapacity + 1;
			// Type values outside 1 to 4 leave the label text as the layout defines it.
			switch (CldPoiSearchUtil.getType()) {
			case 1:
				lblSetpoint.setText("确认起点");
				break;
			case 2:
				lblSetpoint.setText("确认途经点");
				break;
			case 3:
				lblSetpoint.setText("确认终点");
				break;
			case 4:
				lblSetpoint.setText("确认选点");
				break;
			}
		}

		// With more than one page only the first pageCapacity rows are shown; the rest are reached
		// through pull-up.
		if (pageCount > 1) {
			updateListData(mData.subList(0, pageCapacity));

		} else {
			updateListData(mData);
		}
		searchResultLstCircum.setPullUpEnable(true);
		searchResultLstCircum.setPullDownEnable(true);
		// The same gesture callback serves both ends; the boolean given to CldLVWGestureListener
		// tells it whether the footer (true) or header (false) fired.
		searchResultLstCircum
				.setOnFootorPullUpListener(new CldLVWGestureListener(true,
						mOnLVWGestureEventListener));
		searchResultLstCircum
				.setOnHeaderPullDownListener(new CldLVWGestureListener(false,
						mOnLVWGestureEventListener));
		// Header and footer views are layers from the layout, and the hint labels and images are
		// looked up inside them by name.
		View mFootView = searchResultLstCircum.getFootorView();
		View mHeadView = searchResultLstCircum.getHeaderView();
		mFootLayer = (HFLayerWidget) mFootView;
		mHeadLayer = (HFLayerWidget) mHeadView;
		lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
		imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");
		lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull2");
		lblMiddleDrop.setText("当前是第一页，没有上一页~");
		imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
		lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull3");
		lblMiddlePull.setText("没有更多结果啦~");
		imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");
		// Sets the header and footer hints for the starting page and hides the footer when
		// everything fits on one page.
		updateHeadAndFoot();
		return super.onInit();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		// The shade image is hidden during the transition and shown again when
		// MSG_ID_LIST_ANIMATION arrives 500 ms after an entering animation starts.
		mImgAshes.setVisible(false);
		if (enter) {
			sendMessageDelayed(this, CldModeUtils.CLDMessageId.MSG_ID_LIST_ANIMATION, 0, 0, 500L);// 阴影动画
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	protected boolean initControls() {
		// The message listener handles route-planning progress and the delayed shade display for
		// this fragment.
		setOnMessageListener(new HMIOnMessageListener());
		searchResultLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListBox1");
		listener = new CMOnCtrlClickListener();
		// Cancel button and shade image share one click listener, and either one dismisses the
		// screen with no selection.
		CldModeUtils.initControl(WIDGET_ID_BTN_CANCEL, this, "btnCancel",
				listener);
		CldModeUtils.initControl(WIDGET_ID_IMG_IMGASHES, this, "imgAshes",
				listener);
		searchResultLstCircum
				.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		HFImageWidget imgAshes = getImage("imgAshes");
		imgAshes.setOnClickListener(new CMOnCtrlClickListener() {
		});
		mPoiSelected = new PoiSelectedBean();
		mImgAshes = getImage("imgAshes");
		HFLayerWidget layCancel = getLayer("layCancel");
		// The list-related layers' original tops and heights are recorded once here so
		// updatePosition always computes from the layout's starting bounds, not from bounds it
		// moved earlier.
		layCancelHeight = layCancel.getBound().getHeight();
		layList1 = getLayer("layList1");
		layList1Top = layList1.getBound().getTop();
		layList1Height = layList1.getBound().getHeight();

		searchResultLstCircumTop = searchResultLstCircum.getBound().getTop();
		searchResultLstCircumHeight = searchResultLstCircum.getBound()
				.getHeight();

		imgRoundBg = getImage("imgRoundBg");
		imgRoundBgTop = imgRoundBg.getBound().getTop();
		imgRoundBgHeight = imgRoundBg.getBound().getHeight();
		lblSetpoint = getLabel("lblSetpoint");
		lblSetpointTop = lblSetpoint.getBound().getTop();
		lblSetpointHeight = lblSetpoint.getBound().getHeight();

		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	private void updateListData(List<Object> mData) {
		// The adapter is created and attached once; later calls refill its list in place so the
		// widget keeps the same adapter.
		if (searchResultAdapter == null) {
			searchResultAdapter = new HMIsearchResultAdapterer();
			searchResultAdapter.getList().addAll(mData);
			searchResultLstCircum.setAdapter(searchResultAdapter);
		} else {
			searchResultAdapter.getList().clear();
			searchResultAdapter.getList().addAll(mData);
		}
		// Scrolls back to the first row so a newly loaded page starts at its top.
		if (searchResultAdapter.getList().size() > 0) {
			((ExpandableListView) searchResultLstCircum.getObject())
					.setSelection(0);
		}
		searchResultLstCircum.notifyDataChanged();
		// Called after every data change; since groups have no children this only refreshes the
		// group rows.
		searchResultLstCircum.expandGroup(-1);
		// Resizes the surrounding layers to fit the new row count.
		updatePosition(mData);

	}

	/**
	 * Writes pageNum into the shared search option and searches again; callers pass currentPage
	 * for the next page and currentPage - 2 for the previous one, e.g. with currentPage 3 they
	 * pass 3 and 1, and onGetPoiSearchResult then resets currentPage from getPageNum().
	 */
	public void poiSearch(int pageNum) {
		CldPoiSearchOption mPoiDistrictSearchOption_ = CldPoiSearch
				.getInstance().getPoiSearchOption();
		mPoiDistrictSearchOption_.pageNum = pageNum;
		CldPoiSearch.getInstance().search(mPoiDistrictSearchOption_);
	}

	@Override
	protected boolean onReEnter() {

		return super.onReEnter();
	}

	/**
	 * 显示进度条
	 * 
	 * @param msgStr
	 */
	private void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * @param type
	 * 		0:算路
	 * 		其他：导航
	 */
	private void playRoute(final int type, String poiName, int poiX, int poiY) {
		// Type 0 hands only the destination to the home page for planning; any other type plans
		// straight away from the map centre, labelled as the user's own position.
		HPRoutePlanAPI.HPRPPosition mPassed = CldRouteCacheUtil.mPassed;
		HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
		mDestination.uiName = poiName;
		HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
		mHPWPoint.x = poiX;
		mHPWPoint.y = poiY;
		mDestination.setPoint(mHPWPoint);
		if (type == 0) {
			CldUiRouteUtil.jumpHomePageToPlan(mDestination);
		} else {
			HPRoutePlanAPI.HPRPPosition mStarted = new HPRoutePlanAPI.HPRPPosition();
			mStarted.setPoint(CldMapApi.getNMapCenter());
			mStarted.uiName = "我的位置";
			CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
			// Statistics record the start as the user's position only on the direct-planning path,
			// while the destination is always recorded as a search result.
			CldNvStatistics.mRoute.StartPOIType = 0;
			CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
		}
		CldNvStatistics.mRoute.EndPOIType = 0;
		CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// key event, key up
		if (event.eventType == 1
				&& event.eventSubtype == 2) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				// Back reports a null selection through whichever callback matches the mode, and
				// returning true consumes the key.
				if (!selectRoute) {
					CldPoiSearchUtil.selectedPoi(null);
				} else {
					CldPoiSearchUtil.seleteRouteLocation(null);
				}
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// A successful route plan closes the progress dialog and enters navigation mode 1.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:// CM_MM_ROUTE_CAL_SUCCESS:
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:// CM_MM_ROUTE_CAL_FAIL: //算路失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:// CM_MM_ROUTE_CAL_START: //算路开始
				// The progress shown at planning start can be cancelled by the user, which cancels
				// the route-plan request.
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						// 取消算路请求
						CldDriveRouteUtil.cancleRoutePlan();

					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_LIST_ANIMATION:
				// Ends the delayed shade animation scheduled in onCreateAnimation.
				mImgAshes.setVisible(true);
				break;
			}

		}

	}

	/**
	 * Adapter with groups only: getChildCount is always 0, so each result is one row with nothing
	 * to expand.
	 */
	private class HMIsearchResultAdapterer implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public View getGroupData(int groupPosition, View cView) {
			// Reuses the row layer the widget passes in and only updates its labels, so nothing is
			// inflated here.
			HFLayerWidget widget = (HFLayerWidget) cView;
			String poiName = "";
			String poiDistrcit = "";
			String distanceStr = "";
			HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
			String mCurrentPoiAddress = "";
			/**
			 * 关键字查询或类别查询返回数据CldSearchSpec.CldPoiInfo
			 */
			if (list.get(groupPosition) instanceof CldSearchSpec.CldPoiInfo) {
				CldSearchSpec.CldPoiInfo mPoiSpecSearch = (CldSearchSpec.CldPoiInfo) list
						.get(groupPosition);
				poiName = mPoiSpecSearch.name;
				poiDistrcit = mPoiSpecSearch.address;
				// Distance stays empty until the first location fix has succeeded.
				if (!CldNaviCtx.isFirstLocSuccess()) {
					distanceStr = "";
				} else {
					String startDistance = CldSearchUtils.getDistance(
							mPoiSpecSearch.getX(), mPoiSpecSearch.getY());
					// Keyword and category results use the distance field that came with the
					// result.
					distanceStr = CldSearchUtils.getStrByMeterDis(
							mPoiSpecSearch.distance, false);
				}
				int poiX = mPoiSpecSearch.getX();
				int poiY = mPoiSpecSearch.getY();
				mHPWPoint.x = poiX;
				mHPWPoint.y = poiY;
				mCurrentPoiAddress = (CldCoordUtil.cldToKCode(mHPWPoint));
			} else if (searchResultAdapter.getList().get(groupPosition) instanceof ProtGeo.GeoItem) {
				ProtGeo.GeoItem mGeoItem = (ProtGeo.GeoItem) (searchResultAdapter.getList()
						.get(groupPosition));
				// Geo items take name and position from their first match, so at least one match
				// is expected.
				int poiX = mGeoItem.matched.get(0).xy.x;
				int poiY = mGeoItem.matched.get(0).xy.y;
				mHPWPoint.x = poiX;
				mHPWPoint.y = poiY;
				poiName = mGeoItem.matched.get(0).name;
				mCurrentPoiAddress = (CldCoordUtil.cldToKCode(mHPWPoint));
				if (!CldNaviCtx.isFirstLocSuccess()) {
					distanceStr = "";
				} else {
					// Geo distance is worked out from the item's coordinates, since geo items
					// carry no distance field.
					distanceStr = CldSearchUtils.getDistance(poiX, poiY);
				}
			}
			// The coded position is shown only in E mode, followed by two spaces; in other modes
			// it is dropped and only the address remains.
			if(CldNvBaseEnv.isEMode()){
				mCurrentPoiAddress = mCurrentPoiAddress + "  ";
			}else{
				mCurrentPoiAddress = "";
			}
			// The line joins the coded prefix and address, e.g. "A" and "B" give "A  B" in E mode;
			// a row with no address shows just the prefix, or nothing.
			if(!TextUtils.isEmpty(poiDistrcit)){
				poiDistrcit = mCurrentPoiAddress+poiDistrcit;
			}else{
				poiDistrcit = mCurrentPoiAddress;
			}

			HFButtonWidget btnRoute1 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(widget, "btnRoute1");
			HFImageWidget imgLocation1 = (HFImageWidget) CldModeUtils
					.findWidgetByName(widget, "imgLocation1");
			HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widget, "lblName1");
			HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widget, "lblDistance");
			HFLabelWidget lblName2 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widget, "lblName2");
			HFLabelWidget lblDistance2 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widget, "lblDistance2");
			HFLabelWidget lblKM = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widget, "lblKM");
			// The route button and second distance label are always hidden, so rows respond only
			// through the group click listener.
			btnRoute1.setVisible(false);
			lblDistance2.setVisible(false);
			btnRoute1.setVisible(false);
			lblName1.setText(poiName);
			lblDistance.setText(poiDistrcit);
			lblKM.setText(distanceStr);
			return widget;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View cView) {
			HFLayerWidget widget = (HFLayerWidget) cView;
			return cView;
		}
	}

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// Dispatch uses the numeric ids set in initControls, not widget names.
			switch (sender.getId()) {
			case WIDGET_ID_BTN_CANCEL:
				if (!selectRoute) {
					CldPoiSearchUtil.selectedPoi(null);
				} else {
					CldPoiSearchUtil.seleteRouteLocation(null);
				}
				break;
			case WIDGET_ID_BTN_ROUTE:
			case WIDGET_ID_BTN_NAVIGATION:
				// Route and navigation buttons expect their row position in the tag; row types
				// other than the two below leave an empty name and zero coordinates.
				int pos = (Integer) sender.getTag();
				Object bItem = searchResultAdapter.getList().get(pos);
				String poiName = "";
				int poiX = 0;
				int poiY = 0;
				if (bItem instanceof SearchHistoryBean) {
					SearchHistoryBean item = (SearchHistoryBean) bItem;
					poiName = item.getPoiName();
					poiX = item.getPoiX();
					poiY = item.getPoiY();
				} else if (bItem instanceof CldSearchSpec.CldPoiInfo) {
					CldSearchSpec.CldPoiInfo item = (CldSearchSpec.CldPoiInfo) bItem;
					poiName = item.name;
					poiX = item.getX();
					poiY = item.getY();
				}
				// The route button plans via the home page (type 0); the navigation button plans
				// directly from the current position (type 1).
				if (sender.getId() == WIDGET_ID_BTN_ROUTE) {
					playRoute(0, poiName, poiX, poiY);
				} else {
					playRoute(1, poiName, poiX, poiY);
				}
				break;
			case WIDGET_ID_IMG_IMGASHES:
				// Tapping the shade dismisses the screen exactly as cancel does.
				if (!selectRoute) {
					CldPoiSearchUtil.selectedPoi(null);
				} else {
					CldPoiSearchUtil.seleteRouteLocation(null);
				}
				break;
			}

		}

	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget sender,
				HFLayerWidget listItemElementLayer, int groupPosition) {
			// Row types other than geo items and POI info leave zero coordinates and empty
			// strings, and are still reported as a selection.
			int poiX = 0;
			int poiY = 0;
			int naviPoiX = 0;
			int naviPoiY = 0;
			String poiName = "";
			String poiId = "";
			String poiAddress = "";

			// Geo items carry no id or address, so "0" and an empty address are stored in history
			// for them.
			if (searchResultAdapter.getList().get(groupPosition) instanceof ProtGeo.GeoItem) {
				ProtGeo.GeoItem mGeoItem = (ProtGeo.GeoItem) searchResultAdapter.getList().get(
						groupPosition);
				poiX = mGeoItem.matched.get(0).xy.x;
				poiY = mGeoItem.matched.get(0).xy.y;
				poiName = mGeoItem.matched.get(0).name;
				poiId = "0";
				poiAddress = "";
			} else if (searchResultAdapter.getList().get(groupPosition) instanceof CldSearchSpec.CldPoiInfo) {
				CldSearchSpec.CldPoiInfo mPoiSpecSearch = (CldSearchSpec.CldPoiInfo) searchResultAdapter
						.getList().get(groupPosition);
				// mPoiSelected is shared across clicks, and district and type code are set only
				// for POI rows, so a geo row keeps whatever the last POI row stored.
				mPoiSelected.setDistrictName(mPoiSpecSearch.address);
				mPoiSelected.setTypeCode(mPoiSpecSearch.typeCode);
				poiX = mPoiSpecSearch.getX();
				poiY = mPoiSpecSearch.getY();
				// A POI's first routing point, when present, becomes the navigation point; its
				// coordinates are cast to int, dropping any fraction.
				if (mPoiSpecSearch.routingLatLngs.size() > 0) {
					naviPoiX = (int) mPoiSpecSearch.routingLatLngs.get(0).longitude;
					naviPoiY = (int) mPoiSpecSearch.routingLatLngs.get(0).latitude;
				}
				poiName = mPoiSpecSearch.name;
				poiId = mPoiSpecSearch.uid;
				poiAddress = mPoiSpecSearch.address;
			}

			HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
			mHPWPoint.x = poiX;
			mHPWPoint.y = poiY;
			mPoiSelected.setPoiName(poiName);
			mPoiSelected.setDisplayName(poiName);
			HPDefine.HPWPoint naviHPWPoint = new HPDefine.HPWPoint();
			naviHPWPoint.x = naviPoiX;
			naviHPWPoint.y = naviPoiY;
			// The navigation point replaces the display point only when both its coordinates are
			// positive; otherwise the display point is used.
			if (naviPoiX > 0 && naviPoiY > 0) {
				mPoiSelected.setPoiX(naviPoiX);
				mPoiSelected.setPoiY(naviPoiY);
			} else {
				mPoiSelected.setPoiX(poiX);
				mPoiSelected.setPoiY(poiY);
			}

			// History gets both the display point and the navigation point, which is zeroed when
			// the POI had no routing point.
			CldPoiSearchUtil.addSearchHistory(poiName, poiAddress, poiId,
					mHPWPoint, naviHPWPoint, true);
			// The choice goes to the route-location callback or the plain POI callback, matching
			// how the screen was opened.
			if (selectRoute) {
				CldPoiSearchUtil.seleteRouteLocation(mPoiSelected);
			} else {
				CldPoiSearchUtil.selectedPoi(mPoiSelected);
			}
		}

	}

	/**
	 * Scroll bookkeeping: lastItem is one past the last visible row and firstItem is the first
	 * visible row.
	 */
	private int lastItem;
	private int firstItem;
	private HFImageWidget imgDrop, imgRoundBg;
	private HFImageWidget imgPull;
	private HFLabelWidget lblPull, lblMiddlePull;
	private HFLabelWidget lblDrop, lblMiddleDrop;
	private HFLabelWidget lblSetpoint;

	private class ListViewScrollListener implements
			AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			CldLog.p("ListViewScrollListener 滚动监听  scrollState =" + scrollState);
			// Paging decisions are made only once scrolling stops, using the finger distance
			// recorded by ListViewOnTouchListener.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int count = searchResultAdapter.getList().size();
				CldLog.p("ListViewScrollListener 滚动监听  count =" + count);
				CldLog.p("ListViewScrollListener 滚动监听  lastItem ="
						+ lastItem);
				CldLog.p("ListViewScrollListener 滚动监听  startY - endY > 50 ="
						+ (startY - endY));
				// A drag of more than 50 px upward (start below end) with the last row visible
				// asks for the next page.
				if (startY - endY > 50 && lastItem == count && count > 0) {
					int totalCount_ = CldPoiSearch.getInstance()
							.getTotalCount();
					int pageCapacity_ = CldPoiSearch.getInstance()
							.getPageCapacity();
					int countPage = 0;
					// Ceiling division of the total count, e.g. 45 results at 20 per page gives 3
					// pages; at the last page a toast is shown and no search starts.
					if (totalCount_ % pageCapacity_ == 0) {
						countPage = totalCount_ / pageCapacity_;
					} else {
						countPage = totalCount_ / pageCapacity_ + 1;
					}
					if (countPage == CldPoiSearch.getInstance().getPageNum()) {
						Toast.makeText(getContext(), "已是最后一页", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					CldLog.p("ListViewScrollListener 滚动监听  CldPoiSearch.getInstance().getPageNum() ="
							+ CldPoiSearch.getInstance().getPageNum());
					poiSearch(CldPoiSearch.getInstance().getPageNum());
				} else if (endY - startY > 50 && firstItem == 0 && count > 0
						&& CldPoiSearch.getInstance().getPageNum() >= 2) {
					CldLog.p("ListViewScrollListener 下拉滚动监听  CldPoiSearch.getInstance().getPageNum()-2 ="
							+ (CldPoiSearch.getInstance().getPageNum() - 2));
					poiSearch(CldPoiSearch.getInstance().getPageNum() - 2);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			CldLog.p("onScroll  firstVisibleItem =" + firstVisibleItem
					+ "--visibleItemCount =" + visibleItemCount
					+ "--totalItemCount =" + totalItemCount);
			// 计算末尾可看到的item
			CldModeF4.this.firstItem = firstVisibleItem;
			// Equals the adapter's row count exactly when the last row is on screen, which the
			// idle check above relies on.
			lastItem = firstVisibleItem + visibleItemCount;
		}

	}

	class ListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records the y position at press and release for the scroll listener's drag-distance
			// checks.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				endY = event.getY();
			}
			// Returning false lets the list go on handling the touch normally.
			return false;
		}

	}

	private float startY = 0;
	private float endY = 0;
	private int layCancelHeight, layList1Top;
	private int searchResultLstCircumHeight;
	private int imgRoundBgTop;
	private int imgRoundBgHeight;
	private int lblSetpointTop;
	private int lblSetpointHeight;
	int item_height = 0;

	/**
	 * eventType 0 is a drag in progress, 1 the release that starts a refresh, and 2 the end of a
	 * refresh; moveUp picks the footer (next page) or header (previous page).
	 */
	CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {
		@Override
		public void OnLVWGestureEvent(final int eventType, boolean moveUp) {
			Log.v("CLDLOG", "eventType:" + eventType);
			// Gestures are ignored once the fragment is detached from its activity.
			if (getActivity() != null) {
				if (moveUp) {// 上拉加载
					switch (eventType) {
					case 0:// 移动中
						// On the last page the footer shows only the "no more results" text
						// instead of the release hint.
						if (currentPage >= pageCount) {
							imgPull.setVisible(false);
							lblPull.setVisible(false);
							lblMiddlePull.setVisible(true);
						} else {
							lblPull.setText("松开加载第" + (currentPage + 1) + "页");
							imgPull.setImageDrawable(HFModesManager
									.getDrawable(44250));
							imgPull.setVisible(true);
							lblPull.setVisible(true);
							lblMiddlePull.setVisible(false);

						}

						break;
					case 1:// 开始刷新
						lblPull.setText(getResources().getString(
								R.string.listloading));// 上拉加载
						imgPull.setImageDrawable(HFModesManager
								.getDrawable(41760));
						imgPull.setVisible(true);
						lblPull.setVisible(true);
						lblMiddlePull.setVisible(false);
						// Past the last page nothing loads, but the refresh is still completed
						// below so the footer does not stay in its loading state.
						if (currentPage < pageCount) {
							if (!selectRoute) {
								// the search result callback completes the refresh
								poiSearch(currentPage);
								break;
							} else {
								// The slice end is capped at routeList's size, e.g. 23 candidates,
								// capacity 10, currentPage 2 gives end 23 and shows rows 20 to 22
								// as page 3.
								int end = routeList.size() > (currentPage + 1)
										* pageCapacity ? (currentPage + 1)
										* pageCapacity : routeList.size();
								List<Object> data = routeList.subList(
										currentPage * pageCapacity, end);
								updateListData(data);
								currentPage++;
							}
						}
						searchResultLstCircum.onFooterRefreshComplete();
						searchResultLstCircum.onHeaderRefreshComplete();
						updateHeadAndFoot();
						break;
					case 2:// 刷新结束
						updateHeadAndFoot();
						break;
					}
				} else {// 下拉刷新
					switch (eventType) {
					case 0:// 移动中
						// On page 1 the header shows only the "first page" text.
						if (currentPage <= 1) {
							imgDrop.setVisible(false);
							lblDrop.setVisible(false);
							lblMiddleDrop.setVisible(true);
						} else {
							lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
							imgDrop.setImageDrawable(HFModesManager
									.getDrawable(44260));
							imgDrop.setVisible(true);
							lblDrop.setVisible(true);
							lblMiddleDrop.setVisible(false);
						}
						break;
					case 1:// 开始刷新
						lblDrop.setText(getResources().getString(
								R.string.listloading));// 下拉刷新
						imgDrop.setImageDrawable(HFModesManager
								.getDrawable(41760));
						imgDrop.setVisible(true);
						lblDrop.setVisible(true);
						lblMiddleDrop.setVisible(false);
						List<CldSearchSpec.CldPoiInfo> mDat = new ArrayList<CldSearchSpec.CldPoiInfo>();
						if (selectRoute) {
							if (selectType == 0) {
								mDat = CldPoiSearch.getInstance()
										.getSearchResult().routingResult.origin.pois;
							} else {
								mDat = CldPoiSearch
										.getInstance()
										.getSearchResult().routingResult.destination.pois;
							}

							// The previous slice is rebuilt from page boundaries, e.g. currentPage
							// 3 with capacity 10 shows rows 10 to 19 and moves currentPage to 2.
							if (currentPage >= 2) {
								int start = (currentPage - 2) * pageCapacity;
								int end = (currentPage - 1) * pageCapacity;
								List<Object> data = routeList.subList(start,
										end);
								updateListData(data);
								currentPage--;
							}

						} else {
							// Remote paging leaves the header in its loading state; the search
							// callback completes the refresh.
							if (currentPage >= 2) {
								lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
								// the search result callback completes the refresh
								poiSearch(currentPage - 2);
								break;
							}
						}
						Log.v("CLDLOG", "eventType111111111112222222222:"
								+ eventType);
						searchResultLstCircum.onFooterRefreshComplete();
						searchResultLstCircum.onHeaderRefreshComplete();
						updateHeadAndFoot();
						break;
					case 2:// 刷新结束
						updateHeadAndFoot();
						break;
					}
				}
			}
		}
	};

	private void updatePosition(List<Object> mData) {
		// Footer allowance of 80 scaled pixels, kept so the pull-up footer still fits under the
		// rows when there are more pages.
		int item_foot = 80;
		int count = mData.size();
		int listHeight = item_height * count;
		if (CldModeUtils.getScaleY(80) > 0)
			item_foot = CldModeUtils.getScaleY(80);
		searchResultLstCircum.getBound();
		// If the rows need less height than the list area, the list and the layers around it move
		// down and shrink by the gap, e.g. area 600 with three 100 px rows leaves a gap of 300,
		// and with several pages each top moves by 300 - 80 = 220.
		if (searchResultLstCircumHeight > listHeight) {
			int move_top = searchResultLstCircumHeight - listHeight;// 需要移动的位置
			// With a single page no footer is shown, so no allowance is kept.
			if (pageCount <= 1) {
				item_foot = 0;
			}

			HFWidgetBound layList1Bound = layList1.getBound();
			layList1Bound.setTop(layList1Top + move_top - item_foot);
			layList1Bound.setHeight(layList1Height - move_top + item_foot);
			layList1.setBound(layList1Bound);

			HFWidgetBound imgRoundBgBound = imgRoundBg.getBound();
			imgRoundBgBound.setTop(imgRoundBgTop + move_top - item_foot);
			imgRoundBgBound.setHeight(imgRoundBgHeight - move_top + item_foot);
			imgRoundBg.setBound(imgRoundBgBound);

			HFWidgetBound lblSetpointBound = lblSetpoint.getBound();
			lblSetpointBound.setTop(lblSetpointTop + move_top - item_foot);
			lblSetpointBound
					.setHeight(lblSetpointHeight - move_top + item_foot);
			lblSetpoint.setBound(lblSetpointBound);

			HFWidgetBound searchResultLstCircumBound = searchResultLstCircum
					.getBound();
			searchResultLstCircumBound.setTop(searchResultLstCircumTop
					+ move_top - item_foot);
			searchResultLstCircumBound.setHeight(searchResultLstCircumHeight
					- move_top + item_foot);
			searchResultLstCircum.setBound(searchResultLstCircumBound);

		} else {
			// Rows that fill the area restore every bound recorded in initControls, undoing any
			// earlier shrink.
			HFWidgetBound layList1Bound = layList1.getBound();
			layList1Bound.setTop(layList1Top);
			layList1Bound.setHeight(layList1Height);
			layList1.setBound(layList1Bound);

			HFWidgetBound imgRoundBgBound = imgRoundBg.getBound();
			imgRoundBgBound.setTop(imgRoundBgTop);
			imgRoundBgBound.setHeight(imgRoundBgHeight);
			imgRoundBg.setBound(imgRoundBgBound);

			HFWidgetBound lblSetpointBound = lblSetpoint.getBound();
			lblSetpointBound.setTop(lblSetpointTop);
			lblSetpointBound.setHeight(lblSetpointHeight);
			lblSetpoint.setBound(lblSetpointBound);

			HFWidgetBound searchResultLstCircumBound = searchResultLstCircum
					.getBound();
			searchResultLstCircumBound.setTop(searchResultLstCircumTop);
			searchResultLstCircumBound.setHeight(searchResultLstCircumHeight);
			searchResultLstCircum.setBound(searchResultLstCircumBound);

		}
		searchResultLstCircum.notifyDataChanged();
		searchResultLstCircum.expandGroup(-1);

	}

	/**
	 * Shifts each given HFBaseWidget's top by moveHeight; nulls and other objects are skipped.
	 */
	private void resetWidgetTop(int moveHeight,
			Object... mBaseWidgets) {
		for (Object mWidget : mBaseWidgets) {
			if (mWidget != null && mWidget instanceof HFBaseWidget) {
				HFBaseWidget mBaseWidget = (HFBaseWidget) mWidget;
				HFWidgetBound mBound = mBaseWidget.getBound();
				mBound.setTop(mBound.getTop() + moveHeight);
				mBaseWidget.setBound(mBound);
			}
		}
	}

	/**
	 * 根据listview子项的数量改变listview的高度
	 * 
	 * @param listParent
	 * @param list
	 * @param adapter
	 */
	private void setListHeight(final View listParent, final ListView list,
			final BaseAdapter adapter) {
		// The footer is shown only when the adapter has rows.
		if (adapter.getCount() > 0) {
			mFootLayer.setVisible(true);
		} else {
			mFootLayer.setVisible(false);
		}
		// A large provisional height (child count × 300 + 5000, e.g. 5900 for three children) lets
		// every row lay out and be measured before the real height is known.
		AbsoluteLayout.LayoutParams paramss = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, list.getChildCount() * 300 + 5000, 0,
				0);

		listParent.setLayoutParams(paramss);
		layList1.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, list.getChildCount() * 300 + 5000, 0,
				0));
		resetLayerHeight(listParent, list.getChildCount() * 300 + 5000);
		adapter.notifyDataSetChanged();
		int measuredHeight = searchResultLstCircum.getObject()
				.getMeasuredHeight();
		// After layout, the measured row heights plus one divider per row are summed and applied
		// as the final height of the parent and its parent.
		searchResultLstCircum.getObject().post(new Runnable() {
			@Override
			public void run() {
				int count = searchResultAdapter.getList().size();
				int totalHeight = 0;
				for (int i = 0; i < count; i++) {
					View item = searchResultLstCircum.getChildAt(i);
					totalHeight += item.getMeasuredHeight();
					totalHeight += list.getDividerHeight();
				}
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.FILL_PARENT, totalHeight, 0, 0);
				listParent.setLayoutParams(params);
				resetLayerHeight(listParent, totalHeight);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Sets the height on the view's parent rather than on the view; does nothing when the view or
	 * its parent is null.
	 */
	private void resetLayerHeight(View view, int moveUpY) {
		if (view != null && view.getParent() != null) {
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, moveUpY);
			((View) view.getParent()).setLayoutParams(param);
		}
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode,
			final CldSearchResult result) {
		// currentPage follows the page the search engine reports, so later gestures page from
		// there.
		currentPage = CldPoiSearch.getInstance().getPageNum();
		CldProgress.cancelProgress();
		if (getActivity() != null) {
			// Runs on the UI thread because the callback may arrive on another thread; nothing is
			// updated once the fragment has left its activity.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(errorCode == 0 && result != null){
						// A failed, empty or missing result leaves the current rows in place, but the
						// pull refresh is still completed and the labels refreshed.
						if (result.pois != null && result.pois.size() > 0) {
							List<Object> mD = new ArrayList<Object>();
							mD.addAll(result.pois);
							updateListData(mD);
						}
					}
					// Completing both ends clears whichever pull started this search.
					searchResultLstCircum.onFooterRefreshComplete();
					searchResultLstCircum.onHeaderRefreshComplete();
					updateHeadAndFoot();
				}
			});
		}
	}

	private void updateHeadAndFoot() {
		if (mFootLayer != null) {
			// With one page or fewer the footer is removed and pull-up disabled, so no next-page
			// gesture can start.
			if (pageCount <= 1) {
				mFootLayer.setVisibility(View.GONE);
				searchResultLstCircum.setPullUpEnable(false);
			} else {
				mFootLayer.setVisible(true);
				searchResultLstCircum.setPullUpEnable(true);
			}
		}
		// At or past the last page the footer shows only the "no more results" text; otherwise it
		// names the next page, e.g. "page 3" on page 2.
		if (currentPage >= pageCount) {
			lblMiddlePull.setVisible(true);
			imgPull.setVisible(false);
			lblPull.setVisible(false);
		} else {
			lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
			imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			lblPull.setVisible(true);
			imgPull.setVisible(true);
			lblMiddlePull.setVisible(false);
		}
		// On page 1 the header shows only the "first page" text; otherwise it names the previous
		// page number.
		if (currentPage <= 1) {
			lblDrop.setVisible(false);
			imgDrop.setVisible(false);
			lblMiddleDrop.setVisible(true);
		} else {
			lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
			imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
			imgDrop.setVisible(true);
			lblDrop.setVisible(true);
			lblMiddleDrop.setVisible(false);
		}
	}
}
