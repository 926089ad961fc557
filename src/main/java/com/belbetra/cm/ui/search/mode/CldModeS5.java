/*
 * Lists the sub-districts of the district passed in the "districtId" and "districtName" intent
 * extras, with that district itself inserted as row 0. One group per list entry is shown, with no
 * children. Tapping row 0 selects the parent district for the selected-district listener and
 * records it in the search history. Tapping another row opens CldModeS6 when that district has
 * children, and otherwise selects it directly. onInit must read districtName before initControls,
 * because the title label is set from it there.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.List;

public class CldModeS5 extends  BaseHFModeFragment{
	 private final int WIDGET_ID_BTN_RETURN = 1;
	 private int searchType = 0;
	 private HFExpandableListWidget ListSearch = null;
	 HFLayerWidget layList =  null;
	 HFLayerWidget layList1 =  null;
	 private HMILstAdapter mAdapter = null;
	 private String districtName = ""; //基本地区名称
	 private int districtId = 0;
	 private ArrayList<HPPSDistrictInfo> list = null;
	@Override
	protected String getModeName() {
		return "S4.lay";
	}
	
	@Override
	protected boolean onInit() {
		sysEnv =  CldNvBaseEnv.getHpSysEnv();
		Intent intent = getIntent();
        // A missing extra yields ID 0, and the child list is then looked up for 0.
        districtId = intent.getIntExtra("districtId", 0);
        districtName = intent.getStringExtra("districtName");
        list = CldSearchUtils.getChildrenList(districtId);
        HPPSDistrictInfo mHPPSDistrictInfo = new  HPPOISearchAPI.HPPSDistrictInfo();
        mHPPSDistrictInfo.Name = districtName;
        mHPPSDistrictInfo.ID = districtId;
		// Putting the parent at index 0 is what lets the group click handler treat position 0 as
		// "select this whole district".
		list.add(0,mHPPSDistrictInfo);
		initControls();
		mAdapter = new HMILstAdapter();
		// 设置数据源
		mAdapter.getList().addAll(list);
		ListSearch.setAdapter(mAdapter);
		ListSearch.expandGroup(-1);
		return super.onInit();
	}
	@Override
	protected boolean onReEnter() {
		// Redraws the rows when this mode is shown again after a child mode returns.
		ListSearch.notifyDataChanged();
		ListSearch.expandGroup(-1);
		return super.onReEnter();
	}
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		ListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
		ListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		layList = getLayer("layList");
		layList1 = getLayer("layList1");
		HFLabelWidget lblTitle = getLabel("lblTitle");
		lblTitle.setText(districtName);
		// Only layList is used for this list, so layList1 is hidden.
		layList1.setVisible(false);
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener,true,true);	
		return true;
	}

	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	/**
	 * 列表数据集合适配器
	 * 
	 */
	private class HMILstAdapter implements HFExpandableAdapterWidget {
		List<Object> list = new ArrayList<Object>();
		
		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// One row per district including the inserted parent, so a group index is also a list
			// index.
			return list.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils.findWidgetByName((HFLayerWidget)listItem, "lblAreaName");
			HPPSDistrictInfo mHPPSDistrictInfo = (HPPSDistrictInfo) list.get(groupIndex);
			lblAreaName.setText(mHPPSDistrictInfo.Name);
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
	}
	
	/**
	 * HMI界面上控件事件
	 * 
	 */
	protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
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

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			final HPPSDistrictInfo mHPPSDistrictInfo = (HPPSDistrictInfo) mAdapter
					.getList().get(groupPosition);
			if (groupPosition == 0) {
				if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
					CldPoiSearchUtil.getPoiSelectedDistrictListner()
							.onPoiselected(mHPPSDistrictInfo);
					// History is only recorded when a listener is registered, because it sits
					// inside the same null check.
					CldPoiSearchUtil.addSearchDistrictHistory(mHPPSDistrictInfo);
				}
			} else {
				int id = (int) mHPPSDistrictInfo.ID;
				ArrayList<HPPSDistrictInfo> childrenList = CldSearchUtils
						.getChildrenList(id);
				// A district with children drills down one more level. A leaf, or a null or empty
				// child list, is selected in place, and no history is recorded for it.
				if (childrenList != null && childrenList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), CldModeS6.class);
					intent.putExtra("districtId", id);
					intent.putExtra("districtName", mHPPSDistrictInfo.Name);
					HFModesManager.createMode(intent, 0);
				} else {
					if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
						CldPoiSearchUtil.getPoiSelectedDistrictListner()
								.onPoiselected(mHPPSDistrictInfo);
					}
				}
			}
		}
	}
}
