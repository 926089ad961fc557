/*
 * Runs a bus-line-detail feedback screen that lets the user pick one station problem, describe it,
 * attach images and give contact details, reusing list, editor and submit fields from CldModeE11.
 * onInit reads the intent extras first, then wires the list and the return and submit buttons. The
 * list adapter binds five choice buttons in row 0, the description editor in row 2, the image row
 * in row 4 and the contact editor in row 6. Choice clicks go through the shared click listener to
 * getCheckButtonInfo, which keeps a single selection. The text watcher enables submit only when a
 * choice exists and the description is non-empty.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

public class CldModeE52 extends CldModeE11 {

    // --------------- Controls ----------------
    // 返回按钮
    private final int WIDGET_ID_BTN_RETURN      = 1;
    // 提交按钮
    private final int WIDGET_ID_BTN_SUBMIT      = 2;
    /**
     * IDs 3 to 7 are set on the row-0 buttons in getGroupData, so the shared listener's switch can
     * tell them apart. They must not collide with 1 and 2.
     */
    private final int WIDGET_ID_BTN_SITE        = 3;
    private final int WIDGET_ID_BTN_REDUNDANT   = 4;
    private final int WIDGET_ID_BTN_LOCATION    = 5;
    private final int WIDGET_ID_BTN_ORDER       = 6;
    private final int WIDGET_ID_BTN_NAME       = 7;
    
    /**
     * Group count reported by the adapter. Rows 0 to 6 match the cases in getGroupData.
     */
    private final int LISTNUM = 7;
    
    /**
     * These stay null until the adapter renders row 0, which is why getCheckButtonInfo skips null
     * entries.
     */
    private HFButtonWidget mBtnLocation;
    private HFButtonWidget mBtnName;
    private HFButtonWidget mBtnOrder;
    private HFButtonWidget mBtnRedundant;
    private HFButtonWidget mBtnSite;
    private HFLabelWidget  lblLine;
    
    /**
     * Holds at most one entry, the text of the last chosen button, because getCheckButtonInfo
     * clears the list before adding.
     */
    List<String> userSelectItem = new ArrayList<String>();

    // --------------- Data ----------------
    private String mFeedbackKey = "";
	private String mFeedbackId = "";
    /**
     * -1 means no type was passed. It is also the fallback used when reading the intent.
     */
    private int mFeedbackType = -1;
    private String modeName = "";
    
    @Override
    protected String getModeName() {
        return "E52.lay";
    }

    @Override
    protected boolean onInit() {
    	getActivity().getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
        		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	// Extras are read before initControls and the parent's onInit, so the key, id and type are
    	// set before any list row or click can use them.
    	getIntentData();
        initControls();
        
       return super.onInit();
    }
    
    @Override
    protected boolean initControls() {
    	getActivity().getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
        		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	
    	// The adapter and group-click listener are attached only when the layout contains the list
    	// widget.
    	mList = (HFExpandableListWidget)findWidgetByName("lstErro");
        if (mList != null) {
            mList.setAdapter(new CldModeE52.HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        
        HMIOnBtnClickListener mLisetener = new HMIOnBtnClickListener();
        bindControl(WIDGET_ID_BTN_RETURN , "btnLeft", mLisetener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT , "btnSubmit", mLisetener, true, true);
        
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // Submit starts disabled. It is enabled by choosing a problem button, and then
        // re-evaluated by the description text watcher.
        btnSubmit.setEnabled(false);
        
        return true;
    }
    
    /**
     * 获取传进来的参数
     */
    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for an absent extra, so these fields can change from ""
            // to null.
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName = intent.getStringExtra("tag_feedback_modename");
        }
        CldLog.p("CldFeedBackParam---mFeedbackId" + mFeedbackId);
    }
    
    //获取按钮文字信息
    private void getCheckButtonInfo(int id){
    	// Example: for id 6, mBtnOrder is selected, the other four are deselected, and
    	// userSelectItem becomes the order button's text alone.
    	HFButtonWidget[] btns = {mBtnLocation, mBtnName, mBtnOrder, mBtnRedundant,mBtnSite};
    	for (HFButtonWidget curBtn : btns) {
    		if(curBtn!=null){
				if(curBtn.getId()==id){
					curBtn.setSelected(true);
					userSelectItem.clear();
					userSelectItem.add(curBtn.getText().toString());
				}else{
					curBtn.setSelected(false);
				}
    		}
		}
    	// Enables submit after any pick even if the description is still empty. The next
    	// description edit recomputes the state.
    	btnSubmit.setEnabled(true);
    }
    
    /**********************************************************************************************************************/
    /**********************************************************************************************************************/
    /*****************************************************  Inner class 	*************************************************/
    /**********************************************************************************************************************/
    /**********************************************************************************************************************/
    
    protected class HMIOnBtnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                	CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:
                	CldInputMethodHelper.hideSoftInput(getActivity());
                	// Falls back to "" when an editor row has not been rendered yet and the field
                	// is still null.
                	final String linkinfo = editLink == null ? "" : editLink.getText().toString();
                	final String errorText = editError == null ? "" : editError.getText().toString();
                	
                	final String buslineid = mFeedbackId;
        		 	final String feedbackKey = mFeedbackKey;

                	// Nothing is submitted unless the contact field passes this check.
                	boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true);
        			if(isValid_Link){
        				//父类的问题类型
                		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                		CldLog.p("parent_type---"+parent_type);
        				/**
        				 * 公交详情问题反馈提交
                		 */
                		if(parent_type ==6){
                			CldFeedbackUtils.submitFeedback_BuslineDetails(mFeedbackType,errorText,userSelectItem,
                					linkinfo,feedbackKey,buslineid,imgPath);
                		}
        			}
                	break;
                // The five choice buttons share one path; only the clicked id differs.
                case WIDGET_ID_BTN_SITE:
                case WIDGET_ID_BTN_REDUNDANT:
                case WIDGET_ID_BTN_LOCATION:
                case WIDGET_ID_BTN_ORDER:
                case WIDGET_ID_BTN_NAME:
                	getCheckButtonInfo(widget.getId());
                	break;
            }
        }
    }
    
    /**********************************************************************************************************************/
    /**********************************************************************************************************************/
    /*****************************************************  Inner class 	*************************************************/
    /**********************************************************************************************************************/
    /**********************************************************************************************************************/

    /**
     * 数据适配器
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Groups have no children, so getChildData is never expected to supply views.
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // Each row view is treated as a layer so its named child widgets can be looked up.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            layer.getBound();
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupIndex) {
                case 0:
                	// Each time row 0 is rendered, the widgets are looked up again and the fields
                	// are replaced, and each button gets a new listener instance.
                	mBtnLocation = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnLocation");
                	mBtnName = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnName");
                	mBtnOrder = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnOrder");
                	mBtnRedundant = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnRedundant");
                	mBtnSite = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnSite");
                	lblLine = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLine");
                	lblLine.setText("站点问题");
                	
                	// Overriding the layout-assigned ids makes the clicks match the WIDGET_ID_BTN
                	// cases in the shared listener.
                	mBtnLocation.setId(WIDGET_ID_BTN_LOCATION);
                	mBtnName.setId(WIDGET_ID_BTN_NAME);
                	mBtnOrder.setId(WIDGET_ID_BTN_ORDER);
                	mBtnRedundant.setId(WIDGET_ID_BTN_REDUNDANT);
                	mBtnSite.setId(WIDGET_ID_BTN_SITE);
                	
                	mBtnLocation.setOnClickListener(new HMIOnBtnClickListener());
                	mBtnName.setOnClickListener(new HMIOnBtnClickListener());
                	mBtnOrder.setOnClickListener(new HMIOnBtnClickListener());
                	mBtnRedundant.setOnClickListener(new HMIOnBtnClickListener());
                	mBtnSite.setOnClickListener(new HMIOnBtnClickListener());
                    break;
                case 2:
                    // 添加错误描述
                    editError = CldFeedbackUtils.initEdit(layer, editWidgetError, editError, "edtDescribe_ML");
                    editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (editError != null) {
                    	editError.setSingleLine(false);
                    	String hint = CldNaviUtil.getString(R.string.feedback_error_hint);
                    	editError.setHint(hint);
                    	// Attaches the watcher whose onTextChange updates the counter and submit
                    	// state for this editor.
                    	CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
                    }
                    // The counter label is looked up only on the first render of row 2, starting
                    // at "0/" followed by the limit.
                    if (lblNum == null) {
                    	lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber");
                        if (lblNum != null) {
                        	lblNum.setText("0/"+count);
                        }
                    }
                    break;
                case 4:
                	String tips = getString(R.string.feedback_image_tips_other);
                    // Both this row and refreshList build the image row with the same tips text.
                    setupImageItem(layer, mListener, tips);
                    break;
                case 6:
                    // 联系信息
                    editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink, "edtNumber");
                    editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(3, editLink, new MyOnTextChangeListener());
                    break;
                case 1:
                case 3:
                case 5:
                	// Rows 1, 3 and 5 are returned as laid out, with no widgets bound.
                	return listItem;
                default:
                    break;

            }
            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

    }
    
    @Override
    protected boolean refreshList() {
		// Rebuilds the image row only when its layer already exists, and reports whether it did.
		boolean result = false;
		if(layerImgs!=null){
			String tips = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, tips);
			result = true;
		}
		return result;
    }
    
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editText) {
        	// Ignores text callbacks that arrive after the screen is no longer added.
        	if(CldModeE52.this.isAdded()){
        	if (editText.equals(editError)) {
        		// Example with a limit of 200: 12 characters show "12/200", and 205 characters
        		// still show "205/200" through the branch below.
        		if (editError.length() <= count){
                    if (editError.length() == 0) {
                    	lblNum.setText("0/"+count);
                    }else{
                    	lblNum.setText(editError.length() + "/" + count);
                    }
                }
                if (editError.length() > count && lblNum != null) {
                	lblNum.setText(editError.length() + "/" + count);
                } 
        		//----根据条件设置按钮状态    
        		if(userSelectItem!=null && userSelectItem.size()>0 &&
        				editError.length()>0){
        				btnSubmit.setEnabled(true);
        		}else{
        			btnSubmit.setEnabled(false);
        		}
            }
        	}
        }
        
        @Override
        public boolean isInputValid(android.widget.EditText editText, String newInput) {
        	// Emoji are rejected in every editor except the description one, where any input is
        	// accepted.
        	boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
        	//错误描述以外的文本框不允许输入表情
        	if ((editText != editError) && hasEmoji) {
        		return false;
            }
        	return true;
        }
    }

}
