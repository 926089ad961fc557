/*
 * Shows a confirmation screen for ending one delivery task read from the waybill cache, and on
 * confirmation asks the server to set that task to status 4. onInit loads the task, binds the
 * layout widgets, then fills the labels; if no task is cached the screen returns to the previous
 * mode. The click listener drives the rest: the confirm button shows a progress dialog and the
 * status update's callback closes it. Only a zero result code marks the cached list for refresh,
 * leaves this screen and posts a refresh message.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillListUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

/**
 * 	结束运单确认页面
 */
public class CldModeY32 extends BaseHFModeFragment {

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_OVER = WIDGET_ID_BTN_BACK + 1;
    private static final int WIDGET_ID_BTN_CANCEL = WIDGET_ID_BTN_OVER + 1;
    private static final int WIDGET_ID_LBL_TITLE = WIDGET_ID_BTN_CANCEL + 1;
    private static final int WIDGET_ID_LBL_FROM = WIDGET_ID_LBL_TITLE + 1;
    private static final int WIDGET_ID_LBL_NUMBER = WIDGET_ID_LBL_FROM + 1;
    private static final int WIDGET_ID_LBL_PROMPT = WIDGET_ID_LBL_NUMBER + 1;
    private static final int WIDGET_ID_IMG_ASHES = WIDGET_ID_LBL_PROMPT + 1;
    private static final int WIDGET_ID_IMG_OVER = WIDGET_ID_IMG_ASHES + 1;
    // 任务
    private CldSapKDeliveryParam.CldDeliTask mCldDeliTask = null;

    @Override
    protected String getModeName() {
        return "Y32.lay";
    }

    @Override
    protected boolean onInit() {
    	initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_OVER, "btnOver");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_LBL_TITLE, "lblName");
        bindControl(WIDGET_ID_LBL_FROM, "lblFrom");
        bindControl(WIDGET_ID_LBL_NUMBER, "lblNumbers");
        bindControl(WIDGET_ID_LBL_PROMPT, "lblPrompt");
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_IMG_OVER, "imgOver");
        return true;
    }

	/**
	 * Reads the task shared through CldWayBillCacheUtil; with none, it shows a toast and leaves
	 * the mode, but onInit still goes on to the next steps.
	 */
	private void initDatas() {
		mCldDeliTask = CldWayBillCacheUtil.getmCldDeliTask();
		if (mCldDeliTask == null) {
			ToastDialog.showToast(getContext(), "数据不合法");
			HFModesManager.returnMode();
		}

	}
	/**
	 * Returns early when no task was cached, since onInit calls this even after initDatas has left
	 * the mode.
	 */
	private void refreshDatas() {
		if (mCldDeliTask == null) {
			return;
		}
		HFLabelWidget mLableName = getLabel(WIDGET_ID_LBL_TITLE);
		HFLabelWidget lblFrom = getLabel(WIDGET_ID_LBL_FROM);
		HFLabelWidget lblPrompt = getLabel(WIDGET_ID_LBL_PROMPT);
		HFLabelWidget lblNumbers = getLabel(WIDGET_ID_LBL_NUMBER);
		
	 	String mName = mCldDeliTask.taskid +"  (已完成"+ CldWayBillUiUtil.getDoneStatus(mCldDeliTask)+")";	
        // The title is the task id, two spaces and the bracketed done status; starting one past
        // the id skips only the first space, so for a task id T100 (length 4) the span covers
        // index 5, the second space, through the end of the text.
        int start = mCldDeliTask.taskid.length() + 1;
        int end = mName.length();
        // 为完成状态部分着色，设置字体
        SpannableStringBuilder ssb = new SpannableStringBuilder(mName);
        // Both spans use the same range, so only the status part gets the highlight color and the
        // scaled size 24 text, while the task id keeps the label's own style.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9100")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(24)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) mLableName.getObject()).setText(ssb);
        lblFrom.setText(CldWayBillUiUtil.getNameAndTime(mCldDeliTask));
        lblPrompt.setText("结束后，运货单将放入“已结束”的运货单中，72小时后将不可继续运货");
        lblNumbers.setText("您将结束的货运单为:");
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {

            // Dispatches on widget id; the back id, the gray image and cancel only leave the mode
            // without touching the task.
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:
            case WIDGET_ID_IMG_ASHES:
            	HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_OVER: 
            	CldProgress.showProgress("正在加载...");
            	// Requests status 4 for this task with both extra id arguments empty; the progress
            	// shown above stays up until the callback runs.
            	CldWayBillListUtil.updateWayBillTaskStatus(mCldDeliTask.corpid,
            			mCldDeliTask.taskid, "", "", 4,
            			new CldWayBillListUtil.IUICldDeliTaskStatusListener() {
            				@Override
            				public void onUpdateTaskStatus(int resultCode,
            						String corpId, String taskId, int status) {
            					CldProgress.cancelProgress();
            					// On success the cache flag is set before leaving, so the list
            					// screen reloads, and the refresh message and status toast follow;
            					// any other code only goes to dealErrorMsg and the screen stays
            					// open.
            					if (resultCode == 0) {
            						CldWayBillCacheUtil.isNeedRefresh=true;
            						HFModesManager.returnMode();
            						sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_Y24_REFRESH);
            						CldWayBillUiUtil.updateStatusToast(4, mCldDeliTask);
            					} else {
            						CldWayBillUtil.dealErrorMsg(resultCode);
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
     * Installed in initControls; it reads the message id but acts on no message.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            int mmsg = msg.what;
        }
    }

}
