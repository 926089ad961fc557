/*
 * Shows a feedback form whose title and description hint depend on a mode name and a feedback type
 * read from the launching Intent, then sends the entered report. getIntentData stores the Intent
 * extras and takes a POI snapshot from the CldFeedbackMgr singleton. For some parent types it also
 * adds a map screenshot to the image list. The list adapter fills five fixed rows: the description
 * field in row 0, the image picker in row 2 and the contact field in row 4. A text listener keeps
 * the character counter and the submit button's enabled state in step with the description. On
 * submit, the contact field is checked and the report goes to one of several CldFeedbackUtils
 * submit methods chosen by parent type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses imgPath, count, lblNum, btnSubmit and mList without declaring them here; this class reads
 * and updates them while building and submitting the form.
 */
public class CldModeE44 extends CldModeE11 {

    /**
     * Both ids are passed to bindControl and matched again in HMIOnCtrlClickListener.onClick, so
     * they must stay distinct.
     */
    private final int  WIDGET_ID_BTN_RETURN  = 1; // 上一步

    private final int  WIDGET_ID_BTN_SUBMIT  = 2; // 提交

    /**
     * Prefilled into the description for E56 and E62, and sent as the "no" argument of every
     * submit call.
     */
    private String     mFeedbackKey;

    private HFEditWidget editWidgetLink = null;
    
    private HFEditWidget editWidgetError = null;
    
    private  EditText           editLink = null;
    
    private  EditText           editError = null;
    /**
     * Sent only to submitFeedback_BuslineDetails, as the bus line id for parent type 6.
     */
    private String mFeedbackId;
    /**
     * Fixed row count for the adapter; rows 1 and 3 get no setup and keep their layout content.
     */
    private final int LISTNUM = 5;
    /**
     * Snapshot taken once in getIntentData; when it is null, both points stay null and address and
     * sid are sent as empty strings.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private HFLabelWidget mLblTitle = null;
    /**
     * Stays -1 when the Intent lacks the extra; passed to checkParentType_FeedBack to pick
     * screenshot, image tips and submit path.
     */
    private int mFeedbackType = -1;
    /**
     * Chooses the title in initControls and the description hint in the adapter; it is compared
     * with equals, so case matters.
     */
    private String modeName;

    // 事件监听器
    private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
    
    @Override
    protected String getModeName() {
        return "E44.lay";
    }

