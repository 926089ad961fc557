/*
 * Shows a computed driving or walking route one section at a time on the map, and lets the user
 * step between sections with buttons or horizontal swipes. onInit loads the section list for the
 * preview type, picks the starting index from intent extras, binds the widgets and shows that
 * section. hmi_gvp_position is the shared cursor: handleNextAndLast moves it,
 * updateNextPreviousBtnStatus reads it, and it is passed to CldDriveRouteUtil.setCurentSelect.
 * onResume switches hot-spot drawing on and onPause restores the saved flag and clears the
 * selection with -1. Subclasses supply updataContent to fill in the details of one section.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldBaseRDBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRDBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public abstract class CldModeBaseA21 extends BaseHFModeFragment {

    /**
     * Intent extra key read in initData to choose the car (0) or walk (1) section list; when
     * absent, the car list is used.
     */
    public static final String EXTRA_PERVIEW = "perviewType";

    public static final int    TYPE_PERVIEW_CAR   = 0;
    public static final int    TYPE_PERVIEW_WALK  = 1;

    /**
     * Ids given to bindControl and matched in HMIOnCtrlClickListener; BTN_ON steps to the previous
     * section, BTN_NEXT to the next.
     */
    protected final int        WIDGET_ID_BTN_LEFT = 1;                    // 返回按钮
    protected final int        WIDGET_ID_BTN_ON   = 2;                    // 上一个按钮
    protected final int        WIDGET_ID_BTN_NEXT = 3;                    // 下一个按钮
    protected final int        WIDGET_ID_LBL_NAME = 4;                    // 道路名
    protected final int        WIDGET_ID_IMG_STROKE = 5;                    // 推荐路线图标
    protected final int        WIDGET_ID_IMG_BGSTROKE = 6;                  // 推荐路线按钮背景图
    protected final int        WIDGET_ID_LBL_DISTANCE = 7;                  // 剩余距离
    protected final int        WIDGET_ID_LBL_STROKE = 8;                  // 推荐路线文本

    protected int              perviewType;
    protected HFMapWidget      mMapWidget;
    protected HMIOnCtrlClickListener mClickListener        = new HMIOnCtrlClickListener();            // 按钮点击监听
    protected GestureDetector  mGestureDetector;
    protected HPSysEnv mSysEnv;                  // 底层环境变量接口
    protected Resources        mResources;
    protected HPMapView         mMapView          = null;                                              // 地图对象实例
    /**
     * Filled once in initData from either route source; roadNums caches its size and
     * hmi_gvp_position indexes into it.
     */
    protected List<CldBaseRDBean>         rdLst;
    /**
     * Index of the section on screen; handleNextAndLast keeps it between 0 and roadNums - 1.
     */
    protected int hmi_gvp_position = 0;                                                                                                                                      // 当前位置
    protected int roadNums;// 道路数

    protected String getModeName() {
        String modeLayout = "A21.lay";
        return modeLayout;
    }

    @Override
    protected boolean onInit() {
        // initData must run first so rdLst and hmi_gvp_position exist, and initMapView must set
        // mMapWidget before onUpdate uses it.
        initData();
        initMapView();
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        // Content and button states are set only when the route has at least one section; the
        // selected route is drawn either way.
        if(roadNums >0){
            updataContent(rdLst.get(hmi_gvp_position));
            updateNextPreviousBtnStatus();
            CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, perviewType);
            CldDriveRouteUtil.showSectionRoute(this, hmi_gvp_position, rdLst.get(hmi_gvp_position));
            onUpdate();
        }

        CldDriveRouteUtil.drawSelectRoute();

        return super.onInit();
    }

    /**
     * Renders one section into the bound widgets; called from onInit and after every step in
     * handleNextAndLast.
     */
    protected abstract void updataContent(CldBaseRDBean cldHmiRDBean);

    protected boolean initLayers() {

        HFLayerWidget layToolbar = getLayer("layToolbar");
        // 声明手势检测器
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean res = true;
                float differenceX = e1.getX() - e2.getX();
                float differenceY = e1.getY() - e2.getY();
                // A horizontal fling must travel more than 20dp at over 500dp per second to count
                // as a step.
                final int FLING_MIN_DISTANCE = CldModeUtils.dip2px(20);
                final int FLING_MIN_VELOCITY = CldModeUtils.dip2px(500);

                // Example: a drag from x=300 to x=100 gives differenceX 200, so a fast leftward
                // swipe that is wider than it is tall goes to the next section and a rightward one
                // goes back.
                if (Math.abs(differenceX) > Math.abs(differenceY)
                        && Math.abs(differenceX) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    if (differenceX > 0) {
                        handleNextAndLast(ACTIONTYPE.NEXT);
                    }else{
                        handleNextAndLast(ACTIONTYPE.PREVIOUS);
                    }
                } else {
                    // Flings that are vertical, short or slow fall through to the default
                    // listener's result.
                    res = super.onFling(e1,e2,velocityX,velocityY);
                }
                return res;
            }
        });

        // Touches on the toolbar layer go to the gesture detector, so swipes there step through
        // sections.
        layToolbar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // 空的点击监听
        View.OnClickListener noClickListener = new View.OnClickListener(){
            public void onClick(View v) {
           }
        };

        // 设置空的点击事件
        layToolbar.setOnClickListener(noClickListener);
        HFLayerWidget layTitlebar = getLayer("layTitlebar");
        layTitlebar.setOnClickListener(noClickListener);

        return false;
    }

    @Override
    protected boolean onReEnter(){
        // Redraws the map and scale each time the mode is entered again.
        onUpdate();
        return super.onReEnter();
    }
    @Override
    public void onResume() {
        // Re-marks the current section as selected, saves the previous hot-spot flag in isDraw,
        // then forces hot-spot drawing on with the "drive_select_route" group visible.
        CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, perviewType);
        isDraw = CldHotSpotManager.getInstatnce().isDrawHotSpot;
        CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("drive_select_route", true);
        CldKclanUtil.initTmcSwitch(this);
        onUpdate();
        super.onResume();
    }
    
    /**
     * Hot-spot drawing flag as it was before onResume, written back by onPause.
     */
    protected boolean isDraw = false;
    @Override
    public void onPause() {
        CldHotSpotManager.getInstatnce().isDrawHotSpot = isDraw;
        CldHotSpotManager.getInstatnce().removeHotSpotGroup("drive_select_route");
        // -1 clears the section selection while the mode is hidden.
        CldDriveRouteUtil.setCurentSelect(-1, perviewType);
        onUpdate();
        super.onPause();
    }

    protected void initData() {
        mResources = getContext().getResources();
        mMapView = sysEnv.getMapView();
        perviewType = getIntent().getIntExtra(EXTRA_PERVIEW, TYPE_PERVIEW_CAR);

        // Both sources are copied into one base-type list so the rest of the class treats car and
        // walk sections alike; any other perviewType leaves it empty.
        rdLst = new ArrayList<CldBaseRDBean>();
        if(perviewType == TYPE_PERVIEW_CAR){
            List<CldHmiRDBean> lst = CldDriveRouteUtil.getRDLst(getContext(),true);
            for(CldHmiRDBean routeDetailInfo : lst){
                 rdLst.add(routeDetailInfo);
            }
        }else if(perviewType == TYPE_PERVIEW_WALK){
             List<CldWalkRDBean> lst = CldWalkRouteUtil.getWalkInfoList(getContext(),true);
             for(CldWalkRDBean routeDetailInfo : lst){
                  rdLst.add(routeDetailInfo);
             }
        }
        roadNums = rdLst.size();
        // Starts at the first section unless the extras below choose another.
        hmi_gvp_position = 0;
        HFLabelWidget mTitleWidget = getLabel("lblTitle");
        // 参数获取
        if (getIntent().getExtras() != null) {
            String name = getIntent().getExtras().getString("name");
            // 设置标题
            if (CldRouteUtil.isEmpty(name)) {
                mTitleWidget.setText("驾车方案");
            } else {
                mTitleWidget.setText(name);
            }
            // "type" defaults to 1 when absent, which means start at the first section.
            int type = getIntent().getExtras().getInt("type", 1);
            if (type == 1) { // 1.起点；2.路线列表；其他.终点
                hmi_gvp_position = 0;
            } else if(type ==2){
                // clickIndex falls back to 1 when absent; an index past the last section shows the last.
                hmi_gvp_position = Math.min(getIntent().getExtras().getInt("clickIndex", 1), roadNums - 1);
            }else { 
                // Any other type, for example 3, opens at the last section.
                hmi_gvp_position = roadNums - 1;
            }

        }
    }

    @Override
    protected boolean initControls() {
        // 段落
        bindControl(WIDGET_ID_LBL_STROKE, "lblStroke");
        bindControl(WIDGET_ID_IMG_STROKE, "imgStroke");

        // The click listener is set before the common controls are bound with the same listener.
        setListener(mClickListener);
        // 绑定公共控件
        CldModeUtils.initCommonControls(this, mClickListener);

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_ON, "btnOn");
        bindControl(WIDGET_ID_BTN_NEXT, "btnNext");
        bindControl(WIDGET_ID_LBL_NAME, "lblName", null, false, false);
        bindControl(WIDGET_ID_IMG_BGSTROKE, "imgBGStroke", null, false, false);
        bindControl(WIDGET_ID_LBL_DISTANCE, "lbDistance", null, false, false);
        return false;
    }

    protected void initMapView() {
            mMapWidget = getMapWidget();
            if (mMapWidget != null) {
                // When a map widget exists, its map view replaces the one taken from sysEnv in
                // initData.
                mMapView = mMapWidget.getMapView();
                mMapView.setCursorMode(1);
        }
        mMapWidget.update(true);
        // mSysEnv is later passed to the common click handler.
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
    }

    /**
     * Action codes for handleNextAndLast; NEXT is 1 and PREVIOUS is 0.
     */
    protected class ACTIONTYPE {
        public final static int NEXT = 1;
        public final static int PREVIOUS = 0;
    }

    /**
     * 切换到上一个或下一个路段
     */
    protected void handleNextAndLast(int actionType) {
        // Stepping stops at either end without redrawing; an action value other than 0 or 1 moves
        // nothing but still refreshes the current section.
        if (1 == actionType) {
            if (hmi_gvp_position >= roadNums - 1) {
                return;
            }
            hmi_gvp_position++;
        } else if (actionType == ACTIONTYPE.PREVIOUS) {
            if (hmi_gvp_position == 0) {
                return;
            }
            hmi_gvp_position--;
           
        }
        // After a move: render the section, mark it selected, show it on the map, then redraw.
        CldBaseRDBean mCldHmiRDBean = rdLst.get(hmi_gvp_position);
        updataContent(mCldHmiRDBean);
        CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, perviewType);
        CldDriveRouteUtil.showSectionRoute(this, hmi_gvp_position, rdLst.get(hmi_gvp_position));
        onUpdate();
        // Example: with 3 sections, pressing next at index 1 moves to index 2, the last one, so
        // the "last" tip is shown; pressing next again returns early with no tip.
        if (hmi_gvp_position == 0 && actionType == ACTIONTYPE.PREVIOUS) {
            Toast.makeText(getActivity(), mResources.getString(R.string.mode_a7_toast_tips_first),
                Toast.LENGTH_SHORT).show();
        } else if (hmi_gvp_position == roadNums - 1 && actionType == ACTIONTYPE.NEXT) {
            Toast.makeText(getActivity(), mResources.getString(R.string.mode_a7_toast_tips_last),
                Toast.LENGTH_SHORT).show();
        }
        updateNextPreviousBtnStatus();
        CldDriveRouteUtil.drawSelectRoute();

    }

    /**
     * A scale change or the end of a map move redraws the selected route; a map update message
     * refreshes the map widget.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_SCAL_CHANGE:
                    CldDriveRouteUtil.drawSelectRoute();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                    mMapWidget.update(true);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVE_END:
                    CldDriveRouteUtil.drawSelectRoute();
                    break;
            }
        }
    }
    
    /**
     * Sets the enabled and selected states of the previous and next buttons from the position.
     * Example with 3 sections: index 0 disables previous, index 2 disables next, index 1 enables
     * both.
     */
    private void updateNextPreviousBtnStatus() {
        HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_ON);
        HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_NEXT);
        // maxNum is the list size, the same value as roadNums.
        int maxNum = rdLst.size();
        if (hmi_gvp_position == 0 && maxNum > 1) {
            xqBtn.setEnabled(false);
            htBtn.setEnabled(true);
            xqBtn.setSelected(true);
            htBtn.setSelected(false);
        } else if (hmi_gvp_position == maxNum - 1) {
            // With a single section both buttons are disabled and both are marked selected.
            if (maxNum == 1) {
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
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        public void onClick(HFBaseWidget sender) {

            // The shared handler gets each click first; only ids it does not handle reach the
            // switch below.
            if (!CldModeUtils.onCommClickHandler(CldModeBaseA21.this, sender.getId(), mSysEnv, mResources,
                getApplication())) {
                switch (sender.getId()) {
                    case WIDGET_ID_BTN_ON:
                        handleNextAndLast(ACTIONTYPE.PREVIOUS);
                        break;
                    case WIDGET_ID_BTN_NEXT:
                        handleNextAndLast(ACTIONTYPE.NEXT);
                        break;
                    case WIDGET_ID_BTN_LEFT:
                        // Back clears the selection and redraws before returning to the previous
                        // mode.
                        CldDriveRouteUtil.setCurentSelect(-1, perviewType);
                        onUpdate();
                        HFModesManager.returnMode();
                        break;

                    default:
                        break;
                }

            }
        }
    }
    
    /**
     * Refreshes the map widget and redraws the scale before the base update.
     */
    protected boolean onUpdate() {
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        return super.onUpdate();
    }
}
