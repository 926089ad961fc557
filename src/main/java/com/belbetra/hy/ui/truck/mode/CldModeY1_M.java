/*
 * Lets the user enter truck height, width and total weight in the expandable list "ListDetails" of
 * layout "Y1.lay". Rows 0–2 are numeric fields prefilled from CldTruckLibUtil, and row 3 is a grey
 * filler row. Text watchers trim what is typed. Losing focus reformats a field, and refreshDone
 * enables the complete button only when CldTruckUiUtil.checkCanDone accepts the three fields. The
 * intent extra KEY_Y1_TRUCKPARAM_HASSET decides the exits. When it is true, back simply returns.
 * When it is false, the back button is hidden, the user must press complete, and the back key
 * needs a second press within two seconds to quit the app.
 */
package com.belbetra.hy.ui.truck.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.util.route.EditInputUtil;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;

public class CldModeY1_M extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_BACK = 1;

    private final int WIDGET_ID_LIST_DETAILS = 2;

    private final int WIDGET_ID_LBL_NAME = 3;

    private final int WIDGET_ID_LAY_COMPLETE = 4;

    private final int WIDGET_ID_BTN_COMPLETE = 5;

    private HFExpandableListWidget truckListMore = null;

    private TruckParamAdapter truckParamAdapter;

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

    private EditText mHeight = null;
    private EditText mWidth = null;
    private EditText mWeight = null;

    /**
     * The default is overwritten by initData in onInit from the intent extra, which reads false
     * when missing.
     */
    private boolean truckparam_hasset = true; // 是否设置了车辆参数

    /**
     * Indexed by list row: 0 height, 1 width, 2 total weight.
     */
    private final String[] truckParams = { "实际高度：", "实际宽度：", "实际总重量：" };

    @Override
    protected String getModeName()
    {
        return "Y1.lay";
    }

    @Override
    protected boolean onInit() {
    	// Must come first, because the visibility branch below reads truckparam_hasset.
    	initData();
        initControls();
        initDatas();
        refreshDone();
        // The flag is also stored in CldSetting. With parameters already set, the complete button
        // is hidden and back is usable; otherwise only complete can leave with saved values.
        if (truckparam_hasset) {
            CldSetting.put("KEY_Y1_TRUCKPARAM_HASSET", true);
            getButton(WIDGET_ID_BTN_COMPLETE).setVisible(false);
            getButton(WIDGET_ID_BTN_BACK).setEnabled(true);
            getButton(WIDGET_ID_BTN_BACK).setVisible(true);
        } else {
            CldSetting.put("KEY_Y1_TRUCKPARAM_HASSET", false);
            getButton(WIDGET_ID_BTN_COMPLETE).setVisible(true);
            getButton(WIDGET_ID_BTN_BACK).setEnabled(false);
            getButton(WIDGET_ID_BTN_BACK).setVisible(false);
        }
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Rebuilds the adapter, so getGroupData runs again. mHeight, mWidth and mWeight are
        // assigned only while null, so they keep the first EditText seen for each row, and their
        // watchers are added once.
        initDatas();
        return super.onReEnter();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        setListener(mListener);
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener, false, false);
        bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
        truckListMore = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                this, "ListDetails");
        // A 0 ms post defers the keyboard request until the current message finishes, after the
        // list may have built row 0 and set mHeight.
        truckListMore.getObject().postDelayed(new Runnable() {
            @Override
            public void run() {
                EditInputUtil.showSoftInput(mHeight);
            }
        }, 0L);
        return true;
    }
    
    private void initData() {
    	truckparam_hasset = getIntent().getBooleanExtra("KEY_Y1_TRUCKPARAM_HASSET", false);
    }

    private void initDatas() {
        if (truckListMore != null) {
            truckParamAdapter = new TruckParamAdapter();
            truckListMore.setAdapter(truckParamAdapter);
            truckListMore.notifyDataChanged();
        }
    }

    /**
     * Flat list: each row is a group with no children, built in getGroupData.
     */
    private class TruckParamAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public View getChildData(int arg0, int arg1, View arg2) {
            return null;
        }

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupIndex, View view) {
            HFLayerWidget layer = ((HFLayerWidget) view);
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // A tap anywhere on a row opens the keyboard for that row's field.
            layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupIndex == 0) {
                        EditInputUtil.showSoftInput(mHeight);
                    } else if (groupIndex == 1) {
                        EditInputUtil.showSoftInput(mWidth);
                    } else if (groupIndex == 2) {
                        EditInputUtil.showSoftInput(mWeight);
                    }
                }
            });
            // Row 0 takes focus and sets mCurrentFocusType to 1, so MyFocusChangeListener treats
            // height as the current field from the start. Rows get corner style 1, 2 or 3 by
            // position.
            if (groupIndex == 0) {
                layer.requestFocus();
                mCurrentFocusType = 1;
                CldModeUtils.setCornerListItem(1, layer, false);
            } else if (groupIndex == 2) {
                CldModeUtils.setCornerListItem(2, layer, false);
            } else {
                CldModeUtils.setCornerListItem(3, layer, false);
            }
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblName");
            HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblName1");
            HFLabelWidget lblComplete = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblComplete");
            HFEditWidget edtWrite = (HFEditWidget) CldModeUtils
                    .findWidgetByName(layer, "edtWrite");
            ((EditText) edtWrite.getObject()).setInputType(InputType.TYPE_CLASS_PHONE);
            ((EditText) edtWrite.getObject()).setHint("未填写");
            ((EditText) edtWrite.getObject())
                    .setHintTextColor(Color.parseColor("#bdbdbd"));
            ((EditText) edtWrite.getObject()).setTextColor(Color
                    .parseColor("#434343"));
            EditText truckParamEdit = ((EditText) edtWrite.getObject());
            // Overrides the phone input type set just above with a decimal number keyboard.
            truckParamEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            truckParamEdit.setOnFocusChangeListener(new MyFocusChangeListener());
            truckParamEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    // IME_NULL (the Enter key) only hides the keyboard and consumes the event;
                    // other actions fall through to the default handling.
                    if (actionId == EditorInfo.IME_NULL) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        return true;
                    }
                    return false;
                }
            });
            // Rows 0–2 hold parameters; any other index (row 3 here) is shown as the grey filler
            // row.
            if (groupIndex == 0 || groupIndex == 1 || groupIndex == 2) {
                if (groupIndex == 0 && mHeight == null) {
                    mHeight = truckParamEdit;
                    // Tags "1", "2" and "3" match the type codes used by dealEditChange,
                    // editTextFocusChange and MyFocusChangeListener.
                    truckParamEdit.setTag("1");
                    mHeight.addTextChangedListener(new HeightText());
                } else if (groupIndex == 1 && mWidth == null) {
                    mWidth = truckParamEdit;
                    truckParamEdit.setTag("2");
                    mWidth.addTextChangedListener(new WidthText());
                } else if (groupIndex == 2 && mWeight == null) {
                    mWeight = truckParamEdit;
                    truckParamEdit.setTag("3");
                    mWeight.addTextChangedListener(new WeightText());
                }
                CldModeUtils.setWidgetVisible(false, lblComplete);
                setTruckData(groupIndex, lblName, lblName1, edtWrite);
                refreshDone();
            } else {
                // lblComplete shows on the filler row only while parameters were not set on entry.
                CldModeUtils.setWidgetVisible(!truckparam_hasset, lblComplete);
                CldModeUtils.setWidgetVisible(false, lblName, lblName1, edtWrite);
                layer.setBackgroundColor(Color.parseColor("#bdbdbd"));
            }
            return view;
        }

        @Override
        public int getGroupCount() {
            // Three parameter rows plus the filler row.
            return 4;
        }
    }

    /**
     * Each watcher only forwards the edited text to dealEditChange with its type code: 1 height, 2
     * width, 3 weight.
     */
    private class HeightText implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            dealEditChange(1, s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    private class WidthText implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            dealEditChange(2, s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    private class WeightText implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            dealEditChange(3, s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    /**
     * Caps the digits before the point (1 for height and width, 2 for weight) and after it (2),
     * writes the trimmed text back, and moves the cursor to the end.
     */
    private void dealEditChange(int type, Editable s) {
        int max_conunt = 0;
        switch (type) {
        case 1:
            max_conunt = 1;
            mHeight.setTextColor(Color.parseColor("#434343"));
            break;
        case 2:
            max_conunt = 1;
            mWidth.setTextColor(Color.parseColor("#434343"));
            break;
        case 3:
            max_conunt = 2;
            mWeight.setTextColor(Color.parseColor("#434343"));
            break;
        }
        boolean isChange = false;
        String textInput = s.toString();
        // -1 when there is no point; it is used only inside the contains branch.
        int index = textInput.indexOf(".");
        if (textInput.contains(".")) {
            // Keeps at most two digits after the point. Example: "1.234" has index 1 and 5-1-1 = 3
            // fraction digits, so it becomes "1.23".
            if ((textInput.length() - 1 - index) > 2) {
                textInput = (String) textInput.subSequence(0, index + 3);
                isChange = true;
            }
            // There are too many digits before the point, so the text is cut to keep max_conunt
            // digits before the point. Height "12.5" becomes "2.5". index exceeds max_conunt here,
            // so index - max_conunt - 1 never goes negative.
            if (index > max_conunt) {
                // Taking from index-max_conunt-1 and then dropping the first char keeps exactly
                // the last max_conunt digits before the point. Example for weight: "123.4" gives
                // "123.4", then "23.4".
                String textInput1 = (String) textInput.subSequence(
                        index - max_conunt - 1, textInput.length());
                textInput = (String) textInput1.subSequence(1,
                        textInput1.length());
                isChange = true;
            }
        } else {
            // With no point the text keeps its first max_conunt digits. Example for weight: "123"
            // becomes "12".
            if (textInput.length() > max_conunt) {
                textInput = (String) textInput.subSequence(0, max_conunt);
                isChange = true;
            }
        }
        switch (type) {
        case 1:
            // setText fires this watcher again. The second pass finds nothing to trim, so isChange
            // stays false and the recursion ends.
            if (isChange) {
                mHeight.setText(textInput);
            }
            mHeight.setSelection(textInput.length());
            break;
        case 2:
            if (isChange) {
                mWidth.setText(textInput);
            }
            mWidth.setSelection(textInput.length());
            break;
        case 3:
            if (isChange) {
                mWeight.setText(textInput);
            }
            mWeight.setSelection(textInput.length());
            break;
        }
        // Re-checks the complete button after every edit.
        refreshDone();
    }

    /**
     * Code of the field that last gained focus: 0 before any, then 1–3 matching the EditText tags.
     */
    private int mCurrentFocusType = 0;

    private class MyFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String tag = (String) v.getTag();

            // Gaining focus only records which field is current; refocusing the current field
            // changes nothing.
            if (hasFocus) {
                if ((tag.equals("1") && mCurrentFocusType == 1)
                        || (tag.equals("2") && mCurrentFocusType == 2)
                        || (tag.equals("3") && mCurrentFocusType == 3)) {
                    ;
                } else {
                    if (tag.equals("1")) {
                        mCurrentFocusType = 1;
                    } else if (tag.equals("2")) {
                        mCurrentFocusType = 2;
                    } else if (tag.equals("3")) {
                        mCurrentFocusType = 3;
                    }
                }
            } else {
                // Losing focus reformats only the field recorded as current.
                if (tag.equals("1") && mCurrentFocusType == 1) {
                    editTextFocusChange((EditText) v, 1);
                } else if (tag.equals("2") && mCurrentFocusType == 2) {
                    editTextFocusChange((EditText) v, 2);
                } else if (tag.equals("3") && mCurrentFocusType == 3) {
                    editTextFocusChange((EditText) v, 3);
                }
            }
        }
    }

    /**
     * Hides the keyboard and rewrites the text through getFormatString, with up to maxStart digits
     * before the point and 2 after. An empty result leaves the text as typed.
     */
    private void editTextFocusChange(EditText editText, int type) {
        CldInputMethodHelper.hideSoftInput();
        int maxStart = 0;
        switch (type) {
        case 1:
        case 2:
            maxStart = 1;
            break;
        case 3:
            maxStart = 2;
            break;
        }
        // setText here also runs the field's watcher, so the formatted value passes through
        // dealEditChange as well.
        String formatS = CldModeUtils.getFormatString(editText.getText()
                .toString(), maxStart, 2);
        if (!"".equals(formatS)) { // 不为空时
            editText.setText(formatS);
        }
    }

    private void refreshDone() {
        HFButtonWidget doneButton = getButton(WIDGET_ID_BTN_COMPLETE);
        if (CldTruckUiUtil.checkCanDone(mHeight, mWidth, mWeight)) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    /**
     * Sets the row's label and its unit ("米" for height and width, "吨" for weight). It prefills
     * the field with the stored value in the same digit limits that editing enforces; an empty
     * stored value leaves the hint showing.
     */
    private void setTruckData(int groupIndex, HFLabelWidget lblName,
            HFLabelWidget lblName1, HFEditWidget edtWrite) {
        switch (groupIndex) {
        case 0: // height
            String truckHeightParam = CldTruckLibUtil.getTruckHeight();
            lblName1.setText("米");
            lblName.setText(truckParams[groupIndex]);
            if (!TextUtils.isEmpty(truckHeightParam)) {
                ((EditText) edtWrite.getObject()).setText(CldModeUtils
                        .getFormatString(truckHeightParam.toString(), 1, 2));
            }
            break;
        case 1: // width
            String truckWidthParam = CldTruckLibUtil.getTruckWidth();
            lblName.setText(truckParams[groupIndex]);
            lblName1.setText("米");
            if (!TextUtils.isEmpty(truckWidthParam)) {
                ((EditText) edtWrite.getObject()).setText(CldModeUtils
                        .getFormatString(truckWidthParam.toString(), 1,
                                2));
            }
            break;
        case 2: // weight
            String truckWeightParam = CldTruckLibUtil.getTruckWeight();
            lblName.setText(truckParams[groupIndex]);
            lblName1.setText("吨");
            if (!TextUtils.isEmpty(truckWeightParam)) {
                ((EditText) edtWrite.getObject()).setText(CldModeUtils
                        .getFormatString(truckWeightParam.toString(), 2,
                                2));
            }
            break;
        }
    }

    /**
     * Time of the previous back-key press in the exit flow; 0 until the first press.
     */
    private long firstClickTime = 0;

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            // The back button also saves; if the fields are incomplete the user stays, and
            // dealComplete posts the prompt.
            case WIDGET_ID_BTN_BACK:
                if (dealComplete()) {
                    HFModesManager.returnMode();
                }
                break;
            case WIDGET_ID_BTN_COMPLETE:
                if (dealComplete()) {
                    // Complete saves and jumps straight back to mode "A".
                    HFModesManager.returnToMode("A");
                }
                break;
            }
        }
    }

    /**
     * Returns true after saving, and false after posting message 2253 (shown as a toast by
     * HMIOnMessageListener). The fields are formatted before parsing, so the saved floats match
     * the displayed text. IS_CLICK_COMPLETE is set only on the saving path.
     */
    private boolean dealComplete() {
        if (CldTruckUiUtil.checkCanDone(mHeight, mWidth, mWeight)) {
            CldInputMethodHelper.hideSoftInput(getActivity());
            CldSetting.put("IS_CLICK_COMPLETE", true);
            editTextFocusChange(mHeight, 1);
            editTextFocusChange(mWidth, 2);
            editTextFocusChange(mWeight, 3);
            float mCur_Height_Twin = CldNumber.parseFloat(mHeight.getText()
                    .toString());
            float mCur_Width_Twin = CldNumber.parseFloat(mWidth.getText()
                    .toString());
            float mCur_Weight_Twin = CldNumber.parseFloat(mWeight.getText()
                    .toString());
            CldTruckLibUtil.saveTruckParam(mCur_Height_Twin, mCur_Width_Twin,
                    mCur_Weight_Twin);
        } else {
            sendEmptyMessage(2253);
            return false;
        }
        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only this event type, with the back key code and subtype 2, is handled; everything else
        // returns false.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if(keyEvent.keyCode==KeyEvent.KEYCODE_BACK && event.eventSubtype==2 ){
                CldInputMethodHelper.hideSoftInput(getActivity());
                // Without saved parameters on entry, the back key does not return to the previous
                // mode and goes through the double-press exit instead.
                if (truckparam_hasset) {
                    HFModesManager.returnMode();
                } else {
                    dealExit();
                }
                return true;
            }
        }
        return false;
    }

    private void dealExit() {
        long secClickTime = System.currentTimeMillis();
        // A second press within 2000 ms quits. Example: presses at 0 ms and 1500 ms exit. A press
        // at 2500 ms shows the toast again and restarts the window from there.
        if ((secClickTime - firstClickTime) <= 2000) {
            // Clears the truck data, shuts down the navigation manager and stops map updates
            // before the finish message is posted.
            CldTruckLibUtil.clearTruckParam();
            CldNaviManager.getInstance().unInit();
            HPGLRenderer.setMapUpdateEnable(false);
            // Posted with no delay and handled by HMIOnMessageListener, which calls
            // CldStartUpUtil.exitApp.
            sendMessageDelayed(this, CldModeUtils.CLDMessageId.MSG_ID_FINISH, null, null, 0L);
        } else {
            firstClickTime = System.currentTimeMillis();
            ToastDialog.showToast(getContext(),
                    CldNaviUtil
                            .getString(R.string.click_again_to_exit_app));
        }
    }

    /**
     * Handles the two ids this screen sends: 2253 shows the prompt to enter values, and
     * MSG_ID_FINISH exits the app.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 2253:
                Toast.makeText(HFModesManager.getContext(), "请输入具体参数", Toast.LENGTH_SHORT)
                        .show();
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_FINISH:
                CldStartUpUtil.exitApp(getContext());
                break;
            }
        }
    }
}
