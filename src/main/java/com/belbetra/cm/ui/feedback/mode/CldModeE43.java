/*
 * Shows a feedback form for reporting a POI's status: the user picks one of four status buttons,
 * may write a description, attach images and give contact details, then submits. onInit fixes the
 * soft-input mode, reads the intent extras and the POI held by CldFeedbackMgr, then builds the
 * controls. The submit button stays disabled until a status is picked. HMIListAdapter binds the
 * status buttons, the description editor with its character counter, the image row and the contact
 * field into list rows. It stores them in fields that the click listener and the text watcher
 * later read.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

/**
 * POI 状态反馈（关闭了、移动了、找不到了、其它）
 */
public class CldModeE43 extends CldModeBaseE {
	/**
	 * Ids 3 to 6 are set on the status buttons by the adapter, so click dispatch can tell them
	 * apart; each maps to mType as id minus 2, e.g. WIDGET_ID_BTN_NOTFIND 5 gives type 3.
	 */
	private final int WIDGET_ID_BTN_RETURN = 0x01;//返回键
	private final int WIDGET_ID_BTN_SUBMIT = 0x02;//提交
	private final int WIDGET_ID_BTN_CLOSE = 0x03;//关闭了
	private final int WIDGET_ID_BTN_MOVE = 0x04;//移动了
	private final int WIDGET_ID_BTN_NOTFIND = 0x05;//找不到了
	private final int WIDGET_ID_BTN_OTHER = 0x06;//其它
	protected HFEditWidget editWidgetLink = null;
	protected HFEditWidget editWidgetError = null;
	protected EditText editLink = null;
	protected EditText editError = null;
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	/**
	 * Only group positions 1, 3, 5 and 7 get content in getGroupData; the other rows are returned
	 * unchanged.
	 */
	private final int LISTNUM = 8; // 总共有8项;
	private HFButtonWidget btnSubmit;
	private HFLabelWidget lblNum;
	private HFButtonWidget mBtnClose;
	private HFButtonWidget mBtnMove;
	private HFButtonWidget mBtnNotFind;
	private HFButtonWidget mBtnOther;
	private String mFeedbackId;
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	/**
	 * Upper bound shown in the description counter, e.g. "12/300".
	 */
	private int count = 300;
	/**
	 * 0 means no status chosen yet; clicks set it to 1 to 4, matching the button order used in
	 * getCheckButtonInfo.
	 */
	private int mType = 0; // 标记，用来区分 答案
	protected String mFeedbackKey = null;//反馈类型Key
	/**
	 * Stays -1 when the intent lacks the extra, and is passed on as the feedback type on submit.
	 */
	private int mFeedbackType = -1;

	@Override
	protected String getModeName() {
		return "E43.lay";
	}

