/*
 * Shows the screen reached after a waybill delivery succeeds. It loads the cached task detail and
 * its suggested next store, binds the layout's buttons and labels, and fills a two-group
 * expandable list with that store's contact and amount row and its remark row. The first time the
 * remark row renders, it measures the wrapped text, resizes the row and stores the height change
 * in addHeight, then calls refreshDatas, which writes the task counts and shifts widgets by that
 * change. Button clicks go back, open another mode or start a delivery, and the route-plan results
 * arrive as messages in HMIOnMessageListener.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

/**
 * 运货成功
 */
public class CldModeY35 extends BaseHFModeFragment {
    /**
     * The expandable list found by name in initLayers; refreshDatas moves it and refreshes it
     * after the remark row has been measured.
     */
    private HFExpandableListWidget    mListWidget;
    private HMIOnCtrlClickListener    mClickListener    = new HMIOnCtrlClickListener();

    /**
     * Each id is tied to a layout widget name by bindControl in initControls, and the click and
     * refresh code looks widgets up by these ids.
     */
    private static final int        WIDGET_ID_BTN_BACK        = 1;
    private static final int        WIDGET_ID_BTN_CANCEL     = 2;
    private static final int        WIDGET_ID_BTN_DONE        = 3;
    private static final int        WIDGET_ID_BTN_EXAMINE    = 4;
    private static final int        WIDGET_ID_IMG_ASHES        = 5;
    private static final int        WIDGET_ID_LBL_UNDONE    = 6;
    private static final int        WIDGET_ID_LBL_FREIGHT    = 7;
    private static final int        WIDGET_ID_LBL_FREIGHT_NEXT    = 8;
    private static final int        WIDGET_ID_LBL_NEXT        = 9;
    private ListAdapter                mListAdapter;

    private CldSapKDeliveryParam.CldDeliTaskStore        mCldDeliTaskStore;
    /**
     * This empty detail is replaced in initDatas by the cached one before the list or any click
     * handler reads it.
     */
    private CldSapKDeliveryParam.CldDeliTaskDetail        mCldDeliTaskDetail        = new CldSapKDeliveryParam.CldDeliTaskDetail();
    /**
     * Height change of the remark row, which is new height minus layout height. It is set in
     * getGroupData, and refreshDatas only moves widgets when it is negative.
     */
    private int                    addHeight    = 0;
    /**
     * Height of the cash label removed from the store row when the amount is hidden, taken off
     * addHeight in refreshDatas.
     */
    private int                    moneyHeight    = 0;

    @Override
    protected String getModeName() {
        return "Y35.lay";
    }

