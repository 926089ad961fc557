/*
 * Shows a popup of nearby-search category buttons over the map and starts a near-route search when
 * one is tapped. onInit reads an optional screen position from the intent and binds the buttons
 * and two popup layers, a compact one and a full one chosen by isShowMore. It then installs the
 * message listener and moves the popup to that position. A category click hides the popup and
 * starts the search. HMIOnMessageListener then waits for the finish or cancel message, saves and
 * zooms to any results, and closes the mode, which also re-enables map rendering.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeF36;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;

import java.util.ArrayList;

public class CldModeF31 extends BaseHFModeFragment {

    /**
     * 上方控件
     */
    public static final String FUNCTION_TOP = "top";
    /**
     * 左方控件
     */
    public static final String FUNCTION_LEFT = "left";
    /**
     * Target position from the launching intent; the fields are static, so the values are shared
     * across instances until the next onInit overwrites them. A 0 on either axis leaves every
     * widget where the layout file places it.
     */
    private static int top, left;
    private final int WIDGET_ID_BTN_SHUT = 1;
    private final int WIDGET_ID_LAY_POP = 2;
    private final int WIDGET_ID_LAY_POP_ALL = 3;
    private final int WIDGET_ID_IMG_ASHE = 4;
    private final int WIDGET_ID_BTN_SET1 = 5;
    private final int WIDGET_ID_BTN_GAS = 6;
    private final int WIDGET_ID_BTN_REPAIR = 7;
    private final int WIDGET_ID_BTN_LOAD = 8;
    private final int WIDGET_ID_BTN_AIR_GAS = 9;
    private final int WIDGET_ID_BTN_TIRE_REPAIR = 10;
    private final int WIDGET_ID_BTN_MORE = 11;
    private final int WIDGET_ID_BTN_GAS1 = 12;
    private final int WIDGET_ID_BTN_REPAIR1 = 13;
    private final int WIDGET_ID_BTN_LOAD1 = 14;
    private final int WIDGET_ID_BTN_AIR_GAS1 = 15;
    private final int WIDGET_ID_BTN_TIRE_REPAIR1 = 16;
    private final int WIDGET_ID_BTN_LIMIT_CHECK = 17;
    private final int WIDGET_ID_BTN_PARK = 18;
    private final int WIDGET_ID_BTN_ATM = 19;
    private final int WIDGET_ID_BTN_TOILET = 20;
    private final int WIDGET_ID_BTN_SET = 21;

    /**
     * Selects the full popup (true) or the compact one (false); only the More button sets it to
     * true, and nothing in this class sets it back to false.
     */
    private boolean isShowMore = false;

    @Override
    protected String getModeName() {
        return "F31.lay";
    }

    @Override
    protected boolean onInit() {
        // The position is read before updateControlsPosition uses it, and controls and layers are
        // bound before their visibility and bounds are changed through their IDs.
        top = getIntent().getIntExtra(CldModeF31.FUNCTION_TOP, 0);
        left = getIntent().getIntExtra(CldModeF31.FUNCTION_LEFT, 0);
        initControls();
        initLayers();
        setOnMessageListener(new HMIOnMessageListener());
        updateControlsPosition();
        exchangeControlVisable(isShowMore);
        return super.onInit();
    }

    @Override
    protected void changeOrientation(int mOrientation) {
        super.changeOrientation(mOrientation);
        // Re-running onInit and onResume rebinds the widgets for the new layout, reapplies the
        // stored position and popup choice, and replays the opening animation.
        onInit();
        onResume();
    }

    @Override
    public void onResume() {
        // Animates whichever popup is currently selected from zero to full scale over 500 ms.
        HFLayerWidget popLay = isShowMore ? getLayer(WIDGET_ID_LAY_POP_ALL) : getLayer(WIDGET_ID_LAY_POP);
        popLay.startScaleAnimation(0f, 1.0f, 0f, 1.f, popLay.getBound().getWidth(), 0f, 500L, null, null);
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        // Restores the close button and mask image hidden by searchNearRoute or the settings
        // button, then re-enables map rendering when this mode is shown again.
        getButton(WIDGET_ID_BTN_SHUT).setVisible(true);
        getImage(WIDGET_ID_IMG_ASHE).setVisible(true);
        exchangeControlVisable(isShowMore);
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        return super.onReEnter();
    }

    /**
     * Keeps the flag and the layer visibility in step, so onResume and onReEnter animate and
     * restore the same popup.
     */
    private void exchangeControlVisable(boolean isShow) {
        this.isShowMore = isShow;
        if (isShow) {
            getLayer(WIDGET_ID_LAY_POP).setVisible(false);
            getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(true);
        } else {
            getLayer(WIDGET_ID_LAY_POP).setVisible(true);
            getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
        }
    }

    private void updateControlsPosition() {
        // Computes one offset that moves the close button's top-left corner onto (left, top), then
        // applies the same offset to the close image and both popup layers so they keep their
        // relative layout. For example, a button at left 100 with left=300 shifts all four widgets
        // by +200.
        if (top != 0 && left != 0) {
            HFButtonWidget btnClose = getButton(WIDGET_ID_BTN_SHUT);
            HFWidgetBound mBound = btnClose.getBound();
            int horMoveLength = left - mBound.getLeft();
            int verMoveLength = top - mBound.getTop();
            mBound.setTop(mBound.getTop() + verMoveLength);
            mBound.setLeft(mBound.getLeft() + horMoveLength);
            btnClose.setBound(mBound);
            HFImageListWidget imgClose = getImageList("imgClose");
            mBound = imgClose.getBound();
            mBound.setTop(mBound.getTop() + verMoveLength);
            mBound.setLeft(mBound.getLeft() + horMoveLength);
            imgClose.setBound(mBound);
            HFLayerWidget layPopUp = getLayer("layPopUp");
            mBound = layPopUp.getBound();
            mBound.setTop(mBound.getTop() + verMoveLength);
            mBound.setLeft(mBound.getLeft() + horMoveLength);
            layPopUp.setBound(mBound);
            HFLayerWidget layPopUp_all = getLayer("layPopUp1");
            mBound = layPopUp_all.getBound();
            mBound.setTop(mBound.getTop() + verMoveLength);
            mBound.setLeft(mBound.getLeft() + horMoveLength);
            layPopUp_all.setBound(mBound);
        }
    }


    private void closeMode() {
        // The mode is popped before the renderer is re-enabled and before getCurrentMode is read,
        // so the map-view flag comes from the mode shown after returning.
        HFModesManager.returnMode();
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_SHUT, "btnClose");
        bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
        bindControl(WIDGET_ID_BTN_GAS, "btnGas");
        bindControl(WIDGET_ID_BTN_REPAIR, "btnMaintain2");
        bindControl(WIDGET_ID_BTN_LOAD, "btnStation1");
        bindControl(WIDGET_ID_BTN_AIR_GAS, "btnStations1");
        bindControl(WIDGET_ID_BTN_TIRE_REPAIR, "btnMaintain3");
        bindControl(WIDGET_ID_BTN_MORE, "btnMore");
        bindControl(WIDGET_ID_BTN_GAS1, "btnGas1");
        bindControl(WIDGET_ID_BTN_REPAIR1, "btnMaintain1");
        bindControl(WIDGET_ID_BTN_LOAD1, "btnStation");
        bindControl(WIDGET_ID_BTN_AIR_GAS1, "btnStations");
        bindControl(WIDGET_ID_BTN_TIRE_REPAIR1, "btnMaintain");
        bindControl(WIDGET_ID_BTN_LIMIT_CHECK, "btnExamine");
        bindControl(WIDGET_ID_BTN_PARK, "btnPark1");
        bindControl(WIDGET_ID_BTN_ATM, "btnATM1");
        bindControl(WIDGET_ID_BTN_TOILET, "btnWC1");
        bindControl(WIDGET_ID_BTN_SET, "btnSet");
        bindControl(WIDGET_ID_BTN_SET1, "btnSet1");
        return false;
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_POP, "layPopUp", true);
        bindLayer(WIDGET_ID_LAY_POP_ALL, "layPopUp1", false);
        return false;
    }

    /**
     * 主动搜索周边 结果缩放
     */
    private void zoomScal(Bundle data) {
        // Takes the marker list saved under "nr_searchResult_value" and casts each entry to
        // MapMarker. Only non-null points with both coordinates positive are kept, and the map
        // then zooms to fit them within the map widget's size. If every point is filtered out, an
        // empty list is still passed.
        if (data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Overlay> nrSearchOverlay = (ArrayList<Overlay>) data.getSerializable("nr_searchResult_value");
            if (nrSearchOverlay != null && nrSearchOverlay.size() > 0) {
                ArrayList<HPDefine.HPWPoint> mList = new ArrayList<HPDefine.HPWPoint>();
                for (int i = 0; i < nrSearchOverlay.size(); i++) {
                    MapMarker mMapMarker = (MapMarker) nrSearchOverlay.get(i);
                    HPDefine.HPWPoint mHPWPoint = mMapMarker.getPosition();
                    if (mHPWPoint != null && mHPWPoint.x > 0 && mHPWPoint.y > 0) {
                        mList.add(mHPWPoint);
                    }
                }
                CldMapApi.zoomProperScal(mList, getMapWidget().getObject().getWidth(), getMapWidget().getObject().getHeight(), true, 4);
            }
        }
    }

    /**
     *  发起周边搜索
     * @param type 种类
     */
    private void searchNearRoute(int type) {
        // Hides the close button, both popups and the mask while the search runs; onReEnter shows
        // them again. Old near-route results are cleared first so the new search starts from empty
        // data.
        getButton(WIDGET_ID_BTN_SHUT).setVisible(false);
        getLayer(WIDGET_ID_LAY_POP).setVisible(false);
        getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
        getImage(WIDGET_ID_IMG_ASHE).setVisible(false);
        CldNRPoiSearchUtil.clearNearRouteData();
        CldNRPoiSearchUtil.searchNearRoute(type, true);
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            int id = sender.getId();
            // Compact-popup and full-popup buttons of the same category share a case and pass the
            // same category code to searchNearRoute.
            switch (id) {
                case WIDGET_ID_BTN_SHUT:// 点击关闭实现关闭当前界面
                case WIDGET_ID_IMG_ASHE:
                    closeMode();
                    break;
                case WIDGET_ID_BTN_GAS: // 加油站
                case WIDGET_ID_BTN_GAS1:
                    searchNearRoute(1000);
                    break;
                case WIDGET_ID_BTN_LOAD:
                case WIDGET_ID_BTN_LOAD1:
                    searchNearRoute(1009);
                    break;
                case WIDGET_ID_BTN_AIR_GAS:// 加气站
                case WIDGET_ID_BTN_AIR_GAS1:
                    searchNearRoute(1010);
                    break;
                case WIDGET_ID_BTN_TIRE_REPAIR:// 轮胎修补
                case WIDGET_ID_BTN_TIRE_REPAIR1:
                    searchNearRoute(1011);
                    break;
                case WIDGET_ID_BTN_REPAIR:// 维修
                case WIDGET_ID_BTN_REPAIR1:
                    searchNearRoute(1008);
                    break;
                case WIDGET_ID_BTN_LIMIT_CHECK:// 检测站
                    searchNearRoute(1012);
                    break;
                case WIDGET_ID_BTN_PARK: // 停车场
                    searchNearRoute(1001);
                    break;
                case WIDGET_ID_BTN_ATM:// 取款机
                    searchNearRoute(1003);
                    break;
                case WIDGET_ID_BTN_TOILET:// 厕所
                    searchNearRoute(1002);
                    break;
                case WIDGET_ID_BTN_SET:// 设置
                case WIDGET_ID_BTN_SET1:
                    // Settings hides the same widgets as a search does, then opens the CldModeF36
                    // mode through HFModesManager.addMode.
                    getButton(WIDGET_ID_BTN_SHUT).setVisible(false);
                    getLayer(WIDGET_ID_LAY_POP).setVisible(false);
                    getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
                    getImage(WIDGET_ID_IMG_ASHE).setVisible(false);
                    Intent intent = new Intent();
                    HFModesManager.addMode(intent, 0, 6, CldModeF36.class, true);
                    break;
                case WIDGET_ID_BTN_MORE:// 更多的按钮
                    exchangeControlVisable(true);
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
                // On finish, the progress indicator is dismissed and the Bundle in msg.obj is
                // saved before the map is zoomed to its markers; then the mode closes. A cancel
                // only dismisses the progress indicator and closes the mode.
                case CldModeUtils.CLDMessageId.MSG_ID_NR_SERCH_FINISH:
                    CldProgress.cancelProgress();
                    Bundle data = (Bundle) msg.obj;
                    CldNRPoiSearchUtil.saveNRSearchResult(data);
                    zoomScal(data);
                    closeMode();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_NR_SERCH_CANCEL:
                    CldProgress.cancelProgress();
                    closeMode();
                    break;
                default:
                    break;
            }
        }
    }
}
