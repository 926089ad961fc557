/*
 * Shows a feedback form inside the "M32.lay" layout. The form has six preset issue toggles, a
 * multi-line description field that counts characters, and a contact field. The description and
 * contact fields belong to groups of an expandable list, so their fields stay null until
 * HMIListAdapter builds groups 0 and 2. Each toggle keeps a boolean flag in step with its button's
 * selected state. The toggle handlers, checkSubmit and the text listener read these flags and the
 * description text to enable or disable the submit button. On submit, the handler collects the
 * labels of the selected buttons and the text of both fields, and sends feedback only when the
 * contact check passes.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈界面
 *
 *
 */
public class CldModeE92 extends BaseHFModeFragment {

	/**
	 * Widget IDs run in sequence from 1, each one more than the last: RETURN=1, SUBMIT=2,
	 * NOTLOCATION=9, NOTFIND=10, UNSTABLE=11, NOTNICE=12, FUNCTION=13, NOTUSE=14, NEW=15.
	 * Inserting a constant in the middle shifts every later ID. They are final with constant
	 * initializers, so they can be used as case labels in the click switch.
	 */
	private final int    WIDGET_ID_BTN_RETURN       = 1;							// 导航反馈页面返回按钮单击事件
	private final int    WIDGET_ID_BTN_SUBMIT       = WIDGET_ID_BTN_RETURN + 1;												// 导航反馈页面提交事件ID<br>
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_SUBMITPIC1   = WIDGET_ID_BTN_SUBMIT + 1;     		   		// 插入图片事件号
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_SUBMITPIC2   = WIDGET_ID_BTN_SUBMITPIC1 + 1; 					// 插入图片事件
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_SUBMITPIC3   = WIDGET_ID_BTN_SUBMITPIC2 + 1; 					// 插入图片事件号
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_DELETEPIC1   = WIDGET_ID_BTN_SUBMITPIC3 + 1; 					// 删除图片事件号
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_DELETEPIC2   = WIDGET_ID_BTN_DELETEPIC1 + 1; 					// 删除图片事件号
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_DELETEPIC3   = WIDGET_ID_BTN_DELETEPIC2 + 1; 					// 删除图片事件号
	private final int    WIDGET_ID_BTN_NOTLOCATION  = WIDGET_ID_BTN_DELETEPIC3 + 1; 					// 无法定位事件号
	private final int    WIDGET_ID_BTN_NOTFIND      = WIDGET_ID_BTN_NOTLOCATION   + 1;     		   	// 找不到路引事件号
	private final int    WIDGET_ID_BTN_UNSTABLE     = WIDGET_ID_BTN_NOTFIND   + 1; 					// 偶尔有延迟事件号
	private final int    WIDGET_ID_BTN_NOTNICE      = WIDGET_ID_BTN_UNSTABLE   + 1; 					// 界面不美观事件号
	private final int    WIDGET_ID_BTN_FUNCTION     = WIDGET_ID_BTN_NOTNICE   + 1; 					// 功能太少事件号
	private final int    WIDGET_ID_BTN_NOTUSE       = WIDGET_ID_BTN_FUNCTION    + 1; 					// 无法使用事件号
	private final int    WIDGET_ID_BTN_NEW          = WIDGET_ID_BTN_NOTUSE    + 1; 					// 及时更新最新事件号
	@SuppressWarnings("unused")
	private final int    WIDGET_ID_BTN_ADVICE       = WIDGET_ID_BTN_NEW   + 1; 					// 位置建议事件号
	/**
	 * Group count reported by the adapter; only groups 0 and 2 get set up in getGroupData, and
	 * group 1 is returned as it is.
	 */
	private final int    LISTNUM                    = 3;                                              // ListView布局页数
	private HFExpandableListWidget mList                      = null;
	private HFButtonWidget         mBtnSubmit                 = null;                                          // 提交按钮
	/**
	 * These edit widgets and their EditTexts are assigned by the adapter when it renders groups 0
	 * and 2, not in initControls.
	 */
	private HFEditWidget           mEditWidgetLink            = null;
	private HFEditWidget           mEditWidgetError           = null;
	private EditText               mEditLink                  = null;
	private EditText               mEditError                 = null;
	/**
	 * Rebuilt from the selected toggle buttons on each submit and passed as the list of chosen
	 * issues.
	 */
	private List<String> userSelectItem = new ArrayList<String>();
	/**
	 * Raw Button views taken from the bound widgets in initControls; their selected state and text
	 * are toggled directly.
	 */
	private Button                 mBtnNotLocation            = null;
	private Button                 mBtnNotFind                = null;
	private Button                 mBtnUnstable               = null;
	private Button                 mBtnNotNice                = null;
	private Button                 mBtnFunction               = null;
	private Button                 mBtnNotUse                 = null;
	/**
	 * Each flag matches the selected state of its button, and the flags are read to decide whether
	 * submit may stay enabled.
	 */
	private boolean                mflagNotLocation           = false;
	private boolean                mflagNotFind               = false;
	private boolean                mflagUnstable              = false;
	private boolean                mflagNotNice               = false;
	private boolean                mflagFunction              = false;
	private boolean                mflagNotUse                = false;
	/**
	 * Limit shown in the counter label as "n/300"; the label still shows the length when it goes
	 * past the limit.
	 */
	private int mCount = 300;   // 页面可输入的最多文字数
	private HFLabelWidget mLblNum = null;   // 页面显示已输入文字数的label控件
	private boolean isCancel;
	
	
	/**
	 * One listener shared by all bound controls; it dispatches on widget ID.
	 */
	private HMIOnCtrlClickListener mListener  = new HMIOnCtrlClickListener();
	private HMIListAdapter         mAdapter   = new HMIListAdapter();
	
	
	@Override
	protected String getModeName() {
		return "M32.lay";
	}
	
