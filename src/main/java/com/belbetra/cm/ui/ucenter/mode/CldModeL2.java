/*
 * Drives a login screen that offers phone-number login with an SMS verification code. When
 * CldNvBaseEnv.getProjectType() returns 1, it also adds an account/password tab and Sina and
 * WeChat login buttons. onInit binds layers and widgets, wires text watchers that enable buttons
 * as fields fill, and restores a running code countdown. HMIOnCtrlClickListener validates input
 * and fires asynchronous requests on CldKAccountAPI or the third-party SDKs, while
 * HMIOnMessageListener turns later result messages into toasts, progress dismissal and a return to
 * mode "M". The countdown is shared between a java.util.Timer thread, which only posts
 * UPDATE_CODE_RAMAIN_TIME ticks, and codeHandler, which updates widgets and decrements mCodeTime;
 * the static LastTimeend lets it carry over to a new instance of this screen.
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
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.more.mode.CldModeM35;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldTencentSupport;
import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.belbetra.thirdpartlogin.ICldThirdSupportListener;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 微信、新浪登陆界面
 * 
 */
public class CldModeL2 extends BaseHFModeFragment {
    /** 布局：游览layTitlebar */
    private final int LAY_ID_TITLEBAR = 1;
    /** 显示区域 */
    private final int BTN_ID_PHONE = 2;
    /**
     * Bound only when the project type is 1; showCurLay touches this button only outside project
     * type 2.
     */
    private final int BTN_ID_ACCOUNT = 3;
    /** 返回键 */
    private final int BTN_ID_RETURN = 4;
    /** layMobile */
    private final int LAY_ID_MOBILE = 5;
    /**
     * Phone tab widgets: the mobile and code fields feed the text watchers that enable
     * BTN_ID_GET_VERIFYCODE and BTN_ID_PHONE_LOGIN.
     */
    private final int EDIT_ID_MOBILE = 6;
    private final int EDIT_ID_VERIFYCODE = 7;
    private final int BTN_ID_GET_VERIFYCODE = 8;
    private final int BTN_ID_PHONE_LOGIN = 9;
    
    /**
     * Agreement widgets, shown or hidden together by showAgreeMent and hideAgreeMent after the
     * registration check for the entered number.
     */
    private final int LBL_ID_ARGEEMENT_HEAD = 10;
    private final int LBL_ID_ARGEEMENT_CONTENT = 11;
    private final int IMG_ID_ARGEEMENT = 12;
    private final int BTN_ID_ARGEEMENT = 13;
    /**
     * During a countdown these two labels replace the get-code button, with LBL_ID_TIME showing
     * the remaining seconds as "N秒"; resetGetCodeTimer swaps them back.
     */
    private final int LBL_ID_TIME = 14;
    private final int LBL_ID_SHOW_TIME = 15;
    /** 布局：游览layAccount */
    private final int LAY_ID_ACCOUNT = 15;
    /**
     * Account tab widgets, bound only for project type 1, so their wrappers and EditTexts stay
     * null otherwise.
     */
    private final int EDIT_ID_USERNAME = 16;
    private final int EDIT_ID_PASSWORD = 17;
    private final int BTN_ID_ACCOUNT_LOGIN = 18;
    
    /**
     * Third-party login buttons; the QQ one is bound but set to View.GONE in initControls.
     */
    private final int BTN_ID_SINA_LOGIN = 19;
    private final int BTN_ID_QQ_LOGIN = 20;
    private final int BTN_ID_WEIXIN_LOGIN = 21;
    private final int LBL_ID_VAR = 22;
    private final int BTN_ID_FORGOT_PWD = 23;

    /**
     * Texts written directly into the lblVia label and the btnPassword button, only for project
     * type 1.
     */
    private final String STR_LBL_BAR = "通过以下方式登录";
    private final String STR_BTN_FORGOT_PWD = "忘记密码";
    /**
     * Countdown length in seconds between code requests; also the base from which the remaining
     * time is computed when resuming from LastTimeend.
     */
    private static final int GET_CODE_TIMEOUT = 60;

    /** 当前显示层的id */
    private int curShowLay = 0;
    /**
     * Starts true, so phone login is allowed until a registration check shows the agreement;
     * BTN_ID_ARGEEMENT toggles it and hideAgreeMent forces it back to true.
     */
    private boolean isArgeementChecked = true;
    
    /**
     * Static flag read in onResume; it is a Boolean rather than a boolean because onResume clears
     * it to null after acting on it.
     */
    private static Boolean returnMode = false;
    /**
     * SystemClock.uptimeMillis() of the last code request, kept static so a new instance of this
     * screen can resume the countdown; 0 means nothing to resume, and resetGetCodeTimer sets it
     * back to 0.
     */
    private static long LastTimeend=0;

    /**
     * Widget wrappers and their underlying EditText views; the text watchers read the EditTexts,
     * and the username/password pair is only filled when the project type is 1.
     */
    private HFEditWidget edtWidgetMobile, edtWidgetPassword;

