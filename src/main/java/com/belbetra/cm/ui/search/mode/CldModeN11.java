/*
 * Shows a screen for searching places around a location, built as an expandable list whose groups
 * have no children. On init the mode registers itself as the nearby-search listener, reads the
 * centre point and place name from its intent, and turns the top-level categories and their
 * sub-categories into rows. Group 0 holds quick category buttons. Group 1 is an activity banner
 * when a web activity exists. The remaining groups are category rows, and a parallel list of row
 * kinds picks each row's template and background. Tapping any category button sends its tag as the
 * keyword of a nearby search, and the result callback opens a detail screen for one hit or a list
 * screen for several.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode fragment that also receives nearby POI search results through onGetPoiSearchResult.
 */
public class CldModeN11 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    
    /**
     * Widget ids read by CMOnCtrlClickListener; several buttons share an id, so the handler tells
     * them apart only by the tag each carries.
     */
    private final int WIDGET_ID_BTN_SEARCH      = 1;
    private final int WIDGET_ID_BTN_VOICE      = 2;
    
    private final int WIDGET_ID_BTN_BACK            = 3;
    /**
     * Given to every quick button in group 0; the button's tag is its category name.
     */
    private final int WIDGET_ID_BTN_HOT_CATOGORY    = 4;
    /**
     * Given to every category button in the list rows; as with the quick buttons, the tag holds
     * the keyword.
     */
    private final int WIDGET_ID_BTN_CATOGORY       = 5;
    private final int WIDGET_ID_IMG_ACTION        = 6;
    private final int WIDGET_ID_IMG_SEARCH        = 7;
    
    @Override
    protected String getModeName() {
        return "N11.lay";
    }
    @Override
    protected boolean onInit() {
        // Results of searchNear go to this object; onReEnter makes the same call again so results
        // keep arriving here after the mode is re-entered.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // The message listener reads msg.what and does nothing else, so messages have no effect on
        // this mode.
        setOnMessageListener(new HMIOnMessageListener());

        // One shared click listener; it must exist before initControl and before the adapter's
        // getGroupData, which attaches it to the buttons it fills.
        listener = new CMOnCtrlClickListener();
        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice", listener);
        // The search image is registered with the click listener but hidden at once.
        CldModeUtils.initControl(WIDGET_ID_IMG_SEARCH, this, "imgSearch", listener, false, false);
        getImage("imgSearch").setVisible(false);
        // Fills mCurrentPoint and poiName and sets the prompt label; searches and both search
        // buttons later read these fields.
        getCurrentDistrict();

        // Bottom padding with clipToPadding off lets the last row scroll up past the padding
        // instead of being cut at it.
        mLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListMore");
        ((ExpandableListView) mLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
        ((ExpandableListView) mLstCircum.getObject()).setClipToPadding(false);
        // Index i of hotTypes also selects that category's sub-list (getNearHot2Level) and its
        // icon colour (getNearHotTypeColor); shortTypes feeds the quick buttons in group 0.
        hotTypes = CldPoiSearchUtil.getNearHotType(4);
        shortTypes = CldPoiSearchUtil.getNearHotType(1);
        
        // lists gets one entry per category row; haveCategoryList gets the group index of each
        // category's first row.
        List<List<String>> lists = new ArrayList<List<String>>();       
        //标记有标题索引
        List<Integer> haveCategoryList = new ArrayList<Integer>();
       
        // 分组 
        int count = 1;//有活动增加一索引
        // count is the group index the next row will take: 1 after the quick-button group, 2 if
        // the activity banner also takes a group. isAction is read once here and later fixes how
        // the adapter numbers its groups.
        isAction = CldKLogoAPI.getInstance().hasWebActivity();
        if(isAction)
            count += 1;
        for (int i = 0; i < hotTypes.size(); i++) {
            //当前大类
            String hotName = hotTypes.get(i);  
            // Recorded before the category's rows are added, so it is the group index of its first
            // row, which shows the category name.
            haveCategoryList.add(count);
            //当前大类子类
            List<String> secondList = CldPoiSearchUtil.getNearHot2Level(i);
            //当前大类及其子类
            List<String> currentList = new ArrayList<String>();
            // The top-level name goes first, so it becomes the first entry of the category's first
            // row and its label/icon slot.
            currentList.add(hotName);
            currentList.addAll(secondList);
            //分组
            if(currentList.size() <= 4){               
                // A category with at most four names fits in one row; a lone top-level name with
                // no sub-types still gives one row.
                lists.add(currentList);
                count += 1;
            }
            else{ 
                //大于4个          
                lists.add(currentList.subList(0, 4));
                // The first row takes names 0..3; the rest are cut into rows of three. Example: 1
                // top name plus 8 sub-types gives rows of sizes 4, 3 and 2 (indices 4-6, then
                // 7-8).
                count += 1;
                List<String> childList = new ArrayList<String>();
                for(int j = 4; j < currentList.size(); j++){      
                    //判断是否完成一组需要三个
                    childList.add(currentList.get(j)); 
                    // A full row of three is flushed at once and a fresh list is started.
                    if(childList.size() >= 3){
                        lists.add(childList);
                        count += 1;
                        childList = new ArrayList<String>();
                    }
                    
                    //最后
                    if(j == currentList.size() - 1){
                        // Flushes the short tail at the last index; when the last row filled to
                        // exactly three it was already flushed and emptied, so no empty row is
                        // added.
                        if(childList.size() > 0){
                            lists.add(childList);
                            count += 1;
                            childList = new ArrayList<String>();
                        }
                    }                    
                }
            }            
        }

        // The adapter is made once and refilled on later calls. setSearchHistoryList runs after
        // adapt is assigned because it writes the row kinds into adapt.
        if (adapt == null) {
            adapt = new HMIMenusAdapter();
            adapt.getLists().clear();
            adapt.getLists().addAll(lists);
            setSearchHistoryList(haveCategoryList, lists);
            mLstCircum.setAdapter(adapt);
        }else{
            adapt.getLists().clear();
            adapt.getLists().addAll(lists);
            setSearchHistoryList(haveCategoryList, lists);
        }
        // Refreshes the widget after both the rows and the group mapping have been replaced.
        mLstCircum.notifyDataChanged(); 
        mLstCircum.expandGroup(-1);
        return true;
    }

    

    /**
     * Builds, for every group, a kind code: 0 quick buttons, 1 activity banner, 2 first row of a
     * category, 3 continuation row. The same codes go to the list widget as its group mapping and
     * to the adapter's bgLists.
     */
    private void setSearchHistoryList(List<Integer> haveCategoryList, List<List<String>> childLists) {
        // With no rows at all, neither the mapping nor bgLists is touched, and the old values
        // stay.
        if(childLists.size() > 0){
            int[] map;
            List<Integer> bgLists = new ArrayList<Integer>();
            int i ,count;
            //是否有活动
            if(isAction){        
                // Two fixed groups (buttons and banner) come before the rows, so the arrays are
                // two longer than the row count and filling starts at index 2.
                map = new int[childLists.size()+2];
                map[0] = 0;
                map[1] = 1;
                i = 2;
                count = 2; 
                bgLists.add(0);
                bgLists.add(1);
            }else{
                map = new int[childLists.size()+1];
                map[0] = 0;
                i = 1;
                count = 1;  
                bgLists.add(0);
            }
            //设置索引
            for(; i < childLists.size()+count; i++){               
                // Example without banner: category A with 4 names and B with 6 give rows at groups
                // 1, 2 and 3, haveCategoryList [1, 2], and map [0, 2, 2, 3].
                if(haveCategoryList.contains(i)){ 
                    map[i] = 2;
                    bgLists.add(2);
                }else{
                    map[i] = 3;
                    bgLists.add(3);
                }
            }
            if(adapt != null){
                adapt.getBgLists().clear();
                adapt.getBgLists().addAll(bgLists);
            }
            // Passes the per-group kinds to the list widget; they match the group numbering used
            // by HMIMenusAdapter.
            mLstCircum.setGroupIndexsMapping(map);
        }        
    }
    
    /**
     * 
     * 初始化热点类型按钮
     */
    private void initHotCatogory(HFLayerWidget layer){           
        // Finds eight quick buttons by name; btnStation and btnKTV are optional in the layout.
        HFButtonWidget btnATM = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnATM");
        HFButtonWidget btnBus = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnBus");
        HFButtonWidget btnPark = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnPark");
        HFButtonWidget btnStation = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnStation");
        HFButtonWidget btnMarket = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnMarket");
        HFButtonWidget btnWC = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnWC");
        HFButtonWidget btnCoffee = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnCoffee");
        HFButtonWidget btnKTV = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnKTV");
        // Every quick button shares one id, so a click is handled by its tag alone.
        btnATM.setId(WIDGET_ID_BTN_HOT_CATOGORY);
        btnBus.setId(WIDGET_ID_BTN_HOT_CATOGORY);
        btnPark.setId(WIDGET_ID_BTN_HOT_CATOGORY);
        btnMarket.setId(WIDGET_ID_BTN_HOT_CATOGORY);
        btnWC.setId(WIDGET_ID_BTN_HOT_CATOGORY);
        btnCoffee.setId(WIDGET_ID_BTN_HOT_CATOGORY);
        btnATM.setOnClickListener(listener);
        btnBus.setOnClickListener(listener);
        btnPark.setOnClickListener(listener);
        btnMarket.setOnClickListener(listener);
        btnWC.setOnClickListener(listener);
        btnCoffee.setOnClickListener(listener);
        // All quick buttons start hidden; only those given a name below are shown, and names
        // beyond the last slot are ignored.
        btnATM.setVisible(false);
        btnBus.setVisible(false);
        btnPark.setVisible(false);
        btnMarket.setVisible(false);
        btnWC.setVisible(false);
        btnCoffee.setVisible(false);
        // With both optional buttons present there are eight slots, and station and KTV sit at
        // positions 3 and 7, which shifts market, WC and coffee down one place.
        if(btnStation != null && btnKTV != null){
            btnStation.setVisible(false);
            btnKTV.setVisible(false);
            btnStation.setId(WIDGET_ID_BTN_HOT_CATOGORY);
            btnKTV.setId(WIDGET_ID_BTN_HOT_CATOGORY);
            btnKTV.setOnClickListener(listener);
            btnStation.setOnClickListener(listener);
            // Position i in shortTypes picks the button; the name becomes both the label and the
            // tag used as the search keyword.
            for(int i = 0; i < shortTypes.size(); i++){
                String hotName = shortTypes.get(i);     
                switch (i) {
                    case 0:                 
                        btnATM.setVisible(true);
                        btnATM.setText(hotName);
                        btnATM.setTag(hotName);
                        break;
                    case 1:
                        btnBus.setText(hotName);
                        btnBus.setTag(hotName);
                        btnBus.setVisible(true);
                        break;
                    case 2:
                        btnPark.setText(hotName);
                        btnPark.setTag(hotName);
                        btnPark.setVisible(true);
                        break;
                    case 3:
                        btnStation.setText(hotName);
                        btnStation.setTag(hotName);
                        btnStation.setVisible(true);
                        break;
                    case 4:
                        btnMarket.setText(hotName);
                        btnMarket.setTag(hotName);
                        btnMarket.setVisible(true);
                        break;
                    case 5:
                        btnWC.setText(hotName);
                        btnWC.setTag(hotName);
                        btnWC.setVisible(true);
                        break;
                    case 6:
                        btnCoffee.setText(hotName);
                        btnCoffee.setTag(hotName);
                        btnCoffee.setVisible(true);
                        break;
                    case 7:
                        btnKTV.setText(hotName);
                        btnKTV.setTag(hotName);
                        btnKTV.setVisible(true);
                        break;  
                } 
                
            }
        }else{
            // Six-slot layout: positions 0..5 map to the six always-present buttons, and any
            // seventh or later name is dropped.
            for(int i = 0; i < shortTypes.size(); i++){
                String hotName = shortTypes.get(i);     
                switch (i) {
                    case 0:                 
                        btnATM.setVisible(true);
                        btnATM.setText(hotName);
                        btnATM.setTag(hotName);
                        break;
                    case 1:
                        btnBus.setText(hotName);
                        btnBus.setTag(hotName);
                        btnBus.setVisible(true);
                        break;
                    case 2:                    
                        btnPark.setText(hotName);
                        btnPark.setTag(hotName);
                        btnPark.setVisible(true);
                        break;
                    case 3:
                        btnMarket.setText(hotName);
                        btnMarket.setTag(hotName);
                        btnMarket.setVisible(true);
                        break;
                    case 4:
                        btnWC.setText(hotName);
                        btnWC.setTag(hotName);
                        btnWC.setVisible(true);
                        break;
                    case 5:
                        btnCoffee.setText(hotName);
                        btnCoffee.setTag(hotName);
                        btnCoffee.setVisible(true);
                        break;
                } 
            }
        }        
    }
    /**
     * Reads the search centre and place name that the caller put into the intent.
     */
    private void getCurrentDistrict(){
        Intent intent = getIntent();
        poiName = intent.getStringExtra("poiName");
        // A missing extra reads as 0.
        int poiX = intent.getIntExtra("poiX",0);
        int poiY = intent.getIntExtra("poiY",0);
        CldLog.p("N11  poiName =" + poiName +"--poiX=" +poiX+"---poiY=" +poiY);
        // If either coordinate is 0, both are replaced by the map centre from getCenter(0).
        // Example: poiX 0 and poiY 500 gives the centre's x and y, not (0, 500).
        if(poiX == 0 || poiY == 0){
            HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(0);
            poiX = (int)mHPWPoint.x;
            poiY = (int)mHPWPoint.y;
        }        
        // Searches read x as longitude and y as latitude.
        mCurrentPoint.x = poiX;
        mCurrentPoint.y = poiY;
        disPlaySearchPromty();
    }

    private void disPlaySearchPromty() {
        HFLabelWidget lblSearch = (HFLabelWidget) CldModeUtils
                .findWidgetByName(this, "lblSearch");
        CldRouteUtil.setLineNum(lblSearch, 1);
        // With no name the label shows a generic prompt, and nearby stays false.
        if (!TextUtils.isEmpty(poiName)) {
            // nearby becomes true for any name other than the fixed "my location" text; the flag
            // is passed on to the result list screen.
            if (!poiName.equals("我的位置")) {
                nearby = true;
            }
            String searchPromty = "在" + poiName + "附近搜索";
            // The full prompt is formatted to fit the label; the last argument is 4.
            searchPromty = CldModeUtils.formatString(lblSearch, searchPromty, 4);
            // Strips the one-character prefix and the four-character suffix, so poiName now holds
            // the name as it appears in the formatted prompt. This value is what the search and
            // voice buttons pass on.
            poiName = searchPromty.substring(1, searchPromty.length() - 4);
            // Highlights the name part of the prompt in the c_00C670 colour.
            Spannable spanned = CldModeUtils.formateName(getContext()
                    .getResources().getColor(R.color.c_00C670),
                    poiName, searchPromty, true);
            ((TextView) lblSearch.getObject()).setText(spanned);
        } else {
            ((TextView) lblSearch.getObject()).setText("在附近搜索");
        }
    }

    /**
     * Adapter with only group rows. Its group indices follow the same numbering as
     * setSearchHistoryList, so lists and bgLists must be refilled together.
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
        private List<List<String>> lists = new ArrayList<List<String>>(); 
        /**
         * Kind codes indexed by group index, not by row index.
         */
        List<Integer> bgLists = new ArrayList<Integer>();
        
        public List<Integer> getBgLists() {
            return bgLists;
        }

        public List<List<String>> getLists() {
            return lists;
        }
        @Override
        public int getGroupCount() {
            // Fixed groups are added to the row count: two with the activity banner, one without.
            return isAction?lists.size()+2:lists.size()+1;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // No group has children, so the list shows only group rows.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {      
            // The reused item view is cast to a layer; which template it holds follows the group
            // mapping set on the widget.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            //活动显示2条item
            if(isAction){
                if (groupIndex == 0) { 
                    initHotCatogory(layer);
                    return listItem;
                }
                else if(groupIndex == 1) {
                    // Banner group: shows the first web activity's image and how many days it has
                    // left.
                    HFImageWidget imgArrange = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgArrange");
                    HFLabelWidget lbltime = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lbltime");
                    ((ImageView)imgArrange.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
                    List<CldBllKLogo.CldWebActivity> activitys = CldKLogoAPI.getInstance().getWebActivities();
                    if (activitys != null && activitys.size() > 0) {
                        CldBllKLogo.CldWebActivity mCldWebActivity = activitys.get(0);
                        // More than one day shows the count, exactly one shows "ends soon", zero
                        // shows "ended", and a negative value shows "not started".
                        int days = CldPopularizeUtil.getLastDays(mCldWebActivity);
                        if (days > 0) {
                            if (days == 1) {
                                lbltime.setText(getString(R.string.populariz_m1_activity_day_end_soon));
                            } else {
                                lbltime.setText(getString(
                                        R.string.populariz_m1_activity_day, days));
                            }
                        } else if (days == 0) {
                            lbltime.setText(getString(R.string.populariz_m1_activity_day_end));
                        } else {
                            lbltime.setText(getString(R.string.populariz_m1_activity_day_not_start));
                        }
                        // Loads the activity image into the banner with a loading placeholder.
                        CldHttpClient.loadImageView(mCldWebActivity.getImgUrl(), (ImageView)imgArrange.getObject(),
                                getResources().getDrawable(R.drawable.load_img),
                                new HFDynamicDrawable(null, 0xAAA0, false, null));
                    }                   
                    // The banner image gets its click id even when there are no activities; the
                    // click handler then checks the list again.
                    imgArrange.setId(WIDGET_ID_IMG_ACTION);
                    imgArrange.setOnClickListener(listener);
                    return listItem;
                }  
            }else{
                if (groupIndex == 0) { 
                    initHotCatogory(layer);                
                    return listItem;
                }
            }
            //最后一条的背景
            HFImageWidget imgBGMore = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBGMore");
            // Row groups: find the widgets of both row templates. Only the ones present in this
            // item's layout are non-null.
            HFImageWidget imgBGMore1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBGMore1");
            HFImageWidget imgMore = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgMore");
            HFLabelWidget lblFood = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblFood");
            HFButtonWidget btnFood = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnFood");
            HFButtonWidget btnFood1 = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnFood1");
            HFButtonWidget btnFood2 = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnFood2");
            HFButtonWidget btnFood3 = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnFood3");
            HFButtonWidget btnArrange = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnArrange");
            HFButtonWidget btnSnack = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnSnack");
            HFButtonWidget btnCafe = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnCafe");
            
            // The row index is the group index minus the fixed groups; if it is out of range, list
            // stays null and the item comes back unchanged.
            List<String> list = null;
            if(isAction){
                if(lists.size() > groupIndex - 2){
                    list = lists.get(groupIndex - 2);
                }
            }else{
                if(lists.size() > groupIndex - 1){
                    list = lists.get(groupIndex - 1);
                }
            }
            if(list != null){  
                // Picks the row background from this group's kind and the next one's, which tells
                // whether the row starts, continues or ends a category block.
                if(bgLists.size() > groupIndex){
                    // First row of a category: if the next group starts another category, the
                    // whole category fits in this row; if a continuation follows, this row is the
                    // block's top; if this is the last group, the single-row shape is used too.
                    if(bgLists.get(groupIndex) == 2){
                        if(bgLists.size() > groupIndex + 1){
                            if(bgLists.get(groupIndex + 1) == 2){
                                if(imgBGMore != null){
                                    ((ImageView) imgBGMore.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last_1));
                                }                                                                               
                            }
                            else if(bgLists.get(groupIndex + 1) == 3){
                                if(imgBGMore != null){
                                    ((ImageView) imgBGMore.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
                                }                                                                               
                            }
                        }else{
                            if(imgBGMore != null){
                                ((ImageView) imgBGMore.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last));
                            }                                
                        }                            
                    }else if(bgLists.get(groupIndex) == 3){                  
                        // Continuation row: it takes the bottom piece when the next group starts a
                        // new category or no group follows, and the middle piece when another
                        // continuation follows.
                        if(bgLists.size() > groupIndex + 1){                          
                            if(bgLists.get(groupIndex + 1) == 2){
                                if(imgBGMore1 != null){
                                    ((ImageView) imgBGMore1.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
                                }
                            }
                            else if(bgLists.get(groupIndex + 1) == 3){
                                if(imgBGMore1 != null){
                                    ((ImageView) imgBGMore1.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.mid));
                                }                               
                            }
                        }else{
                            if(imgBGMore1 != null){
                                ((ImageView) imgBGMore1.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
                            }
                        }                  
                    }
                }
               
                // Header-row template (label, icon and three buttons): entry 0 is the category
                // name and entries 1..3 go to the buttons.
                if(btnFood != null && imgMore != null && lblFood != null && btnFood1 != null && btnFood2 != null && btnFood3 != null){
                    // Everything is hidden first, so only as many slots as the row has names end
                    // up shown.
                    btnFood1.setVisible(false);
                    btnFood2.setVisible(false);
                    btnFood3.setVisible(false);
                    btnFood.setVisible(false);
                    lblFood.setVisible(false);
                    imgMore.setVisible(false);
                    for(int i = 0; i < list.size(); i++){
                        String categoryName = list.get(i);     
                        switch (i) {
                        case 0:                            
                            lblFood.setText(categoryName);
                            btnFood.setVisible(true);                          
                            lblFood.setVisible(true);
                            imgMore.setVisible(true);
                            imgMore.setImageDrawable(null);
                            // Entry 0 is the top-level name, so its coloured circle comes from
                            // that category's colour.
                            setBtnBackGround((ImageView) imgMore.getObject(), categoryName);
                            // The header button also searches: its tag is the top-level name.
                            btnFood.setId(WIDGET_ID_BTN_CATOGORY);   
                            btnFood.setTag(categoryName);
                            btnFood.setOnClickListener(listener);
                            break;
                        case 1:                           
                            btnFood1.setText(categoryName);
                            btnFood1.setVisible(true);
                            btnFood1.setId(WIDGET_ID_BTN_CATOGORY);
                            btnFood1.setTag(categoryName);
                            btnFood1.setOnClickListener(listener);
                            break;
                        case 2:
                            btnFood2.setText(categoryName);
                            btnFood2.setVisible(true);
                            btnFood2.setId(WIDGET_ID_BTN_CATOGORY);
                            btnFood2.setOnClickListener(listener);
                            btnFood2.setTag(categoryName);
                            break;
                        case 3:                            
                            btnFood3.setText(categoryName);
                            btnFood3.setVisible(true);
                            btnFood3.setId(WIDGET_ID_BTN_CATOGORY);
                            btnFood3.setOnClickListener(listener);
                            btnFood3.setTag(categoryName);
                            break;
                        } 
                    }
                }else if(btnArrange != null && btnSnack != null && btnCafe != null){
                    btnArrange.setVisible(false);
                    btnSnack.setVisible(false);
                    btnCafe.setVisible(false);
                    for(int i = 0; i < list.size(); i++){
                        String categoryName = list.get(i);     
                        switch (i) {
                        case 0:                           
                            btnArrange.setText(categoryName);
                            btnArrange.setVisible(true);
                            btnArrange.setId(WIDGET_ID_BTN_CATOGORY);
                            btnArrange.setTag(categoryName);
                            btnArrange.setOnClickListener(listener);
                            break;
                        case 1:
                            btnSnack.setText(categoryName);
                            btnSnack.setVisible(true);
                            btnSnack.setId(WIDGET_ID_BTN_CATOGORY);
                            btnSnack.setTag(categoryName);
                            btnSnack.setOnClickListener(listener);
                            break;
                        case 2:
                            btnCafe.setText(categoryName);
                            btnCafe.setVisible(true);
                            btnCafe.setId(WIDGET_ID_BTN_CATOGORY);
                            btnCafe.setTag(categoryName);
                            btnCafe.setOnClickListener(listener);
                            break;
                        } 
                    } 
                }
            }
            return listItem;
        }
    }
    
    private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget arg0) {
            // Dispatches by widget id; the category ids are shared, so the tag carries the
            // keyword.
            switch (arg0.getId()) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;
            // Opens the S1 search mode for a nearby search around the current point and name.
            case WIDGET_ID_BTN_SEARCH:             
                Intent intent = new Intent();
                intent.setClass(getContext(), CldNaviCtx.getClass("S1"));
                intent.putExtra("searchType", 1);
                intent.putExtra("poiName", poiName);
                intent.putExtra("poiX", (int)mCurrentPoint.x);
                intent.putExtra("poiY", (int)mCurrentPoint.y);
                HFModesManager.createMode(intent, 0);
                CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_NearBy");                
                break;
            case WIDGET_ID_BTN_VOICE:     
                CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_N1Value");
                // Starts the voice search with the current point, the "N11" source and the
                // displayed place name.
                CldPoiSearchUtil.getVoiceDialogSearchResult(getContext(),  (int)mCurrentPoint.x,
                        (int)mCurrentPoint.y, "N11", 1, poiName);
                break;
            case WIDGET_ID_BTN_HOT_CATOGORY:
            case WIDGET_ID_BTN_CATOGORY:
                // Buttons without a tag are ignored; otherwise the tag becomes searchKey and the
                // first page (0) is requested.
                if(arg0 instanceof HFButtonWidget){
                    if(((HFButtonWidget)arg0).getTag() != null){
                        searchKey = ((HFButtonWidget)arg0).getTag().toString();
                        searchNear(0);  
                    }
                }
                
                break;  
            case WIDGET_ID_IMG_ACTION:                
                // Opens the first web activity; an empty or null list does nothing.
                List<CldBllKLogo.CldWebActivity> activitys = CldKLogoAPI.getInstance().getWebActivities();
                if(activitys != null && activitys.size() > 0){    
                    if(activitys != null && activitys.size() > 0){
                        CldPopularizeUtil.enterActivity(activitys.get(0), 6);                
                    }                              
                }
                break;
            default:
                break;
            }
        }

    }
    
    /**
     * The category list widget and its adapter; both are set up in initControls.
     */
    private HFExpandableListWidget mLstCircum = null;
    private HMIMenusAdapter adapt = null;
    
    /**
     * Sends an asynchronous nearby category search around mCurrentPoint; the answer comes back in
     * onGetPoiSearchResult.
     */
    private void searchNear(int pageNum) {
        // The progress shown here is dismissed first thing in onGetPoiSearchResult.
        showProgress(getResources().getString(R.string.loading));
        CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
        mPoiNearbySearchOption.location.longitude = mCurrentPoint.x;
        mPoiNearbySearchOption.location.latitude = mCurrentPoint.y;
        mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        // A radius of -1 and the default sort are passed as given; the search service decides what
        // they mean.
        mPoiNearbySearchOption.radius = -1;
        mPoiNearbySearchOption.pageNum = pageNum;
        mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        // searchKey must already hold the tapped category name; the result handler passes the same
        // value on to the list screen.
        mPoiNearbySearchOption.keyword = searchKey;
        mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    }
    
    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            int what = msg.what;
        }
    }
    /**
     * Shared by every clickable widget, including those the adapter fills later.
     */
    private HFBaseWidget.HFOnWidgetClickInterface listener = null;
    /**
     * Search centre: x is longitude and y is latitude. It is set in getCurrentDistrict.
     */
    private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
    /**
     * Starts as the intent's name, then becomes the name as fitted into the prompt label.
     */
    private String poiName = "";
    /**
     * The last tapped category keyword; it is reused when the result screen is opened.
     */
    private String searchKey = "";
    private List<String> hotTypes = null;
    private List<String> shortTypes = null;
    /**
     * Set once in initControls; it decides the group count, the group numbering and the size of
     * the mapping.
     */
    private boolean isAction = false;
    /**
     * True only for a named point other than "my location"; it is passed to B1.
     */
    private boolean nearby = false;

    @Override
    protected boolean initLayers() {
        return false;
    }
    
    @Override
    protected boolean onReEnter() {
        // The rows and isAction are not rebuilt here. Refreshing the list re-runs getGroupData,
        // which reads the activities and days left again.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        mLstCircum.notifyDataChanged();
        mLstCircum.expandGroup(-1);
        return super.onReEnter();
    }

    /**
     * The cancel callback is empty, so this mode takes no action of its own when the progress is
     * cancelled.
     */
    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr,
                new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onGetPoiSearchResult(final int errorCode, CldSearchResult result) {
        // Cancelled before the detach check, so the progress is dismissed even when the mode has
        // no activity any more.
        CldProgress.cancelProgress();
        if (getActivity() == null) {
            return;
        }
        final List<CldSearchSpec.CldPoiInfo> list = result.pois;
        // The callback may arrive off the UI thread; toasts and mode changes are posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any non-zero error code is shown as a network error, whatever the result holds.
                if (errorCode != 0) {
                    Toast.makeText(
                            getContext(),
                            getResources().getString(
                                    R.string.common_network_abnormal),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (list != null && list.size() > 0) {                      
                        Intent intent = new Intent();
                        intent.putExtra("searchType", 1);
                        // One hit opens B4; more than one opens B1 with the keyword and the nearby
                        // flag.
                        if (list.size() == 1) {
                            intent.setClass(getContext(), CldModeB4.class);
                        } else if (list.size() > 1) {
                            intent.putExtra("nearby", nearby);
                            intent.putExtra("searchNearKey", searchKey);
                            CldLog.i("-searchKey-" +searchKey);
                            intent.setClass(getContext(), CldModeB1.class);
                        }
                        // The "b4" extra of this mode's own intent picks between the two
                        // createMode forms; the second names "B1".
                        if (getIntent().getBooleanExtra("b4",false)) {
                            HFModesManager.createMode(intent);
                        } else {
                            HFModesManager.createMode(intent, 0, "B1");
                        }

                    } else {
                        // No error but no POIs: shows a "no results" toast.
                        Toast.makeText(getContext(), "没有搜索到结果",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Draws a filled oval behind a category icon in that category's colour.
     */
    private void setBtnBackGround(ImageView mImageView, String title) {
        int strokeColor = Color.WHITE; 
        int roundRadius = 23;
        // A stroke width of 0 means no visible border, whatever the white stroke colour.
        int strokSize = 0;
        int fillColor = getColorByName(title);
        GradientDrawable gd = new GradientDrawable();  
        gd.setColor(fillColor);
        // With the oval shape and one solid fill colour, neither the corner radius nor the
        // gradient radius changes how the shape looks.
        gd.setCornerRadius(roundRadius);  
        gd.setShape(GradientDrawable.OVAL);  
        gd.setGradientRadius((float) (Math.sqrt(2.0) * 60));
        gd.setStroke(strokSize, strokeColor);
        mImageView.setBackgroundDrawable(gd);  
    }
    
    /**
     * Finds the top-level category named title and returns its configured colour; light grey when
     * there is no match or hotTypes is null.
     */
    private int getColorByName(String title){
        int color = Color.parseColor("#DFDFE0");
        if(hotTypes != null){
            for(int i = 0; i < hotTypes.size(); i++){
                // The first equal name wins; its index selects the colour from
                // getNearHotTypeColor.
                if(hotTypes.get(i).equals(title)){
                    color = CldSearchBusLineUtil.getInstance().longToIntColor((CldPoiSearchUtil.getNearHotTypeColor(i)));
                    break;   
                }
            }
        }
        return color;
    }
}
