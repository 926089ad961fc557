/*
 * Answers district, category, road and distance questions by calling the engine's POI search and
 * common APIs, which it takes from the navigation environment. Most district lookups go through
 * getInfo, which treats ids of zero or less, and non-zero engine codes, as not found. The level
 * and name helpers climb the parent chain from there, at most four steps. The remaining helpers
 * format distances and times or convert shapes to world points.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 检索相关的行政区、距离、类别等工具，行政区与类别数据取自引擎的POI检索接口。
 * 行政区级别：1省，2市，3区县；直辖市及港澳按市级处理。
 */
public class CldSearchUtils {
	/** 最近一次在线检索的search_id，用于统计 */
	public static String searchId = "";

	/**
	 * These ids are reported as level 2 before the engine is asked, whatever level the engine
	 * would return.
	 */
	private static final int[] CITY_LEVEL_IDS = { 10000, 20000, 30000, 40000, 853000, 852000 };

	private static HPPOISearchAPI api() {
		return CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
	}

	private static HPPOISearchAPI.HPPSDistrictInfo getInfo(int districtId) {
		HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
		// An id of zero or less skips the engine; a non-zero return code means not found and
		// yields null.
		return districtId > 0 && api().getDistrictInfo(districtId, info, null) == 0 ? info : null;
	}

	/**
	 * 行政区级别，查不到为-1
	 */
	public static int getDistrictLevel(int districtId) {
		for (int id : CITY_LEVEL_IDS) {
			if (id == districtId) {
				return 2;
			}
		}
		HPPOISearchAPI.HPPSDistrictInfo info = getInfo(districtId);
		return info == null ? -1 : info.LevelFlag;
	}

	/**
	 * districtId所属的指定级别行政区：{Integer ID, String 名称}；查不到为{0, ""}
	 */
	public static Object[] getSingleDistrict(int districtId, int level) {
		int id = districtId;
		// Walks up through parents for at most four steps until it reaches a level numerically not
		// greater than the one requested. E.g. a level-3 id asked for level 2 moves to its parent
		// and returns it if that parent is level 2. A failed lookup, or running out of steps,
		// gives {0, ""}.
		for (int i = 0; i < 4 && id > 0; i++) {
			int curLevel = getDistrictLevel(id);
			HPPOISearchAPI.HPPSDistrictInfo info = getInfo(id);
			if (info == null || curLevel < 0) {
				break;
			}
			if (curLevel <= level) {
				return new Object[] { id, info.Name };
			}
			id = (int) info.ParentID;
		}
		return new Object[] { 0, "" };
	}

	/**
	 * 所属城市ID
	 */
	public static long getCityId(HPSysEnv sysEnv, int districtId) {
		// The id element is a boxed Integer, so it is unboxed and widened to long; 0 means no city
		// was found.
		return (Integer) getSingleDistrict(districtId, 2)[0];
	}

	/**
	 * 上级行政区ID，查不到为0
	 */
	public static long getParentDistrictID(HPSysEnv sysEnv, int districtId) {
		HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
		// Unlike getInfo, this uses the passed sysEnv and sends any id, including zero or
		// negative, to the engine.
		return sysEnv.getPOISearchAPI().getDistrictInfo(districtId, info, null) == 0 ? info.ParentID : 0;
	}

	/**
	 * 行政区简称，查不到为空串
	 */
	public static String getDistrictShortName(int districtId) {
		HPPOISearchAPI.HPPSDistrictInfo info = getInfo(districtId);
		return info == null || info.pShortName == null ? "" : info.pShortName;
	}

	/**
	 * 由上到下拼接的行政区全称；withProvince为false时不含省级名称
	 */
	public static String getDistrictFullName(int districtId, boolean withProvince) {
		String name = "";
		int id = districtId;
		// Each name is prepended, so climbing district, city and province yields
		// province+city+district. The loop stops at the first failed lookup or after four levels.
		for (int i = 0; i < 4; i++) {
			HPPOISearchAPI.HPPSDistrictInfo info = getInfo(id);
			if (info == null) {
				break;
			}
			// When withProvince is false, only level-1 entries are dropped; ids in CITY_LEVEL_IDS
			// count as level 2 and are kept.
			if (withProvince || getDistrictLevel(id) != 1) {
				name = info.Name + name;
			}
			id = (int) info.ParentID;
		}
		return name;
	}

