/*
 * Screen for editing the remark of one authorized person, capped at 20 characters. onInit binds
 * the widgets first, then reads the id and mark from the intent, then refills the edit box from
 * remarks kept in CldSetting. Confirm runs detectionCharacter, which goes back to Y6, shows a
 * toast, or calls alterRemark to send the change; the result listener handles success, code 20001
 * and other errors. The keys "KEY_ACCREDIT_ALTER_MARK", "remarkState" and
 * "KEY_ACCREDIT_ALTER_STATE" carry the last remark between visits. A TextWatcher filters the input
 * and keeps the "n/20" counter label current.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

/**
 *我的被授权人点更改昵称的界面
 *
 */
public class CldModeY9 extends BaseHFModeFragment{
	private String id;
	private String mark;
	private String alterRemark;
	private String alterMark;
	private HFEditWidget edtRemark;
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_CONFIRM = 2;
	private static final int WIDGET_ID_EDT_REMARK = 3;
	/**
	 * Maximum remark length; the TextWatcher trims anything longer and uses it in the "n/20"
	 * counter.
	 */
	private int mCount = 20;
	private HFLabelWidget lblpages;
	private String number;
	private HMIOnCtrlClickListener mListener;
	private final int CURRENT_MODE = 0;
	/**
	 * Passed to returnCurrentPage to pick where a successful login leads: Y6 for this value, back
	 * to Y9 for ALTER_REMARK_STATE.
	 */
	private final int ACCREDIT_DETAIL_MODE = 1;
	private final int ALTER_REMARK_STATE = 2;

	@Override
	protected String getModeName() {
		return "Y9.lay";
	}

	@Override
	protected boolean onInit() {
		// initControls must run first, because initData writes into edtRemark, which is assigned
		// there.
		initControls();
		initIntent();
		initData();
		return super.onInit();
	}

