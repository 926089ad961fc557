/*
 * Builds a feedback screen for station errors on the currently selected bus route. On init it
 * reads the feedback key, id and type from the intent and collects each ride segment's first and
 * last station into busStation; for one parent type it also attaches a map screenshot.
 * HMIListAdapter draws an expandable list of 13 groups whose content and visibility depend on
 * mType, the error type chosen with four buttons in group 1. Station picks live in
 * selectedStation, parallel to busStation. Text edits, the map location picker and every group
 * render all call checkSubmitStatus, which enables the submit button.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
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
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/** 
 * 在线交通反馈
 * 
 */
public class CldModeE53 extends CldModeBaseE {
    /**
     * Widget ids that HMIOnCtrlClickListener switches on: 1 and 2 are bound in initControls, and 3
     * to 6 are the error-type buttons created when group 1 is rendered.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_NOT_EXIST = 3;
    private final int WIDGET_ID_BTN_NAME_ERROR = 4;
    private final int WIDGET_ID_BTN_LOC_ERROR = 5;
    private final int WIDGET_ID_BTN_OTHER = 6;
    /**
     * curtext keeps the trimmed description text so that re-rendering group 8 can put it back into
     * the recreated edit box.
     */
    private String modeName, curtext = "";
    private HFLabelWidget lbtitle;
    /**
     * Filled only when the adapter renders group 1, in the order not-exist, name error, location
     * error, other, so index mType - 1 is the button for the current type.
     */
    protected HFButtonWidget[] checkBtns = new HFButtonWidget[4];
    private HFButtonWidget btnSubmit;
    private HFLabelWidget lblNum, lblPlace;
    protected HFEditWidget editWidgetAddress = null, editWidgetLink = null, editWidgetError = null;
    private String mFeedbackId;
    /**
     * These EditTexts are looked up while list groups are rendered, so each stays null until its
     * group has been drawn at least once.
     */
    protected EditText nameEdit = null, editAddress = null, editLink = null, editError = null;
    /**
     * Location of the feature the page was opened for, taken from CldFeedbackMgr and later passed
     * to the map picker as its reference point.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;//当前进入页面的poispec

    @Override
    protected String getModeName() {
        return "E53.lay";
    }
    
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    
    @Override
    protected boolean onInit() {
        // The intent data must be read before initControls, because the adapter and
        // selectedStation depend on busStation being filled.
        getIntentData();
        initControls();
        // The base-class init runs last, after the list and buttons have been bound.
        return super.onInit();
    }
    
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");// 错误类型和Key
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName = intent.getStringExtra("tag_feedback_modename");
        }
        // getBusStation appends to the busStation field and returns it, so the boolean array
        // created next has exactly one flag per listed station and shares its indices.
        busStation = getBusStation();
        selectedStation = new boolean[busStation.size()];
        
        mPoiSpec=CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey + "-mFeedbackId-" + mFeedbackId);

        // When the parent-type check of the feedback type returns 11, a map screenshot is saved to
        // a generated path. The path goes into imgPath only if shotMapBitmap reports success.
        if(CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType)==11){
            String shotImage=CldFeedbackImageUtils.getPicPath(getContext());
            if(CldFeedbackImageUtils.shotMapBitmap(shotImage, getMapWidget())){
                imgPath.add(shotImage);
            }
        }
    }
    
    @Override
    protected boolean initControls() {
        lbtitle = getLabel("lblTitle");
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when an
        // edit field takes focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            refreshHistoryList();
            mList.setOnChildClickListener(new HFExpandableListWidget.HFOnListChildClickInterface() {
                
                @Override
                public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
                        int groupIndex, int childIndex) {
                    // Only group 3 has child rows (the stations), so clicks in any other group are
                    // ignored.
                    if (groupIndex == 3) {
                        // Types 1 and 4 allow several stations, so a click toggles just that row.
                        // For example, clicking rows 0 and 2 leaves both marked.
                        if (mType == 1 || mType == 4) {
                            selectedStation[childIndex] = selectedStation[childIndex] ? false : true;
                        } else if (mType == 2 || mType == 3) {
                            // Types 2 and 3 correct a single station, so the clicked row becomes
                            // the only selected one. For example, clicking row 2 after row 0
                            // leaves only row 2 set.
                            for (int i = 0; i < selectedStation.length; i++) {
                                selectedStation[i] = (childIndex == i);
                            }
                            mList.collapseGroup(-1);
                        }
                        // The submit state depends on whether any station is picked, so it is
                        // rechecked before the list redraws its tick images.
                        checkSubmitStatus();
                        mList.notifyDataChanged();
                    }
                }
            });
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // Submit starts disabled because mType is 0 until an error type is chosen.
        btnSubmit.setEnabled(false);
        return true;
    }
    
    private void refreshHistoryList() {
        // Builds an identity mapping, 0 to 12, so that every one of the LISTNUM groups is shown in
        // its own order.
        int[] map = new int[LISTNUM];
        for (int i = 0; i <= LISTNUM - 1; i++) {
            map[i] = i;
        }
        mList.setGroupIndexsMapping(map);
        mList.notifyDataChanged();
    }
    
    /**
     * Runs after mType is set by an error-type button. checkType 1 to 4 maps to checkBtns index 0
     * to 3.
     */
    private void getCheckButtonInfo(int checkType) {
        int curPos = checkType - 1;
        // Switching the error type discards all earlier station picks, because single-pick and
        // multi-pick types interpret the array differently.
        for (int i = 0; i < selectedStation.length; i++) {
            selectedStation[i] = false;
        }
        
        // userSelectItem always ends with exactly one entry, the label text of the chosen type
        // button, and it is sent with the submission.
        userSelectItem.clear();
        userSelectItem.add(checkBtns[curPos].getText().toString());
        
        mList.notifyDataChanged();
        checkSubmitStatus();
    }
    