	@Override
	protected boolean onInit() {

		// Pans the window so a focused field stays visible above the keyboard, and keeps the
		// keyboard hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initControls();
		return super.onInit();
	}
	
	@Override
	protected boolean initControls() {
		
		// Attaching the adapter makes the list build its groups through HMIListAdapter, which is
		// where the edit fields and counter label get assigned.
		mList = (HFExpandableListWidget)findWidgetByName("ListOffer");
		if (mList != null){
			mList.setAdapter(mAdapter);

		}
		bindControl(WIDGET_ID_BTN_RETURN,          "btnLeft",        mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT ,         "btnSubmit",      mListener, true, false);
		bindControl(WIDGET_ID_BTN_NOTLOCATION,     "btnNotAllowed",  mListener, true, true);   //可点击
		bindControl(WIDGET_ID_BTN_NOTFIND,         "btnNotFound",    mListener, true, true);
		bindControl(WIDGET_ID_BTN_UNSTABLE,        "btnUnstable",    mListener, true, true);
		bindControl(WIDGET_ID_BTN_NOTNICE,         "btnNotBeautiful",mListener, true, true);
		bindControl(WIDGET_ID_BTN_FUNCTION,        "btnFunction",    mListener, true, true);
		bindControl(WIDGET_ID_BTN_NOTUSE,          "btnNotUse",      mListener, true, true);
		// These lookups come after the bindControl calls that register the same IDs.
		mBtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		mBtnNotLocation = (Button)getButton(WIDGET_ID_BTN_NOTLOCATION).getObject();
		mBtnNotFind = (Button)getButton(WIDGET_ID_BTN_NOTFIND).getObject();
		mBtnUnstable = (Button)getButton(WIDGET_ID_BTN_UNSTABLE).getObject();
		mBtnNotNice = (Button)getButton(WIDGET_ID_BTN_NOTNICE).getObject();
		mBtnFunction = (Button)getButton(WIDGET_ID_BTN_FUNCTION).getObject();
		mBtnNotUse = (Button)getButton(WIDGET_ID_BTN_NOTUSE).getObject();
		
	
		return true;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The root view is captured before removeAllViews detaches it, because a view that still
		// has a parent cannot be added to the ScrollView.
		ViewGroup vp = (ViewGroup) view;
		vp.setBackgroundColor(Color.parseColor("#F5F5F5"));
		View contentRootView = getRootView();
		vp.removeAllViews();
		
		// 将页面内容包进ScrollView，使其可滚动
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(contentRootView);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		vp.addView(scrollView, params);

	}