    @Override
    protected boolean onInit() {
        // Adds nothing to the parent's initialisation.
        return super.onInit();
    }
    
    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");//被查的名称
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type" ,-1);
            modeName  = intent.getStringExtra("tag_feedback_modename");
        }
        CldLog.p("CldFeedBackParam---mFeedbackKey"+mFeedbackKey+"-mFeedbackId-"+mFeedbackId);

        // Reads the manager's current POI; parent type 7 reads it again at submit time.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        // The path is added only when shotMapBitmap reports success, so a failed capture leaves
        // imgPath unchanged.
        if (parent_type == 8 || parent_type == 11) {
            String shotImage = CldFeedbackImageUtils.getPicPath(getContext());
            if (CldFeedbackImageUtils.shotMapBitmap(shotImage, getMapWidget())) {
                imgPath.add(shotImage);
            }
        }
    }
    
    @Override
    protected boolean initControls() {
        // The two flags occupy separate bits, so adding them works like OR: the keyboard starts
        // hidden and the window pans instead of resizing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN 
                + WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 问题
        mList = (HFExpandableListWidget) findWidgetByName("ListQuestion");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", listener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", listener, true, false);

        // Kept so the text listener and the E56/E62 prefill can switch submit on and off.
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        
        mLblTitle = (HFLabelWidget) findWidgetByName("lblTitle");
        // An unmatched mode name keeps whatever title the layout defines; E22 and E102 share a
        // title, as do E25 and E103.
        if("E55".equals(modeName)) {
            mLblTitle.setText("方案不合理");
        } else if("E56".equals(modeName)) {
            mLblTitle.setText("线路不存在");
        } else if("E22".equals(modeName)) {
            mLblTitle.setText("方案绕路");
        } else if("E25".equals(modeName)) {
            mLblTitle.setText("有不可通行道路");
        } else if("E26".equals(modeName)) {
            mLblTitle.setText("其他问题");
        } else if("E62".equals(modeName)) {
            mLblTitle.setText("该站点不存在");
        } else if("E64".equals(modeName)) {
            mLblTitle.setText("途经线路错误");
        } else if("E32".equals(modeName)) {
            mLblTitle.setText("道路不可通行");
        } else if("E102".equals(modeName)) {
            mLblTitle.setText("方案绕路");
        } else if("E103".equals(modeName)) {
            mLblTitle.setText("有不可通行道路");
        } else if("E10_12".equals(modeName)) {
            mLblTitle.setText("规划路线不合理");
        } else if("E10_13".equals(modeName)) {
            mLblTitle.setText("换乘站点不合理");
        }
        
        return true;
    }
    
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
       
        
        public int getGroupCount() {
            // Five group rows with getChildCount returning 0 means no group ever has children to
            // expand.
            return LISTNUM;
        }
        
        public int getChildCount(int groupPosition) {
            return 0;
        }

        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget layer=(HFLayerWidget) convertView;
            // Lets the edit fields inside the row take focus before the row itself, so they can be
            // typed into.
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch(groupPosition){
            case 0:
                // initEdit returns the EditText, which is stored so the listener and submit
                // handler can read it later.
                editError = CldFeedbackUtils.initEdit(layer, editWidgetError, 
                        editError, "edtEditor_ML");
                editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
            
                if (editError != null) {
                    editError.setSingleLine(false);
                    // Hooks MyOnTextChangeListener to the description, so typing updates the
                    // counter and the submit state.
                    CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
                    // For E56 or E62 with a non-empty key, the text becomes the key plus "已不存在",
                    // and submit is enabled at once because the field is already filled.
                    if (modeName.equals("E56")) {
                        if (!TextUtils.isEmpty(mFeedbackKey)) {
                            editError.setText(mFeedbackKey + "已不存在");
                            String hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                            editError.setHint(hint);
                            btnSubmit.setEnabled(true);
                        }
                    } else if (modeName.equals("E62")) {
                        if (!TextUtils.isEmpty(mFeedbackKey)) {
                            editError.setText(mFeedbackKey + "已不存在");
                            String hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                            editError.setHint(hint);
                            btnSubmit.setEnabled(true);
                        }
                    } else if (modeName.equals("E102")) {//方案绕路
                        editError.setHint("请描述路线中哪里有更合适的路线可以选择，以便我们及时为您解决（必填）");
                    } else if (modeName.equals("E103")) {//道路不可以及有在建道路...
                        editError.setHint("请描述该道路不可通行原因，例如施工、道路质量差等（必填）");
                    } else {
                        String hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                        editError.setHint(hint);
                    }
                    // This chain runs after the first one, so for E22, E25, E64 and E32 its hint
                    // replaces the generic resource hint set in the else branch above.
                    if (modeName.equals("E22")) {//方案绕路
                        editError.setHint("请描述路线中哪里有更合适的路线可以选择，以便我们及时为您解决（必填）");
                    } else if (modeName.equals("E25")) {//道路不可以及有在建道路...
                        editError.setHint("请描述该道路不可通行原因，例如施工、道路质量差等（必填）");
                    } else if (modeName.equals("E26")) {
                    } else if (modeName.equals("E64")) {
                        editError.setHint("请描述多了/少了+错误线路名称，会提升审核效率（必填）");
                    } else if (modeName.equals("E32")) {
                        editError.setHint("请描述该道路不可通行原因，例如施工、道路质量差等（必填）");
                    } else if (modeName.equals("E10_12")) {
                    } else if (modeName.equals("E10_13")) {
                    }
                }
                // The counter label is looked up only once and starts at "0/" plus count.
                if(lblNum == null){
                    lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
                    if(lblNum != null){
                        lblNum.setText("0/"+count);
                    }
                }
                
                break;
            case 1:
                break;
            case 2:
                int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                String tips;
                // Road-specific tips appear only when the parent type is 5 and the type is exactly
                // 26; every other combination gets the generic tips.
                if(parent_type == 5 && mFeedbackType == 26){
                    tips = getString(R.string.feedback_image_tips_road);
                }else{
                    tips = getString(R.string.feedback_image_tips_other);
                }
                setupImageItem(layer, mListener, tips);
                break;
            case 3:
                break;
            case 4:
                // The contact row adds an empty view before setting up the edit field named
                // "edtNumber".
                CldFeedbackUtils.addEmptyView(layer, getContext());
                editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink, "edtNumber");
                editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                // Validity checks on this field go through isInputValid, which rejects input
                // containing emoji here.
                CldFeedbackUtils.checkValid_RealTime(3, editLink, new MyOnTextChangeListener());
                break;
            }
            
            return convertView;
        }

        public View getChildData(int groupPosition, int location,
                View convertView) {
            return null;
        }

    }
    
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_RETURN:
                // Hides the keyboard before leaving so it does not remain over the previous mode.
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SUBMIT:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // A field that was never bound becomes an empty string instead of being
                // dereferenced.
                String linkinfo = editLink == null ? "" : editLink.getText().toString();
                String description = editError == null ? "" : editError.getText().toString();
                String no = mFeedbackKey;
                HPDefine.HPWPoint errorpoint = null;
                if(mPoiSpec != null){
                    // errorpoint and initialpoint are separate objects built from the same POI
                    // coordinates.
                    errorpoint = new HPDefine.HPWPoint();
                    errorpoint.x = mPoiSpec.getX();
                    errorpoint.y = mPoiSpec.getY();
                }
                // No selection list and no phone number are collected on this form, so these keep
                // their initial values.
                List<String> userSelectItem = null;
                String address = mPoiSpec == null ? "" : mPoiSpec.address;
                String tel = "";
                String sid = mPoiSpec == null ? "" : mPoiSpec.uid;
                String buslineid = mFeedbackId;
                HPDefine.HPWPoint initialpoint = null;
                if (mPoiSpec != null) {
                    initialpoint = new HPDefine.HPWPoint();
                    initialpoint.x = mPoiSpec.getX();
                    initialpoint.y = mPoiSpec.getY();
                }
                // Only the parent type 9 path uses the road id list.
                List<String> roadid = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
                // When the contact check fails, no submit call is made, though onCtrlClick still
                // runs.
                boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true);
                if (isValid_Link) {
                    int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---" + parent_type);
                    if (parent_type == 8){
                        CldFeedbackUtils.submitFeedback_CarNavi(mFeedbackType, description, linkinfo, no, errorpoint, imgPath);
                    } else if (parent_type == 4) {
                        CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, description, userSelectItem,
                                linkinfo, no, sid, address, tel, errorpoint, initialpoint, imgPath);
                    } else if (parent_type == 9) {
                        CldFeedbackUtils.submitFeedback_CarNaviOver(mFeedbackType, description, linkinfo, no, roadid, errorpoint, imgPath);
                    } else if (parent_type == 7) {
                        // Re-reads the manager's POI at submit time, so sid follows the current
                        // value and not the one captured in getIntentData.
                        CldSearchSpec.CldPoiInfo poiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                        if (poiSpec == null) {
                            sid = "";
                        } else {
                            sid = poiSpec.uid;
                        }
                        CldFeedbackUtils.submitFeedback_RoadDetails(mFeedbackType, description, linkinfo, no, sid, initialpoint, imgPath);
                    } else if (parent_type == 5) {
                        // Type 23 sends no error point but keeps the initial point; the bus line
                        // name list is always sent empty.
                        if (mFeedbackType == 23) {
                            errorpoint = null;
                        }
                        List<String> buslinename = new ArrayList<String>();
                        CldFeedbackUtils.submitFeedback_StationDetails(mFeedbackType, description, linkinfo, buslinename,
                                no, sid, address, errorpoint, initialpoint, imgPath);
                    } else if (parent_type == 6) {
                        CldFeedbackUtils.submitFeedback_BuslineDetails(mFeedbackType, description, userSelectItem,
                                linkinfo, no, buslineid, imgPath);
                    } else if (parent_type == 11 && mFeedbackType <= 48) {
                        // Bus navigation is 45 to 48; walking, 49 to 52, has the same parent type.
                        CldFeedbackUtils.submitFeedback_BusNavi(mFeedbackType, description, linkinfo, null, null, null, no, null, null, imgPath);
                    } else if (parent_type == 11) {
                        // Parent type 11 with a type above 48 lands here; for example, type 50 is
                        // sent as walking feedback.
                        CldFeedbackUtils.submitFeedback_WalkNavi(mFeedbackType, description, linkinfo, no, errorpoint, imgPath);
                    }
                }
                break;
            default:
                break;
            }
            // Runs after the switch for every click, including ids this listener does not handle.
            onCtrlClick(widget);
        }

    }

    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        public void onTextChange(EditText editText) {
            // Ignores text events that arrive once the fragment is no longer attached.
            if (!isAdded()) {
                return;
            }
            // Only the description drives the counter; edits to the contact field change nothing
            // here.
            if (editText.equals(editError)) {
                // With count 200: an empty field shows "0/200" and disables submit, 15 characters
                // show "15/200" and enable it, and 230 show "200/200" without touching submit.
                if (editError.length() <= count) {
                    if (lblNum != null) {
                        if (editError.length() == 0) {
                            lblNum.setText("0/" + count);
                            btnSubmit.setEnabled(false);
                        } else {
                            btnSubmit.setEnabled(true);
                            lblNum.setText(editError.length() + "/" + count);
                        }
                    }
                }

                if (editError.length() > count) {
                    if (lblNum != null) {
                        lblNum.setText(count + "/" + count);
                    }
                }
            }
        }

        public boolean isInputValid(EditText editText, String newInput) {
            // The emoji test runs for every field, but the description accepts any input and only
            // other fields reject text containing emoji.
            boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
            if (editText == editError) {
                return true;
            } else {
                return !hasEmoji;
            }
        }
    }

}