    /**
     * Enables submit only when the inputs required by the current type are present; with mType 0
     * it stays disabled.
     */
    private void checkSubmitStatus() {
        boolean check = mType > 0;
        boolean choosedStation = false;
        for (boolean bSelect : selectedStation) {
            if (bSelect) {
                choosedStation = true;
                break;
            }
        }
        if (check) {
            switch (mType) {
                case 1: //大多数站点不存在
                    check &= choosedStation;
                    break;
                case 2: //站点名称错误
                    // Type 2 needs a station and a non-empty corrected name. nameEdit exists only
                    // after group 5 has been rendered in type 2.
                    check &= choosedStation && !TextUtils.isEmpty(nameEdit.getText());
                    break;
                case 3: //站点地址错误
                    // Type 3 needs a station, a location picked on the map (mReturnRPPoint) and a
                    // non-empty address text.
                    check &= choosedStation && mReturnRPPoint != null && !TextUtils.isEmpty(editAddress.getText());
                    break;
                case 4: //站点信息缺失或错误
                    // Type 4 ignores station picks and requires only the supplementary
                    // description.
                    check &= !TextUtils.isEmpty(editError.getText());
                    break;
            }
        }
        btnSubmit.setEnabled(check);
    }
    
    private List<String> userSelectItem = new ArrayList<String>();
    private List<String> busStation = new ArrayList<String>();
    private boolean[] selectedStation;
    /**
     * Number of groups in the list layout; the adapter switches only on indexes 1, 3, 5, 6, 7, 8,
     * 10 and 12 and leaves the others untouched.
     */
    private final int LISTNUM = 13;
    /**
     * Character count shown as the description limit in the counter label, as in "25/300".
     */
    private int count = 300;
    private int mType = 0;// 1:大多数站点不存在，2:站点名称错误，3：站点地址有误，4：站点信息缺失或错误
    protected String mFeedbackKey = null;
    private int mFeedbackType = -1;
    
    protected List<String> getBusStation() {
        
        // Reads the ride plan of the bus line currently selected in CldBusRouteUtil, one
        // TransferSegment per ride.
        List<TransferSegment> ridePlan = CldBusRouteUtil.getSelectBusLine().ridePlan;
        
        for (int i = 0; i < ridePlan.size(); i++) {
            List<BusStation> mListStation = ridePlan.get(i).passStations;
            
            // Only each segment's first and last passing station are offered. Segments A..B and
            // B..C yield [A, B, B, C], so a transfer stop appears twice.
            String startName = mListStation.get(0).name;
            String endName = mListStation.get(mListStation.size() - 1).name;
            
            // A segment is skipped unless both end names are non-empty, so start and end are
            // always added as a pair.
            if (!(TextUtils.isEmpty(startName)) && !(TextUtils.isEmpty(endName))) {
                
                busStation.add(startName);
                busStation.add(endName);
            }
        }
        
        return busStation;
    }
    
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        
        @Override
        public int getGroupCount() {
            
            return LISTNUM;
        }
        