	@Override
	protected boolean onInit() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Intent data is read before the controls are built.
		getIntentData();
		initControls();
		return super.onInit();
	}

	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
		}
		// The POI comes from the shared manager whatever the intent holds; it may be null, and
		// submit then falls back to empty strings and no initial point.
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
	}

	@Override
	protected boolean initControls() {

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mList = (HFExpandableListWidget) findWidgetByName("ListInexistence");
		if (mList != null) {
			mList.setAdapter(new HMIListAdapter());
		}
		// 返回
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft",
				mListener, true, true);
		// 提交
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer",
				mListener, true, true);

		// Submit is only enabled once a status button is clicked.
		btnSubmit = this.getButton(WIDGET_ID_BTN_SUBMIT);
		btnSubmit.setEnabled(false);
		return true;
	}

	/** 保存单选按钮选择 */
	private List<String> userSelectItem = new ArrayList<String>();

	/**
	 * 设置 单选框的选中状态
	 */

	private void getCheckButtonInfo(int type) {
		// The array order defines the type mapping: curPos = type - 1, so type 3 selects
		// mBtnNotFind at index 2 and deselects the rest. Null buttons are skipped, but submit is
		// still enabled.
		HFButtonWidget[] mBtns = { mBtnClose, mBtnMove, mBtnNotFind, mBtnOther };
		int curPos = type - 1;
		for (int i = 0, len = mBtns.length; i < len; i++) {
			HFButtonWidget mBtn = mBtns[i];
			if (mBtn != null) {
				if (curPos == i) {
					mBtn.setSelected(true);
					// The list holds only the text of the single selected button, replaced on
					// every pick.
					userSelectItem.clear();
					userSelectItem.add(mBtn.getText().toString());
				} else {
					mBtn.setSelected(false);
				}
			}
		}
		btnSubmit.setEnabled(true);
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean refreshList() {
		// Returns true only when the image layer exists, after refilling it with the same tips
		// text as list row 5.
		boolean th = false;
		if (layerImgs != null) {
			String tips = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, tips);
			th = true;
		}
		return th;
	}

	protected class HMIListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int position, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			// Lets the edit fields inside the row take focus before the row layer itself.
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (position) {
			case 1:
				mBtnClose = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
						"btnClose1");
				mBtnMove = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
						"btnClose2");
				mBtnNotFind = (HFButtonWidget) CldModeUtils.findWidgetByName(
						layer, "btnClose3");
				mBtnOther = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
						"btnClose4");
				// Ids must be set before clicks arrive, because HMIOnCtrlClickListener dispatches
				// on getId().
				mBtnClose.setId(WIDGET_ID_BTN_CLOSE);
				mBtnMove.setId(WIDGET_ID_BTN_MOVE);
				mBtnNotFind.setId(WIDGET_ID_BTN_NOTFIND);
				mBtnOther.setId(WIDGET_ID_BTN_OTHER);
				mBtnClose.setOnClickListener(mListener);
				mBtnMove.setOnClickListener(mListener);
				mBtnNotFind.setOnClickListener(mListener);
				mBtnOther.setOnClickListener(mListener);
				break;

			case 3:
				editError = CldFeedbackUtils.initEdit(layer, editWidgetError,
						editError, "edtEditor_ML");
				editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
				if (editError != null) {
					editError.setSingleLine(false);
					// Each text change calls MyOnTextChangeListener, which keeps the counter label
					// in step with the description length.
					CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
				}
				// The label is looked up only once, so a recycled row does not reset the counter.
				if (lblNum == null) {// 字数计算
					lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, 
							"lblpages");
					if (lblNum != null) {
						lblNum.setText("0" + "/" + count);
					}
				}
				break;
			case 5:
				String tips = getString(R.string.feedback_image_tips_other);
				setupImageItem(layer, mListener, tips);
				break;
			case 7:
				// Row 7 holds the contact field; its input also goes through
				// MyOnTextChangeListener, whose emoji check applies to every field except the
				// description.
				CldFeedbackUtils.addEmptyView(layer, getContext());
				editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink,
						editLink, "edtNumber");
				editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
				/** 电话号码的实时检测 */
				CldFeedbackUtils.checkValid_RealTime(3, editLink,
						new MyOnTextChangeListener());
				break;
			default:
				break;
			}

			return view;
		}

		@Override
		public View getChildData(int position1, int position2, View view) {
			return null;
		}
	}

	/** listener */
	private class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// Whatever case runs, onCtrlClick is still called below for every widget, so
			// subclasses see all clicks.
			switch (widget.getId()) {
			case WIDGET_ID_BTN_MOVE: // 移动
				mType = 2;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_NOTFIND: // 找不到了
				mType = 3;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_OTHER: // 其它
				mType = 4;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_CLOSE: // 关闭了
				mType = 1;
				getCheckButtonInfo(mType);
				break;
				// 左边的返回
			case WIDGET_ID_BTN_RETURN: {
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
			}
				break;

			// 提交按钮点击
			case WIDGET_ID_BTN_SUBMIT: {
				CldInputMethodHelper.hideSoftInput(getActivity());
				// Fields whose row was never bound are sent as empty strings.
				String linkinfo = editLink == null ? "" : editLink.getText()
						.toString();
				String description = editError == null ? "" : editError
						.getText().toString();
				// 点类型
				String name = mFeedbackKey;
				String poiaddr = mPoiSpec == null ? "" : mPoiSpec.address;
				String poiTel = "";
				String poiUid = mPoiSpec == null ? "" : mPoiSpec.uid;
				// initialpoint carries the POI coordinates when a POI exists. errorpoint and
				// poiTel are always empty in this screen.
				HPDefine.HPWPoint initialpoint = null;
				if (mPoiSpec != null) {
					initialpoint = new HPDefine.HPWPoint();
					initialpoint.x = mPoiSpec.getX();
					initialpoint.y = mPoiSpec.getY();
				}
				HPDefine.HPWPoint errorpoint = null;
				// 是否填写了 电话号码
				boolean isValid_Link = CldFeedbackUtils
						.checkValid_Feedback_LinkInfo(editLink, true);
				// When the contact check fails, nothing is submitted.
				if (isValid_Link) {
					int parent_type = CldFeedbackUtils
							.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---" + parent_type);
					// Only a parent type of 4 leads to submitFeedback_POIDetails; any other mapped
					// type ends the click here without sending.
					if (parent_type == 4) {
						CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType,
								description, userSelectItem, linkinfo, name,
								poiUid, poiaddr, poiTel, errorpoint,
								initialpoint, imgPath);
					}
				}
			}
				break;

			default:
				break;
			}
			// 需要处理的在这里没有处理，子类重载
			onCtrlClick(widget);
		}
	}

	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
		@Override
		public void onTextChange(EditText editText) {
			// The text is checked only while the mode is attached, and only changes to the
			// description field touch the counter.
			if (isAdded()) {
				if (editText.equals(editError)) {
					if (editError != null) {
						// At or below the limit the label shows the length, e.g. 0 gives "0/300"
						// and 42 gives "42/300". Above it, e.g. 305, the label reads "305/300"
						// only if the label was found.
						if (editError.length() <= count) {
							if (editError.length() == 0)
								lblNum.setText("0" + "/" + count);
							else
								lblNum.setText(editError.length() + "/" + count);
						}
						if (editError.length() > count && lblNum != null) {
							lblNum.setText(editError.length()
									+ "/" + count);
						}
					}
				}
			}
		}

		@Override
		public boolean isInputValid(EditText editText, String text) {
			// Emoji are rejected in every field but the description, which accepts any text.
			if (editText != editError) {
				boolean th = CldFeedbackUtils.hasEmojiCharacter(text);
				return !th;
			}
			return true;
		}
	}
}
