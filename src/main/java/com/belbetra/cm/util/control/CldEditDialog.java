/*
 * Shows a modal text-input dialog as soon as it is constructed, reports the result to an
 * EditDialogListener through onSure or onCancel, and then dismisses itself. The static
 * createEditDialog overloads all lead to the one constructor. They resolve resource ids to strings
 * and default to the Normal type and no length limit (-1). onCreate binds the layout's views and
 * fills them from the constructor fields. A TextWatcher keeps the confirm button, the clear icon,
 * the warning line and the length limit in step with the text. onClick picks, by DialogType, which
 * validation runs before onSure. Back is swallowed on key down and acted on at key up, in the same
 * way as the cancel button.
 */
package com.belbetra.cm.util.control;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.h.R;

public class CldEditDialog extends AlertDialog implements View.OnClickListener {

    private Button btn_cancel, btn_sure;
    private EditText edt_input;
    /**
     * string is the initial text; onClick also compares it with the final input to tell an
     * unchanged entry from an edit. hinString is the placeholder, used only when non-empty.
     */
    private String titile, sureBtnName, cancelBtnName, string, hinString;
    /**
     * Upper length enforced in afterTextChanged; zero or any negative value means no limit.
     */
    private int maxLen = -1;
    private EditDialogListener listener;
    private InputMethodManager imm;

    /**
     * Set when Back goes down while this dialog has focus, so onKeyUp acts only on a press that
     * started here.
     */
    private boolean hasOnKeyDown;
    private ImageView imgv_delete_input;
    private TextView tv_title, warning_content;
    /**
     * Selects the confirm path in onClick. Normal confirms at once, Favorite and CommonAddress ask
     * their util classes for a warning text, and Group tries to create a group through
     * FavoriteManager.
     */
    public static enum DialogType {
        Normal, Favorite, CommonAddress,Group
    }
    private DialogType mDialogType = DialogType.Normal;
    private TextView rename_textview;

    /**
     * Assigns every field before calling show(), because show() runs onCreate, which reads them.
     */
    public CldEditDialog(Context context, DialogType type, String title,
            String sureBtnName, String cancelBtnName, String string,
            String hinString, int maxLen, EditDialogListener listener) {
        super(context);
        this.mDialogType = type;
        this.titile = title;
        this.sureBtnName = sureBtnName;
        this.cancelBtnName = cancelBtnName;
        this.listener = listener;
        this.string = string;
        this.hinString = hinString;
        this.maxLen = maxLen;
        show();
    }

    /**
     * Builds and shows a Normal dialog with no length limit; no instance is returned, so callers
     * react only through the listener.
     */
    public static void createEditDialog(Context context, String title,
            String sureBtnName, String cancelBtnName, String string,
            String hinString, EditDialogListener listener) {
        new CldEditDialog(context,DialogType.Normal, title, sureBtnName, cancelBtnName, string, hinString,
                -1, listener);
    }

    public static void createEditDialog(Context context, String title,
            String sureBtnName, String cancelBtnName, String string,
            String hinString, int maxLen, EditDialogListener listener) {
        new CldEditDialog(context,DialogType.Normal, title, sureBtnName, cancelBtnName, string, hinString,
                maxLen, listener);
    }
    
    public static void createEditDialog(Context context, DialogType type,
            String title, String sureBtnName, String cancelBtnName, String string,
            String hinString, int maxLen, EditDialogListener listener) {
        new CldEditDialog(context,type, title, sureBtnName, cancelBtnName, string, hinString,
                maxLen, listener);
    }

    /**
     * Resolves the three resource ids before building. No hint is passed, so the layout's own hint
     * is kept.
     */
    public static void createEditDialog(Context context, int title,
            int sureBtnName, int cancelBtnName, String string,
            EditDialogListener listener) {
        new CldEditDialog(context,DialogType.Normal, context.getResources().getString(title), context
                .getResources().getString(sureBtnName), context.getResources()
                .getString(cancelBtnName), string, null, -1, listener);
    }

