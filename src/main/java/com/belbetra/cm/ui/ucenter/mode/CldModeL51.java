/*
 * Drives the change-password screen built from the L51.lay layout: three masked fields for the old
 * password, the new password and the repeated new password, plus a return button and a confirm
 * button. onInit binds the widgets through initControls, which gives each field a watcher. Each
 * watcher strips every character other than ASCII letters and digits, and confirm is enabled only
 * while all three fields hold text. Pressing confirm reads the three texts and hands them to
 * CldUcenterUiUtils.checkRevisePwd; its callback shows a progress indicator and starts
 * CldKAccountAPI.revisePwd. The outcome comes back as a handler message, which
 * HMIOnMessageListener turns into a toast and, on success, a jump to mode L1.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 * L51.lay
 */
public class CldModeL51 extends BaseHFModeFragment {

    /**
     * Widget ids passed to bindControl and findWidgetById; the click listener switches on the same
     * values, so each must stay distinct within this screen.
     */
    private final int EDIT_ID_OLD = 1;
    private final int EDIT_ID_NEW = 2;
    private final int EDIT_ID_NEW_CONFIRM = 3;
    private final int BTN_ID_RETURN = 4;
    private final int BTN_ID_CONFIRM = 5;

    /**
     * Set in initControls; the confirm handler looks the edit widgets up again before reading
     * them.
     */
    private HFEditWidget edtWidgetOld;
    private HFEditWidget edtWidgetNew;
    private HFEditWidget edtWidgetNewConfirm;
    /**
     * Underlying Android EditText of each edit widget; every watcher reads all three, so the
     * watchers are attached only after the null check below.
     */
    private EditText eTextOld;
    private EditText eTextNew;
    private EditText eTextNewConfirm;

    /**
     * Callback used by CldNewPwdTextWatcher to report new-password text that fails its length and
     * character rule.
     */
    public interface ICldTextWatcherListener {
        void onChanged(String reason);
    }

    @Override
    protected String getModeName() {
        return "L51.lay";
    }

