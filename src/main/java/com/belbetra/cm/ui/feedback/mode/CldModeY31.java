/*
 * Builds a truck-information feedback form as an expandable list of thirteen rows. Each row's
 * widgets are looked up and wired only when the adapter renders that row, so the submit prompt
 * label, the text fields and the counter stay null until their rows have been drawn. Row 0 chooses
 * a location: E23 and E24 push a road-selection mode, while other modes open a map picker whose
 * callback stores the point, fills the address text and rechecks whether submit may be enabled.
 * Height, width and weight share static state (MAX_Cont, textInput) and the editText field, which
 * trim input while typing and pad it to two decimals on focus loss. Submit gathers the fields and
 * makes one CldFeedbackUtils submit call, chosen by the parent type of the feedback type read from
 * the intent.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 货车信息
 */
public class CldModeY31 extends CldModeBaseE {

    private final String TAG = "CldModeE42";

    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    /**
     * Group count reported by the adapter. Rows 0, 1, 3, 5, 7, 8, 9, 10 and 12 are filled in by
     * getGroupData; the other positions are returned as given.
     */
    private final int LISTNUM = 13;

    private HFButtonWidget mbtnSubmit = null;
    private HFLabelWidget mLabAddress = null;
    private HFEditWidget mEditWidgetLink = null;
    private HFEditWidget mEditWidgetError = null;
    private HFEditWidget mEditWidgetText = null;
    private TextView mTextAddress = null;
    private EditText mEditLink = null;
    private EditText mEditError = null;
    /**
     * Length shown after the slash in the description counter, as in "12/300". The counter keeps
     * counting past it, so this value does not itself cut the text.
     */
    private int mCount = 300;
    private HFLabelWidget mLblNum = null;
    private HFLabelWidget mLblMode = null;

    /**
     * Stays -1 when there is no intent or the extra is absent. checkParentType_FeedBack maps it to
     * a parent type, which decides whether a map screenshot is taken and which submit call is
     * made.
     */
    private int mFeedbackType = -1; // 反馈类型
    protected String mFeedbackKey;
    private String mFeedbackId;

    /**
     * Mode tag such as E21, E23, E24, E25, E32 or E101. It selects prompts and hints, how row 0
     * picks a location, and which road ids are sent.
     */
    private String modeName = "";
    /**
     * mPoiSpec is the POI held by CldFeedbackMgr and is re-read at submit. Outside E23/E24,
     * mReturnRPPoint must be non-null before submit can be enabled.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec, mReturnRPPoint;

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter;
    private EditText mEdtText;

    private String photoPath = null;
    private HFDynamicDrawable checkIcon;
    private HFDynamicDrawable noCheckIcon;
    private HFLayerWidget layerImgs;

    /**
     * Toggled by the row 10 button. When true, the submitted description is prefixed with the
     * truck-restriction marker.
     */
    private boolean isLimitTruck = false;
    private EditText edtText1;
    private EditText edit1;
    private EditText edtText3;// 重量
    private HFButtonWidget btnChoose1;
    private HFImageListWidget hfimgWidget;
    /**
     * Address text for row 1. It is set from a picked point's debugInfo or from the user's typing,
     * and it is written into the field each time row 1 renders.
     */
    private String curAddr;
    /**
     * True once the user has typed an address that differs from the picked point's debugInfo;
     * later picks then leave curAddr alone.
     */
    private boolean isLockAddr;
    /**
     * Set when a row layer is tapped, so MyFocusChangeListener shows the soft keyboard for the
     * focused field. It is cleared once the keyboard has been requested.
     */
    private boolean getFocusFromOut;

    public CldModeY31() {
        super();
    }

    @Override
    protected String getModeName() {
        // Layout file loaded for this mode.
        return "Y31.lay";
    }

    @Override
    protected boolean onInit() {
        // Intent data is read before initControls and before the base init. This puts modeName,
        // mFeedbackType and any map screenshot in imgPath in place before the list is built.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        getIntentData();
        initControls();
        // A false result from the base init is passed back as failure; otherwise init succeeds.
        if (super.onInit() == false) {
            return false;
        }
        return true;
    }

