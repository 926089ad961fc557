/*
 * Lets the user bind a phone number, or change one already on record, by requesting an SMS
 * verification code and then confirming it. onInit reads the intent flags, binds the widgets and
 * installs text watchers that enable the buttons, then resumes any countdown that is still
 * running. Clicking the get-code or confirm button checks the input and calls the account API.
 * Replies arrive in HMIOnMessageListener, which starts or resets the 60-second countdown and
 * returns to the previous mode on success. The countdown is a TimerTask that posts a message each
 * second to codeHandler, and static LastTimeend lets a new instance of the screen resume it.
 */
package com.belbetra.cm.ui.callnavi.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.callnavi.CldKCallNaviAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 呼叫-绑定手机号
 */
public class CldModeC2_H extends BaseHFModeFragment {
    private final String TAG = CldModeC2_H.class.getSimpleName();
    
    /**
     * IDs given to bindControl and matched again in HMIOnCtrlClickListener's switch, so each must
     * be unique among the bound controls.
     */
    private final int WIDGET_ID_BTN_BACK = 1;                  //返回
    private final int WIDGET_ID_BTN_GETCODE = 2;               //获取验证码
    private final int WIDGET_ID_BTN_CONFIRM = 3;               //确认
                                                              
    /**
     * This ID and EDIT_ID_VERIFYCODE are bound to the edit fields and also passed to
     * CldUcenterUiUtils.setEditWightClear in initDatas.
     */
    @SuppressWarnings("unused")
    private final int EDIT_ID_MOBILE = 4;                      //手机号
    @SuppressWarnings("unused")
    private final int EDIT_ID_VERIFYCODE = 5;                  //验证码
    
    /**
     * Countdown length in seconds; initDatas uses the matching 60000 ms window when deciding
     * whether a countdown is still running.
     */
    private final int GET_CODE_TIMEOUT = 60;    // 获取验证码计时
    /**
     * Seconds left to display; the handler shows it and then decrements it on each tick, and start
     * or reset puts it back to GET_CODE_TIMEOUT.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    
    /**
     * Message code that the timer task posts and codeHandler consumes; onClose removes any still
     * queued.
     */
    private final int SEND_UPDATE_CODE_RAMAIN_TIME = 0x5678;
    
    private HFButtonWidget butGain ;
    private HFButtonWidget btnLogin;
	private HFLabelWidget lblTitle;
	private HFLabelWidget lblGuide1;
	private HFEditWidget   edtNumber;
	private HFEditWidget   edtValidation;
	private HFLabelWidget lblToObtain;
	private HFLabelWidget lblTime;
	
	/**
	 * Uptime in ms when the last countdown began, or 0 when none is running. It is static so that
	 * reopening the screen within 60 seconds continues the countdown instead of allowing a new
	 * request.
	 */
	private static long LastTimeend = 0;
	
    Handler codeHandler;
    /**
     * Runs codeTask on its own background thread. onClose cancels it, and a cancelled Timer
     * accepts no further tasks.
     */
    Timer timer = new Timer();
    
    private CldModeC2_H mMode;
    
    /**
     * The periodic countdown task, or null when no countdown is running.
     */
    TimerTask codeTask = null;
    /**
     * When true, a successful bind or change also calls CldCallNaviUtil.openCallNavi before
     * returning.
     */
    private boolean isQuickCallNavi = false;
    /**
     * Read from the "isModify" extra; initDatas uses it only to retitle the screen.
     */
    private boolean isModifyMobile = false;

    @Override
    protected String getModeName() {
        return "C2.lay";
    }

