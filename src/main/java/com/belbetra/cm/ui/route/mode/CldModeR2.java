/*
 * Lets the user pick a start and destination for a public-transport route, shows stored bus-route
 * history in an expandable list, and starts a bus or walking route calculation. onInit takes the
 * endpoints cached in CldRouteCacheUtil (or the current location), binds the buttons, and plans at
 * once when the intent extra "selectRoute" is true. normalPlan chooses walking or bus planning
 * through CldBusRouteUtil.isBusRouteToWalk, and HMIOnMessageListener reacts to the start, success
 * and fail messages by opening the next mode, falling back to walking or showing a failure toast.
 * mHisList is shared by the list adapter and the click listeners, and refreshHistoryData has to
 * run after every change so the list's group mapping matches its size.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldBusRouteUtil.BusHistoryBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线列表
 *
 */
public class CldModeR2 extends BaseHFModeFragment {
    /**
     * Widget ids passed to bindControl; onClick switches on them to tell the buttons apart.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_DRIVE = 3;
    private final int WIDGET_ID_BTN_BUS = 4;
    private final int WIDGET_ID_BTN_WALK = 5;
    private final int WIDGET_ID_BTN_ORIGIN = 6;
    private final int WIDGET_ID_BTN_DESTINATION = 7;
    private final int WIDGET_ID_BTN_SWAP = 8;

    /**
     * Expandable list showing the header row, a second fixed row, one row per history entry and a
     * final clear-history row.
     */
    private HFExpandableListWidget mListWidget;
    private ListAdapter mListAdapter;

    private Resources mReources;
    /**
     * Current endpoints. setStarted and setDestination assign them and keep the origin and
     * destination button labels in step; null means not chosen yet.
     */
    private HPRPPosition mStarted;
    private HPRPPosition mDestination;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

    /**
     * Bus history loaded from CldRouteHistoryDB; row index i in the list maps to entry i -
     * LIST_TOP_COUNT.
     */
    private List<CldBusRouteUtil.BusHistoryBean> mHisList = new ArrayList<CldBusRouteUtil.BusHistoryBean>();
    /**
     * Which endpoint the POI picker is filling: 1 for the start, 3 for the destination, the same
     * codes passed to refreshImgAndText and getBusRoutePosition.
     */
    private int pointSelectType;
    /**
     * Set to false while a picked POI is being applied, so onClick ignores taps until planning has
     * been triggered or skipped.
     */
    private boolean isCanClick = true;
    /**
     * Number of fixed rows above the history entries (indexes 0 and 1).
     */
    private final int LIST_TOP_COUNT = 2;
    @Override
    protected String getModeName() {
        return "R2.lay";
    }

