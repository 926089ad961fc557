/*
 * Runs POI searches against the on-device engine and reports them as plain PoiResult objects
 * through the same listener type as online search. Both entry points reduce their option to a
 * keyword, district, world-coordinate center and radius, then call deliver. deliver starts a new
 * engine search only for page 0 and keeps its hit count in total. Later pages read from that
 * stored search, so any page other than 0 needs a page-0 call for the same query first.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/**
 * 经引擎离线数据检索的插件：第0页发起检索，后续页从引擎保存的结果中分页读取。
 * 结果为PoiResult（非CldSearchResult），POI坐标为世界坐标。
 */
class CldOfflineSearchPlugins extends AbsSearchOfflinePlugins {
	/**
	 * Hit count of the last page-0 search, which every later page request on this instance reads.
	 */
	private int total;

	@Override
	public boolean isEnable() {
		// Usable only when the engine returns a non-empty sub-district list for the argument 0.
		return CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getSubDistricts(0).length > 0;
	}

	/**
	 * 关键字检索：city为行政区ID时限定在该区内，没有city而有范围时在范围中心所在的城市内检索并以范围中心排序
	 */
	@Override
	public void searchPoi(OnPoiSearchResultListener listener, CldPoiSearchOption option) {
		LatLngBounds bounds = option.latLngBounds;
		// A missing corner, or a zero longitude on either corner, counts as no bounds.
		boolean hasBounds = bounds != null && bounds.northeast != null && bounds.southwest != null
				&& bounds.northeast.longitude != 0 && bounds.southwest.longitude != 0;
		// With bounds, the center is their midpoint, e.g. corner longitudes 116.2 and 116.6 give
		// 116.4. Without bounds it is the given location, or null when that location is missing or
		// has zero longitude.
		HPDefine.HPWPoint center = hasBounds
				? toWorld(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
						(bounds.northeast.longitude + bounds.southwest.longitude) / 2))
				: option.location == null || option.location.longitude == 0 ? null : toWorld(option.location);
		// A numeric city such as "320100" is used directly as the district. A non-numeric city
		// with bounds uses the city that contains the center, and otherwise 0 is passed.
		int district = SearchUtils.isNumeric(option.city) ? Integer.parseInt(option.city)
				: hasBounds ? cityAt(center) : 0;
		deliver(listener, option.keyword, district, center, 0, option.pageNum, option.pageCapacity);
	}

	/**
	 * 周边检索：以location为中心radius米内（未指定时与在线检索一样为3000米），由近到远
	 */
	@Override
	public void searchNearBy(OnPoiSearchResultListener listener, PoiNearSearchOption option) {
		// The district is always 0 here, and a radius of zero or less becomes 3000.
		deliver(listener, option.keyword, 0, toWorld(option.location), option.radius > 0 ? option.radius : 3000,
				option.pageNum, option.pageCapacity);
	}

	/** 点所在区县的上级城市 */
	private static int cityAt(HPDefine.HPWPoint p) {
		HPPOISearchAPI api = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		HPDefine.HPLongResult id = new HPDefine.HPLongResult();
		HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
		// If either engine call returns nonzero, the method returns 0, the same value used for no
		// district.
		if (api.getDistrictIDByCoord(p, 20, id) != 0 || api.getDistrictInfo(id.getData(), info, null) != 0) {
			return 0;
		}
		return (int) info.ParentID;
	}

	/**
	 * Converts the input through CldModelUtil, then truncates each world value to a long, taking x
	 * from longitude and y from latitude.
	 */
	private static HPDefine.HPWPoint toWorld(LatLng latLng) {
		LatLng world = CldModelUtil.convertLatLngInput(latLng);
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.x = (long) world.longitude;
		p.y = (long) world.latitude;
		return p;
	}

	/**
	 * Synchronized so that a page-0 search and the paging reads of total do not interleave between
	 * threads.
	 */
	private synchronized void deliver(OnPoiSearchResultListener listener, String keyword, int district,
			HPDefine.HPWPoint center, int radius, int pageNum, int pageCapacity) {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPPOISearchAPI api = sysEnv.getPOISearchAPI();
		if (pageNum == 0) {
			total = api.search(keyword, 0, district, center, radius);
		}
		PoiResult result = new PoiResult();
		result.setCurrentPageNum(pageNum);
		result.setCurrentPageCapacity(pageCapacity);
		// Items are read from index 0 every time, and the first skip readable ones are dropped,
		// e.g. page 2 with capacity 10 passes over 20 items and keeps the next 10.
		int skip = pageNum * pageCapacity;
		for (int i = 0; i < total && result.getPoiInfos().size() < pageCapacity; i++) {
			HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
			HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
			// A failed read short-circuits before skip is decremented, so unreadable items do not
			// count toward the items passed over.
			if (api.getNARItem(i, 1, poi, description) != 0 || skip-- > 0) {
				continue;
			}
			result.addPoiInfo(CldBeanUtil.convertHppoi2PoiInfo(poi, sysEnv, description, false));
		}
		// The total is the engine hit count, not the number read, and the error code passed on is
		// always 0, even when nothing matched.
		result.setTotalPoiNum(total);
		if (listener != null) {
			listener.onGetPoiSearchResult(0, result);
		}
	}
}