    @Override
    protected boolean onInit() {
        // Order matters: initDatas reads the intent flags and the widgets that the earlier steps
        // set up.
        initIntent();
        initParams();
        initControls();
        initDatas();
        
        // Runs on the thread that created it, so the timer thread never touches widgets directly.
        // Each tick hides the button, shows the current value, then decrements. Starting from 60,
        // ticks show 60…0, and the tick showing 0 resets the timer.
        codeHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
               
                case SEND_UPDATE_CODE_RAMAIN_TIME:
                    butGain.setEnabled(false);
                	butGain.setVisible(false);
                	lblToObtain.setVisible(true);
                	lblTime.setVisible(true);
                	
                    lblTime.setText(mCodeTime+"秒");
                    if (mCodeTime <= 0) {
                        resetGetCodeTimer();
                        return;
                    }
                    mCodeTime--;
                    break;
                }
            }
        };

        
        return super.onInit();
    }
    
    /**
     * Both flags default to false when the extras are missing or there is no intent.
     */
    private void initIntent(){
    	Intent mIntent = getIntent();
    	if(mIntent != null){
    		isModifyMobile = mIntent.getBooleanExtra("isModify", false);  // 判断是否为修改手机号码
    		isQuickCallNavi = mIntent.getBooleanExtra("isQuickCallNavi", false);
    	}
    }

    public void initParams() {
    	mMode = this;
    }

    @Override
    protected boolean initControls() {
    	// One listener serves every bound control; it tells them apart by widget ID.
    	HMIOnCtrlClickListener hmiOnCtrlClickListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", hmiOnCtrlClickListener);
        bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", hmiOnCtrlClickListener);   // 获取验证码
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnLogin", hmiOnCtrlClickListener);
        bindControl(EDIT_ID_MOBILE, "edtNumber", hmiOnCtrlClickListener);
    	bindControl(EDIT_ID_VERIFYCODE, "edtValidation", hmiOnCtrlClickListener);
        
    	butGain = getButton(WIDGET_ID_BTN_GETCODE);
    	btnLogin = getButton(WIDGET_ID_BTN_CONFIRM);
    	
    	lblGuide1 = getLabel("lblGuide1");
    	edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
    	edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
    	lblToObtain = getLabel("lblToObtain");
    	lblTime = getLabel("lblTime");
    	
    	//隐藏
    	getLayer("layInput").setVisible(false);
    	CldModeUtils.initCommonLandControls(getCurrentMode(), hmiOnCtrlClickListener);

    	// Makes the keyboard's action key "Done", which hides the soft keyboard.
    	setEditInput(getActivity(), edtNumber);
    	setEditInput(getActivity(), edtValidation);
        setOnMessageListener(new HMIOnMessageListener());
        // Both buttons start disabled; checkEditTextStatus enables them as text is entered.
        getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
        getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
    	CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        return true;
    }
    
    private void initDatas(){
    	lblGuide1.setText(getString(R.string.callnavi_lblGuide));
    	if(btnLogin != null){
	    	btnLogin.setText(getString(R.string.callnavi_confirm));
    	}
    	if(edtNumber!=null && edtValidation!=null){
    		edtNumber.setAutoSetText(false);
    		edtValidation.setAutoSetText(false);
    		edtNumber.getObject().setEnabled(true);
    		((EditText)(edtNumber.getObject())).setHint(getString(R.string.callnavi_editphone));
    		edtNumber.setInputType(4);
    		
    		edtValidation.getObject().setEnabled(true);
    		((EditText)(edtValidation.getObject())).setHint(getString(R.string.callnavi_editcode));
    		edtValidation.setInputType(4);
    		CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
    		CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
    	}
    	// A single watcher on both fields re-evaluates both buttons whenever either field changes.
    	EditTextWatcher mTextWatcher = new EditTextWatcher() ;
    	if(edtNumber!=null){
    		EditText edt_num=(EditText)edtNumber.getObject();
    		edt_num.addTextChangedListener(mTextWatcher);
    	}
    	if (edtValidation!=null) {
    		EditText edt_code=(EditText)edtValidation.getObject();
    		edt_code.addTextChangedListener(mTextWatcher);
		}
    	if(isModifyMobile && lblTitle != null){
    		lblTitle.setText("修改手机");
    	}
    	
    	butGain.setEnabled(false);

        // Resumes a countdown that is still running. For example, if the code was requested 15 s
        // ago, 60 − 15000/1000 gives mCodeTime 45 and ticking restarts from 45. The LastTimeend !=
        // 0 test rules out the case where no code was ever requested.
        long Timenow = SystemClock.uptimeMillis();
        if ((Timenow - LastTimeend) < 60000 && LastTimeend!=0) {
        	mCodeTime = (int) (GET_CODE_TIMEOUT - (Timenow - LastTimeend)/1000);
        	butGain.setEnabled(false);
        	butGain.setVisible(false);
        	lblToObtain.setVisible(true);
        	lblTime.setVisible(true);
        	startCodeTask();	
		}else {
	    	// With no countdown running, the get-code button is shown and enabled only if the
	    	// number field already holds non-blank text.
	    	String str_num="";
	    	if (edtNumber==null) {
	    		str_num="";
			}else {
				str_num=edtNumber.getText().toString().trim();
			}
			butGain.setVisible(true);
	    	if(TextUtils.isEmpty(str_num)){
	    		butGain.setEnabled(false);
    		}else {
    			butGain.setEnabled(true);
			}
	    	lblToObtain.setVisible(false);
	    	lblTime.setVisible(false);
		}
    
    }
    
    /**
     * 重置验证码计时器
     */
    public void resetGetCodeTimer(){
    	// Clearing the static start time stops a later instance of the screen from resuming this
    	// countdown.
    	LastTimeend = 0;
        cancelCodeTask();  	//关闭计时器
        mCodeTime = GET_CODE_TIMEOUT;
        if (butGain != null) {
        	butGain.setVisible(true);
            butGain.setText("获取验证码");
            String str_num="";
        	if (edtNumber==null) {
        		str_num="";
			}else {
				str_num=edtNumber.getText().toString();
			}
        		// The button is re-enabled only if the number field holds text.
        		butGain.setEnabled(!TextUtils.isEmpty(str_num));
        }
        lblToObtain.setVisible(false);
    	lblTime.setVisible(false);
    }
    
    /**
     * 关闭计时器
     */
    public void cancelCodeTask(){
    	// Cancelling stops future runs, but ticks already posted to codeHandler can still arrive;
    	// onClose removes those separately.
    	if (codeTask != null) {
			codeTask.cancel();
			codeTask = null;
		}
    }
    /**
     * 开启计时器
     */
    public void startCodeTask(){
    	// The existing task is cancelled first so that only one task ticks. Two tasks would
    	// decrement mCodeTime twice per second.
    	cancelCodeTask();
		codeTask = new TimerTask() {
			
			@Override
			public void run() {
				// The first run has no delay and may fire before onInit assigns codeHandler, for
				// example when initDatas resumes a countdown. That tick is then dropped.
				if (codeHandler != null) {
					codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
				}
			}
		};
		// The first tick fires immediately and then one fires every 1000 ms.
		timer.schedule(codeTask, 0, 1000);
	}
    
    /**
     * Get-code is enabled when the trimmed number is non-empty; confirm needs both the number and
     * the code. During a countdown get-code may be enabled while hidden, and the next handler tick
     * disables it again.
     */
    private void checkEditTextStatus(){
    	CldLog.p("checkEditTextStatus---");
    	String str_num="";
    	if (edtNumber==null) {
    		str_num="";
		}else {
			str_num=edtNumber.getText().toString().trim();
		}
    	String code_num="";
    	if (edtValidation==null) {
    		code_num="";
		}else {
			code_num=edtValidation.getText().toString().trim();
		}
    	if(!TextUtils.isEmpty(str_num)){
    		getButton(WIDGET_ID_BTN_GETCODE).setEnabled(true);
    	}else {
    		getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
    	}
        // 判断文本状态
        if (!TextUtils.isEmpty(str_num) && !TextUtils.isEmpty(code_num)) {
        	getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
        } else {
        	getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
        }
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msg) {
        // Only a back-key event with eventType 1 and eventSubtype 2 is consumed. It closes any
        // progress dialog and leaves the mode; every other event returns false.
        if (msg.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyargs = msg.getKeyEventArgs();
            // 返回键
            if (keyargs.keyCode == KeyEvent.KEYCODE_BACK
                    && msg.eventSubtype == 2) {
                CldProgress.cancelProgress();
                HFModesManager.returnMode();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onReEnter() {
    	CldLog.p("CldModeC2_H---onReEnter");
        return super.onReEnter();
    }

    @Override
    public boolean onClose() {
    	CldLog.p("CldModeC2_H---onClose");
    	// Stops the task, the timer and any queued ticks so that no tick updates widgets after
    	// close. LastTimeend is kept so that a reopened screen resumes the countdown.
    	cancelCodeTask();
    	timer.cancel();
    	if (codeHandler != null) {
    		codeHandler.removeMessages(SEND_UPDATE_CODE_RAMAIN_TIME);
    	}
        return super.onClose();
    }

    @Override
    public void onPause() {
    	CldLog.p("CldModeC2_H---onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
    	CldLog.p("CldModeC2_H---onResume");
    	super.onResume();
    }
    
    @Override
    protected void changeOrientation(int ori) {
    	CldLog.p("CldModeC2_H---changeOrientation");
    	super.changeOrientation(ori);

        // After an orientation change, everything is rebuilt through onInit and onResume, but only
        // while the fragment is attached. onInit recomputes the countdown from LastTimeend.
        if (isAdded()) {
            onInit();
            onResume();
        }
    }
    
    @Override
    protected boolean initLayers() {

        return false;
    }
    
    /**
     * A null widget is skipped; otherwise the underlying EditText gets white text and the Done
     * action.
     */
    private void setEditInput(final Activity activity, HFEditWidget editwidget){
    	if ( editwidget != null ) {
    		EditText edit = (EditText)editwidget.getObject();
    		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    		edit.setTextColor(Color.WHITE);
    		edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				if(actionId == EditorInfo.IME_ACTION_DONE)
    				{
    					CldInputMethodHelper.hideSoftInput(activity);
    				}
    				// Returning true consumes every editor action, not only Done.
    				return true;
    			}
    		});
    	}
    }
    class EditTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change to either field re-checks both buttons.
			checkEditTextStatus();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
    	
    }
    
    // 控件点击监听
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            // The shared handler for the common screen controls runs first; the switch below runs
            // only when that handler returns false.
            if (!CldModeUtils.onCommClickLandHandler(CldModeC2_H.this, sender.getId(),
                    CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
                switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    CldProgress.cancelProgress();
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                	
                case WIDGET_ID_BTN_GETCODE:         // 获取验证码
                	// Without a connection, a toast is shown and no request is sent.
                	if(!CldNaviUtil.isNetConnected()){   // 网络是否连接
                		CldModeUtils.showToast(R.string.common_network_abnormal);
                		return;
                	}
                	
                	String curMobile = "";
                	if (edtNumber != null) {
                		curMobile = edtNumber.getText().toString().trim();
					}
                	// An invalid number stops the request with a prompt to re-enter it.
                	boolean ret = CldCallNaviUtil.checkMobileNum(curMobile);
                    if (!ret) {
                    	CldModeUtils.showToast(R.string.callnavi_please_editphone);
                        return;
                    }
                    String oldmobile = CldKCallNaviAPI.getInstance().getPptMobile();
                    String kaMobile = CldKAccountAPI.getInstance().getBindMobile();
                    // When neither the call-navi number nor the account's bound number exists, a
                    // bind code is requested; otherwise a change code is requested with the old
                    // call-navi number. The result arrives as a message in HMIOnMessageListener.
                    if(TextUtils.isEmpty(oldmobile) && TextUtils.isEmpty(kaMobile))
                    {// 呼叫手机号为空，且认证手机号为空
                    	CldKAccountAPI.getInstance().getMobileVeriCode(curMobile,CldKAccountAPI.CldBussinessCode.BIND_MOBILE);
                    }else{// 已有手机号,修改手机号
                    	CldKAccountAPI.getInstance().getVerCodeToReviseMobile(curMobile, oldmobile);	
                    }
                	break;
                	
                case WIDGET_ID_BTN_CONFIRM:         // 确认绑定
                	if(!CldNaviUtil.isNetConnected()){   // 网络是否连接
                		CldModeUtils.showToast(R.string.common_network_abnormal);
                		return;
                	}
                	
                	String curMobile_T = "";
                	String curCode = "";
                	if (edtNumber != null && edtValidation !=null) {
                		curMobile_T = edtNumber.getText().toString().trim();
                		curCode = edtValidation.getText().toString().trim();
					}
                	boolean Flag = CldCallNaviUtil.checkMobileNum(curMobile_T);
                    if (!Flag) {
                    	CldModeUtils.showToast(R.string.callnavi_please_editphone);
                        return;
                    }
                    
                    // The trimmed code must be exactly 6 characters. An empty code gets its own
                    // prompt before the length check.
                    if (curCode.length() == 0) {
                    	CldModeUtils.showToast(R.string.callnavi_editcode);
                    	return;
                    }
                    if(curCode.length() != 6)
                    {
                    	CldModeUtils.showToast(R.string.callnavi_errorcode);
                    	return;
                    }
                    
                    // The progress dialog stays up until OnHandleMessage receives any message,
                    // which cancels it first.
                    CldProgress.showProgress(R.string.callnavi_bindmobile_loading , mProgressListener);
                    String oldmobile_t = CldKCallNaviAPI.getInstance().getPptMobile();
                    String kaMobile_t = CldKAccountAPI.getInstance().getBindMobile();
                    // Same bind-or-change decision as for requesting the code, so the confirm call
                    // matches the kind of code that was sent.
                    if(TextUtils.isEmpty(oldmobile_t) && TextUtils.isEmpty(kaMobile_t))
                    {//呼叫和认证手机号都为空，绑定手机号
                    	CldKAccountAPI.getInstance().bindMobile(curMobile_T, curCode);	
                    }else{
                    	CldKAccountAPI.getInstance().reviseMobile(curMobile_T, oldmobile_t, curCode);
                    }
                	break;
                	
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Cancelling the dialog does nothing here; the request continues and its reply is still
     * handled.
     */
    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener(){
        @Override
        public void onCancel() {
        }
    };
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
        	
            // Progress is cancelled for every incoming message, including ones the switch ignores.
            CldProgress.cancelProgress();
            switch (msg.what) {
            	case CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_SUCCESS:      // 验证码发送成功
            	case CldModeUtils.CLDMessageId.MSG_ID_L12_GET_VERICODE_SUCCESS:
            		CldModeUtils.showToast(R.string.kaccount_get_vericode_success);
            		// Records the start time so that a reopened screen resumes the countdown, then
            		// starts the full 60-second count.
            		LastTimeend = SystemClock.uptimeMillis();
            		mCodeTime = GET_CODE_TIMEOUT;
            		startCodeTask();
            		break;
            	case CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_FAILED:      // 验证码发送失败
            	case CldModeUtils.CLDMessageId.MSG_ID_L12_GET_VERICODE_FAILED:
            		// A failure without an Integer error code in obj shows nothing and leaves the
            		// countdown as it is.
            		if(msg.obj!=null){
            			int errCode = (Integer) msg.obj;
            			switch(errCode){
            			// Codes -1 and -2 show the network-error toast and leave the countdown
            			// unchanged.
            			case -1:
            			case -2:
            			    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
            				break;
            			// 903 shows "try again" and starts a full countdown, just as a successful
            			// send does.
            			case 903:
            			    CldModeUtils.showToast(R.string.callnavi_tryagain);
            			    LastTimeend = SystemClock.uptimeMillis();
				            mCodeTime = GET_CODE_TIMEOUT;
				            startCodeTask();
            				break;
            			// 906 shows a toast and changes no state.
            			case 906:
            			    Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT).show();
            			    break;
            			// Any other code reports failure and resets the countdown so the user can
            			// request again.
            			default:
            				CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
            				resetGetCodeTimer();
            				break;
            			}
            		}
            		break;
            	case CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_SUCCESS:      // 绑定手机号成功
            	{
            		// On success the countdown is cleared. The screen returns only if the number
            		// field still holds a valid number, optionally opening call navi first.
            		resetGetCodeTimer();
            		String curMobile = "";
                	if (edtNumber != null) {
                		curMobile = edtNumber.getText().toString().trim();
					}
                	boolean ret = CldCallNaviUtil.checkMobileNum(curMobile);
                    if (ret) {
                    	CldModeUtils.showToast(R.string.callnavi_bindmobile_success);
                    	if(isQuickCallNavi)
                    		CldCallNaviUtil.openCallNavi();
                    	
                    	HFModesManager.returnMode();
                    }
            		break;
            	}
            	// A failed bind shows the error-code toast and stays on the screen so the user can
            	// retry.
            	case CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_FAILED:
            		CldModeUtils.showToast(R.string.callnavi_errorcode);
            		break;
            		
            	case CldModeUtils.CLDMessageId.MSG_ID_L12_REVISE_MOBILE_SUCCESS:      // 修改手机号成功
            	{
            		// Handles a successful change the same way as a successful bind.
            		resetGetCodeTimer();
            		String curMobile = "";
                	if (edtNumber != null) {
                		curMobile = edtNumber.getText().toString().trim();
					}
                	boolean ret = CldCallNaviUtil.checkMobileNum(curMobile);
                    if (ret) {
                    	CldModeUtils.showToast(R.string.callnavi_bindmobile_success);
                    	if(isQuickCallNavi)
                    		CldCallNaviUtil.openCallNavi();
                    	
                    	HFModesManager.returnMode();
                    }
            		break;
            	}
            	// A failed change likewise shows the error-code toast and keeps the screen open.
            	case CldModeUtils.CLDMessageId.MSG_ID_L12_REVISE_MOBILE_FAILED:
            		CldModeUtils.showToast(R.string.callnavi_errorcode);
            		break;
            		
            	// Other message IDs are ignored.
            	default:
            		return;
            }
        }
    }
}
