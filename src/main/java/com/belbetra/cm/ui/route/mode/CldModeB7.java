/*
 * Screen showing a bus line's stations one at a time. onInit loads the station list and the
 * nearest-station index from the shared CldSearchBusLineUtil, binds the controls, then shows the
 * starting station. showStation is the one place that changes curIndex, the station label, the
 * arrow buttons' enabled state and the map centre. The previous and next buttons, a tap on a
 * bus-line hotspot and the back button reach it through the click and message listeners.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

import java.util.List;

/**
 * A bus line on the map (mode B7): the line and its stations are drawn, and one station is centred
 * and named: the one given as "clickIndex", else the one nearest to me, else the first. The arrows
 * and a tap on a station marker move to another station.
 */
public class CldModeB7 extends BaseHFModeFragment {
	private static final int WIDGET_ID_BTN_LEFT = 1;
	private static final int WIDGET_ID_BTN_PREVIOUS = 2;
	private static final int WIDGET_ID_BTN_NEXT = 3;

	private final HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFMapWidget mMapWidget;
	private List<CldSearchSpec.CldBusStation> mBusList;
	/**
	 * Index into mBusList of the station on screen; only showStation sets it, and only to a valid
	 * index.
	 */
	private int curIndex;

	@Override
	protected String getModeName() {
		return "B7.lay";
	}

	@Override
	protected boolean onInit() {
		mMapWidget = getMapWidget();
		mMapWidget.getMapView().setCursorMode(1);
		mBusList = CldSearchBusLineUtil.getInstance().getmBusLineSpec().getBusStations();
		int near = CldSearchBusLineUtil.getInstance().getNearStationNum();
		// Called before showStation because the arrow buttons that showStation enables are bound
		// here.
		initControls();
		CldSearchBusLineUtil.getInstance().saveBusLineStation();
		// An explicit clickIndex extra wins; otherwise the nearest station is used, with a
		// negative value such as -1 becoming 0.
		showStation(getIntent().getIntExtra("clickIndex", Math.max(near, 0)));
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		CldModeUtils.initCommonControls(this, mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_PREVIOUS, "btnPrevious");
		bindControl(WIDGET_ID_BTN_NEXT, "btnNext");
		getLabel("lblTitle").setText(CldSearchBusLineUtil.getInstance().getName());
		return true;
	}

	private void showStation(int index) {
		// Out-of-range indexes are ignored, so previous at station 0 or next at the last station
		// leaves everything as it is.
		if (index < 0 || index >= mBusList.size())
			return;
		curIndex = index;
		CldSearchSpec.CldBusStation station = mBusList.get(index);
		// Shown 1-based: index 2 gives "3." followed by the station name.
		getLabel("lblStation").setText((index + 1) + "." + station.name);
		// With 5 stations, index 0 disables only previous and index 4 disables only next; with a
		// single station both are disabled.
		getButton(WIDGET_ID_BTN_PREVIOUS).setEnabled(index > 0);
		getButton(WIDGET_ID_BTN_NEXT).setEnabled(index < mBusList.size() - 1);
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		// The casts drop any fractional part of the coordinates.
		point.x = (long) station.location.longitude;
		point.y = (long) station.location.latitude;
		mMapWidget.getMapView().setCenter(1, point);
		mMapWidget.update(true);
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			if (msg.what == CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_BUSLINE) {
				// The tapped overlay's "drawIndex" selects the station; without that key it falls
				// back to curIndex, and the current station is shown again.
				showStation(((Overlay) msg.obj).getBundle().getInt("drawIndex", curIndex));
			} else if (msg.what == CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE) {
				mMapWidget.update(true);
			}
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// Shared controls are handled first; when that handler returns true, the click is
			// consumed here.
			if (CldModeUtils.onCommClickHandler(CldModeB7.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication()))
				return;
			switch (sender.getId()) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_PREVIOUS:
				showStation(curIndex - 1);
				break;
			case WIDGET_ID_BTN_NEXT:
				showStation(curIndex + 1);
				break;
			default:
				break;
			}
		}
	}
}
