/*
 * Runs a navigation settings screen whose widgets are bound by fixed numeric IDs and routed to
 * shared click and check listeners. initControls binds the fixed widgets and installs an
 * expandable list adapter; the adapter's getGroupData looks up each group's widgets by name, gives
 * them IDs and attaches listeners. initData must run before group 0 is built, because that group
 * attaches temListener to its check boxes. Along-route search buttons start a nearby search with a
 * numeric category and log a statistics event. On close, the limit-drive preference captured in
 * initData is compared with checkBox3, and the route is recalculated only if they differ.
 */
package com.belbetra.hy.ui.navi.mode;

import android.view.View;
import android.view.ViewGroup;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.mode.CldModeBaseF33;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.setting.CldSetting;

/**
 * 导航设置页
 */
public class CldModeF33 extends CldModeBaseF33 {
    /** 燃油控件、维修控件、载重控件 */
    private HFButtonWidget btn_list_gas, btn_list_repair, btn_list_load;
    /** 限行设置开关 */
    protected final int WIDGET_ID_CHECKBOX1 = 19;
    /**
     * IDs 19 and 20 are assigned to CheckBox1 and CheckBox3 in group 0 of the list.
     * SetNvCheckListener switches on these same values.
     */
    protected final int WIDGET_ID_CHECKBOX3 = 20;
    /** 燃油控件、维修控件、载重控件 */
    private final int WIDGET_ID_BTN_LIST_GAS = 21;
    /**
     * The list IDs (21–23) are given to group 1's buttons and share click cases with the matching
     * "more" IDs (24–26), so both buttons of a pair start the same search.
     */
    private final int WIDGET_ID_BTN_LIST_REPAIR = 22;
    private final int WIDGET_ID_BTN_LIST_LOAD = 23;
    /** 燃油控件、维修控件、载重控件 */
    private final int WIDGET_ID_BTN_MORE_GAS = 24;
    private final int WIDGET_ID_BTN_MORE_REPAIR = 25;
    private final int WIDGET_ID_BTN_MORE_LOAD = 26;
    /**
     * IDs 27–32 have no list counterpart; they reach onClickPrimary only through the widgets bound
     * in initControls.
     */
    private final int WIDGET_ID_BTN_MORE_AIR_GAS = 27;
    private final int WIDGET_ID_BTN_MORE_TIRE_REPAIR = 28;
    private final int WIDGET_ID_BTN_MORE_LIMIT_CHECK = 29;
    private final int WIDGET_ID_BTN_MORE_PARK = 30;
    private final int WIDGET_ID_BTN_MORE_ATM = 31;
    private final int WIDGET_ID_BTN_MORE_TOILET = 32;

    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        // Binding only records ID-to-name pairs; the list rows' widgets are bound later in
        // setLstAdapter.getGroupData as each group view is built.
        bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
        setLst = (HFExpandableListWidget) findWidgetByName("ListSetpoint");
        if (setLst != null) {
            setLst.setAdapter(new setLstAdapter());
        }
        bindControl(WIDGET_ID_BTN_MORE_GAS, "btngasstation1");
        bindControl(WIDGET_ID_BTN_MORE_REPAIR, "btnMaintain1");
        bindControl(WIDGET_ID_BTN_MORE_LOAD, "btnStation");
        bindControl(WIDGET_ID_BTN_MORE_AIR_GAS, "btnStations");
        bindControl(WIDGET_ID_BTN_MORE_TIRE_REPAIR, "btnMaintain");
        bindControl(WIDGET_ID_BTN_MORE_LIMIT_CHECK, "btnExamine");
        bindControl(WIDGET_ID_BTN_MORE_PARK, "btnPark");
        bindControl(WIDGET_ID_BTN_MORE_ATM, "btnAtm1");
        bindControl(WIDGET_ID_BTN_MORE_TOILET, "btnToilet1");
        // ID 5 is bound to "btnComplete1" in both orientations.
        bindControl(5, "btnComplete1");
        // In landscape, the complete button is a fixed widget cached here. In portrait it comes
        // from list group 2, where getGroupData sets its ID to 3.
        if (!CldModeUtils.isPortraitScreen()) {
            bindControl(WIDGET_ID_COMPLETE, "btnComplete");
            btnComplete = getButton(WIDGET_ID_COMPLETE);
        }

