/*
 * onInit copies name, address and point from the launching intent into fields, then initControls
 * binds four buttons to one listener and fills the labels. The navigate button prefers the
 * naviPoix/naviPoiy extras over point, and the phone button dials the Tel extra. The map button
 * either returns to the map that opened this screen (isFromMap) or opens CldModeB4 with a PoiInfo
 * bundle built from the fields.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.os.Bundle;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldPhoneCall;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.mapapi.model.LatLng;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

/**
 * Details of a gas station found by a search: name, kind, address and phone, with buttons to
 * plan a route to it (to its navigation point when it has one), call it, or show it on the map.
 */
public class CldModeP3 extends BaseHFModeFragment {
	private static final int WIDGET_ID_BTN_LEFT = 1;
	private static final int WIDGET_ID_BTN_NAVI = 2;
	private static final int WIDGET_ID_BTN_PHONE = 3;
	private static final int WIDGET_ID_BTN_MAP = 4;

	private String name;
	private String address;
	private LatLng point;

	@Override
	protected String getModeName() {
		return "P2.lay";
	}

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		address = intent.getStringExtra("address");
		// The launch intent must carry extras holding a LatLng under "point"; navigate and map
		// both read point later.
		point = (LatLng) intent.getExtras().get("point");
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		final Intent intent = getIntent();
		setListener(new HFBaseWidget.HFOnWidgetClickInterface() {
			@Override
			public void onClick(HFBaseWidget sender) {
				switch (sender.getId()) {
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_NAVI:
					HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
					destination.uiName = name;
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					// Both extras default to 0 when absent. The navi point is used only when both
					// are nonzero; otherwise both coordinates come from point, so x and y never
					// mix sources. The long cast drops any fraction.
					double naviX = intent.getDoubleExtra("naviPoix", 0), naviY = intent.getDoubleExtra("naviPoiy", 0);
					wPoint.x = (long) (naviX != 0 && naviY != 0 ? naviX : point.longitude);
					wPoint.y = (long) (naviX != 0 && naviY != 0 ? naviY : point.latitude);
					destination.setPoint(wPoint);
					CldDriveRouteUtil.calRoute(destination);
					break;
				case WIDGET_ID_BTN_PHONE:
					CldPhoneCall.makePhoneCalls(getContext(), intent.getStringExtra("Tel"));
					break;
				case WIDGET_ID_BTN_MAP:
					// When opened from the map, going back shows the place already there instead
					// of stacking another map screen.
					if (intent.getBooleanExtra("isFromMap", false)) {
						HFModesManager.returnMode();
					} else {
						Bundle poi = new Bundle();
						poi.putString("searchKey", name);
						poi.putString("poiName", name);
						poi.putString("address", address);
						// The int casts drop any fraction of the coordinates; B4 receives them as
						// poiX and poiY.
						poi.putInt("poiX", (int) point.longitude);
						poi.putInt("poiY", (int) point.latitude);
						Intent map = new Intent(getContext(), CldModeB4.class);
						map.putExtra("searchType", 3);
						map.putExtra("PoiInfo", poi);
						HFModesManager.createMode(map);
					}
					break;
				default:
					break;
				}
			}
		});
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_NAVI, "btnNavi");
		bindControl(WIDGET_ID_BTN_PHONE, "btnPhone");
		bindControl(WIDGET_ID_BTN_MAP, "btnMap");
		getLabel("lblName").setText(name);
		getLabel("lblType").setText(intent.getStringExtra("typename"));
		getLabel("lblAddress").setText(address);
		getLabel("lblTel").setText(intent.getStringExtra("Tel"));
		return true;
	}
}
