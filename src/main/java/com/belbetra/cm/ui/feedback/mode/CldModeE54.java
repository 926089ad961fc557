/*
 * Collects a user's report about a problem with the currently selected bus route and submits it as
 * feedback. getIntentData reads the feedback key, id, type and mode name from the launching
 * intent. It builds the list of distinct line names from the selected route and, for parent type
 * 11, attaches a map screenshot. initControls then wires a ten-group expandable list whose adapter
 * draws the problem-type buttons, selectable lines, description box, images and contact field.
 * Clicks and text edits update mType, selectedline and the description, and each change re-runs
 * checkSubmitStatus to enable or disable the submit button.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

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
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.h.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路问题--反馈
 */
public class CldModeE54 extends CldModeBaseE {
    /**
     * Ids 3 to 7 are handed to the five type buttons when group 1 is drawn, and the click listener
     * maps them to mType values 1 to 5.
     */
    private final int       WIDGET_ID_BTN_RETURN      = 1; // (BTN)返回
    private final int       WIDGET_ID_BTN_SUBMIT      = 2; // (BTN)提交
    private final int       WIDGET_ID_BTN_NOT_EXIST   = 3; // (BTN)不存在的路线
    private final int       WIDGET_ID_BTN_LINE_CHANGE = 4; // (BTN)路线改道
    private final int       WIDGET_ID_BTN_TIME_CHANGE = 5; // (BTN)运营时间调整
    private final int       WIDGET_ID_BTN_LINE_STOP   = 6; // (BTN)停运的路线
    private final int       WIDGET_ID_BTN_OTHER       = 7; // (BTN)其他问题

    private HFButtonWidget  btnSubmit ;
    /**
     * Holds the trimmed description text captured before each group redraw, so it can be put back
     * when group 5 rebuilds its editor.
     */
    private String          curtext                   = "";
    private HFLabelWidget   lblNum;
    /**
     * Filled only when the adapter draws group 1, so reading these buttons assumes that group has
     * been drawn once.
     */
    protected HFButtonWidget[] checkBtns              = new HFButtonWidget[5];
    protected HFEditWidget  editWidgetLink            = null;
    protected HFEditWidget  editWidgetError           = null;
    protected EditText      editLink                  = null;
    protected EditText      editError                 = null;              // 问题描述

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private List<String> busLines = new ArrayList<String>();
    /**
     * Number of groups in the feedback list; the adapter reports this as its group count and
     * refreshHistoryList sizes its mapping from it.
     */
    private final int LISTNUM = 10;
    
    /**
     * Parallel to busLines: entry i is true when line i is ticked in group 3; it is sized right
     * after busLines is built.
     */
    private boolean[] selectedline;
    
    /**
     * Maximum description length shown in the counter label, as in "0/300".
     */
    private int count=300;
    /**
     * 0 means no problem type chosen yet; 1 to 5 follow the order of the type buttons, and 5 is
     * "other".
     */
    private int mType=0;
    protected String mFeedbackKey = null;
    private String mFeedbackId;
    private int mFeedbackType = -1;
    private String modeName;
    private List<String> userSelectItem = new ArrayList<String>();    //用户的选择题项
    @Override
    protected String getModeName() {
        return "E54.lay";
    }

