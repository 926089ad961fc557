/*
 * Shows one of two popups, chosen by the boolean "Y7" intent extra: a dial popup that displays the
 * mobile number, or a delete-confirmation layer that asks about removing authorization for that
 * number. Dialing opens the system dialer and returns to mode Y6. Deleting checks the network,
 * shows progress and calls delMonitorAuth with the id. The listener then either returns to Y5 with
 * a toast or closes the progress and shows a network-error toast. Both cancel buttons and imgAshes
 * return to the previous mode.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

public class CldModeY7 extends BaseHFModeFragment {
	private final static int WIDGET_ID_BTN_RENAME = 1;
	private final static int WIDGET_ID_BTN_CANCEL = 2;
	private final static int WIDGET_ID_BTN_DELETE = 3;
	private final static int WIDGET_ID_BTN_CANCEL1 = 4;
	private final static int WIDGET_ID_IMG_ASHES = 5;
	private HMIOnCtrlClickListener mListener;
	private HFLabelWidget lblNumber;
	private HFLabelWidget lblDelete;
	private String mobile;
	private String id;
	private boolean phoneOrDelete;
	private HFLayerWidget layDelete;
	private HFLayerWidget layPopUp;

	@Override
	protected String getModeName() {
		return "Y7.lay";
	}

	@Override
	protected boolean onInit() {
		// initControls must run first because initIntent writes to the labels and layers it looks
		// up; reversing the order would leave those fields null.
		initControls();
		initIntent();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_RENAME, "btnRename", mListener);
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener);
		bindControl(WIDGET_ID_BTN_DELETE, "btnDelete", mListener);
		bindControl(WIDGET_ID_BTN_CANCEL1, "btnCancel1", mListener);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mListener);
		lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblNumber");
		lblDelete = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblDelete");
		layDelete = getLayer("layDelete");
		layPopUp = getLayer("layPopUp");
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * Routes clicks by the ids given in bindControl: the rename button dials, and three ids share
	 * the plain return.
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RENAME:
				dialPhone();
				break;
			case WIDGET_ID_BTN_CANCEL:
			case WIDGET_ID_BTN_CANCEL1:
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_DELETE:
				deleteAccredit();
				break;
			default:
				break;
			}
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (null != intent) {
			mobile = intent.getStringExtra("mobile");
			id = intent.getStringExtra("id");
			CldLog.i("czy", "y7=mobile="+mobile+"=id="+id);
			// A missing extra defaults to false, so the delete layer is shown; exactly one of the
			// two layers ends up visible.
			phoneOrDelete = intent.getBooleanExtra("Y7", false);
			if(phoneOrDelete){
				lblNumber.setText(mobile);
				layPopUp.setVisible(true);
				layDelete.setVisible(false);
			}else{
				// A null or empty mobile leaves the prompt blank instead of building the question
				// around a missing number.
				if(!TextUtils.isEmpty(mobile)){
					lblDelete.setText("删除对"+mobile+"的授权？");
				}else{
					lblDelete.setText("");
				}
				layPopUp.setVisible(false);
				layDelete.setVisible(true);
			}
		}
	}

	/**
	 * 拨打电话
	 */
	private void dialPhone() {
		Uri uri = Uri.parse("tel:" + mobile);
		CldLog.i("czy", "dialPhone="+uri);
		// ACTION_DIAL opens the dialer with the number filled in without placing the call, and the
		// mode jump to Y6 follows at once without waiting for the dialer.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
		HFModesManager.returnToMode("Y6");
	}
	/**
	 * Receives the status reported for the delMonitorAuth request made in deleteAccredit.
	 */
	ICldResultListener listener =new ICldResultListener() {
		
		@Override
		public void onGetResult(int status) {
			// Only status 0 leads on to deleteAccreditState; any other status closes the progress and shows an error.
			if(status==0)
			{
				deleteAccreditState(); 
			}
			else
			{
				CldProgress.cancelProgress();
				CldModeUtils.showToast( R.string.common_network_abnormal );
			}
		}
	};
	/**
	 * 删除授权
	 */
	private void deleteAccredit(){
		CldLog.i( "deleteAccredit=="+id);
		// When offline, a toast is shown and returnMode is called with 4. When online but the id
		// is empty, nothing happens and the popup stays open.
		if ( !CldNaviUtil.isNetConnected() ) {
			CldModeUtils.showToast( R.string.common_network_abnormal );
			HFModesManager.returnMode(4);
		} else if (!TextUtils.isEmpty(id)){
			showProgress(getResources().getString(R.string.delete_accredit_show_progress_name));
			CldKDeliveryAPI.getInstance().delMonitorAuth(id, listener);
		}
	}
	
	private void showProgress(String msgStr){
		// The empty onCancel leaves the pending delMonitorAuth request and its listener untouched.
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void deleteAccreditState(){
		// Closes the progress opened in deleteAccredit before the toast and the jump back to mode
		// Y5.
		CldProgress.cancelProgress();
		CldModeUtils.showToast(getResources().getString(R.string.delete_accredit_name_state));
		HFModesManager.returnToMode("Y5");
	}
}
