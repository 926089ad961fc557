/*
 * Runs an along-route keyword search against the online search service on a background thread and
 * hands each page of results, or an empty marker result on failure, to the subclass through
 * setPoiData. searchJourney stores the option, resets the counters when a first page (pageNum 0)
 * is requested, and starts searchOnline. The response callback then updates totalCount and
 * pageNum, which isHaveMore reads later. The callback compares the option it captured with the
 * current field and drops responses from a search that has since been replaced, so only the latest
 * request reaches setPoiData.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for online along-route searches. Subclasses get the outcome of the current search
 * through setPoiData, on success or on failure.
 */
public abstract class AbsJourneySearch {
	/**
	 * Total hit count from the last successful response; it stays 0 until one arrives, which makes
	 * isHaveMore return false.
	 */
	private int totalCount = 0;
	private int pageNum = 0;
	private JourneySearchOption mPoijourneySearchOption = new JourneySearchOption();
	private String key = "";
	
	public AbsJourneySearch() {
	}
	
	public JourneySearchOption getPoijourneySearchOption() {
		return mPoijourneySearchOption;
	}

	private void clearData() {
		totalCount = 0;
		key = "";
		pageNum = 0;
	}

	/**
	 * Only a request for page 0 resets totalCount; later pages keep the total from the previous
	 * response so isHaveMore stays meaningful between pages.
	 */
	public void searchJourney(JourneySearchOption option) {
		init();
		mPoijourneySearchOption = option;
		pageNum = option.pageNum;
		if (pageNum == 0) {
			clearData();
		}
		key = option.keyword;
		searchOnline();
	}

	private void init() {
	}

	/**
	 * 获取是否还有更多
	 * 
	 * @return
	 */
	public boolean isHaveMore() {
		boolean isHave = false;
		int pageCapacity = mPoijourneySearchOption.pageCapacity;
		// Before any successful response totalCount is 0, so this reports false. Example: pageNum
		// 1, capacity 10, total 25 gives 20 < 25, so true.
		if (totalCount > 0) {
			if (((pageNum + 1) * pageCapacity) < totalCount) {
				isHave = true;
			}
		}
		return isHave;
	}

	
	private void searchOnline() {
		// Captured at call time so the callback can tell whether a newer searchJourney call has
		// replaced the option.
		final JourneySearchOption option = mPoijourneySearchOption;
		
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				pageNum = mPoijourneySearchOption.pageNum;
				List<ProtCommon.GeoPoint> lstP = new ArrayList<ProtCommon.GeoPoint>();
				int count = mPoijourneySearchOption.getLatLngs().size();
				// Each route coordinate becomes one protocol point, and the service searches
				// within radius of this polyline.
				for(int i = 0;i<count;i++) {
					LatLng mCldShapeCoords = mPoijourneySearchOption.getLatLngs().get(i);
					lstP.add(CldModelUtil.convertLatlng2Shape(mCldShapeCoords));
				}
				int pageCapacity = mPoijourneySearchOption.pageCapacity;
				
				
				CldKSearchAPI.CldOlsSearchParam param= new CldKSearchAPI.CldOlsSearchParam();
				param.keyword = key;
				param.lstOfPoint = lstP;
				param.range = mPoijourneySearchOption.radius;
				// Offset of the first item on the page: pageNum 2 with capacity 10 starts at item
				// 20 and asks for 10 items.
				param.start = pageNum * pageCapacity;
				param.count = pageCapacity;
				param.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
				param.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
				param.searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;

				// Plain options keep the default detail level, sort and source set above; the
				// richer option subtype overrides them and adds its category list.
				if (mPoijourneySearchOption instanceof CldJourneySearchOption) {
					CldJourneySearchOption journeySearchOption = (CldJourneySearchOption) mPoijourneySearchOption;
					param.lstOfCategory = journeySearchOption.lstOfCatgory;
					param.searchFrom = journeySearchOption.searchFrom;
					param.sortType = journeySearchOption.sortType;
					param.detailLevel = journeySearchOption.detailLevel;
				}

				CldKSearchAPI.searchJourney(param, new CldKSearchAPI.ICldSearchResultListener() {

					@Override
					public void onResult(final int errCode, final ProtSearch.SearchResult result) {

						if (mPoijourneySearchOption != option) {
							return;
						}
						pageNum = option.pageNum;
						// A failed first page is reported with code -1 instead of the service
						// code, while a failure on a later page passes the service errCode through
						// below.
						if (pageNum == 0 && errCode != 0) {
							setNoResult(-1);
							return;
						}

						if (errCode == 0) {
							totalCount = result.count;
						}
						if (errCode == 0) {
							PoiResult poiResult = new PoiResult();
							poiResult.setCurrentPageCapacity(option.pageCapacity);
							poiResult.setCurrentPageNum(pageNum);
							poiResult.setPoiInfos(CldModelUtil.convertPois2Infos(result.pois));
							CldSearchResult searchResult = new CldSearchResult(poiResult);
							setPoiData(errCode, searchResult);
						} else {
							setNoResult(errCode);
						}

					}
				});

			}
		}).start();
	}


	/**
	 * Sends an empty PoiResult tagged with the current page and capacity, so listeners can still
	 * tell which page failed.
	 */
	private void setNoResult(final int errCode) {
		PoiResult poiResult = new PoiResult();
		poiResult.setCurrentPageCapacity(mPoijourneySearchOption.pageCapacity);
		poiResult.setCurrentPageNum(pageNum);
		setPoiData(errCode, poiResult);
	}

	/**
	 * The option becomes null here, so searchJourney must run again before isHaveMore, which reads
	 * the option's pageCapacity.
	 */
	protected void destroy() {
		totalCount = 0;
		pageNum = 0;
		mPoijourneySearchOption = null;
		key = "";
	}

	/**
	 * 给监听设置结果
	 * 
	 */
	protected abstract void setPoiData(int errCode, AbsPoiResult poiResult);
	
}
