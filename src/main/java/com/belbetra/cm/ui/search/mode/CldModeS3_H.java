/*
 * Lists the places from the shared voice search result as numbered rows, each with its name and
 * address, in the layout's ListLocation widget, under a title chosen by the intent's
 * key_choose_type. onInit takes the shared list before anything else, because the adapter built in
 * initLayers reads it, and both initControls and initLayers run before the base onInit. A row tap
 * or the left button first leaves the mode with returnMode and then reports either the tapped
 * place or a null, unchosen result.
 */
package com.belbetra.cm.ui.search.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;

import java.util.List;

/**
 * Landscape choice among the places a voice command found (CldShareUtil.cldShareSearchResult),
 * for the start ("key_choose_type" 0) or the destination (1): the picked place goes back through
 * CldSpeachUtils.setSpeachChooseResult; leaving without a pick reports no choice.
 */
public class CldModeS3_H extends BaseHFModeFragment {
	/**
	 * Id under which the layout's "btnLeft" widget is bound.
	 */
	private static final int WIDGET_ID_BTN_LEFT = 1;

	/**
	 * The shared result list itself, not a copy; group indices of the list widget index straight
	 * into it.
	 */
	private List<CldPoiInfo> mList;

	@Override
	protected String getModeName() {
		return "S3.lay";
	}

	@Override
	protected boolean onInit() {
		// Must come before initLayers, whose adapter calls mList.size(); a null shared list would
		// fail there.
		mList = CldShareUtil.cldShareSearchResult;
		initControls();
		initLayers();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", new HFBaseWidget.HFOnWidgetClickInterface() {
			@Override
			public void onClick(HFBaseWidget sender) {
				HFModesManager.returnMode();
				// A null place with false tells the voice side that nothing was chosen.
				CldSpeachUtils.setSpeachChooseResult(null, false);
			}
		});
		// A missing extra counts as 0 and gives the start title; any other value gives the
		// destination title.
		getLabel("lblTitle").setText(getIntent().getIntExtra("key_choose_type", 0) == 0 ? "请选择起点" : "请选择终点");
		return true;
	}

	@Override
	protected boolean initLayers() {
		HFExpandableListWidget listWidget = (HFExpandableListWidget) findWidgetByName("ListLocation");
		listWidget.setAdapter(new HFExpandableListWidget.HFExpandableAdapterWidget() {
			@Override
			public int getGroupCount() {
				return mList.size();
			}

			@Override
			public int getChildCount(int groupIndex) {
				// Rows have no children, so a group never expands into sub-rows.
				return 0;
			}

			@Override
			public View getGroupData(int groupIndex, View item) {
				HFLayerWidget layer = (HFLayerWidget) item;
				// The shown number is one-based: groupIndex 0 is labelled "1." before the name.
				CldPoiInfo poi = mList.get(groupIndex);
				((HFLabelWidget) layer.findWidgetByName("lblName")).setText((groupIndex + 1) + "." + poi.name);
				((HFLabelWidget) layer.findWidgetByName("lblArea")).setText(poi.address);
				return item;
			}

			@Override
			public View getChildData(int groupIndex, int childIndex, View item) {
				return item;
			}
		});
		listWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			@Override
			public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupIndex) {
				HFModesManager.returnMode();
				// groupIndex is a position in mList, so the tapped place is passed on with true
				// for a made choice.
				CldSpeachUtils.setSpeachChooseResult(mList.get(groupIndex), true);
			}
		});
		// Builds the rows now that the adapter and click listener are set.
		listWidget.notifyDataChanged();
		return true;
	}
}
