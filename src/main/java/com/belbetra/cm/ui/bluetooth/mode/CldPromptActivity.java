/*
 * Shows a prompt window with an optional title, optional content and up to two buttons. create
 * starts it with the texts in intent extras and stores the callback in a static field. onCreate
 * reads the extras, hides empty parts, builds text views for the content and registers a receiver
 * for the action that cancel(Context) broadcasts. The sure button, cancel button, back key and the
 * broadcast each report to the static listener through onSure or onCancel. onDestroy clears the
 * static field only if it still holds the listener captured at creation.
 */
package com.belbetra.cm.ui.bluetooth.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;

/**
 * 提示窗口
 * 
 */
public class CldPromptActivity extends BaseHFModeActivity implements View.OnClickListener {

    /**
     * Static and shared by every instance. Each create replaces it and onDestroy sets it to null
     * only while it still holds this prompt's listener, so only the latest prompt's callbacks are held.
     */
    private static CldPromptActivity.PromptActivityListener listener;

    /**
     * Copied from the static field in onCreate and compared in onDestroy, so destroying an older
     * prompt does not clear a newer prompt's listener.
     */
    private CldPromptActivity.PromptActivityListener ownListener;
    private static final String TAG = CldPromptActivity.class.getSimpleName();

    /**
     * Action sent by cancel(Context) and matched both by the filter registered in onCreate and by
     * mReceiver.
     */
    private static final String ACTION_CANCEL_PROMPT = "CldPromptActivity.cancle";

    private static final String KEY_CONTENT_BOLD = "contentBold";

    private static final String KEY_TITLE = "title";

    private static final String KEY_CONTENT = "content";

    private static final String KEY_SURE_NAME = "sureBtnName";

    private static final String KEY_CANCEL_NAME = "cancelBtnName";

    private TextView titleTV;

    private LinearLayout contentTV;

    private Button sureBtn;

    private Button cancelBtn;

    private View dividerView;

    private CharSequence title;

    private CharSequence content;

    private String sureBtnName;

    private String cancelBtnName;
    
    private boolean contentBold;

    public CldPromptActivity() {
    }

    /**
     * @Description: 发送窗口，窗口的标题title,窗口内容content,确定按钮名称sureBtnName,取消按钮名称cancelBtnName,窗口回调事件listener
     * @param context
     * @param title
     * @param content
     * @param contentBold 窗口内容是否加粗
     * @param sureBtnName
     * @param cancelBtnName
     * @param listener
     */
    public static void create(Context context, CharSequence title, CharSequence content, boolean contentBold, String sureBtnName,
            String cancelBtnName, CldPromptActivity.PromptActivityListener listener) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity. The listener is
        // stored before startActivity so that onCreate can copy it into ownListener.
        Intent intent = new Intent(context, CldPromptActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_SURE_NAME, sureBtnName);
        intent.putExtra(KEY_CANCEL_NAME, cancelBtnName);
        intent.putExtra(KEY_CONTENT_BOLD, contentBold);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CldPromptActivity.listener = listener;
        context.startActivity(intent);
    }

    /**
     * 取消窗口
     * 
     * @param context
     */
    public static void cancel(Context context) {
        // Every prompt instance with mReceiver registered receives this broadcast, reports
        // onCancel and finishes.
        Intent intent = new Intent(ACTION_CANCEL_PROMPT);
        context.sendBroadcast(intent);
        CldLog.i(TAG, "cancel Prompt");
    }

    @Override
    protected String getModeName() {
        return CldPromptActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prompt_dialog);
        Intent intent = getIntent();
        title = intent.getCharSequenceExtra(KEY_TITLE);
        content = intent.getCharSequenceExtra(KEY_CONTENT);
        sureBtnName = intent.getStringExtra(KEY_SURE_NAME);
        cancelBtnName = intent.getStringExtra(KEY_CANCEL_NAME);
        contentBold = intent.getBooleanExtra(KEY_CONTENT_BOLD, false);
        ownListener = listener;
        
        titleTV = (TextView) findViewById(R.id.title);
        contentTV = (LinearLayout) findViewById(R.id.content);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        sureBtn = (Button) findViewById(R.id.btn_sure);
        dividerView = findViewById(R.id.btn_divider);

        // A null or empty title hides the title view with GONE.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        // A String is split on newlines: "a\nb" gives two left-aligned views, and "abc" gives one
        // centered view. Split drops trailing empties, so "a\n" has length 1 and shows the
        // original text centered. Any other CharSequence is added whole and centered.
        if (!TextUtils.isEmpty(content)) {
            if (content instanceof String) {
                String[] contents = ((String) content).split("\n");
                if (contents.length == 1) {
                    contentTV.addView(getTextView(content, Gravity.CENTER));
                } else {
                    for (String string : contents) {
                        contentTV.addView(getTextView(string, Gravity.LEFT));
                    }
                }
            }else {
                contentTV.addView(getTextView(content, Gravity.CENTER));
            }
        } else {
            contentTV.setVisibility(View.GONE);
        }
        // With no sure text, the sure button and the divider, when present, are hidden.
        if (!TextUtils.isEmpty(sureBtnName)) {
            sureBtn.setText(sureBtnName);
        } else {
            sureBtn.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }
        // When only one button remains, it gets selector_btn_submit_bottom_two as its background.
        // If both texts are empty, both buttons and the divider are hidden.
        if(!TextUtils.isEmpty(cancelBtnName)){
            cancelBtn.setText(cancelBtnName);
            if(TextUtils.isEmpty(sureBtnName)){
                cancelBtn.setBackgroundResource(R.drawable.selector_btn_submit_bottom_two);
            }
        }else{
            cancelBtn.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(sureBtnName)){
                sureBtn.setBackgroundResource(R.drawable.selector_btn_submit_bottom_two);
            }
        }

        // Both buttons get this listener even when hidden.
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        // 注册 Receiver
        IntentFilter filter = new IntentFilter(ACTION_CANCEL_PROMPT);
        // Unregistered in onDestroy. The register and unregister calls must stay paired.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT. Portrait uses dark 15sp text and
     * landscape uses white 18sp text. Bold is faked on the paint when contentBold is set.
     */
    private TextView getTextView(CharSequence content, int gravity) {
        TextView tv = new TextView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        tv.setLayoutParams(params);
        if(contentBold){
            tv.getPaint().setFakeBoldText(true);
        }
        tv.setText(content);
        tv.setGravity(gravity);
        Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tv.setTextColor(Color.parseColor("#434343"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        return tv;
    }

    @Override
    public void onClick(View v) {
        // Reads the static listener rather than ownListener, so the callback goes to whoever
        // called create most recently. The activity finishes for any click.
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == R.id.btn_sure) {
            if (listener != null) {
                listener.onSure();
            }
        }
        finish();
    }

    public interface PromptActivityListener {
        void onSure();
        void onCancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports onCancel, then passes the key to the base class for its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        CldLog.i(TAG, "onDestroy");
        // Example: prompt A is created with listener LA, then B with LB. When A is destroyed the
        // field holds LB, not LA, so LB stays. When B is destroyed the field is cleared.
        if (CldPromptActivity.listener == ownListener) {
            CldPromptActivity.listener = null;
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Acts only on the cancel action: it reports onCancel and then finishes this prompt.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CANCEL_PROMPT.equals(intent.getAction())) {
                if (listener != null) {
                    listener.onCancel();
                }
                finish();
            }
        }
    };

}
