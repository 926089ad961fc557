/*
 * Runs the screen for changing a bound mobile number: the user enters the old number, the new
 * number and an SMS code, then asks for the code and submits. Text watchers on the three fields
 * enable the get-code and submit buttons. The get-code click checks both numbers, requests a code
 * and starts a 60-second countdown. A Timer posts one message per second to a Handler that updates
 * the labels on the UI thread, and a static timestamp lets a re-created screen resume the
 * remaining seconds. Submit checks again and calls reviseMobile, and the server's replies arrive
 * as messages in HMIOnMessageListener, which shows toasts and returns to mode "L1" on success.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.callnavi.CldKCallNaviAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL12 extends BaseHFModeFragment {

    /**
     * 界面控件ID的定义
     */
    private final int BTN_ID_RETURN = 1;
    private final int LBL_ID_TITLE = 2; 
    private final int LBL_ID_GUIDE = 3;   
    private final int EDIT_ID_MOBILE_OLD = 4;
    private final int EDIT_ID_MOBILE_NEW = 5;
    private final int EDIT_ID_VERIFYCODE = 6;
    private final int BTN_ID_GET_VERIFYCODE = 7;
    /**
     * LBL_ID_TIME shows the remaining seconds and LBL_ID_SHOW_TIME is shown and hidden together
     * with it, while the get-code button is hidden during the countdown.
     */
    private final int LBL_ID_TIME = 8;
    private final int LBL_ID_SHOW_TIME = 9;
    private final int BTN_ID_CONFIRM = 10;
    
    /**
     * Set only in onInit, before initControls reads it to choose which stored number the guide
     * label shows in masked form.
     */
    private boolean isFromAkeyCall = false; // 其他手机的坐车叫车绑定修改手机号
    /**
     * Each EditText below stays null when its widget is not found, and then none of the text
     * watchers is attached.
     */
    private HFEditWidget edtWidgetMobileOld;
    private HFEditWidget edtWidgetMobileNew;
    private HFEditWidget edtWidgetVericode;

    private EditText eTextMobileOld;
    private EditText eTextMobileNew;
    private EditText eTextVericode;
    
    /**
     * 发送验证码倒计时（60s）
     */
    private static final int GET_CODE_TIMEOUT = 60;

    /**
     * Message code posted by the timer task once per second to drive the countdown.
     */
    private static final int UPDATE_CODE_RAMAIN_TIME = 101;
    /**
     * Remaining seconds shown on the label; the handler decrements it on the UI thread, and it
     * goes back to 60 on each new request or reset.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    /**
     * One Timer per instance; onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * At most one countdown task is scheduled at a time, because startCodeTask cancels the
     * previous one first.
     */
    private TimerTask codeTask = null;
    private Handler codeHandler;
    
    /**
     * Uptime in milliseconds of the last code request. It is static, so it outlives this instance,
     * and 0 means no countdown is running.
     */
    private static long LastTimeend=0;
    
    @Override
    protected String getModeName() {
        return "L12.lay";
    }


    @Override
    protected boolean onInit() {
    	// Reads the fromMode extra; only CldFromMode.fromAKeyCall switches the screen to the
    	// call-navi number.
    	Intent intent = getIntent();
  		if (intent != null) {
        	int fromMode = intent.getIntExtra("fromMode", 0);
			if (CldKAccountUtil.CldFromMode.value(fromMode) == CldKAccountUtil.CldFromMode.fromAKeyCall) {
				isFromAkeyCall = true;
			}
		}
    	// Controls are bound before the handler exists, so a countdown resumed inside initControls
    	// depends on the null check in the timer task.
    	initLayers ();
    	initControls();
    	
    	codeHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_CODE_RAMAIN_TIME: // 更新验证码倒计时
					// Starting from 60, the ticks show 60, 59 … 1, and the next tick sees 0 and
					// resets the button. The first tick fires at once, so the sequence lasts about
					// 60 seconds.
					if (mCodeTime <= 0) {
						resetGetCodeTimer();
					} else {
				    	getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
				    	getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
				    	getLabel(LBL_ID_TIME).setVisible(true);
				    	getLabel(LBL_ID_SHOW_TIME).setVisible(true);
				    	getLabel(LBL_ID_TIME).setText( mCodeTime + "秒");
				    	mCodeTime--;
					}
					break;
				default:
					break;
				}
			}
		};
    	
        return super.onInit();
    }

    protected boolean initLayers () {
    	return true;
    }
    protected boolean initControls() {
    	HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
    	setOnMessageListener(new HMIOnMessageListener());
    	bindControl(LBL_ID_TITLE, "lblTitle", null);
		((HFLabelWidget) findWidgetById(LBL_ID_TITLE)).setText("修改绑定手机");
		bindControl(LBL_ID_GUIDE, "lblGuide1", null);
		// Stays empty when no number is stored, so the guide text then ends without a number.
		String showMobile = "";
		if (isFromAkeyCall) {
			String mobile = CldKCallNaviAPI.getInstance().getPptMobile();
			if (!TextUtils.isEmpty(mobile)) {
				// Keeps characters 0-2 and 7-10 and hides the middle four, e.g. 12345678901
				// becomes 123****8901.
				showMobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
			}
		} else {
			String mobile = CldKAccountAPI.getInstance().getBindMobile();
			if (!TextUtils.isEmpty(mobile)) {
				showMobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
			}
		}
		String strGuid = "输入新手机号,才能修改已绑定手机号"+ showMobile;
		((HFLabelWidget) findWidgetById(LBL_ID_GUIDE)).setText(strGuid);
		bindControl(EDIT_ID_MOBILE_OLD, "edtNumber", listener);
		bindControl(EDIT_ID_MOBILE_NEW, "edtValidation", listener);
		bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", listener,true, false);
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation1", listener);
		bindControl(BTN_ID_CONFIRM, "btnSubmit", listener,true, false);
		((HFButtonWidget) findWidgetById(BTN_ID_CONFIRM)).setText("提交");
		
		bindControl(BTN_ID_RETURN, "btnLeft", listener);
		
		bindControl(LBL_ID_TIME, "lblTime", null);
		bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);
		
		// Clears the background image before applying the corner list-item styling to it.
		getImage("imgBGMobile").setImageDrawable(null);
		CldModeUtils.setCornerListItem(0,
				(ImageView) getImage("imgBGMobile").getObject(), false);
		
		Button btn = (Button) getButton("btnSubmit").getObject();
        // Replaces the submit button background with a drawable fetched from the mode manager by
        // number.
        btn.setBackgroundDrawable(HFModesManager.getDrawable(43740));
        
        
		// 修改绑定手机号
		edtWidgetMobileOld = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE_OLD);
		if(edtWidgetMobileOld != null) {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE_OLD);
			eTextMobileOld = (EditText) edtWidgetMobileOld.getObject();
			// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign; the
			// same listener is set on all three fields.
			eTextMobileOld.setKeyListener(new DigitsKeyListener(false, true));
		}
		edtWidgetMobileNew = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE_NEW);
		if(edtWidgetMobileNew != null) {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE_NEW);
			eTextMobileNew = (EditText) edtWidgetMobileNew.getObject();
			eTextMobileNew.setKeyListener(new DigitsKeyListener(false, true));
		}
		edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
		if(edtWidgetVericode != null) {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
			eTextVericode = (EditText) edtWidgetVericode.getObject();
			eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
		}
		// The watchers read all three fields, so they are only attached when every EditText was
		// found.
		if(eTextMobileOld != null && eTextMobileNew != null && eTextVericode != null) {
			eTextMobileOld.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Get-code is enabled only when both numbers are exactly 11 characters, and
					// submit only when all three fields are non-empty. The new-number watcher
					// repeats the same two checks.
					if (TextUtils.isEmpty(eTextMobileOld.getText().toString()) 
							|| eTextMobileOld.getText().toString().length() != 11
							|| TextUtils.isEmpty(eTextMobileNew.getText().toString()) 
							|| eTextMobileNew.getText().toString().length() != 11) {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
					} else {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
					}
					if (!TextUtils.isEmpty(eTextMobileOld.getText().toString()) 
							&& !TextUtils.isEmpty(eTextMobileNew.getText().toString())
							&& !TextUtils.isEmpty(eTextVericode.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			eTextMobileNew.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(eTextMobileOld.getText().toString()) 
							|| eTextMobileOld.getText().toString().length() != 11
							|| TextUtils.isEmpty(eTextMobileNew.getText().toString()) 
							|| eTextMobileNew.getText().toString().length() != 11) {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
					} else {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
					}
					if (!TextUtils.isEmpty(eTextMobileOld.getText().toString()) 
							&& !TextUtils.isEmpty(eTextMobileNew.getText().toString())
							&& !TextUtils.isEmpty(eTextVericode.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			eTextVericode.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The code field cannot affect the get-code button, so this watcher updates
					// only the submit button.
					if (!TextUtils.isEmpty(eTextMobileOld.getText().toString()) 
							&& !TextUtils.isEmpty(eTextMobileNew.getText().toString())
							&& !TextUtils.isEmpty(eTextVericode.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
		// If a code was requested less than 60 s ago, even by an earlier instance, the countdown
		// resumes with the remaining seconds. For example, 15,400 ms elapsed gives 60 - 15400/1000
		// = 60 - 15 = 45 through integer division.
		long Timenow=SystemClock.uptimeMillis();
        if((Timenow - LastTimeend)<60000 && LastTimeend!=0) {
        	mCodeTime = (int) (GET_CODE_TIMEOUT - (Timenow - LastTimeend)/1000);
        	startCodeTask();
        } else {
        	// With no running countdown, the labels are hidden and get-code is enabled when both
        	// number fields are non-empty.
        	getLabel(LBL_ID_SHOW_TIME).setVisible(false);
        	getLabel(LBL_ID_TIME).setVisible(false);
			if (!TextUtils.isEmpty(edtWidgetMobileNew.getText().toString())
					&& !TextUtils.isEmpty(edtWidgetMobileOld.getText().toString())) {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			} else {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}
			getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        }
		return true;
    }
    /**
     * Runs on the UI thread. The TimerTask runs on the Timer's own thread, so it only posts a
     * message and leaves all widget changes to codeHandler.
     */
    public void startCodeTask() {
    	cancelCodeTask();
    	codeTask = new TimerTask() {
			@Override
			public void run() {
				if(codeHandler!=null){		
					codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
				}
			}
		};
		// Delay 0 and period 1000 ms, so the first label update arrives immediately.
		timer.schedule(codeTask, 0, 1000);
    }
    
    /**
     * Cancelling only stops future runs, and ticks already posted to the handler still arrive.
     */
    public void cancelCodeTask() {
    	if(codeTask != null) {
    		codeTask.cancel();
    		codeTask = null;
    	}
    }
    
    /**
     * Clearing LastTimeend keeps a later instance from resuming a countdown that has already ended
     * here.
     */
    public void resetGetCodeTimer() {
    	LastTimeend=0;
    	cancelCodeTask();
    	mCodeTime = GET_CODE_TIMEOUT;
    	getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
		if (!TextUtils.isEmpty(edtWidgetMobileNew.getText().toString())
				&& !TextUtils.isEmpty(edtWidgetMobileOld.getText().toString())) {
			getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
		} else {
			getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
		}
    	getLabel(LBL_ID_TIME).setVisible(false);
    	getLabel(LBL_ID_SHOW_TIME).setVisible(false);
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

    	@Override
    	public void onClick(HFBaseWidget sender) {
    		switch (sender.getId()) {

    		// Hides the soft keyboard if it is showing, then leaves this mode.
    		case BTN_ID_RETURN: {
    			if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
    				CldInputMethodHelper.hideSoftInput(getActivity());
    			}
    			HFModesManager.returnMode();
    			break;
    		}

    		case BTN_ID_GET_VERIFYCODE: {
    			// Without a network the click only shows a toast, and no countdown starts.
    			if (!CldPhoneNet.isNetConnected()) {
    				CldModeUtils.showToast(getString(R.string.common_network_abnormal));
    				return;
    			}

    			// The widgets are looked up again through the current mode instead of the cached
    			// fields; if either is missing the click does nothing.
    			HFEditWidget editMobileOld = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE_OLD);
    			HFEditWidget editMobileNew = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE_NEW);
    			if(editMobileNew == null || editMobileOld == null) {
    				return;
    			}
    			String oldMobile = editMobileOld.getText().toString();
    			String newMobile = editMobileNew.getText().toString();
    			// The old number must pass isPhoneNum and equal either the account's bound number
    			// or the call-navi number, whatever isFromAkeyCall says.
    			if (!CldKConfigAPI.getInstance().isPhoneNum(oldMobile)
    					|| !(oldMobile.equals(CldKAccountAPI.getInstance().getBindMobile()) || oldMobile.equals(CldKCallNaviAPI.getInstance().getPptMobile()))) {
    				CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_old_err));
    				return;
    			}
    			// 判断新手机号是否合法
    			if (!CldKConfigAPI.getInstance().isPhoneNum(newMobile)) {
    				CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_new_err));
    				return;
    			}
    			// 判断新手机号与旧手机号是否相同
    			if (oldMobile.equals(newMobile)) {
    				CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_same));
    				return;
    			}
    			// The countdown starts before the server answers, and the failure messages below
    			// do not reset it.
    			LastTimeend=SystemClock.uptimeMillis();
    			// 开启60s验证码重新获取定时器
    			mCodeTime = GET_CODE_TIMEOUT;
    			startCodeTask();
    			// 设置验证码输入框
    			if (eTextVericode != null) {
    				eTextVericode.requestFocus();
    			}
    			// 获取修改手机号的验证码(新手机号， 原手机号)
    			CldKAccountAPI.getInstance().getVerCodeToReviseMobile(newMobile, oldMobile);
    			break;
    		}

    		// Repeats the same network and number checks as get-code and adds an empty-code check
    		// before sending.
    		case BTN_ID_CONFIRM: {
    			// 判断网络
    			if (!CldPhoneNet.isNetConnected()) {
    				CldModeUtils.showToast(getString(R.string.common_network_abnormal));
    				return;
    			}

    			HFEditWidget editMobileOld = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE_OLD);
    			HFEditWidget editMobileNew = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE_NEW);
    			HFEditWidget editVeriCode = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_VERIFYCODE);
    			if(editMobileNew == null || editMobileOld == null || editVeriCode == null) {
    				return;
    			}
    			String oldMobile = editMobileOld.getText().toString();
    			String newMobile = editMobileNew.getText().toString();
    			String strVeriCode = editVeriCode.getText().toString();

    			// 判断原手机号是否合法且与已绑定手机号一致
    			if (!CldKConfigAPI.getInstance().isPhoneNum(oldMobile)
    					|| !(oldMobile.equals(CldKAccountAPI.getInstance().getBindMobile()) || oldMobile.equals(CldKCallNaviAPI.getInstance().getPptMobile()))) {
    				CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_old_err));
    				return;
    			}
    			// 判断新手机号是否合法
    			if (!CldKConfigAPI.getInstance().isPhoneNum(newMobile)) {
    				CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_new_err));
    				return;
    			}
    			// 判断新手机号与旧手机号是否相同
    			if (oldMobile.equals(newMobile)) {
    				CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_same));
    				return;
    			}
    			// 验证码是否为空判断
    			if (TextUtils.isEmpty(strVeriCode)) {
    				CldModeUtils.showToast(getString(R.string.kaccount_ensure_input_empty));
    				return;
    			}

    			// 显示等待条
    			CldProgress.showProgress("加载中...");
    			// 修改手机号(新手机号，原手机号，短信验证码)
    			CldKAccountAPI.getInstance().reviseMobile(newMobile, oldMobile, strVeriCode);
    			break;
    		}

    		default:
    			break;
    		}
    	}
    }

    /**
     * Receives the results of the code and revise requests as messages, with the server's error
     * code carried in msg.obj.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

    	@Override
    	public void OnHandleMessage(Context context, Message msg) {
    		switch (msg.what) {

    		case CldModeUtils.CLDMessageId.MSG_ID_L12_GET_VERICODE_SUCCESS: { 	// 获取修改手机验证码成功回调
    			CldModeUtils.showToast(getString(R.string.kaccount_get_vericode_success));
    			break;
    		}
    		case CldModeUtils.CLDMessageId.MSG_ID_L12_GET_VERICODE_FAILED:{  // 获取修改手机验证码失败回调
    			// A failure message whose obj is null shows no toast at all.
    			if (null != msg.obj) {
    				int errCode = (int) msg.obj;
    				switch (errCode) {
    				case 903:	// 验证码重复获取
    					CldModeUtils.showToast(getString(R.string.kaccount_vericode_repeat_get));
    					break;
    					
    				case 906:		// 获取验证码次数过多
    					CldModeUtils.showToast(getString(R.string.kaccount_vericode_timer_more));
    					break;

    				case 201:		// 该手机号已经被绑定
    					CldModeUtils.showToast(getString(R.string.kaccount_mobile_already_bind));
    					break;

    				// This group of codes shows the generic network-error toast instead of a
    				// code-specific message.
    				case 10001:
    				case 10002:
    				case 10003:
    				case 10004:
    				case 10005:
    				case 10100:
    					CldModeUtils.showToast(getString(R.string.common_network_abnormal));
    					break;

    				// Any other code gets the generic get-code failure toast.
    				default:
    					CldModeUtils.showToast(getString(R.string.kaccount_get_vericode_failed));
    					break;
    				}
    			}
    			break;
    		}
    		case CldModeUtils.CLDMessageId.MSG_ID_L12_REVISE_MOBILE_SUCCESS: {  // 修改手机成功回调
    			if(CldProgress.isShowProgress()) {
    				CldProgress.cancelProgress();
    			}
    			CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_success));
    			// After a successful change the screen goes back to mode "L1" instead of the
    			// previous mode.
    			HFModesManager.returnToMode("L1"); 
    			break;
    		}
    		case CldModeUtils.CLDMessageId.MSG_ID_L12_REVISE_MOBILE_FAILED: {  // 修改手机失败回调	
    			if(CldProgress.isShowProgress()) {
    				CldProgress.cancelProgress();
    			}
    			// A failure without an error code closes the progress bar but shows no toast.
    			if (msg.obj != null) {
    				int errCode = (int) msg.obj;
    				switch (errCode) {
    				case 203:  // 该新手机号已被绑定
    					CldModeUtils.showToast(getString(R.string.kaccount_mobile_has_binded));
    					break;

    				case 907:  	// 验证码已失效
    					CldModeUtils.showToast(getString(R.string.kaccount_vericode_has_invalid));
    					break;

    				case 908:  			// 验证码错误
    					CldModeUtils.showToast(getString(R.string.kaccount_vericode_err));
    					break;

    				case 909:  // 验证码已使用
    					CldModeUtils.showToast(getString(R.string.kaccount_vericode_has_used));
    					break;

    				case 10001:
    				case 10002:
    				case 10003:
    				case 10004:
    				case 10005:
    				case 10100:
    					CldModeUtils.showToast(getString(R.string.common_network_abnormal));
    					break;

    				// Any unlisted code shows the generic revise-failure toast.
    				default:
    					CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_failed));
    					break;
    				}
    			}
    			break;
    		}
    		default:
    			break;
    		}
    	}
    }


    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
    	// Handles the back key only for event type 1 with subtype 2; every other event goes to the
    	// base class.
    	if(event.eventType == 1 && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK 
    			&& event.eventSubtype == 2){
    		HFModesManager.returnMode();
    		return true;
    	}
    	return super.onMessageProc(event);
    }

    @Override
    public void onDestroy() {
    	// The static LastTimeend is kept, so a later instance still resumes the countdown.
    	cancelCodeTask();
    	// The Timer cannot take new tasks after cancel, so this instance cannot restart the
    	// countdown.
    	timer.cancel();
    	if (codeHandler != null) {
    		// Drops ticks the timer already posted, so the handler does not touch widgets after
    		// destruction.
    		codeHandler.removeMessages(UPDATE_CODE_RAMAIN_TIME);
    	}
    	super.onDestroy();
    }



}
