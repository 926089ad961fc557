/*
 * Shows the store currently being worked on in a cached waybill task as a two-row expandable list.
 * Row 0 holds the name, address, contact and amount, and row 1 holds the store remark. onInit runs
 * initDatas, initControls and initLayers in that order, so mStoing and the task detail are loaded
 * before the adapter first reads them. The complete button sends a status update for the store
 * whose id came in the intent extras; on success it updates local statuses and calls startStoring,
 * and the message listener opens mode A2 when route planning succeeds. The adapter and
 * refreshDatas share addHeight and moneyHeight to shift widgets after row heights change.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import java.util.List;

/**
 * 运单执行
 */
public class CldModeY27 extends BaseHFModeFragment {
    private static final int WIDGET_ID_BTN_BACK = 1; // 返回
    private static final int WIDGET_ID_BTN_CANCEL = 7; // 取消
    private static final int WIDGET_ID_BTN_COMPLETE = 6; // 完成
    private static final int WIDGET_ID_IMG_ASHES = 5; // 灰色部分
    private static final int WIDGET_ID_LAY_CONFIRM = 4; // 待确认
    private static final int WIDGET_ID_LAY_EXECUTE = 2; // 待执行
    private static final int WIDGET_ID_LAY_LIST = 3;
    private static final int WIDGET_ID_LAY_LIST_DONE = 4;
    private static final int WIDGET_ID_LBL_CONFIRM = 8; // 待确认字样
    private ListAdapter mListAdapter;
    private HFExpandableListWidget mListWidget;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * Height change of the remark label, set in getGroupData; refreshDatas moves widgets only
     * while it is negative.
     */
    private int addHeight = 0;
    /**
     * Height of the cash label once it has been hidden and its layer shrunk; stays 0 otherwise,
     * and refreshDatas subtracts it from addHeight.
     */
    private int moneyHeight = 0;
    /**
     * Store id taken from the "id" extra; getStoreById matches stores against it, and it stays ""
     * when the extra is absent.
     */
    private String changeStoreId = "";// 转单原始storeid
    /**
     * Store returned by getStoreing for the cached task detail; every list row reads from it, and
     * null makes initDatas show a toast and leave the mode.
     */
    private CldSapKDeliveryParam.CldDeliTaskStore mStoing = null;// 转单数据
    /**
     * Starts as an empty detail and is replaced by the cached detail in initDatas, so the click
     * handler and getStoreById read the cached one.
     */
    private CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = new CldSapKDeliveryParam.CldDeliTaskDetail();

    @Override
    protected String getModeName() {
        // CldModeY27_S loads the same layout file and shows its other layers.
        return "Y27.lay";
    }

    @Override
    protected boolean onInit() {
        // Data must be loaded first, because initLayers attaches the adapter that dereferences
        // mStoing.
        initDatas();
        initControls();
        initLayers();
        return super.onInit();
    }
    
    @Override
    protected boolean onReEnter() {
        // Clears the flag that the route-plan-success message sets, so returning from the
        // navigation mode restores the normal route state.
        CldDriveRouteUtil.isWayBillRoute = false;//恢复导航路径非聚点标识
        return super.onReEnter();
    }
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    protected boolean initControls() {
        this.setOnMessageListener(new HMIOnMessageListener());
        this.setListener(mClickListener);
        this.bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        this.bindControl(WIDGET_ID_BTN_COMPLETE, "btnFreight");
        this.bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        this.bindControl(WIDGET_ID_LBL_CONFIRM, "lblNew"); // 待确认字样
        return true;
    }

    private void initDatas() {
        // mStoing is read only when extras exist, but the task detail is always reread from the
        // cache; a missing bundle or store shows a toast and returns to the previous mode.
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            changeStoreId = mBundle.getString("id", "");
            mStoing = CldWayBillDetailUtil.getStoreing(CldWayBillCacheUtil.getmCldDeliTaskDetail());

        }
        mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        if (null == mBundle || null == mStoing) {
        	ToastDialog.showToast(getContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
            HFModesManager.returnMode();
        }
    }

    private void refreshDatas() {
        // Only a shrink moves widgets. Example: addHeight -20 with getScaleY(10)=10 gives -10;
        // with moneyHeight 30 it gives -40, so the first move gets 40 and the second gets -40.
        if (addHeight < 0) {
            addHeight = addHeight + CldModeUtils.getScaleY(10);
            if (moneyHeight != 0) {
                addHeight = addHeight - moneyHeight;
            }
            CldModeUtils.moveWidgetY(-addHeight, true, false, mListWidget, getImage("imgFreight"), getLayer("layList"),
                    getLabel(WIDGET_ID_LBL_CONFIRM));
            CldModeUtils.moveWidgetY(addHeight, false, true, mListWidget, getImage("imgFreight"), getLayer("layList"));
        }
        // Runs even when nothing moved, so the list redraws with the row heights set in
        // getGroupData.
        mListWidget.notifyDataChanged();
    }

