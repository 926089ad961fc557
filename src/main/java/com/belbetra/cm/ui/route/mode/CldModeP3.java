/*
 * Shows the bus line stored in the CldSearchBusLineUtil singleton: a header with its name,
 * platform, operating times, distance and fare, and a list of its stations with the nearest one
 * marked. initData reads the stations and the nearest index before initControls fills the header
 * labels and initLayers builds the list. Tapping a station or the search button opens mode
 * CldModeB7 after hiding the "searchResultTag" hot spots, and a station tap also passes its index
 * as "clickIndex". The back and map buttons clear the singleton before leaving, and the error
 * button opens line feedback.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import java.util.List;

public class CldModeP3 extends BaseHFModeFragment {

    private ListAdapter mListAdapter;
    private HFExpandableListWidget mListWidget;
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_LBL_TITLE = 3;
    private final int WIDGET_ID_LAY_LIST = 4;
    private final int WIDGET_ID_LBL_BUS = 5;
    private final int WIDGET_ID_LBL_FIRST = 6;// 营运开始时间
    private final int WIDGET_ID_LBL_END = 7;// 营运结束时间
    private final int WIDGET_ID_LBL_PRICE = 8; // 票价
    private final int WIDGET_ID_BTN_SEARCH = 9; // 搜索
    private final int WIDGET_ID_BTN_ERROE = 10; // 信息纠错
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * Station list of the current line, read once in initData; row count and row data both come
     * from it.
     */
    private List<CldSearchSpec.CldBusStation> mBusList = null;
    /**
     * Index of the station nearest the user; the row at this index gets the nearest-station suffix
     * and green text.
     */
    private int minDisIndex = 0;// 离我最近的站点
    @Override
    protected String getModeName() {
        return "P3.lay";
    }
    
    @Override
    protected boolean onInit() {
        // initData runs first because initLayers and refreshHistoryList use mBusList.size().
        initData();
        initControls();
        initLayers();
        return super.onInit();
    }
    
    private void initData(){
        mBusList = CldSearchBusLineUtil.getInstance().getmBusLineSpec().getBusStations();
        minDisIndex = CldSearchBusLineUtil.getInstance().getNearStationNum();
    }
    
    /**
     * Maps every group to index 0 and redraws the list. It then adds a bottom padding of
     * getScaleY(30) to the underlying ExpandableListView; with clipToPadding off, rows still draw
     * into that space, so the last row can scroll clear of the bottom edge.
     */
    private void refreshHistoryList() {
        int[] map = new int[mBusList.size()];
        for (int i = 0; i < mBusList.size(); i++) {
            map[i] = 0;
        }
        mListWidget.setGroupIndexsMapping(map);
        mListWidget.notifyDataChanged();
        ExpandableListView  en = (ExpandableListView) mListWidget.getObject();
        en.setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
        en.setClipToPadding(false);
    }
    
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");// 返回
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight"); // 回地图
        bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
        bindControl(WIDGET_ID_LBL_BUS, "lblBus");
        bindControl(WIDGET_ID_LBL_FIRST, "lblFirst");
        bindControl(WIDGET_ID_LBL_END, "lblEnd");
        bindControl(WIDGET_ID_LBL_PRICE, "lblPrice");
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch");
        bindControl(WIDGET_ID_BTN_ERROE, "btnAnError");
        // 设置路线名称
        HFLabelWidget lbl_title = getLabel(WIDGET_ID_LBL_TITLE);
        lbl_title.setText(CldSearchBusLineUtil.getInstance().getName());
        HFLabelWidget lbl_bus = getLabel(WIDGET_ID_LBL_BUS);
        lbl_bus.setText(CldSearchBusLineUtil.getInstance().getPlatForm());
        // 设置营运开始时间
        HFLabelWidget lbl_first = getLabel(WIDGET_ID_LBL_FIRST);
        lbl_first.setText(CldSearchBusLineUtil.getInstance().getStartTime());
        // 设置营运结束时间
        HFLabelWidget lbl_end = getLabel(WIDGET_ID_LBL_END);
        lbl_end.setText(CldSearchBusLineUtil.getInstance().getEndTime());
        // 票价 距离
        HFLabelWidget lbl_price = getLabel(WIDGET_ID_LBL_PRICE);
        lbl_price.setText(getDisAndPrice());
        return false;
    }

    /**
     * Joins distance and fare into one string, leaving out any part that CldRouteUtil.isEmpty
     * reports as empty. For example, a distance of "12000" and a fare of "2" give "全程12000米 票价2元".
     * With only a fare, the result starts with a space; with neither, it is the empty string.
     */
    private String getDisAndPrice() {
        String mDisAndPrice="";
       if(!CldRouteUtil.isEmpty(CldSearchBusLineUtil.getInstance().getDis())){
           mDisAndPrice+="全程"+CldSearchBusLineUtil.getInstance().getDis()+"米";
       };
       if(!CldRouteUtil.isEmpty(CldSearchBusLineUtil.getInstance().getPrice())){
           mDisAndPrice+=" 票价"+CldSearchBusLineUtil.getInstance().getPrice()+"元";
       };
       return mDisAndPrice;
    }

    @Override
    protected boolean initLayers() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setOnGroupClickListener(new HmiOnGroupClickListener());
        refreshHistoryList();
        return false;
    }
    
    /**
     * Fits the station name and the metro label on one row within the screen width. Text widths
     * are measured at a size of getScaleX(32), with a divider and a right margin of getScaleX(10)
     * each. If the metro label is hidden, the name simply takes all the space from its left edge
     * to the screen edge.
     */
    private void updateControlPos(HFLabelWidget lblName, HFLabelWidget metroName,
            HFImageWidget imgBGMetro, View listItem) {
        int mScreenWidth = CldRouteUtil.getDisplayW(getActivity());
        HFWidgetBound mBound = lblName.getBound();
        int mAvailableWidth = mScreenWidth - mBound.getLeft();   //lblName左起到屏幕宽度的剩余宽度
        if (metroName.getVisible()) {
            int minMetroNameWidth = CldModeUtils.getStringWidth(getContext(), metroName.getText().toString(),
                    CldModeUtils.getScaleX(32), 0);
            int mLblNameWidth = CldModeUtils.getStringWidth(getContext(), lblName.getText().toString(),
                    CldModeUtils.getScaleX(32), 0);
            int mDividerWidth = CldModeUtils.getScaleX(10);
            int mRightWidth = CldModeUtils.getScaleX(10);
            // Example: screen 1080 and name left 100 give 980 available. A metro width of 200, a
            // name width of 700 and 10 plus 10 total 920, which fits, so the name gets 700 and the
            // metro label starts at 100+700+10=810. With a name width of 800 the total is 1020, so
            // the name is cut to 980-200-10-10=760 and the metro label is pinned at
            // 1080-200-10=870.
            if (minMetroNameWidth + mLblNameWidth + mDividerWidth + mRightWidth > mAvailableWidth) {
                mBound = lblName.getBound();
                mBound.setWidth(mAvailableWidth-minMetroNameWidth-mDividerWidth-mRightWidth);
                lblName.setBound(mBound);
                mBound = metroName.getBound();
                mBound.setLeft(mScreenWidth-minMetroNameWidth-mRightWidth);
                mBound.setWidth(minMetroNameWidth);
                metroName.setBound(mBound);
                mBound = imgBGMetro.getBound();
                // The metro background image always gets the same left edge and width as the metro
                // label so it sits behind it.
                mBound.setLeft(mScreenWidth-minMetroNameWidth-mRightWidth);
                mBound.setWidth(minMetroNameWidth);
               imgBGMetro.setBound(mBound);
            }else{
                mBound = lblName.getBound();
                mBound.setWidth(mLblNameWidth);
                lblName.setBound(mBound);
                int mMetroNameLeft=mBound.getLeft()+mLblNameWidth+mDividerWidth;
                mBound = metroName.getBound();
                mBound.setLeft(mMetroNameLeft);
                mBound.setWidth(minMetroNameWidth);
                metroName.setBound(mBound);
                mBound = imgBGMetro.getBound();
                mBound.setLeft(mMetroNameLeft);
                mBound.setWidth(minMetroNameWidth);
                imgBGMetro.setBound(mBound);
                
            }
        }else{
            mBound.setWidth(mAvailableWidth);
            lblName.setBound(mBound);
           
        }
       
        
    }    
     protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
         @Override
        public void OnHandleMessage(Context context, Message msg) {
             // The switch has only a default case, so every message is ignored.
             switch (msg.what) {
             default:
                 break;
             }
            
        }
         
     } 
    
    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {

            switch (sender.getId()) {
            case WIDGET_ID_BTN_LEFT:
                // Both leaving buttons clear the singleton's line data first; the map button also
                // hides the A layer and returns straight to mode "A" instead of the previous mode.
                CldSearchBusLineUtil.getInstance().clear();
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_RIGHT:
                CldModeUtils.hideALayer();
                CldSearchBusLineUtil.getInstance().clear();
                HFModesManager.returnToMode("A");
                break;
            case WIDGET_ID_BTN_SEARCH:
                // Opens CldModeB7 with no clickIndex extra, unlike a station tap.
                CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
                HFModesManager.createMode(CldModeB7.class);
                break;
            case WIDGET_ID_BTN_ERROE:
               //点击信息纠错
               CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getmBusLineSpec().name,CldSearchBusLineUtil.getInstance().getmBusLineSpec().id);
                break;
            default:
                break;
            }
        }

    }

    // listview
    class HmiOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget groupItem,
                int groupIndex) {
            // Taps on an index inside the station list open CldModeB7 at that station; any other
            // index opens feedback for this line instead.
            if(groupIndex<mBusList.size()){
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
            Intent map_intent = new Intent();
            map_intent.setClass(getContext(),CldModeB7.class);
            map_intent.putExtra("clickIndex", groupIndex);
            HFModesManager.createMode(map_intent);
            }else{
                //点击信息纠错
                CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getmBusLineSpec().name,CldSearchBusLineUtil.getInstance().getmBusLineSpec().id);
            }
        }
    }

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return mBusList.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget groupItem = (HFLayerWidget)listItem;
            // Rows with an index past the station list are returned unchanged.
            if(groupIndex<mBusList.size()){
            CldSearchSpec.CldBusStation mBusPlatformSpec = mBusList.get(groupIndex);
            HFLabelWidget metroName = (HFLabelWidget)groupItem.findWidgetByName("lblMetroName");
            HFLabelWidget lblName = (HFLabelWidget)groupItem.findWidgetByName("lblName");
            HFLabelWidget lblDigital = (HFLabelWidget)groupItem.findWidgetByName("lblDigital");
            HFImageWidget imgListline1 = (HFImageWidget)groupItem.findWidgetByName("imgListline1");
            HFImageWidget imgListline2 = (HFImageWidget)groupItem.findWidgetByName("imgListline2");
            HFImageWidget imgStroke = (HFImageWidget)groupItem.findWidgetByName("imgStroke");
            HFImageWidget imgBGMetro = (HFImageWidget)groupItem.findWidgetByName("imgBGMetro");
            // Sets the connector lines: the first row hides the line above it and the last row
            // hides the line below. With a single station, only the first-row branch runs, so its
            // lower line stays visible.
            if(groupIndex==0){
                imgListline1.setVisible(false);
                imgListline2.setVisible(true);
            }else if(groupIndex==mBusList.size()-1){
                imgListline1.setVisible(true);
                imgListline2.setVisible(false);
            }else{
                imgListline1.setVisible(true);
                imgListline2.setVisible(true);
            }
            // The drawable id 14250 is applied to the stroke image on every row.
            CldModeUtils.setWidgetDrawable(imgStroke,
                    14250);
            
            imgStroke.setVisible(true);
            lblDigital.setVisible(true);
            // Stations are numbered from 1, so index 0 shows "1".
            lblDigital.setText(groupIndex+1+"");
            if(minDisIndex==groupIndex){
                lblName.setText(mBusPlatformSpec.name+"(离我最近)");
                ((TextView)lblName.getObject()).setTextColor(Color.parseColor("#00c670"));
            }else{
                lblName.setText(mBusPlatformSpec.name);
                ((TextView)lblName.getObject()).setTextColor(Color.parseColor("#000000"));
            }
            // Runs after the texts are set, because the widths are measured from the label text.
            updateControlPos(lblName,metroName,imgBGMetro,listItem);
            }
            return listItem;

        }
        @Override
        public int getChildCount(int groupIndex) {

            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }

    }

}