	/**
	 * Picks which stored remark to show. With the alter state set, KEY_ACCREDIT_ALTER_MARK wins
	 * and clears remarkState, so remarkState is used only when the other key is empty, and it then
	 * clears that key. Without the state, only KEY_ACCREDIT_ALTER_MARK is used.
	 */
	private void initData() {
		if (CldSetting.getBoolean("KEY_ACCREDIT_ALTER_STATE")) {
			if (!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))) {
				edtRemark.setText(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"));
				CldSetting.put("remarkState", "");
			}
			if (!TextUtils.isEmpty(CldSetting.getString("remarkState"))) {
				edtRemark.setText(CldSetting.getString("remarkState"));
				CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
			}
		}else {
			if (!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))) {
				edtRemark.setText(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"));
				CldSetting.put("remarkState", "");
			}
		}
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mListener);
		bindControl(WIDGET_ID_EDT_REMARK, "edtRemark", mListener);
		edtRemark = (HFEditWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_EDT_REMARK);
		lblpages = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblpages");
		((EditText)edtRemark.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.accredit_alter_remark_bg));
		((EditText)edtRemark.getObject()).addTextChangedListener(textlistener);
		// Adds the clear control to the edit box only when the widget was found and the fragment
		// is attached to an activity.
		if (edtRemark!=null&&getActivity()!=null) {
			CldUcenterUiUtils.setEditWightClear(getActivity(),WIDGET_ID_EDT_REMARK);
		}
		// The counter starts at "0/20" before any text is entered.
		number = "0";
		lblpages.setText(number+"/"+20);
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	 private void initIntent() {
		 Intent intent = getIntent();
		 if (intent != null) {
			id = intent.getStringExtra("id");
			mark = intent.getStringExtra("mark");
			// "alterRemark" and "mark" are always written, as an empty string when there is no
			// value, so a value from an earlier entry does not carry over.
			if (!TextUtils.isEmpty(alterMark)) {
				CldSetting.put("alterRemark", alterMark);
			}else {
				CldSetting.put("alterRemark", "");
			}
			if (!TextUtils.isEmpty(mark)) {
				CldSetting.put("mark", mark);
			} else {
				CldSetting.put("mark", "");
			}
		}
	}
	 /**
	  * 检测字符
	  */
	 private void detectionCharacter(){
		 String alMark = "";
		 // Empty text shows the nickname toast. Text equal to either stored remark goes back to Y6
		 // without a request. Any other text is checked, then sent.
		 alterRemark = edtRemark.getText().toString();
		 if (!TextUtils.isEmpty(alterRemark)) {
			 if (!alterRemark.equals(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK")) && !alterRemark.equals(CldSetting.getString("remarkState"))) {
				if (!TextUtils.isEmpty(alterRemark)) {
					alMark = alterRemark;
				} else {
					if (!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))) {
						alMark = CldSetting.getString("KEY_ACCREDIT_ALTER_MARK");
					}
					if (!TextUtils.isEmpty(CldSetting.getString("remarkState"))) {
						alMark = CldSetting.getString(CldSetting.getString("remarkState"));
					}
				}
				// When the helper reports "number", the change is refused with a toast saying the
				// remark cannot be all digits.
				if (CldAccreditQueryCarUtil.detectionCharacterUtils(alMark).equals("number")) {
					CldModeUtils.showToast("输入备注名不能全部是数字");
				}else {
					alterRemark();
				}
			} else {
				returnTopPage();
			}
		} else {
			CldModeUtils.showToast("请输入昵称");
		}
	 }

	 /**
	  * 回到顶菜单
	  */
	 private void returnTopPage() {
		 HFModesManager.returnToMode("Y6");
	}

	 /**
	  * 更改昵称
	  */
	 private void alterRemark() {
		// Nothing is sent when id is empty. When offline, a network toast is shown and the
		// previous mode returns. Otherwise the progress dialog opens and the result arrives in
		// listener.
		String alMark = "";
		alterRemark = edtRemark.getText().toString();
		if (!TextUtils.isEmpty(id)) {
			if (!TextUtils.isEmpty(alterRemark)) {
				alMark = alterRemark;
			}else {
				if (!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))) {
					alMark = CldSetting.getString("KEY_ACCREDIT_ALTER_MARK");
				}
				if (!TextUtils.isEmpty(CldSetting.getString("remarkState"))) {
					alMark = CldSetting.getString(CldSetting.getString("remarkState"));
				}
			}
			if (!TextUtils.isEmpty(alMark)) {
				if(!CldNaviUtil.isNetConnected()){
					CldModeUtils.showToast(R.string.common_network_abnormal);
					HFModesManager.returnMode();
				}else{
					showProgress(getResources().getString(R.string.alter_remark_show_progress_name));
					CldKDeliveryAPI.getInstance().reviseMonitorAuthMark(id, alMark, listener);
				}
			}else {
				CldModeUtils.showToast("请输入昵称");
			}
		}
	}
	/**
	 * Receives the result code of reviseMonitorAuthMark.
	 */
	ICldResultListener listener = new ICldResultListener() {

		@Override
		public void onGetResult(int errorcode) {
			CldLog.i("-errorcode-"+errorcode);
			// 0 means the remark was changed. 20001 starts the login flow with ALTER_REMARK_STATE,
			// so a successful login comes back to Y9. Any other code closes the progress dialog and
			// shows a toast.
			if (errorcode == 0) {
				alterRemarkState();
			}else if (errorcode == 20001) {
				returnCurrentPage(ALTER_REMARK_STATE);
			}else {
				CldProgress.cancelProgress();
				CldModeUtils.showToast(R.string.common_network_abnormal);
			}
		}
	};
	/**
	 * The cancel callback is empty, so the dialog closes only through CldProgress.cancelProgress
	 * in the result paths.
	 */
	private void showProgress(String msgStr){	
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * 修改成功后的处理
	 */
	private void alterRemarkState() {
		// After success, the new text is stored as remarkState, KEY_ACCREDIT_ALTER_MARK is cleared
		// and the alter state is set, so the next initData shows this remark. The screen then goes
		// back to Y6.
		CldProgress.cancelProgress();
		HFModesManager.returnMode();
		CldModeUtils.showToast(getResources().getString(R.string.alter_remark_name_state));
		CldSetting.put("remarkState", edtRemark.getText().toString());
		CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
		CldSetting.put("KEY_ACCREDIT_ALTER_STATE", true);
		returnTopPage();
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		boolean bResult = true;
		// Handles only a back key with event type 1 and subtype 2. Other events return false
		// without reaching super.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK // 事件Code值
					&& event.eventSubtype == 2) { // 事件子类型
				CldInputMethodHelper.hideSoftInput(getActivity());
				// A user who is not logged in is sent through the login flow, which returns to Y6
				// on success; a logged-in user goes straight to Y6.
				if(!CldKAccountUtil.getInstance().isLogined()){
					returnCurrentPage(ACCREDIT_DETAIL_MODE);
					return bResult;
				}
				HFModesManager.returnToMode("Y6");
				return bResult;
			}
		}
		return false;
	}
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// The back button follows the same logged-in check as the hardware back key in
			// onMessageProc.
			case WIDGET_ID_BTN_BACK:
				CldInputMethodHelper.hideSoftInput(getActivity());
				if(!CldKAccountUtil.getInstance().isLogined()){
					returnCurrentPage(ACCREDIT_DETAIL_MODE);
					break;
				}
				HFModesManager.returnToMode("Y6");
				break;
			case WIDGET_ID_BTN_CONFIRM:
				detectionCharacter();
				break;

			default:
				break;
			}
		}
		

	}
	/**
	 * 判断用户登录授权
	 * @param state
	 */
	private void returnCurrentPage(final int state){
		// Opens the user center login. Leaving it returns to mode "M". A login with errCode 0 goes
		// to Y6 or Y9 according to state, and other codes do nothing.
		CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
			@Override
			public void onReturnResult() {
				HFModesManager.returnToMode("M");
			}
			@Override
			public void onLoginResult(int errCode) {
				if(errCode==0){
					if (state == ACCREDIT_DETAIL_MODE) {
						HFModesManager.returnToMode("Y6");
					}else if (state ==ALTER_REMARK_STATE) {
						CldProgress.cancelProgress();
						HFModesManager.returnToMode("Y9");
					}
				}
			}
		});
	}
	 /* 监听输入框，限制输入字符个数 */
	TextWatcher textlistener = new TextWatcher() {
		// Holds the length of the text after filtering, set in onTextChanged and read in
		// afterTextChanged.
		int cou = 0;
		int selectionEnd = 0 ;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {//s为改变后的内容  start为内容开始改变的位置 before为被替换的旧内容字符数 count为新内容字符数
			cou = before + count ;
			// Replacing the text with the filtered value fires this watcher again, and the cursor
			// is moved to the end each time.
			String editable = ((EditText)edtRemark.getObject()).getText().toString();
			String str = CldAccreditQueryCarUtil.stringFilter(editable);
			if (!editable.equals(str)) {
			 	((EditText)edtRemark.getObject()).setText(str);
			}
			((EditText)edtRemark.getObject()).setSelection(((EditText)edtRemark.getObject()).length());
			cou = ((EditText)edtRemark.getObject()).length() ;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {// s为改变前的内容  start为内容开始改变的位置 count为被改变的旧内容字符数 after为新内容字符数

		}
		@Override
		public void afterTextChanged(Editable s) {
		
			// Example: with 23 characters and the cursor at 23, s.delete(20, 23) leaves 20
			// characters and the label shows "20/20".
			if (cou > mCount) { 
				CldModeUtils.showToast("只能输入最多"+mCount+"位字符");
				selectionEnd = ((EditText)edtRemark.getObject()).getSelectionEnd();
			    s.delete(mCount,selectionEnd); 
				((EditText)edtRemark.getObject()).setText(s.toString()); 
				if(lblpages != null){
					lblpages.setText(mCount+"/"+mCount);
				}
			}else if(cou <= mCount){
				// Within the limit the label shows the length, e.g. 5 characters gives "5/20", and
				// empty text gives "0/20".
				if (s.length()==0) {
					lblpages.setText("0/"+mCount);
				}else {
					lblpages.setText(cou+"/"+mCount);
				}
			}	
		}
	};
	
}
