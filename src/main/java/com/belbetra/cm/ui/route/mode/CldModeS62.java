/*
 * Shows the public-transit transfer plans between the current start and destination, and lets the
 * user switch to drive or walk routing, re-plan the transit search with another departure-time or
 * plan-mode option, or open one plan's details. onInit hides the two option popups, binds the
 * widgets, then fills mBusLineList from CldBusRouteUtil and places a ListView backed by
 * ModeS62Adapter inside a layer. dealLayerClick opens and closes the time and plan-mode popups,
 * records the last request in showLayerType and repaints the two titles through
 * updataTitleDrawable. Picking an option updates isStartNow or plan_mode, and checkCal re-plans
 * only when they differ from the stored plan. Planning results arrive as messages in
 * HMIOnMessageListener, which reloads the list in place or moves to another mode.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA3;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CldModeS62
 * @Description: 公交路线列表
 * 
 */
public class CldModeS62 extends BaseHFModeFragment implements
        CldProgress.CldProgressListener {
    /** 布局按钮事件 */
    private final int WIDGET_ID_BTN_LEFT              = 1;
    /** 布局按钮事件 */
    private final int WIDGET_ID_BTN_RIGHT             = 2;
    /** 布局控件ID---列表/详情切换按钮 */
    private final int WIDGET_ID_LIST_DETAILS          = 3;
    /**
     * Widget ids are the keys passed to bindControl and bindLayer and matched in the click switch,
     * so each must be distinct; WIDGET_ID_BTN_DIRVE and WIDGET_ID_LIST_DETAILS also double as
     * dealLayerClick request types.
     */
    private final int WIDGET_ID_BTN_DIRVE             = 4;
    private final int WIDGET_ID_BTN_WALK              = 5;                                                                                       // 步行路线布局
    private final int WIDGET_ID_BTN_TIME              = 6;                                                                                       // 规划时间布局
    private final int WIDGET_ID_BTN_SUBWAY            = 7;                                                                                       // 方案切换布局
    private final int WIDGET_ID_LAY_LIST              = 8;                                                                                       // 切换List展示样式
    private final int WIDGET_ID_IMG_ASHES             = 9;                                                                                       // 切换list底部灰色蒙层
    private final int WIDGET_ID_BTN_TIME_NOW          = 10;                                                                                      // 现在出发
    private final int WIDGET_ID_BTN_TIME_ALL          = 11;                                                                                      // 不限时间
    private final int WIDGET_ID_BTN_ROUTE_CLD         = 12;                                                                                      // 智能路线
    private final int WIDGET_ID_BTN_ROUTE_LESSTIME    = 13;                                                                                      // 最少时间
    private final int WIDGET_ID_BTN_ROUTE_LESS_CHANGE = 14;                                                                                      // 最少换乘
    private final int WIDGET_ID_BTN_ROUTE_NOSUBWAY    = 15;                                                                                      // 少走路
    private final int WIDGET_ID_BTN_ROUTE_SUBWAY      = 16;                                                                                      // 不坐地铁
    private final int WIDGET_ID_LBL_MINUTES           = 17;                                                                                      // 顶部显示时间模式计算按钮
    private final int WIDGET_ID_LBL_ROUTE             = 18;                                                                                      // 顶部显示路线方式计算按钮
    private final int WIDGET_ID_LAY_PROMPT            = 19;                                                                                      // 公交转步行提示
    /**
     * The adapter holds the same list instance as mBusLineList, so refreshing that list and
     * calling notifyDataSetChanged is enough to update the rows.
     */
    private ModeS62Adapter                            mS62Adapter;
    private HFLayerWidget                             mListLayer;
    private HFLayerWidget                             mTimeLayer;                                                                                // 选取时间的图层
    private HFLayerWidget                             mRouteLayer;                                                                               // 规划方式的图层
    private ListView                                  mListView;
    private HFImageWidget                             mAshesImage;
    private HMIONCtrlClickListener                    mClickListener                  = new HMIONCtrlClickListener();
    /**
     * Cleared and refilled in place, never reassigned, because the adapter keeps a reference to
     * this exact list.
     */
    private List<TransferPlan>                 mBusLineList                    = new ArrayList<TransferPlan>();
    /**
     * Current departure-time choice; seeded from CldBusLine in initData and compared against the
     * stored value in checkCal.
     */
    private boolean                                   isStartNow;
    /**
     * Plan-mode code; the buttons map to 1, 3, 4, 2 and 6 in dealLayerClick and the click handler,
     * and it is compared with CldBusLine's stored mode before re-planning.
     */
    private int                                       plan_mode;
    /**
     * Last request handed to dealLayerClick: 0 before any call, 1 with the time popup open, 2 with
     * the route popup open, 3 or 4 once both are closed; lets a second tap on the same title close
     * its popup.
     */
    private int                                       showLayerType                   = 0;
    
    @Override
    protected String getModeName() {
        // Layout file this mode is built from.
        return "S62.lay";
    }
    
    @Override
    protected boolean onInit() {
        // Order matters: the popup layers must be fetched before initData runs, because
        // refreshTitle ends in updataTitleDrawable, which reads mTimeLayer and mRouteLayer, and
        // the labels it writes are bound in initControls.
        initLayers();
        initControls();
        initData();
        CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 1);
        // When isBusRouteToWalk reports true for the current endpoints, the prompt layer appears
        // and a delayed task hides it again after 3000 ms.
        if (CldBusRouteUtil.isBusRouteToWalk(sysEnv,
                CldBusRouteUtil.getStart(), CldBusRouteUtil.getDes())) {
            CldModeUtils.setLayerVisible(getCurrentMode(),
                    WIDGET_ID_LAY_PROMPT, true);
            // The Handler is tied to the looper of the thread running onInit, so the hiding task
            // runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CldModeUtils.setLayerVisible(getCurrentMode(),
                            WIDGET_ID_LAY_PROMPT, false);
                }
            }, 3000L);
        }
        // 公交开始导航参数上报
        if(CldNvStatistics.mbSearch){
			CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent","eVerticalSearch_RouteValue");
			}
        CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
        CldStatisticUtils.onRouteResult(2);
        return super.onInit();
    }
    
    @Override
    protected boolean initControls() {
        
        // Routes planning-progress messages to HMIOnMessageListener; without it the list would
        // never refresh after re-planning.
        setOnMessageListener(new HMIOnMessageListener());
        // Default click listener for the controls bound below that do not pass their own.
        setListener(mClickListener);
        bindControl(WIDGET_ID_LBL_MINUTES, "lblMinutes");
        bindControl(WIDGET_ID_LBL_ROUTE, "lblRoute");
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        bindControl(WIDGET_ID_BTN_DIRVE, "btnDrive");
        bindControl(WIDGET_ID_BTN_WALK, "btnWalk");
        // btnAll toggles the time popup and btnAll1 the plan-mode popup, via dealLayerClick types
        // 1 and 2.
        bindControl(WIDGET_ID_BTN_TIME, "btnAll");
        bindControl(WIDGET_ID_BTN_SUBWAY, "btnAll1");
        // 现在出发
        bindControl(WIDGET_ID_BTN_TIME_NOW, "btnChoose");
        // 不限事件
        bindControl(WIDGET_ID_BTN_TIME_ALL, "btnChoose1");
        // 智能方案
        bindControl(WIDGET_ID_BTN_ROUTE_CLD, "btnChoose2");
        // 时间最少
        bindControl(WIDGET_ID_BTN_ROUTE_LESSTIME, "btnChoose3");
        // 换乘最少
        bindControl(WIDGET_ID_BTN_ROUTE_LESS_CHANGE, "btnChoose4");
        // 步行最少
        bindControl(WIDGET_ID_BTN_ROUTE_NOSUBWAY, "btnChoose5");
        // 不坐地铁
        bindControl(WIDGET_ID_BTN_ROUTE_SUBWAY, "btnChoose6");
        // 阴影部分
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener, false,
                true);
        // Kept so dealLayerClick can show the dimming overlay with either popup; it is bound with
        // mClickListener, so tapping it closes both popups.
        mAshesImage = getImage(WIDGET_ID_IMG_ASHES);
        return true;
    }
    
    @Override
    protected boolean initLayers() {
        // Both popups start hidden, so the first updataTitleDrawable paints both titles in the
        // unselected color and icon.
        mRouteLayer = getLayer("layRoute");
        mTimeLayer = getLayer("layTime");
        mTimeLayer.setVisible(false);
        mRouteLayer.setVisible(false);
        bindLayer(WIDGET_ID_LAY_LIST, "layList", false);
        bindLayer(WIDGET_ID_LAY_PROMPT, "layPrompt", false);
        return false;
    }
    
    @Override
    protected boolean onReEnter() {
        // Returning from the detail mode only redraws the rows from the current list; it does not
        // re-read the plans.
        mS62Adapter.notifyDataSetChanged();
        return super.onReEnter();
    }
    
    @Override
    public void onResume() {
        CldStatisticUtils.statisticNaviInit();
        super.onResume();
    }
    
    private void initData() {
        mListLayer = getLayer("layList1");
        // Copies the plans held by CldBusRouteUtil into the shared list before the adapter is
        // created, so the first layout already has rows.
        mBusLineList.addAll(CldBusRouteUtil.getAllBusLine());
        mS62Adapter = new ModeS62Adapter(getContext(), mBusLineList);
        mListView = new ListView(getContext());
        mListView.setDividerHeight(0);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setPadding(0, 0, 0, 20);
        mListView.setCacheColorHint(Color.parseColor("#bdbdbd"));
        mListView.setAdapter(mS62Adapter);
        mListView.setBackgroundColor(Color.parseColor("#bdbdbd"));
        // The ListView is created in code and hosted inside the layout layer layList1, with the
        // same gray used for background and cache hint.
        mListLayer.addView(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A tap stores the chosen plan in CldBusRouteUtil and opens CldModeA3, passing the
                // row index as the "position" extra.
                CldBusRouteUtil.setSelectBusLine(mBusLineList.get(position));
                Intent mIntent = new Intent();
                mIntent.setClass(getContext(), CldModeA3.class);
                mIntent.putExtra("position", position);
                HFModesManager.createMode(mIntent);
            }
        });
        // Initial option state comes from the CldBusLine singleton, so the titles and popup
        // selections start out matching the plan already on screen.
        isStartNow = CldBusLine.getInstance().isStartNowPlan();
        plan_mode = CldBusLine.getInstance().getPlanMode();
        refreshTitle();
    }
    
    private void refreshData() {
        // Clear then addAll on the same instance keeps the adapter's reference valid;
        // notifyDataSetChanged then redraws with the new size plus the trailing row.
        mBusLineList.clear();
        mBusLineList.addAll(CldBusRouteUtil.getAllBusLine());
        mS62Adapter.notifyDataSetChanged();
    }
    
    private void refreshTitle() {
        HFLabelWidget mTimeLable = getLabel(WIDGET_ID_LBL_MINUTES);
        // Time title text follows isStartNow; the route title uses the name CldBusRouteUtil gives
        // for plan_mode.
        if (isStartNow) {
            mTimeLable.setText("现在出发");
        } else {
            mTimeLable.setText("不限时间");
        }
        HFLabelWidget mRouteLabel = getLabel(WIDGET_ID_LBL_ROUTE);
        mRouteLabel.setText(CldBusRouteUtil.getPlanModeName(plan_mode));
        // Repaints title colors and icons for whichever popups are visible at this moment.
        updataTitleDrawable();
    }
    
    /**
     * Type 1 opens the time popup, 2 the plan-mode popup, WIDGET_ID_LIST_DETAILS (3) closes both,
     * WIDGET_ID_BTN_DIRVE (4) refreshes the titles and closes both; other values only update
     * showLayerType. Example: two taps on btnAll give type 1 with showLayerType 0, so the popup
     * opens and showLayerType becomes 1; the second tap finds 1 == 1 and recurses with 3, which
     * hides both popups and leaves showLayerType at 3.
     */
    private void dealLayerClick(int type) {
        HFButtonWidget btnChoose = getButton(WIDGET_ID_BTN_TIME_NOW); // 现在出发
        HFButtonWidget btnChoose1 = getButton(WIDGET_ID_BTN_TIME_ALL); // 不限时间
        HFButtonWidget btnChoose2 = getButton(WIDGET_ID_BTN_ROUTE_CLD); // 智能路线
        HFButtonWidget btnChoose3 = getButton(WIDGET_ID_BTN_ROUTE_LESSTIME); // 最少时间
        HFButtonWidget btnChoose4 = getButton(WIDGET_ID_BTN_ROUTE_LESS_CHANGE); // 最少换乘
        HFButtonWidget btnChoose5 = getButton(WIDGET_ID_BTN_ROUTE_NOSUBWAY); // 最少步行
        HFButtonWidget btnChoose6 = getButton(WIDGET_ID_BTN_ROUTE_SUBWAY); // 少坐地铁
        if (type == 1) {
            // Re-tapping the open popup's title closes it; the recursive call already stores
            // showLayerType and repaints, so this branch returns early.
            if (showLayerType == type) {
                dealLayerClick(WIDGET_ID_LIST_DETAILS);
                return;
            }
            mRouteLayer.setVisible(false);
            mTimeLayer.setVisible(true);
            mAshesImage.setVisible(true);
            // Exactly one of the two time buttons is selected, following isStartNow.
            btnChoose.setSelected(isStartNow);
            btnChoose1.setSelected(isStartNow ? false : true);
        } else if (type == 2) {
            if (showLayerType == type) {
                dealLayerClick(WIDGET_ID_LIST_DETAILS);
                return;
            }
            mRouteLayer.setVisible(true);
            mAshesImage.setVisible(true);
            mTimeLayer.setVisible(false);
            // Only the button whose code equals plan_mode is selected; for example plan_mode 3
            // selects btnChoose3 alone.
            btnChoose2.setSelected(plan_mode == 1);
            btnChoose3.setSelected(plan_mode == 3);
            btnChoose4.setSelected(plan_mode == 4);
            btnChoose5.setSelected(plan_mode == 2);
            btnChoose6.setSelected(plan_mode == 6);
        } else if (type == WIDGET_ID_LIST_DETAILS) {
            mRouteLayer.setVisible(false);
            mTimeLayer.setVisible(false);
            mAshesImage.setVisible(false);
        }
        // 切换了路线或时间重新刷新界面
        else if (type == WIDGET_ID_BTN_DIRVE) {
            // refreshTitle paints while the popup is still visible; the hides below plus the
            // updataTitleDrawable call at the end leave both titles in the unselected style.
            refreshTitle();
            mRouteLayer.setVisible(false);
            mTimeLayer.setVisible(false);
            mAshesImage.setVisible(false);
        }
        // Recorded for every type, including the closing ones, so the next tap on either title
        // opens its popup rather than toggling.
        showLayerType = type;
        updataTitleDrawable();
    }
    
    /**
     * A title whose popup is visible gets green text and the selected icon; otherwise dark gray
     * text and the unselected icon. Time and route titles are checked independently.
     */
    private void updataTitleDrawable() {
        int mSelectColor = Color.parseColor("#00be3a");
        int mUnSelectColor = Color.parseColor("#434343");
        int mSelectImg = 0xADDF;
        int mUnSelectImg = 0xADD4;
        HFLabelWidget mTimeLabel = getLabel(WIDGET_ID_LBL_MINUTES);
        HFImageWidget imgAll = getImage("imgAll");
        ((TextView)mTimeLabel.getObject())
                .setTextColor(mTimeLayer.getVisible() ? mSelectColor
                        : mUnSelectColor);
        CldModeUtils.setWidgetDrawable(imgAll, mTimeLayer.getVisible() ? mSelectImg
                : mUnSelectImg);
        
        HFLabelWidget mRouteLabel = getLabel(WIDGET_ID_LBL_ROUTE);
        HFImageWidget imgAll1 = getImage("imgAll1");
        ((TextView)mRouteLabel.getObject())
                .setTextColor(mRouteLayer.getVisible() ? mSelectColor
                        : mUnSelectColor);
        CldModeUtils.setWidgetDrawable(imgAll1,
                (mRouteLayer.getVisible() ? mSelectImg : mUnSelectImg));
    }
    
    /**
     * The parameters shadow the fields of the same name. A new transit plan is requested only when
     * the time choice or mode differs from what CldBusLine holds, so picking the option already in
     * use closes the popup without planning; the endpoints always come from CldBusLine.
     */
    private void checkCal(boolean isStartNow, int plan_mode) {
        if (isStartNow != CldBusLine.getInstance().isStartNowPlan()
                || plan_mode != CldBusLine.getInstance().getPlanMode()) {
            CldBusRouteUtil.calBusRoute(CldBusLine.getInstance().getStart(),
                    CldBusLine.getInstance().getDestination(), isStartNow,
                    plan_mode);
        }
    }
    
    /**
     * Dispatches clicks by the local widget id assigned in bindControl.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget arg0) {
            switch (arg0.getId()) {
            case WIDGET_ID_BTN_LEFT:
                // Leaves this mode, drops all routes and sets route-plan mode 1 on the mode now
                // current, the same three calls made by the back key when no progress is shown.
                HFModesManager.returnMode();
                CldRouteUtil.clearAllRoute();
                CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
                break;
            case WIDGET_ID_BTN_RIGHT:
                CldRouteUtil.clearAllAndReturn();
                break;
            case WIDGET_ID_BTN_DIRVE:
                // Plans a drive route between the transit endpoints through the cached passed
                // points; the outcome returns as MSG_ID_ROUTE_PLAN_* messages.
                CldDriveRouteUtil.calRoute(CldBusLine.getInstance().getStart(),
                        CldBusLine.getInstance().getDestination(),
                        CldRouteCacheUtil.getPassedList());
                break;
            case WIDGET_ID_BTN_WALK:
                // When isNoWalk reports true only a toast appears; otherwise walk planning starts
                // and answers with MSG_ID_ROUTE_WALK_* messages.
                if (CldWalkRouteUtil.isNoWalk(sysEnv, CldRoute.getStart(),
                        CldRoute.getDestination())) {
                    ToastDialog.showToast(
                            getContext(),
                            getContext().getResources().getString(
                                    R.string.suggest_bus_notto_walk));
                } else {
                    CldWalkRouteUtil.calWalkRoute(CldBusLine.getInstance()
                            .getStart(), CldBusLine.getInstance()
                            .getDestination());
                }
                break;
            case WIDGET_ID_BTN_TIME:
                dealLayerClick(1);
                break;
            case WIDGET_ID_BTN_SUBWAY:
                dealLayerClick(2);
                break;
            case WIDGET_ID_IMG_ASHES:
                dealLayerClick(WIDGET_ID_LIST_DETAILS);
                break;
            case WIDGET_ID_BTN_TIME_NOW:
                // Each option sets its field first, so the following refreshTitle shows the new
                // choice, then closes the popups and lets checkCal decide whether to re-plan.
                isStartNow = true;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            case WIDGET_ID_BTN_TIME_ALL:
                isStartNow = false;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            case WIDGET_ID_BTN_ROUTE_CLD:
                // Example: with plan_mode stored as 3, tapping this sets 1, the title shows mode
                // 1's name, and checkCal sees 1 != 3 and plans again.
                plan_mode = 1;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            case WIDGET_ID_BTN_ROUTE_LESSTIME:
                plan_mode = 3;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            case WIDGET_ID_BTN_ROUTE_LESS_CHANGE:
                plan_mode = 4;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            case WIDGET_ID_BTN_ROUTE_NOSUBWAY:
                plan_mode = 2;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            case WIDGET_ID_BTN_ROUTE_SUBWAY:
                plan_mode = 6;
                dealLayerClick(WIDGET_ID_BTN_DIRVE);
                checkCal(isStartNow, plan_mode);
                break;
            default:
                break;
            }
        }
        
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        
        @Override
        public void OnHandleMessage(Context arg0, Message msg) {
            // Cases are keyed on the message ids in CldModeUtils.CLDMessageId; unknown ids are
            // ignored.
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                CldUiRouteUtil.showCalStartToast(CldModeS62.this);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                // A finished drive plan dismisses the progress, clears the transit route and
                // switches to result mode 0.
                CldProgress.cancelProgress();
                CldBusRouteUtil.clearBusRoute();
                CldUiRouteUtil.changeResultMode(getCurrentMode(), 0);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_SUCCESS:
                // A new transit plan, from an option change or the reverse-route row, reloads the
                // list in place.
                CldProgress.cancelProgress();
                refreshData();
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_FAIL:
                CldUiRouteUtil.showBusFailToast(getContext(), msg);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_START:
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_START:
                CldUiRouteUtil.showCalStartToast(CldModeS62.this);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_SUCESS:
                CldProgress.cancelProgress();
                // A finished walk plan dismisses the progress and opens CldModeA6.
                HFModesManager.createMode(CldModeA6.class);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_FAIL:
                CldUiRouteUtil.showWalkFailToast(getContext(), msg);
                break;
            default:
                break;
            }
        }
        
    }
    
    /**
     * Rows are the transfer plans in list order followed by one extra row for the reverse-route
     * action.
     */
    class ModeS62Adapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context        mContext;
        private List<TransferPlan> mList;
        
        public ModeS62Adapter(Context context, List<TransferPlan> list) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
            this.mList = list;
        }
        
        @Override
        public int getCount() {
            // The extra row is the reverse-route entry at index mList.size(); with no plans the
            // list shows only that row.
            return mList.size() + 1;
        }
        
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Shared holder field, overwritten on each getView call with the holder of the row being
         * built.
         */
        private ViewHolder holder = null;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder as the tag, so lookups are done once per inflated
            // view.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder)convertView.getTag();
            } else {
                holder = new ViewHolder();
                // Inflated with no parent; the ListView attaches the returned view itself.
                convertView = mInflater.inflate(R.layout.s62_listview_item,
                        null);
                holder.route_info = (CustomTextView)convertView
                        .findViewById(R.id.route_info);
                holder.see_opposite = (CustomTextView)convertView
                        .findViewById(R.id.see_opposite);
                holder.route_time_no = (CustomTextView)convertView
                        .findViewById(R.id.route_time_no);
                holder.history_list_first_item = (RelativeLayout)convertView
                        .findViewById(R.id.history_list_first_item);
                holder.route_time_and_distance = (TextView)convertView
                        .findViewById(R.id.route_time_and_distance);
                holder.image_recommend = (CustomTextView)convertView
                        .findViewById(R.id.image_recommend);
                convertView.setTag(holder);
            }
            // 添加view样式
            if (position == mList.size()) {
                // 查看反向路线item
                holder.history_list_first_item.setVisibility(View.GONE);
                // On the trailing row the plan content and label are hidden and only the
                // reverse-route text shows.
                holder.image_recommend.setVisibility(View.GONE);
                holder.see_opposite.setVisibility(View.VISIBLE);
            } else {
                // 公交路线列表item
                holder.history_list_first_item.setVisibility(View.VISIBLE);
                holder.image_recommend.setVisibility(View.VISIBLE);
                holder.see_opposite.setVisibility(View.GONE);
                // Plan rows show the summary from getBusLineInfo, the ride segments built by
                // addRouteInfoItem, and the label when present.
                TransferPlan mCldPtsChangeScheme = mList.get(position);
                holder.route_time_and_distance.setText(CldBusRouteUtil
                        .getBusLineInfo(mCldPtsChangeScheme));
                CldUiRouteUtil.addRouteInfoItem(mContext,
                        holder.route_info, mCldPtsChangeScheme.ridePlan);
                // 存在标签信息的显示标签信息
                if (!CldRouteUtil.isEmpty(mCldPtsChangeScheme.label)) {
                    // A non-empty label becomes the badge text; an empty one hides the badge, so
                    // recycled rows do not keep an old label.
                    holder.image_recommend.setVisibility(View.VISIBLE);
                    holder.image_recommend
                            .setText(mCldPtsChangeScheme.label);
                } else {
                    holder.image_recommend.setVisibility(View.GONE);
                }
                
                // 显示末班车信息
                holder.route_time_no.setVisibility(View.VISIBLE);
                // A result of 1 shows the missed-last-bus warning, 2 hides it, and any other
                // result leaves the view visible as set just above.
                switch (CldBusRouteUtil.isInOperateTime(mList.get(position))) {
                case 1:
                    holder.route_time_no.setVisibility(View.VISIBLE);
                    holder.route_time_no.setText("可能错过末班车");
                    break;
                case 2:
                    holder.route_time_no.setVisibility(View.GONE);
                    break;
                }
            }
            // 查看反向路线
            holder.see_opposite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests a transit plan with start and destination swapped; the result
                    // arrives as MSG_ID_ROUTE_BUS_* and refreshData reloads this list. The
                    // listener is attached on every row but the text is visible only on the
                    // trailing one.
                    CldBusRouteUtil.calBusRoute(CldBusLine.getInstance()
                            .getDestination(), CldBusLine.getInstance()
                            .getStart());
                }
            });
            return convertView;
        }
        
        /**
         * Caches the row's subviews so findViewById runs only when a row is inflated.
         */
        public final class ViewHolder {
            public CustomTextView       route_info;
            public CustomTextView       see_opposite;
            public RelativeLayout history_list_first_item;
            public TextView       route_time_and_distance;
            public CustomTextView       image_recommend;
            public LinearLayout add_road_layout;
            public CustomTextView       route_time_no;
        }
    }
    
    @Override
    protected boolean onClose() {
        // Hides a layer through CldModeUtils before the base close logic runs.
        CldModeUtils.hideALayer();
        return super.onClose();
    };
    
    @Override
    public void onCancel() {
        // Called by CldProgress when the progress is cancelled; stops the route planning in
        // progress.
        CldDriveRouteUtil.cancleRoutePlan();
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1) {
            if (event.eventSubtype == 1) {
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
                // 返回键
                if (keyEvent.keyCode == 4) {
                    // While a progress dialog shows, back cancels planning and the dialog and
                    // stays here; otherwise it leaves the mode as the left button does. Either way
                    // the event is consumed.
                    if (CldProgress.isShowProgress()) {
                        CldDriveRouteUtil.cancleRoutePlan();
                        CldProgress.cancelProgress();
                    } else {
                        HFModesManager.returnMode();
                        CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
                        CldRouteUtil.clearAllRoute();
                    }
                    return true;
                }
            }
        }
        // Events not handled above go to the base fragment.
        return super.onMessageProc(event);
    }
    
}
