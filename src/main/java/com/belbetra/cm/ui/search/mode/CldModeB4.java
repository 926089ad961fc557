/*
 * Shows one search result on a map screen. onInit reads the result kind from the launching intent,
 * builds a one-entry group list and hands it to CldSearchResultUtil to draw markers, then selects
 * and centers it through updateMapContent. Selection state (the group and child indexes, both
 * lists and mCurrentPoiInfo) is shared by displayPoiInfor, updateMapContent, marker clicks and the
 * list callback mOnUpdateActivity. Lifecycle methods turn search markers and the near-center
 * overlay on in onResume and onReEnter, and off again in onPause, onStop and onClose. The message
 * listener redraws the map and drives route planning, entering navigation when planning succeeds.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索类：B4搜索结果V
 */
public class CldModeB4 extends BaseHFModeFragment {

    /**
     * Passed to initControl for "btnLeft" and compared in HMIOnCtrlClickListener.onClick, where it
     * returns to the previous mode.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    /**
     * Bound to "btnRight"; onClick treats it as close, restoring cursor mode 0 in E mode before
     * exiting the mode.
     */
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * Set only in the fallback branch of displayPoiInfor, when searchType is not 0, 1 or 4.
     */
    private Bundle poiBundle = null;

    private HFLayerWidget layResults = null;
    private HFLayerWidget layTitlebar = null;

    // 当前选中的列表索引
    private int currentGroupIndex = -1;
    /**
     * -1 means no child is selected; updateMapContent builds the child list view only when this
     * moves from -1 to a valid index, and afterwards only changes the page.
     */
    private int currentChildIndex = -1;
    // 子列表数据
    private List<Object> currentChildPoiList = new ArrayList<Object>();
    // 当前选中列表的父列表数据
    private List<Object> currentGroupPoiList = new ArrayList<Object>();
    // 当前选中POI信息
    private Object mCurrentPoiInfo = new Object();

    // 搜索类型
    private int searchType = 0;

    // 地图岛区域
    private int mapLeft = 0;
    /**
     * Derived from widget bounds in initControls; mapRight is the left edge of btnZoomIn.
     */
    private int mapRight = 0;
    /**
     * Bottom of the title bar plus 100, e.g. top 0 and height 80 give 180.
     */
    private int mapTop = 0;
    /**
     * 50 above the results layer, e.g. a layer top of 600 gives 550.
     */
    private int mapBottom = 0;

    @Override
    protected String getModeName() {
        return "B4.lay";
    }

    @Override
    protected boolean onInit() {
        // displayPoiInfor runs last because it needs mMapView from initMapView and layResults from
        // initControls.
        CldStatisticUtils.startSearchResult();
        initMapView();
        initControls();

        // Zoom is fixed at level 2 before the first redraw; onReEnter applies the same level.
        CldMapApi.setZoomLevel(2);
        mMapWidget.update(true);
        CldMapSurround.drawScal();

        displayPoiInfor();
        return super.onInit();
    }