    private void getIntentData() {
        Intent it = getIntent();
        // Without an intent the defaults stay: mFeedbackType -1 and modeName empty.
        if (it != null) {
            mFeedbackKey = it.getStringExtra("tag_feedback_key");
            mFeedbackId = it.getStringExtra("tag_feedback_id");// 反馈id
            mFeedbackType = it.getIntExtra("tag_feedback_type", -1);// 反馈type
            modeName = it.getStringExtra("tag_feedback_modename");// 反馈mode
        }

        // POI chosen before this mode opened, held by the CldFeedbackMgr singleton. It may be
        // null.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        int parenttype = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        // For parent types 8 and 11, the map widget is saved as a picture at a new path. The path
        // joins the inherited imgPath list only when shotMapBitmap reports success, so a failed
        // shot adds no photo.
        if (parenttype == 8 || parenttype == 11) {
            String tempPath = CldFeedbackImageUtils.getPicPath(getContext());
            if (CldFeedbackImageUtils.shotMapBitmap(tempPath, getMapWidget())) {
                imgPath.add(tempPath);
            }
        }

    }

    @Override
    protected boolean initControls() {
        // mList is inherited. After the adapter is set, notifyDataChanged makes the rows render
        // through getGroupData, where the per-row widgets are captured. The scaled 30-pixel bottom
        // padding with clipToPadding off lets the last row scroll clear of the bottom edge.
        mList = (HFExpandableListWidget) findWidgetByName("ListError");
        mAdapter = new HMIListAdapter();
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
            mList.notifyDataChanged();
            ((ExpandableListView) mList.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
            ((ExpandableListView) mList.getObject()).setClipToPadding(false);
        }
        // Both buttons send their clicks to mListener, which switches on these ids.
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", mListener, true, false);
        // The submit button is fetched after binding so checkSubmitStatus can enable it. The label
        // it is paired with exists only after row 0 renders.
        mbtnSubmit = super.getButton(WIDGET_ID_BTN_SUBMIT);

        return true;
    }

    /**
     * Recomputes whether submit is allowed and updates both the button and the row 0 prompt. E23
     * and E24 need at least one road in CldFeedbackMgr's road list. Other modes need a non-empty
     * address, a picked point and a non-empty description. The button and prompt are changed only
     * once row 0 has rendered and mLabAddress is set.
     */
    private void checkSubmitStatus() {
        boolean bEnable = false;
        if (modeName.equals("E23") || modeName.equals("E24")) {
            List<CldHmiRDBean> list_road = CldFeedbackMgr.getInstance().getFeedBack_Road();
            bEnable = (list_road != null && list_road.size() > 0);
        } else {
            bEnable = mEdtText.length() > 0 && mReturnRPPoint != null && mEditError.length() > 0;
        }

        if (mLabAddress != null && mbtnSubmit != null) {
            mbtnSubmit.setEnabled(bEnable);
            // E23/E24 switch between the road-selected and select-a-road prompts. E32 uses its own
            // not-passable prompt, and other modes use the generic position prompt.
            if (modeName.equals("E23") || modeName.equals("E24")) {
                mLabAddress.setText(bEnable ? "已选择有错误的路段" : "请选择有错误的路段");
            } else {
                if (modeName.equals("E32")) {
                    mLabAddress.setText(bEnable ? "已选择新的位置" : "请选择不可通行的正确位置");
                } else {
                    mLabAddress.setText(bEnable ? "已选择新的位置" : "请选择正确的位置");
                }
            }
        }
    }

