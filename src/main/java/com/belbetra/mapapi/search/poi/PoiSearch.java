/*
 * Keeps one shared keyword POI searcher with separate listeners for list results and single-POI
 * detail results. setPoiData passes on the online list or, on a failed or empty first page, hands
 * the query to the offline plugin and sets isOfflineSearch. isOfflineSearch() then keeps later
 * pages on the offline plugin. parsePoiDetailData turns the first returned POI into a detail
 * object. destroy clears both listeners and the flag.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

/**
 * city1 search2 深度检索(搜索，关键字搜索)
 */
public class PoiSearch extends AbsPoiSearch {
	/**
	 * 单例实例
	 */
	private static PoiSearch mCldPoiSearch = null;
	/**
	 * poi 搜索结果监听器
	 */
	private OnPoiSearchResultListener poiSearchListner = null;
	/**
	 * poi 详细信息搜索结果监听器
	 */
	private OnPoiDetailSearchResultListener poiDetailSearchListner = null;
	/**
	 * 是否进行的离线搜索
	 */
	private boolean isOfflineSearch = false;

	/**
	 * 获取单例对象
	 */
	public static PoiSearch getInstance() {
		// Created lazily on first use; every caller shares the same listeners and offline flag.
		if (mCldPoiSearch == null) {
			mCldPoiSearch = new PoiSearch();
		}
		return mCldPoiSearch;
	}

	public void setOnPoiSearchListner(OnPoiSearchResultListener listener) {
		this.poiSearchListner = listener;
	}

	public void setOnPoiDetailSearchListner(
			OnPoiDetailSearchResultListener listener) {
		this.poiDetailSearchListner = listener;
	}

	/**
	 * 解析详细数据
	 */
	@Override
	protected void parsePoiDetailData(int errCode, ProtSearch.SearchResult searchResult) {
		// Any failure, null result or empty POI list is reported as code -1 with a null detail,
		// whatever the engine's own code was.
		if (errCode != 0 || searchResult == null
				|| searchResult.pois == null || searchResult.pois.size() <= 0) {
			if (poiDetailSearchListner != null) {
				poiDetailSearchListner.onGetPoiDetailResult(-1, null);
			}
			return;
		}
		int size = searchResult.pois.size();
		if (poiDetailSearchListner != null) {
			if (size > 0) {
				// Only the first POI becomes the detail result; any others are ignored.
				ProtSpec.PoiSpec mPoiSpec = searchResult.pois.get(0);
				String address = "";
				// When the address is empty, it is rebuilt as province, city and district joined
				// with no separator. Example: "A", "B" and "C" give "ABC". The POI is changed in
				// place before conversion.
				if (TextUtils.isEmpty(mPoiSpec.address)) {
					address = mPoiSpec.pcd.province + mPoiSpec.pcd.city
							+ mPoiSpec.pcd.district;
				}
				if (!TextUtils.isEmpty(address)) {
					mPoiSpec.address = address;
				}
				poiDetailSearchListner.onGetPoiDetailResult(errCode,
						CldModelUtil.convertPoi2Detail(mPoiSpec));
			} else {
				poiDetailSearchListner.onGetPoiDetailResult(errCode, null);
			}
		}

	}

	/**
	 * 没有提交 Poi 详细数据检索
	 */
	@Override
	protected void setNoPoiDetailData() {
		if (poiDetailSearchListner != null) {
			poiDetailSearchListner.onGetPoiDetailResult(-1, null);
		}
	}

	/**
	 * 接收到的结果
	 */
	@Override
	protected void setPoiData(int errCode, AbsPoiResult poiResult) {
		PoiResult poiRes = null;
		if (poiResult != null) {
			if (poiResult instanceof PoiResult) {
				poiRes = (PoiResult) poiResult;
			}
		}
		AbsSearchOfflinePlugins offlineplugins = PluginsManager
				.getSearchOfflinePlugins();
		// Same rule as the nearby search: offline fallback only on page 0 with an enabled plugin
		// and a failed, missing or empty online result.
		if (offlineplugins != null
				&& (errCode != 0
						|| poiRes == null || (poiRes != null && (poiRes
						.getPoiInfos() == null || poiRes.getPoiInfos().size() == 0)))
				&& mPoiSearchOption != null && mPoiSearchOption.pageNum == 0
				&& offlineplugins.isEnable()) {

			isOfflineSearch = true;
			offlineplugins.searchPoi(poiSearchListner, mPoiSearchOption);
		} else {
			isOfflineSearch = false;
			if (poiSearchListner != null)
				poiSearchListner.onGetPoiSearchResult(errCode, poiRes);
		}
	}

	/**
	 * 获取当前离线搜索状态
	 */
	@Override
	protected boolean isOfflineSearch() {
		boolean flag = false;
		AbsSearchOfflinePlugins offlineplugins = PluginsManager
				.getSearchOfflinePlugins();
		// Later pages stay offline only if page 0 went offline. Otherwise the flag is reset and
		// false tells the caller the request is not being handled here.
		if (offlineplugins != null && mPoiSearchOption != null
				&& mPoiSearchOption.pageNum > 0 && isOfflineSearch
				&& offlineplugins.isEnable()) {
			// 第一次之后的搜索要用第一次的结果集再搜下一页结果
			offlineplugins.searchPoi(poiSearchListner, mPoiSearchOption);
			flag = isOfflineSearch;
		} else {
			isOfflineSearch = false;
			flag = isOfflineSearch;
		}
		return flag;
	}

	/**
	 * 操作销毁接口
	 */
	@Override
	public void destroy() {
		// Clears local state before the base class tears down its own.
		poiSearchListner = null;
		poiDetailSearchListner = null;
		isOfflineSearch = false;
		super.destroy();
	}

}
