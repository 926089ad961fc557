/*
 * Shows a step-by-step breakdown of the transfer plan selected in CldBusLine, with the map framed
 * on the current step. The plan is flattened into positions: 0 is the start, odd positions map to
 * walk entries, even positions after 0 map to ride entries, and roadNums - 1 is the destination.
 * getType classifies each step, and updataContent fills either the ride panel or the detail panel
 * and hands the step's points to the map and to CldBusRouteUtil. Previous/next clicks go through
 * handleNextAndLast, which moves hmi_gvp_position, skips zero-length walks and redraws the
 * selected route.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交导航详情画面
 * 
 */
public class CldModeA31 extends BaseHFModeFragment {
    /**
     * Direction codes passed to handleNextAndLast by the previous and next buttons.
     */
    private class ACTIONTYPE {
        public static final int PREVIOUS = 0;
        public static final int NEXT = 1;
    }

    // 无效类型
    private final static int ROUTE_NONE = -1;
    // 乘公交
    private final static int ROUTE_BUS = 0;
    // 步行
    private final static int ROUTE_WALK = 1;
    // 地铁
    private final static int ROUTE_SUBWAY = 2;
    // 乘地铁换乘（有2次都是地铁类型的换乘）
    private final static int ROUTE_SUBWAY_CHANGE = 3;
    // 出地铁站
    private final static int ROUTE_SUBWAY_IN = 4;

    // 返回
    private final int WIDGET_ID_BTN_LEFT = 1;
    // title
    private final int WIDGET_ID_LBL_TITLE = 2;
    // 详情面板
    private final int WIDGET_ID_LAY_BUS = 3;

    /**
     * Detail panel, shown for the start, the end, walk steps and ROUTE_SUBWAY_IN steps; layBus is
     * hidden whenever it is visible.
     */
    private final int WIDGET_ID_LAY_DETAILS = 4;

    // 上一个
    private final int WIDGET_ID_BTN_ON_BUS = 5;
    // 下一个
    private final int WIDGET_ID_BTN_NEXT_BUS = 6;

    // 公交路线lblBus
    private final int WIDGET_ID_LBL_BUS = 7;
    // 公交路线方向
    private final int WIDGET_ID_LBL_DIRECTION = 8;
    // 下公交站点
    private final int WIDGET_ID_LBL_NAME = 9;

    // 上一个
    private final int WIDGET_ID_BTN_ON_WALK = 10;
    // 下一个
    private final int WIDGET_ID_BTN_NEXT_WALK = 11;

    // 步行里程或者出入口名称
    private final int WIDGET_ID_LBL_DETAILS = 12;
    // 到达位置
    private final int WIDGET_ID_LBL_AREA = 13;
    // 起终点
    private final int WIDGET_ID_LBL_STROKE = 14;

    // 起终点图标
    private final int WIDGET_ID_IMG_STROKE = 15;
    // 公交图标
    private final int WIDGET_ID_IMG_BUS = 16;
    // 步行图标
    private final int WIDGET_ID_IMG_WALK = 17;

    /**
     * Exactly one of these two panels is made visible for each step; layBus is used only for
     * ROUTE_BUS, ROUTE_SUBWAY and ROUTE_SUBWAY_CHANGE steps.
     */
    private HFLayerWidget layBus;
    private HFLayerWidget layDetails;

    private HFLabelWidget lblBus;
    private HFLabelWidget lblDirection;
    private HFLabelWidget lblName;

    private HFLabelWidget lblDetails;
    private HFLabelWidget lblArea;
    private HFLabelWidget lblStroke;

    // 自定义地图View
    private HFMapWidget mMapWidget;

    private HFImageWidget imgStroke;
    private HFImageWidget imgBus;
    private HFImageWidget imgWalk;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    private HPSysEnv mSysEnv;