	/**
	 * 下级行政区列表
	 */
	public static ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getChildrenList(int districtId) {
		// Copying into an ArrayList gives callers a modifiable list.
		return new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>(Arrays.asList(api().getSubDistricts(districtId)));
	}

	/**
	 * 省级行政区列表
	 */
	public static ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getProvinceList() {
		// The children of id 0 are the top level.
		return getChildrenList(0);
	}

	/**
	 * 城市中心点，查不到为null
	 */
	public static HPDefine.HPWPoint getCityPoint(Integer cityId) {
		HPPOISearchAPI.HPPSDistrictInfo info = getInfo(cityId);
		return info == null ? null : info.getPoint();
	}

	/**
	 * 与类别名称匹配的类别ID
	 */
	public static List<HPDefine.HPLongResult> getCategoryIdList(String categoryName) {
		List<HPDefine.HPLongResult> ids = new ArrayList<HPDefine.HPLongResult>();
		if (!TextUtils.isEmpty(categoryName)) {
			// The name is trimmed before the lookup; a null or empty name returns an empty list
			// without calling the engine.
			for (int id : api().getCategoryIDs(categoryName.trim())) {
				HPDefine.HPLongResult r = new HPDefine.HPLongResult();
				r.setData(id);
				ids.add(r);
			}
		}
		return ids;
	}

	/**
	 * 取point附近radius米内最近的道路名交给listener（没有时为-1和null）；返回引擎的结果码
	 */
	public static int getRoadByPoint(HPDefine.HPWPoint point, int radius,
			HPPOISearchAPI.HPPSGetNearestInfoInterface listener) {
		// A one-slot buffer with a count of 1 asks for at most one road, and the engine updates
		// num with how many it found.
		HPOSALDefine.HPRoadInfo[] roads = { new HPOSALDefine.HPRoadInfo() };
		HPDefine.HPLongResult num = new HPDefine.HPLongResult();
		num.setData(1);
		int ret = CldNvBaseEnv.getHpSysEnv().getCommonAPI().getNearbyRoadName(point, radius, roads, num);
		boolean found = ret == 0 && num.getData() > 0;
		// The listener is called before returning: with 0 and the road name when found, and with
		// -1 and null otherwise.
		listener.OnGetNearestInfo(found ? 0 : -1, 0, found ? roads[0].Name : null, 0);
		return ret;
	}

	/**
	 * 边界线转为世界坐标点
	 */
	public static List<HPDefine.HPWPoint> covertShape(GeoShape shape) {
		List<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
		if (shape != null) {
			for (LatLng latLng : shape.latLngs) {
				HPDefine.HPWPoint p = new HPDefine.HPWPoint();
				// Coordinates are truncated to long, dropping fractional parts; the points are
				// taken as world coordinates as they stand.
				p.x = (long) latLng.longitude;
				p.y = (long) latLng.latitude;
				points.add(p);
			}
		}
		return points;
	}

	/**
	 * 距离文本，如"850米"、"2.5公里"
	 */
	public static String getStrByMeterDis(int meter, boolean isEn) {
		return CldModeUtils.getDistanceByLoc(meter, isEn);
	}

	/**
	 * 当前位置到(x, y)的距离文本；未定位时为空串
	 */
	public static String getDistance(int x, int y) {
		// The ints are widened to long and passed with isEn false.
		return CldModeUtils.getDistanceByLoc((long) x, (long) y, false);
	}

	/**
	 * 当天分钟数转为"HH:MM"，非数字原样返回
	 */
	public static String formTime(String minutes) {
		if (!SearchUtils.isNumeric(minutes)) {
			// Null gives an empty string; any other non-numeric text is returned unchanged.
			return minutes == null ? "" : minutes;
		}
		int m = Integer.parseInt(minutes);
		// Hours wrap past a day: "1500" is 25 hours and 0 minutes, which gives "01:00".
		return String.format("%02d:%02d", m / 60 % 24, m % 60);
	}

	public static boolean isNumeric(String str) {
		return SearchUtils.isNumeric(str);
	}
}
