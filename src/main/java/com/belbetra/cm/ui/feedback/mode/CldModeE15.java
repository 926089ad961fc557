/*
 * Lists the roads of a feedback location with a tick button per row, lets the user toggle roads on
 * and off, and saves the ticked positions back to CldFeedbackMgr when the user confirms. onInit
 * calls initControls before initDatas, because initDatas configures lstErro, which initControls
 * looks up. initDatas reads the road type from the intent, loads the roads and any earlier
 * selection from the manager, and builds mRoadFlag so that its indexes line up with mRoadList. The
 * adapter draws each row from those two lists, and a group click flips one flag and refreshes the
 * list. Confirm collects the flagged indexes and stores them under the same road type, and cancel
 * leaves the stored selection unchanged.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;

import java.util.ArrayList;
import java.util.List;

/**
 * E15 反馈地点信息选择道路模式
 */
public class CldModeE15 extends BaseHFModeFragment {
    /**
     * Ids passed to bindControl and matched again in HMIOnCtrlClickListener.onClick to tell cancel
     * from confirm.
     */
    private final int WIDGET_ID_BTN_CANCEL = 1;
    private final int WIDGET_ID_BTN_CONFIRM = 2;

    private HFExpandableListWidget lstErro;// 列表
    /**
     * Replaced in initDatas by the manager's road list, so it can be null from then on, and each
     * use guards for that.
     */
    private List<CldHmiRDBean> mRoadList = new ArrayList<CldHmiRDBean>();// 反馈地点信息道路集合
    private List<CldHmiRDBean> mFeedBackList = new ArrayList<CldHmiRDBean>();// 选择的道路集合
    /**
     * Filled only on confirm with the indexes of ticked roads, then handed to the manager.
     */
    private List<Integer> mFeedBackSelectList = new ArrayList<Integer>();// 选择的道路位置集合
    /**
     * One flag per road at the same index as mRoadList, where true means ticked; the adapter, the
     * group click and confirm all index it by road position.
     */
    private List<Boolean> mRoadFlag = new ArrayList<Boolean>();// 每项标记列表

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();// 控件点击事件

    /**
     * Key that selects which stored selection is read in initDatas and overwritten on confirm; it
     * stays -1 when there is no intent or extra.
     */
    private int mFeedBack_SelectRoadType = -1;

    @Override
    protected String getModeName() {
        return "E15.lay";
    }