    @Override
    protected boolean onClose() {
        // Restores the overlays hidden on entry and clears the near-center point and the search
        // markers before the screen goes away.
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldMapSurround.setIsDisplayNear(false);
        CldMapSurround.setNear_center_wPoint(null);
        // 退出时常显示所有搜索点
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        // 退出时，删除搜索点
        CldSearchResultUtil.clearSearchResultData();
        // The elapsed search time is always logged, but it is reported as an event only while
        // CldNvStatistics.mbSearch is set.
        Long costTime = CldStatisticUtils.getSearchExitTime();
        if (CldNvStatistics.mbSearch) {
            CldNvStatistics.onEvent("eSearchExit_Time_Event", costTime.toString());
        }
        CldLog.i("B4", "onClose search cost time = " + costTime);
        CldVoiceApi.PlayVoice(".", -1);
        CldStatisticUtils.onExitRouteResult();
        return super.onClose();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(this, mClickListener);
        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener, true,
                true);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true,
                true);

        HFButtonWidget btnZoomIn = getButton("btnZoomIn");
        HFLabelWidget lblScale = getLabel("lblScale");
        // mapRight and mapLeft bracket the free map area between the scale label's right edge and
        // the zoom button's left edge.
        mapRight = btnZoomIn.getBound().getLeft();
        mapLeft = lblScale.getBound().getLeft() + lblScale.getBound().getWidth();

        layTitlebar = getLayer("layTitlebar");
        mapTop = layTitlebar.getBound().getTop() + layTitlebar.getBound().getHeight() + 100;

        layResults = getLayer("layResults");
        mapBottom = layResults.getBound().getTop() - 50;
        CldKclanUtil.initTmcSwitch(this);
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        // Re-registers the kept group list as markers and reapplies the stored selection. With a
        // child already selected, updateMapContent only updates the page and does not rebuild the
        // list.
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        CldMapSurround.setIsDisplayNear(true);
        CldMapApi.setZoomLevel(2);
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldSearchResultUtil.searchResult(currentGroupPoiList);
        updateMapContent(currentGroupIndex, currentChildIndex);
        onUpdate();
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        // Mirrors onPause, which hides the same markers and shows the fellow and event layers
        // again.
        CldMapSurround.setIsDisplayNear(true);
        // 进入搜索结果常显示所有搜索点
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        CldKclanUtil.initTmcSwitch(this);
        CldStatisticUtils.statisticSearchInit();
        super.onResume();
    }

    @Override
    public void onPause() {
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldMapSurround.setIsDisplayNear(false);
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onStop();
    }

    @Override
    protected boolean onUpdate() {
        // Redraws the scale and forces a map widget refresh on every update.
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    /**
     * 地图相关初始化和函数绑定
     */
    private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        // The map view is fetched only when a map widget exists; cursor mode 1 is the mode under
        // which setMapCenter calls setCenter with 1.
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
            CldMapApi.setMapAngleView(0);
            CldModeUtils.updateBuildShow(false);
        }
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        // Routes screen messages to HMIOnMessageListener, so marker clicks and route planning
        // events are handled there.
        setOnMessageListener(new HMIOnMessageListener());
    }

    /**
     * 获取搜索结果信息，显示默认位置
     */
    private void displayPoiInfor() {
        Intent intent = getIntent();
        String searchKey = "";
        String poiName = "";
        String address = "";
        int poiX = 0;
        int poiY = 0;

        // Resets the selection so the later call to updateMapContent takes the group path.
        currentGroupIndex = -1;
        currentChildIndex = -1;

        boolean isDetail = false;
        if (intent != null) {
            searchType = intent.getIntExtra("searchType", 0);
            isDetail = intent.getBooleanExtra("isDetail", false);
        }

        CldSearchSpec.CldPoiInfo mPoiSpec = null;
        // searchType 1 shows the first nearby-search POI, 0 the first keyword or detail result, 4
        // the POI in CldModeUtils.poispec, and any other value a POI passed in the "PoiInfo"
        // bundle. With no results, mPoiSpec stays null and the coordinates stay 0.
        if (searchType == 1) {
            searchKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
            if (CldPoiNearSearch.getInstance().getSearchResult().pois.size() > 0) {
                mPoiSpec = CldPoiNearSearch.getInstance().getSearchResult().pois.get(0);
                poiName = mPoiSpec.name;
                address = mPoiSpec.address;
                poiX = mPoiSpec.getX();
                poiY = mPoiSpec.getY();
            }
        } else if (searchType == 0) {
            CldSearchResult sRBuild = null;
            if (isDetail) {
                sRBuild = CldPoiDetail.getInstance().getSearchResult();
            } else {
                sRBuild = CldPoiSearch.getInstance().getSearchResult();
            }
            // RESULT_SEARCH takes the first entry of pois, and RESULT_RGEO takes the first entry
            // of rgeo.pois; any other result type leaves every default in place.
            switch (sRBuild.resultType) {
                case RESULT_SEARCH:
                    if (sRBuild.pois.size() > 0) {
                        mPoiSpec = sRBuild.pois.get(0);
                        if (isDetail) {
                            // For a detail result the title comes from the POI name; for a keyword
                            // search it comes from the search option's keyword.
                            searchKey = mPoiSpec.name;
                        } else {
                            searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
                        }
                        poiName = mPoiSpec.name;
                        address = mPoiSpec.address;
                        poiX = mPoiSpec.getX();
                        poiY = mPoiSpec.getY();
                    }
                    break;
                case RESULT_RGEO:
                    if (sRBuild.rgeo != null) {
                        if (sRBuild.rgeo.pois != null && sRBuild.rgeo.pois.size() > 0) {
                            searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
                            mPoiSpec = sRBuild.rgeo.pois.get(0);
                            poiName = mPoiSpec.name;
                            address = mPoiSpec.address;
                            poiX = mPoiSpec.getX();
                            poiY = mPoiSpec.getY();
                            CldLog.p("b4b4 poiX = " + poiX + "--poiY=" + poiY);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (searchType == 4) {
            // This branch sets no searchKey or address, so the title falls back to the POI name.
            mPoiSpec = CldModeUtils.poispec;
            poiX = mPoiSpec.getX();
            poiY = mPoiSpec.getY();
            poiName = mPoiSpec.name;
        } else {
            // Reads the POI fields from the bundle (coordinates default to 0) and wraps them in a
            // new CldPoiInfo, so later code handles this case like the others.
            poiBundle = intent.getBundleExtra("PoiInfo");
            searchKey = poiBundle.getString("searchKey");
            poiName = poiBundle.getString("poiName");
            address = poiBundle.getString("address");
            poiX = poiBundle.getInt("poiX", 0);
            poiY = poiBundle.getInt("poiY", 0);
            CldSearchSpec.CldPoiInfo mBuilder = new CldSearchSpec.CldPoiInfo();
            if(poiName != null){
                mBuilder.name = poiName;
            }
            mBuilder.address = address;
            mBuilder.location.longitude = poiX;
            mBuilder.location.latitude = poiY;
            mPoiSpec = mBuilder;
        }
        HFLabelWidget lblTitle = getLabel("lblTitle");
        // The title prefers the search keyword; when the keyword is null or empty the POI name is
        // shown instead.
        if (TextUtils.isEmpty(searchKey)) {
            lblTitle.setText(poiName);
        } else {
            lblTitle.setText(searchKey);
        }
        
        List<Object> displayPoiInfo = new ArrayList<Object>();
        if (mPoiSpec != null) {
            displayPoiInfo.add(mPoiSpec);
            // The child list is refilled only when the POI has sub-POIs; otherwise it keeps its
            // current contents.
            if (mPoiSpec.subPois.pois.size() > 0) {
                currentChildPoiList.clear();
                currentChildPoiList.addAll(mPoiSpec.subPois.pois);
            }
        }
        
        currentGroupPoiList.clear();
        currentGroupPoiList.addAll(displayPoiInfo);
        // Clears any earlier result markers before registering the new one-element list.
        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.searchResult(currentGroupPoiList);
        
        // currentChildIndex is -1 here, so this runs the group path for index 0: it builds the
        // detail list and sets mCurrentPoiInfo. The later setMapCenter call centers without a
        // redraw, and when there is no POI it centers on (0, 0).
        updateMapContent(0,currentChildIndex);
        CldSearchResultUtil.setSelectImg(0, currentChildIndex);
        setMapCenter(poiX,poiY,false);
        displayNearImg();
    }

    /**
     * 周边搜索显示搜索中心点
     */
    private void displayNearImg() {
        // Only nearby searches mark their search origin, taken from the nearby option's location
        // and cast to long.
        if (searchType == 1) {
            HPDefine.HPWPoint near_center_wPoint = new HPDefine.HPWPoint();
            near_center_wPoint.x = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude;
            near_center_wPoint.y = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude;
            CldMapSurround.setNear_center_wPoint(near_center_wPoint);
            CldMapSurround.setIsDisplayNear(true);
        }
    }

    /**
     * 点击Marker选中对应的搜索结果
     * 
     * @param list
     *            点击的marker list(一般只有一个点)
     */
    private void onClickSearchResultMark(List<MapMarker> list) {
        // Only the first marker in the list is used. Its data becomes the current POI even when
        // the indexes below cause no selection change.
        MapMarker mMapMarker = list.get(0);
        mCurrentPoiInfo = mMapMarker.getDataEx();

        Bundle bundle = mMapMarker.getBundle();
        int parentIndex = bundle.getInt("parentIndex", -1);
        int childIndex = bundle.getInt("childIndex", -1);
        int drawIndex = bundle.getInt("drawIndex", -1);
        // Markers whose three indexes are all missing (-1) are ignored.
        if (parentIndex < 0 && childIndex < 0 && drawIndex < 0) {
            return;
        }

        // drawIndex takes priority. For example drawIndex 0 selects group 0, while parentIndex 0
        // with childIndex 2 and drawIndex -1 selects child 2 of group 0. A parent index without a
        // child index changes nothing here.
        if (drawIndex >= 0) {
            updateMapContent(drawIndex, -1);
        } else {
            if (parentIndex >= 0 && childIndex >= 0) {
                updateMapContent(parentIndex, childIndex);
            }
        }
    }

    /**
     * Given to the list views built in updateMapContent; picking an entry reapplies the selection
     * unless the POI is null, and the type argument is not used.
     */
    CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity = new CldPoiSearchUtil.OnUpdateActivity() {

        @Override
        public void onUpdate(Object mPoiInfo, int groupIndex, int childIndex, int type) {
            if(mPoiInfo != null){
                updateMapContent(groupIndex, childIndex);
            }
        }
    };

    /**
     * 刷新地图上的Marker
     * 
     * @param groupIndex
     * @param childIndex
     */
    private void updateMapContent(int groupIndex, int childIndex) {
        // There are three cases. A child index opens the child list the first time or changes its
        // page after that. A group index alone rebuilds the detail list and clears the child
        // selection. When both are negative, only the marker highlight and centering are redone
        // with the existing mCurrentPoiInfo.
        if (childIndex >= 0) {
            if (currentChildIndex < 0) {
                if(currentChildPoiList.size() > 0){
                    // If the child list is empty, currentChildIndex stays -1 and no list view is
                    // built.
                    currentChildIndex = childIndex;
                    CldPoiSearchUtil.addSearchChildLsv(layResults, currentChildPoiList,
                            getContext(), layResults.getBound().getHeight(), groupIndex, childIndex,
                            mOnUpdateActivity, null);
                }
            } else {
                currentChildIndex = childIndex;
                if(currentChildPoiList.size() > 0){
                    CldPoiSearchUtil.displayPageIndex(childIndex, layResults, currentChildPoiList);
                }
            }
            currentGroupIndex = groupIndex;
            // The current POI changes only when the index is inside the list; otherwise the
            // previous one is kept.
            if (currentChildPoiList.size() > childIndex) {
                mCurrentPoiInfo = currentChildPoiList.get(childIndex);
            }
        } else if (groupIndex >= 0) {
            CldPoiSearchUtil.addSearchDetailLsv(layResults, currentGroupPoiList, getContext(),
                    layResults.getBound().getHeight(), mOnUpdateActivity, false, groupIndex, null);
            currentGroupIndex = groupIndex;
            currentChildIndex = -1;
            if (currentGroupPoiList.size() > groupIndex) {
                mCurrentPoiInfo = currentGroupPoiList.get(groupIndex);
            }
        }

        // Highlights the selected marker before the map is moved.
        CldSearchResultUtil.setSelectImg(currentGroupIndex, currentChildIndex);
        // In cursor mode 0 the mode is switched to 1 first, so both branches center on the
        // selected POI in the same mode and refresh the map.
        if (mMapView.getCursorMode() == 0) {
            mMapView.setCursorMode(1);
            CldLocationUtil.setPositionDrawable(this, 0);
            if (mCurrentPoiInfo instanceof CldSearchSpec.CldPoiInfo) {
                setMapCenter(((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getX(),((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getY(),true);
            }
            CldLocationUtil.setPositionDrawable(this, 0);
        } else {
            CldLocationUtil.setPositionDrawable(this, 0);
            if(mCurrentPoiInfo instanceof CldSearchSpec.CldPoiInfo){
                setMapCenter(((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getX(),((CldSearchSpec.CldPoiInfo) mCurrentPoiInfo).getY(),true);
            }
        }
    }

    /**
     * 设置地图中心位置，同时刷新地图
     * @param poiX
     * @param poiY
     * @param isUpdate
     */
    private void setMapCenter(int poiX, int poiY,boolean isUpdate) {
        // isUpdate false lets the caller put off the widget redraw, as displayPoiInfor does.
        HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
        in_wPoint.x = poiX;
        in_wPoint.y = poiY;
        mMapView.setCenter(1, in_wPoint);
        if (isUpdate) {
            mMapWidget.update(true);
        }
    }

    /**
     * 退出E模式回到A模式
     */
    private void reTurnToA() {
        // Reads the center in mode 1, switches the cursor to mode 0 and writes the same point back
        // with mode 0, so the view stays in place.
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(1, wPoint);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, wPoint);
        mMapWidget.update(true);
    }

    /**
     * 控件事件监听
     * 
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // Shared controls are handled first; the local buttons are checked only when the
            // common handler returns false.
            if (!CldModeUtils.onCommClickHandler(CldModeB4.this, sender.getId(), mSysEnv,
                    getResources(), getApplication())) {
                switch (sender.getId()) {
                    case WIDGET_ID_BTN_RETURN:
                        HFModesManager.returnMode();
                        break;
                    case WIDGET_ID_BTN_CLOSE:
                        if (CldNvBaseEnv.isEMode()) {
                            reTurnToA();
                        }
                        // Close hides the A layer and exits the mode, unlike return, which goes
                        // back one mode.
                        CldModeUtils.hideALayer();
                        HFModesManager.exitMode();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 消息监听
     * 
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // Tile loads and map updates both trigger a full widget redraw.
                case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
                    mMapWidget.update(true);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                    mMapWidget.update(true);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
                    CldLocationUtil.setPositionDrawable(CldModeB4.this, 0);
                    break;
                // 选中marker
                case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_SEARCHRESULT:
                    // The message object is cast without a check to a list of MapMarker; the
                    // hotspot click message is expected to carry that list.
                    List<MapMarker> list = (ArrayList<MapMarker>) msg.obj;
                    onClickSearchResultMark(list);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                    // The planning toast's cancel action aborts the route calculation.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                    // Dismisses the progress display and clears the search markers before entering
                    // navigation mode 1, so the markers do not stay on the navigation map.
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                    // On failure the toast gets the message itself.
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                default:
                    break;
            }
        }
    }
}