	// 用户选中的每一个反馈项的信息获取
	private void getCheckBtnInfo() {

		// Cleared first so that repeated submits do not pile up duplicate entries.
		userSelectItem.clear();
		
		// Items are gathered in this fixed order, not in ID order. The text read here is the
		// selected form built from feedback_btn_text, because selecting a button replaces its
		// label.
		if (mBtnFunction.isSelected()) {
			userSelectItem.add(mBtnFunction.getText().toString());
		}
		if (mBtnNotFind.isSelected()) {
			userSelectItem.add(mBtnNotFind.getText().toString());
		}
		if (mBtnNotLocation.isSelected()) {
			userSelectItem.add(mBtnNotLocation.getText().toString());
		}
		if (mBtnNotNice.isSelected()) {
			userSelectItem.add(mBtnNotNice.getText().toString());
		}
		if (mBtnNotUse.isSelected()) {
			userSelectItem.add(mBtnNotUse.getText().toString());
		}
		if (mBtnUnstable.isSelected()) {
			userSelectItem.add(mBtnUnstable.getText().toString());
		}

	}
	
	
	/**
	 * Only ever disables submit, and only when the trimmed description is empty and every flag is
	 * false. With the description "abc", removing the last toggle leaves submit enabled. Enabling
	 * is done by the toggle handlers and the text listener.
	 */
	private void checkSubmit() {
		if (TextUtils.isEmpty(mEditError.getText().toString().trim()) &&
				!mflagFunction && !mflagNotFind && !mflagNotLocation && !mflagNotNice && !mflagNotUse && !mflagUnstable) {
			mBtnSubmit.setEnabled(false);
		}
	}

	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:			
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnToMode("M");		
				break;
			case WIDGET_ID_BTN_SUBMIT:
			{
				CldInputMethodHelper.hideSoftInput(getActivity());
				// Null checks fall back to "" when the adapter has not yet built the groups that
				// hold these fields.
				String desp = (mEditError == null ? "" : mEditError.getText().toString());
				String contactInfo = (mEditLink == null ? "" : mEditLink.getText().toString());
				// Fills userSelectItem before it is passed to the submit call below.
				getCheckBtnInfo();
				// Feedback is sent only when this contact check returns true; otherwise nothing is
				// submitted here.
				boolean isMobile = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

				if (isMobile){
					CldFeedbackUtils.submitFeedback_AppFeedback(1, desp, userSelectItem, contactInfo, null);
				}
				break;
			}
			case WIDGET_ID_BTN_NOTLOCATION:
				// Each toggle case follows the same pattern. Turning on sets the flag, enables
				// submit, selects the button and wraps its label. Turning off clears the flag
				// before calling checkSubmit, so checkSubmit sees the new state; calling it first
				// would leave submit enabled.
				if (!mflagNotLocation) {
					mflagNotLocation = true;
					mBtnSubmit.setEnabled(true);
					mBtnNotLocation.setSelected(true);
					mBtnNotLocation.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_not_location)));
					
				}else {
					mflagNotLocation = false;
					checkSubmit();
					mBtnNotLocation.setSelected(false);
					mBtnNotLocation.setText(getString(R.string.feedback_not_location));
				}
				break;
			case WIDGET_ID_BTN_NOTFIND:
				if (!mflagNotFind) {
					mflagNotFind = true;
					mBtnSubmit.setEnabled(true);
					mBtnNotFind.setSelected(true);
					mBtnNotFind.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_cant_find)));
				}else {
					mflagNotFind = false;
					checkSubmit();
					mBtnNotFind.setSelected(false);
					mBtnNotFind.setText(getString(R.string.feedback_cant_find));
				}
				break;
			case WIDGET_ID_BTN_UNSTABLE:
				if (!mflagUnstable) {
					mflagUnstable = true;
					mBtnSubmit.setEnabled(true);
					mBtnUnstable.setSelected(true);
					mBtnUnstable.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_not_stable)));
				}else {
					mflagUnstable = false;
					checkSubmit();
					mBtnUnstable.setSelected(false);
					mBtnUnstable.setText(getString(R.string.feedback_not_stable));
				}
								
				break;
			case WIDGET_ID_BTN_NOTNICE:
				if (!mflagNotNice) {
					mflagNotNice = true;
					mBtnSubmit.setEnabled(true);
					mBtnNotNice.setSelected(true);	
					mBtnNotNice.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_not_nice)));
				}else {
					mflagNotNice = false;
					checkSubmit();
					mBtnNotNice.setSelected(false);	
					mBtnNotNice.setText(getString(R.string.feedback_not_nice));
				}
				break;
			case WIDGET_ID_BTN_FUNCTION:
				if (!mflagFunction) {
					mflagFunction = true;
					mBtnSubmit.setEnabled(true);
					mBtnFunction.setSelected(true);
					mBtnFunction.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_less_function)));
				}else {
					mflagFunction = false;
					checkSubmit();
					mBtnFunction.setSelected(false);	
					mBtnFunction.setText(getString(R.string.feedback_less_function));
				}				
				break;
			case WIDGET_ID_BTN_NOTUSE:
				if (!mflagNotUse) {
					mflagNotUse = true;
					mBtnSubmit.setEnabled(true);
					mBtnNotUse.setSelected(true);
					mBtnNotUse.setText(getString(R.string.feedback_btn_text, getString(R.string.feedback_cant_use)));
				}else {
					mflagNotUse = false;
					checkSubmit();
					mBtnNotUse.setSelected(false);
					mBtnNotUse.setSelected(false);
					mBtnNotUse.setText(getString(R.string.feedback_cant_use));
				}			
								
				break;
			case WIDGET_ID_BTN_NEW:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();				
				break;			
			default:
				break;
			}
		}
	}
	
	
	// 列表适配器，提供三个分组布局
		protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
			@Override
			public int getGroupCount() {
				return LISTNUM; // list项数
			}
			
			@Override
			public View getGroupData(int groupIndex, View listItem) {
				HFLayerWidget lay = (HFLayerWidget) listItem;
				// Lets the edit fields inside the layer take focus ahead of the layer itself.
				lay.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				switch (groupIndex) {
				
				case 0:// 列表第一项，用来实现用户输入反馈内容
					// Runs again whenever the list renders group 0, so the fields always point at
					// the most recently built view.
					mEditWidgetError = (HFEditWidget)CldModeUtils.findWidgetByName(lay, "edtEditor_ML");
					if(mEditWidgetError != null){
						CldLog.d("E12", "mEditWidgetError != null");
						mEditError = (EditText) mEditWidgetError.getObject();
						if (mEditError != null) {
							CldLog.d("E12", "mEditError != null");
							mEditError.setHint("\u60a8\u9047\u5230\u4ec0\u4e48\u95ee\u9898\u5566\uff0c\u6216\u8005\u6709\u4ec0\u4e48\u529f\u80fd\u5efa\u8bae\u5417\uff1f\u6b22\u8fce\u63d0\u7ed9\u6211\u4eec\uff0c\u8c22\u8c22\uff01");
							mEditError.setSingleLine(false);
							// Connects the description field to MyOnTextChangeListener, which
							// drives both the counter and the submit state.
							CldFeedbackUtils.checkValid_RealTime(
									5, mEditError,
									new MyOnTextChangeListener());
						}else {
							CldLog.d("E12", "mEditError == null");
						}
					}else {
						CldLog.d("E12", "mEditWidgetError == null");
					}
					// The counter label is looked up only once; after the first lookup finds it,
					// it keeps that view and its initial text "0/300".
					if (mLblNum == null) {
						mLblNum = (HFLabelWidget)(CldModeUtils.findWidgetByName(lay, "lblPages"));
						if (mLblNum != null) {
							mLblNum.setText("0/" + mCount);
						}
					}
					
					
					CldLog.d("getGroupData", "wenti" + groupIndex);
					break;
				case 2://列表第三项，用来实现用户留下联系方式
					// Group 2 holds the contact field that the submit handler reads.
					mEditWidgetLink = (HFEditWidget)CldModeUtils.findWidgetByName(lay, "edtNumber");
					if (mEditWidgetLink != null) {
						mEditLink = (EditText) mEditWidgetLink.getObject();
						if (mEditLink != null) {
							mEditLink.setHint("\u7535\u8bdd/\u90ae\u7bb1/QQ");
						}
					}
					
					CldLog.d("getGroupData", "dianhua"+groupIndex);
					break;
				default:
					break;
				}
				return lay;
			}
			
			@Override
			public int getChildCount(int groupIndex) {
				// No children, so getChildData has no valid index and returns null.
				return 0;
			}
			
			@Override
			public View getChildData(int groupIndex, int childIndex, View opView) {
				return null;
			}
		}
		
		
		/**
		 * Watches the description field, updating the character counter and the submit state on
		 * each change.
		 */
		class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

			@Override
			public void onTextChange(EditText editText) {
				// Skips all work when the fragment is not attached, so views are not touched after
				// it is removed.
				if (isAdded()) {
					if (editText.equals(mEditError)) {
						// Examples: length 0 shows "0/300", 120 shows "120/300", and 350 shows
						// "350/300" through the branch below.
						if (mEditError.length() <= mCount) {
							if (mEditError.length() == 0) {
								mLblNum.setText("0/" + mCount);
							}else {
								mLblNum.setText(mEditError.length() + "/" + mCount);
							}
						}
						if (mEditError.length() > mCount && mLblNum != null) {							
							mLblNum.setText(mEditError.length() + "/" +mCount);
						}
					}
					
					// Non-blank trimmed text enables submit. Blank text with no toggle selected
					// disables it. Blank text with any toggle selected leaves it as it is. This
					// runs whichever field triggered the change.
					if (!TextUtils.isEmpty(mEditError.getText().toString().trim())) {
						mBtnSubmit.setEnabled(true);
					}else if (!mflagFunction && !mflagNotFind && !mflagNotLocation && !mflagNotNice && !mflagNotUse && !mflagUnstable) {
						mBtnSubmit.setEnabled(false);
					}
				}
				
			}

			@Override
			public boolean isInputValid(EditText editText, String input) {
				// The description field accepts any input; any other field rejects input that
				// contains an emoji character.
				final boolean emoji = CldFeedbackUtils.hasEmojiCharacter(input);
                if (editText == mEditError || !emoji) {

                    return true;
                }else {
					return false;
				}
			}

		}	
	

		@Override
		protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpargs) {
			// 按键事件：返回键抬起时回到主界面
			if(hpargs.eventType == 1) {
				HPWidgetEvent.HPWidgetKeyArgument mKey = hpargs.getKeyEventArgs();
				if(mKey.keyCode == 4 && hpargs.eventSubtype == 2) {
					HFModesManager.returnToMode("M");
					return true;
				}
			}
			return false;
		}
		@Override
		protected boolean initLayers() {
			return false;
		}
}
