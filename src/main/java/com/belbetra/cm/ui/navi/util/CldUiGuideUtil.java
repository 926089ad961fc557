/*
 * Process-wide static state for the guidance screen: current and start city names, plus a snapshot
 * of the planned route. saveRDBeanList() takes the snapshot: the route detail list, a
 * start-to-destination name, one UID string list per route detail index, and the selected route
 * index. The getters return what the last save stored. The lists are guarded by syncLock, and the
 * getters return the stored list objects themselves.
 */
package com.belbetra.cm.ui.navi.util;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldUiGuideUtil {

	private static int mSelectPathIndex;
	private static String mSaveRoadName = "";
	/**
	 * Kept when a later save fetches an empty list, so readers can still see the previous route.
	 */
	private static List<CldHmiRDBean> mSaveRoadList = new ArrayList<CldHmiRDBean>();
	private static List<List<String>> mSaveRoadIds = new ArrayList<List<String>>();

	/**
	 * Guards the saved lists and the index; it is re-entered when saveRDBeanList() calls
	 * saveRDBeanId().
	 */
	private static Object syncLock = new Object();

	private static String mCurrentCity = ""; // 当前城市
	private static String mStartCity = ""; // 起点城市

	/**
	 * Strips one trailing "市" character, so "X市" becomes "X". The stored field keeps the suffix.
	 */
	public static String getmCurrentCity() {
		int mCityLength = mCurrentCity.length();
		String mCityName = mCurrentCity;
		if (mCurrentCity.endsWith("市")) {
			mCityName = mCurrentCity.substring(0, mCityLength - 1);
		}
		return mCityName;
	}

	public static void setmCurrentCity(String mCurrentCity) {
		CldUiGuideUtil.mCurrentCity = mCurrentCity;
	}

	public static String getmStartCity() {
		return mStartCity;
	}

	public static void setmStartCity(String mStartCity) {
		CldUiGuideUtil.mStartCity = mStartCity;
	}

	/**
	 * 是否显示高速服务区列表
	 * 
	 * @return
	 */
	public static boolean isShowHighCol(HPGuidanceAPI.HPGDInfo gdInfo) {
		boolean isShow = false;
		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		if (locApi != null) {
			boolean isHighWay = locApi.isHighWay();
			if (isHighWay) {
				if (!CldGuide.isDisplayJvPic()) {
					if (CldGuideUtils.getServiceList(gdInfo).size() > 0) {
						isShow = true;
					}
				}
			}
		}
		return isShow;
	}

	/**
	 * 是否显示城市名字模块
	 * 
	 * @return
	 */
	public static boolean isShowCityName() {
		boolean isShow = false;
		if (CldRouteUtil.isEmpty(mCurrentCity) || CldRouteUtil.isEmpty(mStartCity)) {
			return isShow;
		}
		boolean isEqual = mCurrentCity.equals(mStartCity);
		if (!isEqual) {
			if (CldMapApi.getMapCursorMode() != 1 && !CldGuide.isDisplayJvPic() && !CldGuide.isPassBridgeJv()) {
				isShow = true;
			}
		}
		return isShow;
	}

	/**
	 * 保存道路的信息
	 */
	public static void saveRDBeanList() {
		synchronized (syncLock) {
			List<CldHmiRDBean> mList = CldDriveRouteUtil.getRDLst(HFModesManager.getContext(), true);
			if (mList.size() != 0) {
				mSaveRoadList = mList;
			}
			// The UID step below sizes its loop from mSaveRoadList, so the list has to be stored
			// before saveRDBeanId() runs.
			mSaveRoadName = CldRoute.getStart().uiName + "-" + CldRoute.getDestination().uiName;
			CldLog.p("CldFeedBackParam---saveRDBeanList" + (mSaveRoadList == null ? 0 : mSaveRoadList.size()) + "name--" + mSaveRoadName);
			saveRDBeanId();
			saveSelectPathIndex();
		}
	}

	/**
	 * 保存道路的ID
	 * 
	 */
	private static void saveRDBeanId() {
		synchronized (syncLock) {
			if (mSaveRoadIds == null) {
				mSaveRoadIds = new ArrayList<List<String>>();
			}
			mSaveRoadIds.clear();
			int allLen = mSaveRoadList == null ? 0 : mSaveRoadList.size();
			// Index i of mSaveRoadIds holds the UIDs that getRouteDetaiUIDs(i) returns, as decimal
			// strings.
			for (int index = 0; index < allLen; index++) {
				List<String> mCurIdList = new ArrayList<String>();
				List<HPRoutePlanAPI.HPRoadUID> itemUidLst = CldGuide.getRouteDetaiUIDs(index);
				for (HPRoutePlanAPI.HPRoadUID uid : itemUidLst) {
					mCurIdList.add("" + uid.UID);
				}
				CldLog.p("CldFeedBackParam---mSaveRoadIds" + mSaveRoadIds.size());
				mSaveRoadIds.add(mCurIdList);
			}

		}
	}

	/**
	 * 保存当前的路径索引
	 */
	private static void saveSelectPathIndex() {
		// A selected index of 0 leaves the earlier saved value unchanged; only values above 0
		// overwrite it.
		if (CldRoute.getSelectMulRouteIndex() > 0) {
			mSelectPathIndex = CldRoute.getSelectMulRouteIndex();
		}
		CldLog.p("CldFeedBackParam---mSelectPathIndex" + mSelectPathIndex);
	}

	/**
	 * 获取道路的信息
	 * 
	 * @return
	 */
	public static List<CldHmiRDBean> getRDBeanList() {
		synchronized (syncLock) {
			CldLog.p("CldFeedBackParam---getRDBeanList" + (mSaveRoadList == null ? 0 : mSaveRoadList.size()));
			return mSaveRoadList;
		}
	}

	/**
	 * 获取道路的id
	 * 
	 * @return
	 */
	public static List<List<String>> getRDBeanIds() {
		synchronized (syncLock) {
			CldLog.p("CldFeedBackParam---mSaveRoadIds" + (mSaveRoadIds == null ? 0 : mSaveRoadIds.size()));
			return mSaveRoadIds;
		}
	}

	/**
	 * 获取当前的路径索引
	 * 
	 * @return
	 */
	public static int getSelectPathIndex() {
		synchronized (syncLock) {
			return mSelectPathIndex;
		}
	}

	/**
	 * 获取当前的路径name
	 * 
	 * @return
	 */
	public static String getRDBeanName() {
		return mSaveRoadName;
	}
}
