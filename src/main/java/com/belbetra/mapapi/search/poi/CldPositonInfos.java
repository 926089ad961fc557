/*
 * Looks up, through the engine's POI search API, the district that contains a point and, for
 * POSITION_ALL, the nearest name within NEAREST_RADIUS, then reports through the listener. The
 * district lookup is synchronous. The nearest-name result arrives in the engine's callback, or the
 * lookup reports at once if the async call is refused.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

/**
 * 离线（引擎）查询某点所在的行政区，以及附近200米内最近的名称
 */
public class CldPositonInfos {
	private static final int NEAREST_RADIUS = 200;

	public enum PositionType {
		/** 行政区和最近名称 */
		POSITION_ALL,
		/** 仅行政区 */
		POSITION_DISTRICT
	}

	/**
	 * 查询结果；poiX/poiY为世界坐标
	 */
	public static class PositionInfor {
		public long poiX;
		public long poiY;
		public String poiName = "";
		public String poiId = "";
		public int typeCode;
		public int districtId;
		public String districtName = "";
	}

	public interface PisitionListener {
		void onPisitionCallBack(PositionInfor info, boolean isSuccessGet);
	}

	private final PositionType type;
	private final HPDefine.HPWPoint point;
	private final PisitionListener listener;

	public CldPositonInfos(PositionType type, HPDefine.HPWPoint point, boolean isMulti, PisitionListener listener) {
		this.type = type;
		this.point = point;
		this.listener = listener;
	}

	/**
	 * 查询并回调；isFullName为行政区名是否带省名，isFilter为与行政区同名的最近名称是否丢弃
	 */
	public void getPositionInfos(boolean isFullName, final boolean isFilter) {
		final PositionInfor info = new PositionInfor();
		// Without a point, the listener gets an empty info and false.
		if (point == null) {
			report(info, false);
			return;
		}
		info.poiX = point.x;
		info.poiY = point.y;
		HPPOISearchAPI api = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		HPDefine.HPLongResult district = new HPDefine.HPLongResult();
		// A district counts only when the call returns 0 and the id is positive; otherwise
		// districtId stays 0 and districtName stays empty.
		if (api.getDistrictIDByCoord(point, 20, district) == 0 && district.getData() > 0) {
			info.districtId = district.getData();
			info.districtName = CldSearchUtils.getDistrictFullName(info.districtId, isFullName);
		}
		if (type == PositionType.POSITION_DISTRICT) {
			report(info, info.districtId > 0);
			return;
		}
		int ret = api.asyncGetNearestName(point, NEAREST_RADIUS, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
			@Override
			public void OnGetNearestInfo(int errorCode, int poiId, String name, int distance) {
				if (errorCode == 0 && !TextUtils.isEmpty(name)
						&& !(isFilter && info.districtName.endsWith(name))) {
					info.poiName = name;
					info.poiId = String.valueOf(poiId);
				}
				report(info, info.districtId > 0 || !TextUtils.isEmpty(info.poiName));
			}
		}, 0);
		// A nonzero return reports at once, using only the district result.
		if (ret != 0) {
			report(info, info.districtId > 0);
		}
	}

	private void report(PositionInfor info, boolean isSuccess) {
		if (listener != null) {
			listener.onPisitionCallBack(info, isSuccess);
		}
	}
}
