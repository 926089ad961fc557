/*
 * Shows the route-preference screen as a three-row list: row 0 holds the avoid-congestion
 * checkbox, and rows 1 and 2 act as a mutually exclusive pair of toggles over the preference value
 * kept by CldRoutePreUtil. onInit stores a self reference and then calls initControls, which binds
 * the back button and attaches the adapter and a group-click handler to the list. As each row is
 * built, the adapter captures that row's widgets into fields and repaints both choice images from
 * the stored preference. The group-click handler then writes the new preference, repaints the
 * images and logs a statistics event, so it relies on the rows having been built first.
 */
package com.belbetra.cm.ui.more.mode;

import android.util.Log;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;

/**路线偏好*/
public class CldModeM27 extends BaseHFModeFragment {
	/**
	 * Ids let the shared click and check listeners tell senders apart: 1 is bound to the back
	 * button and 2 is given to the row-0 checkbox.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private HMISetAdapter hmisetAdapter;
	private HFCheckBoxWidget hfCheckBoxWidget;
	private CldModeM27 mMode;
	/**
	 * imgChoose1 belongs to row 2 (fewer tolls) and imgChoose2 to row 1 (highway first); each is
	 * filled in only when the adapter builds its row.
	 */
	private HFImageWidget imgChoose1;
	private HFImageWidget imgChoose2;
	private final int WIDGET_ID_CHECKBOX = 2;
	private HFExpandableListWidget mListSetUp;

	@Override
	protected String getModeName() {
		return "M27.lay";
	}

	@Override
	protected boolean onInit() {
		// Parameters are set before the controls are bound, and the base-class init runs last.
		initParams();
		initControls();
		return super.onInit();
	}

	private void initParams() {
		mMode = this;
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		mListSetUp.setAdapter(hmisetAdapter);
		mListSetUp.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

			@Override
			public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
				// 偏好: 0 默认, 2 高速优先, 16 少收费; 图片 42821 选中, 42820 未选中
				switch (groupPosition) {
				// Row 1 toggles highway-first. If 2 is already the preference, the click clears it
				// back to 0 and unselects its image; otherwise the preference becomes 2 and row
				// 2's image is unselected, because only one of the two can be active.
				case 1:
					if (CldRoutePreUtil.getPreference() == 2) {
						CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
						CldRoutePreUtil.setPreference(0);
						CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
					} else {
						CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
						CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
						CldRoutePreUtil.setPreference(2);
						CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
					}
					break;
				// Row 2 mirrors row 1 with value 16. For example, with preference 2, clicking row
				// 2 stores 16, selects imgChoose1 and unselects imgChoose2.
				case 2:
					if (CldRoutePreUtil.getPreference() == 16) {
						CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
						CldRoutePreUtil.setPreference(0);
						CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
					} else {
						CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
						CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
						CldRoutePreUtil.setPreference(16);
						CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
					}
					break;
				// Row 0 is handled by its checkbox listener, not by group clicks.
				default:
					break;
				}

			}
		});
		return true;
	}

	/**
	 * Repaints both images from a preference value. For 0 or any value other than 2 and 16,
	 * nothing is repainted, so the images keep whatever state they already show.
	 */
	private void updateChoose(int currentChoose) {

		switch (currentChoose) {
		case 2:
			CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
			break;
		case 16:
			CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
			break;

		default:
			break;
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
				// 避开拥堵
				hfCheckBoxWidget = (HFCheckBoxWidget) view.findWidgetByName("CheckBox1");
				hfCheckBoxWidget.setChecked(CldRoutePreUtil.getAvoidBusy());
				hfCheckBoxWidget.setId(WIDGET_ID_CHECKBOX);
			}
			if (layoutPosition == 1) {
				// 高速优先
				imgChoose2 = (HFImageWidget) view.findWidgetByName("imgChoose2");
			}
			if (layoutPosition == 2) {
				// 少收费
				imgChoose1 = (HFImageWidget) view.findWidgetByName("imgChoose1");
			}
			// Runs after every row, so both images are repainted from the stored preference
			// whenever any row is built.
			Log.v("CLDLOG", "CldRoutePreUtil.getPreference():" + CldRoutePreUtil.getPreference());
			updateChoose(CldRoutePreUtil.getPreference());

			// The listener is attached on every row build, to the checkbox last captured from row
			// 0, and it acts only when the sender carries id 2.
			hfCheckBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
				@Override
				public void onCheckedChanged(HFBaseWidget sender, boolean isChecked) {
					int id = sender.getId();
					if (id == WIDGET_ID_CHECKBOX) {
						// Saves the avoid-congestion flag; a statistics event is sent only when
						// the flag is turned on.
						CldRoutePreUtil.isAvoidBusy(isChecked);
						if (isChecked) {
							CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_AvoidTmcValue");
						}
					}
				}
			});

			return layout;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View layout) {
			return null;
		}

	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			switch (id) {
			// The back button leaves this screen and returns to the previous mode.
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
