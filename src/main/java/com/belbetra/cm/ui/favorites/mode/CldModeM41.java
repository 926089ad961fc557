/*
 * Shows every favorite POI as a flat list and hands a tapped row to the search selection listener.
 * onInit wires the controls, which creates the adapter and the list widget, and then starts a
 * background load from FavoriteManager. When that load finishes it refills poiInfos, the list the
 * adapter and the group click listener both read, and calls notifyDataChanged so the rows redraw.
 * Each favorite is a group with no children. The left button returns to the previous mode unless
 * the shared landscape handler consumes the click first.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.ArrayList;
import java.util.List;

public class CldModeM41 extends BaseHFModeFragment {

	/**
	 * Its visibility is set inside getGroupData: hidden when poiInfos has entries, shown when it
	 * is empty.
	 */
	private HFLabelWidget lblNoCollection;

	private HFExpandableListWidget lstCollection;

	private HMListPointAdapter listPointAdapter;

	public CldModeM41() {

	}

	/**
	 * The click listener compares against WIDGET_ID_BTN_LEFT, and WODGET_ID_LIST_POINT is passed
	 * to initListView.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_POINT = 2;
	private final int WODGET_ID_LAYLIST = 3;
	private final int WODGET_ID_LIST_POINT = 4;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * Written only in onPostExecute on the UI thread; the adapter reads its size and rows, and the
	 * group click reads it by index.
	 */
	private List<FavoritePoiInfo> poiInfos = new ArrayList<FavoritePoiInfo>();

	@Override
	protected String getModeName() {
		return "M41.lay";
	}

	@Override
	protected boolean onInit() {

		// initControls must run before initdata, because the load's completion calls
		// lstCollection.notifyDataChanged.
		initLayers();
		initControls();
		initdata();

		return super.onInit();

	}

	@Override
	protected boolean initControls() {

		// The common landscape controls get the same mClickListener, so one onClick serves them
		// and btnLeft.
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);

		lblNoCollection = getLabel("lblNoCollection");

		listPointAdapter = new HMListPointAdapter();
		lstCollection = CldModeUtils.initListView(WODGET_ID_LIST_POINT, this, "lstCollection",
				listPointAdapter, null);

		lstCollection.setAdapter(listPointAdapter);
		lstCollection.setOnGroupClickListener(new onclickGroupListener());
		return false;
	}

	private class onclickGroupListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
			// A tap is forwarded only while a selection listener is registered; with none the
			// click does nothing.
			if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
				FavoritePoiInfo poiInfo = poiInfos.get(groupIndex);
				if (poiInfo != null) {
					PoiSelectedBean mPoiSelected = new PoiSelectedBean();
					mPoiSelected.setPoiName(poiInfo.displayName);
					mPoiSelected.setDisplayName(poiInfo.displayName);
					if (poiInfo.location != null) {
						// The cast truncates toward zero, e.g. a longitude of 116.9 becomes 116.
						mPoiSelected.setPoiX((int) poiInfo.location.longitude);
						mPoiSelected.setPoiY((int) poiInfo.location.latitude);
					}
					CldPoiSearchUtil.selectedPoi(mPoiSelected);
				}
			}

		}
	}

	private void initdata() {
		AsyncTask<Void, Integer, List<FavoritePoiInfo>> async = new AsyncTask<Void, Integer, List<FavoritePoiInfo>>() {

			@Override
			protected List<FavoritePoiInfo> doInBackground(Void... params) {
				// Runs off the UI thread; the list is handed to onPostExecute.
				return FavoriteManager.getInstance().getAllFavPois();
			}

			@Override
			protected void onPostExecute(List<FavoritePoiInfo> result) {
				super.onPostExecute(result);
				// A null result keeps the previous entries, but the list is still told to redraw.
				if (result != null) {
					poiInfos.clear();
					poiInfos.addAll(result);
				}
				lstCollection.notifyDataChanged();
			}

		};
		async.execute();
	}

	private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {

			return poiInfos.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
			HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
			HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
			if (poiInfos.size() > 0) {
				lblNoCollection.setVisible(false);
			} else {
				lblNoCollection.setVisible(true);
			}
			FavoritePoiInfo poiInfo = poiInfos.get(groupIndex);
			if (poiInfo != null) {
				// A null or empty address gives a single label with displayName; otherwise the
				// name and address go into two labels.
				if ("".equals(poiInfo.address) || TextUtils.isEmpty(poiInfo.address)) {
					lblName.setVisible(false);
					lblArea.setVisible(false);
					lblHistory.setVisible(true);
					lblHistory.setText(poiInfo.displayName);
				} else {
					lblHistory.setVisible(false);
					lblName.setVisible(true);
					lblArea.setVisible(true);
					lblName.setText(poiInfo.displayName);
					lblArea.setText(poiInfo.address);
				}
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {

			// No children, so every favorite is a leaf row and taps arrive as group clicks.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {

			return listItem;
		}
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// The common handler gets the click first; the switch runs only when it returns false.
			if (!CldModeUtils.onCommClickLandHandler(CldModeM41.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication())) {
				switch (widget.getId()) {
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					break;

				default:
					break;
				}
			}

		}
	}

	@Override
	protected boolean initLayers() {

		return false;
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
