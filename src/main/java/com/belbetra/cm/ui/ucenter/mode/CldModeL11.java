/*
 * Screen for binding a mobile number, drawn from L11.lay. The user types an 11-digit number and a
 * verification code. "Get code" requests a code through CldKAccountAPI and starts a 60-second
 * countdown, and "confirm" calls bindMobile behind a progress dialog. The results come back as
 * messages to HMIOnMessageListener, which shows toasts and returns to mode "L1" on success. For
 * the countdown, a Timer task posts UPDATE_CODE_RAMAIN_TIME to codeHandler once a second, and the
 * static LastTimeend lets a reopened screen resume the remaining time. The back key and the return
 * button hand control to a registered bind listener if there is one, and otherwise return to the
 * previous mode.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL11 extends BaseHFModeFragment
{
	/**
	 * Length in seconds of the countdown before a new code can be requested.
	 */
	private static final int GET_CODE_TIMEOUT = 60; // 验证码重发等待时间秒.
	/**
	 * Message code that the timer task posts to codeHandler once for each tick.
	 */
	private static final int UPDATE_CODE_RAMAIN_TIME = 101;
  
    private static Boolean returnMode = false;
    /**
     * Uptime in milliseconds when a code was last requested, or 0 when no countdown is pending;
     * being static, it outlives this screen so initControls can resume the countdown.
     */
    private static long LastTimeend = 0;
    
    /**
     * Widget ids passed to bindControl and matched in the click listener's switch.
     */
    private final int BTN_ID_RETURN = 1;
    private final int EDIT_ID_MOBILE = 2;
    private final int EDIT_ID_VERIFYCODE =3;
    private final int BTN_ID_GET_VERIFYCODE =4;
    private final int LBL_ID_TIME =5;
    private final int LBL_ID_SHOW_TIME=6;
    private final int BTN_ID_CONFIRM = 7;
    
    /**
     * Seconds left on the countdown; the handler shows this value and then decrements it on each
     * tick.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    
    private HFEditWidget edtWidgetMobile;// 手机
    private HFEditWidget edtWidgetVericode;//验证码
    
    private EditText eTextMobile;// 手机
 
	private EditText eTextVericode;//验证码
   
    private Handler codeHandler;  
    
    /**
     * One Timer per screen instance, created on first use and cancelled at destroy. Tasks come and
     * go through startCodeTask and cancelCodeTask.
     */
    private Timer timer = null;
    /**
     * The countdown's periodic task; startCodeTask replaces it and cancelCodeTask clears it to
     * null.
     */
    private TimerTask codeTask = null;
    
    @Override
    protected String getModeName() 
    {
        return "L11.lay";
    }
    

	@Override
    protected boolean initLayers() 
    {
        return false;
    }

    @Override
    protected boolean initControls() 
    {
    	// One listener serves every clickable control and tells them apart by widget id.
    	HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
    	setOnMessageListener(new HMIOnMessageListener());
    	
    	
    	//各控件绑定相应的事件;
    	
		bindControl(EDIT_ID_MOBILE, "edtNumber",clickListener);//手机
		bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", clickListener, true,false);//获取验证码
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation",clickListener);//验证码
		bindControl(BTN_ID_CONFIRM, "btnNextStep", clickListener, true,false); //确认 
		bindControl(BTN_ID_RETURN, "btnLeft", clickListener);
		
	    bindControl(LBL_ID_TIME, "lblTime",null);
	    bindControl(LBL_ID_SHOW_TIME,"lblToObtain",null);
	    
	    getImage("imgBGAccount").setImageDrawable(null);
	    CldModeUtils.setCornerListItem(0, ((ImageView) (getImage("imgBGAccount").getObject())), false);
	    Button btn = ((Button)getButton("btnNextStep").getObject()); 
	    btn.setBackgroundDrawable(HFModesManager.getDrawable(43740));
	   
		edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);// 手机
		if (edtWidgetMobile != null) {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
			eTextMobile = (EditText) edtWidgetMobile.getObject();
			// Digits only with no sign, though a decimal point is allowed, per
			// DigitsKeyListener(sign, decimal).
			eTextMobile.setKeyListener(new DigitsKeyListener(false, true));
		}
		
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation",clickListener);
		edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);//验证码
		if (edtWidgetVericode != null) {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
			eTextVericode = (EditText) edtWidgetVericode.getObject();
			eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
		}
		
		if (eTextMobile != null && eTextVericode != null) {
			eTextMobile.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// "Get code" is enabled only at exactly 11 characters, for example 10 digits
					// leaves it disabled.
					if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && eTextMobile.getText().toString().length() == 11) {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
					} else {
						getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
					}
					
					// Confirm needs both fields filled; the same check is repeated in the code
					// field's watcher because each watcher fires only for its own field.
					if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});
			
			eTextVericode.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});
			
		}
		// Resumes a countdown started on an earlier visit, for example 25.9 s after the request:
		// 60 - 25900/1000 = 60 - 25 = 35 seconds left, using integer division.
		long Timenow = SystemClock.uptimeMillis();
		
		// LastTimeend of 0 means no code was requested or the countdown was reset, so nothing is
		// resumed.
		if ((Timenow - LastTimeend)<(1000 * GET_CODE_TIMEOUT) && LastTimeend !=0) 
		{
			mCodeTime =(int) (GET_CODE_TIMEOUT - (Timenow - LastTimeend)/1000);
			startCodeTask();
		}else
		{
			// With no countdown pending, the labels are hidden and the button is shown, enabled
			// only if a number has been entered.
			getLabel(LBL_ID_SHOW_TIME).setVisible(false);
			getLabel(LBL_ID_TIME).setVisible(false);
			if (TextUtils.isEmpty(edtWidgetMobile.getText().toString())) 
			{
			    getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}else 
			{
			     getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			}
		     getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
		}
		
		
		return false;
    }
    

    @Override
    protected boolean onInit()
    {
        initLayers();
        initControls();
        
        // On each tick, the handler hides the button and shows the remaining seconds, then
        // decrements; starting from 60 it shows 60 down to 1, and the following tick finds 0 and
        // calls resetGetCodeTimer. Ticks that arrive with no attached activity change nothing, not
        // even mCodeTime.
        codeHandler = new Handler() {
        	@SuppressLint("HandlerLeak") 
			public void handleMessage(android.os.Message msg) {
        		switch (msg.what) {
				case UPDATE_CODE_RAMAIN_TIME:// 倒计时
					if (getActivity() != null) {
						if (mCodeTime <= 0) {
							resetGetCodeTimer();
						} else {
						    getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
						    getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
						    getLabel(LBL_ID_TIME).setVisible(true);
						    getLabel(LBL_ID_SHOW_TIME).setVisible(true);
							getLabel(LBL_ID_TIME).setText(mCodeTime + "秒");
							mCodeTime--;
						}
					}
					break;
				default:
					break;
				}
        	};
        };
        return super.onInit();
    }

    public static void setReturnMode(Boolean returnMode) {
        CldModeL11.returnMode = returnMode;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // The task and the Timer stop here, but LastTimeend is kept so a reopened screen picks up
        // the remaining time.
        cancelCodeTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
    
   /**
    * Cancels any earlier task first so that only one task posts ticks; the first tick runs at once
    * and the rest follow every 1000 ms on a Timer that is reused for the life of the screen.
    */
   public void startCodeTask() {
	    cancelCodeTask();
	    codeTask = new TimerTask() {
		public void run() {
		if (codeHandler != null) {
		codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
		}
	}
	};
    if (timer == null) {
        timer = new Timer();
    }
    timer.schedule(codeTask, 0, 1000);
  }

    /**
     * Stops future runs of the task; a tick message already posted to codeHandler is still
     * delivered.
     */
    public void cancelCodeTask() {
	    if (codeTask != null) {
		codeTask.cancel();
		codeTask = null;
	}
  }
    
    /**
     * Ends the countdown: clearing LastTimeend stops a later visit from resuming it, mCodeTime
     * goes back to 60, the button comes back, and the labels are hidden.
     */
    public void resetGetCodeTimer() {
    	LastTimeend = 0;
    	cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        if (TextUtils.isEmpty(edtWidgetMobile.getText().toString())) 
       {
           getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
       }else 
       {
           getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
       }
     
       getLabel(LBL_ID_TIME).setVisible(false);
       getLabel(LBL_ID_SHOW_TIME).setVisible(false);
       
    }
    
  
 //2.消息处理相关
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument evt) 
	{
		// 返回键
		if (evt.eventType == 1 &&  evt.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && evt.eventSubtype == 2) 
		{
		
			// A registered bind listener gets onReturnResult and is then cleared so it fires only
			// once; without one, the screen returns to the previous mode. Returning true consumes
			// the back key.
			if (CldKAccountUtil.getInstance().getBindMListener() == null) {
				HFModesManager.returnMode();
			} else {
				CldKAccountUtil.getInstance().getBindMListener().onReturnResult();
				CldKAccountUtil.getInstance().setBindMListener(null);
			}
			return true;
		}
		
		return super.onMessageProc(evt);
	}
  

    
    //3.内部类
    
    /*****************************************************
     * 点击事件监听器
     ******************************************************/
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface 
    {
        public void onClick(HFBaseWidget sender)
        {
            switch (sender.getId()) 
            {
            case BTN_ID_RETURN:
            	// Closes the soft keyboard before leaving so it does not stay open over the next
            	// mode.
            	if (CldInputMethodHelper.isSoftInputShow(getActivity())) 
				{
					CldInputMethodHelper.hideSoftInput(getActivity());
				}
				if (CldKAccountUtil.getInstance().getBindMListener() == null) {
					HFModesManager.returnMode();
				} else {
					CldKAccountUtil.getInstance().getBindMListener().onReturnResult();
					CldKAccountUtil.getInstance().setBindMListener(null);
				}
				break;
				
            case BTN_ID_GET_VERIFYCODE: //获取验证码   			
    			HFEditWidget editMobile = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE);
    			if (editMobile != null) {
    			String strMobile = editMobile.getText().toString();
	    			// The countdown starts, and the code field takes focus, before the request is
	    			// sent; the failure messages below show toasts but do not reset the countdown.
	    			if (CldKConfigAPI.getInstance().isPhoneNum(strMobile)) {
	    			    LastTimeend =SystemClock.uptimeMillis();
	    		        mCodeTime = GET_CODE_TIMEOUT;
	    		        startCodeTask();
	    		        if (eTextVericode != null) 
	    		        {
	    		        	eTextVericode.requestFocus();
						}
	    		      // The outcome comes back later as an MSG_ID_L11_GET_VERICODE_SUCCESS or
	    		      // _FAILED message to HMIOnMessageListener.
	    		      CldKAccountAPI.getInstance().getMobileVeriCode(strMobile,CldKAccountAPI.CldBussinessCode.BIND_MOBILE); 
	    			}
	    			else {
	    				CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_input_mobile_err));
					}
    			}
    			break;
    		case BTN_ID_CONFIRM: // 确认绑定
    			HFEditWidget editMobile1 = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE);
    			HFEditWidget editVeriCode = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_VERIFYCODE);
    			if (editMobile1 != null&& editVeriCode != null) {
	    			String strMobile = editMobile1.getText().toString();
	    			String strVeriCode = editVeriCode.getText().toString();
	    			if (!TextUtils.isEmpty(strMobile)	&& !TextUtils.isEmpty(strVeriCode)) {
	    				// The progress dialog stays up until a bind success or failure message
	    				// cancels it.
	    				CldProgress.showProgress("加载中...");
	    				CldKAccountAPI.getInstance()
	    						.bindMobile(strMobile, strVeriCode);
	    			} else {
	    				CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_ensure_input_empty));
	    				return;
	    			}
	    			}    			
				break;
            default:
                break;
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context arg0, Message msg) {
			switch (msg.what) {
			//获取验证码成功
			case CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_SUCCESS: {
				CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_get_vericode_success));
			}
				break;

			//获取验证码失败
			case CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_FAILED: {
				if (msg.obj != null) {
					int errCode = (Integer) msg.obj;
					switch (errCode) {
					//手机号码已绑定
					case 201: {   
						// Code 201 shows two toasts one after the other: the number is already
						// bound, and getting the code failed.
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_mobile_already_bind));
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_get_vericode_failed));
						break;
					}
					//重复获取验证码
					case 903: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_vericode_repeat_get));
						break;
					}
					//获取次数超限
					case 906: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_vericode_timer_more));
						break;
					}
					//网络异常
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.common_network_abnormal));
						break;
					}
						default:
							CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_get_vericode_failed));
							break;

					}
				}

			}
				break;
			//绑定成功
			case CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_SUCCESS: {
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_bind_mobile_sucess));
				// After a successful bind, returns straight to mode "L1" rather than to the
				// previous mode.
				HFModesManager.returnToMode("L1");
			}
			
				break;

			//绑定失败
			case CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_FAILED: {
				// The progress dialog is dismissed before the error code is checked, so it closes
				// even when msg.obj is null.
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}

				if (msg.obj != null) {
					int errCode = (Integer) msg.obj;
					switch (errCode) {
					//手机号码已被使用
					case 203: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_mobile_has_binded));
						break;
					}
					//验证码已失效
					case 907: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_vericode_has_invalid));
						break;
					}
					//验证码错误
					case 908: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_vericode_err));
						break;
					}
					//验证码已使用
					case 909: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_vericode_has_used));
						break;
					}
					//网络异常
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100: {
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.common_network_abnormal));
						break;
					}
					default:
						CldModeUtils.showToast(CldModeL11.this.getString(R.string.kaccount_bind_mobile_failed));
						break;
					}
				}
			}
				break;

			default:
				break;
			}
		}

	}

}
