/*
 * Shows the current stop of the cached delivery task: a two-row expandable list (store details,
 * then store remark), progress labels, and buttons to pause, finish or view the waybill. onInit
 * reads the cached task and intent extras, binds the widgets, then attaches the list adapter. The
 * remark row measures its text and calls refreshDatas, which reads addHeight and moneyHeight to
 * shift widgets in portrait. Pausing runs a prompt dialog, then a server update, then
 * cancelSuccess, which updates local state, may end navigation, and leaves this mode. With
 * isAutoDismiss set, a delayed handler message leaves the mode after 8 seconds unless it is
 * restarted or removed.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillListUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

public class CldModeY28 extends BaseHFModeFragment {
    /**
     * Set in initLayers. refreshDatas calls notifyDataChanged on it, so refreshDatas only works
     * once the list widget has been found.
     */
    private HFExpandableListWidget mListWidget;

    private ListAdapter mListAdapter;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * These IDs tie layout names to widgets through bindControl in initControls, and the click
     * switch compares against them.
     */
    private final static int WIDGET_ID_BTN_BACK = 1;
    private final static int WIDGET_ID_BTN_CANCEL = 2;
    private final static int WIDGET_ID_BTN_DONE = 3;
    private final static int WIDGET_ID_BTN_EXAMINE = 4;
    private final static int WIDGET_ID_IMG_ASHES = 5;
    private final static int WIDGET_ID_LBL_UNDONE = 6;
    private final static int WIDGET_ID_LBL_FREIGHT = 7;
    private final static int WIDGET_ID_LBL_FREIGHT_NEXT = 8;
    private final static int WIDGET_ID_LBL_NEXT = 9;
    /**
     * Replaced in initDatas by the cached task detail. The adapter, the labels and the cancel flow
     * all read their store and count data from it.
     */
    private CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = new CldSapKDeliveryParam.CldDeliTaskDetail();
    private boolean isPortrait = true;
    /**
     * Read from the "isAutoDismiss" extra. Only when it is true do resetSendMessage and
     * dealCancelWayBill touch the 8-second FINISH_MODE timer.
     */
    private boolean isAutoDismiss = false;
    /**
     * Read from the "type" extra, defaulting to 2. A value of 1 disables the examine button and
     * makes cancelSuccess return to a named mode.
     */
    private int mEnterType = 2;
    /**
     * Set by the remark row to the new row height minus the label's original height. refreshDatas
     * shifts widgets only when this is negative, that is, when the row shrank.
     */
    private int addHeight = 0;
    /**
     * Height of the cash label when it is hidden for a zero amount on op types 3 and 4.
     * refreshDatas subtracts it so the shift also covers that removed space.
     */
    private int moneyHeight = 0;

    @Override
    protected String getModeName() {
        return "Y28.lay";
    }

    @Override
    protected boolean onInit() {
        // 禁止该界面旋转
        CldModeUtils.enableChangeOration(this, false);
        // Data is loaded before the controls and list are set up because the adapter reads
        // mCldDeliTaskDetail when it draws rows.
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
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending auto-return so it cannot fire while the screen is paused. onResume
        // does not post it again.
        mY28Handler.removeMessages(FINISH_MODE);
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_BTN_DONE, "btnFreight");
        bindControl(WIDGET_ID_BTN_EXAMINE, "btnExamine");
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_LBL_FREIGHT, "lblFreight");
        // The two "next" labels are bound only in portrait, with extra arguments that the other
        // bindings do not pass.
        if (CldModeUtils.isPortraitScreen()) {
            bindControl(WIDGET_ID_LBL_NEXT, "lblNext", null, false, false);
            bindControl(WIDGET_ID_LBL_FREIGHT_NEXT, "lblFreight1", null, false, false);
        }
        bindControl(WIDGET_ID_LBL_UNDONE, "lblUndone", null);
        return true;
    }

    /**
     * Restarts the 8000 ms countdown to FINISH_MODE. Removing the old message first means only one
     * return can be pending. It does nothing unless isAutoDismiss is set.
     */
    protected void resetSendMessage() {
        if (isAutoDismiss) {
            mY28Handler.removeMessages(FINISH_MODE);
            mY28Handler.sendEmptyMessageDelayed(FINISH_MODE, 8000L);
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_CANCEL:
                    // Each network action first checks connectivity and does nothing when the
                    // check fails.
                    if (CldWayUtil.checkNet()) {
                        dealCancelWayBill();
                    }
                    break;

                case WIDGET_ID_BTN_DONE:
                    if (CldWayUtil.checkNet()) {
                        // Re-reads the cached detail into a local that shadows the field, so the
                        // latest cached current store is checked.
                        CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
                        CldSapKDeliveryParam.CldDeliTaskStore mStoring = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
                        if (mStoring.optype == 3 || mStoring.optype == 4) {
                            // 类型为3、4的点直接修改状态为完成
                            CldWayBillUiUtil.updateStoreStatusToDone(mEnterType);
                        } else {
                            // For other op types, this mode is left, the screen is forced to
                            // portrait, and Y18 opens with mEnterType passed as "isNavi".
                            HFModesManager.returnMode();

                            // 切换为竖屏
                            CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);

                            Intent mY18Intent = new Intent(getContext(), CldNaviCtx.getClass("Y18"));
                            mY18Intent.putExtra("isNavi", mEnterType);
                            HFModesManager.createMode(mY18Intent);
                        }
                    }
                    break;

                case WIDGET_ID_BTN_EXAMINE:
                    // Type-1 entries cannot open the waybill view. refreshDatas also disables this
                    // button for them.
                    if (mEnterType != 1) {
                        HFModesManager.createMode(CldModeY17.class);
                    }
                    break;

                case WIDGET_ID_IMG_ASHES:
                    HFModesManager.returnMode();
                    break;

                default:
                    break;
            }
        }
    }

    private void initDatas() {
        isPortrait = CldModeUtils.isPortraitScreen();
        mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        // Extras are optional. Without them isAutoDismiss stays false and mEnterType stays 2.
        Bundle mBundle = this.getIntent().getExtras();

        if (mBundle != null) {
            isAutoDismiss = mBundle.getBoolean("isAutoDismiss", false);
            if (isAutoDismiss) {
                // This check relies on isAutoDismiss having been set on the line above, because
                // resetSendMessage tests the field.
                resetSendMessage();
            }
            mEnterType = mBundle.getInt("type", 2);
        }
    }

    /**
     * Counts shown on screen: the current stop is added to the undone count and left out of the
     * done count. For example, 5 waypoints with 2 undone give "还有3个…" and done 5−2−1 = 2, shown as
     * "(2/5)". A negative done count is clamped to 0.
     */
    private void refreshDatas() {
        int mUnDoneNum = CldWayBillDetailUtil.getUnDoneNum(mCldDeliTaskDetail);
        int mAllNum = CldWayBillDetailUtil.getWayPointNum(mCldDeliTaskDetail);
        int mDoneNum = mAllNum - mUnDoneNum - 1;
        if (mDoneNum < 0) {
            mDoneNum = 0;
        }

        HFLabelWidget lblUndone = getLabel(WIDGET_ID_LBL_UNDONE);
        lblUndone.setText("还有" + (mUnDoneNum + 1) + "个未完成的货运任务");
        HFLabelWidget lblFreight = getLabel(WIDGET_ID_LBL_FREIGHT);
        lblFreight.setText("正在运货(" + mDoneNum + "/" + mAllNum + ")");
        mListWidget.notifyDataChanged();

        if (isPortrait) {
            // Runs only when the remark row shrank. Adding scaled 10 and subtracting moneyHeight
            // changes the shift. For example, −40 + 10 − 20 = −30. Because refreshDatas is called
            // only from the first binding of the remark label, this shift is applied once per
            // label.
            if (addHeight < 0) {
                addHeight += CldModeUtils.getScaleY(10);
                if (moneyHeight != 0) {
                    addHeight -= moneyHeight;
                }
                // With no other undone stops, the first move also adds the examine button's height
                // to the negated shift.
                if (mUnDoneNum == 0) {
                    int moveHeight = (-addHeight) + getButton(WIDGET_ID_BTN_EXAMINE).getBound().getHeight();
                    CldModeUtils.moveWidgetY(moveHeight, true, false, mListWidget, getImage("imgFreight"), getLayer("layList"), getLabel(WIDGET_ID_LBL_FREIGHT));
                } else {
                    CldModeUtils.moveWidgetY((-addHeight), true, false, mListWidget, getImage("imgFreight"), getLayer("layList"), getLabel(WIDGET_ID_LBL_FREIGHT));
                }
                CldModeUtils.moveWidgetY(addHeight, false, true, mListWidget, getImage("imgFreight"), getLayer("layList"));
            }

            // Corner style 0 is used when this is the last stop and style 1 when others remain.
            // The examine button always gets style 2.
            if (mUnDoneNum == 0) {
                CldModeUtils.setCornerListItem(0, (ImageView) this.getImage("imgFreight").getObject(),
                        false);
            } else {
                CldModeUtils.setCornerListItem(1, (ImageView) this.getImage("imgFreight").getObject(), false);
            }

            CldModeUtils.setCornerListItem(2, (Button) this.getButton(WIDGET_ID_BTN_EXAMINE).getObject(), false);
        } else {
            ((ImageView) this.getImage("imgFreight").getObject()).setBackgroundResource(R.drawable.pro_corner_item_with_c);
        }

        // Entry type 1 blanks and disables the examine button and hides its image. Any other type
        // restores them.
        if (mEnterType == 1) {
            this.getButton(WIDGET_ID_BTN_EXAMINE).setText("");
            this.getButton(WIDGET_ID_BTN_EXAMINE).setEnabled(false);
            this.getImageList("imgExamine").setVisible(false);
        } else {
            this.getButton(WIDGET_ID_BTN_EXAMINE).setText("查看货运单");
            this.getButton(WIDGET_ID_BTN_EXAMINE).setEnabled(true);
            this.getImageList("imgExamine").setVisible(true);
        }
    }

    /**
     * Supplies two fixed groups and no children. Group 0 shows the current store's name, address,
     * contact and amount. Group 1 shows the store remark and resizes its row.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (layer != null) {
                // The current store is looked up again on every row binding, so the rows follow
                // changes to the detail.
                CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
                if (groupIndex == 0) {
                    HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");

                    lblName.setText(CldWayUtil.getStoreName(mCldDeliTaskStore, true));
                    HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
                    lblArea.setText(mCldDeliTaskStore.storeaddr);
                    HFLabelWidget lblConsignee = (HFLabelWidget) layer.findWidgetByName("lblConsignee");
                    lblConsignee.setText("联系人：" + mCldDeliTaskStore.linkman + "   " + mCldDeliTaskStore.linkphone);
                    HFLabelWidget lblCash = (HFLabelWidget) layer.findWidgetByName("lblCash");
                    // 类型为3、4且金额为0时不显示金额
                    if(((mCldDeliTaskStore.optype == 3)
                            || (mCldDeliTaskStore.optype == 4))
                            && (mCldDeliTaskStore.total_amount == 0)){
                        // The row is shrunk only when its height is within scaled 15 of scaled
                        // 170, so later bindings of an already shrunk row do not shrink it again.
                        // For example, a 170 row with a 30 cash label becomes 140, and moneyHeight
                        // becomes 30.
                        if(( Math.abs(layer.getBound().getHeight() - CldModeUtils.getScaleY(170)) < CldModeUtils.getScaleY(15))){
                            int height = layer.getBound().getHeight() - lblCash.getBound().getHeight();
                            CldFeedbackUtils.setListLayerHeight(true, height,layer);
                            moneyHeight = lblCash.getBound().getHeight();
                        }
                        lblCash.setVisible(false);
                    }else{
                        lblCash.setVisible(true);
                        lblCash.setText(CldWayUtil.getFormatAmount(mCldDeliTaskStore.total_amount));
                    }
                } else if (groupIndex == 1) {
                    HFLabelWidget lblExplain = (HFLabelWidget) layer.findWidgetByName("lblExplain");
                    HFLabelWidget lblExplain1 = (HFLabelWidget) layer.findWidgetByName("lblExplain1");
                    String content = mCldDeliTaskStore.storemark;
                    // A null or empty remark is shown as "无".
                    if (TextUtils.isEmpty(content)) {
                        content = "无";
                    }
                    // The tag marks the label as already sized, so the measure, resize and refresh
                    // steps run only on its first binding. This stops refreshDatas, whose
                    // notifyDataChanged rebinds the rows, from repeating the work.
                    if (lblExplain.getTag() == null) {
                        lblExplain.setTag(content);
                        HFWidgetBound mBound = lblExplain.getBound();
                        int oldHeight = mBound.getHeight();
                        HFBaseWidget[] widgets = new HFBaseWidget[0];
                        HFModesManager.setMultiLines(lblExplain, content, widgets);
                        lblExplain.setText(content);

                        // Measures the wrapped text with no height limit, giving its full content
                        // height.
                        measureView(lblExplain.getObject());
                        // The row takes the larger of the measured text height and lblExplain1's
                        // height. For example, with an old height of 100, text measuring 60 and
                        // lblExplain1 at 80, the row becomes 80 and addHeight becomes −20.
                        if (lblExplain1.getBound().getHeight() < lblExplain.getObject().getMeasuredHeight()) {
                            addHeight = lblExplain.getObject().getMeasuredHeight() - oldHeight;
                            CldFeedbackUtils.setListLayerHeight(true, lblExplain.getObject().getMeasuredHeight(), layer);
                        } else {
                            addHeight = lblExplain1.getBound().getHeight() - oldHeight;
                            CldFeedbackUtils.setListLayerHeight(true, lblExplain1.getBound().getHeight(), layer);
                        }
                        refreshDatas();
                    }
                }
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex,
                                 View listItem) {
            return listItem;
        }
    }

    @Override
    protected boolean initLayers() {
        // Looks up the layout's list and attaches the adapter. Pulling up is enabled and pulling
        // down is disabled.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstFreight");

        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setPullUpEnable(true);
        mListWidget.setPullDownEnable(false);
        return true;
    }

    /**
     * While the prompt is open the auto-return timer is stopped, and choosing cancel restarts it.
     * On the last store, confirming pauses the whole waybill with cancelStore(1). Otherwise only
     * the current stop is paused with cancelStore(0).
     */
    private void dealCancelWayBill() {
        if (isAutoDismiss) {
            mY28Handler.removeMessages(FINISH_MODE);
        }
        if (CldWayBillDetailUtil.isLastStore(mCldDeliTaskDetail)) {
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "确认暂停运货?",
                    "当前为此运货单最后一个运货任务，本次操作将暂停运货单，可在等待运货的运货单中找到，72小时后将不可继续运货",
                    "暂停运货", "关闭", new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            cancelStore(1);
                        }

                        @Override
                        public void onCancel() {
                            resetSendMessage();
                        }
                    });
        } else {
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确认暂停当前运货任务?",
                    "确认", "取消", new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            cancelStore(0);
                        }

                        @Override
                        public void onCancel() {
                            resetSendMessage();
                        }
                    });
        }
    }

    /**
     * Captures the current store before the request so that the same store is updated locally when
     * the callback runs. Mode 1 sends task status 3 for the waybill, and any other mode sends
     * store status 3. Both callbacks close the progress dialog. On errCode 0 they call
     * cancelSuccess; on any other code they restart the timer and show the error.
     */
    private void cancelStore(final int mStype) {
        String corpid = mCldDeliTaskDetail.corpid;
        String taskid = mCldDeliTaskDetail.taskid;
        final CldSapKDeliveryParam.CldDeliTaskStore mStoring = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
        CldProgress.showProgress("正在加载...");

        if (mStype == 1) {
            CldWayBillListUtil.updateWayBillTaskStatus(corpid, taskid, "", "",
                    3, new CldWayBillListUtil.IUICldDeliTaskStatusListener() {
                        @Override
                        public void onUpdateTaskStatus(int errCode,
                                                       String paramString1, String paramString2, int paramInt2) {
                            CldProgress.cancelProgress();
                            if (errCode == 0) {
                                cancelSuccess(mStoring, mStype);
                            } else {
                                resetSendMessage();
                                CldWayBillUtil.dealErrorMsg(errCode);
                            }
                        }
                    });
        } else {
            CldWayBillDetailUtil.updateStoreStatus(corpid, taskid, mStoring, 3,
                    "", new CldKDeliveryAPI.ICldDeliTaskStoreStatusListener() {

                        @Override
                        public void onUpdateTaskStoreStatus(int errCode,
                                                            String arg1, String arg2, String arg3, int arg4) {
                            CldProgress.cancelProgress();
                            if (errCode == 0) {
                                cancelSuccess(mStoring, mStype);
                            } else {
                                resetSendMessage();
                                CldWayBillUtil.dealErrorMsg(errCode);
                            }
                        }
                    });
        }
    }

    /**
     * Marks the cache as needing a refresh and sets the store's local status to 3. When the whole
     * waybill was paused, it also updates the local waybill state and shows finishcount/total in a
     * toast.
     */
    private void cancelSuccess(CldSapKDeliveryParam.CldDeliTaskStore mStoring, int mStype) {
        CldWayBillCacheUtil.isNeedRefresh = true;
        CldWayBillDetailUtil.updateLocalStoreStatus(mStoring, 3);
        if (mStype == 1) {
            CldWayBillListUtil.updateLocalWayBillState(CldWayBillCacheUtil.getmCldDeliTaskDetail(),
                    3);
            String mDone = mCldDeliTaskDetail.finishcount + "/" + mCldDeliTaskDetail.total;
            ToastDialog.showToast(HFModesManager.getContext(), "已暂停运货单 (完成" + mDone + ")");
        }

        int type;
        // If navigation is active, it is force-ended, the screen returns to portrait, and all
        // routes are cleared. That case and entry type 1 both choose type 1; every other case
        // chooses type 2.
        if (CldGuide.isInNaviStatus()) {
            type = 1;

            CldGuider guider = CldGuide.getNavigator();
            if (guider != null) {
                Bundle b = new Bundle();
                b.putBoolean("isAppIntnet", true);
                guider.forceEndNavigation(b);
            }

            if (!CldModeUtils.isPortraitScreen()) {
                //横屏需要退出横屏
                CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
            }
            CldRouteUtil.clearAllRoute();
        } else if (mEnterType == 1) {
            type = 1;
        } else {
            type = 2;
        }
        // Type 1 returns to the mode named by getReturnMode, or to "A" when that name is empty.
        // Type 2 goes back by one mode only.
        if (type == 1) {
            String mName = CldWayBillUiUtil.getReturnMode();
            CldLog.i("cldlog cp---", "mReturn Mode Name =" + mName);
            if (!CldRouteUtil.isEmpty(mName)) {
                HFModesManager.returnToMode(mName);
            } else {
                HFModesManager.returnToMode("A");
            }
        } else {
            HFModesManager.returnMode();
        }

        // The chosen type is sent along with the cancel message, so modes that receive it know
        // which exit path was taken.
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL, type, null);
    }

    /**
     * When Y18 reports done or cancel, this mode returns first. An Integer payload is then passed
     * on under the same message ID.
     */
    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
                    HFModesManager.returnMode();
                    if (msg != null && msg.obj instanceof Integer) {
                        sendMessage(CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE, msg.obj);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL:
                    HFModesManager.returnMode();
                    if (msg != null && msg.obj instanceof Integer) {
                        sendMessage(CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL, msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Measures a view outside of layout so getMeasuredHeight can be read right away. A view
     * without layout params is treated as match-parent width and wrap-content height.
     */
    public static void measureView(View pChild) {
        ViewGroup.LayoutParams p = pChild.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With an unspecified parent spec of size 0, a non-negative width becomes an exact width.
        // Match-parent or wrap-content becomes unspecified.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive layout height is used exactly. Otherwise the height is unspecified, so the
        // view reports its full content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        pChild.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Message ID for the auto-return. It is posted by resetSendMessage and removed in onPause and
     * dealCancelWayBill.
     */
    private static final int FINISH_MODE = 1;
    /**
     * Handles the delayed FINISH_MODE message by returning from this mode. Other message IDs are
     * ignored.
     */
    Handler mY28Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_MODE:
                    HFModesManager.returnMode();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
