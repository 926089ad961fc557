/*
 * Provides a truck route-preference screen: toggles for avoiding congestion, ignoring
 * restrictions, weight-based planning and a highway preference (2 for highway-first, 16 for
 * less-highway), fields for truck height, width and weight, and an enterprise-route switch. onInit
 * reads the "from" and "type" extras, inflates the layout into "Mode_Layer" and wires the
 * controls. Taps mostly change only selection state, though two toggles also mirror static flags
 * in CldTruckLibUtil. backHandle, reached from the back button or back key once all three sizes
 * are non-empty and non-zero, persists everything, returns to the previous mode and, for type "1",
 * compares against values captured at construction to decide whether to ask for a route refresh.
 * Turning on the enterprise route disables and covers the other controls.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.util.guide.EnterPriseGuideUploader;
import com.belbetra.hy.util.route.EditInputUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

/**
 * 预置条件
 */
public class CldModeY10_1 extends BaseHFModeFragment implements
        CldProgress.CldProgressListener {
    /**
     * Assigned in initLayers and used only there to inflate the screen layout.
     */
    private LayoutInflater layoutInflater = null;

    private RelativeLayout hide1_lay;
    private RelativeLayout hide2_lay;
    private RelativeLayout weightplayroute_lay;
    private RelativeLayout highway_lay;
    private RelativeLayout lesshighway_lay;

    private RelativeLayout realHeightLay;
    private RelativeLayout realWidthLay;
    private RelativeLayout realWeightLay;

    /**
     * Defaults to 1 when there is no intent or no extra. A value of 1 selects the "Result"
     * statistics event names and anything else the "Parm" names; 2 hides the company row and stops
     * the enterprise switch from being preselected.
     */
    private int from = 1;
    /**
     * Only the value "1" makes backHandle check for changes and notify the previous mode.
     */
    private String type = null;

    private ImageView back_imgbtn;
    private CustomButton firstHighwayButton, lessHighwayButton;
    private EditText realheight_edittext, realwidth_edittext,
            realweight_editetext;
    private CustomButton weightPlanrouteButton;
    private CustomButton avoidBusyButton;

    private ScrollView childitem;
    private ImageView hide1;
    private ImageView hide2;

    private CustomButton ignoreLimitButton;

    /**
     * These snapshots are taken when the fragment is constructed, before any edit, from the same
     * source initControls uses to fill the fields. backHandle compares them with the raw,
     * untrimmed field text, so an unedited field always counts as unchanged.
     */
    private String lastHeight = CldTruckLibUtil.getTruckHeight();
    private String lastWidth = CldTruckLibUtil.getTruckWidth();
    private String lastWeight = CldTruckLibUtil.getTruckWeight();

    /**
     * Stored preference values at construction, compared with the button states in backHandle to
     * detect a change.
     */
    private boolean isIgnoreLimit = CldRoutePreUtil.getLiMitDrive();
    private boolean isAvoidBusy = CldRoutePreUtil.getAvoidBusy();
    private boolean isWeightPlan = CldRoutePreUtil.getWeight_PlanRoute();
    /**
     * Enterprise-route state at construction; a different state at back time forces a refresh
     * message with argument 1.
     */
    private boolean isInitEnterprise = CldRoutePreUtil.getEnterpriseRoute();
    private CustomButton enterpriseRouteButton;
    /**
     * Holds the preference read in initControls. backHandle saves the new preference before
     * reading it back, so this field is the only record of the old value.
     */
    private int routePlanMode = 0;

    @Override
    protected String getModeName() {
        return "Y10.lay";
    }

    @Override
    protected boolean onInit() {
        // ADJUST_PAN makes the window pan to keep a focused edit box visible instead of resizing
        // the layout.
        this.getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | // 默认隐藏，当有编辑框获取焦点的时候才弹出。
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", 1);
            type = intent.getStringExtra("type");
        }
        // initLayers must run before initControls because every view lookup there goes through
        // childitem, which initLayers inflates.
        initDatas();
        initLayers();
        initControls();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // Route-planning messages sent to this mode are handled by HMIOnMessageListener below.
        setOnMessageListener(new HMIOnMessageListener());

        RelativeLayout commpany_lay = (RelativeLayout) childitem
                .findViewById(R.id.commpany_lay);
        // The company row is shown only while a waybill route is active and the screen was not
        // opened with from == 2.
        if (CldDriveRouteUtil.isWayBillRoute && from != 2) {
            commpany_lay.setVisibility(View.VISIBLE);
        } else {
            commpany_lay.setVisibility(View.GONE);
        }

        hide1_lay = (RelativeLayout) childitem.findViewById(R.id.hide1_lay);
        hide2_lay = (RelativeLayout) childitem.findViewById(R.id.hide2_lay);
        back_imgbtn = (ImageView) childitem.findViewById(R.id.back_imgbtn);

        RelativeLayout banner = (RelativeLayout) childitem.findViewById(R.id.title_layout);
        // Resizes the title banner and back button to the scaled common size.
        changeButtonSize(banner, back_imgbtn);

        highway_lay = (RelativeLayout) childitem.findViewById(R.id.highway_lay);
        lesshighway_lay = (RelativeLayout) childitem
                .findViewById(R.id.lesshighway_lay);

        avoidBusyButton = (CustomButton) childitem
                .findViewById(R.id.avoidbusy_checkbox);
        firstHighwayButton = (CustomButton) childitem
                .findViewById(R.id.first_highway_checkbox);
        lessHighwayButton = (CustomButton) childitem
                .findViewById(R.id.lesshighway_checkbox);
        ignoreLimitButton = (CustomButton) childitem.findViewById(R.id.limitdrive_chechbox);

        weightplayroute_lay = (RelativeLayout) childitem
                .findViewById(R.id.weightplayroute_lay);
        weightPlanrouteButton = (CustomButton) childitem
                .findViewById(R.id.weightplanroute_checkbox);

        realheight_edittext = (EditText) childitem
                .findViewById(R.id.realheight_edittext);
        realwidth_edittext = (EditText) childitem
                .findViewById(R.id.realwidth_edittext);
        realweight_editetext = (EditText) childitem
                .findViewById(R.id.realweight_editetext);

        enterpriseRouteButton = (CustomButton) childitem.findViewById(R.id.enterproseRoute_checkbox);
        realHeightLay = (RelativeLayout) childitem.findViewById(R.id.rl_guihua_height);
        realWidthLay = (RelativeLayout) childitem.findViewById(R.id.rl_guihua_width);
        realWeightLay = (RelativeLayout) childitem.findViewById(R.id.rl_guihua_weight);

        //初始化时，获取设置中的路线规划偏好及真实车型信息
        int select = CldRoutePreUtil.getPreference();
        // updateChoose toggles, so on a fresh screen it selects the matching button: 2 selects
        // highway-first, 16 selects less-highway, and any other stored value such as 1 leaves both
        // unselected. It also logs a statistics event during initialisation.
        routePlanMode = select;
        updateChoose(select);

        back_imgbtn.setOnClickListener(commonListener);
        // Filled from the same getters as lastHeight, lastWidth and lastWeight, so an untouched
        // field matches its snapshot in backHandle.
        realheight_edittext.setText(CldTruckLibUtil.getTruckHeight());
        realwidth_edittext.setText(CldTruckLibUtil.getTruckWidth());
        realweight_editetext.setText(CldTruckLibUtil.getTruckWeight());

        EditInputUtil.setTextChangedListener(realheight_edittext);
        EditInputUtil.setTextChangedListener(realwidth_edittext);
        EditInputUtil.setTextChangedListener(realweight_editetext);

        firstHighwayButton.setOnClickListener(commonListener);
        lessHighwayButton.setOnClickListener(commonListener);
        highway_lay.setOnClickListener(commonListener);
        lesshighway_lay.setOnClickListener(commonListener);
        weightplayroute_lay.setOnClickListener(commonListener);
        realHeightLay.setOnClickListener(commonListener);
        realWidthLay.setOnClickListener(commonListener);
        realWeightLay.setOnClickListener(commonListener);

        // Initial selections come from the stored preferences; nothing is written back until
        // backHandle.
        weightPlanrouteButton.setSelected(CldRoutePreUtil
                .getWeight_PlanRoute());
        weightPlanrouteButton.setOnClickListener(commonListener);
        avoidBusyButton.setSelected(CldRoutePreUtil.getAvoidBusy());
        ignoreLimitButton.setSelected(CldRoutePreUtil.getLiMitDrive());

        // Flips only the button state and logs an event named after the new state and the from
        // value; the preference is saved in backHandle.
        ignoreLimitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    if (from == 1) {
                        CldNvStatistics.onEvent(
                                "eNavi_Limit",
                                "eNavi_Limit_Result_NoSet");
                    } else {
                        CldNvStatistics.onEvent(
                                "eNavi_Limit",
                                "eNavi_Limit_Parm_NoSet");
                    }
                } else {
                    v.setSelected(true);
                    if (from == 1) {
                        CldNvStatistics.onEvent(
                                "eNavi_Limit",
                                "eNavi_Limit_Result_Set");
                    } else {
                        CldNvStatistics.onEvent(
                                "eNavi_Limit",
                                "eNavi_Limit_Parm_Set");
                    }
                }
            }
        });

        // Mirrors the new state into CldTruckLibUtil.isAvoidBusy at once, and logs a statistics
        // event only when turning the option on.
        avoidBusyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    CldTruckLibUtil.isAvoidBusy = false;
                } else {
                    v.setSelected(true);
                    CldTruckLibUtil.isAvoidBusy = true;
                    CldLog.d("Statistics", "onEvent");
                    CldNvStatistics.onEvent(
                            "eRouteCondition_Event",
                            "eRouteCondtion_AvoidTmcValue");
                }
                // Without a network connection the option is forced off after the toggle, so a tap
                // while offline always leaves it unselected.
                if (!CldNaviUtil.isNetConnected()) {
                    avoidBusyButton.setSelected(false);
                    CldTruckLibUtil.isAvoidBusy = false;
                }

            }
        });

        enterpriseRouteButton.setOnClickListener(commonListener);
        // On opening, enterprise routing is preselected and the other controls are greyed out when
        // a waybill route is active, the stored enterprise flag is set, and from is not 2.
        if (CldDriveRouteUtil.isWayBillRoute && CldRoutePreUtil.getEnterpriseRoute() && from != 2) {
            enterpriseRouteButton.setSelected(true);
            enableEnterpriseRoute(true);
        }
        return true;
    }

    private void initDatas() {
    }

    /**
     * With true, builds two overlay images with the hide drawable: one spans from the top of
     * avoidCongestion to the bottom of lesshighway_lay inside hide1_lay, the other matches all
     * four edges of layout_prefrences2 inside hide2_lay. With false, the current hide1 and hide2
     * views are removed. Each true call creates new views and replaces the hide1 and hide2
     * references.
     */
    private void enableAshes(boolean isAshes) {
        if (isAshes) {
            hide1 = new ImageView(getActivity());
            hide2 = new ImageView(getActivity());
            hide1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hide));
            hide2.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hide));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_TOP, R.id.avoidCongestion);
            params1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.lesshighway_lay);
            hide1_lay.addView(hide1, params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_prefrences2);
            params2.addRule(RelativeLayout.ALIGN_BOTTOM,
                    R.id.layout_prefrences2);
            params2.addRule(RelativeLayout.ALIGN_LEFT,
                    R.id.layout_prefrences2);
            params2.addRule(RelativeLayout.ALIGN_RIGHT,
                    R.id.layout_prefrences2);
            hide2_lay.addView(hide2, params2);
        } else {
            hide1_lay.removeView(hide1);
            hide2_lay.removeView(hide2);
        }
        // Redraws the scroll view so that added or removed overlays show at once.
        childitem.invalidate();
    }

    /**
     * 规划路线偏好失效
     *
     * @param isEnterpriseRoute true-规划路线偏好失效真实车型失效
     *                          false-恢复
     */
    private void enableEnterpriseRoute(boolean isEnterpriseRoute) {
        // Turns every preference button, size field and clickable row on or off together with the
        // overlays. It reports status 1 when enterprise routing takes over and 0 when it is
        // released.
        if (isEnterpriseRoute) {
            enableAshes(true);
            avoidBusyButton.setEnabled(false);
            ignoreLimitButton.setEnabled(false);
            firstHighwayButton.setEnabled(false);
            lessHighwayButton.setEnabled(false);
            highway_lay.setEnabled(false);
            lesshighway_lay.setEnabled(false);
            weightPlanrouteButton.setEnabled(false);
            realheight_edittext.setEnabled(false);
            realwidth_edittext.setEnabled(false);
            realweight_editetext.setEnabled(false);
            realHeightLay.setEnabled(false);
            realWidthLay.setEnabled(false);
            realWeightLay.setEnabled(false);
            weightplayroute_lay.setEnabled(false);
            EnterPriseGuideUploader.uploadGuideStaus(1);
        } else {
            enableAshes(false);
            hide2_lay.removeView(hide2);
            avoidBusyButton.setEnabled(true);
            ignoreLimitButton.setEnabled(true);
            firstHighwayButton.setEnabled(true);
            lessHighwayButton.setEnabled(true);
            highway_lay.setEnabled(true);
            lesshighway_lay.setEnabled(true);
            weightPlanrouteButton.setEnabled(true);
            realheight_edittext.setEnabled(true);
            realwidth_edittext.setEnabled(true);
            realweight_editetext.setEnabled(true);
            realHeightLay.setEnabled(true);
            realWidthLay.setEnabled(true);
            realWeightLay.setEnabled(true);
            weightplayroute_lay.setEnabled(true);
            EnterPriseGuideUploader.uploadGuideStaus(0);
        }
    }

    private void refreshDatas() {
    }

    @Override
    protected boolean initLayers() {
        // Inflated with no parent, then added to the "Mode_Layer" layer at 0,0 so that it fills
        // the layer.
        layoutInflater = LayoutInflater.from(getContext());
        childitem = (ScrollView) layoutInflater.inflate(R.layout.presetting,
                null);
        HFLayerWidget layList = getLayer("Mode_Layer");
        layList.addView(childitem, new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        return true;
    }

    /**
     * The banner's layout params are cast to LinearLayout.LayoutParams, so the banner's parent
     * must be a LinearLayout. Example: if getScaleX(100) returns 150, getScaleY(100) returns 100
     * and the scale factors are 1.5 and 1.0, the icon is 48 * 1.0 = 48, giving padding px =
     * round((150 - 48) / 2) = 51 and py = round((100 - 48) / 2) = 26.
     */
    private void changeButtonSize(RelativeLayout banner, ImageView button) {
        // Skips resizing if either view is missing from the layout.
        if (banner == null || button == null) {
            return;
        }
        // 高度设为公有尺寸
        int len = CldModeUtils.getScaleY(100);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        params.height = len;
        banner.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = button.getLayoutParams();
        params2.width = CldModeUtils.getScaleX(100);
        params2.height = len;
        button.setLayoutParams(params2);
        HFModeWidget modeWidget = this.getCurrentMode();
        float xscale = modeWidget.getXScaleFactor();
        float yscale = modeWidget.getYScaleFactor();
        float imgWidth;
        // The smaller of the two scale factors sizes the 48-unit icon, so it keeps its proportions
        // and fits inside the button.
        if (xscale > yscale) {
            imgWidth = yscale * 48f;
        } else {
            imgWidth = xscale * 48f;
        }
        int px = Math.round((params2.width - imgWidth) / 2);
        int py = Math.round((params2.height - imgWidth) / 2);
        button.setPadding(px, py, px, py);

    }

    /**
     * Highway-first (2) and less-highway (16) are mutually exclusive toggles: selecting one clears
     * the other, and tapping the selected one clears it, leaving neither selected, which
     * backHandle saves as 1. Any other value changes nothing.
     */
    private void updateChoose(int type) {
        switch (type) {
            case 2:
                if (firstHighwayButton.isSelected()) {
                    firstHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event",
                            "eRouteCondtion_SuggesttedValue");
                } else {
                    firstHighwayButton.setSelected(true);
                    lessHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event",
                            "eRouteCondtion_LeastTollValue");
                }
                break;
            case 16:
                if (lessHighwayButton.isSelected()) {
                    lessHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event",
                            "eRouteCondtion_SuggesttedValue");
                } else {
                    lessHighwayButton.setSelected(true);
                    firstHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event",
                            "eRouteCondtion_HighWayValue");
                }
                break;
        }

    }

    /**
     * Flips the weight-planning button and mirrors the new state into
     * CldTruckLibUtil.isWeight_PlanRoute at once; the stored preference is written only in
     * backHandle.
     */
    private void updatePlanRoute() {
        if (weightPlanrouteButton.isSelected()) {
            weightPlanrouteButton.setSelected(false);
            CldTruckLibUtil.isWeight_PlanRoute = false;
            if (from == 1) {
                CldNvStatistics.onEvent(
                        "eNavi_RP_Weight",
                        "eNavi_RP_Weight_Result_Set");
            } else {
                CldNvStatistics.onEvent(
                        "eNavi_RP_Weight",
                        "eNavi_RP_Weight_Parm_Set");
            }

        } else {
            CldTruckLibUtil.isWeight_PlanRoute = true;
            weightPlanrouteButton.setSelected(true);
            if (from == 1) {
                CldNvStatistics.onEvent(
                        "eNavi_RP_Weight",
                        "eNavi_RP_Weight_Result_NoSet");
            } else {
                CldNvStatistics.onEvent(
                        "eNavi_RP_Weight",
                        "eNavi_RP_Weight_Parm_NoSet");
            }

        }

    }

    /**
     * Saves only when all three trimmed fields are non-empty and none is exactly the text "0". A
     * field that is exactly "0" shows a prompt; if a field is empty and none is "0", nothing is
     * saved and nothing is shown. This early return does not stop backHandle from returning to the
     * previous mode afterwards.
     */
    private void saveTruckParam() {
        String height = realheight_edittext.getText().toString().trim();
        String width = realwidth_edittext.getText().toString().trim();
        String weight = realweight_editetext.getText().toString().trim();

        if (!TextUtils.isEmpty(height) && !TextUtils.isEmpty(width)
                && !TextUtils.isEmpty(weight) && !height.equals("0")
                && !width.equals("0") && !weight.equals("0")) {

            CldInputMethodHelper.hideSoftInput(getActivity());
            CldTruckLibUtil.saveTruckParam(CldNumber.parseFloat(height),
                    CldNumber.parseFloat(width),
                    CldNumber.parseFloat(weight));
        } else if (height.equals("0") || width.equals("0")
                || weight.equals("0")) {
            CldModeUtils.showToast("请输入具体参数");
            return;
        }
    }

    /**
     * Both back paths go through this check: every field must be non-empty and must not parse to
     * zero. Unlike saveTruckParam, the check here is numeric rather than a comparison with the
     * text "0".
     */
    private boolean iscanBack() {
        String realheight = realheight_edittext.getText().toString();
        String realweight = realweight_editetext.getText().toString();
        String realwidth = realwidth_edittext.getText().toString();

        if (!TextUtils.isEmpty(realheight) && !TextUtils.isEmpty(realweight)
                && !TextUtils.isEmpty(realwidth)
                && !(CldNumber.parseDouble(realheight) == 0)
                && !(CldNumber.parseDouble(realweight) == 0)
                && !(CldNumber.parseDouble(realwidth) == 0)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCancel() {
        // Called by the progress dialog when it is cancelled; stops the running route calculation.
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * Tapping a row does the same as tapping its checkbox, and tapping a size row opens the soft
     * keyboard for that row's edit box.
     */
    private View.OnClickListener commonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_imgbtn:
                    // If a size is missing or zero, the keyboard is hidden so that the prompt
                    // toast is visible, and the screen stays open.
                    if (iscanBack()) {
                        backHandle();
                    } else {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldModeUtils.showToast("请输入具体参数");
                    }
                    break;
                case R.id.enterproseRoute_checkbox:
                    enterpriseButtonHandle();
                    break;
                case R.id.first_highway_checkbox:
                case R.id.highway_lay:
                    updateChoose(2);
                    break;

                case R.id.lesshighway_checkbox:
                case R.id.lesshighway_lay:
                    updateChoose(16);
                    break;
                case R.id.rl_guihua_height:
                    // The edit box is looked up inside the tapped row and focused through
                    // EditInputUtil so that the keyboard opens for it.
                    View height = realHeightLay.findViewById(R.id.realheight_edittext);
                    EditInputUtil.showSoftInput(height);
                    break;
                case R.id.rl_guihua_width:
                    View width = realWidthLay.findViewById(R.id.realwidth_edittext);
                    EditInputUtil.showSoftInput(width);
                    break;
                case R.id.rl_guihua_weight:
                    View weight = realWeightLay.findViewById(R.id.realweight_editetext);
                    EditInputUtil.showSoftInput(weight);
                    break;
                case R.id.weightplayroute_lay:
                case R.id.weightplanroute_checkbox:
                    updatePlanRoute();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Responds to route-planning progress: shows toasts on start and failure, and on success
     * caches the passed points and switches to mode "A2".
     */
    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START: // 开始算路
                    CldUiRouteUtil.showCalStartToast(CldModeY10_1.this);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: // 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS: // 算路成功
                    // A success message that arrives after the fragment has detached is ignored.
                    if (getActivity() != null) {
                        if (CldDriveRouteUtil.getFramePassed() == null) {
                            CldRouteCacheUtil.mPassed = null;
                        } else {
                            CldRouteCacheUtil.mPassed = CldDriveRouteUtil.getFramePassed();
                        }

                        // Clears the enterprise-active flag and dismisses the progress before
                        // switching to mode "A2" and counting the guidance record.
                        CldWayBillRoute.isEnterpriseRouteActive = false;
                        CldProgress.cancelProgress();
                        HFModesManager.createMode(CldNaviCtx.getClass("A2"));
                        CldGuideCommentUtils.addRecodeTimes();
                    }
                    break;
                case 2253:
                    // 具体参数未输入提示
                    android.widget.Toast.makeText(HFModesManager.getContext(), "请输入具体参数", android.widget.Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only back-key events with the checked event type and subtype are consumed (return true);
        // everything else returns false so that default handling still runs.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if ((keyEvent.keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.eventSubtype == 2)) {
                if (iscanBack()) {
                    backHandle();
                } else {
                    CldInputMethodHelper.hideSoftInput(this.getActivity());
                    CldModeUtils.showToast("请输入具体参数");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Persists the three toggles and the highway preference, with neither highway button meaning
     * 1, then saves the truck sizes and returns to the previous mode.
     */
    private void backHandle() {
        CldRoutePreUtil.isAvoidBusy(avoidBusyButton.isSelected());
        CldRoutePreUtil.isLimitDrive(ignoreLimitButton.isSelected());
        CldRoutePreUtil.isSetWeight_PlanRoute(weightPlanrouteButton.isSelected());
        if (firstHighwayButton.isSelected()) {
            CldRoutePreUtil.setPreference(2);
        } else if (lessHighwayButton.isSelected()) {
            CldRoutePreUtil.setPreference(16);
        } else {
            //默认优选
            CldRoutePreUtil.setPreference(1);
        }
        if (weightPlanrouteButton.isSelected()) {
            CldRoutePreUtil.isSetWeight_PlanRoute(true);
        } else {
            CldRoutePreUtil.isSetWeight_PlanRoute(false);
        }

        saveTruckParam();
        // returnMode runs before getCurrentMode below, so the refresh message goes to the mode
        // that is current after returning rather than to this one.
        HFModesManager.returnMode();
        if (type != null && type.equals("1")) {
            String realHeight = realheight_edittext.getText().toString();
            String realWidth = realwidth_edittext.getText().toString();
            String realWeight = realweight_editetext.getText().toString();

            // Because && binds tighter than ||, this reads as "nothing changed, or the enterprise
            // switch changed". An enterprise change sends a refresh with argument 1, no change at
            // all sends nothing, and any other change takes the else branch. Example: height
            // edited from "4" to "4.5" with the enterprise switch untouched gives an empty refresh
            // message. Text is compared, so "4.50" versus "4.5" also counts as a change.
            if ((isAvoidBusy == avoidBusyButton.isSelected())
                    && isIgnoreLimit == ignoreLimitButton.isSelected()
                    && (isWeightPlan == weightPlanrouteButton.isSelected())
                    && (routePlanMode == CldRoutePreUtil.getPreference())
                    && lastWeight.equals(realWeight)
                    && lastHeight.equals(realHeight)
                    && lastWidth.equals(realWidth)
                    || enterpriseRouteButton.isSelected() != isInitEnterprise) {

                if (enterpriseRouteButton.isSelected() != isInitEnterprise) {
                    HFModeWidget mMode = HFModesManager.getCurrentMode();
                    mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_NEED_REFRESH, 1);
                }

            } else {
                HFModeWidget mMode = HFModesManager.getCurrentMode();
                mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_NEED_REFRESH);
            }
        }
    }

    /**
     * Turning enterprise routing off needs confirmation. After confirming, the flag is stored, the
     * controls are re-enabled, and the screen leaves at once with a refresh request, skipping
     * backHandle and the size checks. Cancel keeps it on. Turning it on is immediate and stored
     * without waiting for back.
     */
    private void enterpriseButtonHandle() {
        if (enterpriseRouteButton.isSelected()) {
            CldPromptDialog.createPromptDialog(
                    getActivity(), -1, R.string.enterprise_route_affirm,
                    R.string.prompt_dialog_sure,
                    R.string.prompt_dialog_cancel, new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            enterpriseRouteButton.setSelected(false);
                            CldRoutePreUtil.setEnterpriseRoute(false);
                            enableEnterpriseRoute(false);
                            Toast.makeText(getActivity(), "重新规划路线...", Toast.LENGTH_SHORT).show();
                            HFModesManager.returnMode();
                            HFModesManager.getCurrentMode().sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_NEED_REFRESH);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            enterpriseRouteButton.setSelected(true);
            CldRoutePreUtil.setEnterpriseRoute(true);
            enableEnterpriseRoute(true);

        }
    }
}
