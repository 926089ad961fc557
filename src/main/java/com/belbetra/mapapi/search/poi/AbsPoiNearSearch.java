/*
 * Runs a paged nearby POI search on a background thread and hands each outcome to a subclass
 * through setPoiData. searchNearby stores the option, resets counters when the first page is asked
 * for, and starts the online search unless the subclass reports offline mode. The callback records
 * the total count and finds the last preferred POI. When an extended option returns no POIs and
 * has no range filter, it adds a "range" filter with value "0" and searches again. pageNum,
 * totalCount and key are shared between the calling thread and worker threads.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;

public abstract class AbsPoiNearSearch {
	private int totalCount = 0;
	private String key = "";
	/**
	 * Holds the latest raw result; init creates one if none exists, and destroy clears it.
	 */
	private ProtSearch.SearchResult sRBuilder = null;
	/**
	 * Worker threads take this lock while they build and send a request, so two searches never
	 * fill parameters at once.
	 */
	private final Object mSearchLock = new Object();
	private int pageNum = 0;
	protected PoiNearSearchOption mPoiNearbySearchOption = new PoiNearSearchOption();
	private ProtSearch.DetailLevel mDetailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
	/**
	 * True when the extended option already carries a "range" key-value filter; it stops the
	 * empty-result retry from repeating.
	 */
	protected boolean mIsRange = false;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The option must be non-null, since its fields are read at once. A pageNum of 0 starts a new
	 * query and clears the count; later pages keep totalCount, so isHaveMore still answers while
	 * the next page loads.
	 */
	public void searchNearby(PoiNearSearchOption option) {
		init();
		mPoiNearbySearchOption = option;
		pageNum = option.pageNum;
		if (pageNum == 0) {
			clearData();
		}
		// Set after clearData, because clearData blanks the key.
		key = option.keyword;
		if (!isOfflineSearch()) {
			searchOnline();
		}
	}

	private void clearData() {
		totalCount = 0;
		key = "";
		pageNum = 0;
	}

	private void init() {
		if (sRBuilder == null) {
			sRBuilder = new ProtSearch.SearchResult();
		}
	}

	public boolean isHaveMore() {
		boolean isHave = false;
		int pageCapacity = mPoiNearbySearchOption.pageCapacity;
		// This is false while totalCount is 0. With pageNum 1, capacity 10 and total 25, 20 < 25
		// gives true.
		if (totalCount > 0 && ((pageNum + 1) * pageCapacity) < totalCount) {
			isHave = true;
		}
		return isHave;
	}

	/**
	 * Each call starts a new thread that reads mPoiNearbySearchOption when it runs, not when it is
	 * called, so a later searchNearby can change what an earlier thread sends.
	 */
	private synchronized void searchOnline() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mSearchLock) {
					sRBuilder = new ProtSearch.SearchResult();
					pageNum = mPoiNearbySearchOption.pageNum;
					int pageCapacity = mPoiNearbySearchOption.pageCapacity;
					CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
					param.keyword = key;
					param.center = CldModelUtil.convertLatlng2Shape(mPoiNearbySearchOption.location);
					param.range = mPoiNearbySearchOption.radius;
					// The offset counts results, not pages: page 2 with capacity 10 starts at
					// result 20.
					param.start = pageNum * pageCapacity;
					param.count = pageCapacity;
					param.detailLevel = mDetailLevel;
					param.sortType = mPoiNearbySearchOption.sortType;
					param.searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
					param.noJump = true;
					// Only the extended option supplies filters, menu, categories and source; a
					// plain option keeps FROM_UNKNOWN.
					if (mPoiNearbySearchOption instanceof CldPoiNearSearchOption) {
						CldPoiNearSearchOption searchOption = (CldPoiNearSearchOption) mPoiNearbySearchOption;
						param.seltectItem = searchOption.lstOfKv;
						param.menu = searchOption.menu;
						param.searchFrom = searchOption.searchFrom;
						param.sortType = searchOption.sortType;
						param.lstOfCategory = searchOption.lstOfCatgory;
						mIsRange = false;
						if (searchOption.lstOfKv != null && searchOption.lstOfKv.size() > 0) {
							for (ProtCommon.KVPair p : searchOption.lstOfKv) {
								if (p != null && "range".equals(p.key)) {
									mIsRange = true;
								}
							}
						}
						param.seltectItem = searchOption.lstOfKv;
						param.menu = searchOption.menu;
					}
					CldKSearchAPI.searchNearby(param, new CldKSearchAPI.ICldSearchResultListener() {
						@Override
						public void onResult(int errCode, ProtSearch.SearchResult result) {
							pageNum = mPoiNearbySearchOption.pageNum;
							// A first-page failure is reported as -1 whatever the server code was;
							// later-page failures pass errCode through in the last branch.
							if (pageNum == 0 && errCode != 0) {
								// 对错误码做处理
								setNoResult(-1);
							} else if (errCode == 0) {
								sRBuilder = result;
								totalCount = result.count;
								int preferredIndex = -1;
								if (result.pois != null && result.pois.size() > 0) {
									int count = result.pois.size();
									//搜索出来的poi优选的位置放在poi最后
									for (int i = count - 1; i >= 0; i--) {
										ProtSpec.PoiSpec mPoiSpec = result.pois.get(i);
										if (mPoiSpec.preferred) {
											preferredIndex = i;
											break;
										}
									}
								} else {
									/*
									 * 下列为自动扩大范围搜索 条件包括 搜索结果为0  第一次搜索范围不等于0  是周边搜索
									 */
									if (!mIsRange && mPoiNearbySearchOption != null
											&& mPoiNearbySearchOption instanceof CldPoiNearSearchOption) {
										CldPoiNearSearchOption searchOption = (CldPoiNearSearchOption) mPoiNearbySearchOption;
										ProtCommon.KVPair mSelectItem = new ProtCommon.KVPair();
										mSelectItem.key = "range";
										mSelectItem.value = "0";
										if (searchOption != null) {
											if (searchOption.lstOfKv == null) {
												searchOption.lstOfKv = new ArrayList<ProtCommon.KVPair>();
											}
											searchOption.lstOfKv.add(mSelectItem);
										}
										searchOnline();
										return;
									}
								}
								CldSearchResult cldSearchResult = CldModelUtil.convertSearchResult2CldResult(result);
								cldSearchResult.preferredIndex = preferredIndex;
								cldSearchResult.totalCount = totalCount;
								setPoiData(errCode, cldSearchResult);
							} else {
								setNoResult(errCode);
							}
						}

					});
				}
			}
		}).start();
	}

	/**
	 * The empty result still reports page number and capacity, so receivers can tell which page
	 * failed.
	 */
	private void setNoResult(int errCode) {
		PoiResult poiResult = new PoiResult();
		poiResult.setCurrentPageCapacity(mPoiNearbySearchOption.pageCapacity);
		poiResult.setCurrentPageNum(pageNum);
		CldSearchResult result = new CldSearchResult(poiResult);
		setPoiData(errCode, result);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * This nulls the option, so searchNearby must run again before isHaveMore or setNoResult,
	 * which both read it.
	 */
	protected void destroy() {
		totalCount = 0;
		key = "";
		sRBuilder = null;
		pageNum = 0;
		mPoiNearbySearchOption = null;
		mDetailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
		mIsRange = false;
	}

	protected abstract boolean isOfflineSearch();

	/**
	 * Every outcome, success or error, arrives here, on the thread that runs the search callback.
	 */
	protected abstract void setPoiData(int errCode, AbsPoiResult result); // 执行设置结果和监听错误信息
}