        @Override
        public View getGroupData(int groupIndex, View view) {
            // Each group view is an HFLayerWidget; letting descendants take focus after the group
            // allows the edit fields inside it to receive input.
            HFLayerWidget group = (HFLayerWidget) view;
            group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupIndex) {
                case 1://错误类型
                    checkBtns[0] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_NOT_EXIST, group,
                            "btnDiverted", mListener);
                    checkBtns[1] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_NAME_ERROR, group,
                            "btnAdjustment", mListener);
                    checkBtns[2] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_LOC_ERROR, group,
                            "btnStop", mListener);
                    checkBtns[3] = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_OTHER, group,
                            "btnChange", mListener);
                    // With mType 0 the index is -1, so no type button is marked selected.
                    int index = mType - 1;
                    for (int i = 0; i < checkBtns.length; i++) {
                        checkBtns[i].setSelected(i == index);
                    }
                    break;
                case 3://选择项
                    HFLabelWidget redTipsSelect = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblRed1");
                    HFLabelWidget lblNone = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblNone");
                    HFLabelWidget lblInevitable = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblInevitable");
                    StringBuilder sb = new StringBuilder();
                    // Joins the selected station names with ";" for the summary label. For
                    // example, picks B and D give "B;D;" before the trailing separator is removed.
                    for (int i = 0; i < selectedStation.length; i++) {
                        if (selectedStation[i]) {
                            sb.append(busStation.get(i)).append(";");
                        }
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                        lblInevitable.setText(sb.toString());
                        lblInevitable.setVisible(true);
                    } else {
                        lblInevitable.setVisible(false);
                    }
                    //设置显示提示文案
                    redTipsSelect.setVisible(mType >= 0 && mType < 4);
                    // The station group is shown only after a type is chosen. Type 1 asks for
                    // stations that do not exist; the other types ask for the wrong station.
                    switch (mType) {
                        case 1:
                            group.setVisible(true);
                            CldFeedbackUtils.setListLayerVisible(true, group);
                            lblNone.setText("选择不存在的站点");
                            break;
                        case 2:
                        case 3:
                        case 4:
                            group.setVisible(true);
                            CldFeedbackUtils.setListLayerVisible(true, group);
                            lblNone.setText("选择错误的站点");
                            break;
                        default:
                            group.setVisible(false);
                            CldFeedbackUtils.setListLayerVisible(false, group);
                        	break;
                    }
                    break;
                case 5:
                    //站点校正信息
                    CldFeedbackUtils.addEmptyView(group, getContext());
                    lblPlace = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblPlace");
                    HFImageWidget imgChoosePalce = (HFImageWidget) CldModeUtils.findWidgetByName(group, "imgAn");
                    HFLabelWidget lblCorrectName = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblCorrectName");
                    HFEditWidget nameWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(group, "edtText");
                    
                    // The click listener is cleared on every render and set again only for type 3,
                    // so a reused group view is not left opening the map picker for other types.
                    group.setOnClickListener(null);
                    // Group 5 holds the correction: type 2 shows a corrected-name edit, type 3
                    // shows a tap-to-pick location row, and types 1 and 4 hide the group.
                    switch (mType) {
                        case 1: // 大多数站点不存在
                        case 4: // 站点信息缺失或错误
                            group.setVisible(false);
                            CldFeedbackUtils.setListLayerVisible(false, group);
                            break;
                        case 2: // 站点名称错误
                            group.setVisible(true);
                            CldFeedbackUtils.setListLayerVisible(true, group);
                            lblPlace.setVisible(false);
                            imgChoosePalce.setVisible(false);
                            lblCorrectName.setVisible(true);
                            nameWidgetLink.setVisible(true);
                            if (nameWidgetLink != null) {
                                // The underlying EditText is kept in nameEdit so that
                                // checkSubmitStatus and submit can read the corrected name.
                                nameEdit = (EditText) nameWidgetLink.getObject();
                                nameEdit.setSingleLine(false);
                                CldFeedbackUtils.checkValid_RealTime(0, nameEdit, new MyOnTextChangeListener());
                            }
                            break;
                        case 3://站点地址错误
                            group.setVisible(true);
                            CldFeedbackUtils.setListLayerVisible(true, group);
                            lblPlace.setVisible(true);
                            imgChoosePalce.setVisible(true);
                            lblCorrectName.setVisible(false);
                            nameWidgetLink.setVisible(false);
                            // The prompt changes once the picker has returned a point that has
                            // non-empty debugInfo text.
                            String placeText = mReturnRPPoint != null && !TextUtils.isEmpty(mReturnRPPoint.debugInfo)
                                    ? "已选择新的位置" : "请选择正确的位置";
                            lblPlace.setText(placeText);
                            // Tapping this row opens the map location picker; its result arrives
                            // in OnPoiSelectedListner.
                            group.setOnClickListener(chooseLocLinstener);
                            break;
                        default:
                            group.setVisible(false);
                            CldFeedbackUtils.setListLayerVisible(false, group);
                        	break;
                    }
                    break;
                case 6:
                    CldFeedbackUtils.addEmptyView(group, getContext());
                    // initEdit receives the current widget and EditText and returns the EditText
                    // that is used from here on.
                    editAddress = CldFeedbackUtils.initEdit(group, editWidgetAddress, editAddress, "edtText_ML");
                    editAddress.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (editAddress != null) {
                        editAddress.setMaxLines(2);
                        if (mReturnRPPoint != null && !TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
                            // Prefills the address with the picked point's debugInfo so the user
                            // can edit it.
                            editAddress.setText(mReturnRPPoint.debugInfo);
                        }
                        CldFeedbackUtils.checkValid_RealTime(1, editAddress, new MyOnTextChangeListener());
                    }
                    // The address group appears only for type 3 once a point has been picked,
                    // which is why the picker callback refreshes the list.
                    boolean visible = mType == 3 && mReturnRPPoint != null;
                    CldFeedbackUtils.setListLayerVisible(visible, group);
                    group.setVisible(visible);
                    break;
                case 7://letter4 站点缺失错误
                    HFLabelWidget redTipsDetail = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblRed4");
                    redTipsDetail.setVisible(mType == 4);
                    break;
                case 8://详细补充描述
                    // Clears any existing focus before the description editor is set up again.
                    View view1 = getActivity().getCurrentFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                    }
                    CldFeedbackUtils.addEmptyView(group, getContext());
                    editError = CldFeedbackUtils.initEdit(group, editWidgetError, editError, "edtDescribe_ML");
                    editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (editError != null) {
                        editError.setSingleLine(false);
                        // Restores the description saved in curtext, since list rendering may
                        // create a fresh EditText.
                        if (!curtext.equals("")) {
                            editError.setText(curtext);
                        }
                        CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
                    }
                    // The counter is looked up and reset to "0/300" only the first time; after
                    // that MyOnTextChangeListener keeps it current.
                    if (lblNum == null) {
                        lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblPages");
                        if (lblNum != null) {
                            lblNum.setText("0/" + count);
                        }
                    }
                    break;
                case 10:
                    String tips = getString(R.string.feedback_image_tips_other);
                    setupImageItem(group, mListener, tips);
                    break;
                // Contact field; its text goes out as linkinfo and is validated before submission.
                case 12://电话
                    CldFeedbackUtils.addEmptyView(group, getContext());// 空View
                    editLink = CldFeedbackUtils.initEdit(group, editWidgetLink, editLink, "edtNumber");
                    editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(3, editLink, new MyOnTextChangeListener());
                    break;
                default:
                    break;
            }
            // Every group render rechecks submit, so controls created during rendering, such as
            // nameEdit, are taken into account.
            checkSubmitStatus();
            return view;
        }
        
        @Override
        public int getChildCount(int groupIndex) {
            if (groupIndex == 3) {
                // One child row per collected station, indexed the same as selectedStation.
                return busStation.size();
            }
            return 0;
        }
        
        @Override
        public View getChildData(int groupIndex, int childIndex, View view) {
            if (groupIndex == 3) {
                HFLayerWidget child = (HFLayerWidget) view;
                HFLabelWidget contentLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(child, "lblChoose");
                HFImageWidget imgChoose = (HFImageWidget) CldModeUtils.findWidgetByName(child, "imgChoose");
                contentLabel.setText(busStation.get(childIndex));
                // The tick image resource id is chosen by the row's selected flag.
                CldModeUtils.setWidgetDrawable(imgChoose, selectedStation[childIndex] ? 42821 : 42820);
                return child;
            }
            return null;
        }
    }
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
        
        /**
         * isAdded guards against edits arriving after the mode has left its host.
         */
        public void onTextChange(EditText edt) {
            if (isAdded()) {
                // For the description, the counter shows the current length, and that still
                // applies above the limit: 305 characters display "305/300".
                if (edt.equals(editError)) {
                    
                    if (editError.length() <= count) {
                        if (editError.length() == 0) {
                            lblNum.setText("0/" + count);
                        } else {
                            lblNum.setText(editError.length() + "/" + count);
                        }
                    }
                    
                    if ((editError.length() > count) && (lblNum != null)) {
                        lblNum
                                .setText(editError.length() + "/"
                                        + count);
                    }
                    checkSubmitStatus();
                }else if(edt.equals(nameEdit)||edt.equals(editAddress)){
                    checkSubmitStatus();
                }
                
                // Saves the trimmed description after any edit so that a later render of group 8
                // can restore it.
                curtext = editError.getText().toString().trim();
            }
            
        }
        
        /**
         * Rejects input containing emoji in every watched field except the description, which
         * accepts any input.
         */
        public boolean isInputValid(EditText editText, String edtStr) {
            boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(edtStr);
            
            // 补充描述除表情外均可正常输入
            if (editText == editError) {
                return true;
            }
            
            return !hasEmoji;
        }
    }
    
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect{

        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
            if(mReturnPoiSpec!=null){
                 mReturnRPPoint=mReturnPoiSpec;
                 String placeText = TextUtils.isEmpty(mReturnRPPoint.debugInfo) ? "请选择正确的位置" : "已选择新的位置";
                 lblPlace.setText(placeText);
                if (editAddress != null) {
                    editAddress.setText(mReturnRPPoint.debugInfo);
                }
                // The list refresh and submit check are posted to the main looper so that they run
                // on the UI thread, where the address group becomes visible now that a point
                // exists.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(mList!=null){
                            mList.notifyDataChanged();
                            checkSubmitStatus();
                        }
                    }
                });
            }
        }
        
    }

    private View.OnClickListener chooseLocLinstener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes the current pick and the page's entry location to the picker and handles the
            // result in a new OnPoiSelectedListner.
            CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
        }
    };
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    String linkinfo = editLink == null ? "" : editLink.getText()
                            .toString();
                    String description = editError == null ? "" : editError.getText()
                            .toString();
                    // The feedback key from the intent is sent as the name parameter.
                    String name = mFeedbackKey;
                    HPDefine.HPWPoint errorpoint = null;
                    // The picked location is converted to an HPWPoint only when present; otherwise
                    // the submission carries null.
                    if (mReturnRPPoint != null) {
                         errorpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                    }
                    String poiId = null;
                    
                    ArrayList<String> poiName = new ArrayList<String>();
                    // Type 1 sends every selected station. Types 2 and 3 send the first selected
                    // station followed by the corrected name or the address text. Type 4 sends the
                    // first selected station, if any.
                    if (mType == 1) {
                        for (int i = 0; i < selectedStation.length; i++) {
                            if (selectedStation[i]) {
                                poiName.add(busStation.get(i));
                            }
                        }
                    } else if (mType == 2) {
                        for (int i = 0; i < selectedStation.length; i++) {
                            if (selectedStation[i]) {
                                poiName.add(busStation.get(i));
                                break;
                            }
                        }
                        String correctName = nameEdit.getText().toString();
                        poiName.add(correctName);
                    } else if (mType ==3) {
                        for (int i = 0; i < selectedStation.length; i++) {
                            if (selectedStation[i]) {
                                poiName.add(busStation.get(i));
                                break;
                            }
                        }
                        String addressName = editAddress.getText().toString();
                        poiName.add(addressName);
                    } else if(mType ==4) {
                        for (int i = 0; i < selectedStation.length; i++) {
                            if (selectedStation[i]) {
                                poiName.add(busStation.get(i));
                                break;
                            }
                        }
                    }
                    //检验联系方式的合法性
                    boolean isValid_Link=CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink,true);
                    if(isValid_Link){
                        CldFeedbackUtils.submitFeedback_BusNavi(mFeedbackType, description,
                                linkinfo,
                                userSelectItem,
                                null,
                                poiName, name, errorpoint, poiId,imgPath);
                    }
                    break;
                case WIDGET_ID_BTN_NOT_EXIST:
                    // Each type button stores its type and then resets the station picks and the
                    // selected-type label through getCheckButtonInfo.
                    mType = 1;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_NAME_ERROR:
                    mType = 2;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_LOC_ERROR:
                    mType = 3;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_OTHER:
                    mType = 4;
                    getCheckButtonInfo(mType);
                    break;
            }
            // Every click, including return and submit, is also forwarded to the base class
            // onCtrlClick.
            onCtrlClick(widget);
        }
    }
    
    @Override
    protected boolean initLayers() {
        
        return false;
    }
    
    @Override
    public void onPause() {
        // Hides the soft keyboard whenever the mode pauses, before the base pause logic runs.
        CldInputMethodHelper.hideSoftInput(getActivity());
        super.onPause();
    }
    
    @Override
    protected boolean onReEnter() {
        // On re-entry focus moves to the title label, and the list is redrawn so that labels and
        // visibility match the current state.
        if (lbtitle != null) {
            ((TextView)lbtitle.getObject()).requestFocus();
        }
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    @Override
    protected boolean refreshList() {
        // Rebuilds the image item only once layerImgs exists, and reports through the return value
        // whether it did.
        if(layerImgs != null){
            String tips = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, tips);
            return true;
        }
        return false;
    }
}
