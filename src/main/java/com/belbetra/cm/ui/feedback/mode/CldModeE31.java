/*
 * Shows a feedback form for correcting a wrong name, built as a six-row list: row 0 shows the old
 * name struck through and read-only, row 1 takes the new name, row 3 holds the photo item and row
 * 5 a link field. During onInit the launching intent and the feedback manager's POI supply the
 * state, and only then are the list and buttons bound. The text listeners attached to the name and
 * link fields call checkSubmitStatus, which enables submit only once the required names are
 * filled. On submit the fields are validated and sent as a road or a station report, chosen by the
 * parent type of the feedback type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeE31 extends CldModeBaseE {
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_SUBMIT = 2;
	private final int LISTNUM = 6;
	private HFButtonWidget mbtnSubmit = null;
	private HFLabelWidget mLblTitle;
	private HFEditWidget mEditWidgetOldName = null;
	private HFEditWidget mEditWidgetNewName = null;
	private HFEditWidget mEditWidgetLink = null;
	private EditText mEditOldName = null;
	private EditText mEditNewName = null;
	private EditText mEditLink = null;
	private String mFeedbackKey = "";
	private String mFeedbackId = "";
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	private HPRoutePlanAPI.HPRPPosition mReturnRPPoint;
	private int mFeedbackType = -1;
	private String modeName = "";
	private int mAddPhotoNum = 0;
	/**
	 * Field initializers run in order, so this copies the value mAddPhotoNum holds at that point,
	 * which is 0.
	 */
	private int mAddPhotoFlag = mAddPhotoNum;
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private HMIListAdapter mAdapter = new HMIListAdapter();
	private String photoPath = null;
	private Uri uri = null;
	
	@Override
	protected String getModeName() {
		return "E31.lay";
	}
	
	@Override
	protected boolean onInit() {
		// Keeps the keyboard hidden on entry, and pans the window rather than resizing it so a
		// focused field stays visible.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Must run before initControls, which reads modeName to choose the title.
		getIntentData();
		initControls();
		return super.onInit();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null for a missing extra, so a missing key or id replaces the
			// "" defaults with null.
			String feedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackKey = feedbackKey;
			String feedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackId = feedbackId;
			int feedbackType = intent.getIntExtra("tag_feedback_type", -1);
			mFeedbackType = feedbackType;
			String modeName = intent.getStringExtra("tag_feedback_modename");
			this.modeName = modeName;
		}
		// Read even when there is no intent, so the POI always comes from the feedback manager's
		// current state.
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey + "-mFeedbackId-" + mFeedbackId);
	}
	
	@Override
	protected boolean initControls() {
		mList = (HFExpandableListWidget) findWidgetByName("ListRoad");
		if (mList != null) {
			mList.setAdapter(mAdapter);
		}
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener,
				 true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener,
				 true, false);
		mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		mLblTitle = (HFLabelWidget) findWidgetByName("lblTitle");
		// A launch whose modename extra is "E63" gets a fixed title instead of the layout's own.
		if ("E63".equals(modeName)) {
			mLblTitle.setText("站点名称错误");
		}
		return true;
	}
	
	private void checkSubmitStatus() {
		boolean  mValidParam_oldName = false;
		// Parent types 5 and 7 never require the old name. For example, type 5 with an empty old
		// name and new name "X" still enables submit.
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if (parent_type == 5 || parent_type == 7) {
			mValidParam_oldName = true;
		} else {
			//旧站名必填
			if (mEditOldName == null) {
				mValidParam_oldName = false;
			} else {
				// length() counts every character, so a name of only spaces counts as filled.
				if (mEditOldName.length() > 0 ) {
					mValidParam_oldName = true;
				}
			}
		}
		boolean mValidParam_newName = false;
		//新站名必填
		if (mEditNewName == null) {
			mValidParam_newName = false;
		} else {
			if (mEditNewName.length() > 0 ) {
				mValidParam_newName = true;
			}
		}
		if (mValidParam_oldName && mValidParam_newName) {
			mbtnSubmit.setEnabled(true);
		} else {
			mbtnSubmit.setEnabled(false);
		}
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean refreshList() {
		boolean result = false;
		// Without the image layer nothing is set up and false is returned.
		if (layerImgs != null) {
			// Uses the same type-specific photo hint as row 3.
			super.setupImageItem(layerImgs, mListener, imageTips());
			result = true;
		}
		return result;
	}

	/**
	 * Parent type 7 gets the road hint, 5 the station hint, and every other type the generic hint.
	 */
	private String imageTips() {
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if (parent_type == 7) {
			return getString(R.string.feedback_image_tips_road);
		} else if (parent_type == 5) {
			return getString(R.string.feedback_image_tips_station);
		}
		return getString(R.string.feedback_image_tips_other);
	}
	
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		
		@Override
		public int getGroupCount() {
			// Rows 2 and 4 fall through to default below and get no setup.
			return LISTNUM;
		}
		
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}
		
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			final HFLayerWidget lay = (HFLayerWidget) listItem;
			// Lets the edit field inside the row take focus before the row layer itself.
			lay.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			switch (groupIndex) {
				case 0: {
					CldFeedbackUtils.addEmptyView(lay, getContext());
					mEditWidgetOldName = (HFEditWidget) CldModeUtils.findWidgetByName(lay, "edtText");
					if (mEditWidgetOldName != null) {
						mEditOldName = (EditText) mEditWidgetOldName.getObject();
						mEditOldName.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
						if (mEditOldName != null) {
							// The old name is prefilled from the feedback key and disabled, so the
							// user can see it but not change it.
							mEditOldName.setText(mFeedbackKey);
							mEditOldName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							mEditOldName.setEnabled(false);
							// Each change in this field reruns checkSubmitStatus through
							// MyOnTextChangeListener.
							CldFeedbackUtils.checkValid_RealTime(0, mEditOldName, new MyOnTextChangeListener());
						}
					}
				}
				break;
				case 1: {
					CldFeedbackUtils.addEmptyView(lay, getContext());
					mEditWidgetNewName = (HFEditWidget) CldModeUtils.findWidgetByName(lay, "edtText2");
					if (mEditWidgetNewName != null) {
						mEditNewName = (EditText) mEditWidgetNewName.getObject();
						mEditNewName.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
						if (mEditNewName != null) {
							mEditNewName.setHint("请输入正确名称");
							CldFeedbackUtils.checkValid_RealTime(0, mEditNewName, new MyOnTextChangeListener());
						}
					}
				}
				break;
				case 3:
					// Row 3 uses the same type-specific photo hint as refreshList.
					CldModeE31.super.setupImageItem(lay, mListener, imageTips());
					break;
				case 5: {
					CldFeedbackUtils.addEmptyView(lay, getContext());
					mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(lay, "edtNumber");
					if (mEditWidgetLink != null) {
						mEditLink = (EditText) mEditWidgetLink.getObject();
						mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
						// The link field uses check mode 3, while both name fields use mode 0.
						CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
					}
				}
				break;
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
	
	
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		
		@Override
		public void onClick(HFBaseWidget widget) {
			Intent i = new Intent();
			switch (widget.getId()) {
			case WIDGET_ID_BTN_SUBMIT:
			{
				//收起软键盘
				CldInputMethodHelper.hideSoftInput(getActivity());
				// Each value falls back to "" when its row was never built, so the submit path
				// works even if some rows never rendered.
				String linkinfo = mEditLink == null? "" : mEditLink.getText().toString();
				String description = "";
				String oldname = mEditOldName == null? "" : mEditOldName.getText().toString();
				String name = mEditNewName == null? "" : mEditNewName.getText().toString();
				// With no route-plan point the error point is sent as null.
				HPDefine.HPWPoint errorpoint = mReturnRPPoint == null? null : mReturnRPPoint.getPoint();
				HPDefine.HPWPoint initialpoint = null;
				// The initial point exists only when a POI is present and takes the POI's x and y.
				if (mPoiSpec != null) {
					initialpoint = new HPDefine.HPWPoint();
					initialpoint.x = mPoiSpec.getX();
					initialpoint.y = mPoiSpec.getY();
				}
				List<String> mRoadId = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
				// Nothing is submitted unless both the new name and the link pass validation.
				boolean isValid_Name =  CldFeedbackUtils.checkValid_Feedback_Name(mEditNewName, true);
				boolean isValid_Link =  CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

				if (isValid_Name && isValid_Link) {
					int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---" + parent_type);
					// Only parent types 7 and 5 submit; any other type does nothing on this
					// button.
					if (parent_type == 7) {
						// This local re-reads the POI from the manager and hides the field of the
						// same name within this branch.
						CldSearchSpec.CldPoiInfo mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
						// Old and new names travel as one string, for example old "A" and new "B"
						// give "A|B".
						String road_name = oldname + "|" + name;
						String poiid = mPoiSpec == null ? "" : mPoiSpec.uid;
						CldFeedbackUtils.submitFeedback_RoadDetails(mFeedbackType,description,linkinfo,road_name,poiid,initialpoint, imgPath);
					} else 	if (parent_type == 5) {
						String poiaddr = mPoiSpec == null ? "" : mPoiSpec.address;
						String road_name = oldname + "|" + name;
						String poiUid = mPoiSpec == null ? "" : mPoiSpec.uid;
						List<String> buslinename = new ArrayList<String>();
						// Station reports carry an empty bus-line list along with the POI address
						// and uid.
						CldFeedbackUtils.submitFeedback_StationDetails(mFeedbackType,description,linkinfo,buslinename,road_name,poiUid,poiaddr,errorpoint,initialpoint, imgPath);
					}
				}
			}
			break;
			case WIDGET_ID_BTN_RETURN:
				// Hides the keyboard before leaving so it does not stay open over the previous
				// mode.
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
			// Runs for every click after the switch, including return and unknown ids.
			onCtrlClick(widget);
		}
		
	}
	
	/**
	 * 文本变化时刷新旧名称删除线和提交按钮状态
	 */
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
		@Override
		public void onTextChange(EditText editText) {
			// Only acts while isAdded reports true, so a text change that arrives after the mode
			// is detached does nothing.
			if (isAdded()) {
				// Sets the strike-through again after each change whenever the old name is
				// non-empty.
				if (mEditOldName.length() > 0 ) {
					mEditOldName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				checkSubmitStatus();
			}
		}
		@Override
		public boolean isInputValid(EditText editText, final String newInput) {

			// Accepts every input, so this listener never blocks typing.
			return true;
		}


	}
	
	
}
