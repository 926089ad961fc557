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
	private int total;

	@Override
	public boolean isEnable() {
		return CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getSubDistricts(0).length > 0;
	}

	/**
	 * 关键字检索：city为行政区ID时限定在该区内，有范围时只取范围内的POI并以范围中心排序
	 */
	@Override
	public void searchPoi(OnPoiSearchResultListener listener, CldPoiSearchOption option) {
		LatLngBounds bounds = option.latLngBounds;
		boolean hasBounds = bounds != null && bounds.northeast != null && bounds.southwest != null
				&& bounds.northeast.longitude != 0 && bounds.southwest.longitude != 0;
		HPDefine.HPWPoint center = hasBounds
				? toWorld(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
						(bounds.northeast.longitude + bounds.southwest.longitude) / 2))
				: option.location == null || option.location.longitude == 0 ? null : toWorld(option.location);
		int district = SearchUtils.isNumeric(option.city) ? Integer.parseInt(option.city) : 0;
		deliver(listener, option.keyword, district, center, 0, hasBounds ? bounds : null, option.pageNum,
				option.pageCapacity);
	}

	/**
	 * 周边检索：以location为中心radius米内，由近到远
	 */
	@Override
	public void searchNearBy(OnPoiSearchResultListener listener, PoiNearSearchOption option) {
		deliver(listener, option.keyword, 0, toWorld(option.location), option.radius, null, option.pageNum,
				option.pageCapacity);
	}

	private static HPDefine.HPWPoint toWorld(LatLng latLng) {
		LatLng world = CldModelUtil.convertLatLngInput(latLng);
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.x = (long) world.longitude;
		p.y = (long) world.latitude;
		return p;
	}

	private synchronized void deliver(OnPoiSearchResultListener listener, String keyword, int district,
			HPDefine.HPWPoint center, int radius, LatLngBounds bounds, int pageNum, int pageCapacity) {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPPOISearchAPI api = sysEnv.getPOISearchAPI();
		if (pageNum == 0) {
			total = api.search(keyword, 0, district, center, radius);
		}
		PoiResult result = new PoiResult();
		result.setCurrentPageNum(pageNum);
		result.setCurrentPageCapacity(pageCapacity);
		int skip = pageNum * pageCapacity;
		for (int i = 0; i < total && result.getPoiInfos().size() < pageCapacity; i++) {
			HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
			HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
			if (api.getNARItem(i, 1, poi, description) != 0 || !inBounds(poi.getPoint(), bounds) || skip-- > 0) {
				continue;
			}
			result.addPoiInfo(CldBeanUtil.convertHppoi2PoiInfo(poi, sysEnv, description, false));
		}
		result.setTotalPoiNum(bounds == null ? total : countInBounds(api, bounds));
		if (listener != null) {
			listener.onGetPoiSearchResult(0, result);
		}
	}

	private static boolean inBounds(HPDefine.HPWPoint p, LatLngBounds bounds) {
		if (bounds == null) {
			return true;
		}
		LatLng ne = CldModelUtil.convertLatLngInput(bounds.northeast);
		LatLng sw = CldModelUtil.convertLatLngInput(bounds.southwest);
		return p.x >= sw.longitude && p.x <= ne.longitude && p.y >= sw.latitude && p.y <= ne.latitude;
	}

	private int countInBounds(HPPOISearchAPI api, LatLngBounds bounds) {
		int n = 0;
		for (int i = 0; i < total; i++) {
			HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
			if (api.getNARItem(i, 1, poi, null) == 0 && inBounds(poi.getPoint(), bounds)) {
				n++;
			}
		}
		return n;
	}
}
