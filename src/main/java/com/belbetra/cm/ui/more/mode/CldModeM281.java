/*
 * Lets the user pick how long cloud destinations are kept, from three list rows: 12 hours, 1 day
 * and 3 days. Two parallel arrays tie each row index to its label and to its duration in seconds.
 * As each row is built, the adapter captures that row's selection image and repaints all three
 * from the stored duration. A group click stores the row's duration in CldFavorSetting and
 * repaints the images; CldModeM28 reads that value back when it is re-entered.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.setting.CldFavorSetting;

/** 设置 */
public class CldModeM281 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;
	private HMISetAdapter hmisetAdapter;

	private HFImageWidget imgChoose1;
	private HFImageWidget imgChoose2;
	private HFImageWidget imgChoose3;
	private HFExpandableListWidget mListSetUp;
	private CldModeM281 mMode;
	/**
	 * Index i of both arrays describes row i. The values are seconds: 43200 = 12 × 3600, 86400 =
	 * 24 × 3600 and 259200 = 72 × 3600.
	 */
	private String[] timeOutArrays = { "12小时内", "1天内", "3天内" };
	private long[] timeOutValues = { 43200, 86400, 259200 };

	@Override
	protected String getModeName() {
		return "M281.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		return true;
	}

	private void initParams() {
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		HFLabelWidget lblTitle = getLabel("lblTitle");
		lblTitle.setText("云目的地提示");
		hmisetAdapter = new HMISetAdapter();
		// CldModeUtils builds the list with the adapter, and the group listener is attached
		// afterwards.
		mListSetUp = CldModeUtils.initListView(1, this, "ListSetUp", hmisetAdapter, null);
		mListSetUp.setOnGroupClickListener(new CldListGroupClickListener());
		return true;
	}

	// 图片 42821 选中, 42820 未选中
	private void updateChoose(long duration) {
		// Compares the stored value against each entry. Because the entries differ, at most one
		// branch runs, and a duration matching none of them, such as 0, repaints nothing.
		if (duration == timeOutValues[0]) {
			// 12小时内
			CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
		}
		if (duration == timeOutValues[1]) {
			// 1天内
			CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
			CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
		}
		if (duration == timeOutValues[2]) {
			// 3天内
			CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose3, 42821);
		}
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int layoutPosition, View layout) {
			HFLayerWidget view = (HFLayerWidget) layout;
			if (layoutPosition == 0) {
				// 12小时内
				imgChoose1 = (HFImageWidget) view.findWidgetByName("imgChoose1");
			}
			if (layoutPosition == 1) {
				// 1天内
				imgChoose2 = (HFImageWidget) view.findWidgetByName("imgChoose2");
			}
			if (layoutPosition == 2) {
				// 3天内
				imgChoose3 = (HFImageWidget) view.findWidgetByName("imgChoose3");
			}
			// Called after every row, so all three images follow the stored duration as rows
			// appear.
			updateChoose(CldFavorSetting.getCloudDestDuration());
			return layout;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}

	}

	protected class CldListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupIndex) {
			// The row index picks its duration, and comparing that duration with each entry
			// decides which image to select. For example, clicking row 1 gives 86400, which
			// selects imgChoose2 and saves 86400, and CldModeM28 later shows that value as 1 day.
			if (timeOutValues[groupIndex] == timeOutValues[0]) {
				// 12小时内
				CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
				CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
				CldFavorSetting.setCloudDestDuration(timeOutValues[groupIndex]);
			}
			if (timeOutValues[groupIndex] == timeOutValues[1]) {
				// 1天内
				CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
				CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
				CldFavorSetting.setCloudDestDuration(timeOutValues[groupIndex]);
			}
			if (timeOutValues[groupIndex] == timeOutValues[2]) {
				// 3天内
				CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose3, 42821);
				CldFavorSetting.setCloudDestDuration(timeOutValues[groupIndex]);
			}
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			switch (id) {
			// Back returns to the previous mode, where CldModeM28 refreshes its label on re-entry.
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

}
