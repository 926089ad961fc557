/*
 * Binds a mobile number to the account through an SMS verification code, and can also run as a
 * number change. onInit reads the intent flags, binds the widgets, prepares both edit fields and
 * creates codeHandler. A get-code click sends the request. The result comes back as a message to
 * HMIOnMessageListener, which on success stores the time in the static LastTimeend and starts a
 * TimerTask. That task posts one message per second to codeHandler, which runs the 60-second
 * countdown. Because LastTimeend is static, reopening the screen resumes the remaining countdown.
 * A confirm click validates the input and calls bindMobile, and the bind result resets the
 * countdown.
 */
package com.belbetra.cm.ui.callnavi.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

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
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeC2 extends BaseHFModeFragment {
    /**
     * Widget ids registered through bindControl and matched against sender.getId() in
     * HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_BACK = 1; 
    private final int WIDGET_ID_BTN_GETCODE = 2; 
    private final int WIDGET_ID_BTN_CONFIRM = 3;
    private final int EDIT_ID_MOBILE = 4;
    private final int EDIT_ID_VERIFYCODE = 5;
    private HFEditWidget edtNumber;
    private HFEditWidget edtValidation;
    private HFLabelWidget lblTitle;
    private HFButtonWidget butGain;
    private HFLabelWidget lblGuide1;
    private HFButtonWidget btnLogin;
    private HFLabelWidget lblToObtain;
    private HFLabelWidget lblTime;
    
    private EditText mEdit_Num;
    private EditText mEdit_Code;
    
    /**
     * Message id for one countdown tick; only codeHandler handles it, and onClose removes any
     * queued copies.
     */
    private static final int SEND_UPDATE_CODE_RAMAIN_TIME = 22136;
    private static final int GET_CODE_TIMEOUT = 60;
    /**
     * Shared by all instances of this mode: the uptime in milliseconds when a code was last sent;
     * 0 means no countdown is running.
     */
    private static long LastTimeend=0;
    
    /**
     * Seconds left in the countdown, shown and then decremented once per tick.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    
    /**
     * Created lazily by startCodeTask and cancelled only in onClose, so one Timer serves every
     * countdown while the mode is open.
     */
    private Timer timer = null;
    private TimerTask codeTask = null;
    private CldModeC2 mMode;
    private boolean isQuickCallNavi = false;
    private boolean isModifyMobile = false;
    Handler codeHandler;
    @Override
    protected String getModeName() {
        return "C2.lay";
    }
    @Override
    protected boolean onInit() {
        // initControls must run before initDatas because it assigns the widget fields; initIntent
        // must run before it because initDatas reads isModifyMobile.
        initIntent();
        initParams();
        initControls();
        initDatas();
        // initDatas may already have called startCodeTask, and its first run has no delay; the
        // task checks codeHandler for null, so a tick that fires before this assignment posts
        // nothing. The Handler binds to the looper of the thread running onInit, so widget updates
        // happen there and not on the Timer thread.
        codeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SEND_UPDATE_CODE_RAMAIN_TIME:
                	butGain.setEnabled(false);
                    butGain.setVisible(false);
                    lblToObtain.setVisible(true);
                    lblTime.setVisible(true);
                    // The value is shown before it is decremented, so a fresh countdown shows 60,
                    // 59 … 0, and the tick that shows 0 resets the button.
                    lblTime.setText(mCodeTime + "秒");
                    if(mCodeTime<=0){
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
        return super.onInit();
    }
    
    private void initIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            isModifyMobile = mIntent.getBooleanExtra("isModify", false);
            isQuickCallNavi = mIntent.getBooleanExtra("isQuickCallNavi", false);
        }
    }
    public void initParams() {
        mMode = this;
    }
    
    /**
     * Only checks for a non-empty, 11-character string, without checking for digits; it drives
     * button enabling, while the click handlers validate with CldCallNaviUtil.checkMobileNum.
     */
    private boolean checkC2MobileNum(String phone) {
        boolean flag = false;
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            flag = true;
        }
        return flag;
    }
    
    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener);
        bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", listener);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnLogin", listener);
        bindControl(EDIT_ID_MOBILE, "edtNumber", listener);
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation", listener);
        
        butGain = getButton(WIDGET_ID_BTN_GETCODE);
        btnLogin = getButton(WIDGET_ID_BTN_CONFIRM);
        lblGuide1 = getLabel("lblGuide1");
        // These lookups may return null, which is why initDatas and the listeners null-check both
        // edit widgets.
        edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
        edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
        lblTitle = getLabel("lblTitle");
        lblToObtain = getLabel("lblToObtain");
        lblTime = getLabel("lblTime");
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    private void initDatas() {
        lblGuide1.setText(getString(R.string.callnavi_lblGuide));
        if(btnLogin!=null){
            btnLogin.setText(getString(R.string.callnavi_confirm));
        }
        
        
        if (edtNumber != null && edtValidation != null) {
            // getObject yields the platform EditText; both fields get a CallEditListener, so
            // typing in either one re-evaluates both buttons.
            mEdit_Num = (EditText) edtNumber.getObject();
            mEdit_Num.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            mEdit_Num.setEnabled(true);
            mEdit_Num.setHint(getString(R.string.callnavi_editphone));
            edtNumber.setInputType(4);
            mEdit_Num.addTextChangedListener(new CallEditListener());
            
            mEdit_Code = (EditText) edtValidation.getObject();
            mEdit_Code.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            mEdit_Code.setEnabled(true);
            mEdit_Code.setHint(getString(R.string.callnavi_editcode));
            edtValidation.setInputType(4);
            mEdit_Code.addTextChangedListener(new CallEditListener());
            
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
        }
        
        if(isModifyMobile){
            if(lblTitle!=null){
                lblTitle.setText("修改手机");
            }
        }
        // uptimeMillis does not advance in deep sleep. Example: a code sent 15,900 ms ago gives
        // (15,900 / 1000) = 15 by integer division, so mCodeTime = 45 and the countdown resumes
        // from 45.
        long Timenow = SystemClock.uptimeMillis();
        // LastTimeend != 0 excludes the case where no code was ever sent or the countdown was
        // reset.
        if(Timenow-LastTimeend<60*1000&&LastTimeend!=0){
        	mCodeTime = (int) (60 - (Timenow - LastTimeend) / 1000);
        	butGain.setEnabled(false);
            butGain.setVisible(false);
            lblToObtain.setVisible(true);
            lblTime.setVisible(true);
            startCodeTask();
        }else{
            //未获取验证码
            butGain.setEnabled(true);
            butGain.setVisible(true);
            lblToObtain.setVisible(false);
            lblTime.setVisible(false);
            if(edtNumber!=null){
                String num = edtNumber.getText().toString();
                boolean isMoile = checkC2MobileNum(num);
                butGain.setEnabled(isMoile);
            }
        }
        
        
        // Confirm is enabled only when the number passes the 11-character check and the code is
        // non-empty; onTextChanged repeats the same rule.
        if(edtNumber != null && edtValidation != null){
            String num = edtNumber.getText().toString();
            String code = edtValidation.getText().toString();
            boolean isMoile = checkC2MobileNum(num);
            if(isMoile && !TextUtils.isEmpty(code)){
                btnLogin.setEnabled(true);
            }else{
                btnLogin.setEnabled(false);
            }
            btnLogin.setVisible(true);
        }
    }
    
    /**
     * 重置获取验证码计时器
     */
    public void resetGetCodeTimer() {
    	// Clearing the static value makes the next instance start with the get-code button
    	// showing.
    	LastTimeend=0;
        // Only the task is cancelled; the Timer stays alive for the next startCodeTask.
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        if(butGain!=null){
            butGain.setEnabled(true);
            butGain.setVisible(true);
            butGain.setText("获取验证码");
            if(edtNumber!=null){
                String num = edtNumber.getText().toString();
                boolean flag = checkC2MobileNum(num);
                // The button is shown again but enabled only if the current number passes the
                // length check.
                butGain.setEnabled(flag);
            }
        }
        
        lblToObtain.setVisible(false);
        lblTime.setVisible(false);
    }

    public void cancelCodeTask() {
        // Nulling the field makes repeated calls harmless.
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    /**
     * 点获取验证码后 启动获取验证码计时器
     */
    public void startCodeTask() {
    	// Without this, a second start would leave two tasks posting ticks, and the countdown
    	// would drop two seconds per second.
    	cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // Runs with no initial delay and then every 1000 ms on the Timer's background thread; the
        // task only posts a message, so widgets are touched on the handler's thread.
        timer.schedule(codeTask, 0, 1000);
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 按键事件：返回键抬起时退出
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // Consumes the event only for this key and subtype; every other event returns false.
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
                    && event.eventSubtype == 2) {
                CldProgress.cancelProgress();
                HFModesManager.returnMode();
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
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onClose() {
        // Stops the task, the Timer thread and any queued ticks so nothing reaches the widgets
        // after close. LastTimeend is kept, so reopening the mode resumes the countdown.
        cancelCodeTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (codeHandler != null) {
            codeHandler.removeMessages(SEND_UPDATE_CODE_RAMAIN_TIME);
        }
        return super.onClose();
    }


    /**
     * Recomputes both button states from the current text of both fields on every change,
     * whichever field changed.
     */
    private class CallEditListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(edtNumber!=null){
                String num = edtNumber.getText().toString();
                boolean isMoile = checkC2MobileNum(num);
                // During a countdown this may enable the hidden button, but the next tick from
                // codeHandler disables it again.
                butGain.setEnabled(isMoile);
            }
            
            if(edtNumber != null && edtValidation != null){
                String num = edtNumber.getText().toString();
                String code = edtValidation.getText().toString();
                boolean isMoile = checkC2MobileNum(num);
                if(isMoile && !TextUtils.isEmpty(code)){
                    btnLogin.setEnabled(true);
                }else{
                    btnLogin.setEnabled(false);
                }
                btnLogin.setVisible(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            
        }
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:
                CldProgress.cancelProgress();
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_GETCODE:
                // Network and number checks happen before any request, and each failure returns
                // after a toast.
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    return;
                }
                String curMobile = ""; 
                if(edtNumber != null){
                    curMobile = edtNumber.getText().toString().trim();
                }

                if(!CldCallNaviUtil.checkMobileNum(curMobile)){
                    CldModeUtils.showToast(R.string.callnavi_please_editphone);
                    return;
                }
                // The countdown does not start here; it starts only when the success or 903 result
                // arrives in HMIOnMessageListener.
                CldCallNaviUtil.getIdentifyCode(curMobile);
                break;
            case WIDGET_ID_BTN_CONFIRM:
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    return;
                }
                String curMobile1 = ""; 
                String curCode = "";
                if(edtNumber != null && edtValidation != null){
                    curMobile1 = edtNumber.getText().toString().trim();
                    curCode = edtValidation.getText().toString().trim();
                }
                
                if(!CldCallNaviUtil.checkMobileNum(curMobile1)){
                    CldModeUtils.showToast(R.string.callnavi_please_editphone);
                    return;
                }
                // Empty and wrong-length codes get different toasts. Example: "12345" passes the
                // empty check but fails the 6-character check.
                if(curCode.length()==0){
                    CldModeUtils.showToast(R.string.callnavi_editcode);
                    return;
                }
                if(curCode.length()!=6){
                    CldModeUtils.showToast(R.string.callnavi_errorcode);
                    return;
                }
                // The progress dialog stays up until OnHandleMessage receives any message, which
                // cancels it.
                CldProgress.showProgress(R.string.callnavi_bindmobile_loading, mProgressListener);
                CldKAccountAPI.getInstance().bindMobile(curMobile1, curCode);
                break;
            default:
                break;
            }
        }
    }
    
    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {
        @Override
        public void onCancel() {
        }
    };
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Runs for every message id, including ids not handled below.
            CldProgress.cancelProgress();
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_SUCCESS: // 验证码发送成功
                CldModeUtils.showToast(R.string.kaccount_get_vericode_success);
                // Records the send time so a reopened screen can resume, and restarts the count
                // from 60.
                LastTimeend=SystemClock.uptimeMillis();
                mCodeTime = GET_CODE_TIMEOUT;
                startCodeTask();
                break;

            case CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_FAILED: // 验证码发送失败
                {
                    // msg.obj is cast to Integer as the error code; a null obj produces no toast
                    // and leaves the countdown unchanged.
                    if (msg.obj != null) {
                        int errCode = (Integer) msg.obj;
                        switch (errCode) {
                        case -2:
                        case -1: // 网络异常!
                            CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                            break;
                        case 201:
                            CldModeUtils.showToast(getString(R.string.kaccount_mobile_already_bind));
                            break;
                        // 903 shows a retry toast but still starts the full countdown, as a
                        // success does.
                        case 903:
                            CldModeUtils.showToast(R.string.callnavi_tryagain);
                            LastTimeend=SystemClock.uptimeMillis();
                            mCodeTime = GET_CODE_TIMEOUT;
                            startCodeTask();
                            break;
                        case 906:
                            CldModeUtils.showToast(getString(R.string.kaccount_vericode_timer_more));
                            break;
                        // Codes not listed above show a generic failure toast and reset the
                        // countdown so the user can request again.
                        default:
                            CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
                            resetGetCodeTimer();
                            break;
                        }

                    }
                }
                break;

            case CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_SUCCESS: // 绑定成功
                // Reset first so LastTimeend is cleared and the next entry starts with no
                // countdown.
                resetGetCodeTimer();
                String curMobile = ""; 
                if(edtNumber != null){
                    curMobile = edtNumber.getText().toString().trim();
                }
                
                // Leaves the mode only if the field still holds a valid number. With
                // isQuickCallNavi set, call navigation opens before returning.
                if(CldCallNaviUtil.checkMobileNum(curMobile)){
                    CldModeUtils.showToast(R.string.callnavi_bindmobile_success);
                    if(isQuickCallNavi){
                        CldCallNaviUtil.openCallNavi();
                    }
                    HFModesManager.returnMode();
                }
                break;

            case CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_FAILED: // 绑定失败
                // Any bind failure reports a wrong code and resets the countdown, which re-enables
                // getting a new code.
                resetGetCodeTimer();
                CldModeUtils.showToast(R.string.callnavi_errorcode);

                break;
            default:

                break;
            }
        }
        
    }

}