    private HFEditWidget edtWidgetUserName;
    private HFEditWidget edtWidgetVericode;
    private EditText eTextMobile, eTextUserName, eTextVericode;
    private EditText eTextPWD;
    /**
     * Created in onInit; it receives timer ticks so that widget changes run on the handler's
     * looper instead of the Timer thread.
     */
    private Handler codeHandler;
    private static final int UPDATE_CODE_RAMAIN_TIME = 101;
    /**
     * Seconds still to show: each tick displays the value and then decrements it. Starting from
     * 60, the label reads 60秒 down to 1秒, and the 61st tick, seeing 0, calls resetGetCodeTimer.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    /**
     * One Timer per instance, cancelled for good in onDestroy; codeTask holds the currently
     * scheduled tick so startCodeTask can cancel it before scheduling another.
     */
    private Timer timer = new Timer();
    private TimerTask codeTask = null;
    
    @Override
    protected String getModeName() {
        // Name of the layout whose layers and widgets the bind calls below look up by name.
        return "L2.lay";
    }

    @Override
    protected boolean onInit() {
        // Layers are bound before controls because initControls hides and queries layers and ends
        // by calling showCurLay.
        initLayers();
        initControls();
        // Tick handler: while time remains it hides and disables the get-code button, shows both
        // time labels and writes the seconds. Once mCodeTime is at or below 0, it restores the
        // button through resetGetCodeTimer.
        codeHandler = new Handler() {
            @SuppressLint("HandlerLeak") @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UPDATE_CODE_RAMAIN_TIME:
                    if (mCodeTime <= 0) {
                        resetGetCodeTimer();
                    } else {
                        getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                        getLabel(LBL_ID_TIME).setVisible(true);
                        getLabel(LBL_ID_SHOW_TIME).setVisible(true);
                        getLabel(LBL_ID_TIME).setText(mCodeTime+"秒");
                        mCodeTime--;
                    }
                    break;
                }
                
            }
        };
        return super.onInit();
    }
    
    /**
     * Sets the static flag that the next onResume of this screen reads; passing true makes that
     * resume leave the screen through HFModesManager.returnMode().
     */
    public static void setReturnMode(Boolean isReturn) {
        returnMode = isReturn;
    }

    @Override
    public void onResume() {
        super.onResume();
        CldLog.i("L2", "onResume");
        // The null test is needed because the flag is cleared to null below, and comparing a null
        // Boolean with true would throw on unboxing. Clearing it makes the return happen once per
        // setReturnMode(true).
        if (returnMode != null && returnMode== true) {
            CldLog.i("CldModeM12", "onResume");
            HFModesManager.returnMode();
            returnMode = null;
        }
    }
    
    @Override
    protected boolean initLayers() {
        // The title bar and phone layer start visible; the account layer is bound only for project
        // type 1 and starts hidden, while type 2 and any other type bind no account layer.
        bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
        bindLayer(LAY_ID_MOBILE, "layMobile", true);
        if (CldNvBaseEnv.getProjectType()==2) {
        }else if (CldNvBaseEnv.getProjectType() == 1) {
            bindLayer(LAY_ID_ACCOUNT, "layAccount", false);
        }
        return true;
    }

    @Override
    protected boolean initControls() {
        // One click listener instance serves every bound button; its switch dispatches on the
        // widget id.
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(BTN_ID_RETURN, "btnLeft", listener);
 
        bindControl(BTN_ID_PHONE, "btnPhone", listener);

        bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", listener);
        bindControl(LBL_ID_TIME, "lblTime", null);
        bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);
        bindControl(BTN_ID_PHONE_LOGIN, "btnLogin", listener,true,false);
        

        // For project type 2 the mobile field is prefilled, first from the Intent extra "phone"
        // and otherwise from the saved fast-login mobile, each used only if isPhoneNum accepts it.
        bindControl(EDIT_ID_MOBILE, "edtNumber", listener);
        setRoundBackground("btnLogin");
        setImgRoundBackground("imgBGMobile");
        edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
        if (null != edtWidgetMobile) {
            if (CldNvBaseEnv.getProjectType() == 2) {
                Intent intent = getIntent();
                if (intent!=null && !TextUtils.isEmpty(intent.getStringExtra("phone")) && CldKConfigAPI.getInstance().isPhoneNum(intent.getStringExtra("phone"))) {
                    edtWidgetMobile.setText(intent.getStringExtra("phone"));
                }else {
                    String strMobile = CldKAccountAPI.getInstance().getFastLoginMobile();
                    if (!TextUtils.isEmpty(strMobile) && CldKConfigAPI.getInstance().isPhoneNum(strMobile)) {
                        edtWidgetMobile.setText(strMobile);
                    }
                }
            }
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            eTextMobile = (EditText) edtWidgetMobile.getObject();
            // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so
            // letters cannot be typed into the number.
            eTextMobile.setKeyListener(new DigitsKeyListener(false, true));
        }
        
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation", listener);
        edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
        if (null != edtWidgetVericode) {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
            eTextVericode = (EditText) edtWidgetVericode.getObject();
            eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
        }
        
        // Watchers are added only when both EditTexts exist, because each watcher reads the other
        // field's text.
        if (eTextMobile != null && eTextVericode != null) {
            eTextMobile.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The get-code button needs exactly 11 characters: a 10-digit entry keeps it
                    // disabled, and one more digit enables it. The login button only needs both
                    // fields non-empty, since the format check happens on click.
                    if (!TextUtils.isEmpty(eTextMobile.getText().toString())
                            && eTextMobile.getText().toString().length()==11) {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
                    } else {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                    }
                    if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(true);
                    } else {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
                    }
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            
            // Code field changes only affect the login button, because the get-code button depends
            // on the mobile field alone.
            eTextVericode.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(true);
                    } else {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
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
        // Agreement widgets are bound here; their visibility is later driven by the registration
        // check made after a code request.
        bindControl(LBL_ID_ARGEEMENT_HEAD, "lblAgreement", null,false,true);
        bindControl(LBL_ID_ARGEEMENT_CONTENT, "lblAgreement1", listener,false,true);
        bindControl(IMG_ID_ARGEEMENT, "imgAgreement", null,false,true);
        bindControl(BTN_ID_ARGEEMENT, "btnAgreement", listener,false,true);
        
        
        // 根据工程类型做界面控件定制
        if (CldNvBaseEnv.getProjectType() == 2) {
            // The account tab and its layer are bound only for type 1: hidden here, not left dead.
            getButton("btnAccount").setVisible(false);
            getLayer("layAccount").setVisible(false);
        } else if (CldNvBaseEnv.getProjectType() == 1) {
            // Account tab setup: the saved login name and password from CldKAccountAPI prefill the
            // fields, and the password field masks its text.
            bindControl(BTN_ID_ACCOUNT, "btnAccount", listener);
            
            bindControl(EDIT_ID_USERNAME, "edtImport", listener);
            setRoundBackground("btnLogin1");
            setImgRoundBackground("imgBGAccount");
            edtWidgetUserName = (HFEditWidget) findWidgetById(EDIT_ID_USERNAME);
            if (null != edtWidgetUserName) {
                CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_USERNAME);
                String userName = CldKAccountAPI.getInstance().getLoginName();
                if (!TextUtils.isEmpty(userName)) {
                    edtWidgetUserName.setText(userName);
                }
                eTextUserName = (EditText) edtWidgetUserName.getObject();
            }
            
            bindControl(EDIT_ID_PASSWORD, "edtPassword", listener);
            edtWidgetPassword = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);
            if (null != edtWidgetPassword) {
                CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_PASSWORD);
                String password = CldKAccountAPI.getInstance().getLoginPwd();
                if (!TextUtils.isEmpty(password)) {
                    edtWidgetPassword.setText(password);
                }
                eTextPWD = (EditText) edtWidgetPassword.getObject();
                eTextPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            
            bindControl(BTN_ID_ACCOUNT_LOGIN, "btnLogin1", listener,true,false);
            
            // The account login button is enabled only while both username and password are
            // non-empty, re-checked on every change to either field.
            if (eTextUserName != null && eTextPWD != null) {
                eTextUserName.addTextChangedListener(new TextWatcher() {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(eTextUserName.getText().toString())
                                && !TextUtils.isEmpty(eTextPWD.getText().toString())) {
                            getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(true);
                        } else {
                            getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
                        }
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                
                eTextPWD.addTextChangedListener(new TextWatcher() {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(eTextUserName.getText().toString())
                                && !TextUtils.isEmpty(eTextPWD.getText().toString())) {
                            getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(true);
                        } else {
                            getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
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
            bindControl(BTN_ID_SINA_LOGIN, "btnSina", listener);
            bindControl(BTN_ID_QQ_LOGIN, "btnQQ", listener);
            bindControl(BTN_ID_WEIXIN_LOGIN, "btnWeChat", listener);
            bindControl(LBL_ID_VAR, "lblVia", null);
            bindControl(BTN_ID_FORGOT_PWD, "btnPassword",listener);
            // The forgot-password button and the lblVia label get their texts from the string
            // constants above; each is skipped if the widget is not found.
            HFButtonWidget wBtnFP = (HFButtonWidget) findWidgetById(BTN_ID_FORGOT_PWD); 
            if (null != wBtnFP) {
                wBtnFP.setText(STR_BTN_FORGOT_PWD); 
            }
            HFLabelWidget wLblBar = (HFLabelWidget) findWidgetById(LBL_ID_VAR);
            if (null != wLblBar) {
            	wLblBar.setText(STR_LBL_BAR);
            }
            // The QQ button is set to View.GONE, so it takes no space and receives no taps.
            HFButtonWidget wBtnQQ = (HFButtonWidget) findWidgetById(BTN_ID_QQ_LOGIN);
            if (null != wBtnQQ) {
                wBtnQQ.setVisibility(View.GONE);
            }

            // Moves Sina and its image right, and WeChat and its image left, by a twelfth of the
            // screen width. On a 1080-pixel screen each moves 90 pixels, in opposite directions.
            int screenW = HFModesManager.getScreenWidth();
            HFButtonWidget wBtnSina = (HFButtonWidget) findWidgetById(BTN_ID_SINA_LOGIN); 
            if (null != wBtnSina) {
            	HFWidgetBound wb = wBtnSina.getBound(); 
            	wb.setLeft(wb.getLeft()+screenW/12);
            	wBtnSina.setBound(wb);
            	
            	HFBaseWidget imgLbl = findWidgetByName("imgSina");
            	if (null != imgLbl) {
                	wb = imgLbl.getBound();
                	wb.setLeft(wb.getLeft()+screenW/12);
                	imgLbl.setBound(wb);
            	}
            }
            
            HFButtonWidget wBtnWeixin = (HFButtonWidget) findWidgetById(BTN_ID_WEIXIN_LOGIN);
            if (null != wBtnWeixin) {
            	HFWidgetBound wb = wBtnWeixin.getBound(); 
            	wb.setLeft(wb.getLeft()-screenW/12);
            	wBtnWeixin.setBound(wb);
            	
            	HFBaseWidget imgLbl = findWidgetByName("imgWeChat");
            	if (null != imgLbl) {
                	wb = imgLbl.getBound();
                	wb.setLeft(wb.getLeft()-screenW/12);
                	imgLbl.setBound(wb);
            	}
            }
            // A saved login name makes the account tab the initial one; showCurLay, called just
            // below, applies that choice.
            String curUserName = CldKAccountAPI.getInstance().getLoginName();
            if (!TextUtils.isEmpty(curUserName)) {
                changeCurLay(1);
            }
        }
        
        showCurLay(false);
    	// Resume case: if a code was requested less than 60000 ms ago, the countdown restarts from
    	// the seconds left. For example, a request 25000 ms ago gives 60 - 25 = 35. A LastTimeend
    	// of 0 means no countdown is pending.
    	long Timenow =SystemClock.uptimeMillis();
        if (Timenow - LastTimeend < 60000 && LastTimeend !=0) {
            mCodeTime =(int) (GET_CODE_TIMEOUT-((Timenow - LastTimeend) / 1000));
            startCodeTask();
        }else {
            // No countdown to resume: hide both time labels and enable the get-code button
            // whenever the mobile field holds any text; the 11-character rule takes over once the
            // text watcher runs.
            getLabel(LBL_ID_SHOW_TIME).setVisible(false);
            getLabel(LBL_ID_TIME).setVisible(false);
            if (TextUtils.isEmpty(edtWidgetMobile.getText().toString())) {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            } else {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
            }
            getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        }
        return true;
    }

    /**
     * Replaces the Button's background with a drawable fetched from HFModesManager by numeric id;
     * used for both login buttons.
     */
    private void setRoundBackground(String btnId) {
        HFButtonWidget wBtnF = getButton(btnId); 
        Button btn = (Button)(wBtnF.getObject());
        btn.setBackgroundDrawable(HFModesManager.getDrawable(43740)); 
    }

    /**
     * Clears the image's drawable before handing its ImageView to CldModeUtils.setCornerListItem.
     */
    private void setImgRoundBackground(String imgId) {
        getImage(imgId).setImageDrawable(null);
        CldModeUtils.setCornerListItem(0, (ImageView)getImage(imgId).getObject(), false);
    }

    @Override
    protected boolean onReEnter() {
        // Re-applies the selected tab without animation when this screen is entered again.
        showCurLay(false);
        return true;
    }

    /**
     * 切换当前界面
     */
    private void changeCurLay(int curLayid) {
        // Only stores the index: 0 means the phone tab and any other value means the account tab.
        // Nothing changes on screen until showCurLay runs.
        curShowLay = curLayid;
        CldLog.d("L2","change!,curShowLay:" + curShowLay);
    }

    /**
     * 显示当前选择界面
     * 
     * @param isAnim
     *            有动画效果
     */
    private void showCurLay(boolean isAnim) {
        // Project type 2 has no account button or layer bound, so only the phone side is touched.
        if (CldNvBaseEnv.getProjectType() == 2) {
            getButton(BTN_ID_PHONE).setSelected(true);
            getLayer(LAY_ID_MOBILE).setVisible(true);
            
            CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
            
        } else if (curShowLay == 0) {
            getButton(BTN_ID_PHONE).setSelected(true);
            getLayer(LAY_ID_MOBILE).setVisible(true);
            getButton(BTN_ID_ACCOUNT).setSelected(false);
            getLayer(LAY_ID_ACCOUNT).setVisible(false);
            
            CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
            CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), false);
            
            
        } else {
            getButton(BTN_ID_ACCOUNT).setSelected(true);
            getLayer(LAY_ID_ACCOUNT).setVisible(true);
            getButton(BTN_ID_PHONE).setSelected(false);
            getLayer(LAY_ID_MOBILE).setVisible(false);
            
            CldRouteUtil.setBold(getButton(BTN_ID_PHONE), false);
            CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), true);
            
            // Every switch to the account tab re-reads the saved login name and password and
            // writes them into the fields when present, replacing what was typed.
            String userName = CldKAccountAPI.getInstance().getLoginName();
            if (!TextUtils.isEmpty(userName) && edtWidgetUserName != null) {
                edtWidgetUserName.setText(userName);
            }
            String password = CldKAccountAPI.getInstance().getLoginPwd();
            if (!TextUtils.isEmpty(password) && edtWidgetPassword != null) {
                edtWidgetPassword.setText(password);
            }
        }
    }
    
    private void hideAgreeMent() {
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), IMG_ID_ARGEEMENT, false);
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), BTN_ID_ARGEEMENT, false);
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), LBL_ID_ARGEEMENT_HEAD, false);
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), LBL_ID_ARGEEMENT_CONTENT, false);
        // Hiding the agreement also marks it as accepted, so the agreement check in phone login
        // cannot block a user who was never shown it.
        isArgeementChecked = true;
    }
    
    private void showAgreeMent() {
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), IMG_ID_ARGEEMENT, true);
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), BTN_ID_ARGEEMENT, true);
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), LBL_ID_ARGEEMENT_HEAD, true);
        CldModeUtils.setWidgetVisible(this.getCurrentMode(), LBL_ID_ARGEEMENT_CONTENT, true);
        // The checkbox shows the current flag value, which is true after any earlier
        // hideAgreeMent.
        findWidgetById(BTN_ID_ARGEEMENT).setSelected(isArgeementChecked);
    }

    /**
     * 控件点击事件
     * 
     * 
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget v) {
            switch (v.getId()) {
            case BTN_ID_PHONE:
                changeCurLay(0);
                showCurLay(true);
                break;
            case BTN_ID_ACCOUNT:
                changeCurLay(1);
                showCurLay(true);
                break;
            case BTN_ID_RETURN:
                // Hides the soft keyboard if it is showing, then leaves. Without a registered
                // login listener the screen returns to mode "M"; otherwise the listener's
                // onReturnResult decides. The back key in onMessageProc follows the same rule.
                if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                    CldInputMethodHelper.hideSoftInput(getActivity());
                }
                if (CldKAccountUtil.getInstance().getLoginListener() == null) {
                    HFModesManager.returnToMode("M");
                } else {
                    CldKAccountUtil.getInstance().getLoginListener().onReturnResult();
                }
                break;
            case BTN_ID_GET_VERIFYCODE:
                HFEditWidget wMobile = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(),EDIT_ID_MOBILE);
                if (null != wMobile) {
                    String strMobile = wMobile.getText().toString();
                    // The number is checked with isPhoneNum on click, since the watcher only
                    // counted 11 characters.
                    if (!CldKConfigAPI.getInstance().isPhoneNum(strMobile)) {
                        String msgStr = getContext().getResources().getString(R.string.kaccount_login_mobile_err);
                        Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    } else {
                        boolean isNetConnected = CldPhoneNet.isNetConnected();
                        if (!isNetConnected) {
                            String msgStr = getContext().getResources().getString(R.string.common_network_abnormal);
                            Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                        } else {
                            
                            // The countdown is stamped in the static LastTimeend and started
                            // before the request goes out, so leaving and re-entering the screen
                            // resumes it. The request's own success or failure is not read here.
                            LastTimeend=SystemClock.uptimeMillis();
                            mCodeTime = GET_CODE_TIMEOUT;
                            startCodeTask();
                            
                            if (eTextVericode != null) {
                                eTextVericode.requestFocus();
                            }
                            // Two requests go out: the code itself with business code FAST_LOGIN,
                            // and a registration query whose status decides whether the agreement
                            // widgets are shown.
                            CldKAccountAPI.getInstance().getMobileVeriCode(strMobile, CldKAccountAPI.CldBussinessCode.FAST_LOGIN);
                            CldKAccountAPI.getInstance().isRegisterUser(strMobile, new CldKAccountAPI.ICldIsRegListener() {
                                
                                @Override
                                public void onResult(int statusCode, boolean isReg, long duid, String accountName) {
                                    // The callback does nothing once the fragment has no activity.
                                    // Otherwise status 0 shows the agreement, and any other status
                                    // hides it and marks it accepted, both posted to the UI
                                    // thread.
                                    if (getActivity() != null) {
                                        if (statusCode == 0) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    showAgreeMent();
                                                }
                                            });
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    hideAgreeMent();
                                                }
                                            });
                                        }
                                    }
                                }  
                            });
                        }
                            
                    }
                    
                }
                break;
            case BTN_ID_PHONE_LOGIN:
                // Checks run in order: network, agreement, empty fields, then number format. The
                // first failure shows a toast and stops.
                boolean isNetConnected = CldPhoneNet.isNetConnected();
                if (!isNetConnected) {
                    String msgStr = getContext().getResources().getString(R.string.common_network_abnormal);
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (!isArgeementChecked) {
                    String msgStr = getContext().getResources().getString(R.string.kaccount_login_mobile_agree);
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                HFEditWidget wMobile1 = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(),EDIT_ID_MOBILE);
                HFEditWidget wVerifyCode = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(),EDIT_ID_VERIFYCODE);
                if (null != wMobile1 && null!= wVerifyCode) {
                    String strMobile1 = wMobile1.getText().toString();
                    String strVerifyCode = wVerifyCode.getText().toString();
                    
                    if (TextUtils.isEmpty(strMobile1) || TextUtils.isEmpty(strVerifyCode)) {
                        String msgStr = getContext().getResources().getString(R.string.kaccount_ensure_input_empty);
                        Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!CldKConfigAPI.getInstance().isPhoneNum(strMobile1)) {
                            String msgStr = getContext().getResources().getString(R.string.kaccount_login_mobile_err);
                            Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                        } else {
                            // The progress dialog stays up until a MSG_ID_L2_MOBILE_LOGIN_*
                            // message cancels it; its cancel callback does nothing.
                            CldProgress.showProgress(getContext().getResources().getString(R.string.kaccount_loading), new CldProgress.CldProgressListener() {
                                @Override
                                public void onCancel() {
                                }
                            });

                            CldKAccountAPI.getInstance().fastLogin(strMobile1, strVerifyCode);        
                        }
                    }
                }
                break;
            case BTN_ID_ACCOUNT_LOGIN:
                // The duid is only logged.
                long duid = CldKAccountAPI.getInstance().getDuid();
                CldLog.d("L2", "duid:" + duid);
                HFEditWidget wUserName = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(),EDIT_ID_USERNAME);
                HFEditWidget wPassword = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(),EDIT_ID_PASSWORD);
                
                if (null != wUserName && null!= wPassword) {
                    String strUsername = wUserName.getText().toString();
                    String strPwd = wPassword.getText().toString();
                    
                    if (TextUtils.isEmpty(strUsername) || TextUtils.isEmpty(strPwd)) {
                        String msgStr = getContext().getResources().getString(R.string.kaccount_ensure_input_empty);
                        Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any space in the username or password rejects the input: "ab c" becomes
                        // "abc", the comparison fails, and the user/password toast is shown
                        // instead of calling login. Unlike the other login paths, no network check
                        // precedes this one.
                        String tempName = strUsername.replaceAll(" ", "");
                        String tempPwd = strPwd.replaceAll(" ", "");
                        if (strUsername.equals(tempName) && strPwd.equals(tempPwd)) {
                            CldProgress.showProgress(getContext().getResources().getString(R.string.kaccount_loading), new CldProgress.CldProgressListener() {
                                @Override
                                public void onCancel() {
                                }
                            });
                            CldKAccountAPI.getInstance().login(strUsername, strPwd);        
                        } else {
                            String msgStr = getContext().getResources().getString(R.string.kaccount_login_ensure_userpwd);
                            Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case BTN_ID_SINA_LOGIN:
                // The third-party cases share one pattern: network check, then SDK login. The
                // portrait callback stores photo and name through CldKAccountUtil, and the token
                // callback shows progress and calls thirdLogin with the matching type.
                isNetConnected = CldPhoneNet.isNetConnected();
                if (!isNetConnected) {
                    String msgStr = getContext().getResources().getString(R.string.common_network_abnormal);
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                CldSinaSupport.getInstance().login(getContext(), new ICldThirdSupportListener() {
                    
                    @Override
                    public void onInstallApp(boolean isInstalled) {
                    }
                    
                    @Override
                    public void onThirdLoginUserPortrait(String photoPath, String userName) {
                        CldKAccountUtil.getInstance().thirdLoginUserInfo(photoPath, userName);
                    }
                    
                    @Override
                    public void onThirdLoginResult(String authToken) {
                        CldLog.d("tLogin", "sina:authId");
                        CldProgress.showProgress();
                        CldKAccountAPI.getInstance().thirdLogin(authToken, CldKAccountAPI.CldThirdLoginType.SINALOGIN);
                    }
                });
                break;
            case BTN_ID_QQ_LOGIN:
                isNetConnected = CldPhoneNet.isNetConnected();
                if (!isNetConnected) {
                    String msgStr = getContext().getResources().getString(R.string.common_network_abnormal);
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The QQ SDK login takes the activity rather than the context; a missing app is
                // reported by a toast posted to the UI thread.
                CldTencentSupport.getInstance().login(getActivity(), new ICldThirdSupportListener() {
                    
                    @Override
                    public void onInstallApp(boolean isInstalled) {
                        if (getActivity()!=null && !isInstalled) {
                            
                            getActivity().runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    String msgStr = getContext().getResources().getString(R.string.kaccount_no_install_qq);
                                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    
                    @Override
                    public void onThirdLoginUserPortrait(String photoPath, String userName) {
                        CldKAccountUtil.getInstance().thirdLoginUserInfo(photoPath, userName);
                    }
                    
                    @Override
                    public void onThirdLoginResult(String authToken) {
                        CldLog.d("tLogin", "qq:authId");
                        CldProgress.showProgress();
                        CldKAccountAPI.getInstance().thirdLogin(authToken, CldKAccountAPI.CldThirdLoginType.QQLOGIN);
                    }
                });
                break;
            case BTN_ID_WEIXIN_LOGIN:
                isNetConnected = CldPhoneNet.isNetConnected();
                if (!isNetConnected) {
                    String msgStr = getContext().getResources().getString(R.string.common_network_abnormal);
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                CldWeixinSupport.getInstance().login(getContext(), new ICldThirdSupportListener() {
                    
                    @Override
                    public void onInstallApp(boolean isInstalled) {
                        // A missing WeChat app shows a toast on the UI thread, provided the
                        // activity is still attached.
                        if (!isInstalled) {
                            if (getActivity()!=null) {                                
                            
                                getActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        String msgStr = getContext().getResources().getString(R.string.kaccount_no_install_weixin);
                                        Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                    
                    @Override
                    public void onThirdLoginUserPortrait(String photoPath, String userName) {
                        CldKAccountUtil.getInstance().thirdLoginUserInfo(photoPath, userName);
                    }
                    
                    @Override
                    public void onThirdLoginResult(String authToken) {
                        CldLog.d("tLogin", "wx:authId");
                        CldProgress.showProgress();
                        CldKAccountAPI.getInstance().thirdLogin(authToken, CldKAccountAPI.CldThirdLoginType.WEIXLOGIN);
                    }
                });
                break;
            case BTN_ID_FORGOT_PWD:
                HFModesManager.createMode(CldModeL6.class);
                break;
            case LBL_ID_ARGEEMENT_CONTENT:
                HFModesManager.createMode(CldModeM35.class);
                break;
            case BTN_ID_ARGEEMENT:
                // Flips the flag and mirrors it in the checkbox selection; phone login refuses to
                // start while the flag is false.
                isArgeementChecked = !isArgeementChecked;
                findWidgetById(BTN_ID_ARGEEMENT).setSelected(isArgeementChecked);
                CldLog.d("L2", ""+isArgeementChecked);
                break;
            default:
                break;
            }
        }

    }

    /**
     * 接收界面事件
     * 
     * 
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Each result message clears the progress dialog if it is shown. Each success case
            // returns to mode "M", and each failure case picks a toast from the Integer status
            // code in msg.obj.
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_L2_THIRD_LOGIN_SUCCESS: // third-party login succeeded
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                Toast.makeText(getContext(), R.string.kaccount_login_success, Toast.LENGTH_SHORT).show();
                HFModesManager.returnToMode("M");
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_L2_THIRD_LOGIN_FAILED: // third-party login failed
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // With a null msg.obj no toast is shown, although the progress dialog has already
                // been cancelled.
                if (msg.obj != null) {
                    int statusCode = ((Integer) msg.obj).intValue();

                    switch (statusCode) {
                    // Status codes 10001 to 10005 and 10100 show the common network message, here
                    // and in the other failure cases; any other code shows the generic
                    // login-failed text.
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
                        String msgStr1 = getContext().getResources().getString(R.string.common_network_abnormal);
                        Toast.makeText(getContext(), msgStr1, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        String msgStr2 = getContext().getResources().getString(R.string.kaccount_login_failed);
                        Toast.makeText(getContext(), msgStr2, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
           
            // A successful mobile login returns without a toast, unlike the other two success
            // cases.
            case CldModeUtils.CLDMessageId.MSG_ID_L2_MOBILE_LOGIN_SUCCESS: // fast login succeeded
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                HFModesManager.returnToMode("M");
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_L2_MOBILE_LOGIN_FAILED: // fast login failed
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (msg.obj != null) {
                    int statusCode = ((Integer) msg.obj).intValue();

                    switch (statusCode) {
                    // Codes 908, 907 and 909 each map to their own verification-code message
                    // resource.
                    case 908:
                        String msgStr1 = getContext().getResources().getString(R.string.kaccount_vericode_err_l2);
                        Toast.makeText(getContext(), msgStr1, Toast.LENGTH_SHORT).show();
                        break;
                    case 907:
                        msgStr1 = getContext().getResources().getString(R.string.kaccount_vericode_has_invalid);
                        Toast.makeText(getContext(), msgStr1, Toast.LENGTH_SHORT).show();
                        break;
                    case 909:
                        msgStr1 = getContext().getResources().getString(R.string.kaccount_vericode_has_used);
                        Toast.makeText(getContext(), msgStr1, Toast.LENGTH_SHORT).show();
                        break;
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
                        String msgStr2 = getContext().getResources().getString(R.string.common_network_abnormal);
                        Toast.makeText(getContext(), msgStr2, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        String msgStr3 = getContext().getResources().getString(R.string.kaccount_login_failed);
                        Toast.makeText(getContext(), msgStr3, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
       
                
            case CldModeUtils.CLDMessageId.MSG_ID_L2_ACCOUNT_LOGIN_SUCCESS: // account login succeeded
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                
                Toast.makeText(getContext(), R.string.kaccount_login_success, Toast.LENGTH_SHORT).show();
                HFModesManager.returnToMode("M");
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_L2_ACCOUNT_LOGIN_FAILED: // account login failed
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (msg.obj != null) {
                    int statusCode = ((Integer) msg.obj).intValue();

                    switch (statusCode) {
                    
                    // Both codes show the same username/password error message.
                    case 102:  //102 和104都是用户名或密码错误
                    case 104:
                        String msgStr2 = getContext().getResources().getString(R.string.kaccount_login_userpwd_err);
                        Toast.makeText(getContext(), msgStr2, Toast.LENGTH_SHORT).show();
                        break;
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
                        msgStr2 = getContext().getResources().getString(R.string.common_network_abnormal);
                        Toast.makeText(getContext(), msgStr2, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        String msgStr3 = getContext().getResources().getString(R.string.kaccount_login_failed);
                        Toast.makeText(getContext(), msgStr3, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_L2_GET_VERICODE_SUCCESS: // verification code sent
                String msgStr1 = getContext().getResources().getString(R.string.kaccount_get_vericode_success);
                Toast.makeText(getContext(), msgStr1, Toast.LENGTH_SHORT).show();
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_L2_GET_VERICODE_FAILED: // verification code request failed
                // A failed code request leaves the running countdown untouched; codes 906 and 903
                // map to their own messages.
                if (msg.obj != null) {
                    int statusCode = ((Integer) msg.obj).intValue();

                    switch (statusCode) {
                    case 906:
                        String msgStr2 = getContext().getResources().getString(R.string.kaccount_vericode_timer_more);
                        Toast.makeText(getContext(), msgStr2, Toast.LENGTH_SHORT).show();
                        break;
                    case 903:
                        msgStr2 = getContext().getResources().getString(R.string.kaccount_vericode_repeat_get);
                        Toast.makeText(getContext(), msgStr2, Toast.LENGTH_SHORT).show();
                        break;
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
                        String msgStr3 = getContext().getResources().getString(R.string.common_network_abnormal);
                        Toast.makeText(getContext(), msgStr3, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        String msgStr4 = getContext().getResources().getString(R.string.kaccount_get_vericode_failed);
                        Toast.makeText(getContext(), msgStr4, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
                
            default:
                break;
            }
        }

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Sina support receives activity results, before the base class handles them.
        CldSinaSupport.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void startCodeTask() {
        // Cancelling first keeps only one task ticking. The new task fires at once and then every
        // 1000 ms, and each run only posts a message to codeHandler.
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
    
    public void cancelCodeTask() {
        // Does nothing when no task is scheduled; the Timer itself stays usable for the next
        // schedule.
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the task, ends the Timer thread, then drops any tick already queued, so no message
        // updates widgets after destruction. A cancelled Timer cannot be scheduled again.
        cancelCodeTask();
        timer.cancel();
        if (codeHandler != null) {
            codeHandler.removeMessages(UPDATE_CODE_RAMAIN_TIME);
        }
        super.onDestroy();
    }
    
    public void resetGetCodeTimer() {
        // Clearing LastTimeend keeps a new instance from resuming the countdown. The get-code
        // button's enabled state here depends only on whether the mobile field is empty.
        LastTimeend=0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        if (TextUtils.isEmpty(edtWidgetMobile.getText().toString())) {
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
        } else {
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
        }
        getLabel(LBL_ID_TIME).setVisible(false);
        getLabel(LBL_ID_SHOW_TIME).setVisible(false);
    }
    /**
     * Records that a back-key press reached this screen, so that only a matching release
     * navigates.
     */
    private boolean isKeyDown = false;
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msgSystem) { 
        // Event type 1 carries key events; for the back key, subtype 1 is handled as the press and
        // subtype 2 as the release.
        if (msgSystem.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyArgument = (HPWidgetEvent.HPWidgetKeyArgument)msgSystem.getKeyEventArgs();
            if(keyArgument.keyCode == KeyEvent.KEYCODE_BACK && msgSystem.eventSubtype == 1){
                isKeyDown = true;
                return true;
            }
            if(keyArgument.keyCode == KeyEvent.KEYCODE_BACK  && msgSystem.eventSubtype == 2){
                // A release without a recorded press is consumed without navigating; either way
                // the back key never reaches the base class.
                if(isKeyDown){
                    isKeyDown = false;
                    if (CldKAccountUtil.getInstance().getLoginListener() == null) {
                        HFModesManager.returnToMode("M");
                    } else {
                        CldKAccountUtil.getInstance().getLoginListener().onReturnResult();
                    }
                }
                return true;
            }
        }
        
        // Every other event goes to the base handling.
        return super.onMessageProc(msgSystem);
    }
}