    /**
     * Intent data must be read before the controls are set up, because the adapter and the child
     * click handler index selectedline and busLines.
     */
    @Override
    protected boolean onInit() {

        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * A null intent leaves the key and id null and the type at -1, but bus lines are still loaded
     * from the selected route.
     */
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName  = intent.getStringExtra("tag_feedback_modename");
        }
        busLines = getBusLine();
        selectedline = new boolean[busLines.size()];
        CldLog.p("CldFeedBackParam---mFeedbackKey"+ mFeedbackKey+"-mFeedbackId-"+mFeedbackId);
        // Only parent type 11 gets the map screenshot; it is added to imgPath only when
        // shotMapBitmap reports success.
        if(CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType) == 11){
            String shotImage = CldFeedbackImageUtils.getPicPath(getContext());

            // 自带截图部分
            if (CldFeedbackImageUtils.shotMapBitmap(shotImage,
                    getMapWidget())) {
                imgPath.add(shotImage);
            }
        }
    }

    /**
     * Maps each of the ten group positions to itself, so group i always draws the content for
     * index i.
     */
    private void refreshHistoryList() {
        int[] groupIndexMapping = new int[LISTNUM];
        for (int i = 0; i <= LISTNUM - 1; i++) {
            groupIndexMapping[i] = i;
        }
        mList.setGroupIndexsMapping(groupIndexMapping);
        mList.notifyDataChanged();
    }
    
    /**
     * Hides the keyboard on entry, installs the adapter and child click handler, and leaves submit
     * disabled until checkSubmitStatus finds a valid choice.
     */
    @Override
    protected boolean initControls() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        /**
         * 反馈列表
         */
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            refreshHistoryList();

            // 列表可获取焦点
            mList.getObject().setFocusable(true);
            mList.getObject().setFocusableInTouchMode(true);
            mList.setOnChildClickListener(new HFExpandableListWidget.HFOnListChildClickInterface() {

                @Override
                public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex, int childIndex) {
                    // Only group 3 has children (the bus lines), so a tap there toggles that line;
                    // every tap still re-checks submit state and redraws the list.
                    if (groupIndex == 3) {
                        selectedline[childIndex] = !selectedline[childIndex];
                    }
                    CldModeE54.this.checkSubmitStatus();
                    CldModeE54.this.mList.notifyDataChanged();
                }

            });

        }
        /**
         * 点击事件绑定.返回 提交
         */
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // Starts disabled because no problem type is chosen yet (mType is 0).
        btnSubmit.setEnabled(false);
        return true;
    }

    

    /**
     * @param i 1-5
     */
    private void getCheckButtonInfo(int i) {
        // Callers pass mType in the range 1 to 5, so subtracting one gives the button index; for
        // example, "other" (5) reads checkBtns[4].
        i -= 1;
        // Clearing first keeps only one chosen type, replacing any earlier choice with the clicked
        // button's text.
        userSelectItem.clear();
        userSelectItem.add(checkBtns[i].getText().toString());
        mList.notifyDataChanged();
        checkSubmitStatus();
    }
    /**
     * Gathers the option paths of every ride segment of the selected route and appends each
     * formatted path name to the busLines field, which it also returns.
     */
    protected List<String> getBusLine(){
        List<OptionPath> mList = new ArrayList<OptionPath>();
        List<TransferSegment> translist = CldBusRouteUtil.getSelectBusLine().ridePlan;
        for(int i=0 ; i<translist.size() ; i++){
            mList.addAll(translist.get(i).optionPaths);
        }
        for(int m = 0 ; m<mList.size() ; m++){
            String pathname = mList.get(m).pathName;
            // The duplicate check compares formatted names, while the emptiness check looks at the
            // raw name; two paths that format to the same text appear once.
            if(!busLines.contains(CldBusRouteUtil.getFormatPathName(pathname)) && !TextUtils.isEmpty(pathname)){
                busLines.add(CldBusRouteUtil.getFormatPathName(pathname));
            }
        }
        return busLines;
    }
    /**
     * Submit requires a chosen type; types 1 to 4 also need at least one ticked line, and type 5
     * needs a non-empty description instead of a line.
     */
    private void checkSubmitStatus() {
        boolean choosedStation = false;
        boolean bChecked = (mType > 0);
        for(boolean b:selectedline){
            if(b){
                choosedStation = true;
                break;
            }
        }
        // Example: mType 2 with no line ticked gives false; mType 5 with description "abc" gives
        // true even if no line is ticked.
        switch (mType) {
            case 1:
            case 2:
            case 3:
            case 4:
                bChecked &= choosedStation;
                break;
            case 5:
                bChecked &= !TextUtils.isEmpty(editError.getText());
                break;
            default:
                break;
        }
        btnSubmit.setEnabled(bChecked);
    }

    @Override
    public void onPause() {
        CldInputMethodHelper.hideSoftInput(getActivity());
        super.onPause();
    }

    @Override
    protected boolean onReEnter() {
        if (mList != null)
            mList.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * Draws the ten groups by index; only groups 1, 3, 4, 5, 7 and 9 get content, and group 3
     * alone has children.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // The keyboard is hidden and the current description saved on every group draw, since
            // group 5 may rebuild its editor afterwards.
            CldInputMethodHelper.hideSoftInput(getActivity());
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (editError != null) {
                curtext = editError.getText().toString().trim();
            }
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupIndex) {
            case 1:
                // 问题类型按钮
                checkBtns[0] = (HFButtonWidget) CldModeUtils.initLayControl(3, layer, "btnSite", mListener);
                checkBtns[1] = (HFButtonWidget) CldModeUtils.initLayControl(4, layer, "btnOrder", mListener);
                checkBtns[2] = (HFButtonWidget) CldModeUtils.initLayControl(5, layer, "btnRedundant", mListener);
                checkBtns[3] = (HFButtonWidget) CldModeUtils.initLayControl(6, layer, "btnName", mListener);
                checkBtns[4] = (HFButtonWidget) CldModeUtils.initLayControl(7, layer, "btnLocation", mListener);
                // With mType 0 the index is -1, so no type button is shown as selected.
                int index = mType-1;
                for(int i=0 ; i<checkBtns.length ;i++){
                    checkBtns[i].setSelected(i == index);
                }
                break;
            case 3:
                // 已选路线及提示
                HFLabelWidget redTipsSelect = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblRed1");
                HFLabelWidget lblError = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblError");
                HFLabelWidget lblInevitable = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblInevitable");
                // Joins ticked line names with semicolons and drops the trailing one; ticking the
                // first and third of "1路", "2路", "3路" shows "1路;3路".
                StringBuilder sb = new StringBuilder();
                for(int i=0; i < selectedline.length;i++){
                    if(selectedline[i]){
                        sb.append(busLines.get(i)).append(";");
                    }
                }
                if(sb.length()>0){
                    sb.deleteCharAt(sb.length() - 1);
                    lblInevitable.setText(sb.toString());
                    lblInevitable.setVisible(true);
                }else{
                    lblInevitable.setVisible(false);
                }
                // The line-selection group appears only once a type from 1 to 5 has been picked.
                layer.setVisible(mType > 0 && mType < 6);
                CldFeedbackUtils.setListLayerVisible(mType > 0 && mType < 6 , layer);
                switch (mType) {
                case 1:
                    redTipsSelect.setVisible(true);
                    lblError.setText("选择不存在的路线");
                    break;
                case 2:
                    redTipsSelect.setVisible(true);
                    lblError.setText("选择改道的路线");;
                    break;
                case 3:
                    redTipsSelect.setVisible(true);
                    lblError.setText("选择运营时间调整的路线");;
                    break;
                case 4:
                    redTipsSelect.setVisible(true);
                    lblError.setText("选择停运的路线");;
                    break;
                // For "other", the required marker on the lines group is hidden because
                // checkSubmitStatus does not require a line for type 5.
                case 5:
                    redTipsSelect.setVisible(false);
                    lblError.setText("选择有问题的路线");;
                    break;
                }
                break;
            case 4:
                // 问题描述
                HFLabelWidget redTipsDetail = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblRed2");
                // The description is marked as required only for type 5, matching the check in
                // checkSubmitStatus.
                redTipsDetail.setVisible(mType == 5);
                break;
            case 5:
                // 问题描述
                CldFeedbackUtils.addEmptyView(layer, getContext());
                // initEdit returns the editor held by this group's layer, and the field is
                // replaced on each draw of group 5.
                editError = CldFeedbackUtils.initEdit(layer, editWidgetError, editError, "edtDescribe_ML");
                editError.setInputType(InputType.TYPE_CLASS_TEXT);
                editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                if (editError != null) {
                    editError.setSingleLine(false);
                    // Puts back the text saved at the start of this draw, so redrawing the list
                    // does not lose what was typed.
                    if (!curtext.equals("")) {
                        editError.setText(curtext);
                    }
                    CldFeedbackUtils.checkValid_RealTime(5 , editError , new MyOnTextChangeListener());
                }
                // 字数提示
                if (lblNum == null) {
                    // The counter label is looked up only the first time group 5 is drawn; later
                    // updates come from the text listener.
                    lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber");
                    if (lblNum != null) {
                        lblNum.setText("0/" + count);
                    }
                }
                break ;
            // Draws the image attachments, including any map screenshot added in getIntentData.
            case 7 :
                String tips = getString(R.string.feedback_image_tips_other);
                setupImageItem(layer , mListener , tips);
                break;
            case 9 :
                // 联系信息
                CldFeedbackUtils.addEmptyView(layer, getContext());
                // The contact editor uses validation kind 3, while the description uses kind 5.
                editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink, "edtNumber");
                CldFeedbackUtils.checkValid_RealTime(3 , editLink , new MyOnTextChangeListener());
                break;
            default:
                // 无需操作
                break;
            }
            // Re-checks submit state after every group draw, so the button follows any state the
            // draw picked up.
            checkSubmitStatus();
            return listItem;
        }

        /**
         * Only group 3 returns a child view: the line name plus an image chosen by whether that
         * line is ticked; other groups return null.
         */
        @Override
        public View getChildData(int groupIndex, int childIndex, View listChildItem) {
            switch(groupIndex){
                case 3:
                    HFLayerWidget layer = (HFLayerWidget) listChildItem;
                    HFLabelWidget contentLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblChoose");
                    HFImageWidget imgChoose = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgChoose");
                    contentLabel.setText(busLines.get(childIndex));
                    CldModeUtils.setWidgetDrawable(imgChoose, selectedline[childIndex] ? 0xA745 : 0xA744 );
                    break;
                default:
                    listChildItem = null;
                    break;
            }
            return listChildItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            switch(groupIndex){
                case 3:
                    // Equals the length of selectedline, because both come from the same busLines
                    // list.
                    return busLines.size();
            }
            return 0;
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Redraws the image group with the same tip text when its layer exists and reports whether it
     * did.
     */
    @Override
    protected boolean refreshList() {
        // 更新图片
        if(null != layerImgs){
            String tips = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener , tips);
            return true;
        }
        return false;
    }

    /** (HMI) 控件点击事件 */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * Handles return, submit and the five type buttons; for every click it then forwards the
         * widget to onCtrlClick.
         */
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // 数据校验
                    String linkinfo ,errorText;
                    // An editor that has not been drawn yet counts as empty text.
                    linkinfo = editLink == null ? "" : editLink.getText().toString();
                    errorText = editError == null ? "" : editError.getText().toString();
                    String name = mFeedbackKey;      //反馈名称
                    // No line id is collected here; only the names of ticked lines are sent.
                    String buslineid = null ;    //公交id
                    ArrayList<String> buslinename = new ArrayList<String>();
                    for (int i = 0; i < selectedline.length; i++) {
                        if (selectedline[i]) {
                            buslinename.add(busLines.get(i));
                        }
                    }
                    
                    // Submission happens only when the contact field passes validation; otherwise
                    // the click does nothing more.
                    boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true);
                    if(isValid_Link){
                        CldFeedbackUtils.submitFeedback_BusNavi(mFeedbackType, errorText, linkinfo,
                                userSelectItem, buslineid, buslinename, name, null, null, imgPath);
                    }
                    break;
                // Each type button stores its type number and records that button's text as the
                // single user choice.
                case WIDGET_ID_BTN_NOT_EXIST:
                    mType = 1;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_LINE_CHANGE:
                    mType = 2;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_TIME_CHANGE:
                    mType = 3;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_LINE_STOP:
                    mType = 4;
                    getCheckButtonInfo(mType);
                    break;
                case WIDGET_ID_BTN_OTHER:
                    mType = 5;
                    getCheckButtonInfo(mType);
                    break;
                default:
                    break;
            }
            onCtrlClick(widget);
        }
    }
    
    /**
     * Watches both the description and contact editors, filtering input and keeping the counter
     * and submit state current.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public boolean isInputValid(EditText editText, String inputText) {
            boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(inputText);
            // Emoji are accepted in the description editor and rejected in any other editor, such
            // as the contact field.
            return editText == editError || !hasEmoji;
        }

        @Override
        public void onTextChange(EditText editText) {
            // Ignores text changes that arrive when the screen is not attached.
            if(!isAdded()){
                return;
            }
            if (editText.equals(editError)) {
                // The counter shows the current length over the limit: 0 gives "0/300", 42 gives
                // "42/300", and 310 gives "310/300".
                if(editError.length()<=count){
                    if(editError.length() == 0){
                        lblNum.setText("0/"+count);
                    }else{
                        lblNum.setText(editError.length()+"/"+count);
                    }
                    
                }
                if(editError.length()>count && lblNum != null){
                    lblNum.setText(editError.length()+"/"+count);
                }
                // Re-checks submit state because type 5 depends on the description being
                // non-empty.
                checkSubmitStatus();
            }
        }
    }
}
