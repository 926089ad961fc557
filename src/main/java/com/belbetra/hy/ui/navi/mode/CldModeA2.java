/*
 * Runs the route-preview screen shown after planning. It binds its layers and controls, frames the
 * whole route in the map area between the title bar and the toolbar, and fills a path card from
 * CldRoute. updatePathCard chooses between a one-, two- or three-alternative card and a single
 * remaining-distance summary, and adds checkpoint and limit counts from CldLimitManager through
 * getShowContent. It runs again whenever a planning result or a limit-update message arrives.
 * curSelectPathIndex is the shared selection that the card buttons and route highlighting read.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA2;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;

public class CldModeA2 extends CldModeBaseA2 {

    /**
     * Binds the prompt, POI, page and two alternative-path layers by name, then returns false;
     * updatePathCard later sets the visibility of the two path layers.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_WALK_PROMOTE, "layPrompt", false);//铺设路线tips
        // The prompt layer is kept in mWalkPromptWidget and hidden straight after binding.
        mWalkPromptWidget = getLayer("layPrompt");
        mWalkPromptWidget.setVisible(false);
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);
        bindLayer(3000, "layPage", false);
        bindLayer(WIDGET_ID_LAYER_PATH2, "layPath2", false);
        bindLayer(WIDGET_ID_LAYER_PATH3, "layPath3", false);
        return false;
    }

    /**
     * Binds the common controls, then the route labels and buttons for both the three-button and
     * the two-button alternative cards. Labels bound with a null listener only display text, while
     * the others route clicks to mClickListener.
     */
    @Override
    protected boolean initControls() {
        CldModeUtils.initCommonControls(this, mClickListener);
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);// 更多视图
        bindControl(WIDGET_ID_BTN_BUS, "btnBus", mClickListener);// 公交视图
        bindControl(WIDGET_ID_BTN_WALK, "btnWalk", mClickListener);// 步行视图

        bindControl(WIDGET_ID_LBL_STARTPOINT, "lblLocation", mClickListener);// 起点名称
        bindControl(WIDGET_ID_LBL_ENDPOINT, "Label2", mClickListener);// 终点名称
        bindControl(WIDGET_ID_LBL_NAME, "lblName", null);
        bindControl(WIDGET_ID_LBL_DISTANCE, "lblDistance", null);

        bindControl(WIDGET_ID_IMG_TOOLBAR, "imgToolbar", mClickListener);
        bindControl(29, "lblDistance1", null);
        bindControl(40, "lblDistance2", mClickListener);

        bindControl(21, "btnRecommended2", mClickListener);// 应用企业路线
        bindControl(WIDGET_ID_BTN_DETAIL, "btnDetails", mClickListener);// 修改企业路线
        bindControl(18, "imgRecommended2", mClickListener);
        bindControl(19, "lblRecommended2", mClickListener);// 企业路线标题

        bindControl(WIDGET_ID_BUTTON_EMUNAVI, "btnSimulation", mClickListener);// 开始模拟导航
        bindControl(WIDGET_ID_BUTTON_STARTNAVI, "btnStart", mClickListener);// 开始导航
        bindControl(WIDGET_ID_BUTTON_PREFERENCE, "btnPreferences", mClickListener);// 复选框
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);// 路况信息

        bindControl(9, "imgFoundWay", null);// 路线图标

        bindControl(WIDGET_ID_THREE_BTN_PATH1, "btnRecommended", mClickListener);// 第一选路按钮
        bindControl(WIDGET_ID_THREE_BTN_PATH2, "btnShortest", mClickListener);// 第二选路按钮
        bindControl(WIDGET_ID_THREE_BTN_PATH3, "btnOther", mClickListener);// 第三选路按钮
        bindControl(WIDGET_ID_THREE_LBL_TIME1, "lblMinutes1", null);// 第一选路所需时间
        bindControl(WIDGET_ID_THREE_LBL_TIME2, "lblMinutes2", null);// 第二选路所需时间
        bindControl(WIDGET_ID_THREE_LBL_TIME3, "lblMinutes3", null);// 第三选路所需时间
        bindControl(WIDGET_ID_THREE_LBL_DIS1, "lblKM1", null);// 第一选路按钮预计花费里程数
        bindControl(WIDGET_ID_THREE_LBL_DIS2, "lblKM2", null);// 第二选路按钮预计花费里程数
        bindControl(WIDGET_ID_THREE_LBL_DIS3, "lblKM3", null);// 第三选路按钮预计花费里程数

        bindControl(WIDGET_ID_TWO_BTN_PATH1, "btnRecommended1", mClickListener);// 竖版第一选路按钮
        bindControl(WIDGET_ID_TWO_BTN_PATH2, "btnShortest1", mClickListener);// 竖版第二选路按钮
        bindControl(WIDGET_ID_TWO_LBL_TIME1, "lblMinutes4", null);// 竖版第一选路所需时间
        bindControl(WIDGET_ID_TWO_LBL_TIME2, "lblMinutes5", null);// 竖版第二选路所需时间
        bindControl(WIDGET_ID_TWO_LBL_DIS1, "lblKM4", null);// 竖版第一选路按钮预计花费里程数
        bindControl(WIDGET_ID_TWO_LBL_DIS2, "lblKM5", null);// 竖版第二选路按钮预计花费里程数
        // Must come after every card label above is bound, because updatePathCard fetches these
        // labels by id with getLabel.
        updatePathCard();
        // In portrait, the start and end labels show the uiName of the planned start and
        // destination from CldRoute.
        if (isPortrait) {   //竖版
            HFLabelWidget startPoint = getLabel(WIDGET_ID_LBL_STARTPOINT);
            HFLabelWidget endPoint = getLabel(WIDGET_ID_LBL_ENDPOINT);
            startPoint.setText(CldRoute.getStart().uiName);
            endPoint.setText(CldRoute.getDestination().uiName);
        }
        return false;
    }

    /**
     * Clears the limit-drive and waybill-route flags before the base close, so they do not stay
     * set after this screen closes.
     */
    @Override
    protected void closeA2() {
        CldRoutePreUtil.isLimitDrive(false);
        CldDriveRouteUtil.isWayBillRoute = false;
        super.closeA2();
    }

    /**
     * Clears earlier search results, sets the map angle view to 0 and records the destination in
     * CldGuideRecord. It then frames the whole route and turns on the map show controls.
     */
    @Override
    protected void initData() {
        mMapWidget = getMapWidget();
        mMapView = sysEnv.getMapView();
        CldSearchResultUtil.clearSearchResultData();
        CldMapApi.setMapAngleView(0);
        rSPoiUtil = new CldRSPoiUtil(this);
        // Route indices start at 1, and this default selection is what updatePathCard and
        // highlightMulRoute read.
        curSelectPathIndex = 1;
        CldGuideRecord.getInStance().setUserSetDest(CldRoute.getDestination());

        CldWaterManager.setVisible(false);

        HFLayerWidget mTitleToolBar = getLayer("layTitlebar");
        HFLayerWidget mLayToolBar = getLayer("layToolbar");
        // The whole-route viewport takes the full map width and the height left after the toolbar
        // and title bar, plus a scaled 10. For example, a map 800 high with a toolbar of 100, a
        // title bar of 80 and getScaleY(10)=10 gives 800-100-80+10=630.
        wholeRouteWidthP = mMapWidget.getObject().getWidth();
        wholeRouteHeightP = mMapWidget.getObject().getHeight()
                - mLayToolBar.getBound().getHeight() - mTitleToolBar.getBound().getHeight() + CldModeUtils.getScaleY(10);
        // The viewport starts at the left edge, just below the title bar: a title top of 0 and a
        // height of 80 give a top of 80.
        wholeRouteLeftP = 0;
        wholeRouteTopP = mTitleToolBar.getBound().getTop()
                + mTitleToolBar.getBound().getHeight();
        // Reframes only when the map is not already in whole-route view, then forces a map update
        // so the new framing is drawn.
        if (!CldMapApi.isWholeRoute()) {
            CldLog.i("rp", "CldMapApi.isWholeRoute()2" + CldMapApi.isWholeRoute());
            CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
            CldLog.i("wr", "输入：" + "wholeRouteLeftP:" + wholeRouteLeftP + "  wholeRouteTopP:" + wholeRouteTopP + "  wholeRouteWidthP:" + wholeRouteWidthP + "  wholeRouteHeightP:" + wholeRouteHeightP);
            CldLog.i("rp", "CldMapApi.isWholeRoute()3" + CldMapApi.isWholeRoute());
            CldMapController.getInstatnce().updateMap(true);
        }
        // These two calls run on every initData, whether or not the view was reframed.
        CldModeUtils.switchMapShowCtrl(true);
        CldRoute.setRouteShowMode(0);
    }

    /**
     * Fills the path card. The alternatives card is used only when no alternative has been
     * selected yet, at least one exists and bit 8 of the plan option is set. For example, option 9
     * (1001 in binary) gives 9&8=8 and passes, while option 4 gives 0 and falls through to the
     * single summary.
     */
    @Override
    protected void updatePathCard() {
        if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0
                && (8 == (CldRoute.getPlanOption() & 8))) {
            // With one alternative, both multi-path layers are hidden and route 1 is selected at
            // once. Its values and limit summary go into the plain name and distance labels.
            if (CldRoute.getNumOfMulRoute() == 1) {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, false);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, false);

                HPDefine.HPLongResult disResult = new HPDefine.HPLongResult();
                HPDefine.HPLongResult timeResult = new HPDefine.HPLongResult();
                // disResult and timeResult are out-parameters that getMulRouteDisAndTime fills for
                // route 1.
                CldRoute.getMulRouteDisAndTime(1, disResult, timeResult);

                CldRoute.selectMulRoute(1); //默认选择一条
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, true);
                HFLabelWidget time = getLabel(WIDGET_ID_LBL_NAME);
                time.setText(CldDriveRouteUtil.formateTime(disResult.getData()) + "("
                        + CldDriveRouteUtil.formateString(timeResult.getData()) + ")");

                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, true);
                HFLabelWidget distance = getLabel(WIDGET_ID_LBL_DISTANCE);
                distance.setText(getShowContent(1));
            }else if (CldRoute.getNumOfMulRoute() == 2) {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, true);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, false);

                HPDefine.HPLongResult disResult = new HPDefine.HPLongResult();
                HPDefine.HPLongResult timeResult = new HPDefine.HPLongResult();
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, false);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, false);

                CldRoute.getMulRouteDisAndTime(1, disResult, timeResult);
                HFLabelWidget time = getLabel(WIDGET_ID_TWO_LBL_TIME1);
                time.setText(CldDriveRouteUtil.formateString(timeResult.getData()));
                HFLabelWidget dis = getLabel(WIDGET_ID_TWO_LBL_DIS1);
                dis.setText(CldDriveRouteUtil.formateTime(disResult.getData()));

                CldRoute.getMulRouteDisAndTime(2, disResult, timeResult);
                time = getLabel(WIDGET_ID_TWO_LBL_TIME2);
                time.setText(CldDriveRouteUtil.formateString(timeResult.getData()));
                dis = getLabel(WIDGET_ID_TWO_LBL_DIS2);
                dis.setText(CldDriveRouteUtil.formateTime(disResult.getData()));
                // Marks the current selection on the buttons and puts that route's checkpoint and
                // limit counts into label 29.
                setSelectPathBtn(curSelectPathIndex);

                HFLabelWidget dis2 = getLabel(29);
                dis2.setText(getShowContent(curSelectPathIndex));

                CldRoute.highlightMulRoute(curSelectPathIndex);

            } else if (CldRoute.getNumOfMulRoute() == 3){
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, true);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, false);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, false);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, false);
                HPDefine.HPLongResult disResult = new HPDefine.HPLongResult();
                HPDefine.HPLongResult timeResult = new HPDefine.HPLongResult();
                CldRoute.getMulRouteDisAndTime(1, disResult, timeResult);
                HFLabelWidget time = getLabel(WIDGET_ID_THREE_LBL_TIME1);
                time.setText(CldDriveRouteUtil.formateString(timeResult.getData()));
                HFLabelWidget dis = getLabel(WIDGET_ID_THREE_LBL_DIS1);
                dis.setText(CldDriveRouteUtil.formateTime(disResult.getData()));

                CldRoute.getMulRouteDisAndTime(2, disResult, timeResult);
                time = getLabel(WIDGET_ID_THREE_LBL_TIME2);
                time.setText(CldDriveRouteUtil.formateString(timeResult.getData()));
                dis = getLabel(WIDGET_ID_THREE_LBL_DIS2);
                dis.setText(CldDriveRouteUtil.formateTime(disResult.getData()));

                CldRoute.getMulRouteDisAndTime(3, disResult, timeResult);
                time = getLabel(WIDGET_ID_THREE_LBL_TIME3);
                time.setText(CldDriveRouteUtil.formateString(timeResult.getData()));
                dis = getLabel(WIDGET_ID_THREE_LBL_DIS3);
                dis.setText(CldDriveRouteUtil.formateTime(disResult.getData()));
                setSelectPathBtn(curSelectPathIndex);

                HFLabelWidget dis3 = getLabel(40);
                dis3.setText(getShowContent(curSelectPathIndex));
            }
            // Runs for any count above zero, including counts above three, which fill no card
            // labels, so the current selection is highlighted in every case of this branch.
            CldRoute.highlightMulRoute(curSelectPathIndex);
        } else {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH2, false);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAYER_PATH3, false);
            HPDefine.HPLongResult out_lpRemDistance = new HPDefine.HPLongResult();
            HPDefine.HPLongResult out_lpRemTime = new HPDefine.HPLongResult();
            CldGuide.getRemainDistanceAndTime(-1, out_lpRemDistance, out_lpRemTime);
            int remDis = out_lpRemDistance.getData();
            int remTime = out_lpRemTime.getData();
            // If either remaining value is 0, both are taken from getGdInfo, so one live value is
            // never paired with one fallback value.
            if (remDis == 0 || remTime == 0) {
                HPGuidanceAPI.HPGDInfo hpGde = CldGuide.getGdInfo(false);
                remDis = hpGde.lRemDistance;
                remTime = hpGde.lRemTime;
            }
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, true);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, true);
            HFLabelWidget time = getLabel(WIDGET_ID_LBL_NAME);
            time.setText(CldDriveRouteUtil.formateTime(remDis) + "("
                    + CldDriveRouteUtil.formateString(remTime) + ")");

            HFLabelWidget distance = getLabel(WIDGET_ID_LBL_DISTANCE);
            // Index -1 is passed to the limit query, matching the -1 used for the remaining
            // distance and time above.
            distance.setText(getShowContent(-1));
        }

        // The enterprise-route title and image follow CldWayBillRoute.isEnterpriseRouteActive on
        // every refresh, whichever branch ran.
        HFLabelWidget lblRecommend2 = getLabel(19);
        HFImageWidget imgRecommend2 = getImage("imgRecommended");
        lblRecommend2.setVisible(CldWayBillRoute.isEnterpriseRouteActive);
        imgRecommend2.setVisible(CldWayBillRoute.isEnterpriseRouteActive);
    }

    /**
     * Builds the summary text for a route index from two out-parameters filled by CldLimitManager.
     * The checkpoint count comes first, then eight spaces, then the count of limit notices. For
     * example, 2 checkpoints and 3 limits give the checkpoint part with 2, the gap, then the limit
     * part with 3.
     */
    private String getShowContent(int index) {
        StringBuffer mContent = new StringBuffer();
        HPDefine.HPIntResult numOfLimit = new HPDefine.HPIntResult();
        HPDefine.HPIntResult numOfTruck = new HPDefine.HPIntResult();
        CldLimitManager.getInstance().getNumOfLimitAndTruckCheck(index, numOfLimit, numOfTruck);

        int limitNum = numOfLimit.getData();
        int checkNum = numOfTruck.getData();
        mContent.append("检查站 : " + checkNum + "个");
        mContent.append("        ");
        mContent.append("需要关注的限行提示: " + limitNum + "个");

        return mContent.toString();
    }

    /**
     * Refreshes the card on planning success, planning failure and message 2253, then reapplies
     * the enterprise-route visibility. A limit update first sets the navigation refresh type to 1
     * and then refreshes. The waybill message hands off to jumpToY28(false, 1). Every case returns
     * false.
     */
    @Override
    protected boolean onHanderPrimaryMsg(Context context, Message msg) {
        switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
            case 2253:
                updatePathCard();
                HFLabelWidget lblRecommend2 = getLabel(19);
                HFImageWidget imgRecommend2 = getImage("imgRecommended");
                lblRecommend2.setVisible(CldWayBillRoute.isEnterpriseRouteActive);
                imgRecommend2.setVisible(CldWayBillRoute.isEnterpriseRouteActive);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_A2_LIMIT_UPDATE:
                CldGuide.setNaviRefreshType(1);
                updatePathCard();
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_SHOW_WAYBILL:    //跳转企业路线
                CldWayBillUiUtil.jumpToY28(false ,1);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Handles no clicks here and returns false for every sender.
     */
    @Override
    protected boolean onClickPrimary(HFBaseWidget sender) {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }
}