    /**
     * Walk entries are indexed by position / 2 and ride entries by position / 2 - 1, so the two
     * lists must interleave as walk, ride, walk, and so on.
     */
    private Resources mResources;
    private TransferPlan mCldPtsChangeScheme;
    private List<TransferSegment> mRoadLst;
    private List<WalkSegment> mWalkLst;
    /**
     * Total number of positions, which is every ride and walk entry plus one each for the start
     * and the destination; for 2 rides and 3 walks it is 7.
     */
    private int roadNums;

    /**
     * Currently shown position, in the range 0 to roadNums - 1; it is seeded from the "clickIndex"
     * intent extra.
     */
    private int hmi_gvp_position = 0;

    /**
     * Bound of "layTitlebar"; the map's top edge is placed just below it.
     */
    private HFWidgetBound mMapBoundportrait;
    /**
     * Bound of "layBus"; its top is the lower limit used for the map's vertical center.
     */
    private HFWidgetBound mLayPageBound;

    private HPMapView mMapView = null;

    @Override
    protected boolean onInit() {
        // The two layout bounds are read before setOut3DSetting so that the listener it installs
        // can use them.
        HFLayerWidget pnaviLay = getLayer("layTitlebar");
        mMapBoundportrait = pnaviLay.getBound();

        HFLayerWidget mLayPage = getLayer("layBus");
        mLayPageBound = mLayPage.getBound();

        setOut3DSetting();

        initData();
        // initData must run first because the plan read here, and roadNums derived from it, are
        // used by everything that follows.
        mCldPtsChangeScheme = CldBusLine.getInstance().getSelectBusLine();
        mRoadLst = mCldPtsChangeScheme.ridePlan;
        mWalkLst = mCldPtsChangeScheme.walkPlan;

        roadNums = mCldPtsChangeScheme.ridePlan.size() + mCldPtsChangeScheme.walkPlan.size() + 2;

        initMapView();
        // Layers and controls are bound before refreshData, which writes into the panels and
        // labels they fetch.
        initLayers();
        initControls();
        refreshData();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "A31.lay";
    }

    @Override
    public void onResume() {
        CldKclanUtil.initTmcSwitch(this);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("bus_drive_select_route", true);
        super.onResume();
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_BUS, "layBus", false);
        bindLayer(WIDGET_ID_LAY_DETAILS, "layDetails", true);
        layBus = getLayer(WIDGET_ID_LAY_BUS);
        layDetails = getLayer(WIDGET_ID_LAY_DETAILS);

