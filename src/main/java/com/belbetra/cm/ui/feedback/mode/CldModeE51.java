/*
 * Collects a route-adjustment report: a seven-row list with four mutually exclusive type buttons,
 * a free-text description with a live character counter, an image row and a contact field, then
 * submits them through CldFeedbackUtils. The feedback key, id, type and mode name come from the
 * launching Intent in getIntentData, which onInit calls before initControls. Submit starts
 * disabled; getCheckButtonInfo enables it once a type button is pressed and keeps that button's
 * text as the single entry of userSelectItem. The edit texts, lblNum, count, btnSubmit and image
 * fields used here come from CldModeE11 and are filled in as the adapter binds rows.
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

/**
 * 线路报错->线路调整
 * 
 */
public class CldModeE51 extends CldModeE11 {
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    /**
     * Ids 3 to 6 are not layout ids: getGroupData assigns them to the four type buttons so
     * HMIOnBtnClickListener can route their clicks to getCheckButtonInfo.
     */
    private final int WIDGET_ID_BTN_DIVERTED = 3;
    private final int WIDGET_ID_BTN_STOP = 4;
    private final int WIDGET_ID_BTN_ADJUSTMENT = 5;
    private final int WIDGET_ID_BTN_CHANGE   = 6;
    /**
     * Only rows 0, 2, 4 and 6 are populated in getGroupData; the other indices are returned as the
     * layout provides them.
     */
    private final int LISTNUM                = 7;

    // 控件回调事件
    private HMIOnBtnClickListener  listener;

    private HFButtonWidget mBtnDiverted;
    private HFButtonWidget mBtnAdjustment;// 局部调整
    private HFButtonWidget mBtnStop; // 停运
    private HFButtonWidget mBtnChange; // 其他
    /**
     * Holds at most one entry, the text of the last pressed type button, and is sent as-is on
     * submit.
     */
    List<String>userSelectItem = new ArrayList<String>();
    private String mFeedbackKey="";
    private String mFeedbackId="";
    /**
     * Stays -1 when the Intent has no tag_feedback_type extra; on submit it is mapped to a parent
     * type that decides whether anything is sent.
     */
    private int mFeedbackType=-1;
    private String modeName="";
    
    
    @Override
    protected String getModeName() {
        return "E51.lay";
    }

