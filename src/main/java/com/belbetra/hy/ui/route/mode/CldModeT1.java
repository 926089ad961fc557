/*
 * Shows a three-page pager for the current route. Page 0 lists truck limits, with an optional
 * district-limit row first. Page 1 lists route traffic events, merged with enterprise warnings on
 * a waybill route, and page 2 lists fellow users along the route. initControls reads the list data
 * into fields and picks the starting page from which data is present; the pager adapter then wires
 * each page's list to a group adapter that renders from those fields. Avoid buttons on limit and
 * event rows start an asynchronous avoidance whose result comes back as a message to
 * HMIOnMessageListener, while three tab buttons and, in landscape, a sliding indicator image track
 * the selected page.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFViewPagerWidget.HFViewPagerAdapterWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.hy.util.route.CldHyRouteUtil.CldRouteEventEntity;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.limit.CldDistrictLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.hy.limit.CldLimitOrigin;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Mode fragment whose list state is filled in initControls and then read by the three inner
 * adapters; hasDistrict and mLimitListMap are only valid after setUpLimitListMap has run while
 * page 0 is being built.
 */
public class CldModeT1 extends BaseHFModeFragment {

    /**
     * Widget ids: the first four buttons are bound to layout names in initControls, while 7 and 16
     * are assigned at runtime to the avoid-management buttons found inside pages 1 and 0, and
     * HMIOnCtrlClickListener switches on these values.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_STROKEEVENTS = 2;
    private static final int WIDGET_ID_BTN_KFRIEND = 3;
    private static final int WIDGET_ID_PAGER = 4;
    private static final int WIDGET_ID_LAY_STROKEEVENTS = 5;
    private static final int WIDGET_ID_LAY_KYOU = 6;
    private static final int WIDGET_ID_BTN_AVOIDMANAGE = 7;
    private static final int WIDGET_ID_LBL_NO_KU = 8;
    private static final int WIDGET_ID_LBL_NO_EVENTS = 9;
    private static final int WIDGET_ID_LIST_KU = 10;
    private static final int WIDGET_ID_LIST_EVENT = 11;
    private static final int WIDGET_ID_LAY_PAGER = 12;
    private static final int WIDGET_ID_BTN_LIMIT = 13;
    private static final int WIDGET_ID_LAY_LIMIT = 14;
    private static final int WIDGET_ID_LIST_LIMIT = 15;
    private static final int WIDGET_ID_BTN_AVOIDMANAGE2 = 16;

    /**
     * Traffic events along the route, read once in initControls and possibly null; the event page
     * renders routeEventList, and this array only feeds that list and a log line.
     */
    private CldEventInfo[] arrEvnetInfos = null;
    private List<CldEnterpriseWarning> enterpriseInfos = null; // 企业路线信息
    /**
     * Holds enterprise warnings only when a waybill route is active; it is the only source the
     * event page counts and renders.
     */
    private List<CldRouteEventEntity> routeEventList = null; // 企业路线信息和事件信息集合

    private HFViewPagerWidget viewPager;
    /**
     * Fellow users on the route, cast from the user module's result; null is treated as an empty
     * page.
     */
    private ArrayList<CldKFellow> kFellows;

    /**
     * Page index seen before the latest selection, used to work out how many slots the indicator
     * must slide.
     */
    private int lastPosition;
    private HFImageWidget imageScript; // 滚动条控件
    private HMIOnCtrlClickListener listener;
    /**
     * Tab buttons indexed by page (0 limits, 1 events, 2 fellows); selection code marks exactly
     * the button whose index equals the page.
     */
    private HFButtonWidget[] scriptBtn;
    private List<CldLimitInfoBean> limitInfos;
    /**
     * One entry per limit-list group: 1 marks the district row and 0 marks a row backed by
     * limitInfos.
     */
    private int[] mLimitListMap;

    /**
     * True when a district limit with non-empty text exists; set only in setUpLimitListMap and
     * read by getLimitInfo and LimitAdapter, so it stays false until page 0 is built.
     */
    private boolean hasDistrict;

    @Override
    protected String getModeName() {
        return "T1.lay";
    }

