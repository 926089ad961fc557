/*
 * Shows the same two-row store view as CldModeY27 from the same layout file, but with the confirm
 * layers visible, the execute layers hidden, and widgets with different names. The store is taken
 * from the cached task detail alone, without intent extras. onInit loads the data before the
 * adapter is attached. The complete button either marks the store done for optype 3 or 4, or
 * leaves and opens mode Y18 in portrait. The adapter and refreshDatas share addHeight and
 * moneyHeight to move the list widgets after row heights change.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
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
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

/**
 * 运单执行
 */
public class CldModeY27_S extends BaseHFModeFragment {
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
     * Store returned by getStoreing for the cached detail; the adapter reads every field from it,
     * and null makes initDatas leave the mode.
     */
    private CldSapKDeliveryParam.CldDeliTaskStore mStoing = null;// 转单数据
    private CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = new CldSapKDeliveryParam.CldDeliTaskDetail();
    /**
     * Height change of the remark label, set in getGroupData; refreshDatas moves widgets only
     * while it is negative.
     */
    private int addHeight = 0;
    /**
     * Height of the hidden cash label once its layer has been shrunk; refreshDatas subtracts it
     * from addHeight.
     */
    private int moneyHeight = 0;

    @Override
    protected String getModeName() {
        return "Y27.lay";
    }

    @Override
    protected boolean onInit() {
        // The data must be loaded before initLayers attaches the adapter, which dereferences
        // mStoing.
        initDatas();
        initControls();
        initLayers();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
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
        this.bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
        this.bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel1");
        this.bindControl(WIDGET_ID_LBL_CONFIRM, "lblConfirm"); // 待确认字样
        return true;
    }

    private void initDatas() {

        // Unlike CldModeY27, no intent extras are needed; a missing store alone triggers the toast
        // and return.
        mStoing = CldWayBillDetailUtil.getStoreing(CldWayBillCacheUtil.getmCldDeliTaskDetail());
        mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        if (null == mStoing) {
            ToastDialog.showToast(getContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
            HFModesManager.returnMode();
        }
    }

    private void refreshDatas() {
        // Same arithmetic as CldModeY27: with addHeight -20, getScaleY(10)=10 and moneyHeight 30,
        // it becomes -40, and the widgets are moved by 40 and -40.
        if (addHeight < 0) {
            addHeight = addHeight + CldModeUtils.getScaleY(10);
            if (moneyHeight != 0) {
                addHeight = addHeight - moneyHeight;
            }
            // Moves the confirm-side image and layer, imgFreight1 and layList1, instead of the
            // execute-side ones.
            CldModeUtils.moveWidgetY(-addHeight, true, false, mListWidget, getImage("imgFreight1"), getLayer("layList1"),
                    getLabel(WIDGET_ID_LBL_CONFIRM));
            CldModeUtils.moveWidgetY(addHeight, false, true, mListWidget, getImage("imgFreight1"), getLayer("layList1"));
        }
        mListWidget.notifyDataChanged();
    }

    @Override
    protected boolean initLayers() {
        // Hides the execute layers and shows the confirm layers, the reverse of CldModeY27.
        this.bindLayer(WIDGET_ID_LAY_EXECUTE, "layExecute", false); // 待执行
        this.bindLayer(WIDGET_ID_LAY_LIST, "layList", false); // 待执行列表
        this.bindLayer(WIDGET_ID_LAY_CONFIRM, "layConfirm", true);
        this.bindLayer(WIDGET_ID_LAY_LIST_DONE, "layList1", true); // 待确认列表
        // The list widget here is lstConfirm, the list inside the confirm layers.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstConfirm");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setPullUpEnable(true);
        mListWidget.setPullDownEnable(false);
        return true;
    }
    
    /**
     * Same unconstrained measurement as in CldModeY27, so that getMeasuredHeight reports the
     * height the label's text needs.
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
     * Registered in initControls, but its switch has no cases, so every message is ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {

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
                // Rereads the cached detail on each click, so the button acts on the current
                // cache.
                CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
                CldSapKDeliveryParam.CldDeliTaskStore mStoring = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
                // Stores with optype 3 or 4 are marked done through updateStoreStatusToDone(2);
                // any other optype leaves this mode directly.
                if (mStoring.optype == 3 || mStoring.optype == 4) {
                    CldWayBillUiUtil.updateStoreStatusToDone(2);
                } else {
                    // 直接返回上一页面
                    HFModesManager.returnMode();
                    // Switches to portrait before creating Y18.
                    CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
                    HFModesManager.createMode(CldNaviCtx.getClass("Y18"));
                }
                break;
            case WIDGET_ID_BTN_CANCEL:
                HFModesManager.returnMode();
                break;
            }
        }
    }

    /**
     * Two groups with no children, filled in the returned view; the widget names carry the 1 and 2
     * suffixes of the confirm layers.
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
                    HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName1");
                    lblName.setText(CldWayUtil.getStoreName(mStoing, true));
                    // area
                    HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea1");
                    lblArea.setText(mStoing.storeaddr);
                    // consignee
                    HFLabelWidget lblConsignee = (HFLabelWidget) layer.findWidgetByName("lblConsignee1");
                    lblConsignee.setText("\u8054\u7cfb\u4eba\uff1a"+mStoing.linkman + "   " + mStoing.linkphone);
                    // cash
                    HFLabelWidget lblCash = (HFLabelWidget) layer.findWidgetByName("lblCash1");
                    // 只有上下货时（optype=3，4）且total_amount=0才校验
                    if (!(mStoing.optype == 3 || mStoing.optype == 4) || mStoing.total_amount != 0) {
                        lblCash.setVisible(true);
                        lblCash.setText(CldWayUtil.getFormatAmount(mStoing.total_amount));
                    } else {
                        // Uses getScaleY(180) as the expected layer height, where CldModeY27 uses
                        // 170; only a layer within getScaleY(15) of it is shrunk by the cash
                        // height.
                        if (Math.abs(layer.getBound().getHeight() - CldModeUtils.getScaleY(180)) < CldModeUtils
                                .getScaleY(15)) {
                            CldFeedbackUtils.setListLayerHeight(true,
                                    layer.getBound().getHeight() - lblCash.getBound().getHeight(), layer);
                            moneyHeight = lblCash.getBound().getHeight();
                        }
                        lblCash.setVisible(false);
                    }

                } else if (groupIndex == 1) {
                    HFLabelWidget lblExplain = (HFLabelWidget) layer.findWidgetByName("lblExplain1");
                    HFLabelWidget lblExplain1 = (HFLabelWidget) layer.findWidgetByName("lblExplain2");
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
                        // The taller of the measured remark and lblExplain2 becomes the layer
                        // height. Example: old 40, measured 90, lblExplain2 60 gives addHeight 50
                        // and layer height 90.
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

}