        return false;
    }

    @Override
    protected void initData() {
        temListener = new SetNvCheckListener();
        isLimitOn = CldRoutePreUtil.getLiMitDrive();

    }

    @Override
    public void onResume() {
        // Any progress indicator still showing is dismissed before the base class resumes.
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }
        super.onResume();
    }

    /**
     * 点击事件监听
     * 
     * @param sender
     */
    @Override
    protected boolean onClickPrimary(HFBaseWidget sender) {
        // Returns true for the listed IDs and false for any other. For example, tapping ID 21 or
        // 24 both run searchNearOverLay(1000) and log "eNavi_WS_GAS".
        switch (sender.getId()) {
        case WIDGET_ID_BTN_LIST_GAS:
        case WIDGET_ID_BTN_MORE_GAS:
            searchNearOverLay(1000);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_GAS");
            return true;
        case WIDGET_ID_BTN_LIST_REPAIR:
        case WIDGET_ID_BTN_MORE_REPAIR:
            searchNearOverLay(1008);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_vehicle_Repair");
            return true;
        case WIDGET_ID_BTN_LIST_LOAD:
        case WIDGET_ID_BTN_MORE_LOAD:
            searchNearOverLay(1009);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Distribut_Station");
            return true;
        case WIDGET_ID_BTN_MORE_AIR_GAS:
            searchNearOverLay(1010);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Filling_Station");
            return true;
        case WIDGET_ID_BTN_MORE_TIRE_REPAIR:
            searchNearOverLay(1011);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Wheel_Fix");
            return true;
        case WIDGET_ID_BTN_MORE_LIMIT_CHECK:
            searchNearOverLay(1012);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Check");
            return true;
        case WIDGET_ID_BTN_MORE_PARK:
            searchNearOverLay(1001);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Park");
            return true;
        case WIDGET_ID_BTN_MORE_ATM:
            searchNearOverLay(1003);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_ATM");
            return true;
        case WIDGET_ID_BTN_MORE_TOILET:
            searchNearOverLay(1002);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Toilet");
            return true;
        }
        return false;
    }

    @Override
    protected void onCloseMode() {
        // isLimitOn was read in initData, so a route is recalculated only if the final box state
        // differs from the state on entry. If the user checks the box and then unchecks it, both
        // values are false and nothing is recalculated. This relies on checkBox3 having been set
        // by group 0 of the adapter.
        if (isLimitOn != checkBox3.getChecked()) {
            CldRoutePreUtil.isLimitDrive(checkBox3.getChecked());
            // The route is recalculated with the current start, destination, passed waypoints and
            // preference. A message is then sent through HFModesManager.
            CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), CldDriveRouteUtil.getFramePassedList(), null,
                    CldRoutePreUtil.getPreference(), 3, true, true);
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_SETTING_IGNORE, null, null);
        }
    }

    /**
     * Handles both limit check boxes, telling them apart by the IDs set in getGroupData.
     */
    class SetNvCheckListener implements HFSwitchWidget.HFOnWidgetCheckedChangeInterface {

        /**
         * checkbox中checked值改变的时候执行
         * 
         * @param arg0
         * @param arg1
         */
        @Override
        public void onCheckedChanged(final HFBaseWidget arg0, boolean arg1) {
            // 重置message
            resetSendMessage();

            // Every change first calls resetSendMessage, whichever box fired.
            switch (arg0.getId()) {
            case WIDGET_ID_CHECKBOX1:
                // The traffic-limit setting is written only when checkBox1 exists, but the
                // "isNeedRefreshKF" flag is stored in either case.
                if (checkBox1 != null) {
                    CldLimitUtils.setLimitTraffic(arg1);
                }
                CldSetting.put("isNeedRefreshKF", true);
                break;
            case WIDGET_ID_CHECKBOX3:
                // The limit-drive preference is stored immediately, and a statistics event records
                // the new state. Rerouting is left to onCloseMode.
                CldRoutePreUtil.isLimitDrive(arg1);
                if (arg1) {
                    CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Navi_Set");
                } else {
                    CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Navi_NoSet");
                }
                break;
            }
        }
    }

    /**
     * 设置List的适配器
     */
    private class setLstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        /**
         * The group count depends on orientation. Portrait has three groups, the third holding the
         * complete button; landscape has two.
         */
        @Override
        public int getGroupCount() {
            return CldModeUtils.isPortraitScreen() ? 3 : 2;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No group has children, so the list shows only group rows.
            return 0;
        }

        /**
         * 得到子项显示的View，为子项设置布局、图片、文字等。
         * 
         * @param groupPosition
         *            The position of the group that the child resides in
         * @param childPosition
         *            The position of the child with the group
         * @param customeView
         *            an old view to reuse
         * @return Returns the View corresponding to the child at the specified
         *         position
         * 
         */
        @Override
        public View getChildData(int groupPosition, int childPosition, View customeView) {
            // Returns null; with zero children, no child row is ever produced.
            return null;

        }

        /**
         * 得到父项显示的View。
         * 
         * @param groupPosition
         *            The position of the group for which the View is returned
         * @param customeView
         *            an old view to reuse
         * @return Returns the View of the new group. <br>
         * 
         */
        @Override
        public View getGroupData(int groupPosition, View customeView) {

            // customeView must be a non-null HFLayerWidget, since it is cast and used without a
            // check.
            HFLayerWidget layer = (HFLayerWidget) customeView;

            // The row itself is made non-clickable, and FOCUS_AFTER_DESCENDANTS lets the buttons
            // inside it take focus first.
            layer.setClickable(false);
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            if (groupPosition == 0) {

                // The three view buttons are selected by comparing this value with 0, 1 and 2, so
                // at most one is highlighted. A value outside 0–2 selects none.
                int currentViewMode = CldNavigatorManager.getNavigatorAngleView();

                btnAvoid = (HFButtonWidget) layer.findWidgetByName("btnAvoid");
                btnAvoid.setId(6);
                btnAvoid.setOnClickListener(mClickListener);
                btnAvoid.setSelected(currentViewMode == 0);

                btnPriority = (HFButtonWidget) layer.findWidgetByName("btnPriority");
                btnPriority.setId(7);
                btnPriority.setOnClickListener(mClickListener);
                btnPriority.setSelected(currentViewMode == 1);

                btn3d = (HFButtonWidget) layer.findWidgetByName("btn3d");
                btn3d.setId(8);
                btn3d.setOnClickListener(mClickListener);
                btn3d.setSelected(currentViewMode == 2);

                btnSwitch = (HFButtonWidget) layer.findWidgetByName("btnConcise");
                btnSwitch.setId(9);
                btnSwitch.setOnClickListener(mClickListener);
                btnSwitch1 = (HFButtonWidget) layer.findWidgetByName("btnConcise1");
                btnSwitch1.setId(10);
                btnSwitch1.setOnClickListener(mClickListener);

                btnProportional = (HFButtonWidget) layer.findWidgetByName("btnDetailed");
                btnProportional.setId(11);
                btnProportional.setOnClickListener(mClickListener);
                btnProportional1 = (HFButtonWidget) layer.findWidgetByName("btnDetailed1");
                // btnProportional1 is given the same ID as btnProportional, so the click listener
                // cannot tell the two apart.
                btnProportional1.setId(11);
                btnProportional1.setOnClickListener(mClickListener);

                btnSilence = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox2");
                btnSilence.setId(13);
                btnSilence.setOnClickListener(mClickListener);
                // The handler reads btnSilence.getChecked() rather than the isChecked argument. It
                // stores the mute state and refreshes with updateView(1). A statistics event is
                // logged only when mute is turned on.
                btnSilence.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                    @Override
                    public void onCheckedChanged(HFBaseWidget sender, boolean isChecked) {
                        if (btnSilence.getChecked()) {
                            isSilence = true;
                            CldNvSetting.setMute(true);
                            updateView(1);
                            onEvent("eNavi_ReportMode_Event", "eNavi_Report_M_Mute");
                        } else {
                            isSilence = false;
                            CldNvSetting.setMute(false);
                            updateView(1);
                        }
                    }
                });
                // Refreshes once on build so the view reflects the current mute state before any
                // toggle.
                updateView(1);

                // The day/night mode maps to buttons as 2 for day, 1 for night and 0 for
                // automatic; exactly one is highlighted when the value is in 0–2.
                int renderMode = CldNvSetting.getNaviDayNightMode();

                btnDay = (HFButtonWidget) layer.findWidgetByName("btnDay");
                btnDay.setSelected(renderMode == 2);
                btnDay.setId(14);
                btnDay.setOnClickListener(mClickListener);

                btnNight = (HFButtonWidget) layer.findWidgetByName("btnNight");
                btnNight.setSelected(renderMode == 1);
                btnNight.setId(15);
                btnNight.setOnClickListener(mClickListener);

                btnAutomatic = (HFButtonWidget) layer.findWidgetByName("btnAutomatic");
                btnAutomatic.setSelected(renderMode == 0);
                btnAutomatic.setId(16);
                btnAutomatic.setOnClickListener(mClickListener);

                btnHud = (HFButtonWidget) layer.findWidgetByName("btnHud");
                btnHud.setId(17);
                btnHud.setOnClickListener(mClickListener);

                checkBox1 = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox1");
                // The stored state is applied before temListener is attached, so on a freshly
                // built row the initial sync does not reach SetNvCheckListener.
                checkBox1.setChecked(CldLimitUtils.showLimitTraffic());
                checkBox1.setId(WIDGET_ID_CHECKBOX1);
                checkBox1.setOnCheckedChangeListener(temListener);

                checkBox3 = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox3");
                // checkBox3 starts from the stored limit-drive preference, the same source as
                // isLimitOn, so the two match until the user toggles the box.
                checkBox3.setChecked(CldRoutePreUtil.getLiMitDrive());
                checkBox3.setId(WIDGET_ID_CHECKBOX3);
                checkBox3.setOnCheckedChangeListener(temListener);
            } else if (groupPosition == 1) { // 沿途搜索
                // Group 1 holds the along-route search shortcuts; the "more" button gets ID 18 and
                // goes through the same click listener.
                btn_list_gas = (HFButtonWidget) layer.findWidgetByName("btngasstation");
                btn_list_gas.setId(WIDGET_ID_BTN_LIST_GAS);
                btn_list_gas.setOnClickListener(mClickListener);

                btn_list_repair = (HFButtonWidget) layer.findWidgetByName("btnMaintain2");
                btn_list_repair.setId(WIDGET_ID_BTN_LIST_REPAIR);
                btn_list_repair.setOnClickListener(mClickListener);

                btn_list_load = (HFButtonWidget) layer.findWidgetByName("btnStation1");
                btn_list_load.setId(WIDGET_ID_BTN_LIST_LOAD);
                btn_list_load.setOnClickListener(mClickListener);

                btn_list_more = (HFButtonWidget) layer.findWidgetByName("btnMore");
                btn_list_more.setId(18);
                btn_list_more.setOnClickListener(mClickListener);

            } else if (groupPosition == 2) {
                // In landscape, group 2 is returned unchanged, because the complete button was
                // already bound in initControls.
                if (!CldModeUtils.isPortraitScreen()) {
                    return customeView;
                }
                btnComplete = (HFButtonWidget) layer.findWidgetByName("btnComplete");
                btnComplete.setId(3);
                btnComplete.setOnClickListener(mClickListener);
            }

            return customeView;
        }

    }

}