    @Override
    protected boolean onInit() {
    	// Pans the window instead of resizing when the keyboard opens and keeps the keyboard
    	// hidden on entry; initControls applies the same mode again.
    	getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
    	getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        listener = new HMIOnBtnClickListener();
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        if (null != mList) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
    	
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", listener, true, true); // 返回
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", listener, true, true); // 提交
        
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT); // 提交
        // Disabled until a type button is chosen; getCheckButtonInfo is what turns it back on.
        btnSubmit.setEnabled(false);
        return true;
    }
    
    /**
     * 获取上一页的数据
     */
    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
        	mFeedbackKey = intent.getStringExtra("tag_feedback_key");
       	 	mFeedbackId = intent.getStringExtra("tag_feedback_id");
       	 	mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
       	 	modeName = intent.getStringExtra("tag_feedback_modename");
        }
        CldLog.p("CldFeedBackParam---mFeedbackId"+mFeedbackId);
    }
    
    /**
     * 确保4个按钮只能有一个选中
     * @param selectId 选中按钮的id
     */
    private void getCheckButtonInfo(int selectId){
    	// The four buttons are null until row 0 has been bound, which is why null entries are
    	// skipped.
    	HFButtonWidget[]buttonArr = {mBtnDiverted,mBtnAdjustment,mBtnStop,mBtnChange};
    	HFButtonWidget curBtn;
    	int len = buttonArr.length;
    	for(int i=0;i<len;i++){
    		curBtn = buttonArr[i];
    		if(curBtn==null){continue;}
    		if(curBtn.getId()==selectId){
    			curBtn.setSelected(true);
    			// Clearing before adding keeps a single choice; pressing the same button twice
    			// still leaves one entry.
    			userSelectItem.clear();
    			userSelectItem.add(curBtn.getText().toString());
    		}else{
    			curBtn.setSelected(false);
    		}
    	}
    	//只要有一个选中了，提交按钮就高亮显示
    	btnSubmit.setEnabled(true);
    }
    /**
     *   刷新列表方法
     */
    @Override
    protected boolean refreshList(){
    	boolean isValidImage = false;
        // Only the image row is refreshed; returns false when layerImgs has not been set, so the
        // caller can tell nothing was redrawn.
        if (layerImgs != null) {
        	String tips = getString(R.string.feedback_image_tips_other);
    		setupImageItem(layerImgs, mListener,tips);
            isValidImage = true;
        }
        return isValidImage;
    }
    
    
    
    
    // ===== 响应回调事件

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        public int getGroupCount() {
            return LISTNUM ;
        }

        public int getChildCount(int index) {
            return 0;
        }

        public View getGroupData(int index, View groupData) {
            HFLayerWidget layer = (HFLayerWidget) groupData;
        	// Lets the row's child inputs take focus before the row layer itself, so the
        	// description and contact fields can receive focus.
        	layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (index) {
                case 0: // 线路调整
            		mBtnDiverted = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnDiverted");
            		mBtnAdjustment = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnAdjustment");
            		mBtnStop = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnStop");
            		mBtnChange = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnChange");
            		// Overwriting ids ties the buttons to the WIDGET_ID constants; each rebind of
            		// row 0 also replaces the cached button fields and their listeners with fresh
            		// ones.
            		mBtnDiverted.setId(WIDGET_ID_BTN_DIVERTED);
            		mBtnAdjustment.setId(WIDGET_ID_BTN_ADJUSTMENT);
            		mBtnStop.setId(WIDGET_ID_BTN_STOP);
            		mBtnChange.setId(WIDGET_ID_BTN_CHANGE);
            		mBtnDiverted.setOnClickListener(new HMIOnBtnClickListener());
            		mBtnAdjustment.setOnClickListener(new HMIOnBtnClickListener());
            		mBtnStop.setOnClickListener(new HMIOnBtnClickListener());
            		mBtnChange.setOnClickListener(new HMIOnBtnClickListener());
                    break;
                case 2:// 问题描述  
                	
                	// initEdit receives the current editError and editWidgetError and its result
                	// replaces editError; the number 5 here, and 3 for the contact field, is
                	// passed to checkValid_RealTime with a listener that updates the counter and
                	// filters emoji.
                	editError = CldFeedbackUtils.initEdit(layer, editWidgetError, editError, "edtDescribe_ML");
                	editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                	if (editError != null) {
                		String hint = CldNaviUtil.getString(R.string.feedback_error_hint);
						editError.setHint(hint);
                		editError.setSingleLine(false);
						CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
                	}
                	
                	// The counter label is looked up once; later rebinds keep the first reference,
                	// and its text is then driven by MyOnTextChangeListener.
                	if (lblNum == null) {
						lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
						if (lblNum != null) {
							lblNum.setText("0/" + count);
						}
					}
                    break;
                case 4:	{
                    String tips = getString(R.string.feedback_image_tips_other);
                    // Same image row setup as refreshList, run when row 4 is bound.
                    setupImageItem(layer, mListener,tips);
                    break;
                }
                case 6:// 联系方式
                	
                	editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink, "edtNumber");
                	editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                	CldFeedbackUtils.checkValid_RealTime(3, editLink, new MyOnTextChangeListener());
                	break;               
                
                default:
                    break;
            }
            return groupData;
        }

        public View getChildData(int groupIndex, int childIndex, View childData) {
            return null;
        }

    }

    // ===== 响应回调事件

    // 控件回调事件
    private class HMIOnBtnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {

                case WIDGET_ID_BTN_RETURN:

                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();

                    break;                  
                case WIDGET_ID_BTN_SUBMIT:

                    CldInputMethodHelper.hideSoftInput(getActivity());
                    String linkinfo;
                    String errorText;
                    // A missing edit field is submitted as an empty string.
                    linkinfo = editLink==null?"":editLink.getText().toString();
                    errorText = editError==null?"":editError.getText().toString();
                    String buslineid = mFeedbackId;
                    String feedbackKey = mFeedbackKey;
                    // The contact check runs on editLink itself; if it fails, nothing is submitted
                    // by this handler.
                    boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink,true);
                    if(isValid_Link){
                    	int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    	CldLog.p("parent_type---"+parent_type);
                    	// Only a parent type of 6, derived from mFeedbackType, leads to a
                    	// submission; any other value ends the click without sending.
                    	if(parent_type == 6){
                    		CldFeedbackUtils.submitFeedback_BuslineDetails(mFeedbackType, errorText, userSelectItem, linkinfo, feedbackKey, buslineid, imgPath);
                    	}
                    }
                    
                    break;
                case WIDGET_ID_BTN_DIVERTED:
                case WIDGET_ID_BTN_ADJUSTMENT:
                case WIDGET_ID_BTN_STOP:
                case WIDGET_ID_BTN_CHANGE:
                	// All four type buttons share one handler that passes the pressed id on.
                	getCheckButtonInfo(widget.getId());
                	break;
                default:
                    break;
            }

        }
    }
    
    /**
     * 统计文字数量
     *
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editText) {
        	// Text callbacks can arrive after the fragment is detached; returning early avoids
        	// touching views then.
        	if(!isAdded()){return;}
			// Only the description field drives the counter; changes in the contact field are
			// ignored here. The label shows length over count, e.g. 12 characters with a count of
			// 200 gives 12/200, and an empty field gives 0/count.
			if(editText.equals(editError)){
				if (editError.length() <= count) {
					if (editError.length() == 0) {
						lblNum.setText("0/" + count);
					} else
						lblNum.setText(editError.length() + "/" + count);
				}
				if (editError.length() > count && lblNum != null) {
					lblNum.setText(editError.length()
							+ "/" + count);
				}		
					
			}
        }

        @Override
        public boolean isInputValid(EditText editText, String newInput) {
        	boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);        	
        	// Emoji are rejected in every field except the description, which accepts any input.
        	return editText!=editError?!hasEmoji:true;
        }
    }
}
