/*
 * Shows a detail screen for the user's current location on the shared main map. It displays the
 * point's name, its address and a spaced code, with share, QR code, favorite and relocate buttons.
 * Entry runs initData, initLayers and initControls in that order and then asks for location info.
 * Results come back as handler messages: a reverse-lookup result (2074) fills mList, the labels
 * and locPoi, and message 2159 draws the QR code. Share falls back to a toast and favorite does
 * nothing until a lookup result has arrived. The refresh, click and detach paths share curpoiname
 * and hasClick.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的位置详情
 */

public class CldModeB51 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Widget ids 1 to 9 are local keys; initControls binds each one to a named control of B51.lay,
     * and getLabel, getImage and getButton look widgets up by these keys.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_LBL_NAME = 2;
    private final int WIDGET_ID_LBL_DISTANCE = 3;
    private final int WIDGET_ID_BTN_SETPOINT = 4;
    private final int WIDGET_ID_IMG_SETPOINT = 5;
    private final int WIDGET_ID_LBL_KEYWORDS = 6;
    private final int WIDGET_ID_IMG_CODE = 7;
    private final int WIDGET_ID_BTN_SHARE1 = 8;
    private final int WIDGET_ID_BTN_COLLECTION = 9;

    /**
     * Created in initLayers, which onInit runs before initControls; it is null until then.
     */
    private HMIONCtrlClickListener mClickListener = null;
    private HFMapWidget mMapWidget = null;

    /**
     * Holds the latest non-empty reverse-lookup result list; only its first entry is used, for
     * sharing.
     */
    private List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
    /**
     * Set by any click that the common handler does not consume, other than the back button;
     * onDetach sends a statistics event if it is still false.
     */
    private boolean hasClick = false;
    /**
     * Name under which the current point is treated for favorites; it follows the lookup name but
     * can hold a user-chosen name after a rename.
     */
    private String curpoiname = "";

    @Override
    protected String getModeName() {
        return "B51.lay";
    }

    @Override
    protected boolean onInit() {
        // Order matters: initLayers must create mClickListener before initControls registers it,
        // and initData fetches the mMapWidget that onUpdate needs.
        initData();
        initLayers();
        initControls();
        // Requests fresh location info on entry; the set-point button makes the same call.
        CldRouteUtil.getLocationInfo();
        HFLayerWidget layReposition = getLayer("layReposition");
        CldMapUpdateListener.setmMapBoundportrait(layReposition.getBound());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        CldModeUtils.initCommonControls(this, mClickListener);

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_LBL_DISTANCE, "lblDistance");
        bindControl(WIDGET_ID_LBL_NAME, "lblName");
        bindControl(WIDGET_ID_BTN_SETPOINT, "btnSetpoint");
        bindControl(WIDGET_ID_BTN_SHARE1, "btnShare1");
        bindControl(WIDGET_ID_IMG_CODE, "imgCode");
        bindControl(WIDGET_ID_LBL_KEYWORDS, "lblKwords");
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
        bindControl(WIDGET_ID_IMG_SETPOINT, "imgSetpoint");

        return true;
    }

    @Override
    protected boolean initLayers() {


        mClickListener = new HMIONCtrlClickListener();
        return false;
    }


    @Override
    public void onResume() {
        CldKclanUtil.initTmcSwitch(this);
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        onUpdate();
        return super.onReEnter();
    }

    @Override
    protected boolean onUpdate() {
        // Redraws the map widget and the scale bar; runs on re-entry and after each location
        // refresh.
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        return super.onUpdate();
    }

    @Override
    public void onCancel() {
    }

    private void initData() {
        getActivity().getResources();
        // 取应用程序主地图view
        mMapWidget = getMapWidget();


        sysEnv.getMapView();

    }


    /**
     * Fills the screen from one lookup entry: the address goes into the lblDistance label, the
     * name into lblName, and the point converted by cld2KcodeWithSpace into lblKwords; it also
     * stores the share short URL for the point and refreshes the favorite button state.
     */
    private void refreshLocData(CldSearchSpec.CldPoiInfo mPoiSpec) {
        CldLocator.getLocationPosition();
        CldShareUtil.setShareShortUrl(mPoiSpec);
        HFLabelWidget lblDistance = getLabel(WIDGET_ID_LBL_DISTANCE);
        lblDistance.setText(mPoiSpec.address);
        HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_NAME);
        lblName.setText(mPoiSpec.name);
        // locPoi still holds the previous entry here, so curpoiname is overwritten only when there
        // was none or the point moved; a new result at the same x and y keeps a name set by a
        // favorite rename.
        if (locPoi == null || locPoi.getX() != mPoiSpec.getX() || locPoi.getY() != mPoiSpec.getY()) {
            curpoiname = mPoiSpec.name;
        }
        HFLabelWidget lblKwords = getLabel(WIDGET_ID_LBL_KEYWORDS);
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        mHPWPoint.x = mPoiSpec.getX();
        mHPWPoint.y = mPoiSpec.getY();
        lblKwords.setText(CldRouteUtil.cld2KcodeWithSpace(mHPWPoint));
        CldFavoritesUtil.refreshFavoritePointView(curpoiname, mPoiSpec.name, mPoiSpec.getX(), mPoiSpec.getY());
    }

    /**
     * First entry of the last lookup result; null until one arrives, which keeps the favorite
     * button inert.
     */
    private CldSearchSpec.CldPoiInfo locPoi;

    @Override
    public void onDetach() {
        // Sends a statistics event when the user leaves without pressing any button other than
        // back.
        if (!hasClick) {
            CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_NullValue");
        }
        super.onDetach();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 按键事件：返回键
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // Key code 4 is Android's back key; only its click subtype returns to mode A0, and
            // every other key event is ignored.
            if (keyEvent.keyCode == 4) {
                if (event.eventSubtype == 1) // 点击
                {
                    HFModesManager.returnToMode("A0");
                }
            }
        }
        // Always reports the event as unhandled.
        return false;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_LOC_REFRESHED: // 定位刷新

                    HPLocAPI.HPLocRefreshResult refreshResult = new HPLocAPI.HPLocRefreshResult();

                    HPLocAPI locator = sysEnv.getLocAPI();
                    locator.refreshNavigation(refreshResult);
                    // The located point is copied into the locator's mode position only when one
                    // is available; onUpdate redraws in either case.
                    HPDefine.HPWPoint locPoint = CldLocator.getCurrentPositionEx();
                    if (locPoint != null) {
                        CldLocator.setLocationPosition(locPoint);// 修改当前定位使用模式下的位置

                    }
                    onUpdate();

                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                    mMapWidget.update(true);
                    break;
                case 2074: // 反查请求结束消息
                    // Smoothly moves the map between the two centers from CldMapApi before the
                    // results are shown; the end callback does nothing.
                    CldModeUtils.smoothMoveMap(getCurrentMode(), CldMapApi.getBMapCenter(),
                            CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {
                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
                                }
                            });

                    // msg.obj is taken as the lookup result list; a null or empty list leaves
                    // mList, the labels and locPoi unchanged.
                    List<CldSearchSpec.CldPoiInfo> mPoiList = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
                    if (mPoiList != null && mPoiList.size() > 0) {
                        if (mList.size() > 0) {
                            mList.clear();
                        }
                        // mList is replaced rather than appended to, so it only ever holds the
                        // latest results.
                        mList.addAll(mPoiList);
                        refreshLocData(mPoiList.get(0));
                        // refreshLocData has already set curpoiname from this same entry, unless it
                        // lies at the previous locPoi's point, where a renamed favorite name is kept.
                        locPoi = mPoiList.get(0);

                    }

                    break;
                case 2159: // 二维码生成
                    // The QR image is built from the static shareShortUrl in CldShareUtil;
                    // refreshLocData calls setShareShortUrl for each new result.
                    final BitmapDrawable bd = new BitmapDrawable(CldShareUtil.createQRBitmap(CldShareUtil.shareShortUrl));
                    HFImageWidget image_code = getImage(WIDGET_ID_IMG_CODE);
                    image_code.setImageDrawable(bd);
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // Buttons shared across modes are handled first; when the common handler consumes the
            // click, hasClick is not set.
            if (CldModeUtils.onCommClickHandler(CldModeB51.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(),
                    getResources(), getApplication()))
                return;
            if (sender.getId() != WIDGET_ID_BTN_LEFT) {
                hasClick = true;
            }
            switch (sender.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnToMode("A0");
                    break;
                case WIDGET_ID_BTN_SHARE1:
                    CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_ShareValue");
                    // Without a lookup result there is nothing to share, so a toast asks the user
                    // to locate again.
                    if (mList.size() > 0) {
                        CldShareUtil.createLocationShare(mList.get(0));
                    } else {
                        ToastDialog.showToast(getContext(), "获取位置失败，请重新定位");
                    }

                    break;
                case WIDGET_ID_BTN_COLLECTION:

                    // Favorite toggling needs locPoi; before the first lookup result the click
                    // only marks hasClick.
                    if (locPoi != null) {
                        final String poiName = locPoi.name;
                        int poiX = locPoi.getX();
                        int poiY = locPoi.getY();
                        HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
                        mDestination.uiName = poiName;
                        final HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
                        mHPWPoint.x = poiX;
                        mHPWPoint.y = poiY;
                        mDestination.setPoint(mHPWPoint);
                        // The collection statistic is logged here only when the button shows the
                        // collect label; with any other text it is logged only on failure.
                        if ("收藏".equals(getButton(WIDGET_ID_BTN_COLLECTION).getText())) {
                            CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_Collection");
                        }

                        // curpoiname is passed as the current favorite name and locPoi's name and
                        // address as the lookup data. Each callback refreshes the view with
                        // poiName captured at click time and with locPoi as read when the callback
                        // runs, then resets curpoiname: to the new name on rename, otherwise to
                        // locPoi.name.
                        CldFavoritesUtil.changeFavoritePoint(mHPWPoint, curpoiname, locPoi.name, locPoi.address, new CldFavoritesUtil.IPoiFavoriteListener() {
                            @Override
                            public void OnFavoriteSucess() {
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),
                                        locPoi.getY());
                                curpoiname = locPoi.name;
                            }

                            @Override
                            public void OnFavoriteRename(String newName) {
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),
                                        locPoi.getY());
                                curpoiname = newName;
                            }

                            @Override
                            public void OnFavoriteFail() {
                                // Failure logs the same collection statistic as the click path.
                                CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_Collection");
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),
                                        locPoi.getY());
                                curpoiname = locPoi.name;

                            }

                            @Override
                            public void OnCancelFavoriteSucesss() {
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),
                                        locPoi.getY());
                                curpoiname = locPoi.name;
                            }

                            @Override
                            public void OnCancel() {
                            }
                        });

                    }

                    break;
                case WIDGET_ID_BTN_SETPOINT:
                    // If GPS is off the user is prompted, but the statistic and the location
                    // request still go ahead.
                    if (!CldLocationManager.getInstance().isGpsEnabled()) {
                        // 提示打开GPS
                        CldModeUtils.promptOpenGpsSwitch();
                    }
                    CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_ReLocValue");
                    CldRouteUtil.getLocationInfo();

                    break;
                default:
                    break;
            }
        }
    }
}