    public static void createEditDialog(Context context, int title,
            int sureBtnName, int cancelBtnName, String string, int maxLen,
            EditDialogListener listener) {
        new CldEditDialog(context,DialogType.Normal, context.getResources().getString(title), context
                .getResources().getString(sureBtnName), context.getResources()
                .getString(cancelBtnName), string, null, maxLen, listener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        // Clearing these flags lets the dialog window take focus and work with the input method,
        // so the keyboard can appear for the EditText.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.layout_edit_dialog);
        tv_title = (TextView) findViewById(R.id.title);
        warning_content = (TextView) findViewById(R.id.warning_content);

        edt_input = (EditText) findViewById(R.id.edt_input);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        imgv_delete_input = (ImageView) findViewById(R.id.btn_delete_input);
        imm = (InputMethodManager) edt_input.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // For a CommonAddress dialog whose title equals this fixed literal, an extra text line is
        // shown, the keyboard starts hidden instead of visible, and the IME action becomes Done.
        // equals is called on titile, so it must be non-null for CommonAddress dialogs.
        if (mDialogType == DialogType.CommonAddress && titile.equals("该名称已存在")){
            rename_textview = (TextView) findViewById(R.id.rename_textview);
            rename_textview.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            edt_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Null or empty texts leave the layout's defaults in place.
        if (!TextUtils.isEmpty(titile))
            tv_title.setText(titile);
        if (!TextUtils.isEmpty(sureBtnName))
            btn_sure.setText(sureBtnName);
        if (!TextUtils.isEmpty(cancelBtnName))
            btn_cancel.setText(cancelBtnName);
        // With prefilled text, the cursor goes to the end and confirm starts enabled. With empty
        // text, confirm stays disabled until the TextWatcher sees input.
        if (!TextUtils.isEmpty(string)) {
            edt_input.setText(string);
            edt_input.setSelection(string.length());
            imgv_delete_input.setVisibility(View.VISIBLE);
            btn_sure.setEnabled(true);
        } else {
            btn_sure.setEnabled(false);
        }
        if (!TextUtils.isEmpty(hinString))
            edt_input.setHint(hinString);

        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        imgv_delete_input.setOnClickListener(this);
        // The watcher is attached after the prefill above, so that setText does not pass through
        // it.
        edt_input.addTextChangedListener(input_edt_Switcher);

    }

    /**
     * Cancel hides the keyboard, calls onCancel and dismisses. Confirm validates by type when the
     * text differs from the initial string, and otherwise re-checks only common addresses. The
     * clear icon empties the field.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_cancel) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        edt_input.getApplicationWindowToken(), 0);
            }
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.btn_sure) {
            // Result code passed to onSure: 0 by default, 2 when the group limit is reached, and
            // otherwise whatever createGroup returned.
            int mresult = 0;
            String input = edt_input.getText().toString();
            // Edited text goes through the per-type checks. Unchanged text skips the Favorite and
            // Group checks.
            if (!input.equals(string)){
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            edt_input.getApplicationWindowToken(), 0);
                }
                if (mDialogType == DialogType.Normal) {
                    dealOnSure(input, mresult);
                } else {
                    // An empty warning means the input passed. Any other text is shown under the
                    // field, and the dialog stays open.
                    String warnContent = "";
                    if (mDialogType == DialogType.Favorite) {
                        warnContent = CldFavoritesUtil.isAdressValid(input);
                    } else if (mDialogType == DialogType.CommonAddress) {
                        warnContent = CldComAddressUtil.isAdressValid(input);
                    } else if (mDialogType == DialogType.Group) {
                        // With 20 or more groups, no group is created. mresult becomes 2 while the
                        // warning stays empty, so the dialog still confirms and closes, and the
                        // caller must read the code. Example: a count of 20 gives onSure(input,
                        // 2).
                        if (FavoriteManager.getInstance().getGroupCount() >= 20) {
                            mresult = 2;
                        } else {
                            mresult = FavoriteManager.getInstance()
                                    .createGroup((input));
                            // A -1 from createGroup is treated as a duplicate name and shown as a
                            // fixed warning literal. Any other return value reaches onSure
                            // unchanged.
                            if (mresult == -1) {
                                warnContent = "分组名称重复";
                            }
                        }
                    }
                    // Only an exactly empty warning passes here, whereas the unchanged-text branch
                    // below tests with TextUtils.isEmpty.
                    if (!"".equals(warnContent)) {
                        warning_content.setVisibility(View.VISIBLE);
                        warning_content.setText(warnContent);
                    } else {
                        dealOnSure(input, mresult);
                    }
                }
            } else {
                // The common-address check runs for every type, but its warning only blocks
                // CommonAddress dialogs. Other types confirm the unchanged text directly with
                // mresult 0.
                String warntext = CldComAddressUtil.isAdressValid(input);
                if (mDialogType == DialogType.CommonAddress && !TextUtils.isEmpty(warntext)) {
                    warning_content.setVisibility(View.VISIBLE);
                    warning_content.setText(warntext);
                } else {
                    dealOnSure(input, mresult);
                }                
            }
        } else if (v.getId() == R.id.btn_delete_input) {
            // Clearing runs the TextWatcher, which disables confirm and hides this clear icon.
            edt_input.setText("");
        }

    }

    /**
     * Shared exit for a successful confirm: notifies the listener if there is one, then dismisses.
     */
    private void dealOnSure(String input, int result) {
        if (listener != null) {
            listener.onSure(input, result);
        }
        dismiss();
    }

    /**
     * Runs on every edit, including setText calls made by this class, so the buttons and warning
     * always match the current text.
     */
    TextWatcher input_edt_Switcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        private int temp;

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            // Any edit also hides a visible warning, so an old validation message does not stay
            // under changed text.
            if (s.length() > 0) {
                btn_sure.setEnabled(true);
                btn_sure.setTextColor(getContext().getResources()
                        .getColorStateList(R.color.dialog_btn_text_selector));
                imgv_delete_input.setVisibility(View.VISIBLE);
            } else {
                btn_sure.setEnabled(false);
                imgv_delete_input.setVisibility(View.INVISIBLE);
            }
            if (warning_content.getVisibility() == View.VISIBLE) {
                warning_content.setVisibility(View.GONE);
            }
        }

        public void afterTextChanged(Editable s) {
            temp = edt_input.getEditableText().length();
            // Truncation example: with maxLen 10, a paste that gives 13 characters keeps the first
            // 10 and places the cursor at 10. The setText here re-enters the watcher, but that
            // pass sees length 10 and stops.
            if (maxLen > 0 && temp > maxLen) {
                ToastDialog.showToast(getContext(), "已达最大字数");
                edt_input.setText(edt_input.getEditableText().subSequence(0,
                        maxLen));
                edt_input.setSelection(maxLen);
            }
        }
    };

    /**
     * onSure receives the final text and the result code built in onClick. onCancel follows both
     * the cancel button and Back.
     */
    public interface EditDialogListener {
        void onSure(String input, int mresult);

        void onCancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down so the default dialog cancel does not run; the action
        // waits for key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hasOnKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a Back release paired with a press seen by this dialog cancels. A Back key up
        // without one goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (hasOnKeyDown)) {
            hasOnKeyDown = false;
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            return true;
        }
        // Any other key up resets the flag, so a later Back release alone does not cancel.
        hasOnKeyDown = false;
        return super.onKeyUp(keyCode, event);
    }
}
