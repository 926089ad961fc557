package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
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
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.hy.ui.companystore.mode.CldModeY10_E;
import com.belbetra.hy.ui.search.mode.CldModeB4H;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPDefine;

import java.util.List;

/**
 * Detail page for one store of a delivery waybill, drawn as a seven-group expandable list whose
 * even groups show the store name and status, its address and actions, its contact, and hot nearby
 * categories. The store is found from the cached task detail by the waybill string passed in the
 * intent. The page also registers itself as the listener of the shared nearby-search singleton and
 * handles route-planning messages, so actions started here return through onGetPoiSearchResult and
 * HMIOnMessageListener.
 */
public class CldModeY15 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    /** 返回 */
    private static final int        WIDGET_ID_BTN_BACK              = 0x01;

    /**
     * Feeds the list widget; it builds no views itself and only fills the layer the widget passes
     * in for each group.
     */
    private HMIWayBillAdapter      waybillAdapter;

    private HFExpandableListWidget waybilllistview;

    /**
     * Number of list groups; rows 0, 2, 4 and 6 are filled by the adapter, and the odd rows keep
     * whatever their layout defines.
     */
    private int                    List_Num                        = 7;

    private final int              WIDGET_ID_CLOSE                 = 0x02;
    
    private final int              WIDGET_ID_BTN_CATEGORY_MORE     = 0x03;
    
    /**
     * Shared by all four nearby-category buttons, so the click handler tells them apart only by
     * the button text.
     */
    private final int              WIDGET_ID_BTN_CATOGORY          = 0x04;

    /**
     * Given to the address row's main action button; the click handler chooses the action from the
     * store's storestatus at click time.
     */
    private final int              WIDGET_ID_BTN_TAKESHOP          = 0x05;

    /** 底部工具 -收藏 */
    private final int              WIDGET_ID_BTN_COLLECTION        = 0x06;
    
    private final int              WIDGET_ID_BTN_NEW        = 0x07;

    // 底部工具栏，包括layout
    private final int              WIDGET_ID_LAY_TOOLBAR           = 0x08;
    // 多个底部按钮
    private final int              WIDGET_ID_LAY_MTOOLBAR          = 0x09;
    
    private final int              WIDGET_ID_IMG_COLLECTION        = 0x0A;
    
    private final int 			   WIDGET_ID_BTN_MAP			   = 0x0B;
    
    private HFButtonWidget         btnCollection;
    private HFImageListWidget      imgCollection;
    private HMIOnCtrlClickListener mClickListener                  = new HMIOnCtrlClickListener();

    /**
     * Store shown on this page; every render and click path reads it, and it is looked up again on
     * re-entry and after a failed route plan so the page reflects the latest cached task.
     */
    private CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = null;
    /**
     * Whole delivery task taken from the waybill cache; its status and ids decide row layout,
     * status colour and the arguments of startStoring.
     */
    private CldSapKDeliveryParam.CldDeliTaskDetail mcldDelitaskDetail = null;
    /**
     * Waybill key used to find the store; replaced by the intent extra in initDatas and forwarded
     * to the map and new-error modes.
     */
    private String                 waybill                         = "";
    
    @Override
    protected String getModeName() {
        return "Y15.lay";
    }

    @Override
    protected boolean onInit() {

        // Order matters: initDatas must find the store before initControls reads its coordinates
        // for the favourite check, and the list rows rendered later read the same field.
        initDatas();
        initLayers();
        initControls();
        refreshDatas();
        return super.onInit();
    }


    @Override
    protected boolean initControls() {
    	// The nearby-search singleton holds one listener, so this mode claims it here and again in
    	// onReEnter to receive results from searchNear.
    	CldPoiNearSearch.getInstance().setPoiSearchListner(this);
    	setOnMessageListener(new HMIOnMessageListener());
    	setListener(mClickListener);
    	bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
    	bindControl(WIDGET_ID_CLOSE, "btnRight");
    	bindControl(WIDGET_ID_BTN_NEW, "btnAnError1");
    	bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection1");
    	bindControl(WIDGET_ID_IMG_COLLECTION, "imgCollection1");
    	
    	btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
    	imgCollection = getImageList(WIDGET_ID_IMG_COLLECTION);
    	
    	// The list is looked up by its layout name, so the adapter is only attached once the
    	// layout is loaded.
    	waybilllistview = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListParticulars");
    	waybillAdapter = new HMIWayBillAdapter();
    	waybilllistview.setAdapter(waybillAdapter);
    	refreshHistoryList();
    	
        // Two drawables for the favourite icon, one for the stored state and one for the unstored
        // state; the same pair is rebuilt in the toggle callback.
        HFDynamicDrawable collect_true = new HFDynamicDrawable(imgCollection, 43070, false, null);
        HFDynamicDrawable collect_false = new HFDynamicDrawable(imgCollection, 43060, false, null);
    	HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
    	mHPWPoint.x = mCldDeliTaskStore.storex;
    	mHPWPoint.y = mCldDeliTaskStore.storey;
        // Initial favourite state is decided by matching the store's coordinates and name against
        // saved favourites, and sets icon, label and text colour together so the three never
        // disagree.
        if (CldFavoritesUtil.isExsit(mHPWPoint, mCldDeliTaskStore.storename,  mCldDeliTaskStore.storename)) {
        	imgCollection.resetStateListDrawable(collect_true, collect_true, collect_true, collect_true);
            btnCollection.setText("已收藏", true);
            ((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
        } else {
        	imgCollection.resetStateListDrawable(collect_false, collect_false, collect_false, collect_false);
        	btnCollection.setText("收藏", true);
            ((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
        }
		return true;
    }

	private void initDatas() {
		// No intent leaves waybill at its empty default, which skips the store lookup below.
		Intent intent = getIntent();
		if (intent != null) {
		    waybill = intent.getStringExtra("waybill");
		}
		mcldDelitaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
		// The store is only looked up when both a cached task and a waybill exist; otherwise
		// mCldDeliTaskStore stays null.
		if (mcldDelitaskDetail != null && !TextUtils.isEmpty(waybill)) {
		    mCldDeliTaskStore = CldWayBillDetailUtil.getStoreByWayBill(mcldDelitaskDetail, waybill); 
		}
	}
    
	private void refreshHistoryList() {
    	// Builds an identity mapping of group positions: index 0 keeps its default 0 and indices 1
    	// to 6 get their own value, giving 0,1,2,3,4,5,6 for seven groups.
    	int[] map = new int[List_Num];
    	for (int i = 1; i <= List_Num - 1 ; i++) {
    		map[i] = i;
    	}
    	waybilllistview.setGroupIndexsMapping(map);
    	waybilllistview.notifyDataChanged();
	}
	
	/**
	 * Empty hook kept in the onInit sequence after initControls.
	 */
	private void refreshDatas() {
	}

    @Override
    protected boolean onReEnter() {
        // Cleared here and set to true only when a route plan succeeds from this page, so
        // returning from navigation resets the waybill-route flag.
        CldDriveRouteUtil.isWayBillRoute = false;
        // Looks the store up again in the task held by this mode, so changes made to that task's
        // stores by other modes appear when the list redraws.
        mCldDeliTaskStore = CldWayBillDetailUtil.getStoreByWayBill(mcldDelitaskDetail, waybill);
        waybilllistview.notifyDataChanged();
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }
	
	@Override
	protected boolean initLayers() {
		// The toolbar layers are bound with different flags; both are bound before initControls
		// binds the buttons inside them.
		bindLayer(WIDGET_ID_LAY_TOOLBAR, "layToolbar", false);
		bindLayer(WIDGET_ID_LAY_MTOOLBAR, "layToolbar1", true);
		return true;
	}
	
    /**
     * Fills the name row: store name, one operation-type icon placed just after the name, and a
     * status text whose colour flags unfinished stores.
     */
    private void initPoiname(HFLayerWidget layer, int groupindex) {
    	HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
    	HFImageWidget imgCarry = (HFImageWidget) layer.findWidgetByName("imgCarry");
    	HFImageWidget imgLift = (HFImageWidget) layer.findWidgetByName("imgLift");
    	HFImageWidget imgBack = (HFImageWidget) layer.findWidgetByName("imgBack");
    	HFLabelWidget lblFreight = (HFLabelWidget) layer.findWidgetByName("lblFreight");
    	
    	HFWidgetBound Name_bound = lblName.getBound();
    	if (!TextUtils.isEmpty(mCldDeliTaskStore.storename)) {
    		lblName.setText(mCldDeliTaskStore.storename);
    	}
    	// Measures the rendered name width at the scaled text size so the type icon can sit right
    	// after the text instead of at a fixed spot.
    	int stringWith = CldModeUtils.getStringWidth(getContext(), mCldDeliTaskStore.storename, CldModeUtils.getScaleX(34), 0);

    	// Icon position: if the text is narrower than the label, left = label left + text width +
    	// 20; for example left 30, width 400, text 150 gives 200. Otherwise it falls back to the
    	// label width, 400.
    	int left = Name_bound.getWidth();
    	if (stringWith < Name_bound.getWidth()) {
    		left =  Name_bound.getLeft() + stringWith + 20;
    	}
    	if (!TextUtils.isEmpty(String.valueOf(mCldDeliTaskStore.optype))) {
        	// optype 1 shows imgCarry, 3 shows imgLift and 4 shows imgBack, each moved to the
        	// computed left and the other two hidden; other values leave the icons as the layout
        	// had them.
        	switch (mCldDeliTaskStore.optype) {
            case 1:
            	HFWidgetBound imgCarryboud = imgCarry.getBound();
            	imgCarryboud.setLeft(left);
            	imgCarry.setBound(imgCarryboud);
            	imgCarry.setVisible(true);
            	imgLift.setVisible(false);
            	imgBack.setVisible(false);
                break;
            case 3:
            	HFWidgetBound imgLiftboud = imgLift.getBound();
            	imgLiftboud.setLeft(left);
            	imgLift.setBound(imgLiftboud);
            	
            	imgCarry.setVisible(false);
            	imgLift.setVisible(true);
            	imgBack.setVisible(false);
                break;
            case 4:
            	// The back icon is first placed at the label's right edge, then its left is set
            	// again to the computed position, so the second setBound decides where it appears.
            	HFWidgetBound lblName_bound = lblName.getBound();
            	int paddingleft = lblName_bound.getLeft() + lblName_bound.getWidth();
            	HFWidgetBound back_bound = imgBack.getBound();
            	back_bound.setLeft(paddingleft);
            	imgBack.setBound(back_bound);
            	imgBack.setVisible(true);
            	imgCarry.setVisible(false);
            	imgLift.setVisible(false);
            	
            	HFWidgetBound imgBackboud = imgBack.getBound();
            	imgBackboud.setLeft(left);
            	imgBack.setBound(imgBackboud);
            	break;
            default:
            	break;
            }
        }
    	String statustext = CldWayBillDetailUtil.getStatusText(mcldDelitaskDetail, mCldDeliTaskStore);
    	// Red is used only when the status text reads "未完成" and the whole task has status 4; every
    	// other case, including an empty text, gets the grey colour.
    	if(!TextUtils.isEmpty(statustext) && statustext.equals("未完成") && mcldDelitaskDetail.status == 4){
    		int color =Color.parseColor("#ff5858");
            ((TextView)lblFreight.getObject()).setTextColor(color);
    	}else{
    		int oricolor =Color.parseColor("#434343");
            ((TextView)lblFreight.getObject()).setTextColor(oricolor);
    	}
    	lblFreight.setText(statustext);
    }
    
    /**
     * Fills the address row: distance and K-code line, multi-line address, and the map, route and
     * main action buttons whose visibility and text follow the task and store status.
     */
    private void initPoiDetail(HFLayerWidget layer, int groupindex) {
    	
    	HFButtonWidget btnMap = (HFButtonWidget) layer.findWidgetByName("btnMap");
    	HFButtonWidget btnRoute = (HFButtonWidget) layer.findWidgetByName("btnRoute");
    	HFButtonWidget btnGoHere = (HFButtonWidget) layer.findWidgetByName("btnGoHere");
    	HFLabelWidget lblPoiName = (HFLabelWidget) layer.findWidgetByName("lblPoiName");
    	HFLabelWidget lblPoiArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea");
    	HFImageListWidget imgRoute = (HFImageListWidget)CldModeUtils.findWidgetByName(layer, "imgRoute");
    	HFImageListWidget imgGoHere = (HFImageListWidget)CldModeUtils.findWidgetByName(layer, "imgGoHere");
    	
    	// Giving the map button a known id lets the shared click listener handle it, since these
    	// row widgets are not bound through bindControl.
    	btnMap.setId(WIDGET_ID_BTN_MAP);
		btnMap.setOnClickListener(mClickListener);
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		point.x = mCldDeliTaskStore.storex;
		point.y = mCldDeliTaskStore.storey;
		String distanceStr;
        // Until the first location fix succeeds no distance is shown, so the area line falls back
        // to the K-code alone.
        if (!CldNaviCtx.isFirstLocSuccess()) {
            distanceStr ="";
        }else{
            distanceStr = CldModeUtils.drawingIsCarLogo(point.x, point.y,false);
        }
		String kCodeStr= CldRouteUtil.cld2KcodeWithSpace(point);
		// Both parts present joins them with four spaces, distance first; otherwise only the
		// K-code is shown, which may itself be empty.
		if (!TextUtils.isEmpty(kCodeStr) && !TextUtils.isEmpty(distanceStr)) {
			distanceStr = distanceStr + "    "+kCodeStr;
			lblPoiArea.setText(distanceStr);
		} else {
			lblPoiArea.setText(kCodeStr);
		}
		// Hidden by default; only storestatus 1 shows it again below.
		btnRoute.setVisible(false);
    	if (!TextUtils.isEmpty(String.valueOf(mCldDeliTaskStore.storeaddr))) {
    		lblPoiName.setText(mCldDeliTaskStore.storeaddr);
    		// These widgets sit below the address, so setMultiLines is given them to shift when
    		// the address wraps to more lines; measureView runs first so their bounds are current.
    		HFBaseWidget[] widgets = new HFBaseWidget[5];
    		widgets[0] = lblPoiArea;
    		widgets[1] = btnRoute;
    		widgets[2] = btnGoHere;
    		widgets[3] = imgRoute;
    		widgets[4] = imgGoHere;
            CldModeUtils.measureView(layer);
    		HFModesManager.setMultiLines(lblPoiName, mCldDeliTaskStore.storeaddr, widgets);
		}
    	// Task status 2 collapses the row to the map button height plus 50 and hides the main
    	// action button; storestatus 2 below does the same for a single store.
    	if (null != mcldDelitaskDetail && mcldDelitaskDetail.status == 2) {
    		if (layer != null) {
                int height = btnMap.getBound().getHeight() + 50;
            	CldModeUtils.measureView(layer);
                AbsListView.LayoutParams mLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                layer.setLayoutParams(mLp);
                layer.postInvalidate();
    			btnGoHere.setVisible(false);
            }
    	}
    	// Icon for a finished store, used only for storestatus 1.
    	HFDynamicDrawable done_icon = new HFDynamicDrawable(imgCollection, 74470, false, null);
    	if (!TextUtils.isEmpty(String.valueOf(mCldDeliTaskStore.storestatus))) {
    		// storestatus 0 and 3 label the main button "运货", 1 labels it "完成" and shows the route
    		// button and finished icon, 2 collapses the row; the click handler follows the same
    		// cases.
    		switch (mCldDeliTaskStore.storestatus) {
				case 0:
					btnGoHere.setText("运货");
					break;
				case 1:
					btnGoHere.setText("完成");
		    		btnRoute.setVisible(true);
		    		imgGoHere.setVisible(true);
		    		imgGoHere.resetStateListDrawable(done_icon, done_icon, done_icon, done_icon);
					break;
				case 2:
					if (layer != null) {
	                    int height = btnMap.getBound().getHeight() + 50;
                    	CldModeUtils.measureView(layer);
	                    AbsListView.LayoutParams mLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
	                    layer.setLayoutParams(mLp);
	                    layer.postInvalidate();
	        			btnGoHere.setVisible(false);
	                }
					break;
				case 3:
					btnGoHere.setText("运货");
					break;
			default:
				break;
			}
        }
    	btnGoHere.setId(WIDGET_ID_BTN_TAKESHOP);
    	btnGoHere.setOnClickListener(mClickListener);
    	btnRoute.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
			
			@Override
			public void onClick(HFBaseWidget widget) {
				// The route button starts storing for this store with the task's corp and task
				// ids.
				CldWayBillDetailUtil.startStoring(mcldDelitaskDetail.corpid, mcldDelitaskDetail.taskid,mCldDeliTaskStore);
			}
		});
    }
       
    /**
     * Fills the contact row with name and phone joined by a space, a multi-line remark, and a tap
     * on the contact label that dials the store phone.
     */
    private void initLinkMan(HFLayerWidget layer, int groupindex) {
    	HFLabelWidget lblLinkman1 = (HFLabelWidget) layer.findWidgetByName("lblLinkman1");
    	HFLabelWidget lblExplain1 = (HFLabelWidget) layer.findWidgetByName("lblExplain1");
    	// linkman defaults to empty so a missing name still yields " " plus the phone; linkphone
    	// is taken from the store either way.
    	String linkman ="";
    	String linkphone =mCldDeliTaskStore.linkphone;
    	if (!TextUtils.isEmpty(mCldDeliTaskStore.linkman)) {
			linkman = mCldDeliTaskStore.linkman;
		}
    	if (!TextUtils.isEmpty(mCldDeliTaskStore.linkphone)) {
    		linkphone =mCldDeliTaskStore.linkphone;
		}
    	String linkman_phone = linkman +" "+linkphone;
    	// The joined string holds at least the space, so the contact label is always set.
    	if (!TextUtils.isEmpty(linkman_phone)) {
    		lblLinkman1.setText(linkman_phone);
		}
    	if (!TextUtils.isEmpty(mCldDeliTaskStore.storemark)) {
    		lblExplain1.setText(mCldDeliTaskStore.storemark);
    		// An empty widget array tells setMultiLines nothing below the remark needs moving.
    		HFBaseWidget[] widgets = new HFBaseWidget[0];
            CldModeUtils.measureView(layer);
    		HFModesManager.setMultiLines(lblExplain1, mCldDeliTaskStore.storemark,widgets);
		}
    	else{
            // Without a remark the row is shrunk to the contact label height plus one, hiding the
            // remark area.
            CldModeUtils.measureView(layer);
    		int hight=lblLinkman1.getBound().getHeight()+1;
    		AbsListView.LayoutParams mLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,hight);
    		layer.setLayoutParams(mLp);
            layer.postInvalidate();
    	}
    	lblLinkman1.getObject().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CldWayUtil.callphone(mCldDeliTaskStore.linkphone);
			}
		});
    }
    
    /**
     * Fills the nearby-category row with up to four hot category names and wires the "more" button
     * to the full nearby search.
     */
    private void initNearCategory(HFLayerWidget layer) {
    	List<String> hotTypes = CldPoiSearchUtil.getNearHotType(2);
    	CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layer, "btnMore", mClickListener);
    	
    	HFButtonWidget btnFacilities1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnFacilities1");
    	HFButtonWidget btnFacilities2 = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnFacilities2");
    	HFButtonWidget btnFacilities3 = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnFacilities3");
    	HFButtonWidget btnFacilities4 = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnFacilities4");
    	
    	// Each of the four buttons gets a category name as text and tag, the shared category id
    	// and the shared listener; the listener searches with the button text.
    	for (int i = 0; i < 4; i++) {
	    	String categoryName  = hotTypes.get(i);
	    	switch (i) {
			case 0:
				btnFacilities1.setText(categoryName);
				btnFacilities1.setVisible(true);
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
	/**
	 * Starts a nearby search around the store, storex as longitude and storey as latitude, with
	 * default sorting, radius -1 and the app's page size; the result arrives asynchronously in
	 * onGetPoiSearchResult.
	 */
	private void searchNear(int pageNum, String searchKey) {
		showProgress(getResources().getString(R.string.loading));
        CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
        mPoiNearbySearchOption.location.longitude = mCldDeliTaskStore.storex;
        mPoiNearbySearchOption.location.latitude = mCldDeliTaskStore.storey;
        mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        mPoiNearbySearchOption.radius = -1;
        mPoiNearbySearchOption.pageNum = pageNum;
        mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        mPoiNearbySearchOption.keyword = searchKey;
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
	}
	
	private void showProgress(String msgStr) {

        // The progress dialog has an empty cancel handler, so cancelling only closes the dialog
        // and the search still completes; onGetPoiSearchResult closes it in any case.
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the search result mode on the UI thread: one POI goes to the single-result mode B4,
     * more than one to the list mode B1.
     */
    private void toSearchResult(final List<CldSearchSpec.CldPoiInfo> list) {
        CldLog.p("跳转到搜索结果");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("searchType", 1);
                    if (list.size() == 1) {// 一页显示
                        intent.setClass(getContext(), CldModeB4.class);
                    } else if (list.size() > 1) {// 多页显示
                        intent.setClass(getContext(), CldModeB1.class);
                    } 
                    // The mode is created even if neither class was set, which the caller avoids
                    // by only passing non-empty lists.
                    HFModesManager.createMode(intent, 0, "B1");
                }
            });
            
        }
    }
    
    @Override
	public void onGetPoiSearchResult(int errorCode, CldSearchResult poiResult) {
		// Progress is closed before any check, so it also closes after errors or once the activity
		// is gone.
		CldProgress.cancelProgress();
        if (getActivity() != null) {
            // A non-zero error code shows the network error toast and no results are read.
            if (errorCode != 0) {
                Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
            } else {
                CldLog.p("arg0.getPoisList().size() =" + poiResult.pois.size());
                final List<CldSearchSpec.CldPoiInfo> list = poiResult.pois;
                
                if (list.size() > 0) {
                    toSearchResult(list);
                } else {
                    // The result callback may run off the UI thread, so the empty-result toast is
                    // posted to it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    		Toast.makeText(getContext(),  "没有搜索到结果", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
	}
    
    /**
     * Single click handler for bound controls and row widgets, choosing the action from the widget
     * id.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                	HFModesManager.returnMode();
                    break;
                case WIDGET_ID_CLOSE:
                	// Close hides the layer before leaving the mode stack, unlike back, which only
                	// returns one mode.
                	CldModeUtils.hideALayer();
                    HFModesManager.exitMode();
                    break;
                case WIDGET_ID_BTN_MAP:
                    // The map button passes the store as a favourite POI with storey as latitude
                    // and storex as longitude, plus status, phone and waybill, to the B4H mode
                    // with search type 3.
                    FavoritePoiInfo poiInfo = new FavoritePoiInfo();
        			poiInfo.address = mCldDeliTaskStore.storeaddr;
    		        poiInfo.displayName =mCldDeliTaskStore.storename;
    		        poiInfo.name = mCldDeliTaskStore.storename;
    		        LatLng latLng = new LatLng();
    		        latLng.latitude = mCldDeliTaskStore.storey;
    		        latLng.longitude = mCldDeliTaskStore.storex;
    		        poiInfo.location = latLng;
    		        Intent intent = new Intent();
    		    	intent.putExtra("searchType", 3);
    		        intent.putExtra("storestatus", mCldDeliTaskStore.storestatus);
    		        intent.putExtra("phone", mCldDeliTaskStore.linkphone);
    		        intent.putExtra("waybill", waybill);
    		        intent.setClass(getContext(), CldModeB4H.class);
    		        Bundle bundle = new Bundle();
    		        bundle.putBoolean("isM4", false);
    		        bundle.putParcelable("info", poiInfo);
    		        intent.putExtra("PoiInfo", bundle);
    		        HFModesManager.createMode(intent, 0, "B1");
                	break;
                case WIDGET_ID_BTN_TAKESHOP:
                	// Dispatches by current storestatus: 0 and 3 run the store button action on
                	// the cached task, 1 runs the done action, and 2 does nothing because that
                	// state hides the button.
                	if (!TextUtils.isEmpty(String.valueOf(mCldDeliTaskStore.storestatus))) {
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
                			default:
                				break;
                		}
                	}
                	break;
                case WIDGET_ID_BTN_NEW:
                	// Opens the new-error mode with this waybill and marks it as coming from Y15.
                	Intent mintent=new Intent(CldModeY15.this.getContext(), CldModeY10_E.class);
                	mintent.putExtra("frommode", "Y15");
                	mintent.putExtra("waybill", waybill);
                	HFModesManager.createMode(mintent);
                	break;
                case WIDGET_ID_BTN_CATEGORY_MORE:
                	// Store coordinates are truncated to int for the nearby jump; statistics then
                	// record the store id with code 15.
                	int poiX = (int) mCldDeliTaskStore.storex;
                    int poiY = (int) mCldDeliTaskStore.storey;
                    CldPoiSearchUtil.jumpNear(mCldDeliTaskStore.storename, poiX, poiY);
                    if (CldNvStatistics.mbSearch) {
    	                CldNvStatistics.POISearch(mCldDeliTaskStore.storeid, 15);
    	            }
                    
                	break;
                case WIDGET_ID_BTN_CATOGORY:
                	// Reads the category from the button text, page 0 of the nearby search.
                	String category = ((HFButtonWidget)sender).getText().toString();
                	searchNear(0, category);
                	if (CldNvStatistics.mbSearch) {
    	                CldNvStatistics.POISearch(mCldDeliTaskStore.storeid, 15);
    	            }
                	break;
                case WIDGET_ID_BTN_COLLECTION:
                	HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
                	mHPWPoint.x = mCldDeliTaskStore.storex;
                	mHPWPoint.y = mCldDeliTaskStore.storey;
                	// The statistics event fires only when the label still reads "收藏", i.e. when
                	// the tap adds the store rather than removes it.
                	if (CldNvStatistics.mbSearch && "收藏".equals(CldModeY15.this.btnCollection.getText())) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_CollectionValue");
                    }
                	// changeFavoritePoint toggles the favourite, and the callbacks set icon,
                	// colour and text: success and rename show the stored state, cancel-success
                	// and failure show the unstored state, and OnCancel leaves the UI unchanged.
                	CldFavoritesUtil.changeFavoritePoint(mHPWPoint, mCldDeliTaskStore.storename, mCldDeliTaskStore.storename, mCldDeliTaskStore.storeaddr, new CldFavoritesUtil.IPoiFavoriteListener() {
        				HFDynamicDrawable favorite = new HFDynamicDrawable(imgCollection, 43070, false, null);
                        HFDynamicDrawable no_favorite = new HFDynamicDrawable(imgCollection, 43060, false, null);
        				@Override
        				public void OnFavoriteSucess() {
        					imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
        					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
        		        	btnCollection.setText("已收藏", false);
        				}
        				
        				@Override
        				public void OnFavoriteRename(String arg0) {
        					imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
        					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
        		        	btnCollection.setText("已收藏", false);
            			}
        						
        				@Override
        				public void OnCancelFavoriteSucesss() {
        					imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
        					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
        		        	btnCollection.setText("收藏", false);
                        }
        				
        				@Override
        				public void OnFavoriteFail() {
        					imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
        					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
        					btnCollection.setText("收藏", false);
        				}
        				
        				@Override
        				public void OnCancel() {
        					
        				}
        			});
                	break;
                default:
                	break;
            }
        }
    }

    /**
     * Handles route-planning and follow-up messages posted to this mode, turning them into
     * progress toasts, mode switches and waybill UI actions.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // 开始算路
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START: {
                    // Only starts the planning toast when no progress is already shown; cancelling
                    // it cancels the route plan.
                    if (!CldProgress.isShowProgress()) {
                        CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                            @Override
                            public void onCancel() {
                                CldDriveRouteUtil.cancleRoutePlan();
                            }
                        });
                    }
                    break;
                }
                // 算路成功
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS: {
                    if (getActivity() != null) {
                        // Marks the route as a waybill and enterprise route before opening the A2
                        // mode; onReEnter clears the waybill flag when this page is shown again.
                        CldDriveRouteUtil.isWayBillRoute = true;
                        CldRoutePreUtil.setEnterpriseRoute(true);
                        CldProgress.cancelProgress();
                        Intent it = new Intent();
                        it.setClass(getContext(), CldNaviCtx.getClass("A2"));
                        HFModesManager.createMode(it);
                        CldGuideCommentUtils.addRecodeTimes();
                    }
                    break;
                }
                // 算路失败
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: {
                    // After a failed plan the store is reloaded and the list redrawn before the
                    // failure toast and handling, so the row reflects any status change.
                    if (null != mcldDelitaskDetail) {
            			if (!TextUtils.isEmpty(waybill)) {
            				mCldDeliTaskStore = CldWayBillDetailUtil.getStoreByWayBill(mcldDelitaskDetail, waybill);
                            waybilllistview.notifyDataChanged();
            			}
                	}
                	CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    CldWayBillUiUtil.dealCalFail(msg);
                    break;
                }
                case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
                	// Payload is only used when it is an Integer; any other object is ignored.
                	if (null != msg.obj && msg.obj instanceof Integer) {
                        Integer isNavi = (Integer)msg.obj;
                        CldWayBillUiUtil.jumpFormPos(isNavi);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL:
                	if (null != msg.obj && msg.obj instanceof Integer) {
                        Integer taskStatus = (Integer)msg.obj;
                        CldWayBillUiUtil.dealCancelStore(taskStatus);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_CAL_FAIL_TO_SHORT:
        			// Returns from this mode first, then opens Y28 with false and 2.
        			HFModesManager.returnMode();
        			CldWayBillUiUtil.jumpToY28(false, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports seven groups with no children and renders by filling the widget-supplied layer in
     * place, leaving odd groups untouched.
     */
    private class HMIWayBillAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
    	@Override
    	public int getChildCount(int groupPosition) {
    		return 0;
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
    	public View getGroupData(int groupPosition, View convertView) {
    		// The list widget passes its group layer as convertView, so the init methods edit the
    		// layer directly and the return value carries nothing.
    		HFLayerWidget layerWidget = (HFLayerWidget)convertView;
    		switch (groupPosition) {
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
    }
 
}
