/*
 * Lets the user pick a metro city from the list returned by CldKMetroAPI, sorted by
 * CldCityListSortUtil. Each row shows a city's name and turns red when it matches the located
 * district or the row index stored under ITEM. Picking a row stores the index, cityId and cityName
 * in CldSetting and opens CldModeR21 with that city. The left button and the back key reopen
 * CldModeR21 with the stored city instead.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.route.util.CldCityListSortUtil;
import com.belbetra.cm.ui.route.util.CldSubWayUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.metro.CldKMetroAPI;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁城市选择页面
 *
 */
public class CldModeS41 extends BaseHFModeActivity {
	/**
	 * CldSetting key for the index of the last chosen row, used by the adapter for highlighting.
	 */
	public static final String ITEM = "item";
	/*********************************************************************
	 * static Param Define *
	 ********************************************************************/
	private static final int WIDGET_ID_BTN_LEFT = 1;

	/*********************************************************************
	 * Operate Class Define *
	 ********************************************************************/
	private HMIOnCtrlClickListener mListener;
	private HFLabelWidget lblAreaName;
	
	private HFExpandableListWidget listCity = null;
	private CityListAdapter cityListAdapter = null;
	/**
	 * 支持地铁的城市列表
	 */
	private List<CldMetroSupportCity> metroSupportCityList;
	/**
	 * 当前定位的城市
	 */
	private final String locationCityName = "(您所在城市)";
	/**
	 * 当前选择城市的文字颜色
	 */
	private final String cityTextColor = "#e43939";
	@Override
	protected boolean onInit() {
		// initControls must run before initDatas, because initDatas attaches the adapter to the
		// listCity found here.
		initControls();
		initLayers();
		initDatas();
		return super.onInit();
	}
	
	@Override
	protected String getModeName() {
		return "S41.lay";
	}

	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mListener);
		listCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListCity");
		return true;
	}
	
	/**
	 * 检查当前定位是否有效
	 */
	private void initCurAddr(){
		CldLocator.isLocationValid();
	}

	protected boolean initLayers() {
		return true;
	}
	/**
	 * 加载地铁城市列表
	 */
	private void initDatas() {
		metroSupportCityList = new ArrayList<CldMetroSupportCity>();
		// This replaces the empty list made on the line above with the API's result.
		metroSupportCityList = CldKMetroAPI.getInstance().getSupportCity();
		if (metroSupportCityList.size() > 0 && metroSupportCityList != null) {
			CldCityListSortUtil.sortCity(metroSupportCityList);
		}
		// The adapter is created only once and reused on later calls.
		if (cityListAdapter == null) {
			cityListAdapter = new CityListAdapter();
		}
		// Skips the list setup when the layout has no "ListCity" widget.
		if (listCity != null) {
			listCity.setAdapter(cityListAdapter);
			listCity.notifyDataChanged();
			listCity.setOnGroupClickListener(new OnListGroupClickInterface());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 选择城市结果
	 * @param value 选中城市在列表中的位置
	 * @param states 1表示左边按钮返回
	 */
	private void startR21Activity(int value, int states){
		Intent intent = new Intent(CldModeS41.this, CldModeR21.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if(states == 1){ //左边btn返回的
			intent.putExtra("cityId", CldSetting.getInt("cityId",10));
			intent.putExtra("cityName", CldSetting.getString("cityName"));
			finish();
		} else { //列表选择城市
			intent.putExtra("cityId", metroSupportCityList.get(value).cityId);
			intent.putExtra("cityName", metroSupportCityList.get(value).cityName);
		}
		intent.putExtra("selectCtiy", false);
		startActivity(intent);
	}

	/*********************************************************************
	 * Click Listener Class *
	 ********************************************************************/
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
				case WIDGET_ID_BTN_LEFT:
					startR21Activity(0, 1);
					break;
			}
		}
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument info) {
		// Handles only key events whose key code is 4, Android's back key code, with subtype 2,
		// and consumes them by returning true.
		if (info.eventType == 1){
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = info.getKeyEventArgs();
			if (keyEvent.keyCode == 4
					&& info.eventSubtype == 2
					){
				startR21Activity(0, 1);
				return true;
			}
		}
		return false;
	}
	/**
	 * 列表适配器
	 *
	 */
	private class CityListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return metroSupportCityList.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			lblAreaName = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblAreaName");
			HFImageWidget lblSeperate = (HFImageWidget)CldModeUtils.findWidgetByName(layer, "imgBottomLine");
			lblSeperate.setVisible(false);
			
			if (metroSupportCityList!=null && metroSupportCityList.size()>0) {
				//判断该城市是否为定位城市，如果是的话，加后注以提示。
				String currentDistrictName = CldSubWayUtil.getLocationDistrictIDByName();
				if (currentDistrictName.equals(metroSupportCityList.get(groupIndex).cityName)) {
					lblAreaName.setText(metroSupportCityList.get(groupIndex).cityName + locationCityName);
					((TextView)lblAreaName.getObject()).setTextColor(Color.parseColor(cityTextColor));
				}else{
					lblAreaName.setText(metroSupportCityList.get(groupIndex).cityName);
				
					// In this branch, red marks the row stored under ITEM and every other row is
					// gray. With 2 stored, row 2 is red even though it is not the located city.
					if (CldSetting.getInt(ITEM) == groupIndex || currentDistrictName.equals(metroSupportCityList.get(groupIndex).cityName)){
						((TextView)lblAreaName.getObject()).setTextColor(Color.parseColor(cityTextColor));
					}else {
						((TextView)lblAreaName.getObject()).setTextColor(Color.parseColor("#434343"));
					}
				}
			}
			return listItem;
		}
		
	}
	private class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		
		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
			// The index is stored before the check below, so a negative index is also written.
			// finish() runs on every click and closes the picker.
			CldSetting.put(ITEM, groupIndex);	
			if (groupIndex >= 0 ) {
				CldSetting.put("cityId",metroSupportCityList.get(groupIndex).cityId);
				CldSetting.put("cityName",metroSupportCityList.get(groupIndex).cityName);				
				startR21Activity(groupIndex, 0);
			}
			finish();
		}
	}
}
