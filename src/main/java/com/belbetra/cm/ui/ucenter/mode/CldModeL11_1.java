/*
 * Runs a screen that binds an email address to the account using an emailed verification code.
 * After the widgets are bound, text watchers enable the get-code and next-step buttons. The
 * get-code button checks the network and the email format, then asks whether the address is
 * already registered, and requests a code only when it is not. Send and bind results arrive as
 * messages in HMIOnMessageListener; a sent code starts a one-second TimerTask that posts to
 * codeHandler, which redraws the countdown. The static LastTimeend lets a reopened screen resume a
 * running countdown, and onClose stops the timer and drops pending ticks.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定邮箱
 */

public class CldModeL11_1 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1; // 退出
	private final int WIDGET_ID_BTN_GETCODE = 2; // 获取验证码 
	private final int WIDGET_ID_BTN_CONFIRM = 3; // 下一步
	
	private final int EDIT_ID_MOBILE = 4;//邮箱
	private final int EDIT_ID_VERIFYCODE = 5;//验证码
	private final static int GET_CODE_TIMEOUT = 60;//验证码获取倒计时60s
	
	/**
	 * Seconds left in the countdown; the handler shows this value and then decrements it.
	 */
	private int mCodeTime = GET_CODE_TIMEOUT;
	/**
	 * One Timer per screen instance; onClose cancels it, so it cannot schedule tasks after the
	 * screen closes.
	 */
	private Timer timer = new Timer();
	private TimerTask codeTask = null;//计时器
	
	private HFButtonWidget butGain;
	private HFImageWidget imgPhone = null;//邮箱图标
	private HFEditWidget edtNumber = null;//邮箱
	private HFEditWidget edtValidation = null;//验证码
	private CldModeL11_1 mMode;

	
	private boolean isRester = false;
	/**
	 * Static, so it outlives this instance and a reopened screen can resume the countdown; 0 means
	 * no code is pending.
	 */
	private static long LastTimeend = 0;//上次获取时时间   记录判断60秒内是否发送过验证码
	private final static int SEND_UPDATE_CODE_RAMAIN_TIME = 0x5678;
	private HFLabelWidget lblTitle;
	private HFLabelWidget lblToObtain;
	private HFLabelWidget lblTime;
	
	private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {
		
		@Override
		public void onCancel() {
		}
	};

	@Override
	protected boolean onInit() {
		initParams();
		initControls();
		initDatas();
		setOnMessageListener(new HMIOnMessageListener());
		// Timer ticks run on the timer's thread, so they only post this message and the widget
		// changes happen on the handler's thread. Starting from 60, the label shows 60 down to 0,
		// which is 61 ticks, and the reset happens on the tick that shows 0.
		codeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_UPDATE_CODE_RAMAIN_TIME:
					butGain.setEnabled(false);
					butGain.setVisible(false);
					lblToObtain.setVisible(true);
					lblTime.setVisible(true);
					lblTime.setText(mCodeTime+"秒");
					if(mCodeTime <= 0){
						resetGetCodeTimer();
					}else{
						mCodeTime--;
					}
					break;

				default:
					break;
				}
			}
		};
		return true;
	}

	public void initParams() {
		mMode = this;
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mBaseHFCtrlClickListener = new HMIOnCtrlClickListener();		
		// The numeric ids bound here are the values the click listener's switch tests.
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mBaseHFCtrlClickListener);
		bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", mBaseHFCtrlClickListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnNextStep", mBaseHFCtrlClickListener);
		bindControl(EDIT_ID_MOBILE, "edtNumber", mBaseHFCtrlClickListener);
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation", mBaseHFCtrlClickListener);
		butGain = getButton(WIDGET_ID_BTN_GETCODE);
		imgPhone = getImage("imgPhone");
		edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this,"edtNumber");
		edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this,"edtValidation");
		
		lblTitle = getLabel("lblTitle");
		lblToObtain = getLabel("lblToObtain");
		lblTime = getLabel("lblTime");
		return true;
	}
	
	/**
	 * 数据展示
	 */
	private void initDatas() {
		CldModeUtils.setWidgetDrawable(imgPhone, 0xAE56);
		//输入框 提示信息
		if(edtNumber != null && edtValidation != null){
			((EditText)edtNumber.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			edtNumber.getObject().setEnabled(true);
			((EditText)edtNumber.getObject()).setHint(getString(R.string.callnavi_editmail));
			edtNumber.setInputType(InputType.TYPE_NULL);
			((EditText)edtValidation.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			edtValidation.getObject().setEnabled(true);
			((EditText)edtValidation.getObject()).setHint(getString(R.string.callnavi_editcode));
			edtValidation.setInputType(InputType.TYPE_CLASS_DATETIME);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
		}
		
		//输入邮箱后设置验证码获取按钮是否可点
		if(edtNumber != null && edtValidation != null){
			((EditText)edtNumber.getObject()).addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Get-code is enabled only while the email text is non-empty and passes the
					// mail format check.
					if(!TextUtils.isEmpty(edtNumber.getText().toString()) && CldCallNaviUtil.checkMail(edtNumber.getText().toString())){
						getButton(WIDGET_ID_BTN_GETCODE).setEnabled(true);
					}else{
						getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			//输入验证码后设置下一步是否可点
			((EditText)edtValidation.getObject()).addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs only on edits to the code field, so editing the email alone does not
					// re-evaluate the next-step button.
					if(TextUtils.isEmpty(edtNumber.getText().toString()) || TextUtils.isEmpty(edtValidation.getText().toString())){
						getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
					}else{
						getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
		
		lblTitle.setText("绑定邮箱");
		long Timenow = SystemClock.uptimeMillis();
		//60秒内已发过验证码则继续倒计时
		if((Timenow - LastTimeend) < GET_CODE_TIMEOUT * 1000L && LastTimeend != 0){
			mCodeTime = (int) (GET_CODE_TIMEOUT - ((Timenow - LastTimeend) / 1000));
			butGain.setEnabled(false);
			butGain.setVisible(false);
			lblToObtain.setVisible(true);
			lblTime.setVisible(true);
			// This can run before onInit assigns codeHandler, which is why the task checks
			// codeHandler for null before posting.
			startCodeTask();
		}else{
			//邮箱输入框判空
			if(TextUtils.isEmpty(edtNumber.getText().toString())){
				butGain.setEnabled(false);
			}else{
				butGain.setEnabled(true);
			}
			// With no pending code, next-step starts disabled until the code watcher enables it.
			getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
			butGain.setVisible(true);
			lblToObtain.setVisible(false);
			lblTime.setVisible(false);
		}
	}
	
	Handler codeHandler;
	
	/**
	 * 重置获取验证码
	 */
	public void resetGetCodeTimer() {
		// Clearing the shared timestamp keeps a later reopen from resuming a finished or failed
		// countdown.
		LastTimeend = 0;
		cancelCodeTask();
		mCodeTime = GET_CODE_TIMEOUT;

		if (butGain != null) {
			butGain.setEnabled(true);
			butGain.setVisible(true);
			butGain.setText("获取验证码");
		}
		
		lblToObtain.setVisible(false);
		lblTime.setVisible(false);
	}
	
	/**
	 * 取消验证码计时器任务
	 */
	public void cancelCodeTask() {
		if (codeTask != null) {
			codeTask.cancel();
			codeTask = null;
		}
	}
	

	/**
	 * 开启验证码倒计时
	 */
	public void startCodeTask() {
		// Cancels any earlier task first, so only one task posts ticks and the countdown does not
		// speed up.
		cancelCodeTask();
		codeTask = new TimerTask() {

			@Override
			public void run() {
				if (codeHandler!=null) {
					codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
					
				}
			}
		};
		// The first tick fires at once, so the label appears right away, and then every 1000 ms.
		timer.schedule(codeTask, 0, 1000);
	}

	class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		/**
		 * Kept on the listener so the async registration callback can read it; a later click
		 * overwrites it before an earlier callback may run.
		 */
		String curmail="";
		@Override
		public void onClick(HFBaseWidget baseWidget) {
			switch (baseWidget.getId()) {
			case WIDGET_ID_BTN_BACK:
				CldProgress.cancelProgress();
				CldInputMethodHelper.hideSoftInput(getActivity());
				// When a bind listener is registered, it is notified and cleared instead of
				// leaving the mode directly.
				if(CldKAccountUtil.getInstance().getBindMListener() == null){
					HFModesManager.returnMode();
				}else{
					CldKAccountUtil.getInstance().getBindMListener().onReturnResult();
					CldKAccountUtil.getInstance().setBindMListener(null);
				}
				break;
			case WIDGET_ID_BTN_GETCODE://获取验证码
				if(!CldNaviUtil.isNetConnected()){
					CldModeUtils.showToast(R.string.common_network_abnormal);
					return;
				}
				if(edtNumber != null ){
					curmail =  edtNumber.getText().toString().trim();
				}
				if(!CldCallNaviUtil.checkMail(curmail)){
					CldModeUtils.showToast(R.string.callnavi_please_editmail);
					return;
				}
				
				CldKAccountAPI.getInstance().isRegisterUser(curmail, new CldKAccountAPI.ICldIsRegListener() {
					
					@Override
					public void onResult(int resultCode, boolean flag, long id, String message) {
						// A false flag means the address is not bound to any account; only then is
						// a code requested.
						if(flag == false){//未被使用
							CldCallNaviUtil.getMailIdentifyCode(curmail);
						}else{
							ToastDialog.showToast(getContext(), "该邮箱已被其他帐号绑定，请重新输入");
						}
					}
				});
				
				break;
			case WIDGET_ID_BTN_CONFIRM:
				if(!CldNaviUtil.isNetConnected()){
					CldModeUtils.showToast(R.string.common_network_abnormal);
					return;
				}
				String curMail = "",curCode="";
				if(edtNumber != null && edtValidation != null){
					curMail = edtNumber.getText().toString().trim();
					curCode = edtValidation.getText().toString().trim();
				}
				if(!CldCallNaviUtil.checkMail(curMail)){
					CldModeUtils.showToast(R.string.callnavi_please_editmail);
					return;
				}
				if(curCode.length() == 0){
					CldModeUtils.showToast(R.string.callnavi_editcode);
					return;
				}
				// After trimming, the code must be exactly six characters; an empty code gets its
				// own message first.
				if(curCode.length() != 6){
					CldModeUtils.showToast(R.string.callnavi_errorcode);
					return;
				}
				// The progress dialog stays up until any message reaches OnHandleMessage, which
				// dismisses it first.
				CldProgress.showProgress(R.string.callnavi_bindmail_loading  , mProgressListener );
				CldKAccountAPI.getInstance().bindEmail(curMail, curCode);
				break;
			
			}
		}
	}
	
	/**
	 * 自定义消息接收处理
	 * 
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			CldProgress.cancelProgress();
			switch (msg.what) {
		    case CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_SUCCESS:
				// The email is checked again before the toast and the return, so an edited,
				// invalid address leaves the screen open.
				resetGetCodeTimer();
				String curMail = "";
				 if(edtNumber != null ){
					 curMail =  edtNumber.getText().toString().trim();
				 }
				 if(CldCallNaviUtil.checkMail(curMail)){
					 CldModeUtils.showToast(R.string.callnavi_bindmail_success);
					 HFModesManager.returnMode();
				 }else{
					 break;
				 }
				break;
		    case CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_FAIL:
		    	resetGetCodeTimer();
		    	CldModeUtils.showToast(R.string.callnavi_mail_errorcode);
				break;
		    case CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_VERICODE_SUCCESS://邮箱验证码发送成功
		    	CldModeUtils.showToast(R.string.callnavi_hassendcode);
		    	// Recording the send time lets initDatas on a reopened screen resume from the
		    	// remaining seconds.
		    	LastTimeend = SystemClock.uptimeMillis();
				mCodeTime = GET_CODE_TIMEOUT;
				startCodeTask();
				break;
		    
		    case CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_VERICODE_FAILED://验证码发送失败
				// The error code comes from msg.obj as an Integer; when obj is null, nothing is
				// shown.
				if (msg.obj != null) {
					int errCode = (Integer) msg.obj;
					switch (errCode) {
					// This code shows a try-again toast and starts a full countdown, just as a
					// successful send does.
					case 903:
						CldModeUtils.showToast(R.string.callnavi_tryagain);
				    	LastTimeend = SystemClock.uptimeMillis();
						mCodeTime = GET_CODE_TIMEOUT;
						startCodeTask();
						break;
					// Each of these codes shows the network-abnormal toast and leaves any
					// countdown as it is.
					case -2:// 网络异常
					case -1:
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100:
						Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
						break;
					case 906://当天验证码超限制次数
						 Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT).show();
						break;
					// Any other code shows a send-failure toast and resets, so the get-code button
					// comes back.
					default:
						CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
						resetGetCodeTimer();
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// A back key with this event type and subtype runs the same exit path as the back button,
		// without hiding the soft input, and consumes the event.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				CldProgress.cancelProgress();
				if(CldKAccountUtil.getInstance().getBindMListener() == null){
					HFModesManager.returnMode();
				}else{
					CldKAccountUtil.getInstance().getBindMListener().onReturnResult();
					CldKAccountUtil.getInstance().setBindMListener(null);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
	
	@Override
	protected String getModeName() {
		// Name of the layout whose widgets are bound by name in initControls.
		return "L11.lay";
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	protected boolean onClose() {
		// The task is cancelled, the Timer thread is stopped, and queued tick messages are
		// removed, so no tick updates widgets after close.
		cancelCodeTask();
		timer.cancel();
		if (codeHandler != null) {
			codeHandler.removeMessages(SEND_UPDATE_CODE_RAMAIN_TIME);
		}
		return super.onClose();
	}
	@Override
	protected boolean initLayers() {
		return false;
	}
	
}
