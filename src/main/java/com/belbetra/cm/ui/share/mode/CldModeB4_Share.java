/*
 * Shows one shared point on the map together with a one-entry detail list for it. onInit reads a
 * name, an address and x/y values from the launching intent. It centres the map and the water
 * marker on that point, then either lists the given address or asks reverse geocoding for one. The
 * fields address, poiname, poiX and PoiY hold the current point; map taps, reverse-geocoding
 * replies and re-entry rewrite or redisplay them through messages handled by HMIOnMessageListener.
 * The return and close buttons and the back key leave the mode, and onClose turns hot-spot drawing
 * back on.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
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
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeB4_Share extends BaseHFModeFragment {

    private final String TAG = CldModeB4_Share.class.getSimpleName();

    /**
     * Set to this in onInit so the inner listener classes can pass the mode itself, because inside
     * them this refers to the listener.
     */
    private CldModeB4_Share mMode;

    private HPMapView mMapView;

    private HFMapWidget mMapWidget;

    private HPSysEnv mSysEnv;

    private HFLayerWidget layResults;
    private HFLabelWidget lblTitle;
    
    /**
     * These ids are registered with CldModeUtils.initControl and matched again in the switch of
     * HMIOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_RETURN = 1, WIDGET_ID_BTN_CLOSE = 2;

    private CldSearchSpec.CldPoiInfo mPoiSpec;

    /**
     * The point currently shown: filled from the intent, replaced by a tapped map label, and its
     * address may later be overwritten by a reverse-geocoding reply.
     */
    private String address = "", poiname = "";
    private int poiX = 0, PoiY = 0;

    @Override
    protected String getModeName() {
        return "B4.lay";
    }

    @Override
    protected boolean onInit() {
        this.mMode = this;
        initMapView();
        // initControls must run before initIntent, because initIntent can reach displayPoiInfor,
        // which writes to lblTitle and layResults.
        initControls();
        initIntent();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Rebuilds the title and list from the stored fields, so a point picked before leaving the
        // mode is shown again on return.
        displayPoiInfor(address, poiname, poiX, PoiY);
        CldHotSpotManager.getInstatnce().isDrawHotSpot = false;// 关闭热点绘制
        onUpdate();
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        CldKclanUtil.initTmcSwitch(this);
        super.onResume();
    }
    
    /**
     * If getMapWidget returns null, mMapView stays null and the cursor mode is not set here;
     * updateMap checks mMapView for null before using it.
     */
    private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1); // 设置视图的光标模式
            CldHotSpotManager.getInstatnce().isDrawHotSpot = false;// 关闭热点绘制
        }
    }

    @Override
    public void onStop() {
        CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
        super.onStop();
    }

    @Override
    protected boolean onClose() {
        // Turns hot-spot drawing back on and drops the shared search result data before the mode
        // closes.
        CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
        CldSearchResultUtil.clearSearchResultData();
        return super.onClose();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(this, mClickListener);

        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true, true);

        // displayPoiInfor fills these two widgets: the label gets the title and the layer gets the
        // detail list.
        layResults = getLayer("layResults");
        lblTitle = getLabel("lblTitle");

        CldKclanUtil.initTmcSwitch(this);
        return true;
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            address = intent.getStringExtra("address"); // 分享地址
            poiname = intent.getStringExtra("name"); // 分享名称
            // A missing x or y extra becomes 0.
            poiX = intent.getIntExtra("x", 0);// 分享点x坐标
            PoiY = intent.getIntExtra("y", 0);// 分享点y坐标
            setModePoiInfo(address, poiname, poiX, PoiY);
        }
    }

    /**
     * Centres the map on the point, sets cursor mode 1 and moves the water marker there. A
     * non-empty address other than the fixed literal is listed at once. An empty one, such as "",
     * goes to reverse geocoding, and its reply fills the list later.
     */
    private void setModePoiInfo(String address, String poiname, int PoiX, int PoiY) {
        HPDefine.HPWPoint sharePoint = new HPDefine.HPWPoint();
        sharePoint.x = PoiX;
        sharePoint.y = PoiY;
        CldMapApi.setMapCenter(sharePoint);// 设置地图中心点
        CldMapApi.setMapCursorMode(1);// 设置光标模式
        CldWaterManager.setWaterPos(sharePoint, null);
        if (!TextUtils.isEmpty(address) && !address.equals("地图上的点")) {
            displayPoiInfor(address, poiname, poiX, PoiY);
        } else {
            getDistrictName(sharePoint);
        }
    }

    @Override
    protected boolean onUpdate() {
        // Draws the scale bar and then refreshes the map widget.
        CldMapSurround.drawScal();// 比例尺绘制
        mMapWidget.update(true);
        return super.onUpdate();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Builds a single CldPoiInfo with empty strings in place of null or empty name and address.
     * The y value is the first LatLng argument and x the second. The list height is taken from the
     * bound of layResults.
     */
    private void displayPoiInfor(String address, String poiname, int PoiX, int PoiY) {
        CldLog.p("CldModeB4_Share---displayPoiInfor-address" + address + "-poiname-" + poiname + "-poix-" + poiX + "-poiY-"
                + PoiY);
        String title = TextUtils.isEmpty(poiname) ? "" : poiname;
        lblTitle.setText(title);
        List<Object> displayPoiInfo = new ArrayList<Object>();
        CldSearchSpec.CldPoiInfo mBuilder = new CldSearchSpec.CldPoiInfo();
        mBuilder.name = TextUtils.isEmpty(poiname) ? "" : poiname;
        mBuilder.address = TextUtils.isEmpty(address) ? "" : address;
        mBuilder.location = new LatLng(PoiY, PoiX);
        mPoiSpec = mBuilder;
        if(mPoiSpec!=null){
            displayPoiInfo.add(mPoiSpec);
            CldPoiSearchUtil.addSearchDetailLsv(layResults, displayPoiInfo, getContext(), layResults.getBound().getHeight(),
                    null, false,-1,null);
        }
    }

    /**
     * 逆地理编码查询
     */
    public void getDistrictName(HPDefine.HPWPoint hPoint) {
        // Runs only when the network is connected; offline, nothing is sent and the title and list
        // keep what they showed before. On a successful reply the district name replaces address
        // only when it is non-empty and not the fixed literal. The reply's POI name is only
        // logged. MSG_ID_UPDATE_POI is then sent so the message listener redraws the list. A
        // failed reply sends nothing.
        if(CldNaviUtil.isNetConnected()){
            CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, hPoint, getContext(), false,new CldPositonInfos.PisitionListener(){
                @Override
                public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
                    if (isSuccessGet&&mPositionInfor!=null) {
                        String curAddr = mPositionInfor.districtName;
                        String curName = mPositionInfor.poiName;
                        CldLog.p("CldModeB4_Share---getDistrictName-curAddr" + curAddr + "-curName-" + curName);
                        if (!TextUtils.isEmpty(curAddr) && !curAddr.equals("地图上的点")) {
                            address = curAddr;
                        }
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_UPDATE_POI, null, null);
                    }
                }
            }, true ,false);
        }
    }

    /**
     * 恢复光标模式并重新设置地图中心点
     */
    private void updateMap() {
        // Reads the centre with argument 1, switches the cursor mode to 0, and writes the same
        // point back with argument 0, so the view stays on that point after leaving cursor mode.
        if (mMapView != null) {
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(1, wPoint);
            mMapView.setCursorMode(0);// 设置光标模式
            mMapView.setCenter(0, wPoint);// 设置地图中心点
        }
        if (mMapWidget != null)
            mMapWidget.update(true);
    }

    /**
     * Cancels any open progress, disables orientation change, returns to mode A0 and hides the A
     * layer.
     */
    private void backToA() {
        CldProgress.cancelProgress();
        CldModeUtils.enableChangeOration(this, false);
        HFModesManager.returnToMode("A0");
        CldModeUtils.hideALayer();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 返回键抬起时回到A0
        if (event.eventType == 1) {
            // An event of type 1 with the back key code and subtype 2 is consumed. Every other
            // event goes on to the base class.
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
                backToA();
                return true;
            }
        }
        return super.onMessageProc(event);
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // The common handler sees the click first; if it returns true, the click is already
            // handled and the switch is skipped.
            if (CldModeUtils.onCommClickHandler(mMode, sender.getId(),
                    mSysEnv, getResources(), getApplication()))
                return;
            switch (sender.getId()) {
            case WIDGET_ID_BTN_RETURN:
                // Only in E mode is the cursor mode restored before leaving.
                if(CldNvBaseEnv.isEMode())
                    updateMap();
                backToA();
                break;
            case WIDGET_ID_BTN_CLOSE:
                // Close exits the mode instead of returning to A0.
                if(CldNvBaseEnv.isEMode())
                    updateMap();
                CldModeUtils.hideALayer();
                HFModesManager.exitMode();
                break;
            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                if (mMapWidget != null)
                    mMapWidget.update(true);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS:

            	// msg.obj carries the pressed screen position, which is truncated into a long
            	// point for the POI label hit test.
            	HPVector2D position = (HPVector2D)msg.obj;
            	HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
            	pt.x = (long)position.x;
            	pt.y = (long)position.y;

            	HPMapAPI.HPMdPoiLabel poiInfoO = new HPMapAPI.HPMdPoiLabel();
                // 获取基础程序数据环境
                CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(pt,poiInfoO);
                if (poiInfoO!=null&&poiInfoO.getPoint()!=null) {
                    // Forwarded only when both coordinates are non-zero. For example, a label at
                    // (0, 5) is ignored.
                    if(poiInfoO.getPoint().x != 0 && poiInfoO.getPoint().y != 0)
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI, poiInfoO, null);
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI:
                // Makes the water marker visible. It is placed on the POI only after the smooth
                // move from the current centre ends, through onMoveEnd.
                CldWaterManager.setVisible(true);
            	HPMapAPI.HPMdPoiLabel poiInfo = (HPMapAPI.HPMdPoiLabel)msg.obj;
            	final HPDefine.HPWPoint poiPoint=poiInfo.getPoint();
                CldMapApi.setMapCursorMode(1);// 设置光标模式
                CldLocationUtil.setPositionDrawable(mMode, 0);
                CldModeUtils.smoothMoveMap(mMode, CldMapApi.getBMapCenter(), poiPoint, true, new CldModeUtils.ISmoothMoveMapListener(){
                    @Override
                    public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
                        CldWaterManager.setWaterPos(poiPoint, null);
                    }
                });
                // The name and the coordinates, cast to int, replace the stored point, and the
                // title changes at once. The list is redrawn only when the reverse-geocoding reply
                // sends MSG_ID_UPDATE_POI, so offline it keeps the previous entry.
                poiname=poiInfo.wstrName;
                poiX=(int) poiPoint.x; 
                PoiY=(int) poiPoint.y;
                lblTitle.setText(poiname);
                getDistrictName(poiPoint);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_POI:
                 displayPoiInfor(address, poiname, poiX, PoiY);           
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
                // Resets the position drawable to 0 each time the map moves.
                CldLocationUtil.setPositionDrawable(mMode, 0);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_SEARCHRESULT:
                CldSearchResultUtil.setSelectImg(0, -1);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                // Shows the start toast; cancelling its progress also cancels the route plan.
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                        CldDriveRouteUtil.cancleRoutePlan();
                    }
                });
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                // Closes the progress, clears the shared search results and enters navigation mode
                // with argument 2.
                CldProgress.cancelProgress();
                CldSearchResultUtil.clearSearchResultData();
                CldModeUtils.enterNaviGationMode(2);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                // Hands the failure message to the toast helper for display.
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            }
        }
    }
}
