/*
 * Filters the cloud destination history down to items of source type 3 into mList once, in onInit.
 * It then shows them in an expandable list with no children, one group per item with its name and
 * distance. The adapter and the group click both index into mList, so the list must not change
 * after onInit. A group tap builds a route-plan position from the item's name and point and passes
 * it to CldDriveRouteUtil.calRoute. The left button goes back, but only after the common landscape
 * controls have had their chance at each click.
 */
package com.belbetra.cm.ui.route.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Landscape list of the destinations K friends sent (destination history of source type 3), each
 * with its distance from me; a tap plans the route there.
 */
public class CldModeR51A extends BaseHFModeFragment {
	private static final int WIDGET_ID_BTN_LEFT = 1;

	private final List<HPHistoryPositionItem> mList = new ArrayList<HPHistoryPositionItem>();
	private HFBaseWidget.HFOnWidgetClickInterface mClickListener;

	@Override
	protected String getModeName() {
		return "R53.lay";
	}

	@Override
	protected boolean onInit() {
		// Must run before initControls and initLayers, because the no-history label and the
		// adapter's group count both come from mList.
		for (HPHistoryPositionItem item : CldCloudDestination.getInstance().getDesitinationHistoryList()) {
			if (item.eSourceType == 3)
				mList.add(item);
		}
		initControls();
		initLayers();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		mClickListener = new HFBaseWidget.HFOnWidgetClickInterface() {
			@Override
			public void onClick(HFBaseWidget sender) {
				// The common landscape buttons are handled here first; a true result means the
				// click was consumed and the left-button check is skipped.
				if (CldModeUtils.onCommClickLandHandler(CldModeR51A.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(),
						getResources(), getApplication()))
					return;
				if (sender.getId() == WIDGET_ID_BTN_LEFT)
					HFModesManager.returnMode();
			}
		};
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		getLabel("lblNoneHistory").setVisible(mList.isEmpty());
		return true;
	}

	@Override
	protected boolean initLayers() {
		HFExpandableListWidget listWidget = (HFExpandableListWidget) findWidgetByName("ListHistory");
		listWidget.setAdapter(new HFExpandableListWidget.HFExpandableAdapterWidget() {
			@Override
			public int getGroupCount() {
				return mList.size();
			}

			@Override
			public int getChildCount(int groupIndex) {
				// Returning 0 makes every group a plain row that never expands, which is why
				// getChildData just hands the view back.
				return 0;
			}

			@Override
			public View getGroupData(int groupIndex, View listItem) {
				// listItem is taken to be the group's layer holding lblName and lblDistance; the
				// distance text is recomputed from the item's point on every bind.
				HPHistoryPositionItem item = mList.get(groupIndex);
				HFLayerWidget layer = (HFLayerWidget) listItem;
				((HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName")).setText(item.uiName);
				((HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblDistance")).setText(
						CldModeUtils.getDistanceByLoc(item.getPoint().x, item.getPoint().y, false));
				return listItem;
			}

			@Override
			public View getChildData(int groupIndex, int childIndex, View listItem) {
				return listItem;
			}
		});
		listWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			@Override
			public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupIndex) {
				HPHistoryPositionItem item = mList.get(groupIndex);
				HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
				destination.uiName = item.uiName;
				destination.setPoint(item.getPoint());
				CldDriveRouteUtil.calRoute(destination);
			}
		});
		// Makes the list read the adapter now that mList is filled.
		listWidget.notifyDataChanged();
		return true;
	}
}