    @Override
    protected boolean onInit() {
        // initData has to run before initPointData, because setStarted and setDestination read
        // mReources for their placeholder text.
        initData();
        initLayers();
        initControls();
        CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(),1);
        initPointData();
        CldUiRouteUtil.isPlanedEmpty(this);
        CldSetting.put("lalcaltype",1);
        return super.onInit();
    }
   
    
    @Override
    protected boolean onReEnter() {
    	// The list is reloaded on return, because history may have changed in another mode.
    	refreshHistoryData();
    	return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
        bindControl(WIDGET_ID_BTN_DRIVE, "btnDrive", mClickListener);
        bindControl(WIDGET_ID_BTN_BUS, "btnBus", mClickListener);
        bindControl(WIDGET_ID_BTN_WALK, "btnWalk", mClickListener);
        bindControl(WIDGET_ID_BTN_ORIGIN, "btnOrigin", mClickListener);
        bindControl(WIDGET_ID_BTN_DESTINATION, "btnDestination", mClickListener);
        bindControl(WIDGET_ID_BTN_SWAP, "btnSwap", mClickListener);

        CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_ORIGIN),1);
        CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_DESTINATION),1);

        return true;
    }

    @Override
    protected boolean initLayers() {

        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListBus");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setOnItemLongClick(new OnItemLongClickListener());
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
        refreshHistoryData();
        return false;
    }

    private void initData() {
        mReources = this.getActivity().getResources();
    }
    
    private void initPointData(){
        // A cached start wins; otherwise the current location becomes the start, but only when no
        // destination is cached and a first location fix exists. With a cached destination and no
        // cached start, the start stays null.
        if(CldRouteCacheUtil.mStarted!=null){
                mStarted = CldRouteCacheUtil.mStarted;
                setStarted(mStarted);
        }else if(CldRouteCacheUtil.mDestination==null && CldNaviCtx.isFirstLocSuccess()){
            setStarted(CldModeUtils.getLocPosition());
        }
        if(CldRouteCacheUtil.mDestination!=null){
                mDestination = CldRouteCacheUtil.mDestination;
                setDestination(mDestination);
        }
        
        updateStatus();
        // When the caller asks for an immediate route, plan without waiting for the user to press
        // the right button.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("selectRoute", false)){
            //计划公交乘车过远，调整为步行
            if (CldBusRouteUtil.isBusRouteToWalk(sysEnv,mStarted, mDestination)) {
                updateStatus();
                if (!CldUiRouteUtil.isPlanedEmpty(CldModeR2.this)) {
                    CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
                }
            }else{
                normalPlan();
            }
        }
    }

    private void refreshHistoryData() {
		// Clearing before addAll keeps entries from being listed twice when the list is reloaded
		// on re-entry or after a delete.
		if(mHisList!=null && mHisList.size()>0){
			mHisList.clear();
		}
		mHisList.addAll(CldRouteHistoryDB.getBusHistoryList());

		// One more slot than the fixed rows plus history, for the clear-history row; this must
		// equal ListAdapter.getGroupCount.
		int length = CldModeR2.this.mHisList.size()+LIST_TOP_COUNT+1;
        int[] groupType = new int[length];
        groupType[0] = 0;
        groupType[1] = 1;
        // The loop runs size + 1 times, filling indexes 2 through size + 2. With 3 entries: length
        // 6 and types [0, 1, 2, 2, 2, 2], so the clear-history row at index 5 shares type 2 with
        // the history rows.
        for (int i = 0; i <= mHisList.size(); i++) {
            groupType[i+LIST_TOP_COUNT] = 2;
        }
        mListWidget.setGroupIndexsMapping(groupType);
        mListWidget.notifyDataChanged();
    }

    private void exchangeStartAndDestination() {
        // The old start is kept aside because setStarted overwrites mStarted before setDestination
        // runs; null endpoints swap as well and show the placeholder text.
        HPRPPosition cashed = mStarted;
        setStarted(mDestination);
        setDestination(cashed);
        updateStatus();
    }

    /**
     * 设置起点
     *
     * @param started
     */
    private void setStarted(HPRPPosition started) {
        mStarted = started;
        HFButtonWidget btnStarted = getButton("btnOrigin");
        if (btnStarted != null) {
            // A null start shows the placeholder string; otherwise the position's uiName.
            btnStarted.setText(mStarted == null ? mReources.getString(R.string.mode_m1_label_tips_started)
                    : mStarted.uiName);
        }
    }

    /**
     * 设置终点
     *
     * @param destination
     */
    private void setDestination(HPRPPosition destination) {
        mDestination = destination;
        HFButtonWidget btnDest = getButton(WIDGET_ID_BTN_DESTINATION);
        if (btnDest != null) {
            // Same rule as setStarted: a null destination shows the placeholder string.
            btnDest.setText(mDestination == null ? mReources.getString(R.string.mode_m1_label_tips_destination)
                    : mDestination.uiName);
        }
    }

    private void normalPlan() {
        // Button images and text are refreshed before the check, so the screen shows the current
        // endpoints even when planning is skipped.
        updateStatus();
        // Planning starts only when CldUiRouteUtil.isPlanedEmpty returns false; it then picks
        // walking when CldBusRouteUtil.isBusRouteToWalk says so, and bus planning otherwise.
        if (!CldUiRouteUtil.isPlanedEmpty(CldModeR2.this)) {
            if (CldBusRouteUtil.isBusRouteToWalk(sysEnv,mStarted, mDestination)) {
                CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
            } else {
                CldBusRouteUtil.calBusRoute(mStarted, mDestination);
            }
        }
    }

    private void updateStatus() {
    	HFButtonWidget btnOrigin = getButton(WIDGET_ID_BTN_ORIGIN);
    	HFImageListWidget imgOrigin = getImageList("imgOrigin");
    	// Code 1 styles the origin row and code 3 the destination row, matching the
    	// pointSelectType values.
    	CldUiRouteUtil.refreshImgAndText(mReources, btnOrigin, imgOrigin, mStarted, 1);
    	
    	HFButtonWidget btnDestination = getButton(WIDGET_ID_BTN_DESTINATION);
    	HFImageListWidget imgDestination = getImageList("imgDestination");
    	CldUiRouteUtil.refreshImgAndText(mReources, btnDestination, imgDestination, mDestination, 3);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 返回键按下
        if (event.eventType == 1 && event.eventSubtype == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == 4) {
                CldUiRouteUtil.dealClickBack();
                return true;
            }
        }
        // 返回键抬起
        if (event.eventType == 1 && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == 4) {
                return true;
            }
        }
        return false;
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Taps are ignored while a bus route is being planned or while a picked POI is still
            // being applied.
            if (CldBusLine.getInstance().isPlanningRoute()|| !isCanClick) {
                return;
            }
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    CldUiRouteUtil.dealClickBack();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    normalPlan();
                    break;
                case WIDGET_ID_BTN_DRIVE:
                    // Endpoints are saved to CldRouteCacheUtil before the switch, since that cache
                    // is what initPointData reads them from.
                    CldRouteCacheUtil.saveStartAndDes(mStarted,mDestination);
                    CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
                    break;
                case WIDGET_ID_BTN_BUS:
                    // The bus button does nothing on this screen.
                    break;
                case WIDGET_ID_BTN_WALK:
                    CldRouteCacheUtil.saveStartAndDes(mStarted,mDestination);
                    CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
                    break;
                case WIDGET_ID_BTN_ORIGIN:
                	pointSelectType = 1;
                    // The current name, or an empty string when no start is set, is handed to the
                    // picker; the result comes back through OnPoiSelectedListner.
                    CldModeUtils.getRoutePoiSelected(pointSelectType, 1, new OnPoiSelectedListner(),mStarted==null?"":mStarted.uiName);
                    break;
                case WIDGET_ID_BTN_DESTINATION:
                	pointSelectType = 3;
                    // Unlike the origin branch, this one saves both endpoints to the cache before
                    // opening the picker.
                    CldRouteCacheUtil.saveStartAndDes(mStarted,mDestination);
                    CldModeUtils.getRoutePoiSelected(pointSelectType, 1, new OnPoiSelectedListner(),mDestination==null?"":mDestination.uiName);
                    break;
                case WIDGET_ID_BTN_SWAP:
                    // Only swaps and refreshes; no route is planned until the user asks.
                    exchangeStartAndDestination();
                    break;
                default:
                    break;
            }
        }

    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_START:
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_START:
                    // Shows the progress toast for bus and walk starts alike; cancelling it calls
                    // CldDriveRouteUtil.cancleRoutePlan.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener(){
                        @Override
                        public void onCancel() {
                            // 取消规划路线
                            CldDriveRouteUtil.cancleRoutePlan();
                        }});
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_SUCCESS:
					CldProgress.cancelProgress();
					// The progress is closed before CldModeS62 opens with the bus results.
					HFModesManager.createMode(CldModeS62.class);
					break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_FAIL:
                    // A failed bus plan falls back to a walking plan when isBusRouteToWalk holds
                    // for the current endpoints; otherwise the failure toast is shown and the
                    // progress is left to it.
                    if (CldBusRouteUtil.isBusRouteToWalk(sysEnv,mStarted, mDestination)) {
                        //步行
                        CldProgress.cancelProgress();
                        CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
                    } else {
                        CldUiRouteUtil.showBusFailToast(getContext(), message);
                    }
                    
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_SUCESS:
                    CldProgress.cancelProgress();
                    Intent mIntent = new Intent(); 
                    mIntent.setClass(getContext(), CldModeA6.class);
                    mIntent.putExtra("isSuge", true);
                    // The walking result opens CldModeA6 with the extra "isSuge" set to true.
                    HFModesManager.createMode(mIntent);
                  break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_FAIL:
                    CldUiRouteUtil.showWalkFailToast(getContext(), message);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_CLICK_COELECT_POINT_TO_ROUTE:
					// message.obj holds an Integer index into the list from
					// CldComAddressUtil.getComAddressList.
					int collect_index = (Integer) message.obj;
					List<FavoritePoiInfo> mlist = CldComAddressUtil.getComAddressList();
					// An entry with no name or no location is not routed; clickComAdress handles
					// it, and on success returns to this mode.
					if (CldRouteUtil.isEmpty(mlist.get(collect_index).displayName)
							|| mlist.get(collect_index).location==null) {
						CldComAddressUtil.ClickComAdressListener mListener = new CldComAddressUtil.ClickComAdressListener(){
				            @Override
				            public void onSuccess(){
				            	HFModesManager.returnToMode("R2");		
				            }
				            @Override
				            public void onFailed() {
				            }
				        };		        
						CldComAddressUtil.clickComAdress(collect_index, mListener);
					} else {
						// A routed saved address always starts from the current location, so a
						// location fix is required first.
						if(!CldNaviCtx.isFirstLocSuccess()){
			            	CldLocationUtil.dealClickNoLoc();
			            	return;
			            }
						// This local shadows the mDestination field; the field only changes
						// through setDestination below.
						HPRPPosition mDestination = new HPRPPosition();
						mDestination.uiName = mlist.get(collect_index).displayName;
						HPWPoint point = new HPWPoint();
						if(mlist.get(collect_index) != null){
							point.x = (long) mlist.get(collect_index).location.longitude;
							point.y = (long) mlist.get(collect_index).location.latitude;
						}
						mDestination.setPoint(point);
						// The start becomes the current location and the destination the saved
						// address, then planning runs right away.
						setStarted(CldModeUtils.getLocPosition());
						setDestination(mDestination);
						normalPlan();
					}
                    break;
                default:
                    break;
            }

        }
    }

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // Fixed rows, one row per history entry, plus the clear-history row; must match the
            // length of the array built in refreshHistoryData.
            return CldModeR2.this.mHisList.size()+LIST_TOP_COUNT+1;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Groups never expand; all content is in the group rows.
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View oldView) {
            // The list supplies the row's layer as oldView, and each branch reconfigures it in
            // place. Row 1 matches no branch and is returned as is.
            HFLayerWidget layer = (HFLayerWidget) oldView;
            if (groupIndex == 0) {
                // Row 0's layer is emptied and filled with the view from
                // CldUiRouteUtil.addViewToLayer, with its background removed.
                layer.removeAllViews();
                layer.setBackgroundDrawable(null);
                layer.addView(CldUiRouteUtil.addViewToLayer(getContext(), layer,false));
            } else if (groupIndex > 1 && groupIndex < CldModeR2.this.mHisList.size()+2) {

                if (groupIndex == 2) {
                    // Style 1 is used for the first history row and 3 for the rest; the
                    // clear-history row below uses 2.
                    CldModeUtils.setCornerListItem(1,oldView,true);
                } else {
                    CldModeUtils.setCornerListItem(3, oldView,true);
                }

                HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
                HFLabelWidget lblNavigationHistory = (HFLabelWidget) layer.findWidgetByName("lblNavigationHistory");

                HFImageWidget imgHistory = (HFImageWidget) layer.findWidgetByName("imgHistory");
                HFImageWidget imgRubbish = (HFImageWidget) layer.findWidgetByName("imgRubbish");
                // History rows show the history label and icon and hide the clear-history label
                // and rubbish icon; the clear-history row does the opposite.
                CldModeUtils.setWidgetVisible(true, lblHistory, imgHistory);
                CldModeUtils.setWidgetVisible(false, lblNavigationHistory, imgRubbish);

                BusHistoryBean mBusHistoryBean = CldModeR2.this.mHisList.get(groupIndex - 2);
                final String content = mBusHistoryBean.getStartname() + " - "
                        + mBusHistoryBean.getEndname();
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                // The grey span covers the start name plus two characters, that is the name and "
                // -". For "A - B" it covers indexes 0 to 3, "A -", leaving " B" in the label's own
                // colour.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, mBusHistoryBean.getStartname().length() +2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView)lblHistory.getObject()).setText(ssb);
                // Up to two lines for long start and end names.
                CldRouteUtil.setLineNum(lblHistory,2);
            } else if (groupIndex == CldModeR2.this.mHisList.size()+2) {
                CldModeUtils.setCornerListItem(2, oldView,true);

                // With no history the clear-history row is hidden, since there is nothing to
                // clear.
                if (CldModeR2.this.mHisList.size() == 0) {
                    layer.setVisible(false);
                } else {
                    layer.setVisible(true);
                    HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
                    HFLabelWidget lblNavigationHistory = (HFLabelWidget) layer
                            .findWidgetByName("lblNavigationHistory");

                    HFImageWidget imgHistory = (HFImageWidget) layer.findWidgetByName("imgHistory");
                    HFImageWidget imgRubbish = (HFImageWidget) layer.findWidgetByName("imgRubbish");
                    CldModeUtils.setWidgetVisible(false, lblHistory, imgHistory);
                    CldModeUtils.setWidgetVisible(true, lblNavigationHistory, imgRubbish);
                }

            }
            return oldView;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View oldView) {
            return oldView;
        }
    }

    class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {
        @Override
        public void onItemLongClick(View paramView, boolean paramBoolean, final int paramInt1, int paramInt2) {
            // Only history rows respond to long presses; the fixed rows and the clear-history row
            // are skipped.
            if (paramInt1 > 1 && paramInt1 < CldModeR2.this.mHisList.size()+2) {
                String todeleteContent = "确定要清空历史记录吗?";
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, todeleteContent,
                        "确定", "取消", new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onSure() {
                                // The row index is resolved against mHisList when the user
                                // confirms, and that single entry is removed from the database
                                // before the list is reloaded.
                                BusHistoryBean mBusHistoryBean = CldModeR2.this.mHisList
                                        .get(paramInt1 - 2);
                                CldDbUtils.delete(mBusHistoryBean);
                                refreshHistoryData();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }
    }

    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget view, int groupIndex) {
            // A history row fills both endpoints from the stored entry and plans right away.
            if (groupIndex > 1 && groupIndex < CldModeR2.this.mHisList.size()+2) {
                BusHistoryBean mBusHistoryBean = CldModeR2.this.mHisList.get(groupIndex - 2);

                // Codes 3 and 1 rebuild the destination and the start from the same bean.
                HPRPPosition mDestination = CldBusRouteUtil.getBusRoutePosition(3,mBusHistoryBean);
                HPRPPosition mStarted = CldBusRouteUtil.getBusRoutePosition(1,mBusHistoryBean);
                // An entry whose start or destination is the my-location literal cannot be
                // replanned without a location fix, so the no-location handling runs and both
                // endpoints are left unchanged.
                if (
                        ("我的位置".equals(mDestination.uiName) && !CldNaviCtx.isFirstLocSuccess())
                        ||
                        ("我的位置".equals(mStarted.uiName) && !CldNaviCtx.isFirstLocSuccess())
                ) {
                    CldLocationUtil.dealClickNoLoc();
                    return;
                }

                // Both setters run before normalPlan, so the plan uses the stored pair.
                setDestination(mDestination);
                setStarted(mStarted);
                normalPlan();
            } else if(groupIndex== CldModeR2.this.mHisList.size() + 2){
                // The clear-history row asks for confirmation and then deletes every
                // BusHistoryBean before reloading the list.
                String todeleteContent = "清空历史记录?";
                CldPromptDialog.createPromptDialog(CldModeR2.this.getContext(), null, todeleteContent,
                        "立即清空", "取消", new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onSure() {
                                CldDbUtils.deleteAll(BusHistoryBean.class);
                                refreshHistoryData();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }

    }
   
    /**
     * 设置起点或终点（pointSelectType：1为起点，3为终点）
     *
     */
    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
        @Override
        public void onPoiselected(PoiSelectedBean poiInfo) {
            // Taps are blocked first and the screen is brought back before the new point is
            // applied.
            isCanClick = false;
            HFModesManager.returnToMode("R2");
            // A cancelled pick (null) unblocks taps and leaves both endpoints untouched.
            if(poiInfo==null){
                isCanClick = true;
                return;
            }
            HPRPPosition mReturnRPPoint = new HPRPPosition();
            HPWPoint mReturnPoint = new HPWPoint();
            mReturnPoint.x = poiInfo.getPoiX();
            mReturnPoint.y = poiInfo.getPoiY();
            mReturnRPPoint.uiName = poiInfo.getPoiName();
            mReturnRPPoint.setPoint(mReturnPoint);
            // Localised name used to detect a my-location pick.
            String myLoc = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
            if(pointSelectType == 1){
                setStarted(mReturnRPPoint);
                // Picking my location for the start clears a destination that is also my location,
                // so both endpoints cannot be the current location; the destination branch mirrors
                // this.
                if(poiInfo.getPoiName().equals(myLoc) && mDestination!=null && mDestination.uiName.equals(myLoc)){
                    setDestination(null);
                }
            }else if(pointSelectType == 3){
                setDestination(mReturnRPPoint);
                if(poiInfo.getPoiName().equals(myLoc)  && mStarted!=null && mStarted.uiName.equals(myLoc)){
                    setStarted(null);
                }
            }
            CldUiRouteUtil.isPlanedEmpty(getCurrentMode());
            updateStatus();
            // With both endpoints set, planning waits 500 ms; isCanClick stays false until then,
            // so a tap in that window cannot start a second plan.
            if(mStarted != null && mDestination != null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isCanClick = true;
                        normalPlan();
                    }
                }, 500); 
            }else{
                // With an endpoint still missing, nothing is planned and taps are unblocked at
                // once.
                isCanClick = true;
            }
        }
    }
}
