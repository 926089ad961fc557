/*
 * A feedback screen built from the "E91.lay" layout, where the user toggles six category buttons,
 * writes a description and a contact, and submits. initControls binds widget IDs to layout names,
 * all sharing one click listener, and caches the category buttons. The editors are wired later,
 * when HMIListAdapter builds list groups 0 and 4, so mEditError and mEditLink stay null until
 * then. Category flags and the description length both feed checkSubmit, which enables the submit
 * button. On submit, the text fields, the selected button labels from getCheckBtnInfo and the
 * inherited image path are passed to CldFeedbackUtils once the contact passes validation.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CldModeE91 extends CldModeBaseE {
    /**
     * Widget IDs given to bindControl and matched by the click listener's switch, so each one must
     * be unique within this mode.
     */
    private final int               WIDGET_ID_BTN_RETURN          = 1;
    private final int               WIDGET_ID_BTN_SUBMIT          = 2;
    private final int               WIDGET_ID_BTN_NOTLOCATION     = 3;
    private final int               WIDGET_ID_BTN_NOTFIND         = 4;
    private final int               WIDGET_ID_BTN_UNSTABLE        = 5;
    private final int               WIDGET_ID_BTN_NOTNICE         = 6;
    private final int               WIDGET_ID_BTN_FUNCTION        = 7;
    private final int               WIDGET_ID_BTN_NOTUSE          = 8;
    private final int               WIDGET_ID_BTN_NEW			   = 9;
    private final int               WIDGET_ID_BTN_ADVICE          = 10;
    /**
     * Group count returned by the adapter; getGroupData handles positions 0 to 4.
     */
    private final int               LISTNUM                       = 5;                                               // Listnum为分类项
    private HFButtonWidget          mBtnSubmit                    = null;
    private HFEditWidget            mEditWidgetLink               = null;
    private HFEditWidget            mEditWidgetError              = null;
    private EditText                mEditLink                     = null;
    private EditText                mEditError                    = null;
    /**
     * Rebuilt on every submit by getCheckBtnInfo and filled with the visible label text of the
     * selected buttons, not with IDs.
     */
    private List<String>            userSelectItem                = new ArrayList<String>();
    private Button                  mBtnNotLocation               = null;
    private Button                  mBtnNotFind                   = null;
    private Button                  mBtnUnstable                  = null;
    private Button                  mBtnNotNice                   = null;
    private Button                  mBtnFunction                  = null;
    private Button                  mBtnNotUse                    = null;
    private TranslateAnimation      switchAnim;
    private TranslateAnimation      switchBackAnim;
    private boolean                 isCancel;
    /**
     * Each flag mirrors the selected state of one category button: the click listener toggles it
     * and checkSubmit reads it.
     */
    private boolean                 mflagNotLocation              = false;
    private boolean                 mflagNotFind                  = false;
    private boolean                 mflagUnstable                 = false;
    private boolean                 mflagNotNice                  = false;
    private boolean                 mflagFunction                 = false;
    private boolean                 mflagNotUse                   = false;
    
    /**
     * Maximum description length, shown as the denominator of the counter label, e.g. "42/300".
     */
    private int                     mCount                        = 300;
    private HFLabelWidget mLblNum = null;                               // 显示输入字数的lable
    /** 控件点击事件 **/
    private HMIOnCtrlClickListener mListener                      = new HMIOnCtrlClickListener();

    /** 列表适配器 **/
    private HMIListAdapter          mAdapter                      = new HMIListAdapter();
    private int                     curLay                        = 0;
    
    public CldModeE91(){}
    @Override
    protected String getModeName() {
        return "E91.lay";
    }

    @Override
    protected boolean onInit() {
    	// The soft input mode is adjusted before the controls are bound; onResume, onReEnter and
    	// initLayers do the same.
    	CldFeedbackUtils.adjustSoftInputMode(getActivity());
        initControls();
        CldLog.d("E91","root view = view "+ (getRootView() == getView()));
        return super.onInit();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    protected boolean initControls() {
        // mList is inherited; the adapter is attached only if the layout has a "ListOffer" widget.
        mList = (HFExpandableListWidget) findWidgetByName("ListOffer");

        if (mList != null) {        	
            mList.setAdapter(mAdapter);
        }
        
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        bindControl(WIDGET_ID_BTN_NEW, "btnNew", mListener, true, true);
        
        bindControl(WIDGET_ID_BTN_NOTLOCATION, "btnNotAllowed", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTFIND, "btnNotFound", mListener, true, true);
        bindControl(WIDGET_ID_BTN_UNSTABLE, "btnUnstable", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTNICE, "btnNotBeautiful", mListener, true, true);
        bindControl(WIDGET_ID_BTN_FUNCTION, "btnFunction", mListener, true, true);
        bindControl(WIDGET_ID_BTN_NOTUSE, "btnNotUse", mListener, true, true);
        bindControl(WIDGET_ID_BTN_ADVICE, "btnAdvice", mListener, true, false);
        
        // The submit widget itself is kept so that checkSubmit can enable or disable it.
        mBtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        
        // The underlying Android Buttons are cached so that their selected state and label text
        // can be read later in getCheckBtnInfo.
        mBtnNotLocation = (Button) getButton(WIDGET_ID_BTN_NOTLOCATION).getObject();
        mBtnNotFind = (Button) getButton(WIDGET_ID_BTN_NOTFIND).getObject();
        mBtnUnstable = (Button) getButton(WIDGET_ID_BTN_UNSTABLE).getObject();
        mBtnNotNice = (Button)getButton(WIDGET_ID_BTN_NOTNICE).getObject();
        mBtnFunction = (Button) getButton(WIDGET_ID_BTN_FUNCTION).getObject();
        mBtnNotUse = (Button) getButton(WIDGET_ID_BTN_NOTUSE).getObject();
        
        ((Button) getButton(WIDGET_ID_BTN_ADVICE).getObject()).setTextColor(0xFF00C670);
        
        return true;
    }
    
    /**
     * 提交按钮状态控制
     */
    private void checkSubmit() {
        // Submit is enabled when the description has any text or at least one category is flagged.
        // With empty text and only mflagUnstable set it is enabled; with empty text and no flags
        // it is disabled.
        if (mEditError.length()!=0 || mflagFunction || mflagNotFind || mflagNotLocation || mflagNotNice || mflagNotUse || mflagUnstable) {
        	mBtnSubmit.setEnabled(true);
        } else {
        	mBtnSubmit.setEnabled(false);
        }
    }
    
    /**
     * 获取拍照图片保存路径
     */
    protected String getPhotoFileName() {
        // The path ends up as the app parameter directory with a guaranteed trailing slash,
        // followed by "cache/camera/".
        String path = CldNaviCtx.getAppParamFilePath();
        if(!path.endsWith("/")) {
            path = path + "/";
        }
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg with
        // one-second resolution; two calls within the same second yield the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		String filename = dateFormat.format(date) + ".jpg";
		String photoPath = path+"cache/camera/";
		File photoCacheDir = new File(photoPath);
		// The directory is created if it is missing, and the result of mkdirs is not checked.
		if (!photoCacheDir.exists())
		    photoCacheDir.mkdirs();
		return photoPath+filename;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eea) {
        // 返回键抬起时回到地图界面
        if (eea.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = eea.getKeyEventArgs();
            // Key code 4 is Android's back key. Consuming it returns true; every other event
            // returns false so it can be handled elsewhere.
            if (keyEvent.keyCode == 4 && eea.eventSubtype == 2) {
                HFModesManager.returnToMode("M");
                return true;
            }
        }
        return false;
    }

    /**
     * 通过id查找已经选择的Btn内容
     */
    private void getCheckBtnInfo() {
        // 用户反馈的问题list重置
    	userSelectItem.clear();

    	// The order of these checks fixes the order in which labels appear in userSelectItem.
    	if(mBtnFunction.isSelected()){
    		// 功能太少
    		userSelectItem.add(mBtnFunction.getText().toString());
    	}
    	
    	if(mBtnNotFind.isSelected()){
    		// 找不到地点
    		userSelectItem.add(mBtnNotFind.getText().toString());
    	}
    	
    	if(mBtnNotLocation.isSelected()){
    		// 定位不准
    		userSelectItem.add(mBtnNotLocation.getText().toString());
    	}
    	
    	if(mBtnNotNice.isSelected()){
    		// 界面不好看
    		userSelectItem.add(mBtnNotNice.getText().toString());
    	}
    	
    	if(mBtnNotUse.isSelected()){
    		// 不会使用
    		userSelectItem.add(mBtnNotUse.getText().toString());
    	}
    	
    	if(mBtnUnstable.isSelected()){
    		// 软件运行不稳定
    		userSelectItem.add(mBtnUnstable.getText().toString());
    	}
    }

    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
        	Intent intent = new Intent();
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN :     //返回地图界面
                	CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnToMode("M");
                    break;
                case WIDGET_ID_BTN_NOTLOCATION :
                	// The ternary is a plain negation. The button's selected state is then synced
                	// to the flag, and submit availability is re-evaluated.
                	mflagNotLocation=(!mflagNotLocation)?true:false;
                	mBtnNotLocation.setSelected(mflagNotLocation);
                	checkSubmit();
        			CldLog.p("checkSubmit---"+ "定位不准"+mflagNotLocation);
                	break;
                case WIDGET_ID_BTN_NOTFIND :
                	mflagNotFind=(!mflagNotFind)?true:false;
                	mBtnNotFind.setSelected(mflagNotFind);
                	checkSubmit();
        			CldLog.p("checkSubmit---"+ "找不到地点"+mflagNotFind);
                	break;
                case WIDGET_ID_BTN_UNSTABLE :
                	mflagUnstable=(!mflagUnstable)?true:false;
                	mBtnUnstable.setSelected(mflagUnstable);
                	checkSubmit();
        			CldLog.p("checkSubmit---"+ "软件运行不稳定"+mflagUnstable);
                	break;
                case WIDGET_ID_BTN_NOTNICE :
                	mflagNotNice=(!mflagNotNice)?true:false;
                	mBtnNotNice.setSelected(mflagNotNice);
                	checkSubmit();
        			CldLog.p("checkSubmit---"+ "界面不好看"+mflagNotNice);
                	break;
                case WIDGET_ID_BTN_FUNCTION :
                	mflagFunction=(!mflagFunction)?true:false;
                	mBtnFunction.setSelected(mflagFunction);
                	checkSubmit();
        			CldLog.p("checkSubmit---"+ "功能太少"+mflagFunction);
                	break;
                case WIDGET_ID_BTN_NOTUSE :
                	mflagNotUse=(!mflagNotUse)?true:false;
                	mBtnNotUse.setSelected(mflagNotUse);
                	checkSubmit();
        			CldLog.p("checkSubmit---"+ "不会使用"+mflagNotUse);
                	break;
                case WIDGET_ID_BTN_SUBMIT :             // 用户提交反馈
                	// 收起软键盘
                	CldInputMethodHelper.hideSoftInput(getActivity());
                	
            		// The description stays empty if adapter group 0 has not created the editor
            		// yet; the contact likewise falls back to an empty string.
            		String description="";
            		if(mEditError == null) {
            			
            		}
            		else {
            			description=mEditError.getText().toString();   
            		}
                	String contactWay;
                	if(mEditLink == null) {
                		contactWay = "";
            		}
                	else {
                		contactWay = mEditLink.getText().toString();
                	}
                	// The selection is gathered from the buttons' isSelected state, which the
                	// toggle cases keep equal to the flags.
                	getCheckBtnInfo();
                	// Feedback is sent only when the contact check passes; otherwise nothing is
                	// submitted and the screen stays open.
                	boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true );
                	
                	if(isValid_Link) {
                    	CldFeedbackUtils.submitFeedback_AppFeedback(1, description, userSelectItem, contactWay, imgPath);
                	}
            		
                	break;
                case WIDGET_ID_BTN_NEW:
        				// The POI spec is cleared before the E9 mode is created.
        				CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
                		HFModesManager.createMode(CldModeE9.class);
       			 break;
                default :
                    break;
            }

            // Every click, including IDs this switch does not handle, is also forwarded to the
            // inherited onCtrlClick.
            onCtrlClick(widget);
        }
    };
    
    @Override
	public void onResume() { 
    	CldFeedbackUtils.adjustSoftInputMode(getActivity());
		super.onResume();
	}
    
    @Override
    protected boolean onReEnter() {
    	CldFeedbackUtils.adjustSoftInputMode(getActivity());
    	return super.onReEnter();
    }
    
	@Override
	protected boolean initLayers(){
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
    	// The soft input mode is adjusted, and false is returned.
    	return false;
	};
    
	@Override
	protected boolean refreshList() {
       // The image items are rebuilt only when the inherited layerImgs layer exists, with true
       // reported in that case.
       if(layerImgs != null){
       	 String strTips = getString(R.string.feedback_image_tips_other);
       	 setupImageItem(layerImgs,mListener,strTips);
        return true;
       }
       return false;
	}
	
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
        public int getGroupCount() {
            // Five fixed groups and no children, so the list works as a vertical stack of form
            // sections.
            return LISTNUM;
        }

 		@Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

		@Override
        public View getGroupData(int groupPosition, View convertView) {
			 // Every time a group view is built, the keyboard is set to start hidden and pan the
			 // window, overriding the earlier adjustment.
			 getActivity().getWindow().setSoftInputMode(
	            		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	            		| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	         HFLayerWidget layer =  (HFLayerWidget) convertView;
	         // FOCUS_AFTER_DESCENDANTS lets the editors inside a group take focus before the layer
	         // itself.
	         layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS); //0x40000
	         switch (groupPosition) {	        
	             case 0:
	            	 // Group 0 holds the description editor. It is looked up again whenever this
	            	 // group view is built, while the counter label is looked up only until it is
	            	 // first found.
	            	 mEditWidgetError = (HFEditWidget) CldModeUtils
	                         .findWidgetByName(layer, "edtEditor_ML");
	             	if(mEditWidgetError != null){
		        	 	mEditError = (EditText)mEditWidgetError.getObject();
		        	 	mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
		        	 	if (mEditError != null) {
	                          //设置提示信息
		        	 		mEditError.setHint("您遇到什么问题啦，或者有什么功能建议吗？欢迎提给我们，谢谢！");
		        	 		mEditError.setSingleLine(false);
		        	 		// The text listener attached here keeps the character counter and the
		        	 		// submit button current while the user types.
		        	 		CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
		        	 		
	                     }
		        	}
	             	if (mLblNum == null) {
	                     mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(
	                             layer, "lblPages");
	                     if (mLblNum != null) {
	                         mLblNum.setText("0/"+mCount);
	                     }
	                 }
	                 break;
	             case 1:
	                 break;
	             case 2: {
	            	 	String strTips = getString(R.string.feedback_image_tips_other);
		                 // Group 2 holds the image attachment items, set up with the shared click
		                 // listener and a tips string.
		                 setupImageItem(layer,mListener,strTips);
	                 break;
	             }
	             case 3:
		             	break;
	             case 4:           	            
	            	 // Group 4 holds the contact editor, which shares the focus listener and gets
	            	 // its own text listener.
	            	 mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
	            	if(mEditWidgetLink != null){
		            	mEditLink = (EditText) mEditWidgetLink.getObject();
		  				mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
	            		CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
	            	}
	            	 break;
	         }
	         return convertView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
		// No child views exist, since getChildCount is always 0.
		return null;
		}
		
    }
    // 控制文档输入 监听
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
        @Override
        public void onTextChange(EditText editText) {
            // Updates are ignored once the fragment is no longer attached to its activity.
            if (!isAdded()) {
                return;
            }
             // Only the description updates the counter: a length of 0 shows "0/300", 42 shows
             // "42/300" and 350 shows "350/300". The first branch writes to mLblNum without a null
             // check.
             if (editText.equals(mEditError)) {
                 if (mEditError.length() <= mCount) {
                     if (mEditError.length() == 0) {
                         mLblNum.setText("0/"+mCount);
                     } else {
                         mLblNum.setText(mEditError.length() + "/"+mCount);
                     }
                 }
                
                 if (mEditError.length() > mCount) {
                     if (mLblNum != null) {
                         mLblNum.setText(mEditError.length() + "/"+mCount);
                     }
                 }
             }

            // Runs for both editors, so changes in the contact field also re-evaluate submit.
            checkSubmit();
			}
		
		@Override
		public boolean isInputValid(EditText editText, String newInput) {
			 boolean hasEmojiChar = CldFeedbackUtils.hasEmojiCharacter(newInput);				

			 // Input containing emoji is rejected only for the description; any other editor
			 // accepts it as far as this check goes.
			 if(( editText == mEditError && !hasEmojiChar) || editText != mEditError ) {//emoji 表情不输入。
				return true;
			 }
			 else {
				return false;
			 }

		}
    }
}