    /**
     * On re-entry, E23 and E24 ask CldFeedbackMgr for the roads selected under type 256 (E23) or
     * 257 (E24), the same types passed to CldModeE15 by choosePointMap, and enable submit when any
     * exist. The list is then refreshed so every row re-renders with the current state.
     */
    @Override
    protected boolean onReEnter() {
        CldLog.p("onReEnter---");
        if (modeName.equals("E23") || modeName.equals("E24")) {
            int select_type = -1;
            if (modeName.equals("E23")) {
                select_type = 256;
            } else if (modeName.equals("E24")) {
                select_type = 257;
            }
            List<Integer> list_road = CldFeedbackMgr.getInstance().getFeedBack_SelectRoad(select_type);
            boolean bEnable = (list_road != null && list_road.size() > 0);
            if (mLabAddress != null && mbtnSubmit != null) {
                mbtnSubmit.setEnabled(bEnable);
                mLabAddress.setText(bEnable ? "已选择有错误的路段" : "请选择有错误的路段");
            }
        }
        mList.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * Makes a tap anywhere on a row layer move focus into that row's EditText. getFocusFromOut
     * tells MyFocusChangeListener to show the soft keyboard for it.
     */
    public void clickAndGetFocus(HFLayerWidget layer, final EditText et) {
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFocusFromOut = true;
                et.requestFocus();
                et.setFocusable(true);
                et.requestFocusFromTouch();
            }
        });
    }

    @Override
    protected boolean initLayers() {
        // No layers are set up by this mode.
        return false;
    }

    /**
     * Adapter with LISTNUM groups and no children. getGroupData finds each row's widgets, caches
     * them in fields and adds their listeners, so the rest of the class depends on which rows have
     * rendered.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            HFLayerWidget layerGroup = (HFLayerWidget) groupView;
            // FOCUS_AFTER_DESCENDANTS lets the row layer take focus only when none of its children
            // want it, so the edit fields inside get focus first.
            layerGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
            case 0: {
                // Row 0 is the location chooser, and its label becomes mLabAddress for
                // checkSubmitStatus. E23/E24 ask for a road; E32 and E25 ask for a not-passable
                // position.
                mLabAddress = (HFLabelWidget) CldModeUtils.findWidgetByName(layerGroup, "lblChoose");
                if (mLabAddress != null) {
                    mTextAddress = (TextView) mLabAddress.getObject();
                }
                if (modeName.equals("E23") || modeName.equals("E24")) {
                    mLabAddress.setText("请选择有错误的路段");
                }
                if (modeName.equals("E32")) {
                    mLabAddress.setText("请选择不可通行的具体位置");
                }
                if (modeName.equals("E25")) {
                    mLabAddress.setText("请选择不可通行的具体位置");
                }
            }
                break;
            case 1: {
                // Row 1 holds the address text. Each render writes curAddr back into it, which is
                // how a picked address appears after OnPoiSelectedListner refreshes the list.
                CldFeedbackUtils.addEmptyView(layerGroup, getContext());
                mEditWidgetText = (HFEditWidget) CldModeUtils.findWidgetByName(layerGroup, "edtText_ML");
                if (mEditWidgetText != null) {
                    mEdtText = (EditText) mEditWidgetText.getObject();
                    mEdtText.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (mEdtText != null) {
                        mEdtText.setSingleLine(false);
                        mEdtText.setText(curAddr);
                        String text = mEdtText.getText().toString();
                        CldLog.p("curAddr---" + curAddr + "/ntext--" + text);
                    }
                    // Changes go to MyOnTextChangeListener, which records the typed text in
                    // curAddr and rechecks submit.
                    CldFeedbackUtils.checkValid_RealTime(1, mEdtText, new MyOnTextChangeListener());
                }
                // Row height is passed to setListLayerHeight as 100 once a point has been picked,
                // and as 1 before that.
                CldFeedbackUtils.setListLayerHeight(mReturnRPPoint != null ? 100 : 1, layerGroup);
            }
                break;
            case 3: {
                // Row 3 is the description. Only parent type 9 sets a hint: E24 and E23 each get
                // their own hint text, and E21 uses the feedback_error_hint string resource.
                mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layerGroup, "edtEditor_ML");
                if (mEditWidgetError != null) {
                    mEditError = (EditText) mEditWidgetError.getObject();
                    mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (mEditError != null) {
                        mEditError.setSingleLine(false);
                        CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                        int parenttype = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parenttype);
                        if (parenttype == 8) {
                            if (modeName.equals("E101")) {

                            } else if (modeName.equals("E10_11")) {

                            }
                        } else if (parenttype == 4) {

                        } else if (parenttype == 9) {
                            if (modeName.equals("E24")) {
                                mEditError.setHint("导航路径中语音播报存在错误");
                            } else if (modeName.equals("E23")) {
                                mEditError.setHint("导航路径中电子眼提醒存在错误");
                            } else if (modeName.equals("E21")) {
                                String string = CldNaviUtil.getString(R.string.feedback_error_hint);
                                mEditError.setHint(string);
                            }
                        }
                    }
                }
                // The counter label is looked up once, on the first render of row 3. It shows the
                // current length against mCount, for example "0/300" for an empty field.
                if (mLblNum == null) {
                    mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layerGroup, "lblPages");
                    if (mLblNum != null && mEditError != null) {
                        int l = mEditError.getText().toString().length();
                        mLblNum.setText(l + "/" + mCount);
                    }
                }
            }
                break;
            case 5: {
                // Row 5 holds the photos and is built by the inherited setupImageItem with the
                // "other" empty-state tip; refreshList redraws the same item.
                String tipsOnempty = getString(R.string.feedback_image_tips_other);
                setupImageItem(layerGroup, mListener, tipsOnempty);
            }
                break;
            case 7:
                // Rows 7, 8 and 9 are height, width and weight. Each field gets a tag that
                // MyFocusChangeListener switches on, decimal number input and its own focus
                // listener. clickAndGetFocus makes the whole row focus its field.
                CldFeedbackUtils.addEmptyView(layerGroup, getContext());
                HFEditWidget editText = (HFEditWidget) CldModeUtils.findWidgetByName(layerGroup, "edtText1");
                if (editText != null) {
                    edtText1 = (EditText) editText.getObject();
                    edtText1.setTag("height");
                    edtText1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    edtText1.setOnFocusChangeListener(new MyFocusChangeListener());
                }
                clickAndGetFocus(layerGroup, edtText1);
                break;

            case 8:
                HFEditWidget editText2 = (HFEditWidget) CldModeUtils.findWidgetByName(layerGroup, "edtText2");
                if (editText2 != null) {
                    edit1 = (EditText) editText2.getObject();
                    edit1.setTag("width");
                    edit1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    edit1.setOnFocusChangeListener(new MyFocusChangeListener());
                }
                clickAndGetFocus(layerGroup, edit1);
                break;
            case 9:
                HFEditWidget editText3 = (HFEditWidget) CldModeUtils.findWidgetByName(layerGroup, "edtText3");
                if (editText3 != null) {
                    edtText3 = (EditText) editText3.getObject();
                    edtText3.setTag("weight");
                    edtText3.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    edtText3.setOnFocusChangeListener(new MyFocusChangeListener());
                }
                clickAndGetFocus(layerGroup, edtText3);
                break;
            case 10:
                // Row 10 is the truck-restriction toggle. Two drawables for the image list are
                // built from the given resource numbers, unchecked first and then checked, and the
                // button swaps between them.
                btnChoose1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layerGroup, "btnChoose1");
                hfimgWidget = (HFImageListWidget) CldModeUtils.findWidgetByName(layerGroup, "imgChoose1");
                noCheckIcon = new HFDynamicDrawable(hfimgWidget, 42820, false, null);
                checkIcon = new HFDynamicDrawable(hfimgWidget, 42821, false, null);
                btnChoose1.setOnClickListener(new HFImgWidOnWidgetClickInterface());
                break;
            case 12: {
                CldFeedbackUtils.addEmptyView(layerGroup, getContext());
                // Row 12 is the contact link field. It is checked in real time and validated again
                // by checkValid_Feedback_LinkInfo on submit.
                mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layerGroup, "edtNumber");
                if (mEditWidgetLink != null) {
                    mEditLink = (EditText) mEditWidgetLink.getObject();
                    mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
                }
            }
                break;
            }
            // Rows without a case (2, 4, 6 and 11) come back as given.
            return groupView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
            return null;
        }

    }

    /**
     * Flips isLimitTruck and passes the same drawable as all four arguments, so the image shows
     * one icon whatever its state.
     */
    private class HFImgWidOnWidgetClickInterface implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            if (isLimitTruck) {
                isLimitTruck = false;
                hfimgWidget.resetStateListDrawable(noCheckIcon, noCheckIcon, noCheckIcon, noCheckIcon);
            } else {
                isLimitTruck = true;
                hfimgWidget.resetStateListDrawable(checkIcon, checkIcon, checkIcon, checkIcon);
            }
        }
    }

    /**
     * Only a tap on row 0 does anything here; the other rows react through their own widgets.
     */
    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget groupLayer, int groupPosition) {
            switch (groupPosition) {
            case 0:
                choosePointMap();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Hides the keyboard and then starts the location step. E23 and E24 push CldModeE15 with
     * select_road_type 256 or 257, and onReEnter reads back the selection. Other modes open
     * CldFeedbackMgr's map picker with the last picked point and a starting POI; the result
     * arrives in OnPoiSelectedListner.
     */
    private void choosePointMap() {
        CldInputMethodHelper.hideSoftInput(getActivity());
        if (modeName.equals("E23") || modeName.equals("E24")) {
            Intent intent = new Intent();
            int select_type = -1;
            if (modeName.equals("E23")) {
                select_type = 256;
            } else if (modeName.equals("E24")) {
                select_type = 257;
            }
            intent.putExtra("select_road_type", select_type);
            HFModesManager.addMode(intent, CldModeE15.class);
        } else {
            CldLog.i(TAG + "---mFeedbackType" + mFeedbackType);
            // For E21 and E101, the starting POI is the last entry of the feedback road list,
            // converted by HPWPoint2PoiSpec. With a null or empty list it stays null. The transit
            // flag is passed as false.
            if (modeName.equals("E21") || modeName.equals("E101")) {
                CldSearchSpec.CldPoiInfo mChoosePoiSpec = null;
                boolean mIsShowTran = false;
                List<CldHmiRDBean> mRoadList = CldFeedbackMgr.getInstance().getFeedBack_Road();
                // iCount guards the lookup: with 3 roads it reads index 2, and with none the
                // lookup is skipped.
                int iCount = mRoadList == null ? 0 : mRoadList.size();
                if (iCount > 0) {
                    CldHmiRDBean cldRoadBean = mRoadList.get(iCount - 1);
                    CldLog.i(TAG + "---地图选点位置对象-" + cldRoadBean.getItemContent());
                    mChoosePoiSpec = CldFeedbackMgr.getInstance().HPWPoint2PoiSpec(cldRoadBean);
                }
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mChoosePoiSpec, mIsShowTran,
                        new OnPoiSelectedListner());
            } else {
                // Other modes start the picker from mPoiSpec, the POI captured in getIntentData.
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
            }
        }
    }

    /**
     * Runs setupImageItem again on layerImgs when that field is set and returns true. Otherwise
     * nothing is redrawn and it returns false.
     */
    @Override
    protected boolean refreshList() {
        boolean isFresh = false;
        if (layerImgs != null) {
            String tipsOnempty = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, tipsOnempty);
            isFresh = true;
        } else {
            isFresh = false;
        }
        return isFresh;
    }

    /**
     * Handles the return button, the submit button and id 3. Every click, handled or not, is also
     * passed to the inherited onCtrlClick after the switch.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_SUBMIT: {
                CldInputMethodHelper.hideSoftInput(getActivity());
                String url = "";
                // A numeric field whose row never rendered falls back to an empty string.
                // CldNumber.parseFloat turns each text into the height, width and weight values
                // that most submit calls receive.
                float value1 = CldNumber.parseFloat(edtText1 == null ? "" : edtText1.getText().toString());
                float value2 = CldNumber.parseFloat(edit1 == null ? "" : edit1.getText().toString());
                float value3 = CldNumber.parseFloat(edtText3 == null ? "" : edtText3.getText().toString());
                url = mEditLink == null ? "" : mEditLink.getText().toString();
                String strValue = mEditError == null ? "" : mEditError.getText().toString();
                // With the toggle on, a description "xyz" is sent as "有货车限行|xyz".
                if (isLimitTruck) {
                    strValue = "有货车限行" + "|" + strValue;
                }
                String strValue2 = mFeedbackKey;
                // The picked map point is converted to an HPWPoint and sent as the error location.
                HPDefine.HPWPoint pErrPoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                List<String> roadIdList = null;
                String strName = mEdtText == null ? "" : mEdtText.getText().toString();
                String strTelNum = "";
                String poiId = "";
                // The POI is read from CldFeedbackMgr again, so a change since init is used. Its
                // uid becomes poiId and its coordinates become mPoint; these are empty or null
                // when no POI is held.
                mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                poiId = mPoiSpec == null ? "" : mPoiSpec.uid;
                HPDefine.HPWPoint mPoint = null;
                if (mPoiSpec != null) {
                    mPoint = new HPDefine.HPWPoint();
                    mPoint.x = mPoiSpec.getX();
                    mPoint.y = mPoiSpec.getY();
                }
                boolean isValidName = false;
                isValidName = TextUtils.isEmpty(strName) ? false : true;
                // E23/E24 do not need an address text. Other modes show a toast and stop when it
                // is empty. The link check runs in every mode and must also pass.
                if (modeName.equals("E23") || modeName.equals("E24")) {
                    isValidName = true;
                } else {
                    if (TextUtils.isEmpty(strName)) {
                        CldModeUtils.showToast("位置名称不能为空");
                    }
                }

                boolean isValidLinkInfo = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

                if (isValidName && isValidLinkInfo) {
                    int parenttype = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---" + parenttype);

                    // Parent type 8 submits car navigation, 4 POI details, 9 car navigation with
                    // road ids, 11 walk navigation without the truck values, and 7 road details.
                    // Any other parent type submits nothing.
                    if (parenttype == 8) {
                        CldFeedbackUtils.submitFeedback_CarNavi(mFeedbackType, strValue, url, mFeedbackKey, pErrPoint,
                                imgPath, value1, value2, value3);
                    } else if (parenttype == 4) {
                        // For POI details, the key slot carries the POI name instead, or an empty
                        // string when no POI is held.
                        strValue2 = mPoiSpec == null ? "" : mPoiSpec.name;

                        CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, strValue, roadIdList, url, strValue2,
                                poiId, strName, strTelNum,
                                pErrPoint, mPoint, imgPath, value1, value2, value3);

                    } else if (parenttype == 9) {

                        // Road ids default to the general feedback list. E23 and E24 send the ids
                        // selected under type 256 or 257 instead, the same types used when
                        // choosing roads.
                        List<String> roadid = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
                        if (modeName.equals("E23") || modeName.equals("E24")) {
                            int select_type = -1;
                            if (modeName.equals("E23")) {
                                select_type = 256;
                            } else if (modeName.equals("E24")) {
                                select_type = 257;
                            }
                            roadid = CldFeedbackMgr.getInstance().getFeedBack_SelectRoadid(select_type);
                        }

                        List<String> buslinename = new ArrayList<String>();
                        buslinename.add(mFeedbackKey);

                        CldFeedbackUtils.submitFeedback_CarNaviOver(mFeedbackType, strValue, url, mFeedbackKey,
                                roadid, pErrPoint, imgPath, value1, value2, value3);
                    } else if (parenttype == 11) {

                        CldFeedbackUtils.submitFeedback_WalkNavi(mFeedbackType, strValue, url, strValue2,
                                pErrPoint, imgPath);

                    } else if (parenttype == 7) {
                        // poiId is refreshed from CldFeedbackMgr once more before the road-detail
                        // submit.
                        CldSearchSpec.CldPoiInfo poiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                        poiId = poiSpec == null ? "" : poiSpec.uid;

                        CldFeedbackUtils.submitFeedback_RoadDetails(mFeedbackType, strValue, url, strValue2,
                                poiId, pErrPoint, mPoint, imgPath, value1, value2, value3);

                    }
                }

            }
                break;
            case WIDGET_ID_BTN_RETURN: {
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
                break;
            case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                choosePointMap();
                break;
            default:
                break;
            }

            onCtrlClick(widget);
        }
    }

    /**
     * Receives the map picker result and ignores a null one. The point is stored, and its
     * debugInfo becomes the address text unless the user has locked in their own. The list refresh
     * and submit check are posted to the main looper, so they run on the UI thread whichever
     * thread delivers the result. Re-rendering row 1 then writes curAddr into the field.
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo returnPoiSpec) {
            if (returnPoiSpec != null) {
                mReturnRPPoint = returnPoiSpec;
                if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
                    if (!isLockAddr) {
                        curAddr = mReturnRPPoint.debugInfo;
                    }
                }
                CldLog.p("curAddr---" + curAddr);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (mList != null) {
                            mList.notifyDataChanged();
                            checkSubmitStatus();
                        }

                    }
                });
            }
        }
    };

    /**
     * Shared by the address, description and link fields. A change is ignored once the mode is no
     * longer added. Otherwise a description change updates the counter, an address change updates
     * curAddr and isLockAddr, and every change ends by rechecking submit.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editText) {
            if (!isAdded()) {
                return;
            }
            if (editText == mEditError) {
                // Both branches write "length/mCount": 12 characters give "12/300" and 305 give
                // "305/300". The limit only changes the shown count here.
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0" + "/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount) {
                    if (mLblNum != null) {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }

            } else {
                if (mEdtText != null) {
                    if (editText == mEdtText) {
                        curAddr = mEdtText.getText().toString();
                        // Example: if the picked point's debugInfo is "A St" and the user types "B
                        // St", the address is locked and later picks keep "B St". Clearing the
                        // field, or typing "A St" again, unlocks it.
                        isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr)
                                && !curAddr.equals(mReturnRPPoint.debugInfo);
                    }

                }
            }
            checkSubmitStatus();
        }

        /**
         * New input containing emoji is rejected in the address and link fields; the description
         * accepts any input.
         */
        @Override
        public boolean isInputValid(EditText editText, String newInput) {
            boolean checkEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
            if ((editText == mEditError) || !checkEmoji) {
                return true;
            }
            return false;
        }
    }

    /**
     * Most digits allowed before the decimal point in the field being edited: 1 for height and
     * width, 2 for weight. It is set on each focus change and is static, so every instance shares
     * it.
     */
    public static int MAX_Cont = 2;
    /**
     * Most digits allowed after the point; the watcher keeps point + 3 characters, which matches
     * this value of 2.
     */
    public static int PONTINT_LENGTH = 2;
    /**
     * Last text seen by any numeric field's watcher. The focus-loss formatting reads it, so it
     * holds whichever field was typed in most recently.
     */
    public static String textInput = "";
    /**
     * Numeric field now being handled, chosen from the view's tag on every focus change. The text
     * watchers act on this field, not on the view they were added to.
     */
    EditText editText = null;
    /**
     * Fields that already carry a text watcher, so repeated focus changes add only one watcher to
     * each field.
     */
    private final List<EditText> watchedEdits = new ArrayList<EditText>();

    /**
     * 焦点监听
     * 
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        /**
         * Runs when the height, width or weight field gains or loses focus. It shows the keyboard
         * when focus came from a row tap, picks editText and MAX_Cont from the tag, and adds an
         * editor-action listener. It also adds the trimming watcher the first time for each field.
         * On focus loss it hides the keyboard and rewrites the text with two decimals.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && getFocusFromOut) {
                CldFeedbackUtils.adjustSoftInputMode(getActivity());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
                getFocusFromOut = false;
            }
            CldLog.v("==MyFocusChangeListener==" + v.getTag());
            if (v.getTag().equals("height")) {
                editText = edtText1;
                MAX_Cont = 1;
            } else if (v.getTag().equals("width")) {
                editText = edit1;
                MAX_Cont = 1;
            } else if (v.getTag().equals("weight")) {
                editText = edtText3;
                MAX_Cont = 2;
            }
            // An editor action whose id equals KeyEvent.KEYCODE_UNKNOWN (0) hides the keyboard and
            // is reported as handled. Other actions fall through to default handling.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean done = false;
                    if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        done = true;
                    }
                    return done;
                }
            });
            if (!watchedEdits.contains(editText)) {
            watchedEdits.add(editText);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CldLog.v("==onTextChanged:" + s.toString() + "start=" + start + "----before=" + before
                            + "*****count=" + count);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    CldLog.v("==beforeTextChanged:" + s.toString() + "start=" + start + "----count=" + count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    CldLog.v("==onTextChanged:arg0=" + s.toString());
                    // Each change resets the text colour to black and sets MAX_Cont back to 2 for
                    // weight.
                    editText.setTextColor(Color.BLACK);
                    if (editText.getTag().equals("weight")) {
                        MAX_Cont = 2;
                    }

                    textInput = s.toString();

                    // setText below runs this watcher again at once, so the shortened text passes
                    // through these rules before the outer pass moves the cursor.
                    int point = textInput.indexOf(".");
                    if (textInput.contains(".")) {
                        // Example: "1.2345" has its point at 1 and four decimals, so it is cut to
                        // "1.23".
                        if (textInput.length() - 1 - point > PONTINT_LENGTH) {
                            // 小数点后超过两位时截掉多余的字符
                            textInput = textInput.subSequence(0, point + 3).toString();
                            // 并且更新edittext中的内容

                            editText.setText(textInput);
                        }
                        // Caps the digits before the point at MAX_Cont by keeping only the last
                        // MAX_Cont. Example for height or width (MAX_Cont 1): "12.3" has its point at
                        // 2, so the text becomes "12.3" and then "2.3".
                        if (point > MAX_Cont) {
                            // Weight example (MAX_Cont 2): "123.4" has its point at 3. The slice
                            // from index 0 keeps "123.4", and dropping the first character leaves
                            // "23.4", the last two whole digits.
                            textInput = textInput.subSequence(point - MAX_Cont - 1, textInput.length()).toString();
                            textInput = textInput.subSequence(1, textInput.length()).toString();
                            editText.setText(textInput);
                        }

                    } else {
                        // Without a point, the first MAX_Cont characters are kept: "35" in height
                        // becomes "3", and "123" in weight becomes "12".
                        if (textInput.length() > MAX_Cont) {
                            textInput = textInput.subSequence(0, MAX_Cont).toString();
                            editText.setText(textInput);
                        }
                    }

                    // The cursor is placed at the end of the kept text.
                    editText.setSelection(textInput.length());
                }
            });
            }

            // On focus loss a leading zero is dropped and the text is padded to two decimals. For
            // example, "05.5" becomes "5.5" and then "5.50"; "07" becomes "7" and then "7.00"; "0"
            // stays and becomes "0.00".
            if (!hasFocus) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                String subFront = "";
                // subFront holds the first character, or stays empty for empty text, in which case
                // no zero is stripped.
                if (textInput.length() > 0) {
                    subFront = textInput.substring(0, 1);
                }

                if (textInput.contains(".")) {
                    // A zero before the point is kept when it is the only whole digit, so "0.5" is
                    // left alone and later padded to "0.50".
                    if (textInput.indexOf(".") > 1) {
                        if (subFront.equals("0")) {
                            textInput = textInput.substring(1);
                            editText.setText(textInput);
                        }
                    }
                } else {
                    if (subFront.equals("0")) {
                        if (textInput.equals("0")) {
                            editText.setText(textInput);
                        } else {
                            textInput = textInput.substring(1);
                            editText.setText(textInput);
                        }
                    }
                }
                if (textInput.contains(".")) {
                    // length and index are taken before the "0" prefix is added. So ".5" (length
                    // 2, index 0) becomes "0.50", "." becomes "0.00" and ".05" is written back as "0.05".
                    int length = textInput.length();
                    int index = textInput.indexOf(".");
                    if (textInput.startsWith(".")) {
                        textInput = "0" + textInput;
                        editText.setText(textInput);
                    }
                    if (length - index == 1) {
                        editText.setText(textInput + "0" + 0);
                    } else if (length - index == 2) {
                        editText.setText(textInput + 0);
                    }
                } else {
                    // Empty text stays empty; any other whole number gets ".00".
                    if (!textInput.equals("")) {
                        editText.setText(textInput + "." + "00");
                    }

                }
            }
        }
    }

}
