/*
 * Runs a password-retrieval screen where the user enters a phone number or an email address,
 * requests a verification code, then submits that code for checking. Taps go to
 * HMIOnCtrlClickListener, which validates the input and calls CldKAccountAPI. Results come back
 * asynchronously as messages to HMIOnMessageListener, which shows toasts or opens CldModeL5 with
 * the checked values. After a code is requested, a 60-second countdown runs: a Timer task posts a
 * tick to codeHandler every second, and the handler updates the label. The static LastTimeend lets
 * a re-created screen resume a countdown that is still running. The isemail_phone flag switches
 * validation, hints and API calls between phone mode and email mode.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL6 extends BaseHFModeFragment {
	/**
	 * Widget ids passed to bindControl and matched in the click listener's switch. These final
	 * fields count as constants, so a duplicate value among the switch cases would not compile.
	 */
	private final int LAY_ID_TITLEBAR = 1;
	private final int LBL_ID_TITLE = 2;
	private final int BTN_ID_RETURN = 3;
	private final int EDIT_ID_MOBILE = 4;
	private final int BTN_ID_GET_VERIFYCODE = 5;
	private final int EDIT_ID_VERICODE = 6;
	private final int BTN_ID_NEXT_STEP = 7;
	private final int IMG_ID_EMAIL=8;
	private final int LBL_ID_EMAIL=9;
	private final int BTN_ID_BY_MOBILE = 10;
	private final int BTN_ID_BY_EMAIL=11;
	private final int LBL_ID_TIME=12;
    private final int LBL_ID_SHOW_TIME=13;
	private final String STR_TITLE = "找回密码";
	
    private Handler codeHandler;
    /**
     * Uptime in milliseconds when a code was last requested, or 0 when no countdown is pending. It
     * is static so it outlives this instance, and initControls uses it to resume the countdown.
     * SystemClock.uptimeMillis does not advance during deep sleep.
     */
    private static long LastTimeend=0;
    private static final int UPDATE_CODE_RAMAIN_TIME = 101;
    /**
     * Countdown length in seconds. It is also the start value of mCodeTime.
     */
    private static final int GET_CODE_TIMEOUT = 60;
    
    /**
     * Every check in this class compares only against "phone", so any other value, such as the one
     * set by the email button, selects email mode. The raw value is also passed to CldModeL5 as
     * the "isphone" extra.
     */
    private String isemail_phone="phone";
    
    /**
     * Seconds left in the countdown. Each handler tick shows this value and then decrements it.
     * startCodeTask callers and resetGetCodeTimer set it back to 60.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    
	private HFEditWidget edtWidgetMobile;
	private EditText eTextMobile;
	private HFEditWidget edtWidgetVericode;
	private EditText eTextVericode;

	private HFImageWidget imgEmail;
	private HFImageWidget imgPhone;
	
	private HFButtonWidget btnEmail_Password;
	private HFButtonWidget btnPhone_Password;

  @Override
  protected String getModeName() {
      return "L6.lay";
  }

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
    // Created without a Looper argument, so it binds to the thread running onInit and handles
    // Timer ticks there rather than on the Timer thread. The first tick arrives at once, so
    // starting from 60 the label shows 60 down to 1, and the tick after that sees 0 and calls
    // resetGetCodeTimer.
    codeHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_CODE_RAMAIN_TIME:
                    if (mCodeTime <= 0) {
                        resetGetCodeTimer();
                        return;
                    }else{
                        // The get-code button is hidden and disabled on every tick, so text
                        // watchers that re-enable it in the meantime are overridden within a
                        // second.
                        getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                        getLabel(LBL_ID_TIME).setVisible(true);
                        getLabel(LBL_ID_SHOW_TIME).setVisible(true);
                        getLabel(LBL_ID_TIME).setText(""+mCodeTime+"秒");
                        mCodeTime--;
                    }
                    break;
            }
        };
    };
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
		return false;
	}

	@Override
	protected boolean initControls() {
		// Receives the asynchronous results of the verification-code request and check calls made
		// by the click listener.
		setOnMessageListener(new HMIOnMessageListener());
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		//标题，返回
		bindControl(LBL_ID_TITLE, "lblTitle");
        HFLabelWidget lblTitle = (HFLabelWidget) findWidgetById(LBL_ID_TITLE);
        if (lblTitle != null) {
            lblTitle.setText(STR_TITLE);
        }
        bindControl(BTN_ID_RETURN, "btnLeft", listener); 
    //输入手机号/邮箱
		bindControl(EDIT_ID_MOBILE, "edtNumber", listener);
    	getImage("imgBGAccount").setImageDrawable(null);
    	CldModeUtils.setCornerListItem(0, (ImageView)getImage("imgBGAccount").getObject(), false);
        edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
        if (edtWidgetMobile != null) {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            eTextMobile = (EditText) edtWidgetMobile.getObject();
            eTextMobile.setHint(getResources().getString(R.string.retrieve_password_text));
            // Allows digits and a decimal point with no sign. In email mode, setInputType replaces
            // this key listener.
            DigitsKeyListener dkl = new DigitsKeyListener(false, true);
            eTextMobile.setKeyListener(dkl);
        }
    //获取验证码
		bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", listener);
		//验证码
		bindControl(EDIT_ID_VERICODE, "edtValidation", listener);
		  edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERICODE);
	        if (edtWidgetVericode != null) {
	        	eTextVericode = (EditText) edtWidgetVericode.getObject();
	            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERICODE);
	            DigitsKeyListener dkl = new DigitsKeyListener(false, true);
	            eTextVericode.setKeyListener(dkl);
	        }
		bindControl(BTN_ID_NEXT_STEP, "btnNextStep", listener, true,false);
		Button btn = (Button) getButton("btnNextStep").getObject();
		btn.setBackgroundDrawable(HFModesManager.getDrawable(43740));
		// Watchers are installed only when both edit fields were found. Both watchers read the
		// live text of both fields, not just the field that changed.
		if(eTextMobile!=null && eTextVericode!=null){
			eTextMobile.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// In phone mode, the get-code button is enabled only at exactly 11 characters.
					// For example, "1380013800" (10 characters) leaves it disabled. Next step
					// needs only both fields to be non-empty.
					if(isemail_phone.equals("phone")){
						if (!TextUtils.isEmpty(eTextMobile.getText().toString())
							&& eTextMobile.getText().toString().length() == 11) {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
						} else {
							getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
						}
						if (!TextUtils.isEmpty(eTextMobile.getText().toString())
								&& !TextUtils.isEmpty(eTextVericode.getText().toString())) {
							getButton(BTN_ID_NEXT_STEP).setEnabled(true);
						} else {
							getButton(BTN_ID_NEXT_STEP).setEnabled(false);
						}
					}else{
						// In email mode, the get-code button requires a non-empty text that passes
						// checkMail. The next-step rule is the same as in phone mode.
						if (!TextUtils.isEmpty(eTextMobile.getText().toString())&&CldCallNaviUtil.checkMail(eTextMobile.getText().toString())) {
							getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
						} else {
							getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
						}
						
						if (!TextUtils.isEmpty(eTextMobile.getText().toString())
								&& !TextUtils.isEmpty(eTextVericode.getText().toString())) {
							getButton(BTN_ID_NEXT_STEP).setEnabled(true);
						} else {
							getButton(BTN_ID_NEXT_STEP).setEnabled(false);
						}
						
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {											
				}			
			});
			// Toggles only the next-step button, because the code field has no bearing on the
			// get-code button.
			eTextVericode.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (!TextUtils.isEmpty(eTextMobile.getText().toString())
							&& !TextUtils.isEmpty(eTextVericode.getText().toString())) {
						getButton(BTN_ID_NEXT_STEP).setEnabled(true);
					} else {
						getButton(BTN_ID_NEXT_STEP).setEnabled(false);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {											
				}			
			});
		}
		bindControl(LBL_ID_TIME, "lblTime", null);
        bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);
        // Resume the countdown if a code was requested less than a minute ago
        long Timenow = SystemClock.uptimeMillis();
        // Resumes the countdown from the time already elapsed. Example: a request made 25,400 ms
        // ago gives 25400/1000 = 25 by integer division, so mCodeTime = 60 - 25 = 35. A
        // LastTimeend of 0 never resumes.
        if(Timenow-LastTimeend<60000 && LastTimeend!=0){
			mCodeTime = (int) (GET_CODE_TIMEOUT-(Timenow-LastTimeend)/1000);
			startCodeTask();				
		}else{
			getLabel(LBL_ID_SHOW_TIME).setVisible(false);
			getLabel(LBL_ID_TIME).setVisible(false);
			// With no countdown pending, this only checks for non-empty text, not the 11-character
			// rule the watcher uses.
			if(TextUtils.isEmpty(edtWidgetMobile.getText().toString())){
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}else{
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			}
			getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
		}
        
        
        
        bindControl(IMG_ID_EMAIL, "imgEmail", null,false,false);
        bindControl(LBL_ID_EMAIL, "lblEmail", null,false,false);
		bindControl(BTN_ID_BY_MOBILE, "btnPhone_Password", listener,false,false);
		bindControl(BTN_ID_BY_EMAIL, "btnEmail_Password", listener,true,true);
		
		// These widgets are cached for the mode-switch cases in the click listener. Those cases
		// dereference them without null checks.
		btnEmail_Password=getButton(BTN_ID_BY_EMAIL);
        btnPhone_Password=getButton(BTN_ID_BY_MOBILE);
		imgPhone=getImage("imgPhone");
		imgEmail=getImage("imgEmail");
		return false;
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		boolean bProp = false;
		switch (event.eventType) {
		case 1:
			// Back key released
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event
					.getKeyEventArgs();
			// Consumes only the back key with subtype 2 and returns to the previous mode. All
			// other events fall through to the base class at the return.
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
					&& event.eventSubtype == 2) {
				HFModesManager.returnMode();
				bProp = true;
			}
			break;
		}
		return bProp ? true : super.onMessageProc(event);
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context ctxThis, Message msg) {
			switch (msg.what) {
			// Only a toast is shown here, because the countdown was already started when the
			// button was tapped.
			case CldModeUtils.CLDMessageId.MSG_ID_L6_GET_VERICODE_SUCCESS:
				if("phone".equals(isemail_phone)){
					ToastDialog.showToast(getContext(),
							getString(R.string.kaccount_get_vericode_success));
				}else{
					ToastDialog.showToast(getContext(),
							getString(R.string.kaccount_email_getvericode));
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_L6_GET_VERICODE_FAILED:
					// Resets first so the user can request again right away. If msg.obj is null,
					// the reset still happens but no toast is shown. Codes 10001 to 10005 and
					// 10100 share the network-abnormal message, 906 picks its text by mode, and
					// unlisted codes get the generic failure text.
					resetGetCodeTimer();
				if (msg.obj != null) {
					int errCode = (Integer) msg.obj;
					switch (errCode) {
					case 202:
						ToastDialog.showToast(getContext(),
								getString(R.string.kaccount_retrive_pwd_mobile_unbind));
						break;
					case 903:
						ToastDialog.showToast(getContext(),
								getString(R.string.kaccount_vericode_repeat_get));
						break;
					case 206:
						ToastDialog.showToast(getContext(),
								getString(R.string.kaccount_retrive_pwd_mail_unbind));
						break;
					case 906:
						if("phone".equals(isemail_phone)){
							ToastDialog.showToast(getContext(),
								getString(R.string.kaccount_vericode_timer_more));
						}else{
							ToastDialog.showToast(getContext(),
								getString(R.string.kaccount_mail_vericode_timer_more));
						}
						break;
					case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
						ToastDialog.showToast(getContext(),
								getString(R.string.common_network_abnormal));
						break;
					default:
						ToastDialog.showToast(getContext(),
								getString(R.string.kaccount_get_vericode_failed));
						break;
					}
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_L6_CHECK_VERICODE_SUCCESS:
				// Closes the progress dialog shown by the next-step click before any of the early
				// returns below.
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				// Uses the mobile and vercode values saved at submit time, so CldModeL5 receives
				// what was checked even if the fields were edited while the check ran.
				if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(vercode)){
		            return;
		                }
				Intent intent = new Intent();
				intent.putExtra("isphone",isemail_phone);
				intent.putExtra("strMobile", mobile);
				intent.putExtra("strVerCode", vercode);
				intent.setClass(getActivity(), CldModeL5.class);
				// Connectivity is checked after the check succeeds. When offline, the user stays
				// on this screen and CldModeL5 is not opened.
				if (!CldPhoneNet.isNetConnected()) {
					Toast.makeText(getContext(), R.string.common_network_abnormal,
							Toast.LENGTH_SHORT).show();
					return;
				}
				HFModesManager.createMode(intent);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_L6_CHECK_VERICODE_FAILED:
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				// Maps the same network error codes as the request-failure case. Any other code
				// reports a wrong verification code.
				int errCode = (Integer) msg.obj;
				switch (errCode) {
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10100:
					ToastDialog.showToast(getContext(),
							getString(R.string.common_network_abnormal));
					break;
				default:
					Toast.makeText(
							getContext(),
							R.string.kaccount_vericode_has_err,
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			default :
				break;
			}
		}
	}
	/**
	 * Hold the values submitted to the last check call. The success message reads them to build
	 * the CldModeL5 intent.
	 */
	private String mobile;
	private String vercode;
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hWidget) {
			switch (hWidget.getId()) {
			// Steps run in order: format check, connectivity check, then recording LastTimeend,
			// restarting the countdown and focusing the code field, and only then the API request.
			// A failure message from the request later calls resetGetCodeTimer.
			case BTN_ID_GET_VERIFYCODE:
				//获取验证码
				HFEditWidget editMobile = (HFEditWidget) CldModeUtils.findWidgetById(CldModeL6.this.getCurrentMode(), EDIT_ID_MOBILE);
				if(editMobile != null){
					String strMobile = editMobile.getText().toString();
					if("phone".equals(isemail_phone)){
					if(!CldKConfigAPI.getInstance().isPhoneNum(strMobile)){
						Toast.makeText(getContext(), R.string.kaccount_input_mobile_err, Toast.LENGTH_SHORT).show();
						return;
					}
					if (!CldPhoneNet.isNetConnected()) {
						Toast.makeText(getContext(), R.string.common_network_abnormal,
								Toast.LENGTH_SHORT).show();
						return;
					}
					LastTimeend = SystemClock.uptimeMillis();
					mCodeTime = GET_CODE_TIMEOUT;
					startCodeTask();
					if (eTextVericode != null) {
						eTextVericode.requestFocus();
					}
					CldKAccountAPI.getInstance().getMobileVeriCode(strMobile, CldKAccountAPI.CldBussinessCode.RESET_PWD);}
					else{
					
					if(!CldCallNaviUtil.checkMail(strMobile)){
						ToastDialog.showToast(getContext(),getString(R.string.kaccount_input_email_err));
						return;
					}
					if (!CldPhoneNet.isNetConnected()) {
						Toast.makeText(getContext(), R.string.common_network_abnormal,
								Toast.LENGTH_SHORT).show();
						return;
					}
					LastTimeend = SystemClock.uptimeMillis();
					mCodeTime = GET_CODE_TIMEOUT;
					startCodeTask();
					if (eTextVericode != null) {
						eTextVericode.requestFocus();
					}
					CldKAccountAPI.getInstance().getEmailVeriCode(strMobile, CldKAccountAPI.CldBussinessCode.RESET_PWD);
						
					}
					
				}
				break;
			// Validates emptiness and format, hides the soft keyboard, checks connectivity, then
			// shows progress and saves the values before the asynchronous check. The progress
			// dialog is closed by the success or failure message.
			case BTN_ID_NEXT_STEP:
				//下一步
                HFEditWidget mEdtMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
                HFEditWidget mEdtCode = (HFEditWidget) findWidgetById(EDIT_ID_VERICODE);
				if (mEdtMobile != null && mEdtCode!=null) {
					String strMobile = mEdtMobile.getText().toString();
			        String strVerCode = mEdtCode.getText().toString();
			if("phone".equals(isemail_phone)){	        
				if (TextUtils.isEmpty(strMobile) || TextUtils.isEmpty(strVerCode)) {
								Toast.makeText(getContext(), R.string.kaccount_retrive_pwd_mobvericode,
										Toast.LENGTH_SHORT).show();
								return;
							}
							if(!CldKConfigAPI.getInstance().isPhoneNum(strMobile)){
								Toast.makeText(getContext(), R.string.kaccount_input_mobile_err, Toast.LENGTH_SHORT).show();
								return;
							}
							if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
				    		 CldInputMethodHelper.hideSoftInput(getActivity());
							}
							if (!CldPhoneNet.isNetConnected()) {
								Toast.makeText(getContext(), R.string.common_network_abnormal,
										Toast.LENGTH_SHORT).show();
								return;
							}
							CldProgress.showProgress("正在加载中");
						mobile=strMobile;
						vercode=strVerCode;
						CldKAccountAPI.getInstance().checkMobileVeriCode(strMobile, strVerCode, CldKAccountAPI.CldBussinessCode.RESET_PWD);
					
			}else{
				
				if (TextUtils.isEmpty(strMobile) || TextUtils.isEmpty(strVerCode)) {
					ToastDialog.showToast(getContext(),getString(R.string.kaccount_retrive_pwd_emailvericode));
							return;
						}
						if(!CldCallNaviUtil.checkMail(strMobile)){
							ToastDialog.showToast(getContext(),getString(R.string.kaccount_input_email_err));
							return;
						}
						if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
			    		 CldInputMethodHelper.hideSoftInput(getActivity());
						}
						if (!CldPhoneNet.isNetConnected()) {
							ToastDialog.showToast(getContext(),getString(R.string.common_network_abnormal));
							return;
						}
						CldProgress.showProgress("正在加载中");
						mobile=strMobile;
						vercode=strVerCode; 
					CldKAccountAPI.getInstance().checkEmailVeriCode(strMobile, strVerCode, CldKAccountAPI.CldBussinessCode.RESET_PWD);
				}
				}
				break;
			case BTN_ID_RETURN:
				if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
	    		 CldInputMethodHelper.hideSoftInput(getActivity());	
	    		}				
				HFModesManager.returnMode();
				break;	
            case BTN_ID_BY_EMAIL:
            	// Email mode shows the email image and the button for switching back to phone. It
            	// also changes the input type so that letters and "@" can be typed.
            	isemail_phone="eamil";
            	imgPhone.setVisible(false);
            	imgEmail.setVisible(true);
            	btnEmail_Password.setVisible(false);
				btnPhone_Password.setVisible(true);
				btnPhone_Password.setEnabled(true);
            	((EditText) edtWidgetMobile.getObject()).setHint(getResources().getString(R.string.email_retrieve_password_text));
            	((EditText) edtWidgetMobile.getObject()).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case BTN_ID_BY_MOBILE:
				// Phone mode restores the image, buttons and hint. The input type set in email
				// mode is not changed here.
				isemail_phone="phone";
				imgPhone.setVisible(true);
				imgEmail.setVisible(false);
				btnEmail_Password.setVisible(true);
				btnEmail_Password.setEnabled(true);
				btnPhone_Password.setVisible(false);
				((EditText) edtWidgetMobile.getObject()).setHint(getResources().getString(R.string.retrieve_password_text));
				break;
			default:
				break;
			}
		}
	
	}
	/**
	 * Cancels any earlier task first so that only one countdown ticks at a time. The task runs on
	 * the Timer thread, with a delay of 0 and a period of 1000 ms, and only posts a message, so UI
	 * changes happen in codeHandler.
	 */
	public void startCodeTask() {
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        timer.schedule(codeTask, 0, 1000);
    }

    /**
     * Cancelling stops future runs, but a tick already posted to codeHandler can still be
     * delivered.
     */
    public void cancelCodeTask() {
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    /**
     * One Timer thread per screen, shared by successive countdown tasks. After onDestroy cancels
     * it, any further schedule call would throw IllegalStateException.
     */
    private Timer timer = new Timer();
    private TimerTask codeTask = null;

    @Override
    public void onDestroy() {
        // The task is cancelled before the timer, then queued ticks are removed, so no UI update
        // arrives after destroy. LastTimeend is left as is, so a new instance can resume the
        // countdown.
        cancelCodeTask();
        timer.cancel();
        if (codeHandler != null) {
            codeHandler.removeMessages(UPDATE_CODE_RAMAIN_TIME);
        }
        super.onDestroy();
    }
    /**
     * Clears LastTimeend so a re-created screen does not resume, and sets mCodeTime back to 60.
     * The get-code button is then re-enabled using the same per-mode rule as the mobile text
     * watcher, and the countdown labels are hidden.
     */
    public void resetGetCodeTimer() {
        LastTimeend=0;
    	cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
		if ("phone".equals(isemail_phone)) {
			if (!TextUtils.isEmpty(eTextMobile.getText().toString())
					&& eTextMobile.getText().toString().length() == 11) {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			} else {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}
		} else {
			if (!TextUtils.isEmpty(eTextMobile.getText().toString())
					&& (CldCallNaviUtil.checkMail(eTextMobile.getText()
							.toString()))) {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			} else {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}

		}
        getLabel(LBL_ID_TIME).setVisible(false);
        getLabel(LBL_ID_SHOW_TIME).setVisible(false);
    }
}
