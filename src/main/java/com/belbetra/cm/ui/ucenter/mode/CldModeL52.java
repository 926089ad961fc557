/*
 * Drives a set-password screen from the L52.lay layout: a titled header, two masked fields for a
 * new password and its confirmation, a return button, a confirm button and a button that toggles
 * whether the new password is shown. initControls binds the widgets and attaches watchers that
 * strip non-alphanumeric characters, cap each field at 14 characters and enable confirm only while
 * both fields hold text. Confirm passes the two texts to CldUcenterUiUtils.checkSetPwd, whose
 * callback shows progress and calls CldKAccountAPI.revisePwdByFastPwd with the new password only.
 * HMIOnMessageListener then maps the result message to a toast and, on success, returns to the
 * previous mode.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldPwdTextWatcher;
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
 * 验证码设置密码
 */
public class CldModeL52 extends BaseHFModeFragment {

    @Override
    protected String getModeName() {
        return "L52.lay";
    }

    /**
     * Layers first, then controls, then the base initialisation; the results of the first two are
     * discarded.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();

        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        // The title label is bound with the shared click listener, and its text is set here to
        // 设置密码.
        bindControl(LBL_ID_TITLE, "lblTitle", listener);
        getImage("imgBGSetNew").setImageDrawable(null);
        CldModeUtils.setCornerListItem(0, (ImageView) getImage("imgBGSetNew").getObject(), false);
        HFLabelWidget lblTitle = (HFLabelWidget) findWidgetById(LBL_ID_TITLE);
        if (lblTitle != null) {
            lblTitle.setText("设置密码");
        }

        bindControl(BTN_ID_RETURN, "btnLeft", listener);
        bindControl(EDIT_ID_NEW, "edtNew", listener);
        edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
        if (edtWidgetNew != null) {
            eTextNew = (EditText) edtWidgetNew.getObject();
            eTextNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        bindControl(EDIT_ID_NEW_CONFIRM, "edtConfirm", listener);
        edtWidgetNewConfirm = (HFEditWidget) findWidgetById(EDIT_ID_NEW_CONFIRM);
        if (edtWidgetNewConfirm != null) {
            // Applies CldUcenterUiUtils.setEditWightClear to the confirmation widget by id before
            // its EditText is taken.
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_NEW_CONFIRM);
            eTextNewConfirm = (EditText) edtWidgetNewConfirm.getObject();
            eTextNewConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The confirmation field carries CldPwdTextWatcher in addition to the inline watcher
            // added further down, and this one is registered first.
            eTextNewConfirm.addTextChangedListener(new CldPwdTextWatcher(eTextNewConfirm));
        }
        bindControl(BTN_ID_CONFIRM, "btnConfirm", listener, true, false);

        // When either field is missing, the visibility button is still bound before returning, so
        // the toggle is bound on both paths but no filtering or enable logic is attached.
        if (eTextNew == null || eTextNewConfirm == null) {
            bindControl(BTN_ID_VISIBLE, "btnInvisible", listener);
            return false;
        }

        // 过滤空格及其他特殊字符
        eTextNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        // Same strip-and-write-back filter as in L51: 'a b!c' becomes 'abc', the text is reset and
        // the cursor is placed at index 3. The recursive callback then sees no change and stops.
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
                String editable = eTextNew.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    eTextNew.setText(str);
                    eTextNew.setSelection(str.length());
                }
                // Rechecked from either watcher because either field can be cleared; this check
                // tests emptiness only.
                if (!TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                    getButton(BTN_ID_CONFIRM).setEnabled(true);
                } else {
                    getButton(BTN_ID_CONFIRM).setEnabled(false);
                }
            }
        });

        // Same 14-character cap as the new-password field.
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
                if (!TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                    getButton(BTN_ID_CONFIRM).setEnabled(true);
                } else {
                    getButton(BTN_ID_CONFIRM).setEnabled(false);
                }
            }
        });

        // On the normal path the toggle is bound after the watchers; the early-return path above
        // binds it too.
        bindControl(BTN_ID_VISIBLE, "btnInvisible", listener);

        // Returns false after complete setup as well; onInit discards it.
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArguments) {

        // 返回键抬起时回到L1
        if (eventArguments.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyargs = eventArguments.getKeyEventArgs();
            // Consumes only key code 4 with subtype 2 and returns straight to L1 without the
            // keyboard hiding that the return button performs.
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
                    // Hides the soft keyboard if it is shown, then jumps to mode L1.
                    if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                    }
                    HFModesManager.returnToMode("L1");
                    break;
                case BTN_ID_CONFIRM:
                    // A missing widget leaves its password as the empty string, so checkSetPwd
                    // never receives null.
                    String newPwd = "";
                    String newPwdConfirm = "";
                    edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
                    if (edtWidgetNew != null) {
                        newPwd = edtWidgetNew.getText().toString();
                    }

                    edtWidgetNewConfirm = (HFEditWidget) findWidgetById(EDIT_ID_NEW_CONFIRM);
                    if (edtWidgetNewConfirm != null) {
                        newPwdConfirm = edtWidgetNewConfirm.getText().toString();
                    }
                    // The callback's first argument is ignored; only the new password is sent to
                    // revisePwdByFastPwd, after the progress indicator is shown. The response
                    // arrives in HMIOnMessageListener.
                    CldUcenterUiUtils.checkSetPwd(getContext(), newPwd, newPwdConfirm, new CldUcenterUiUtils.ICldAfterCheckCallBack() {

                        @Override
                        public void onCallBack(String oldPwd, String newPwd) {
                            CldProgress.showProgress();
                            CldKAccountAPI.getInstance().revisePwdByFastPwd(newPwd);
                        }
                    });

                    break;
                case BTN_ID_VISIBLE:
                    // Flips the flag before applying it. True shows the new password as plain text
                    // with the VIS_RE_ID icon; false masks it with the INVIS_RE_ID icon. Only the
                    // new-password field changes, and the confirmation field stays masked.
                    isPwdInVisible = !isPwdInVisible;

                    edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
                    if (edtWidgetNew != null) {
                        eTextNew = (EditText) edtWidgetNew.getObject();
                        if (isPwdInVisible) {
                            findWidgetById(BTN_ID_VISIBLE).setStateDrawable(2, VIS_RE_ID, 2, VIS_RE_ID, 2, VIS_RE_ID, 2, VIS_RE_ID);
                            eTextNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            findWidgetById(BTN_ID_VISIBLE).setStateDrawable(2, INVIS_RE_ID, 2, INVIS_RE_ID, 2, INVIS_RE_ID, 2, INVIS_RE_ID);
                            eTextNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Requests a redraw so the changed transformation is displayed.
                        eTextNew.postInvalidate();
                        // 切换后将EditText光标置于末尾
                        CharSequence charSequence = eTextNew.getText();
                        // An EditText's text is normally an Editable, which is Spannable; the
                        // check guards the cast before the cursor is moved to the end, for example
                        // index 6 for a six-character password.
                        if (charSequence instanceof Spannable) {
                            Spannable spanText = (Spannable) charSequence;
                            Selection.setSelection(spanText, charSequence.length());
                        }
                    }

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
            // Any arriving message dismisses the progress indicator, whatever its id.
            if (CldProgress.isShowProgress()) {
                CldProgress.cancelProgress();
            }

            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_L52_REVISE_PWD_SUCCESS:
                    Toast.makeText(getContext(), R.string.kaccount_set_pwd_success, Toast.LENGTH_SHORT).show();
                    // Success pops back to the previous mode instead of jumping to L1 as the
                    // change-password screen does.
                    HFModesManager.returnMode();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_L52_REVISE_PWD_FAILED:
                    // A null obj shows no toast. Otherwise obj must be an Integer status: 909, 908
                    // and 907 select the verification-code used, error and invalid strings; 10001
                    // to 10005 and 10100 select the network-abnormal string; anything else selects
                    // the generic set-password failure string.
                    if (msg.obj != null) {
                        int status = (Integer) msg.obj;
                        switch (status) {
                            case 909:
                                Toast.makeText(getContext(), R.string.kaccount_vericode_has_used, Toast.LENGTH_SHORT).show();
                                break;
                            case 908:
                                Toast.makeText(getContext(), R.string.kaccount_vericode_err, Toast.LENGTH_SHORT).show();
                                break;
                            case 907:
                                Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(getContext(), R.string.kaccount_set_pwd_failed, Toast.LENGTH_SHORT).show();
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
     * Widget ids for this screen; the click handler switches on them, so they must stay unique
     * here. They are independent of the ids with the same names in CldModeL51.
     */
    private final int LBL_ID_TITLE = 1;
    private final int BTN_ID_RETURN = 2;
    private final int EDIT_ID_NEW = 3;
    private final int EDIT_ID_NEW_CONFIRM = 4;
    private final int BTN_ID_CONFIRM = 5;

    /**
     * 切换密码可见性
     */
    private final int BTN_ID_VISIBLE = 6;
    /**
     * Looked up in initControls and again by the click handler before each use.
     */
    private HFEditWidget edtWidgetNew;
    private HFEditWidget edtWidgetNewConfirm;
    private EditText eTextNew;
    private EditText eTextNewConfirm;
    /**
     * Starts false to match the masking applied in initControls; true means the new password is
     * displayed as plain text.
     */
    private boolean isPwdInVisible = false;
    /**
     * Drawable ids passed in every id position of setStateDrawable when the visibility toggles.
     */
    private final int VIS_RE_ID = 44710;
    private final int INVIS_RE_ID = 44700;
}
