/*
 * Road error menu with three fixed rows, each of which opens a follow-up feedback mode. onInit
 * reads the feedback key and id from the intent before binding controls, and each row forwards
 * them with its own code string and number through CldFeedbackUtils.createIntentMode. The return
 * button goes back one mode through HFModesManager.returnMode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

public class CldModeE3 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_RETURN = 1;
	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();

	/** 反馈关键字 **/
	protected String mFeedbackKey = null;
	private String modeName = "";
	private String mFeedbackId;

	/**
	 * Row count shown by the adapter; it must match the cases 0 to 2 in the group click listener.
	 */
	private final int LISTNUM = 3;

	@Override
	protected String getModeName() {
		return "E3.lay";
	}

	@Override
	protected boolean onInit() {
		// Runs before initControls so the key and id are ready before any row can be clicked.
		getIntentData();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");
		getLabel("lblTitle").setText("道路报错");
		if (mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		return true;
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Redraws the rows when this mode is shown again after a follow-up mode returns.
		if (mList != null) {
			mList.notifyDataChanged();
		}
		return super.onReEnter();
	}

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			switch (groupPosition) {
			// Row 0 opens CldModeE31 with code "E31" and number 32.
			case 0:
				CldFeedbackUtils.createIntentMode(CldModeE31.class, mFeedbackId, mFeedbackKey,
						"E31", 32);
				break;
			case 1:
				// Project type 2 opens CldModeY31, and any other type opens CldModeE44, both with
				// "E32" and 33.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldFeedbackUtils.createIntentMode(CldModeY31.class, mFeedbackId, mFeedbackKey,
							"E32", 33);
				} else {
					CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey,
							"E32", 33);
				}
				break;
			case 2:
				// Row 2 passes an empty code string together with number 34.
				CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "",
						34);
				break;
			default:
				break;
			}
		}
	}

	protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getChildCount(int groupIndex) {
			// No child rows, so each menu entry is a single group row.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// Rows are returned unchanged, so their content comes from the layout.
			HFLayerWidget widget = (HFLayerWidget) listItem;
			return listItem;
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				// Returns to the previous mode.
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}
}
