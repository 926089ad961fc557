/*
 * Shows a city picker: a button that reverse-geocodes the device location into a district name,
 * and an expandable province list whose cities load on first tap. onInit runs initData to fill
 * provinceLst, then initControls, which binds the widgets, copies provinceLst into the adapter and
 * calls initCurAddr to start locating. toLocate runs two timers on background threads. The locate
 * task fires at 2 s and the check task at 5 s, and both report to mHandler, which updates the
 * views on the UI thread. Choosing a province or a leaf city stores the name through
 * CldKAccountUtil and returns to mode L1. A city that has children opens CldModeL131 instead.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListChildClickInterface;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils.ICldTurnDistListener;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldModeL13 extends BaseHFModeFragment {
	
	private HMIOnCtrlClickListener listener;
	/**
	 * Widget IDs given to bindControl and matched in HMIOnCtrlClickListener.onClick, so each must
	 * stay unique.
	 */
	private final int BTN_ID_RETURN = 1;
	private final int BTN_ID_CUR_CITY = 2;
	private final int IMG_ID_LOCAT_ANIM = 3;
	private final int IMG_ID_LOCAT = 4;
	private final int LBL_ID_AREA = 5;
	private final int LBL_ID_CHOOSE = 6;
	private RotateAnimation animToLocate;
	private HFImageWidget imgShowLocate;
	private HFImageListWidget imgToLocat;
	private HFExpandableListWidget mListWidgetProvince = null;
	private HMILstAdapter mAdapter = null;
	private ArrayList<HPPSDistrictInfo> provinceLst = new ArrayList<HPPSDistrictInfo>();
	/**
	 * Written by the timer task, the lookup callback and initCurAddr, and read by mHandler. It
	 * also acts as the locate state, because the check task compares it against the in-progress
	 * text.
	 */
	private String curLocatName = "";
	/**
	 * Index of the one open group, or -1 when none is open; getGroupData uses it to pick drawable
	 * 44510 or 44500 for the group arrow.
	 */
	private int expandFlag = -1;
	/**
	 * A no-argument Handler is bound to the Looper of the thread that builds the fragment, so the
	 * timer threads post here to touch views. Message 101 means a name is ready and 102 means the
	 * check timer expired.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101: //定位成功
					if (getActivity() != null) {
						// Shows whatever curLocatName holds; on success this is the district name
						// set by the lookup callback.
						getButton(BTN_ID_CUR_CITY).setText(curLocatName);
						stopLocatTimer();
						stopLocatAnim();
					}
					break;
				case 102:
					// Cancels both timers before touching views, so a failure also stops a lookup
					// that is still pending.
					stopCheckTimer();
					stopLocatTimer();
					if (getActivity() != null) {
						getButton(BTN_ID_CUR_CITY).setText(curLocatName);
						stopLocatAnim();
						Toast.makeText(getActivity(), R.string.kaccount_locate_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected String getModeName() {
		return "S7.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		listener = new HMIOnCtrlClickListener();
		mListWidgetProvince = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
		// Same widget as above, fetched again for its underlying ExpandableListView to set the
		// background directly.
		ExpandableListView lst = (ExpandableListView) CldModeUtils.findWidgetByName(this, "ListSearch").getObject();
		lst.setBackgroundDrawable(HFModesManager.getDrawable(43710));
	    mListWidgetProvince.setOnChildClickListener(new OnListChildClickGroupInterface());
		mListWidgetProvince.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		bindControl(BTN_ID_RETURN, "btnLeft", listener);
		bindControl(BTN_ID_CUR_CITY, "btnCity", listener);
		bindControl(LBL_ID_AREA, "lblArea", null);
		getLabel(LBL_ID_AREA).setText("你的位置");
		bindControl(LBL_ID_CHOOSE, "lblChoose", null);
		getLabel(LBL_ID_CHOOSE).setText("切换城市");
		bindControl(IMG_ID_LOCAT_ANIM, "imgIsAccessTo", listener);
		bindControl(IMG_ID_LOCAT, "imgPositioning");
		getImage("imgRoundBg").setImageDrawable(null);
		CldModeUtils.setCornerListItem(0, (ImageView) getImage("imgRoundBg").getObject(), false);
		
		Button btn = (Button) getButton("btnCity").getObject();
		btn.setBackgroundDrawable(HFModesManager.getDrawable(43740));
		
		mAdapter = new HMILstAdapter();
		// The adapter takes a copy of provinceLst, so initData must already have filled it; onInit
		// keeps that order.
		mAdapter.getGroupList().clear();
		mAdapter.getGroupList().addAll(provinceLst);
		mListWidgetProvince.setAdapter(mAdapter);
		mListWidgetProvince.notifyDataChanged();
		mListWidgetProvince.expandGroup(-1);
		
		Interpolator interpolator = new LinearInterpolator();
		// One turn from 0 to 359 degrees around the image centre every 650 ms, repeated until
		// stopLocatAnim clears it.
		animToLocate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animToLocate.setInterpolator(interpolator);
		animToLocate.setDuration(650);
		animToLocate.setRepeatCount(Integer.MAX_VALUE);
		animToLocate.setFillAfter(true);
		imgShowLocate = getImage(IMG_ID_LOCAT_ANIM);
		imgToLocat = getImageList(IMG_ID_LOCAT);
		// Runs last because it writes to the city button and the locate images bound above.
		initCurAddr();
		return true;
	}
	/**
	 * Hides the static locate icon and shows the spinning one in its place; stopLocatAnim reverses
	 * this.
	 */
	private void startLocatAnim() {
		if(imgToLocat != null) {
			imgToLocat.setVisible(false);
		}
		if(imgShowLocate != null) {
			imgShowLocate.setVisible(true);
			imgShowLocate.setImageDrawable(HFModesManager.getDrawable(41760));
			((ImageView) imgShowLocate.getObject()).startAnimation(animToLocate);
		}
	}
	private void stopLocatAnim() {
		if(imgToLocat != null) {
			imgToLocat.setVisible(true);
		}
		if(imgShowLocate != null) {
			imgShowLocate.setVisible(false);
			((ImageView) imgShowLocate.getObject()).clearAnimation();
		}
	}
	
	/**
	 * Builds provinceLst in two passes so that IDs 10000, 20000, 30000 and 40000 come first, each
	 * pass keeping source order. For example, IDs [110000, 20000, 10000] become [20000, 10000,
	 * 110000]. Null entries are skipped, and an empty or null source only logs an error.
	 */
	private void initData() {
		List<HPPSDistrictInfo> tempLst = CldSearchUtils.getProvinceList();
		if(tempLst != null && tempLst.size() > 0) {
			for(int i = 0; i < tempLst.size(); i++) {
				HPPSDistrictInfo infor = tempLst.get(i);
				if(infor != null) {
					int districtId = (int) infor.ID;
					if(districtId == 10000 || districtId == 20000 || districtId == 30000 || districtId == 40000) {
						provinceLst.add(infor);
					}
				}
			}
			for(int i = 0; i < tempLst.size(); i++) {
				HPPSDistrictInfo infor = tempLst.get(i);
				if(infor != null) {
					int districtId = (int) infor.ID;
					if(districtId != 10000 && districtId != 20000 && districtId != 30000 && districtId != 40000) {
						provinceLst.add(infor);
					}
				}
			}
		} else {
			CldLog.e("L13", "provinceLst failed");
		}
	}
	
	private void initCurAddr() {
		// When the location is invalid, no timers or animation start and the button shows the
		// failure text straight away.
		if(CldLocator.isLocationValid()) {
			CldLog.d("L13", "Location valid");
			curLocatName = "    正在定位";
			getButton(BTN_ID_CUR_CITY).setText(curLocatName);
			startLocatAnim();
			toLocate();
		} else {
			CldLog.e("L13", "Location Invalid");
			curLocatName = "    无法获取当前位置";
			getButton(BTN_ID_CUR_CITY).setText(curLocatName);
		}
	}
	
	/**
	 * A null or empty name leaves the button text unchanged.
	 */
	private void setCurAddr(String addr) {
		if(!TextUtils.isEmpty(addr)) {
			getButton(BTN_ID_CUR_CITY).setText(addr);
		}
	}
	
	private Timer checkTimer = null;
	private void stopCheckTimer() {
		if(checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}
	private Timer locatTimer = null;
	private void stopLocatTimer() {
		if(locatTimer != null) {
			locatTimer.cancel();
			locatTimer = null;
		}
	}
	/**
	 * Trace: the locate task fires at 2000 ms and requests a district for the current point. If
	 * the callback returns an ID above 0 before 5000 ms, it cancels the check timer and posts 101.
	 * Otherwise the check task fires at 5000 ms, still sees the in-progress text, sets the failure
	 * text and posts 102.
	 */
	private void toLocate() {
		// Any pending check or locate attempt is cancelled first, so each call schedules a fresh
		// pair of timers.
		stopCheckTimer();
		stopLocatTimer();
		if(checkTimer == null) {
			checkTimer = new Timer();
			checkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					CldLog.d("L13", curLocatName);
					// The literal must match the one set in initCurAddr exactly, including the
					// four leading spaces, or every run would be treated as a success.
					if("    正在定位".equals(curLocatName)) {
						curLocatName = "    无法获取当前位置";
						CldLog.d("L13", curLocatName);
						mHandler.sendEmptyMessage(102);
					} else {
						// Reached when curLocatName already holds a looked-up name.
						mHandler.sendEmptyMessage(101);
					}
				}
			}, 5000);
		} else {
			stopCheckTimer();
		}
		
		
		if(locatTimer == null) {
			locatTimer = new Timer();
			locatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					HPWPoint mHPWPoint = CldLocator.getLocationPosition();
					CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT, mHPWPoint, getContext(), false,
					new PisitionListener() {
						@Override
						public void onPisitionCallBack(PositionInfor mPositionInfor,boolean isSuccessGet) {
							// A failed lookup or a detached fragment does nothing here, and the 5
							// s check task then reports failure.
							if(getActivity() != null && isSuccessGet) {
								int distId = mPositionInfor.districtId;
								CldLog.d("L13", distId+"");
								if(distId > 0) {
									stopCheckTimer();
									// Prefixed with four spaces to line up with the other texts
									// shown on the city button.
									String distName = "    " + CldSearchUtils.getDistrictFullName(distId, false);
									curLocatName = distName;
									CldKAccountUtil.getInstance().setDistName(distName);
									mHandler.sendEmptyMessage(101);
								}
							}
						}
					}, false,false);
				}
			}, 2000);
		} else {
			stopLocatTimer();
		}
	}
	
	@Override
	protected boolean onInit() {
		initData();
		// Must follow initData; see the adapter copy in initControls.
		initControls();
		return super.onInit();
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending timer tasks so they do not post to mHandler after destruction; a
		// callback already in flight checks getActivity instead.
		stopCheckTimer();
		stopLocatTimer();
		super.onDestroy();
	}
	
	/**
	 * Groups are the provinces. childMapList caches each group's children under the group index as
	 * a string. expandList holds the key of the open group, and the group click handler keeps it
	 * to at most one entry.
	 */
	private class HMILstAdapter implements HFExpandableAdapterWidget {

		private ArrayList<HPPSDistrictInfo> groupList = new ArrayList<HPPSDistrictInfo>();
		private HashMap<String, ArrayList<HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPSDistrictInfo>>();
		private ArrayList<String> expandList = new ArrayList<String>();
		
		public ArrayList<HPPSDistrictInfo> getGroupList() {
			return groupList;
		}
		
		public HashMap<String, ArrayList<HPPSDistrictInfo>> getChildMapList() {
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
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAreaName1");
			HFImageWidget imgALL = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAll");
			lblArea.setText(groupList.get(groupIndex).Name);
			if(expandFlag == groupIndex) {
				CldModeUtils.setWidgetDrawable(imgALL, 44510);
			} else {
				CldModeUtils.setWidgetDrawable(imgALL, 44500);
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Returns zero unless the group is both open and loaded, so collapsing hides the
			// children without dropping the cached list.
			return (expandList.contains(String.valueOf(groupIndex)) && childMapList
			        .containsKey(String.valueOf(groupIndex))) ? childMapList
			        .get(String.valueOf(groupIndex)).size() : 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFButtonWidget btnArea = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnAreaName2");
			HFImageListWidget imgAll = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgAll1");
			if(imgAll != null) {
				imgAll.setVisible(false);
			}
			if(childMapList.containsKey(String.valueOf(groupIndex))) {
				HPPSDistrictInfo mHPPSDistrictInfo = childMapList.get(String.valueOf(groupIndex)).get(childIndex);
				// Index 0 is the province itself, inserted by the group click handler. Its label
				// depends on the ID: the four listed IDs give "  全市", 853000 and 852000 give "
				// 全区", and any other ID gives "  全省".
				if(childIndex == 0) {
					int districtId = (int) mHPPSDistrictInfo.ID;
					if(districtId == 10000 || districtId == 20000 || districtId == 30000 || districtId == 40000) {
						btnArea.setText("  全市");
					}else if(districtId == 853000 || districtId == 852000) {
						btnArea.setText("  全区");
					}else {
						btnArea.setText("  全省");
					}					
				} else {
					btnArea.setText("  " + mHPPSDistrictInfo.Name);
				}
			}
			return listItem;
		}
	}
	
	/**
	 * Tapping the city button or either locate icon restarts locating through initCurAddr.
	 */
	protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            	case BTN_ID_RETURN:
                    HFModesManager.returnMode();
                    break;
            	case BTN_ID_CUR_CITY:
            	case IMG_ID_LOCAT_ANIM:
            	case IMG_ID_LOCAT:
            		initCurAddr();
            		break;
                default:
                    break;
            }
        }
    }
	
	protected class HMIPlaceListGroupClickListener implements HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent,HFLayerWidget layer, int groupPosition) {
			// Loads a group's children only on its first tap, then puts the group's own entry at
			// index 0. Real cities therefore start at child index 1.
			if(!mAdapter.getChildMapList().containsKey(String.valueOf(groupPosition))) {
				HPPSDistrictInfo mHPPSDistrictInfo = mAdapter.getGroupList().get(groupPosition);
				ArrayList<HPPSDistrictInfo> list = CldSearchUtils.getChildrenList((int)mHPPSDistrictInfo.ID);
				list.add(0, mHPPSDistrictInfo);
				mAdapter.getChildMapList().put(String.valueOf(groupPosition), list);
			}
			// Tapping the open group closes it. Tapping another group replaces the open key, so
			// only one group is open at a time.
			if(mAdapter.getExpandList().contains(String.valueOf(groupPosition))) {
				expandFlag = -1;
				mAdapter.getExpandList().remove(String.valueOf(groupPosition));
				mAdapter.getExpandList().clear();
			} else {
				expandFlag = groupPosition;
				mAdapter.getExpandList().clear();
				mAdapter.getExpandList().add(String.valueOf(groupPosition));
			}
			((ExpandableListView) mListWidgetProvince.getObject()).smoothScrollToPosition(groupPosition);
			mListWidgetProvince.expandGroup(-1);
			mListWidgetProvince.notifyDataChanged();
		}
	}
	
	private class OnListChildClickGroupInterface implements HFOnListChildClickInterface {

		@Override
		public void OnClick(HFBaseWidget arg0, HFLayerWidget layer,
				int pPosition, int cPosition) {
			// pPosition indexes both the adapter's groups and provinceLst, and these line up
			// because the adapter copied provinceLst in the same order.
			HPPSDistrictInfo mHPPSDistrictInfo = mAdapter.getChildMapList().get(String.valueOf(pPosition)).get(cPosition);
    		String provinceName = provinceLst.get(pPosition).Name;
			// Child 0 selects the whole province, so only the province name is stored.
			if(cPosition == 0) {
				String curName = provinceName;
        		CldKAccountUtil.getInstance().setDistName(curName);
				setCurAddr(curName);
				// The listener runs once returnL1 calls onGetResult, and only then does the screen
				// go back to mode L1.
				CldUcenterUiUtils.returnL1(new ICldTurnDistListener() {
					@Override
					public void onGetResult() {
						HFModesManager.returnToMode("L1");
					}
				});
			} else {
	    		ArrayList<HPPSDistrictInfo> list = CldSearchUtils.getChildrenList((int)mHPPSDistrictInfo.ID);
	    		String cityName = mHPPSDistrictInfo.Name;
	        	// A city with children opens CldModeL131 with its ID, its name and the province
	        	// name, so the choice continues one level down.
	        	if(list.size() > 0) {
	        		Intent intent = new Intent();
					intent.setClass(getContext(), CldModeL131.class);
					intent.putExtra("districtId", (int)mHPPSDistrictInfo.ID);
					intent.putExtra("districtName", cityName);
					intent.putExtra("pName", provinceName);
					HFModesManager.createMode(intent);
	        	} else {
	        		// Joined without a separator; for example, province "A" and city "B" give
	        		// "AB".
	        		String curName = provinceName + cityName;
	        		CldKAccountUtil.getInstance().setDistName(curName);
					setCurAddr(curName);
					CldUcenterUiUtils.returnL1(new ICldTurnDistListener() {
						@Override
						public void onGetResult() {
							HFModesManager.returnToMode("L1");
						}
					});
	        	} 
			}
		}
	}
}