        return false;
    }

    /**
     * Calls cancelWholeRoute first, then restores the step the user clicked; without a
     * "clickIndex" extra, the view opens on the start position.
     */
    private void initData() {
        CldMapApi.cancelWholeRoute();
        mResources = getContext().getResources();
        // This map view is replaced by the map widget's own view in initMapView whenever that
        // widget exists.
        mMapView = sysEnv.getMapView();
        hmi_gvp_position = 0;
        if (getIntent().getExtras() != null) {
            hmi_gvp_position = getIntent().getExtras().getInt("clickIndex", 0);
        }
    }

    /**
     * Shared refresh used on entry: step content, then button states, then the map redraw done by
     * onUpdate.
     */
    private void refreshData() {
        updataContent();
        updateNextPreviousBtnStatus();
        onUpdate();
    }

    // 控件绑定
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);

        // The common controls are set up with the same click listener, so their clicks reach
        // onCommClickHandler in HMIOnCtrlClickListener.
        CldModeUtils.initCommonControls(this, mClickListener);

        // 返回
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        // 上一个
        bindControl(WIDGET_ID_BTN_ON_BUS, "btnOn");
        // 上一个
        bindControl(WIDGET_ID_BTN_ON_WALK, "btnOn1");
        // 下一个
        bindControl(WIDGET_ID_BTN_NEXT_BUS, "btnNext");
        // 下一个
        bindControl(WIDGET_ID_BTN_NEXT_WALK, "btnNext1");
        // 公交路线线路
        bindControl(WIDGET_ID_LBL_BUS, "lblBus");
        // 公交路线方向
        bindControl(WIDGET_ID_LBL_DIRECTION, "lblDirection");
        // 站名
        bindControl(WIDGET_ID_LBL_NAME, "lblName");
        // 详情
        bindControl(WIDGET_ID_LBL_DETAILS, "lblDetails");
        // 到达位置
        bindControl(WIDGET_ID_LBL_AREA, "lblArea");

        // 起终点
        bindControl(WIDGET_ID_LBL_STROKE, "lblStroke");

        // 图标
        bindControl(WIDGET_ID_IMG_BUS, "imgBus");
        bindControl(WIDGET_ID_IMG_STROKE, "imgStroke");

        bindControl(WIDGET_ID_IMG_WALK, "imgWalk");

        // Title
        bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");

        getLabel(WIDGET_ID_LBL_TITLE).setText("\u516c\u4ea4\u65b9\u6848");
        lblDetails = getLabel(WIDGET_ID_LBL_DETAILS);
        lblArea = getLabel(WIDGET_ID_LBL_AREA);
        lblStroke = getLabel(WIDGET_ID_LBL_STROKE);
        lblBus = getLabel(WIDGET_ID_LBL_BUS);
        lblDirection = getLabel(WIDGET_ID_LBL_DIRECTION);
        lblName = getLabel(WIDGET_ID_LBL_NAME);
        imgBus = getImage(WIDGET_ID_IMG_BUS);
        imgStroke = getImage(WIDGET_ID_IMG_STROKE);
        imgWalk = getImage(WIDGET_ID_IMG_WALK);

        return false;
    }

    /**
     * Takes the map view from the map widget and sets its cursor mode to 1, the same mode
     * showSectionRoute switches to before moving the map.
     */
    private void initMapView() {

        mMapWidget = getMapWidget();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }

        mMapWidget.update(true);
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
    }

    private void setOut3DSetting() {
        // Installs a screen-settings callback that frames the map between the title bar and the
        // bus panel in portrait layout.
        CldMapUpdateListener.setCldOupSettingListener(new CldMapUpdateListener.ICldOupSettingListener() {

            @Override
            public boolean onOutSetting(HPMapAPI.HPMapScreenSettings outSettings) {

                if (mMapBoundportrait != null) {
                    // 竖屏：地图中心位于标题栏与详情面板之间
                    int mLeft = mMapBoundportrait.getLeft();
                    // The top edge is the title bar's bottom, which is its top plus its height.
                    int mTop = mMapBoundportrait.getTop() + mMapBoundportrait.getHeight();
                    short mCenterX = (short) ((int) ((outSettings.getMaster().left
                            + outSettings.getMaster().right) >> 1));
                    // The vertical center is halfway between the master area's top and the bus
                    // panel's top; with a top of 0 and a panel top of 800, it is 400.
                    short mCenterY = (short) ((int) (outSettings.getMaster().top
                            + ((mLayPageBound.getTop() - outSettings.getMaster().top) >> 1)));

                    CldModeUtils.setOutSetting(outSettings, mLeft, mTop, mCenterX, mCenterY);
                    return false;

                }

                // If the title bar bound was never captured, the callback returns true and leaves
                // outSettings untouched.
                return true;
            }
        });
    }

    // 上一个或者下一个
    private void handleNextAndLast(int actionType) {

        // 下一个
        if (ACTIONTYPE.NEXT == actionType) {
            // Moving past either end is ignored, so the position stays within 0 to roadNums - 1.
            if (hmi_gvp_position == roadNums - 1) {
                return;
            }
            hmi_gvp_position++;
        }
        // 上一个
        else if (actionType == ACTIONTYPE.PREVIOUS) {
            if (hmi_gvp_position == 0) {
                return;
            }
            hmi_gvp_position--;
        }

        // 如果是步行，同时步行里程又为0，跳过
        if (getType(hmi_gvp_position - 1) == CldModeA31.ROUTE_WALK) {
            // A walk entry with no distance is skipped by recursing in the same direction. Start
            // and destination positions are never classified as walks, so the recursion stops at a
            // displayable step.
            WalkSegment mCldWalkSegment = mWalkLst.get(hmi_gvp_position / 2);
            if (mCldWalkSegment.distance <= 0) {
                handleNextAndLast(actionType);
                return;
            }
        }

        // The toast fires only when a move lands on an end position, not when a click at an end is
        // ignored earlier.
        if (hmi_gvp_position == 0 && actionType == ACTIONTYPE.PREVIOUS) {
            ToastDialog.showToast(getContext(), CldNaviUtil.getString(R.string.mode_a7_toast_tips_first));
        } else if (hmi_gvp_position == roadNums - 1 && ACTIONTYPE.NEXT == actionType) {
            ToastDialog.showToast(getContext(), CldNaviUtil.getString(R.string.mode_a7_toast_tips_last));
        }

        updataContent();
        updateNextPreviousBtnStatus();

        // The content is rebuilt first so that drawSelectRoute uses the point array just stored by
        // updataContent.
        CldBusRouteUtil.drawSelectRoute();
    }

    public void updataContent() {
        // 一个点
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        // 一个线
        List<LatLng> mList = new ArrayList<LatLng>();
        // mList collects the points of the current step. They are used twice: once to frame the
        // map and once as the highlighted segment passed to CldBusRouteUtil.
        mList.clear();
        TransferSegment mCldChangeSegment;
        WalkSegment mCldWalkSegment;
        // 判断选中的哪一项
        int mType;
        // 如果是起点or 终点
        if ((hmi_gvp_position == 0) || hmi_gvp_position == roadNums - 1) {
            // Start and destination use the detail panel with only the stroke label and icon.
            // Their single point comes from the HPRPPosition of the start or destination.
            layDetails.setVisible(true);
            layBus.setVisible(false);
            // 起终点
            CldModeUtils.setWidgetVisible(true, lblStroke, imgStroke);
            CldModeUtils.setWidgetVisible(false, lblDetails, lblArea, imgWalk);

            HPRoutePlanAPI.HPRPPosition mHPRPPosition;
            int imgId;

            if (hmi_gvp_position == 0) {
                imgId = 14260;
                mHPRPPosition = CldBusLine.getInstance().getStart();
                lblStroke.setText("\u8d77\u70b9(" + mHPRPPosition.uiName + ")");
            } else {
                imgId = 14280;
                mHPRPPosition = CldBusLine.getInstance().getDestination();
                lblStroke.setText("\u7ec8\u70b9(" + mHPRPPosition.uiName + ")");
            }
            CldModeUtils.setWidgetDrawable(imgStroke, HFModesManager.getDrawable(imgId));

            mHPWPoint = mHPRPPosition.getPoint();
            LatLng mLatLng = new LatLng();
            // HPWPoint x and y carry longitude and latitude, and this ordering is kept in every
            // conversion in this class.
            mLatLng.longitude = mHPWPoint.x;
            mLatLng.latitude = mHPWPoint.y;
            mList.add(mLatLng);
        } else {
            // Step positions are shifted by one for getType, because position 0 is the start and
            // getType counts from the first walk entry.
            mType = getType(hmi_gvp_position - 1);
            // 步行
            if (mType == ROUTE_WALK) {
                layBus.setVisible(false);
                layDetails.setVisible(true);
                CldModeUtils.setWidgetDrawable(imgWalk, 45480);
                // Walk position p reads walk entry p / 2; for example, position 3 gives entry 1.
                mCldWalkSegment = mWalkLst.get(hmi_gvp_position / 2);
                // 如果是最后一个步行，显示下车后的步行距离
                if (hmi_gvp_position / 2 == mWalkLst.size() - 1) {
                    // For the final walk entry, only the distance to walk is shown in the stroke
                    // label, and no next ride is looked up.
                    CldModeUtils.setWidgetVisible(true, lblStroke, imgWalk);
                    CldModeUtils.setWidgetVisible(false, lblDetails, lblArea, imgStroke);

                    lblStroke.setText("\u4e0b\u8f66\u540e,\u8d70" + mCldWalkSegment.distance + "\u7c73");
                } else {
                    CldModeUtils.setWidgetVisible(false, lblStroke, imgStroke);
                    CldModeUtils.setWidgetVisible(true, lblDetails, lblArea, imgWalk);
                    // For other walks, ride entry p / 2 is the ride that follows this walk; for
                    // position 1 it is ride 0, whose first station is shown as the place to reach.
                    mCldChangeSegment = mRoadLst.get(hmi_gvp_position / 2);
                    lblDetails.setText("\u6b65\u884c" + mCldWalkSegment.distance + "\u7c73");
                    lblArea.setText("\u5230\u8fbe" + mCldChangeSegment.passStations.get(0).name);
                }
                if (mCldWalkSegment.shapeCoords != null && mCldWalkSegment.shapeCoords.size() > 0) {
                    mHPWPoint.x =  (long) mCldWalkSegment.shapeCoords.get(0).longitude;
                    mHPWPoint.y =   (long) mCldWalkSegment.shapeCoords.get(0).latitude;
                }
                // The whole walk shape is used to frame the map, even when a single point was
                // already taken for mHPWPoint.
                mList.addAll(mCldWalkSegment.shapeCoords);
            }

            // 公交
            else if ((mType == ROUTE_BUS || mType == ROUTE_SUBWAY || mType == ROUTE_SUBWAY_CHANGE)) {
                // Ride position p reads ride entry p / 2 - 1; for example, position 4 gives ride
                // 1.
                mCldChangeSegment = mCldPtsChangeScheme.ridePlan.get(hmi_gvp_position / 2 - 1);
                layBus.setVisible(true);
                layDetails.setVisible(false);
                // The segment's own type picks the bus-panel icon. getContent uses the
                // classification from getType instead.
                if (mCldChangeSegment.type == 2) {
                    CldModeUtils.setWidgetDrawable(imgBus, 45490);
                } else {
                    CldModeUtils.setWidgetDrawable(imgBus, 45500);
                }
                lblBus.setText(getContent(mType, mCldChangeSegment));
                lblDirection.setText("\u5f00\u5f80" + mCldChangeSegment.direction);
                // The alighting label uses the last station of the ride, with formatString applied
                // to fit lblName.
                String content = CldModeUtils.formatString(lblName,
                        mCldChangeSegment.passStations.get(mCldChangeSegment.passStations.size() - 1).name
                                + "\u4e0b\u8f66", 2);
                lblName.setText(content);
                if (mCldChangeSegment.passStations.size() > 0) {
                    mHPWPoint.x = (long) mCldChangeSegment.passStations.get(0).location.longitude;
                    mHPWPoint.y = (long) mCldChangeSegment.passStations.get(0).location.latitude;
                }
                mList.addAll(mCldChangeSegment.shapeCoords);
            }

            // 出地铁站换乘
            else if (mType == ROUTE_SUBWAY_IN) {
                layBus.setVisible(false);
                layDetails.setVisible(true);
                CldModeUtils.setWidgetVisible(true, lblStroke, imgStroke);
                CldModeUtils.setWidgetVisible(false, lblDetails, lblArea, imgWalk);
                // For a ROUTE_SUBWAY_IN step, getPos of the position picks the ride that follows
                // this walk. Its first station is shown with the suffix from dealContent type 2
                // and becomes the step's only point.
                mCldChangeSegment = mRoadLst.get(getPos(hmi_gvp_position));
                CldModeUtils.setWidgetDrawable(imgStroke, 14490);
                List<BusStation> mListStation = mCldChangeSegment.passStations;
                String content;
                if (mListStation != null && mListStation.size() > 0) {
                    BusStation mBusStation = mListStation.get(0);
                    content = mBusStation.name;
                    dealContent(2, content, lblStroke);
                    mList.add(mBusStation.location);
                }
            }

        }

        // Filtered points frame the map. The unfiltered list is then converted separately below,
        // so null or zero points still reach setmList.
        showSectionRoute(this, mList);
        // 重新赋值选中段落路线点
        HPDefine.HPWPoint[] mPList = new HPDefine.HPWPoint[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            LatLng mLat = mList.get(i);
            HPDefine.HPWPoint mWPoint = new HPDefine.HPWPoint();
            mWPoint.x = (long) mLat.longitude;
            mWPoint.y = (long) mLat.latitude;
            mPList[i] = mWPoint;
        }

        CldBusRouteUtil.setmList(mPList);

    }

    @Override
    public void onPause() {
        // Clears the stored segment and hides the hot spot group that onResume shows, so the
        // highlighting stays scoped to this screen.
        CldBusRouteUtil.setmList(null);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("bus_drive_select_route", false);
        super.onPause();
    }

    private void dealContent(int type, String content, HFLabelWidget mTextView) {
        // The length is taken before the suffix is appended, so the color and size spans cover
        // only the original name. A 4-character name gets styled characters 0 to 4, while the
        // suffix keeps the label's default style.
        int length = content.length();
        // Type 0, 1 or 2 selects the appended suffix; any other type leaves the content
        // unsuffixed.
        if (type == 0) {
            // 上车
            content = content + " \u4e0a\u8f66";
        } else if (type == 1) {
            // 下车
            content = content + " \u4e0b\u8f66";
        } else if (type == 2) {
            // 换乘
            content = content + " \u6362\u4e58";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) mTextView.getObject()).setText(ssb);
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            int id = sender.getId();
            // Shared controls are handled first, and a true result means the click is fully
            // consumed here.
            if (CldModeUtils.onCommClickHandler(CldModeA31.this, id, mSysEnv, mResources, getApplication())) {
                return;
            }

            switch (id) {
            case WIDGET_ID_BTN_LEFT:
                // Resets the route selection before leaving this mode.
                CldDriveRouteUtil.setCurentSelect(-1, 0);
                HFModesManager.returnMode();
                break;

            // Clicks on widget ids 2001 and 2006 redraw the selected route without changing the
            // current step.
            case 2001:
            case 2006:
                CldBusRouteUtil.drawSelectRoute();

                break;
            case WIDGET_ID_BTN_ON_BUS:
            case WIDGET_ID_BTN_ON_WALK:
                // 上一个
                handleNextAndLast(ACTIONTYPE.PREVIOUS);
                break;
            case WIDGET_ID_BTN_NEXT_BUS:
            case WIDGET_ID_BTN_NEXT_WALK:
                // 下一个
                handleNextAndLast(ACTIONTYPE.NEXT);
                break;
            default:
                break;
            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {

            // 地图刷新
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                // Map update messages refresh only the map widget; step content is not rebuilt.
                mMapWidget.update(true);
                break;

            default:
                break;
            }
        }
    }

    /** 在地图上显示选中段落的路线点。 */
    public static boolean showSectionRoute(HFModeFragment pobjMode, List<LatLng> mList) {
        // Static so other modes can frame a list of points on their own map widget.
        final HFMapWidget mMapWidget = pobjMode.getMapWidget();
        /** 有效坐标的点集 */
        ArrayList<HPDefine.HPWPoint> mListP = new ArrayList<HPDefine.HPWPoint>();
        for (int i = 0; i < mList.size(); i++) {
            LatLng mLatLng = mList.get(i);
            // Null points and points with a zero latitude or longitude are dropped before framing,
            // and coordinates are truncated to long.
            if (mLatLng != null && mLatLng.latitude != 0 && mLatLng.longitude != 0) {
                HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
                mHPWPoint.x = (long) mLatLng.longitude;
                mHPWPoint.y = (long) mLatLng.latitude;
                mListP.add(mHPWPoint);
            }
        }
        if (mListP.size() != 0) {
            // The cursor mode is switched to 1 only when there is at least one point to show.
            if (CldMapApi.getMapCursorMode() != 1) {
                CldMapApi.setMapCursorMode(1);
            }

            // A single point only recenters the map, because zooming to fit needs at least two.
            // Several points are fitted to the widget's width and height.
            if (mListP.size() == 1) {
                // 设置地图中心
                CldMapApi.setBMapCenter(mListP.get(0));
            } else {

                // 缩放屏幕至显示级别中最合适的比例尺
                CldMapApi.zoomProperScal(mListP, mMapWidget.getObject().getWidth(), mMapWidget.getObject()
                        .getHeight(), true, 8);
            }

        }
        // The map widget is updated even when no valid point remained, and the method always
        // returns true.
        mMapWidget.update(true);
        return true;
    }

    private String getContent(int type, TransferSegment mCldChangeSegment) {
        String mStartName;
        List<BusStation> mList;
        StringBuilder result = new StringBuilder();
        // ROUTE_SUBWAY_CHANGE rides get a different leading word from all other ride types.
        if (type == ROUTE_SUBWAY_CHANGE)
            result.append("\u6362\u4e58");

        else
            result.append("\u4e58\u5750");

        mStartName = CldBusRouteUtil.getFormatPathName(mCldChangeSegment.pathName);

        mList = mCldChangeSegment.passStations;
        String stopNum = "";
        // The station count is appended only for a non-empty station list; 5 stations add "(5"
        // plus the suffix and ")".
        if (mList.size() > 0) {
            stopNum = "(" + mList.size() + "\u7ad9)";
        }
        result.append(mStartName).append(stopNum);

        return result.toString();
    }

    private void updateNextPreviousBtnStatus() {
        // Only the walk-panel buttons are updated here, and the bus-panel pair keeps its own
        // state.
        HFButtonWidget xqBtn = getButton(WIDGET_ID_BTN_ON_WALK);
        HFButtonWidget htBtn = getButton(WIDGET_ID_BTN_NEXT_WALK);
        // At the start only "previous" is disabled, and at the destination only "next" is
        // disabled, with the disabled one marked as selected.
        if (hmi_gvp_position == 0) {
            xqBtn.setEnabled(false);
            htBtn.setEnabled(true);
            xqBtn.setSelected(true);
            htBtn.setSelected(false);
        } else if (hmi_gvp_position == roadNums - 1) {
            // When the start and the destination are the same single position, both buttons are
            // disabled.
            if (roadNums == 1) {
                htBtn.setEnabled(false);
                xqBtn.setEnabled(false);
                xqBtn.setSelected(true);
                htBtn.setSelected(true);
            } else {
                xqBtn.setEnabled(true);
                htBtn.setEnabled(false);
                xqBtn.setSelected(false);
                htBtn.setSelected(true);
            }
        } else {
            htBtn.setEnabled(true);
            xqBtn.setEnabled(true);
            xqBtn.setSelected(false);
            htBtn.setSelected(false);
        }
    }

    /**
     * 获取指定段落的类型（偶数为步行段，奇数为乘车段）
     * 
     * @param mPosition
     * @return
     */
    private int getType(int mPosition) {
        // Returns ROUTE_NONE when there is no ride list or the position falls outside the combined
        // rides and walks. That is why callers use ROUTE_NONE to detect the destination.
        int mType = ROUTE_NONE;
        if (mRoadLst != null) {

            int mRSize = mRoadLst.size();
            int mCount = mRoadLst.size() + mWalkLst.size();
            // For 2 rides and 3 walks, valid positions are 0 to 4. Even values are walks and odd
            // values are rides.
            if ((mPosition >= 0) && (mPosition < mCount)) {
                // 走路
                if (mPosition % 2 == 0) {
                    // getPos of the next odd position gives the ride that follows this walk; for
                    // walk 2 it is ride 1.
                    int index = getPos(mPosition + 1);
                    // 创建点，或者到达点 不进行下站判断
                    if (mPosition == 0 || index >= mRSize) {
                        // The first walk and any walk with no following ride are always plain
                        // walks.
                        mType = ROUTE_WALK;
                    } else {
                        // A middle walk becomes ROUTE_SUBWAY_IN only when isShowOffName finds the
                        // previous ride's last station equal to the next ride's first station.
                        if (!isShowOffName(mPosition - 1))
                            mType = ROUTE_SUBWAY_IN;
                        else {
                            mType = ROUTE_WALK;
                        }
                    }
                } else {
                    // The type of the ride at this position is compared with the ride two
                    // positions earlier. The check mPosition > 2 ensures that earlier ride exists,
                    // so the first ride is never a change.
                    int mCureentType = mRoadLst.get(getPos(mPosition)).type;

                    // 如果是地铁
                    if (mCureentType == 2) {
                        // 第一个一定是ROUTE_SUBWAY
                        if (mPosition > 2 && mRoadLst.get(getPos(mPosition - 2)).type == 2) {
                            // Two consecutive rides of type 2 make the second one a
                            // ROUTE_SUBWAY_CHANGE.
                            mType = ROUTE_SUBWAY_CHANGE;
                        } else {
                            mType = ROUTE_SUBWAY;
                        }
                    } else {

                        // 上一个乘车段如果也是type为1
                        if (mPosition > 2 && mRoadLst.get(getPos(mPosition - 2)).type == 1) {
                            // Two consecutive rides of type 1 also make the second one a
                            // ROUTE_SUBWAY_CHANGE.
                            mType = ROUTE_SUBWAY_CHANGE;
                        } else {
                            mType = ROUTE_BUS;
                        }
                    }

                }
            }
        }
        return mType;
    }

    // 是否显示换乘地铁站站名
    private boolean isShowOffName(int mPosition) {
        // mPosition is the ride before a walk. A true result means the walk keeps its ordinary
        // walk display.
        boolean result;
        String mCureentLastName = "";
        String mNexName = "";

        // 判断是否是最后一站
        if (getType(mPosition + 2) == ROUTE_NONE) {
            // When no step exists two positions later, there is no next ride to compare, so the
            // walk is shown normally.
            result = true;
        } else {
            // Reads the alighting station of the ride at mPosition, and this requires a non-empty
            // station list.
            if (getType(mPosition) != ROUTE_NONE && getType(mPosition) != ROUTE_WALK) {
                TransferSegment mCldChangeSegment = mRoadLst.get(getPos(mPosition));
                // 下站点的名字
                List<BusStation> mListStation = mCldChangeSegment.passStations;
                mCureentLastName = mListStation.get(mListStation.size() - 1).name;
            }

            // Reads the boarding station of the ride two positions later.
            if (getType(mPosition + 2) != ROUTE_WALK) {
                TransferSegment mCldChangeSegment = mRoadLst.get(getPos(mPosition + 2));
                // 下一段上车站点的名字
                List<BusStation> mListStation = mCldChangeSegment.passStations;
                mNexName = mListStation.get(0).name;
            }

            // 换成的站名
            if (CldRouteUtil.isEmpty(mNexName) || !mNexName.equals(mCureentLastName)) {
                // An empty next name, or names that differ, mean the walk is shown normally. Only
                // an exact match turns it into a ROUTE_SUBWAY_IN step.
                result = true;
            } else
                result = false;
        }
        return result;
    }

    /**
     * Maps a getType position to its list index by halving, with zero and negative inputs clamped
     * to 0. Positions 3 and 4 both give 1.
     */
    public int getPos(int mPosition) {

        if (mPosition > 0) {
            return mPosition / 2;
        }
        return 0;
    }

    @Override
    protected boolean onUpdate() {
        // Redraws the map and then calls drawScal; refreshData relies on this as its last step.
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        return super.onUpdate();
    }
}