    @Override
    protected boolean initLayers() {
        // The execute layers start visible and the confirm layers hidden, the reverse of
        // CldModeY27_S.
        this.bindLayer(WIDGET_ID_LAY_EXECUTE, "layExecute", true); // 待执行
        this.bindLayer(WIDGET_ID_LAY_LIST, "layList", true); // 待执行列表
        this.bindLayer(WIDGET_ID_LAY_CONFIRM, "layConfirm", false);
        this.bindLayer(WIDGET_ID_LAY_LIST_DONE, "layList1", false); // 待确认列表
        // The adapter is attached here, after initDatas, so its first getGroupData call already
        // has mStoing.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "LstExecute");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setPullUpEnable(true);
        mListWidget.setPullDownEnable(false);
        return true;
    }
    /**
     * Measures a view with no parent constraint so that getMeasuredHeight reports the height its
     * content needs. A zero parent spec is UNSPECIFIED: a fixed layout width is measured exactly,
     * while match_parent and wrap_content widths are left unbounded. The height is exact when the
     * layout gives a positive height and unbounded otherwise.
     */
    public static void measureView(View pChild){ 
        ViewGroup.LayoutParams p = pChild.getLayoutParams(); 
        if(p == null){ 
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        } 
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight=p.height;
        int childHeightSpec = 0;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        pChild.measure(childWidthSpec, childHeightSpec);
        
    }

