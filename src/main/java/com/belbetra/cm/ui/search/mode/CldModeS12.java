/*
 * Presents a city picker as a grouped list built from the province list. The list holds a header
 * row, the rows with IDs 10000, 20000, 30000 and 40000, a second header, then all other provinces
 * sorted by pinyin. onInit fills districts_new through getListdata before initControls finds the
 * widgets and saves the layer bounds, and updateAssociAte then loads a list into the shared
 * HMILstAdapter and resizes the list area. Typing calls setDisplayAssotionate, which filters with
 * isContains into a flat result list that takes over the location strip; clearing the box restores
 * the full list. Province rows expand to their cities, other rows switch the district, and leaving
 * the screen sends the lblLocation text with MSG_ID_LOC.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.utils.CldGBK2Alpha;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 设置城市(可以搜索热门城市，省)
 */


public class CldModeS12 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_RETURN = 0X01;
	private final int WIDGET_ID_EDIT_SEARCH = 0X02;
	private final int WIDGET_ID_BTN_LOCATION = 0X03;
	private HFExpandableListWidget mListSearch = null;
	private HMILstAdapter mAdapter = null;
	/**
	 * Raw province list from CldSearchUtils, read once in onInit; getListdata reorders it into
	 * districts_new.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts = null;
	/**
	 * Full list shown while the search box is empty. It is filled only once, in onInit, and
	 * setDisplayAssotionate reads it as the source for every search.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_new = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
	/**
	 * Search results; setDisplayAssotionate clears it first, so results never pile up across
	 * keystrokes.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_associate = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
	/**
	 * True while the full list is shown; updateAssociAte reads it to decide whether the location
	 * strip is visible and how tall the list is.
	 */
	private boolean isHistory = true;
	/**
	 * Current search text, stored before filtering so the isContains calls in
	 * setDisplayAssotionate see the latest key.
	 */
	String searchKey = "";
	HFLayerWidget laySearch = null;
	HFLayerWidget layPositioning = null;
	HFLayerWidget layList = null;
	HFLayerWidget layNone = null;
	/**
	 * Layout bounds of layPositioning and layList, saved once in initControls; updateAssociAte
	 * always resizes from these saved values, so repeated switches between modes do not drift.
	 */
	int layPositioningTop = 0;
	int layPositioningBottom = 0;
	int layPositioningHeight = 0;
	int layListHeight = 0;
	int layListTop = 0;
	private HFEditWidget edtSearch = null;
	private boolean isLoc = false;

	@Override
	protected String getModeName() {
		return "S8.lay";
	}

	@Override
	protected boolean onInit() {
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		districts = CldSearchUtils.getProvinceList();
		getListdata();
		initControls();
		isHistory = true;
		updateAssociAte(districts_new);
		return super.onInit();
	}

	/**
	 * 显示联想的省市,包括城市的拼音
	 */
	private void setDisplayAssotionate() {
		isHistory = false;
		districts_associate.clear();
		for (int i = 0; i < districts_new.size(); i++) {
			HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = districts_new
					.get(i);
			int districtId = (int) mHPPSDistrictInfo.ID;
			String districtName = mHPPSDistrictInfo.Name;
			if (districtId != 0) {
				// Both branches add on a name match, so in this pass the six listed IDs behave
				// like any other row.
				switch (districtId) {
					case 10000:
					case 20000:
					case 30000:
					case 40000:
					case 853000:
					case 852000:
						if (isContains(districtName, searchKey)) {
							districts_associate.add(mHPPSDistrictInfo);
						}
						break;
					default:
						if (isContains(districtName, searchKey)) {
							districts_associate.add(mHPPSDistrictInfo);
						}
						break;
				}
			}
		}

		ArrayList<HPPOISearchAPI.HPPSDistrictInfo> cityList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
		for (int i = 0; i < districts_new.size(); i++) {
			HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = districts_new
					.get(i);
			int districtId = (int) mHPPSDistrictInfo.ID;
			String districtName = mHPPSDistrictInfo.Name;
			if (districtId != 0) {
				// The six listed IDs are skipped here, and a province is only searched for cities
				// when its own name did not match, so a matching province and its cities never
				// both appear.
				switch (districtId) {
					case 10000:
					case 20000:
					case 30000:
					case 40000:
					case 853000:
					case 852000:
						continue;
					default:
						if (!isContains(districtName, searchKey)) {
							ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = CldSearchUtils
									.getChildrenList((int) mHPPSDistrictInfo.ID);
							for (int j = 0; j < list.size(); j++) {
								HPPOISearchAPI.HPPSDistrictInfo infor = list
										.get(j);
								if (infor != null) {
									if (isContains(infor.Name, searchKey)) {
										cityList.add(infor);
									}
								}
							}
						}
						break;
				}
			}
		}
		// cityList holds only matching cities already, so the repeat check keeps every entry and
		// count ends equal to the array length.
		if (cityList.size() > 0) {
			HPPOISearchAPI.HPPSDistrictInfo[] districtInforArrays = new HPPOISearchAPI.HPPSDistrictInfo[cityList.size()];
			int count = 0;
			for (int i = 0; i < cityList.size(); i++) {
				HPPOISearchAPI.HPPSDistrictInfo infor = cityList.get(i);
				if (infor != null) {
					if (isContains(infor.Name, searchKey)) {
						districtInforArrays[count++] = infor;
					}
				}
			}
			if (districtInforArrays != null && districtInforArrays.length > 0) {
				Arrays.sort(districtInforArrays, new Mcompator());
				for (int i = 0; i < districtInforArrays.length; i++) {
					districts_associate.add(districtInforArrays[i]);
				}
			}
		}
		// isHistory is false at this point, so the result list also takes over the space of the
		// location strip.
		updateAssociAte(districts_associate);
	}

	/**
	 * 查询字符串是否包含的方法
	 * @param displayStr 被查询的字符串
	 * @param key 关键字
	 * @return 是否包含关键字
	 */
	public static boolean isContains(String displayStr, String key) {
		boolean flag = false;
		if (!TextUtils.isEmpty(displayStr)
				&& !TextUtils.isEmpty(key)
				&& displayStr.length() >= key.length()) {
			if (CldModeUtils.isChinese(key)) {
				String keyStrSpell = key;
				String poiNameSpell = displayStr;
				if (poiNameSpell.indexOf(keyStrSpell) != -1) {
					flag = true;
				}
			} else {
				// 非中文关键字按拼音前缀匹配
				String keyStrSpell = CldGBK2Alpha.gbk2kp(key).toLowerCase();
				String poiNameSpell = CldGBK2Alpha.gbk2kp(displayStr)
						.toLowerCase();
				// Cutting the converted text to the key's length turns indexOf into a starts-with
				// test: converted text "abcd" is cut to "ab" for key "ab" and matches, while key
				// "bc" gives "ab" and does not.
				poiNameSpell = poiNameSpell.substring(0, keyStrSpell.length());
				if (poiNameSpell.indexOf(keyStrSpell) != -1) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 刷新adapter
	 */
	private void updateAssociAte(ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list) {
		HFWidgetBound mBound = new HFWidgetBound();
		HFWidgetBound mBound_ = layList.getBound();
		mBound.setBound(mBound_);
		HFWidgetBound mListBound = new HFWidgetBound();
		mListSearch.getBound();
		mListBound.setBound(mBound_);
		if (isHistory) {
			mBound.setTop(layListTop);
			mBound.setHeight(layListHeight);
			mListBound.setTop(layListTop);
			mListBound.setHeight(layListHeight);
			layPositioning.setVisible(true);
		} else {
			mBound.setTop(layPositioningTop);
			mBound.setHeight(layListHeight + layPositioningHeight);
			mListBound.setTop(layPositioningTop);
			mListBound.setHeight(layListHeight + layPositioningHeight);
			layPositioning.setVisible(false);
		}
		layList.setBound(mBound);
		mListSearch.setBound(mListBound);
		// The adapter is created only once. Later calls clear the expanded marks and cached
		// children along with the groups, because both are keyed by group position and would point
		// at the wrong rows after a reload.
		if (mAdapter == null) {
			mAdapter = new HMILstAdapter();
			mAdapter.getGroupList().addAll(list);
			mListSearch.setAdapter(mAdapter);
		} else {
			mAdapter.getGroupList().clear();
			mAdapter.getExpandList().clear();
			mAdapter.getChildMapList().clear();
			mAdapter.getGroupList().addAll(list);
		}
		mListSearch.notifyDataChanged();
		mListSearch.expandGroup(-1);
		// layNone shows only when the list has no groups, for example when nothing matches the key
		// or the province list was empty.
		if (mAdapter != null) {
			if (mAdapter.getGroupList().size() > 0) {
				layNone.setVisible(false);
			} else {
				layNone.setVisible(true);
			}
		}
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		mListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListSearch");
		mListSearch.setOnChildClickListener(new OnListChildClickGroupInterface()); // 子条目点击处理
		mListSearch
				.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
				mClickListener, true,
							 true);
		CldModeUtils.initControl(WIDGET_ID_BTN_LOCATION, this, "btnLocation",
				mClickListener, true,
							 true);
		// edit
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this,
				"edtText");
		CldModeUtils.editLoadInit(edtSearch, getContext());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtText",
				new CMOnTextChangedListener());
		layPositioning = getLayer("layPositioning");
		layNone = getLayer("layNone");
		layList = getLayer("layList");
		// Read here, before updateAssociAte first changes these bounds, so the saved values are
		// the layout's own.
		layPositioningTop = layPositioning.getBound().getTop();
		layPositioningHeight = layPositioning.getBound().getHeight();
		layListHeight = layList.getBound().getHeight();
		layListTop = layList.getBound().getTop();
		layPositioningBottom = layPositioningTop + layPositioningHeight;
		CldPoiSearchUtil.location(false, getContext(), this);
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

	/* 排序方法 */
	class Mcompator<T> implements Comparator<T> {
		@Override
		public int compare(T lhs, T rhs) {
			int r = 0;
			if (lhs != null && rhs != null) {
				String b1 = ((HPPOISearchAPI.HPPSDistrictInfo) lhs).Name;
				String b2 = ((HPPOISearchAPI.HPPSDistrictInfo) rhs).Name;
				b1 = b1.toLowerCase();
				b2 = b2.toLowerCase();
				b1 = CldGBK2Alpha.gbk2kp(b1);
				b2 = CldGBK2Alpha.gbk2kp(b2);
				r = b1.compareTo(b2);
			}
			return r;
		}
	}

	// 将城市数据列表处理显示先后顺序后添加到集合中
	private void getListdata() {
		if (districts != null && districts.size() > 0) {
			HPPOISearchAPI.HPPSDistrictInfo hotCity = new HPPOISearchAPI.HPPSDistrictInfo();
			hotCity.ID = 0;
			hotCity.Name = "热门城市";
			districts_new.add(hotCity);
			// Counts the fixed rows so the array below is sized for the rest; for example, 34 rows
			// that include all four fixed IDs give an array of 30.
			int selectCity = 0;
			for (int i = 0; i < districts.size(); i++) {
				HPPOISearchAPI.HPPSDistrictInfo infor = districts.get(i);
				if (infor != null) {
					int districtId = (int) infor.ID;
					switch (districtId) {
						case 10000:
						case 20000:
						case 30000:
						case 40000:
							districts_new.add(infor);
							selectCity++;
							break;
					}
				}
			}
			HPPOISearchAPI.HPPSDistrictInfo proviceInfor = new HPPOISearchAPI.HPPSDistrictInfo();
			proviceInfor.ID = 0;
			proviceInfor.Name = "全部省市";
			districts_new.add(proviceInfor);
			HPPOISearchAPI.HPPSDistrictInfo[] districtInforArrays = new HPPOISearchAPI.HPPSDistrictInfo[districts
					.size() - selectCity];
			int count = 0;
			for (int i = 0; i < districts.size(); i++) {
				HPPOISearchAPI.HPPSDistrictInfo infor = districts.get(i);
				if (infor != null) {
					int districtId = (int) infor.ID;
					switch (districtId) {
						case 10000:
						case 20000:
						case 30000:
						case 40000:
							break;
						default:
							districtInforArrays[count++] = infor;
							break;
					}
				}
			}
			if (districtInforArrays != null && districtInforArrays.length > 0) {
				Arrays.sort(districtInforArrays, new Mcompator());
				for (int i = 0; i < districtInforArrays.length; i++) {
					districts_new.add(districtInforArrays[i]);
				}
			}
		}
	}

	@Override
	protected boolean onClose() {
		CldModeUtils.hideEdit(getContext(), edtSearch);
		return super.onClose();
	}

	@Override
	protected boolean onMessageProc(
			HPWidgetEvent.HPWidgetEventArgument event) {
		switch (event.eventType) {
			case 1: // 窗口事件
				switch (event.eventSubtype) {
					case 2: // 按键事件
						HPWidgetEvent.HPWidgetKeyArgument keyEvent = event
								.getKeyEventArgs();
						switch (keyEvent.keyCode) {
							case KeyEvent.KEYCODE_BACK:
								HFModesManager
										.sendMessage(
												null,
												CldModeUtils.CLDMessageId.MSG_ID_LOC,
												((HFLabelWidget) CldModeUtils
														.findWidgetByName(
																CldModeS12.this,
																"lblLocation"))
														.getText()
														.toString(),
												null);
								HFModesManager.returnMode();
								return true;
						}
						break;
				}
				break;
		}
		return super.onMessageProc(event);
	}

	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			// Stores the text as searchKey before any filtering. Input made only of spaces is
			// cleared from the box and the full list comes back, other non-empty input runs the
			// search, and empty input restores the full list.
			String contentstr = sender.getText().toString();
			CldModeUtils.displayEditClear(edtSearch);
			searchKey = contentstr;
			if (!TextUtils.isEmpty(contentstr)) {
				if (contentstr.trim().length() <= 0) {
					sender.setText("");
					isHistory = true;
					updateAssociAte(districts_new);
				} else {
					setDisplayAssotionate();
				}
			} else if (contentstr == null || contentstr.equals("")) {
				isHistory = true;
				updateAssociAte(districts_new);
			}
		}
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// The return button leaves the mode and sends the lblLocation text with MSG_ID_LOC.
			// The location button starts a location request with true as its first argument.
			switch (sender.getId()) {
				// 返回
				case WIDGET_ID_BTN_RETURN:
					HFModesManager
							.returnMode();
					HFModesManager
							.sendMessage(
									null,
									CldModeUtils.CLDMessageId.MSG_ID_LOC,
									((HFLabelWidget) CldModeUtils
											.findWidgetByName(
													CldModeS12.this,
													"lblLocation"))
											.getText().toString(),
									null);
					break;
				// 定位
				case WIDGET_ID_BTN_LOCATION:
					isLoc = true;
					CldPoiSearchUtil.location(true, getContext(),
							CldModeS12.this);
					break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Message 2060 carries the location text in obj; it goes into lblLocation, imgLocation
			// shows, and imgIsAccessTo hides with its animation cleared.
			switch (msg.what) {
				case 2060: // 更新定位信息
					HFLabelWidget lblLocation = (HFLabelWidget) CldModeUtils
							.findWidgetByName(CldModeS12.this, "lblLocation");
					HFImageWidget imgIsAccessTo = (HFImageWidget) CldModeUtils
							.findWidgetByName(CldModeS12.this, "imgIsAccessTo");
					HFImageWidget imgLocation = (HFImageWidget) CldModeUtils
							.findWidgetByName(CldModeS12.this, "imgLocation");
					lblLocation.setText(msg.obj.toString());
					imgLocation.setVisible(true);
					imgIsAccessTo.setVisible(false);
					((ImageView) imgIsAccessTo.getObject()).clearAnimation();
					break;
			}
		}
	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = mAdapter
					.getGroupList().get(groupPosition);
			if (mHPPSDistrictInfo.ID == 0) {
			} else {
				int districtId = (int) mHPPSDistrictInfo.ID;
				switch (districtId) {
					case 10000:
					case 20000:
					case 30000:
					case 40000:
					case 853000:
					case 852000:
						isLoc = false;
						CldPoiSearchUtil.switchDistrict(mHPPSDistrictInfo);
						return;
				}
				// 判断是不是城市，城市不能展开，直接点击就切换
				if (CldSearchUtils
						.getDistrictLevel(districtId) == 2) {
					isLoc = false;
					CldPoiSearchUtil.switchDistrict(mHPPSDistrictInfo);
					return;
				}
				if (!mAdapter.getChildMapList().containsKey(
						String.valueOf(groupPosition))) { // 判断当前条目查询过没有
					ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = CldSearchUtils
							.getChildrenList((int) mHPPSDistrictInfo.ID);
					mAdapter.getChildMapList().put(String.valueOf(groupPosition),
							list);
				}
				if (mAdapter.getExpandList().contains(
						String.valueOf(groupPosition))) {
					mAdapter.getExpandList().remove(
							String.valueOf(groupPosition));
					mAdapter.getExpandList().clear();
				} else {
					mAdapter.getExpandList().clear();
					mAdapter.getExpandList().add(String.valueOf(groupPosition));
				}
				((ExpandableListView) mListSearch.getObject())
						.setSelectedGroup(groupPosition);
				mListSearch.expandGroup(-1);
				mListSearch.notifyDataChanged();
			}
		}
	}

	public class OnListChildClickGroupInterface implements
			HFExpandableListWidget.HFOnListChildClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition, int childPosition) {
			HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = mAdapter
					.getChildMapList().get(String.valueOf(groupPosition))
					.get(childPosition);
			isLoc = false;
			CldPoiSearchUtil.switchDistrict(mHPPSDistrictInfo);
		}
	}

	private class HMILstAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> groupList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
		/**
		 * Children cached per group position written as a string; the group click fills it when a
		 * group is first opened, and updateAssociAte clears it on each reload.
		 */
		private HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>>(); // 子数据
		/**
		 * Expanded group positions as strings; the group click listener keeps it at no more than
		 * one entry.
		 */
		private ArrayList<String> expandList = new ArrayList<String>(); // 记录哪个条目展开的

		public ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getGroupList() {
			return groupList;
		}

		public HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> getChildMapList() {
			return childMapList;
		}

		public ArrayList<String> getExpandList() {
			return expandList;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = groupList
					.get(groupPosition);
			int districtId = (int) mHPPSDistrictInfo.ID;
			HFLayerWidget layItem = (HFLayerWidget) view;
			HFLabelWidget lblAreaName1 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layItem, "lblAreaName1");
			HFImageWidget imgAll = (HFImageWidget) CldModeUtils
					.findWidgetByName(layItem, "imgAll");
			HFImageWidget imgMiddleLine1 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layItem, "imgMiddleLine1");
			HFImageWidget imgBottomLine2 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layItem, "imgBottomLine2");
			HFWidgetBound mBound_ = layItem.getBound();
			HFWidgetBound mBound_1 = lblAreaName1.getBound();
			HFWidgetBound mBoundLine = imgMiddleLine1.getBound();
			int height = CldModeUtils.getScaleY(100);
			mBound_1.setHeight(height);
			// Puts the middle line at the bottom edge of a 100-unit label: its top is the label's
			// top plus 100 scaled units minus the line's own height.
			mBoundLine.setTop(mBound_1.getTop() + +CldModeUtils.getScaleY(100)
					- mBoundLine.getHeight());
			imgMiddleLine1.setBound(mBoundLine);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) layItem
					.getLayoutParams();
			if (districtId == 0) {
				height = CldModeUtils.getScaleY(60);
				layItem.setBackgroundColor(getResources().getColor(R.color.c_eeeeee));
				((TextView) lblAreaName1.getObject()).setTextColor(getResources()
						.getColor(R.color.six_a0a0a0));
				((TextView) lblAreaName1.getObject()).setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 13);
				mBound_1.setHeight(height);
				imgAll.setVisible(false);
				imgMiddleLine1.setVisible(false);
				imgBottomLine2.setVisible(false);
			} else {
				layItem.setBackgroundResource(R.drawable.city_first_selector);
				((TextView) lblAreaName1.getObject()).setTextColor(getResources()
						.getColor(R.color.c_676767));
				((TextView) lblAreaName1.getObject()).setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 15);
				switch (districtId) {
					case 10000:
					case 20000:
					case 30000:
					case 40000:
					case 853000:
					case 852000:
						imgAll.setVisible(false);
						break;
					default:
						// 只有省级条目显示展开图标
						if (CldSearchUtils.getDistrictLevel(districtId) == 1) {
							imgAll.setVisible(true);
						} else {
							imgAll.setVisible(false);
						}
						break;
				}
				// A row draws the bottom line instead of the middle line when it is the last row
				// or the next row is a header.
				if (groupPosition == groupList.size() - 1) {
					imgMiddleLine1.setVisible(false);
					imgBottomLine2.setVisible(true);
				} else {
					if (groupList.get(groupPosition + 1).ID == 0) {
						imgMiddleLine1.setVisible(false);
						imgBottomLine2.setVisible(true);
					} else {
						imgMiddleLine1.setVisible(true);
						imgBottomLine2.setVisible(false);
					}
				}
			}
			// An expanded group draws neither line, whatever was chosen above.
			if (expandList.contains(String.valueOf(groupPosition))) {
				imgMiddleLine1.setVisible(false);
				imgBottomLine2.setVisible(false);
			}
			lblAreaName1.setBound(mBound_1);
			// A view without layout params gets new ones with the row's width; otherwise only the
			// height changes, so the recycled params keep their other values.
			if (params == null) {
				params = new AbsListView.LayoutParams(mBound_.getWidth(), height);
			} else {
				params.height = height;
			}
			layItem.setLayoutParams(params);
			lblAreaName1.setText(groupList.get(groupPosition).Name);
			// The icon's drawable depends on whether this group is expanded.
			if (expandList.contains(String.valueOf(groupPosition))) {
				HFModesManager
						.setDrawable(imgAll, 44510);
			} else {
				HFModesManager
						.setDrawable(imgAll, 44500);
			}
			return view;
		}

		@Override
		public int getChildCount(int groupPosition) {
			if (expandList.contains(String.valueOf(groupPosition))
					&& childMapList.containsKey(String.valueOf(groupPosition))) {
				return childMapList.get(String.valueOf(groupPosition)).size();
			} else {
				return 0;
			}
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View view) {
			HFLayerWidget layItem = (HFLayerWidget) view;
			HFLabelWidget lblAreaName2 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layItem, "lblAreaName2");
			HFImageWidget imgMiddleLine2 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layItem, "imgMiddleLine2");
			HFImageWidget imgBottomLine3 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layItem, "imgBottomLine3");
			layItem.setBackgroundResource(R.drawable.city_second_selector);
			if (childMapList.containsKey(String.valueOf(groupPosition))) {
				HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = childMapList
						.get(String.valueOf(groupPosition)).get(childPosition);
				lblAreaName2.setText(mHPPSDistrictInfo.Name);
				if (childPosition == childMapList
						.get(String.valueOf(groupPosition)).size() - 1) {
					imgMiddleLine2.setVisible(false);
					imgBottomLine3.setVisible(true);
				} else {
					imgMiddleLine2.setVisible(true);
					imgBottomLine3.setVisible(false);
				}
			}
			return view;
		}
	}
}
