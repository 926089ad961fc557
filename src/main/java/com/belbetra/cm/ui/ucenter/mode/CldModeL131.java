/*
 * Shows a one-level list of districts: the district passed in the Intent, followed by its children
 * from CldSearchUtils.getChildrenList. onInit reads the extras and builds that list with the
 * parent at index 0. It then wires the widgets through initControls and hands the list to a
 * private adapter whose groups have no children. Tapping a row builds a combined name from pName,
 * districtName and the row's name, stores it through CldKAccountUtil, and returns to mode "L1"
 * once CldUcenterUiUtils.returnL1 calls back; the left button goes back one mode.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.mapapi.search.CldSearchUtils;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeL131 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_RETURN = 1;

	private HFExpandableListWidget listViewDist = null;

	HFLayerWidget layList = null;
	HFLayerWidget layList1 = null;
	private HMILstAdapter mAdapter = null;

	private String districtName = "";
	private int districtId = 0;
	private String pName = "";
	/**
	 * Holds the children of districtId with the parent inserted at index 0; its indexes match the
	 * widget's group positions, which the group click listener uses to look rows up.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> lstOfChildDist = null;

	@Override
	protected String getModeName() {
		return "S4.lay";
	}

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();
		districtId = intent.getIntExtra("districtId", 0);
		districtName = intent.getStringExtra("districtName");
		pName = intent.getStringExtra("pName");

		lstOfChildDist = CldSearchUtils.getChildrenList(districtId);
		HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		mHPPSDistrictInfo.Name = districtName;
		mHPPSDistrictInfo.ID = districtId;
		// Putting the parent first makes row 0 the whole-district entry, which getGroupData
		// relabels.
		lstOfChildDist.add(0, mHPPSDistrictInfo);
		// Must run before setAdapter, because initControls is what assigns listViewDist.
		initControls();
		mAdapter = new HMILstAdapter();
		mAdapter.getList().addAll(lstOfChildDist);
		listViewDist.setAdapter(mAdapter);
		// 展开所有
		listViewDist.expandGroup(-1);
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Redraws from the same adapter and repeats the expand call made in onInit.
		listViewDist.notifyDataChanged();
		listViewDist.expandGroup(-1);
		return super.onReEnter();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		listViewDist = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
		listViewDist.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		layList = getLayer("layList");
		layList1 = getLayer("layList1");
		HFLabelWidget lblTitle = getLabel("lblTitle");
		lblTitle.setText(districtName);
		// Only layList stays visible; layList1 is hidden for this mode.
		layList1.setVisible(false);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true,
                true);
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	// 点击事件监听器
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_RETURN:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 地区点击事件监听器
	 */
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			
			String curName="";
			// Example with placeholder names pName "A", districtName "B" and child "C": a child
			// row gives "ABC", while row 0, relabelled to start with 全, gives "AB"; when
			// districtName equals pName the result is just pName plus the row name.
			String name = lstOfChildDist.get(groupPosition).Name;
			if (districtName.equals(pName)) {
				curName = pName + name;
			} else {
				String temp = name.substring(0, 1);
				if ("全".equals(temp)) {
					curName = pName + districtName;
				} else {
					curName = pName + districtName + name;
				}
			}
			CldKAccountUtil.getInstance().setDistName(curName);
			CldUcenterUiUtils.returnL1(new CldUcenterUiUtils.ICldTurnDistListener() {
				
				@Override
				public void onGetResult() {
					HFModesManager.returnToMode("L1");
				}
			});

		}

	}

	/**
	 * 自定义ListViewadapte。
	 */
	private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		/**
		 * Entries are stored as Object and cast back to HPPSDistrictInfo in getGroupData.
		 */
		List<Object> list = new ArrayList<Object>();

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAreaName");
			HFImageWidget imgAn = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn");
			HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBottomLine");
			if (imgAn != null || imgBottomLine != null) {
				imgAn.setVisible(false);
				imgBottomLine.setVisible(false);
			}
			HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(groupIndex);
			// Row 0 holds the same HPPSDistrictInfo object as lstOfChildDist element 0, so
			// overwriting Name here also changes what the click listener reads; for districtName
			// "XY" the row becomes "全Y".
			if (groupIndex == 0 && !TextUtils.isEmpty(districtName)) {
				String temp = districtName.substring(districtName.length() - 1, districtName.length());
				mHPPSDistrictInfo.Name = "全" + temp;
			}
			lblAreaName.setText(mHPPSDistrictInfo.Name);
			return listItem;
		}

		/**
		 * No group has children, so the list behaves as a flat list and expandGroup reveals
		 * nothing extra.
		 */
		public int getChildCount(int groupIndex) {
			return 0;
		}

		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}

}