    @Override
    protected boolean onInit() {
        // Must run first: initDatas skips all list setup when lstErro is still null.
        initControls();
        initDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        lstErro = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mListener, true, true);
        getButton(WIDGET_ID_BTN_CONFIRM).setText("完成");
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedBack_SelectRoadType = intent.getIntExtra("select_road_type", -1);
        }
        // Positions chosen on an earlier visit for this road type, used to pre-tick rows.
        List<Integer> mSelectRoads = CldFeedbackMgr.getInstance().getFeedBack_SelectRoad(
                mFeedBack_SelectRoadType);// 已经选择的道路位置
        mRoadList = CldFeedbackMgr.getInstance().getFeedBack_Road();
        int len = mRoadList == null ? 0 : mRoadList.size();
        for (int i = 0; i < len; i++) {
            boolean initBl = false;
            // For example, earlier positions [0, 2] with four roads give flags [true, false, true,
            // false].
            if (mSelectRoads != null && mSelectRoads.contains(i)) {
                initBl = true;
            }
            mRoadFlag.add(i, initBl);
        }

        // With no list widget the flags are still built, but the adapter and click listener are
        // never attached.
        if (lstErro != null) {
            resetListErro();
            // One entry per road, each set to 0, passed to the list before the adapter is
            // attached.
            int[] groupIndexsMapping = new int[len];
            for (int i = 0; i < len; i++) {
                groupIndexsMapping[i] = 0;
            }
            lstErro.setGroupIndexsMapping(groupIndexsMapping);
            lstErro.setAdapter(new HMIListAdapter());
            lstErro.notifyDataChanged();
            lstErro.setOnGroupClickListener(new HMIListGroupClickListener());
        }
    }

    private void resetListErro() {
        // 1024 layout units scaled to screen pixels by CldModeUtils.getScaleY, then written into
        // the list's bound.
        int listHeight = CldModeUtils.getScaleY(1024);
        CldLog.p("resetListErro---listHeight--" + listHeight);
        if (lstErro != null) {
            HFWidgetBound listBound = lstErro.getBound();
            listBound.setHeight(listHeight);
            lstErro.setBound(listBound);
        }
    }

    // 列表适配类
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupIndex) {
            // No child rows, so every road is a plain group row.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Same size as mRoadFlag, because initDatas adds one flag per road.
            return mRoadList == null ? 0 : mRoadList.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // The recycled row layer; when it is null nothing is filled and it is returned as is.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (null != layer) {
                HFImageWidget imgStroke = (HFImageWidget) layer.findWidgetByName("imgStroke");
                HFLabelWidget lblLocation = (HFLabelWidget) layer.findWidgetByName("lblLocation");
                HFImageWidget imgListline1 = (HFImageWidget) layer.findWidgetByName("imgListline1");
                HFImageWidget imgListline2 = (HFImageWidget) layer.findWidgetByName("imgListline2");
                HFImageWidget imgMiddleLine = (HFImageWidget) layer.findWidgetByName("imgMiddleLine");
                HFImageWidget imgBottomLine = (HFImageWidget) layer.findWidgetByName("imgBottomLine");

                HFButtonWidget btnTick = (HFButtonWidget) layer.findWidgetByName("btnTick");
                HFImageListWidget imgTick = (HFImageListWidget) layer.findWidgetByName("imgTick");
                HFLabelWidget lblAddress = (HFLabelWidget) layer.findWidgetByName("lblAddress");
                HFLabelWidget lblAddress1 = (HFLabelWidget) layer.findWidgetByName("lblAddress1");
                // Location label hidden by default; it is shown again below only for the first and
                // last rows.
                CldModeUtils.setWidgetVisible(false, lblLocation);
                CldModeUtils.setWidgetVisible(true, lblAddress, lblAddress1, imgListline1,
                        imgListline2, btnTick, imgTick);

                CldHmiRDBean mRDBean = null;
                boolean isSelect = false;
                // An out-of-range index leaves mRDBean null, so the row keeps only the default
                // visibility set above.
                if (-1 < groupIndex && groupIndex < getGroupCount()) {
                    mRDBean = mRoadList.get(groupIndex);
                    isSelect = mRoadFlag.get(groupIndex);
                }
                if (mRDBean != null) {
                    if (btnTick != null) {
                        btnTick.setSelected(isSelect == true);
                    }
                    // The tick button is hidden on the first row, overriding the visible default
                    // set earlier.
                    CldModeUtils.setWidgetVisible(groupIndex != 0, btnTick);
                    if (lblLocation != null) {
                        String name = mRDBean.getItemContent();
                        // An empty item name shows "我的位置" in the location label instead.
                        if (TextUtils.isEmpty(name)) {
                            name = "我的位置";
                        }
                        lblLocation.setText(name);
                        // First and last rows show the location label and hide address and
                        // distance; with four rows, rows 0 and 3 show the location and rows 1 and
                        // 2 show address and distance.
                        if (groupIndex == 0 || groupIndex == getGroupCount() - 1) {
                            lblLocation.setVisible(true);
                        }
                        else {
                            lblLocation.setVisible(false);
                        }
                    }
                    if (lblAddress != null) {
                        lblAddress.setText(mRDBean.getItemContent());
                        if (groupIndex == 0 || groupIndex == getGroupCount() - 1) {
                            lblAddress.setVisible(false);
                        }
                    }
                    // Route length from the bean's route info, turned into display text by
                    // CldDataFromat.formateDis.
                    int distance = mRDBean.getHpRDinfo().lLength;
                    if (lblAddress1 != null) {
                        lblAddress1.setText(CldDataFromat.formateDis(distance));
                        if (groupIndex == 0 || groupIndex == getGroupCount() - 1) {
                            lblAddress1.setVisible(false);
                        }
                    }
                    CldModeUtils.setWidgetDrawable(imgStroke, mRDBean.getIconType());
                    // Only the last row swaps the middle separator for the bottom line image.
                    boolean isBottom = groupIndex == getGroupCount() - 1;
                    CldModeUtils.setWidgetVisible(!isBottom, imgMiddleLine);
                    CldModeUtils.setWidgetVisible(isBottom, imgBottomLine);
                }
            }
            return listItem;
        }
    }

    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int index) {
            // Reads the row's current flag so it can be inverted.
            boolean isSelect = true;
            if (-1 < index && index < mRoadFlag.size()) {
                isSelect = mRoadFlag.get(index);
            }
            mRoadFlag.set(index, !isSelect);
            if (lstErro != null) {
                // Refreshes the list so getGroupData redraws the tick state from the updated flag.
                lstErro.notifyDataChanged();
            }
        }
    }

    // 控件点击
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_CANCEL:
                    // Leaves without saving, so the manager keeps its previous selection for this
                    // road type.
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CONFIRM:
                    // Walks the flags in road order, so positions are saved in ascending order;
                    // flags [false, true, true] save [1, 2].
                    int len = mRoadList == null ? 0 : mRoadList.size();
                    for (int i = 0; i < len; i++) {
                        if (mRoadFlag.get(i)) {
                            mFeedBackList.add(mRoadList.get(i));
                            mFeedBackSelectList.add(i);// 记录选择的道路位置
                        }
                    }
                    // Stored under the road type read in initDatas, so reopening this mode with
                    // the same type pre-ticks these roads.
                    CldFeedbackMgr.getInstance().setFeedBack_SelectRoad(mFeedBackSelectList,
                            mFeedBack_SelectRoadType);
                    HFModesManager.returnMode();
                    break;
            }
        }

    }

}