    /**
     * Binds the layout controls before delegating to the base initialisation; the results of
     * initLayers and initControls are not used.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();

        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // Network results for the password request arrive through this message listener; one click
        // listener instance serves every bound control.
        setOnMessageListener(new HMIOnMessageListener());
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        bindControl(EDIT_ID_OLD, "edtOld", listener);
        // Clears the background drawable of imgBGSetNew before CldModeUtils.setCornerListItem is
        // applied to the same image view.
        getImage("imgBGSetNew").setImageDrawable(null);
        CldModeUtils.setCornerListItem(0, (ImageView) getImage("imgBGSetNew").getObject(), false);
        edtWidgetOld = (HFEditWidget) findWidgetById(EDIT_ID_OLD);
        if (edtWidgetOld != null) {
            eTextOld = (EditText) edtWidgetOld.getObject();
            // Masks the typed characters; the same masking is applied to the other two fields.
            eTextOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        bindControl(EDIT_ID_NEW, "edtNew", listener);
        edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
        if (edtWidgetNew != null) {
            eTextNew = (EditText) edtWidgetNew.getObject();
            eTextNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        bindControl(EDIT_ID_NEW_CONFIRM, "edtConfirm", listener);
        edtWidgetNewConfirm = (HFEditWidget) findWidgetById(EDIT_ID_NEW_CONFIRM);
        if (edtWidgetNewConfirm != null) {
            eTextNewConfirm = (EditText) edtWidgetNewConfirm.getObject();
            eTextNewConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        bindControl(BTN_ID_RETURN, "btnLeft", listener);
        bindControl(BTN_ID_CONFIRM, "btnConfirm", listener, true, false);

        // If any field is missing, the method returns before adding watchers, because every
        // watcher dereferences all three EditTexts.
        if (eTextOld == null || eTextNew == null || eTextNewConfirm == null) {
            return false;
        }

        // 过滤空格及其他特殊字符
        eTextOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable ss) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters the whole current text, not only the inserted range: for input 'ab c#1'
                // the pattern removes the space and the '#', giving 'abc1'. Writing the filtered
                // text back fires this callback again, but by then the text already equals its
                // filtered form, so the recursion stops after one extra pass. The cursor is then
                // placed at the end, index 4.
                String editable = eTextOld.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    eTextOld.setText(str);
                    eTextOld.setSelection(str.length());
                }
                // Recomputes the confirm state from all three fields on every edit, because any
                // one of them can become empty; the other two watchers repeat this check.
                if (!TextUtils.isEmpty(eTextOld.getText().toString()) && !TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                    getButton(BTN_ID_CONFIRM).setEnabled(true);
                } else {
                    getButton(BTN_ID_CONFIRM).setEnabled(false);
                }
            }
        });
        // Caps the new password at 14 characters; the old-password field is given no length
        // filter.
        eTextNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        eTextNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable ss) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same strip-and-write-back filtering as the old-password watcher, applied to the
                // new field.
                String editable = eTextNew.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    eTextNew.setText(str);
                    eTextNew.setSelection(str.length());
                }
                if (!TextUtils.isEmpty(eTextOld.getText().toString()) && !TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                    getButton(BTN_ID_CONFIRM).setEnabled(true);
                } else {
                    getButton(BTN_ID_CONFIRM).setEnabled(false);
                }
            }
        });

        // The confirmation field gets the same 14-character cap as the new field.
        eTextNewConfirm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        eTextNewConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable ss) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String editable = eTextNewConfirm.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    eTextNewConfirm.setText(str);
                    eTextNewConfirm.setSelection(str.length());
                }
                if (!TextUtils.isEmpty(eTextOld.getText().toString()) && !TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                    getButton(BTN_ID_CONFIRM).setEnabled(true);
                } else {
                    getButton(BTN_ID_CONFIRM).setEnabled(false);
                }
            }
        });

        // Returns false even after full setup; onInit ignores this value and returns the base
        // result.
        return false;
    }

    @Override
    protected boolean initLayers() {
        // No layers are set up here; onInit calls this but does not use the result.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArguments) {

        // 返回键抬起时回到L1
        if (eventArguments.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyargs = eventArguments.getKeyEventArgs();
            switch (keyargs.keyCode) {
                case 4:
                    if (eventArguments.eventSubtype == 2) {
                        HFModesManager.returnToMode("L1");
                        return true;
                    }
            }
        }

        return super.onMessageProc(eventArguments);
    }

    /**
     * 控件点击事件
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case BTN_ID_RETURN:
                    // Hides the soft keyboard first if it is showing, then goes back to the
                    // previous mode.
                    if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                    }
                    HFModesManager.returnMode();
                    break;
                case BTN_ID_CONFIRM:
                    // 验证旧密码，网络修改密码
                    String oldPwd = "";
                    String newPwd = "";
                    String newPwdConfirm = "";

                    // Each password stays the empty string when its widget cannot be found, so
                    // checkRevisePwd is never handed null.
                    edtWidgetOld = (HFEditWidget) findWidgetById(EDIT_ID_OLD);
                    if (edtWidgetOld != null) {
                        oldPwd = edtWidgetOld.getText().toString();
                    }

                    edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
                    if (edtWidgetNew != null) {
                        newPwd = edtWidgetNew.getText().toString();
                    }

                    edtWidgetNewConfirm = (HFEditWidget) findWidgetById(EDIT_ID_NEW_CONFIRM);
                    if (edtWidgetNewConfirm != null) {
                        newPwdConfirm = edtWidgetNewConfirm.getText().toString();
                    }
                    // Validation is delegated to checkRevisePwd. The callback, run with the
                    // passwords it passes back, shows the progress indicator and issues the revise
                    // request, whose result arrives later in HMIOnMessageListener.
                    CldUcenterUiUtils.checkRevisePwd(getContext(), oldPwd, newPwd, newPwdConfirm, new CldUcenterUiUtils.ICldAfterCheckCallBack() {

                        @Override
                        public void onCallBack(String oldPwd, String newPwd) {
                            CldProgress.showProgress();
                            CldKAccountAPI.getInstance().revisePwd(oldPwd, newPwd);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 网络回调
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // The progress indicator shown before the request is dismissed on any incoming
            // message, before its id is examined.
            if (CldProgress.isShowProgress()) {
                CldProgress.cancelProgress();
            }

            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_L51_REVISE_PWD_SUCCESS:// 修改密码
                    Toast.makeText(getContext(), R.string.kaccount_revise_pwd_success, Toast.LENGTH_SHORT).show();
                    // On success the screen jumps to mode L1 instead of popping back one mode.
                    HFModesManager.returnToMode("L1");
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_L51_REVISE_PWD_FAILED:
                    // A failure message with a null obj shows no toast. Otherwise obj must hold an
                    // Integer status: 104 selects the old-password-error string, 10001 to 10005
                    // and 10100 select the network-abnormal string, and any other code selects the
                    // generic failure string.
                    if (msg.obj != null) {
                        int status = (Integer) msg.obj;
                        switch (status) {
                            case 104:
                                Toast.makeText(getContext(), R.string.kaccount_revise_pwd_old_err, Toast.LENGTH_SHORT).show();
                                break;
                            case 10001:
                            case 10002:
                            case 10003:
                            case 10004:
                            case 10005:
                            case 10100:
                                Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getContext(), R.string.kaccount_revise_pwd_failed, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * 新密码
     */
    public class CldNewPwdTextWatcher implements TextWatcher {
        /**
         * The field this watcher filters and the optional receiver of rule violations; passing a
         * null listener leaves the field null, and violations then go unreported.
         */
        private EditText editText;
        private ICldTextWatcherListener listener;

        public CldNewPwdTextWatcher(EditText editText, ICldTextWatcherListener listener) {
            this.editText = editText;
            if (listener != null) {
                this.listener = listener;
            }
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Filters like the inline watchers, then tests the cleaned text against 6 to 14 letters or
         * digits. 'abc12' (5 characters) fails and notifies the listener, while 'abc123' passes
         * silently. The reason handed to the listener is an empty string.
         */
        public void onTextChanged(CharSequence ss, int start, int before, int count) {
            String editable = editText.getText().toString();
            String regEx = "[^a-zA-Z0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(editable);
            String str = m.replaceAll("").trim();
            if (!editable.equals(str)) {
                editText.setText(str);
                editText.setSelection(str.length());
            }
            if (!str.matches("[a-zA-Z0-9]{6,14}")) {
                String toastStr = "";
                if (listener != null) {
                    listener.onChanged(toastStr);
                }
            }
        }
    }

}