    @Override
    protected boolean onInit() {
        // Data is loaded first, so mCldDeliTaskStore is set before the adapter attached in
        // initLayers can fill rows from it.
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
    public void onResume() {
        // Each resume clears the waybill-route flag. Only a route-plan success message sets it to
        // true, just before navigation starts.
        CldDriveRouteUtil.isWayBillRoute = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);

        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_BTN_DONE, "btnFreight");
        bindControl(WIDGET_ID_BTN_EXAMINE, "btnExamine");
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_LBL_FREIGHT, "lblFreight", null, false, false);
        bindControl(WIDGET_ID_LBL_NEXT, "lblNext");
        bindControl(WIDGET_ID_LBL_FREIGHT_NEXT, "lblFreight1");
        bindControl(WIDGET_ID_LBL_UNDONE, "lblUndone", null);
        return true;
    }

    /** 数据初始化 **/
    private void initDatas() {
        mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        // The store picked from the detail feeds both list rows and the start-delivery click.
        mCldDeliTaskStore = CldWayBillDetailUtil.getSuggestStore(mCldDeliTaskDetail);
    }

    /** 数据刷新 **/
    private void refreshDatas() {
        // Counts come from the detail. For example, 5 waypoints with 2 undone give done = 3 and
        // the label "继续运货(3/5)". If undone exceeds the total, done is clamped to 0.
        int mUnDoneNum = CldWayBillDetailUtil.getUnDoneNum(mCldDeliTaskDetail);
        int mAllNum = CldWayBillDetailUtil.getWayPointNum(mCldDeliTaskDetail);
        int mDoneNum = mAllNum - mUnDoneNum;
        mDoneNum = mDoneNum < 0 ? 0 : mDoneNum;
        HFLabelWidget lblUndone = getLabel(WIDGET_ID_LBL_UNDONE);
        lblUndone.setText("还有" + mUnDoneNum + "个未完成的货运任务");
        HFLabelWidget lblFreight = getLabel(WIDGET_ID_LBL_FREIGHT_NEXT);
        lblFreight.setText("继续运货(" + mDoneNum + "/" + mAllNum + ")");
        getButton(WIDGET_ID_BTN_CANCEL).setText("暂不运货");
        getButton(WIDGET_ID_BTN_DONE).setText("立即运货");

        mListWidget.notifyDataChanged();
        // Runs only when the remark row shrank. For example, addHeight -40 with getScaleY(10) = 10
        // becomes -30, and a moneyHeight of 20 makes it -50. The widgets are then moved by 50, or
        // by 50 plus the examine button height when nothing is left undone. A second call moves
        // the list group by -50 with other flags.
        if (addHeight < 0) {
            addHeight += CldModeUtils.getScaleY(10);
            if (moneyHeight != 0) {
                addHeight -= moneyHeight;
            }
            CldModeUtils.moveWidgetY(mUnDoneNum == 0 ? -addHeight + getButton(WIDGET_ID_BTN_EXAMINE).getBound().getHeight() : -addHeight,
                    true, false, mListWidget, getImage("imgFreight"), getLayer("layList"), getLabel(WIDGET_ID_LBL_FREIGHT),
                    getLabel(WIDGET_ID_LBL_NEXT), getLabel(WIDGET_ID_LBL_FREIGHT_NEXT));
            CldModeUtils.moveWidgetY(addHeight, false, true, mListWidget, getImage("imgFreight"), getLayer("layList"));
        }

        // The corner style of the freight image depends on whether undone tasks remain (0 when
        // none, 1 otherwise), and the examine button always gets style 2.
        if (mUnDoneNum == 0) {
            CldModeUtils.setCornerListItem(0, (ImageView) getImage("imgFreight").getObject(), false);
        } else {
            CldModeUtils.setCornerListItem(1, (ImageView) getImage("imgFreight").getObject(), false);
        }
        CldModeUtils.setCornerListItem(2, (Button) getButton(WIDGET_ID_BTN_EXAMINE).getObject(), false);
        getButton(WIDGET_ID_BTN_EXAMINE).setText("查看货运单");
        getButton(WIDGET_ID_BTN_EXAMINE).setEnabled(true);
        getImageList("imgExamine").setVisible(true);

    }

    @Override
    protected boolean initLayers() {
        // The list is looked up by layout name, not bound by id, so it is absent from the click
        // listener's ids.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstFreight");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        // Pull-up is enabled and pull-down disabled on the list.
        mListWidget.setPullUpEnable(true);
        mListWidget.setPullDownEnable(false);
        return true;
    }

    /**
     * 测量view的宽、高
     */
    public static void measureView(final View pChild) {
        // 获取childview的布局参数
        ViewGroup.LayoutParams p = pChild.getLayoutParams();

        // A view that was never added to a parent has no layout params, so match-parent width and
        // wrap-content height are assumed.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A positive fixed width gives an exact width spec. Match-parent or wrap-content under a
        // zero unspecified parent leaves the width unconstrained.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        int childHeightSpec;
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only a fixed positive height is
        // enforced. Otherwise the view reports its natural height through getMeasuredHeight.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        pChild.measure(childWidthSpec, childHeightSpec);
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // The ashes image and the cancel button both just return to the previous mode.
            switch (sender.getId()) {
                case WIDGET_ID_IMG_ASHES:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CANCEL:

                    /** 暂不运货 **/
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_EXAMINE:

                    /** 查看货运单 **/
                    HFModesManager.createMode(CldModeY17.class);
                    break;
                case WIDGET_ID_BTN_DONE:


                    /** 立即运货 **/
                    if (CldWayUtil.checkNet()) {
                        CldWayBillUiUtil.clickYunHuo(mCldDeliTaskDetail,mCldDeliTaskStore);
                    }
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
            // The flags are set and the progress dialog closed before the navigation mode is
            // created, and only while the fragment is still attached to an activity.
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                // 路线计算成功，进入导航界面
                if (getActivity() != null) {
                    CldDriveRouteUtil.isWayBillRoute = true;
                    CldRoutePreUtil.setEnterpriseRoute(true);
                    CldProgress.cancelProgress();
                    Intent it = new Intent();
                    it.setClass(getContext(), CldNaviCtx.getClass("A2"));
                    HFModesManager.createMode(it);
                    CldGuideCommentUtils.addRecodeTimes();

                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
            	// A failed plan shows a toast built from the message, then hands the same message
            	// to the waybill failure handling.
            	CldUiRouteUtil.showCalFailToast(getContext(), msg);
                CldWayBillUiUtil.dealCalFail(msg);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
            {
                HFModesManager.returnMode();
                // After leaving this mode, the same message id is sent again with its Integer
                // payload. A payload that is not an Integer is dropped.
                if (msg != null && msg.obj instanceof Integer) {
                	sendMessage(CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE, msg.obj);
                }
            }
              break;
            case CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL:
            {
                HFModesManager.returnMode();
                if (msg != null && msg.obj instanceof Integer) {
                	sendMessage(CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL, msg.obj);
                }
            }
              break;
            case CldModeUtils.CLDMessageId.MSG_ID_CAL_FAIL_TO_SHORT: {
                HFModesManager.returnMode();
                // This mode is left first, then the jump is made with arguments false and 2.
                CldWayBillUiUtil.jumpToY28(false,2);
            }
              break;
            default:
                break;
            }
        }
    }

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // The list always has exactly two groups with no children: group 0 is the store and
            // group 1 is the remark.
            return 2;
        }

        @Override
        public View getGroupData(int groupPosition, View contentView) {
            // A null content view is returned unchanged without filling anything.
            HFLayerWidget layer = (HFLayerWidget) contentView;
            if (layer != null) {
                if (groupPosition == 0) {
                    HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
                    lblName.setText(CldWayUtil.getStoreName(mCldDeliTaskStore, true));

                    HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
                    lblArea.setText(mCldDeliTaskStore.storeaddr);

                    HFLabelWidget lblConsignee = (HFLabelWidget) layer.findWidgetByName("lblConsignee");
                    lblConsignee.setText("联系人：" + mCldDeliTaskStore.linkman + "   " + mCldDeliTaskStore.linkphone);

                    HFLabelWidget lblCash = (HFLabelWidget) layer.findWidgetByName("lblCash");

                    /** 类型为3、4且金额为0的运货点隐藏金额，并缩减列表项高度 **/
                    if ((mCldDeliTaskStore.optype == 3 || mCldDeliTaskStore.optype == 4)
                            && mCldDeliTaskStore.total_amount == 0) {
                        // The row is shrunk only while its height is within getScaleY(15) of
                        // getScaleY(170), so a re-render cannot shrink it twice. For example, at
                        // scale 1 a 170 row loses a 30 label and becomes 140, and |140-170| = 30
                        // fails the check next time.
                        if (Math.abs(layer.getBound().getHeight() - CldModeUtils.getScaleY(170)) < CldModeUtils.getScaleY(15)) {
                            CldFeedbackUtils.setListLayerHeight(true, layer.getBound().getHeight() - lblCash.getBound().getHeight(), layer);
                            moneyHeight = lblCash.getBound().getHeight();
                        }
                        lblCash.setVisible(false);
                    } else {
                        lblCash.setVisible(true);
                        lblCash.setText(CldWayUtil.getFormatAmount(mCldDeliTaskStore.total_amount));
                    }
                } else if (groupPosition == 1) {
                    HFLabelWidget lblExplain = (HFLabelWidget) layer.findWidgetByName("lblExplain");
                    HFLabelWidget lblExplain1 = (HFLabelWidget) layer.findWidgetByName("lblExplain1");
                    String content = mCldDeliTaskStore.storemark;

                    // An empty or null remark is shown as "无".
                    if (TextUtils.isEmpty(content)) {
                        content = "无";
                    }

                    // The tag works as a one-time guard. Measuring, resizing and refreshDatas run
                    // only on the first render, and the remark text is stored as the tag
                    // afterwards.
                    if (null == lblExplain.getTag()) {
                        HFWidgetBound mBound = lblExplain.getBound();
                        int oldHeight = mBound.getHeight();
                        HFModesManager.setMultiLines(lblExplain, content);
                        lblExplain.setText(content);

                        measureView(lblExplain.getObject());
                        // The row takes the larger of the measured remark height and lblExplain1's
                        // height. For example, an old height of 60, a measured height of 40 and
                        // lblExplain1 at 50 give a row of 50 and addHeight -10, which is negative,
                        // so refreshDatas moves widgets.
                        if (lblExplain1.getBound().getHeight() < lblExplain.getObject().getMeasuredHeight()) {
                            addHeight = lblExplain.getObject().getMeasuredHeight() - oldHeight;
                            CldFeedbackUtils.setListLayerHeight(true, lblExplain.getObject().getMeasuredHeight(), layer);
                        } else {
                            addHeight = lblExplain1.getBound().getHeight() - oldHeight;
                            CldFeedbackUtils.setListLayerHeight(true, lblExplain1.getBound().getHeight(), layer);
                        }
                        lblExplain.setTag(content);
                        // In this class refreshDatas is called only here, so the count labels and
                        // button texts are filled once the remark row has been measured.
                        refreshDatas();
                    }
                }
            }
            return contentView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No group has children, so getChildData never has rows to fill and returns the view
            // unchanged.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View contentView) {
            return contentView;
        }
    }
}
