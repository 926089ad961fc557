/*
 * Top-level navigation error menu with six fixed rows, each of which opens a follow-up feedback
 * mode. The feedback key and id are read from the intent in onInit, before controls are bound, and
 * every row forwards them together with its own code string and number through
 * CldFeedbackUtils.createIntentMode. Both the return button and a released back key jump straight
 * to mode "A" rather than to the previous mode.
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

import hmi.packages.HPWidgetEvent;

public class CldModeE2 extends BaseHFModeFragment {
	/**
	 * Id bound to the return button and matched in HMIOnCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();

	private String modeName = "";
	/**
	 * Read from the intent and forwarded unchanged to every mode opened from the list; it stays
	 * null when there is no intent.
	 */
	private String mFeedbackKey;
	private String mFeedbackId;

	/**
	 * Row count shown by the adapter; it must match the cases 0 to 5 handled in the group click
	 * listener.
	 */
	private final int LISTNUM = 6;

	@Override
	protected String getModeName() {
		return "E2.lay";
	}

	@Override
	protected boolean onInit() {
		// Runs before initControls so the key and id are set before any row can be clicked.
		getIntentData();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");
		if (mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		getLabel("lblTitle").setText("导航报错");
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
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键抬起时的返回键回到主模式
		if (event.eventType == 1) {
			// For key events, keyCode 4 is Android's back key; returning true stops the base class
			// from also handling it.
			final HPWidgetEvent.HPWidgetKeyArgument key = event.getKeyEventArgs();
			if (key.keyCode == 4 && event.eventSubtype == 2) {
				HFModesManager.returnToMode("A");
				return true;
			}
		}
		// All other events go to the base class unchanged.
		return super.onMessageProc(event);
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
			// Each row picks a target mode class, a code string and a number; for example, row 1
			// opens CldModeE44 with "E22" and 40.
			switch (groupPosition) {
			case 0:
				CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey,
						"E21", 39);
				break;
			case 1:
				CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey,
						"E22", 40);
				break;
			case 2:
				CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey,
						"E23", 41);
				break;
			case 3:
				CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey,
						"E24", 42);
				break;
			case 4:
				// Row 4 depends on the project type: 2 opens CldModeY31, 1 opens CldModeE44, and
				// any other value opens nothing.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldFeedbackUtils.createIntentMode(CldModeY31.class, mFeedbackId, mFeedbackKey,
							"E25", 43);
				} else if (CldNvBaseEnv.getProjectType() == 1) {
					CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey,
							"E25", 43);
				}
				break;
			case 5:
				CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey,
						"E26", 44);
				break;
			default:
				break;
			}
		}
	}

	protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getChildCount(int groupIndex) {
			// No child rows, so the list is a flat menu of group rows.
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
			// Rows are returned unchanged, so their content comes entirely from the layout.
			HFLayerWidget widget = (HFLayerWidget) listItem;
			return listItem;
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				// Goes to mode "A", the same target as the back key.
				HFModesManager.returnToMode("A");
				break;
			default:
				break;
			}
		}
	}
}
