/*
 * Shows a modal prompt. Each static factory resolves its arguments and calls show(), which builds
 * a new instance, stores it in mPromptDialog and shows it. onCreate then fills the views from the
 * fields set in the constructor. A button click dismisses the dialog, drops the static reference
 * if it still points at this dialog, and then calls the listener. isShow and canclePromptDialog
 * act only on the stored instance.
 */
package com.belbetra.cm.util.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbetra.nv.h.R;

/**
 * Prompt with a title, a text and up to two buttons; shows itself when created. The newest one is
 * held for isShow and canclePromptDialog. A null or empty text hides its view; BACK counts as
 * cancel.
 */
public class CldPromptDialog extends Dialog implements View.OnClickListener {

    /**
     * Making a new prompt overwrites this without dismissing the earlier one, so an earlier prompt
     * still on screen is no longer reached by isShow or canclePromptDialog.
     */
    private static CldPromptDialog mPromptDialog = null;
    private final CharSequence title, content, sureText, cancelText;
    private final boolean isContentCenter;
    /**
     * May be null; then the buttons and BACK only close the dialog.
     */
    private final PromptDialogListener listener;

    public interface PromptDialogListener {
        void onSure();

        void onCancel();
    }

    private CldPromptDialog(Context context, CharSequence title, CharSequence content,
            boolean isContentCenter, CharSequence sureText, CharSequence cancelText,
            PromptDialogListener listener) {
        super(context, R.style.dialog);
        this.title = title;
        this.content = content;
        this.isContentCenter = isContentCenter;
        this.sureText = sureText;
        this.cancelText = cancelText;
        this.listener = listener;
    }

    public static void createPromptDialog(Context context, CharSequence title,
            CharSequence content, String sureText, String cancelText,
            PromptDialogListener listener) {
        // This form always centres the text.
        show(context, title, content, true, sureText, cancelText, listener);
    }

    /**
     * isSureFirst false swaps the two texts: the first names the cancel button and the second
     * the sure button.
     */
    public static void createPromptDialog(Context context, CharSequence title,
            CharSequence content, String firstText, String secondText, boolean isSureFirst,
            PromptDialogListener listener) {
        // With isSureFirst false, firstText "Cancel" and secondText "OK", the sure button gets
        // "OK" and the cancel button gets "Cancel".
        show(context, title, content, true, isSureFirst ? firstText : secondText,
                isSureFirst ? secondText : firstText, listener);
    }

    /**
     * isContentCenter false aligns the text to the left, for texts of several lines.
     */
    public static void createPromptDialog(Context context, String title, String content,
            boolean isContentCenter, String sureText, String cancelText,
            PromptDialogListener listener) {
        show(context, title, content, isContentCenter, sureText, cancelText, listener);
    }

    /**
     * String resource variant; -1 leaves that text out.
     */
    public static void createPromptDialog(Context context, int title, int content, int sureText,
            int cancelText, PromptDialogListener listener) {
        // Each id passes through getString, so a -1 becomes null and setText hides that view; for
        // example, cancelText -1 leaves only the sure button.
        show(context, getString(context, title), getString(context, content), true,
                getString(context, sureText), getString(context, cancelText), listener);
    }

    public static boolean isShow() {
        return mPromptDialog != null && mPromptDialog.isShowing();
    }

    /**
     * The reference is cleared even when nothing is showing, so a closed prompt is not kept.
     */
    public static void canclePromptDialog() {
        if (isShow()) {
            mPromptDialog.dismiss();
        }
        mPromptDialog = null;
    }

    private static String getString(Context context, int resId) {
        // Any id other than -1 must exist, or Context.getString throws.
        return resId == -1 ? null : context.getString(resId);
    }

    private static void show(Context context, CharSequence title, CharSequence content,
            boolean isContentCenter, CharSequence sureText, CharSequence cancelText,
            PromptDialogListener listener) {
        // With no context nothing is created and mPromptDialog keeps its previous value.
        if (context == null) {
            return;
        }
        mPromptDialog = new CldPromptDialog(context, title, content, isContentCenter, sureText,
                cancelText, listener);
        // The first show() runs onCreate, which reads the fields the constructor stored.
        mPromptDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prompt_dialog);
        // Touches outside are ignored, but BACK still cancels, and that goes through the cancel
        // listener below.
        setCanceledOnTouchOutside(false);
        setText(R.id.title, title);
        TextView tvContent = setText(R.id.alert_dlg_content, content);
        tvContent.setGravity(isContentCenter ? Gravity.CENTER : Gravity.LEFT);
        // Both buttons share this dialog as their click handler; onClick tells them apart by id.
        setText(R.id.btn_sure, sureText).setOnClickListener(this);
        setText(R.id.btn_cancel, cancelText).setOnClickListener(this);
        // Only BACK reaches this; the buttons call dismiss(), which does not fire a cancel
        // listener, so onCancel is called once on either path.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private TextView setText(int id, CharSequence text) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
        // A null or empty text sets GONE, so that view takes no space in the layout.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the listener runs, so the listener may open another prompt.
        dismiss();
        // The identity check comes before the listener, so a prompt the listener creates is not
        // cleared here.
        if (mPromptDialog == this) {
            mPromptDialog = null;
        }
        if (listener != null) {
            // Any view other than btn_sure counts as cancel.
            if (v.getId() == R.id.btn_sure) {
                listener.onSure();
            } else {
                listener.onCancel();
            }
        }
    }
}
