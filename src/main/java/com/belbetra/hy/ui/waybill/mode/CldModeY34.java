/*
 * Shows the start screen for navigating to one store of the task in progress, picked by the
 * waybill number passed in the launching intent. initDatas matches that number against the cached
 * task detail's stores and leaves the mode if the task, detail or store is missing. The continue
 * button sends status 1 for the task and, on success, updates the local waybill state and the
 * selected store's status. Route-plan results reach HMIOnMessageListener: success marks the route
 * as a waybill route and opens the A2 mode, failure leaves the screen and reports the error.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillListUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import java.util.List;

/**
 * 运单导航启动页面
 */
public class CldModeY34 extends BaseHFModeFragment {

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_CANCEL = WIDGET_ID_BTN_BACK + 1;
	private static final int WIDGET_ID_BTN_GOON = WIDGET_ID_BTN_CANCEL + 1;
	private static final int WIDGET_ID_LBL_NAME = WIDGET_ID_BTN_GOON + 1;
	private static final int WIDGET_ID_LBL_AREA = WIDGET_ID_LBL_NAME + 1;
	private static final int WIDGET_ID_IMG_ASHES = WIDGET_ID_LBL_AREA + 1;
	// 任务详情
	private CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = new CldSapKDeliveryParam.CldDeliTaskDetail();
	// 选中的
	private CldSapKDeliveryParam.CldDeliTaskStore mSelCldDeliTaskStore = null;
	// 任务
	private CldSapKDeliveryParam.CldDeliTask mCldDeliTask = null;

	@Override
	protected String getModeName() {
		return "Y34.lay";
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
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
		bindControl(WIDGET_ID_BTN_GOON, "btnFreight");
		bindControl(WIDGET_ID_LBL_NAME, "lblName");
		bindControl(WIDGET_ID_LBL_AREA, "lblArea");
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
		return true;
	}
	/**
	 * Clears the waybill-route flag each time this screen resumes; it is set to true again only
	 * after a successful route plan below.
	 */
	@Override
	public void onResume() {
		CldDriveRouteUtil.isWayBillRoute = false;
		super.onResume();
	}
	/**
	 * Builds the selection from three sources: the task in progress, the cached detail, and the
	 * eWayBill extra, which stays empty when the intent has no extras.
	 */
	private void initDatas() {
		mCldDeliTask = CldWayBillUiUtil.getDoingCldDeliTask();
		mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
		String eWayBill = "";
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			eWayBill = mBundle.getString("eWayBill", "");
		}
		if (mCldDeliTaskDetail != null) {
			List<CldSapKDeliveryParam.CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
			for (int i = 0; i < mList.size(); i++) {
				CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
				// Comparing from eWayBill means a store with a null waybill never matches; the
				// first equal store wins and the loop stops.
				if (eWayBill.equals(mCldDeliTaskStore.waybill)) {
					mSelCldDeliTaskStore = mCldDeliTaskStore;
					break;
				}
			}
		}
		// Any missing piece leaves the mode, yet onInit still calls refreshDatas, which checks
		// only the task.
		if ((mCldDeliTask == null) || (mCldDeliTaskDetail == null)
				|| (mSelCldDeliTaskStore == null)) {
			HFModesManager.returnMode();
		}
	}

	private void refreshDatas() {
		if (mCldDeliTask == null) {
			return;
		}
		HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_NAME);
		HFLabelWidget lblArea = getLabel(WIDGET_ID_LBL_AREA);
		// The done status is bracketed right after the task id with no styling, and the area label
		// shows the company name.
		lblName.setText(mCldDeliTask.taskid+"("+CldWayBillUiUtil.getDoneStatus(mCldDeliTask)+")");
		lblArea.setText(mCldDeliTask.corpname);
	}

	@Override
	protected boolean initLayers() {
		return true;
	}

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {

			switch (sender.getId()) {
				case WIDGET_ID_BTN_CANCEL:
				case WIDGET_ID_IMG_ASHES:
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_GOON:// 开始导航
					CldUiRouteUtil.showCalStartToast(null);
					// Sends status 1 with the detail's company and task ids first and the running
					// task's ids second; on success no progress is cancelled here, that happens in
					// the route-plan success branch.
					CldWayBillListUtil.updateWayBillTaskStatus(
							mCldDeliTaskDetail.corpid, mCldDeliTaskDetail.taskid,
							mCldDeliTask.corpid, mCldDeliTask.taskid, 1,
							new CldWayBillListUtil.IUICldDeliTaskStatusListener() {

								@Override
								public void onUpdateTaskStatus(int resultCode,
										String corpId, String taskId,
										int status) {
									if (resultCode == 0) { 
										// 更新任务列表、内存、提醒地方
										CldWayBillCacheUtil.isNeedRefresh=true;
										// The local state is updated from the detail freshly read
										// from the cache, while chageStoreStatus uses the detail's
										// ids and the store chosen in initDatas.
										CldWayBillListUtil.updateLocalWayBillState(CldWayBillCacheUtil.getmCldDeliTaskDetail(), 1);
										CldWayBillUiUtil.chageStoreStatus(mCldDeliTaskDetail.corpid,
												mCldDeliTaskDetail.taskid,
												"",mSelCldDeliTaskStore);//运单状态
									} else {
										CldProgress.cancelProgress();
										CldWayBillUtil.dealErrorMsg(resultCode);
									}
								}
							});

					break;

			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				// 算路 成功
			    case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				// Skips the navigation start when the fragment has no activity, so no mode is
				// created from a detached screen.
				if (null != (getActivity())) {
					// 先发起导航
					CldDriveRouteUtil.isWayBillRoute = true;
					CldRoutePreUtil.setEnterpriseRoute(true);
					CldProgress.cancelProgress();
					Intent it = new Intent();
					// 打开A2
					it.setClass(getContext(), CldNaviCtx.getClass("A2"));
					HFModesManager.createMode(it);
					CldGuideCommentUtils.addRecodeTimes();
				}
				break;
			    case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				// 算路失败
				HFModesManager.returnMode();
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				CldWayBillUiUtil.dealCalFail(msg);
				break;
			}
		}
	}

}