    @Override
    protected boolean onInit() {
        initLayers();
        initControls();

        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_PAGER, "layPage", true);
        return false;
    }

    @Override
    protected boolean initControls() {
        // One listener instance serves the bound tab and back buttons and, later, the
        // avoid-management buttons inside pages 0 and 1, so it must exist before the pager adapter
        // runs.
        listener = new HMIOnCtrlClickListener();
        setListener(listener);

        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_LIMIT, "btnMap");
        bindControl(WIDGET_ID_BTN_STROKEEVENTS, "btnList");
        bindControl(WIDGET_ID_BTN_KFRIEND, "btnList1");
        // Button order must match page indices, because selection is set by comparing the array
        // index with the page number.
        scriptBtn = new HFButtonWidget[3];
        scriptBtn[0] = getButton(WIDGET_ID_BTN_LIMIT);
        scriptBtn[1] = getButton(WIDGET_ID_BTN_STROKEEVENTS);
        scriptBtn[2] = getButton(WIDGET_ID_BTN_KFRIEND);
        // The sliding indicator is looked up only in landscape; in portrait imageScript stays null
        // and onPageSelected skips the animation.
        if (!CldModeUtils.isPortraitScreen()) {
            imageScript = (HFImageWidget)findWidgetByName("imgSwitch1");
        }
        // Marks the limit tab as selected before any page change has been reported.
        scriptBtn[0].setSelected(true);
        setOnMessageListener(new HMIOnMessageListener());
        viewPager = (HFViewPagerWidget)CldModeUtils.initControl(WIDGET_ID_PAGER, this,
                "PageControl1", null);
        // Seeds the previous-page index so the first slide is measured from the pager's actual
        // starting item.
        lastPosition = viewPager.getCurrentItem();
        viewPager.getViewPager().setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(final int page) {
                // Signed number of slots moved; going from page 0 to page 2 gives 2, and from page
                // 2 to page 1 gives -1.
                final int intevel = page - lastPosition;
                lastPosition = page;
                if (!CldModeUtils.isPortraitScreen()) {
                    final HFWidgetBound bound = imageScript.getBound();
                    // Slides the indicator horizontally by its own width per slot; with a width of
                    // 120 and a jump of 2 the image moves 240 to the right.
                    Animation anim = new TranslateAnimation(0, bound.getWidth()
                            * intevel, 0, 0);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(200);
                    anim.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A view animation does not move the widget's bound, so on end the
                            // left edge is shifted by the same amount (left 0 plus 2 × 120 gives
                            // 240) to leave the indicator under the new tab.
                            bound.setLeft(bound.getLeft() + intevel
                                    * bound.getWidth());
                            imageScript.setBound(bound);
                            for (int i = 0; i < scriptBtn.length; i++) {
                                scriptBtn[i].setSelected(page == i);
                            }
                        }
                    });
                    // Stops any slide still running from a quick earlier page change before the
                    // new one starts.
                    imageScript.getObject().clearAnimation();
                    imageScript.getObject().startAnimation(anim);
                }
                // Tabs are updated at once in both orientations; in landscape the end callback
                // sets them again after the slide.
                for (int i = 0; i < scriptBtn.length; i++) {
                    scriptBtn[i].setSelected(page == i);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setVisible(true);
        viewPager.setAdapter(new PagerAdapter());

        // The list data for all three pages is read here and kept in fields that the adapters
        // render.
        limitInfos = CldLimitManager.getInstance().getCldLimitInfo();
        enterpriseInfos = CldLimitManager.getInstance().getEnterpriseAlongRouteWarning();

        arrEvnetInfos = CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
        // Enterprise warnings join the event list only for a waybill route; otherwise the list
        // holds traffic events alone.
        if (CldDriveRouteUtil.isWayBillRoute) {
            routeEventList = CldHyRouteUtil.organizeEventInfos(arrEvnetInfos, enterpriseInfos);
        } else {
            routeEventList = CldHyRouteUtil.organizeEventInfos(arrEvnetInfos, null);
        }

        kFellows = (ArrayList<CldKFellow>)CldKNvUser.getInstance()
                .getRouteKFellow();

        CldDistrictLimitInfoBean districtLimit = CldLimitManager.getInstance()
                .getDistrictLimitInfo();
        // A district limit counts only when its description text is non-empty; setUpLimitListMap
        // repeats the same test to set hasDistrict.
        boolean districtLimitNotNull = districtLimit != null
                && !TextUtils.isEmpty(districtLimit.disLimitInfo);

        // Starting page: limits if any limit or district limit exists; else fellows when there are
        // no events and no enterprise warnings; else events. enterpriseInfos is checked here even
        // when it was not merged into routeEventList.
        if ((limitInfos != null && !limitInfos.isEmpty() || districtLimitNotNull)) {
            viewPager.setCurrentItem(0);
        } else if ((arrEvnetInfos == null || arrEvnetInfos.length == 0)
                && (enterpriseInfos == null || enterpriseInfos.isEmpty())) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(1);
        }

        return true;
    }

    /**
     * Shows the list when limitInfos is non-null and has items or a district row, otherwise the
     * empty label; it relies on hasDistrict already being set and refreshes the list in both
     * cases.
     */
    private void getLimitInfo(HFExpandableListWidget list,
            HFLabelWidget lblNoneHistory) {

        if ((limitInfos != null && (!limitInfos.isEmpty() || hasDistrict))) {
            list.setVisible(true);
            lblNoneHistory.setVisible(false);
        } else {
            list.setVisible(false);
            lblNoneHistory.setVisible(true);
        }
        list.notifyDataChanged();

    }

    /**
     * Chooses list or empty label from routeEventList; the list is refreshed only when there is
     * something to show.
     */
    private void getRoadEventInfo(HFExpandableListWidget listCircum,
            HFLabelWidget lblNoneHistory) {

        if (routeEventList == null || routeEventList.size() == 0) {
            listCircum.setVisible(false);
            lblNoneHistory.setVisible(true);
        } else {
            listCircum.setVisible(true);
            lblNoneHistory.setVisible(false);
            listCircum.notifyDataChanged();
        }
    }

    /**
     * For a null or empty fellow list, the list is hidden and the empty label shown only if the
     * list is currently visible; if it is already hidden, neither widget is touched.
     */
    private void getKFellowsInfo(HFExpandableListWidget listKyou,
            HFLabelWidget lblNoneKfriend) {

        if (kFellows == null || kFellows.size() == 0) {
            if (listKyou.getVisible()) {
                listKyou.setVisible(false);
                lblNoneKfriend.setVisible(true);
            }
        } else {
            listKyou.setVisible(true);
            lblNoneKfriend.setVisible(false);
            listKyou.notifyDataChanged();
        }
    }

    /**
     * 获取报料时间描述
     */
    private String getReportTime(long time) {
        // time is in seconds and is scaled by 1000 to milliseconds; a report from the same
        // calendar day as now shows only hour and minute, otherwise the full date and time,
        // followed by the report suffix, e.g. a same-day report at 09:05 becomes "09:05报料".
        String dateTime = "";
        // 获取当前时间
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.CHINA);
        SimpleDateFormat yaerFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat hourFormat = new SimpleDateFormat(
                "HH:mm", Locale.CHINA);

        // Same-day is decided by comparing day strings, not millisecond values, so two times on
        // one date in the device's default time zone give equal strings.
        String yearStr = yaerFormat.format(new Date(time * 1000L));
        String yearStr_ = yaerFormat.format(now);

        if (!TextUtils.isEmpty(yearStr) && !TextUtils.isEmpty(yearStr)) {
            if (yearStr.equals(yearStr_)) {
                dateTime = hourFormat.format(new Date(time * 1000L));
            } else {
                dateTime = dateFormat.format(new Date(time * 1000L));
            }
        }

        if (!TextUtils.isEmpty(dateTime)) {
            return String.format("%s报料", dateTime);
        }
        // A null return makes the caller show the event description without a time.
        return null;
    }

    /**
     * Fixed three pages; each page's widgets are looked up by name inside the supplied layer and
     * wired when it is instantiated, with the page index choosing the list and adapter.
     */
    class PagerAdapter implements HFViewPagerAdapterWidget {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(final View view, final int i) {
            // The supplied view is treated as a layer widget and returned as the page object after
            // its list is set up.
            HFLayerWidget layer = (HFLayerWidget)view;
            if (i == 0) {
                HFExpandableListWidget mLstLimit = (HFExpandableListWidget)CldModeUtils
                        .findWidgetByName(layer, "lstTraffic");
                HFLabelWidget lblNoneHistory1 = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lbllblNoneHistory1");
                HFButtonWidget avoidBtn = (HFButtonWidget)CldModeUtils
                        .findWidgetByName(layer, "btnAvoid2");
                // Gives the found button the id HMIOnCtrlClickListener switches on, so both
                // avoid-management buttons reach the same case.
                avoidBtn.setId(WIDGET_ID_BTN_AVOIDMANAGE2);
                avoidBtn.setOnClickListener(listener);
                // Must run before setAdapter and getLimitInfo, because it sets hasDistrict and
                // mLimitListMap, which the group count, the row binding and the visibility check
                // all read.
                setUpLimitListMap(mLstLimit);
                mLstLimit.setAdapter(new LimitAdapter());
                getLimitInfo(mLstLimit, lblNoneHistory1);
            } else if (i == 1) {
                HFExpandableListWidget mLstCircum = (HFExpandableListWidget)CldModeUtils
                        .findWidgetByName(layer, "lstStrokeEvents");
                HFLabelWidget lblNoneHistory = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblNoneHistory");
                HFButtonWidget avoidBtn = (HFButtonWidget)CldModeUtils
                        .findWidgetByName(layer, "btnAvoid1");
                avoidBtn.setId(WIDGET_ID_BTN_AVOIDMANAGE);
                avoidBtn.setOnClickListener(listener);
                mLstCircum.setAdapter(new HMIMenusAdapter());
                getRoadEventInfo(mLstCircum, lblNoneHistory);
            } else if (i == 2) {
                HFExpandableListWidget mLstKyou = (HFExpandableListWidget)CldModeUtils
                        .findWidgetByName(layer, "lstKyou");
                HFLabelWidget lblNoneKfriend = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblNoneKyou");
                mLstKyou.setAdapter(new HMIKFellowAdapter());
                getKFellowsInfo(mLstKyou, lblNoneKfriend);
            }

            return view;
        }
    }

    /**
     * Builds the group map: three limits plus a district limit give [1, 0, 0, 0], three limits
     * alone give [0, 0, 0], and no limits with no district give an empty map. The map is handed to
     * the list and also drives LimitAdapter.getGroupData.
     */
    private void setUpLimitListMap(HFExpandableListWidget list) {

        CldDistrictLimitInfoBean districtLimit = CldLimitManager.getInstance()
                .getDistrictLimitInfo();

        hasDistrict = districtLimit != null
                && !TextUtils.isEmpty(districtLimit.disLimitInfo);

        // A null limit list counts as zero rows, so a district limit alone still yields a
        // one-entry map.
        int limitCount = limitInfos == null ? 0 : limitInfos.size();
        if (hasDistrict) {
            mLimitListMap = new int[limitCount + 1];
        } else {
            mLimitListMap = new int[limitCount];
        }

        for (int i = 0; i < mLimitListMap.length; i++) {

            if (hasDistrict && i == 0) {
                // 固定行政区域限行为第一行
                mLimitListMap[i] = 1;
            } else {
                mLimitListMap[i] = 0;
            }
        }
        list.setGroupIndexsMapping(mLimitListMap);
        list.notifyDataChanged();
    }

    /**
     * Group-only adapter with no children; the group count is the limit count plus one when
     * hasDistrict is set, matching the length of mLimitListMap.
     */
    private class LimitAdapter implements HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {

            int size = limitInfos == null ? 0 : limitInfos.size();
            size = hasDistrict ? size + 1 : size;

            return size;
        }

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        @Override
        public View getChildData(int arg0, int arg1, View arg2) {
            return null;
        }

        @Override
        public View getGroupData(int arg0, View listItem) {
            HFLayerWidget layer = (HFLayerWidget)listItem;

            // Value 0 is a limit row; the index shifts down by one when the district row takes
            // position 0, so group 2 with a district reads limitInfos.get(1).
            if (mLimitListMap[arg0] == 0) {
                final CldLimitInfoBean limitInfo;
                if (hasDistrict) {
                    limitInfo = limitInfos.get(arg0 - 1);
                } else {
                    limitInfo = limitInfos.get(arg0);

                }

                // A null limit entry produces no row view.
                if (limitInfo == null) {
                    return null;
                }
                HFImageWidget imgTraffic = (HFImageWidget)CldModeUtils
                        .findWidgetByName(layer, "imgTraffic");
                HFLabelWidget lblTraffic = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic4");
                HFLabelWidget lblDistance = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic5");
                HFLabelWidget lblDetail = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic6");

                HFLabelWidget lblTraffic1 = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic");
                HFLabelWidget lblDistance1 = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic2");
                HFLabelWidget lblTime = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic1");
                HFLabelWidget lblDetail1 = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "lblTraffic3");

                HFButtonWidget btnAvoid1 = (HFButtonWidget)CldModeUtils
                        .findWidgetByName(layer, "btnbtnAvoid1");  // 行政区域没有回避
                HFImageWidget imgEnterprise = (HFImageWidget)CldModeUtils
                        .findWidgetByName(layer, "imgEnterprise");
                // If the row layout lacks any expected widget, the row is returned untouched.
                if (imgTraffic == null || lblTraffic == null
                        || lblDetail == null || lblDistance == null
                        || lblTraffic1 == null || lblDetail1 == null
                        || lblTime == null || lblDistance1 == null
                        || btnAvoid1 == null || imgEnterprise == null) {
                    return listItem;
                }

                // The timed layout is used only when the first limit type is 5 and the parsed
                // description has a second part, since desc[1] fills the time label.
                boolean showLimitTime = limitInfo.limitType[0] == 5;
                String[] desc = CldLimitUtils.parseDesc(limitInfo);
                showLimitTime = showLimitTime && desc.length > 1;

                // The enterprise marker is shown for enterprise-sourced limits and hidden for
                // engine-sourced ones; any other origin leaves its visibility as it was.
                if (limitInfo.origin == CldLimitOrigin.CLDENGIN) {
                    CldModeUtils.setWidgetVisible(false, imgEnterprise);
                } else if (limitInfo.origin == CldLimitOrigin.ENTERPRISE) {
                    CldModeUtils.setWidgetVisible(true, imgEnterprise);
                }

                // Exactly one label set is visible: three labels for the plain layout, four for
                // the timed one.
                CldModeUtils.setWidgetVisible(!showLimitTime, lblTraffic,
                        lblDistance, lblDetail);
                CldModeUtils.setWidgetVisible(showLimitTime, lblTraffic1,
                        lblDistance1, lblTime, lblDetail1);

                CldModeUtils.setWidgetDrawable(imgTraffic,
                        CldLimitUtils.getLimitIcon(limitInfo, 1));

                if (showLimitTime) {
                    lblTraffic1.setText(desc[0]);
                    // Distance is blank when zero or negative, else formatted by CldDataFromat.
                    lblDistance1
                            .setText(limitInfo.disToCar > 0 ? CldDataFromat
                                    .formateDis(limitInfo.disToCar) : "");
                    lblTime.setText(desc[1]);
                    lblDetail1.setText(limitInfo.roadName);
                } else {
                    lblTraffic.setText(desc[0]);
                    lblDistance
                            .setText(limitInfo.disToCar > 0 ? CldDataFromat
                                    .formateDis(limitInfo.disToCar) : "");
                    lblDetail.setText(limitInfo.roadName);
                }

                // Each bind installs a listener that captures the current row's limitInfo.
                btnAvoid1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (limitInfo == null) {
                            return;
                        }

                        // While an enterprise route is active the user must confirm leaving it;
                        // that path needs a network connection and shows a toast instead of the
                        // progress dialog.
                        if (CldWayBillRoute.isEnterpriseRouteActive) {
                            CldPromptDialog.createPromptDialog(getContext(),
                                    "回避将不使用企业路线导航?", "回避后将偏离企业路线", "确认", "取消",
                                    new PromptDialogListener() {
                                        @Override
                                        public void onSure() {
                                            if (CldPhoneNet.isNetConnected()) {
                                                CldModeUtils.showToast("正在回避");
                                                doLimitAvoid(limitInfo);
                                            } else {
                                                CldModeUtils.showToast("网络不给力，请检查网络连接");
                                            }
                                        }
                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        } else {
                            // Outside an enterprise route, missing network blocks only an online
                            // route; an offline route is avoided without connectivity, with a
                            // progress shown until the result message arrives.
                            if (!CldPhoneNet.isNetConnected() && CldRoute.isOnlineRoute()) {
                                CldModeUtils.showToast("网络不给力，请检查网络连接");
                            } else {
                                CldProgress.showProgress(R.string.mode_t1_avoid);
                                doLimitAvoid(limitInfo);
                            }
                        }
                    }
                });
            } else {
                // District row: its label names the district of the district limit, and tapping
                // the whole row opens CldModeY7. It reads getDistrictLimitInfo again and expects
                // it to be present, as it was when hasDistrict was set.
                HFLabelWidget Traffic4 = (HFLabelWidget)CldModeUtils
                        .findWidgetByName(layer, "Traffic4");

                String districtName = CldSearchUtils
                        .getDistrictFullName(CldLimitManager.getInstance()
                                .getDistrictLimitInfo().disTrictId, true);

                String districtInfo = getString(
                        R.string.route_t1_limit_district, districtName);

                Traffic4.setText(districtInfo);

                layer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HFModesManager.addMode(CldModeY7.class);
                    }
                });
            }

            return listItem;
        }

    }

    /**
     * Renders routeEventList, whose entries carry either a traffic event or an enterprise warning
     * in routeEvent; rows have no children.
     */
    private class HMIMenusAdapter implements HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // The log reports the raw event count, while the returned group count is the merged
            // list's size, which is larger when enterprise warnings are included.
            CldLog.i("T1", "arrEvnetInfos.length = "
                    + (arrEvnetInfos == null ? 0 : arrEvnetInfos.length));
            int size = routeEventList == null ? 0 : routeEventList.size();
            return size;
        }

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        @Override
        public View getChildData(int arg0, int arg1, View arg2) {
            return null;
        }

        @Override
        public View getGroupData(int arg0, View view) {
            final CldRouteEventEntity cldEventEntity = routeEventList.get(arg0);
            if(cldEventEntity == null) return null; // 实体类为空的时候返回null

            HFLayerWidget layer = (HFLayerWidget)view;
            HFImageWidget imgRoad = (HFImageWidget)CldModeUtils
                    .findWidgetByName(layer, "imgRoad");
            HFLabelWidget lblRoadOpenTO = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblRoadOpenTO");
            HFLabelWidget districtLbl = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblRoadOpenTThree");
            HFLabelWidget distanceLbl = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblRoadOpenTT");
            HFLabelWidget lblDirection = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblDirection");
            HFButtonWidget btnAvoid = (HFButtonWidget)CldModeUtils
                    .findWidgetByName(layer, "btnAvoid");

            // Missing required widgets leave the row as it is.
            if (imgRoad == null || lblRoadOpenTO == null || distanceLbl == null
                    || districtLbl == null || imgRoad == null) {
                return view;
            }

            // 获取对象
            if (cldEventEntity.routeEvent instanceof CldEventInfo) {  // 事件信息
                CldEventInfo cldEventInfo = (CldEventInfo) cldEventEntity.routeEvent;
                int source = cldEventInfo.Source;
                CldEventDesc eventDesc = cldEventInfo.eventDesc;
                if(source == 0) { // 如果是报料事件，显示时间戳
                    // StartTime is passed on as seconds; getReportTime scales it to milliseconds.
                    long dataTime = cldEventInfo.StartTime;
                    String reportTime = getReportTime(dataTime);
                    if (!TextUtils.isEmpty(reportTime)) {
                        lblRoadOpenTO.setText(eventDesc.EventDesc + "(" + reportTime + ")");
                    } else { // 可能返回的是null，有保护
                        lblRoadOpenTO.setText(eventDesc.EventDesc);
                    }
                } else { // 如果系统的事件直接显示事件描述
                    lblRoadOpenTO.setText(eventDesc.EventDesc);
                }
                final int dis = cldEventInfo.Distance;
                // Non-positive distances show an empty label.
                distanceLbl.setText(dis > 0 ? CldDataFromat.formateDis(dis) : "");

                String dirction = CldKclanUtil.getRouteRcEventDesc(cldEventInfo);
                lblDirection.setText(dirction);

                CldLog.d("T1", "DistDesc = " + cldEventInfo.eventDesc.DistDesc);
                CldLog.d("T1", "RoadDesc = " + cldEventInfo.eventDesc.RoadDesc);
                // District and road descriptions are joined with no separator.
                districtLbl.setText(cldEventInfo.eventDesc.DistDesc + cldEventInfo.eventDesc.RoadDesc);
                CldModeUtils.setWidgetDrawable(imgRoad, CldKclanUtil
                        .getRcEventIcon(cldEventInfo, 2, true));
            } else if (cldEventEntity.routeEvent instanceof CldEnterpriseWarning) { // 企业预警
                CldEnterpriseWarning cldEnterpriseWarning = (CldEnterpriseWarning) cldEventEntity.routeEvent;
                lblRoadOpenTO.setText(cldEnterpriseWarning.voiceContent);
                // Warnings have no direction, so the label is cleared rather than left with text
                // from an earlier bind.
                lblDirection.setText("");
                distanceLbl.setText(cldEnterpriseWarning.distance > 0 ? CldDataFromat.formateDis(cldEnterpriseWarning.distance) : "");
                districtLbl.setText(cldEnterpriseWarning.roadName);
                CldModeUtils.setWidgetDrawable(imgRoad, HFModesManager.getDrawable(74530));
            }

            // The avoid button is optional; without it the row is shown but cannot start an avoid.
            if(btnAvoid != null) {
                btnAvoid.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cldEventEntity == null) {
                            return;
                        }

                        // Same confirmation rule as limit rows while an enterprise route is
                        // active.
                        if (CldWayBillRoute.isEnterpriseRouteActive) {
                            CldPromptDialog.createPromptDialog(getContext(), "回避将不使用企业路线导航?",
                                    "回避后将偏离企业路线", "确认", "取消", new PromptDialogListener() {
                                        @Override
                                        public void onSure() {
                                            if (CldPhoneNet.isNetConnected()) {
                                                CldModeUtils.showToast("正在回避");
                                                doEventAvoid(cldEventEntity);
                                            } else {
                                                CldModeUtils.showToast("网络不给力，请检查网络连接");
                                            }
                                        }
                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        } else {
                            // Unlike limit avoidance, event avoidance outside an enterprise route
                            // needs a network connection whether or not the route is online.
                            if (CldPhoneNet.isNetConnected()) {
                                CldProgress.showProgress(R.string.mode_t1_avoid);
                                doEventAvoid(cldEventEntity);
                            } else {
                                CldModeUtils.showToast("网络不给力，请检查网络连接");
                            }
                        }
                    }
                });
            }

            return layer;
        }

    }

    /**
     * Fellow rows show icon, name, average speed, distance and a district name resolved
     * asynchronously; there are no children.
     */
    class HMIKFellowAdapter implements HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            CldLog.i("T1", "kFellows size = " + (kFellows == null ? 0 : kFellows.size()));
            int size = kFellows == null ? 0 : kFellows.size();
            return size;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget layer = (HFLayerWidget)view;
            HFImageWidget imgKyou = (HFImageWidget)CldModeUtils
                    .findWidgetByName(layer, "imgKyou");
            HFLabelWidget lblSpeed = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblSpeed");
            HFLabelWidget lblName = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblName");
            HFLabelWidget lblDistance = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblDistance");
            HFLabelWidget lblNameOf = (HFLabelWidget)CldModeUtils
                    .findWidgetByName(layer, "lblNameOf");
            if (imgKyou == null || lblSpeed == null || lblNameOf == null
                    || lblDistance == null || lblName == null) {
                return view;
            }

            // 获取实体对象(好友)
            final CldKFellow kFellow = kFellows.get(groupPosition);
            // Distance is taken as meters, matching the "米" label below.
            final int distance = kFellow.getDis();
            final long speedAvg = kFellow.getSpeed();

            CldModeUtils.setWidgetDrawable(imgKyou,
                    CldKclanUtil.getKFellowIcon(kFellow));
            lblName.setText(kFellow.getKuName());
            lblSpeed.setText(getString(R.string.mode_t1_ku_list_speed,
                    speedAvg));
            // Under 10 shows a nearby text; under 1000 shows whole meters; from 1000 up the value
            // is shifted three decimal places and rounded half-up to one decimal, so 1250 becomes
            // 1.3 公里 and 1240 becomes 1.2 公里.
            if (distance < 10) {
                lblDistance.setText("附近位置");
            } else {
                BigDecimal b = BigDecimal.valueOf(distance).movePointLeft(3);
                lblDistance.setText(distance < 1000 ? distance + "米"
                        : b.setScale(1, BigDecimal.ROUND_HALF_UP) + "公里");

            }
            // The district label is filled later through a lookup callback.
            setKFellowsArea(kFellow, lblNameOf);
            return view;
        }

    }

    /**
     * 设置好友行政位置
     */
    private void setKFellowsArea(final CldKFellow kFellow,
            final HFLabelWidget lblNameOf) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = kFellow.getX();
        point.y = kFellow.getY();
        // The lookup runs only when offline map data covers the fellow's position; otherwise the
        // label keeps whatever text it had.
        if (CldMapMgrUtil.isOfflineMapExist(point, null)) {
            CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT, point,
                    getContext(), false, new PisitionListener() {
                        @Override
                        public void onPisitionCallBack(PositionInfor mPositionInfor,
                                boolean isSuccessGet) {
                            // The callback writes straight into the label it was given; a failed
                            // lookup clears it.
                            if (isSuccessGet) {
                                String districtName = CldSearchUtils
                                        .getDistrictFullName(
                                                mPositionInfor.districtId,
                                                false);
                                lblNameOf.setText(districtName);
                            } else {
                                lblNameOf.setText("");
                            }
                        }
                    }, false, false);

        }
    }

    class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Tab buttons move the pager to their page and back leaves the mode; both
            // avoid-management buttons open CldModeT3 with a returnTo extra of "A1".
            switch (sender.getId()) {
                case WIDGET_ID_BTN_STROKEEVENTS:
                    viewPager.setCurrentItem(1);
                    break;
                case WIDGET_ID_BTN_KFRIEND:
                    viewPager.setCurrentItem(2);
                    break;
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_LIMIT:
                    viewPager.setCurrentItem(0);
                    break;
                case WIDGET_ID_BTN_AVOIDMANAGE:
                case WIDGET_ID_BTN_AVOIDMANAGE2:
                    final Intent intent = new Intent();
                    intent.putExtra("returnTo", "A1");
                    HFModesManager.addMode(intent, CldModeT3.class);
                    break;
            }
        }
    }

    /**
     *  进行回避事件操作
     *  @param cldEventEntity 实体对象，包含了回避、事件跳转需要的对象
     */
    private void doEventAvoid(CldRouteEventEntity cldEventEntity) {
        // Null input, and any routeEvent type other than the two handled, does nothing.
        if(cldEventEntity == null) {
            return;
        }

        if(cldEventEntity.routeEvent instanceof CldEventInfo) {
            final CldEventInfo info = (CldEventInfo) cldEventEntity.routeEvent;
            // Traffic events are avoided through the TMC helper, while enterprise warnings go
            // through the limit helper below.
            final CldAvoidBean avoidBean = CldDriveRouteUtil
                    .createAvoidBeanByTmc(info);
            CldDriveRouteUtil.avoidRoadByTmc(avoidBean,
                    new IAvoidRoadListner() {
                        @Override
                        public void onAvoidSucess() {
                            // On success the avoid bean is inserted at the front of the shared
                            // avoid list, then the result is posted to HMIOnMessageListener
                            // instead of being handled here.
                            CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                            sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED);
                        }
                        @Override
                        public void onAvoidFail(int code) {
                            CldLog.d("T1", "error code = " + code);
                            // Code -2 gets its own message and toast; any other failure code maps
                            // to the generic failure.
                            if (code == -2) {
                                // 限行回避失败
                                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT);
                            } else {
                                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED);
                            }
                        }
                    });
        } else if(cldEventEntity.routeEvent instanceof CldEnterpriseWarning) {
            final CldEnterpriseWarning enterpriseWarning = (CldEnterpriseWarning) cldEventEntity.routeEvent;
            final CldAvoidBean avoidBean = CldHyRouteUtil.createAvoidBeanbyEnterpriseWarning(enterpriseWarning);
            CldHyRouteUtil.avoidLimit(avoidBean, new IAvoidRoadListner() {// 企业预警的回避
                        @Override
                        public void onAvoidSucess() {
                            CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                            sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED);
                        }

                        @Override
                        public void onAvoidFail(int code) {
                            CldLog.d("T1", "error code = " + code);
                            if (code == -2) {
                                // 限行回避失败
                                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT);
                            } else {
                                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED);
                            }
                        }
                    });
        }
    }

    /**
     * 限行回避操作
     */
    private void doLimitAvoid(final CldLimitInfoBean mLimitInfoBean) {
        // Same result handling as doEventAvoid: prepend the bean on success, map -2 to the limit
        // message and any other code to failure.
        final CldAvoidBean avoidBean = CldHyRouteUtil
                .createAvoidBeanbyLimit(mLimitInfoBean);

        CldHyRouteUtil.avoidLimit(avoidBean, new IAvoidRoadListner() {
            @Override
            public void onAvoidSucess() {
                CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED);
            }

            @Override
            public void onAvoidFail(int code) {
                CldLog.d("T1", "error code = " + code);
                if (code == -2) {
                    // 限行回避失败
                    sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT);
                } else {
                    sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED);
                }

            }
        });
    }

    protected class HMIOnMessageListener implements HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context arg0, Message msg) {
            // Final step of each avoid flow: all three results cancel the progress, even on the
            // enterprise path that showed only a toast; success also posts a map update and leaves
            // the mode, while failures stay here with a toast.
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED:
                    CldLog.i("T1", "avoid succeed");
                    CldProgress.cancelProgress();
                    sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE);
                    HFModesManager.returnMode();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED:
                    CldLog.i("T1", "avoid failed");
                    Toast.makeText(getContext(),
                            R.string.mode_t1_toast_avoid_failed,
                            Toast.LENGTH_SHORT).show();
                    CldProgress.cancelProgress();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT:
                    CldLog.i("T1", "avoid limit");
                    Toast.makeText(getContext(),
                            R.string.mode_t1_toast_avoid_limit,
                            Toast.LENGTH_SHORT).show();
                    CldProgress.cancelProgress();
                    break;
                default:
                    break;
            }

        }

    }
}