    /**
     * Handles route-planning results that arrive after the complete button starts the store
     * update.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // Leaves this mode before opening Y28, so Y28 is not stacked on top of it.
            case CldModeUtils.CLDMessageId.MSG_ID_CAL_FAIL_TO_SHORT:
                HFModesManager.returnMode();
                CldWayBillUiUtil.jumpToY28(false, 2);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                // Acts only while the fragment is still attached to an activity.
                if (null != CldModeY27.this.getActivity()) {
                    CldDriveRouteUtil.isWayBillRoute = true;
                    CldRoutePreUtil.setEnterpriseRoute(true);
                    // Dismisses the progress before switching to the A2 mode.
                    CldProgress.cancelProgress();
                    Intent it = new Intent();
                    it.setClass(CldModeY27.this.getContext(), CldNaviCtx.getClass("A2"));
                    HFModesManager.createMode(it);
                    CldGuideCommentUtils.addRecodeTimes();
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                // Shows the failure toast, then passes the same message to dealCalFail.
                CldUiRouteUtil.showCalFailToast(CldModeY27.this.getContext(), msg);
                CldWayBillUiUtil.dealCalFail(msg);
                break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_COMPLETE:
                // Copies corpid, taskid and the current store into finals so the asynchronous
                // callback uses the values from the moment of the click.
                final String corpid = mCldDeliTaskDetail.corpid;
                final String taskid = mCldDeliTaskDetail.taskid;
                final CldSapKDeliveryParam.CldDeliTaskStore mStoring = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
                CldUiRouteUtil.showCalStartToast(null);
                // Sends status 1 for the store matched by changeStoreId, together with the waybill
                // of the store currently in progress.
                CldWayBillDetailUtil.updateStoreStatus(corpid, taskid, getStoreById(), 1, mStoring.waybill,
                        new CldKDeliveryAPI.ICldDeliTaskStoreStatusListener() {

                            @Override
                            public void onUpdateTaskStoreStatus(int errCode, String ucsid, String status,
                                    String taskfinishtime, int waybill) {
                                // errCode 0 marks the cache for refresh. The finished store
                                // becomes local status 3 and the target store status 1 before
                                // startStoring runs, so startStoring sees the updated states.
                                if (errCode == 0) {
                                    CldWayBillCacheUtil.isNeedRefresh = true;
                                    // 取下一个货点之前更新状态
                                    CldWayBillDetailUtil.updateLocalStoreStatus(mStoring, 3);
                                    CldWayBillDetailUtil.updateLocalStoreStatus(getStoreById(), 1);
                                    CldWayBillDetailUtil.startStoring(corpid, taskid, getStoreById());
                                } else {
                                    // On any non-zero code the progress is dismissed and
                                    // dealErrorMsg handles the code; local statuses stay
                                    // unchanged.
                                    CldProgress.cancelProgress();
                                    CldWayBillUtil.dealErrorMsg(errCode);
                                }
                            }
                        });

                break;
            case WIDGET_ID_BTN_CANCEL:
                HFModesManager.returnMode();
                break;
            }
        }
    }

    /**
     * Two groups with no children; getGroupData fills the view it is given and returns that same
     * view.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public View getChildData(int groupIndex, int ChildIndex, View view) {
            return view;
        }

        @Override
        public View getGroupData(int groupIndex, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            if (layer != null) {
                if (groupIndex == 0) {
                    // Name
                    HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
                    lblName.setText(CldWayUtil.getStoreName(mStoing, true));
                    // area
                    HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
                    lblArea.setText(mStoing.storeaddr);
                    // consignee
                    HFLabelWidget lblConsignee = (HFLabelWidget) layer.findWidgetByName("lblConsignee");
                    lblConsignee.setText("\u8054\u7cfb\u4eba\uff1a"+mStoing.linkman + "   " + mStoing.linkphone);
                    // cash
                    HFLabelWidget lblCash = (HFLabelWidget) layer.findWidgetByName("lblCash");
                    // 只有上下货时（optype=3，4）且total_amount=0才校验
                    if (!(mStoing.optype == 3 || mStoing.optype == 4) || mStoing.total_amount != 0) {
                        lblCash.setVisible(true);
                        lblCash.setText(CldWayUtil.getFormatAmount(mStoing.total_amount));
                    } else {
                        // The layer is shrunk by the cash label's height only when its height is
                        // within getScaleY(15) of getScaleY(170); moneyHeight then records that
                        // height for refreshDatas.
                        if (Math.abs(layer.getBound().getHeight() - CldModeUtils.getScaleY(170)) < CldModeUtils
                                .getScaleY(15)) {
                            CldFeedbackUtils.setListLayerHeight(true,
                                    layer.getBound().getHeight() - lblCash.getBound().getHeight(), layer);
                            moneyHeight = lblCash.getBound().getHeight();
                        }
                        lblCash.setVisible(false);
                    }

                } else if (groupIndex == 1) {
                    HFLabelWidget lblExplain = (HFLabelWidget) layer.findWidgetByName("lblExplain");
                    HFLabelWidget lblExplain1 = (HFLabelWidget) layer.findWidgetByName("lblExplain3");
                    String content = mStoing.storemark;
                    if (TextUtils.isEmpty(content)) {
                        // An empty or null remark gets a fixed placeholder text so the label is
                        // never blank.
                        content = "\u65e0";
                    }
                    // 设置备注内容
                    if (lblExplain.getTag() == null) {
                        lblExplain.setTag(content);
                        HFWidgetBound mBound = lblExplain.getBound();
                        int oldHeight = mBound.getHeight();
                        HFModesManager.setMultiLines(lblExplain, content, new HFBaseWidget[0]);
                        lblExplain.setText(content);
                        measureView(lblExplain.getObject());// 调用measureView方法将组件的高度重新设置成能容纳下所有字符串
                        // The taller of the measured remark and lblExplain3 becomes the layer
                        // height. Example: old 40, measured 90, lblExplain3 60 gives addHeight 50
                        // and layer height 90; measured 30 gives addHeight 20 and layer height 60.
                        if (lblExplain1.getBound().getHeight() < lblExplain.getObject().getMeasuredHeight()) {
                            addHeight = lblExplain.getObject().getMeasuredHeight() - oldHeight;
                            CldFeedbackUtils.setListLayerHeight(true, lblExplain.getObject().getMeasuredHeight(), layer);
                        } else {
                            addHeight = lblExplain1.getBound().getHeight() - oldHeight;
                            CldFeedbackUtils.setListLayerHeight(true, lblExplain1.getBound().getHeight(), layer);
                        }
                        // Applies addHeight and redraws the list.
                        refreshDatas();
                    }
                }
            }
            return view;
        }
    }

    /**
     * Linear scan for the first store whose storeid equals changeStoreId; TextUtils.equals treats
     * two nulls as equal, and the method returns null when nothing matches.
     */
    private CldSapKDeliveryParam.CldDeliTaskStore getStoreById() {
        List<CldSapKDeliveryParam.CldDeliTaskStore> mStoreList = mCldDeliTaskDetail.store;
        for (int i = 0; i < mStoreList.size(); i++) {
            CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = mStoreList.get(i);
            if (TextUtils.equals(mCldDeliTaskStore.storeid, changeStoreId)) {
                return mCldDeliTaskStore;
            }
        }
        return null;
    }

}
