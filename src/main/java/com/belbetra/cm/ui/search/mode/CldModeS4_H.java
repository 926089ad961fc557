/*
 * Builds a two-column province and city picker and hands the chosen district on, either to the
 * next list mode or to the selected-district listener in CldPoiSearchUtil. onInit loads the
 * province list, works out the current district, reorders the list with getListdata and gives it
 * to HMILstAdapter. The adapter and setSearchHistoryList agree on one layout: group 0 shows the
 * current selection, group 1 carries no data, and each later group holds two districts. Pair
 * buttons store a list index in their tag, which HMIOnCtrlClickListener reads back, while a tap on
 * group 0 goes to HMIPlaceListGroupClickListener. mCurrentHPPSDistrictInfo is shared by the
 * location lookup, the row-0 label and the group click handler.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.List;

public class CldModeS4_H extends BaseHFModeFragment {

	/**
	 * Rebuilt on every render of group 0, so it only holds the text last shown.
	 */
	private String name;
	/**
	 * All pair rows share these button IDs, so the click handler tells them apart by tag rather
	 * than by ID.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_LIST_LEFT1 = 2;
	private final int WIDGET_ID_LIST_RIGHT = 3;

	private HFExpandableListWidget lstCity = null;
	private HMILstAdapter mAdapter = null;
	private List<Object> districts_new = new ArrayList<Object>();
	private ArrayList<HPPSDistrictInfo> districts;
	/**
	 * Stays null until a district is known; while null, group 0 reads "正在获取" and its click is
	 * ignored.
	 */
	private HPPSDistrictInfo mCurrentHPPSDistrictInfo =null;
	@Override
	protected String getModeName() {
		return "S42.lay";
	}

	@Override
	protected boolean onInit() {
		// initControls must run before the adapter is set because it assigns lstCity, and
		// getListdata must fill districts_new before it is copied into the adapter.
		sysEnv =  CldNvBaseEnv.getHpSysEnv();
		// 获取省市数据
		districts = CldSearchUtils.getProvinceList();
		initControls();
		//获取当前位置
		setCurrentLocation();
		// 获取数据源
		getListdata();
		mAdapter = new HMILstAdapter();
		mAdapter.getList().addAll(districts_new);
		// 设置List映射
		setSearchHistoryList(districts_new);
		lstCity.setAdapter(mAdapter);
		lstCity.expandGroup(-1);
		return super.onInit();
	}
	/**
	 * 设置要显示的流水号和group项映射的数组。
	 * 
	 * @param list
	 */
	private void setSearchHistoryList(List<Object> list) {
		// Each group after the first two holds two districts, so count rounds up, e.g. 5 districts
		// give 3 pair groups.
		int count = 0;
		if (list.size() > 0) {
			if (list.size() % 2 == 0) {
				count = list.size() / 2;
			} else {
				count = list.size() / 2 + 1;
			}
		}
		// 设置要显示的流水号和group项映射的数组。
		int[] map = new int[count + 2];
		map[0] = 0;
		map[1] = 1;
		for (int i = 2; i < count + 2; i++) {
			map[i] = 2;
		}
		// 刷新lstCity
		lstCity.setGroupIndexsMapping(map);
	}
	private void setCurrentLocation(){
		// A manual switch takes priority over GPS, and isLocation records which source filled
		// mCurrentHPPSDistrictInfo, because group 0 formats its label differently for each.
		if(CldPoiSearchUtil.isSwitchedCity()){ // 手动切换过城市，则展开其id
			int districtId = CldPoiSearchUtil.gethDistrictId();
			if (districtId > 0) {
				mCurrentHPPSDistrictInfo= new HPPOISearchAPI.HPPSDistrictInfo();
				mCurrentHPPSDistrictInfo.ID = districtId;
			}
			CldSetting.put("isLocation", false);
		}else{
			if(CldLocator.isLocationValid()){
				HPDefine.HPWPoint mHPWPoint =CldLocator.getLocationPosition();
				int locationId =CldLocator.getLocationDistrictID();
				// When the locator has a position but no district ID yet, the ID is fetched
				// asynchronously, and isLocation is left as it was.
				if(locationId<=0){//当前位置ID还未获取到要重新查ID
					getLocation(mHPWPoint);
				}else{
					mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
					mCurrentHPPSDistrictInfo.ID = locationId;
					CldSetting.put("isLocation", true);
				}
			}
		}
	}
	private  void getLocation(HPDefine.HPWPoint mHPWPoint){
		CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT, mHPWPoint, getContext(), false, new PisitionListener() {
			@Override
			public void onPisitionCallBack(final PositionInfor mPositionInfor, boolean isSuccessGet) {
				// The callback can arrive after the fragment is detached, so it only posts to the
				// UI thread while an activity exists.
				if(getActivity()!=null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mPositionInfor.districtId > 0) {
								mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
								// Unlike the other paths, this one also sets Name, and the group-0
								// click handler uses that to decide whether to persist the city.
								mCurrentHPPSDistrictInfo.ID = (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId,2)[0];
								mCurrentHPPSDistrictInfo.Name = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId,2)[1];
								// The list is refreshed so group 0 stops showing "正在获取" and shows
								// the resolved district.
								lstCity.notifyDataChanged();
								lstCity.expandGroup(-1);
							}
						}});
			}
		} , false,false);
	}
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	HMIOnCtrlClickListener mClickListener = null;

	@Override
	protected boolean initControls() {
		// lay背景设置平铺
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		mClickListener = new HMIOnCtrlClickListener();
		// The common land controls share mClickListener, and its onClick lets CldModeUtils claim
		// their clicks first.
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "lstCity");
		lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
				mClickListener, true, true);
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
	 * 获取数据源
	 */
	private void getListdata() {
		// A null or empty province list leaves districts_new empty, so only the two fixed groups
		// are shown.
		if (districts == null || districts.size() <= 0) {
		} else {
			// Two passes put the four IDs 10000, 20000, 30000 and 40000 first and then every other
			// district. Both passes keep the source order and skip null entries.
			for (int i = 0; i < districts.size(); i++) {
				HPPSDistrictInfo infor = districts.get(i);
				if (infor != null) {
					int districtId = (int) infor.ID;
					if (districtId == 10000 || districtId == 20000
							|| districtId == 30000 || districtId == 40000) {
						districts_new.add(infor);
					}
				}
			}
			for (int i = 0; i < districts.size(); i++) {
				HPPSDistrictInfo infor = districts.get(i);
				if (infor != null) {
					int districtId = (int) infor.ID;
					if (districtId == 10000 || districtId == 20000
							|| districtId == 30000 || districtId == 40000) {

					} else {
						districts_new.add(infor);
					}
				}
			}
		}
	}
	private String getSelectName(int in_lDistrictID) {
		// A non-positive ID returns an empty name, which makes group 0 fall back to "正在获取".
		if(in_lDistrictID<=0){
			return "";
		}else{
			 return CldSearchUtils.getDistrictFullName(in_lDistrictID, false);
		}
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
			// Same rounding as setSearchHistoryList plus the two fixed groups, e.g. 6 districts
			// give 5 groups, 7 give 6, and 0 gives 2.
			return list.size() > 0 ? list.size() % 2 == 0 ? list
					.size() / 2 + 2 : list.size() / 2 + 3 : 2;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
		
			HFLayerWidget layer = (HFLayerWidget) listItem;
			// Group 1 is returned untouched, and only group 0 reads mCurrentHPPSDistrictInfo.
			if (groupIndex < 2) {
				if (groupIndex == 0) {
					HFLabelWidget lblCity = (HFLabelWidget) CldModeUtils
							.findWidgetByName(layer, "lblCity");
					if(mCurrentHPPSDistrictInfo == null) lblCity.setText("正在获取");
					else {
						int distridctId = (int)mCurrentHPPSDistrictInfo.ID;
						// For a located district outside the four IDs, the label joins the names
						// from getSingleDistrict levels 1 and 2. Otherwise it uses the full name.
						if(CldSetting.getBoolean("isLocation")){
							if(distridctId==10000 || distridctId==20000 || distridctId == 30000 || distridctId == 40000){
								name = getSelectName(distridctId);
							}else{
								name =  (String) CldSearchUtils.getSingleDistrict(distridctId,1)[1]
										+ (String) CldSearchUtils.getSingleDistrict(distridctId, 2)[1];
							}
						}else{
							name = getSelectName(distridctId);
						}
						if (!TextUtils.isEmpty(name)) {
							lblCity.setText("当前已选："+name);
						} else {
							lblCity.setText("正在获取");
						}
					}
				}
			} else {
				HFButtonWidget btnLeft1 = (HFButtonWidget) CldModeUtils
						.findWidgetByName(layer, "btnLeft1");
				HFButtonWidget btnRight = (HFButtonWidget) CldModeUtils
						.findWidgetByName(layer, "btnRight");
				HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils
						.findWidgetByName(layer, "imgAn2"); 
				btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
				btnRight.setId(WIDGET_ID_LIST_RIGHT);
				btnLeft1.setOnClickListener(mClickListener);
				btnRight.setOnClickListener(mClickListener);
				// 向左键传递列表下标
				btnLeft1.setTag((groupIndex - 2) * 2);
				// 向右键传递列表下标
				btnRight.setTag((groupIndex - 2) * 2 + 1);
				final HPPSDistrictInfo mLeftHPPSDistrictInfo = (HPPSDistrictInfo) list.get((groupIndex - 2) * 2);
				// With 5 districts, group 4 has left index 4 and (4-1)*2=6 ≥ 5 with an odd size,
				// so the right button and its image are hidden.
				if ((groupIndex - 1) * 2 >= list.size()
						&& list.size() % 2 != 0) {   // 此处表明右侧为空
					btnRight.setVisible(false);
					imgAn2.setVisible(false);
					btnLeft1.setText(mLeftHPPSDistrictInfo.Name);
				} else {
					btnRight.setVisible(true);
					imgAn2.setVisible(true);
					final HPPSDistrictInfo mRightHPPSDistrictInfo = (HPPSDistrictInfo) list
							.get(((groupIndex - 2) * 2) + 1);
					btnLeft1.setText(mLeftHPPSDistrictInfo.Name);
					btnRight.setText(mRightHPPSDistrictInfo.Name);
				}
			}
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

			// A true result means the shared land handler already consumed the click.
			if (CldModeUtils.onCommClickLandHandler(CldModeS4_H.this, sender.getId(),
					CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
				return;
			}
			switch (sender.getId()) {
			case WIDGET_ID_BTN_RETURN:
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_LIST_LEFT1:
			case WIDGET_ID_LIST_RIGHT:
				// The tag is the adapter list index that getGroupData stored on the button.
				int index = (Integer) sender.getTag();
				final HPPSDistrictInfo mHPPSDistrictInfo = (HPPSDistrictInfo) mAdapter
						.getList().get(index);
				int id = (int) mHPPSDistrictInfo.ID;
				Intent intent = new Intent();
				// These six IDs open CldModeS6_H, and every other district opens CldModeS5_H.
				if(id == 10000 || id == 20000 || id == 30000 || id == 40000 || id == 853000 || id == 852000){
					intent.setClass(getActivity(), CldModeS6_H.class);
				}else{
					intent.setClass(getActivity(), CldModeS5_H.class);// 去下一级列表
				}
				intent.putExtra("districtId", (int) mHPPSDistrictInfo.ID);
				intent.putExtra("districtName", mHPPSDistrictInfo.Name);
				// shortName is only added when present, so the next mode has to cope with it being
				// absent.
				if (!TextUtils.isEmpty(mHPPSDistrictInfo.pShortName)) {
					intent.putExtra("shortName", mHPPSDistrictInfo.pShortName);
				}
				HFModesManager.createMode(intent,
						0);
				break;
			default:
				break;
			}
		}
	}

	protected class HMIPlaceListGroupClickListener implements
			HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {

			// Group 0 does nothing until a current district exists.
			if(groupPosition==0 && mCurrentHPPSDistrictInfo !=null){
				// Name is only set by the asynchronous lookup in getLocation, so the stored-ID and
				// locator-ID paths just notify the listener and do not overwrite the saved
				// switched city.
				if(mCurrentHPPSDistrictInfo.Name==null){
					if ( CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
						 CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mCurrentHPPSDistrictInfo);
					}
				}else{
					CldPoiSearchUtil.setSwitchedCity(true);
					CldPoiSearchUtil.sethDistrictId((int) mCurrentHPPSDistrictInfo.ID);
					CldPoiSearchUtil.setHdistrictName(mCurrentHPPSDistrictInfo.Name);
					CldPoiSearchUtil.sethShortName(mCurrentHPPSDistrictInfo.pShortName);
					if ( CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
						 CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mCurrentHPPSDistrictInfo);
					}
				}
			}
		}
	}
}
