/*
 * Singleton that runs along-route POI searches either through the online search API or through the
 * local engine's offline route search, as chosen by mSearchPattern, and delivers pages to one
 * registered listener. In the online-to-offline pattern, page 0 goes online first; if MyListener
 * sees that request fail, it switches to OFFLINE and runs searchOffline, and later pages stay on
 * whichever backend is current. An offline page 0 starts an engine search whose completion arrives
 * as engine message 1037 and reaches searchFinish; later offline pages read already downloaded
 * items through getLoadData. pageNum advances after each non-empty delivered page.
 */
package com.belbetra.mapapi.search.journey;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldJourneySearchAPI;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldJourneySearch {

	private static CldJourneySearch mCldJourneySearch = null;
	private HPSysEnv sysEnv = null;
	private HPPOISearchAPI pPOISearchApi = null;
	private int totalCount = 0;
	private String key = "";// 关键字
	/**
	 * In the online-to-offline pattern, later pages reuse this value, so a search that fell back
	 * to offline keeps paging offline.
	 */
	private SearchType mCurrentSearchType = SearchType.ONLINE;// 表示当前的搜索方式
	/**
	 * A reused buffer for offline pages that also serves as the lock for HMISearchRunnable and
	 * searchFinish; init creates it and destroy nulls it.
	 */
	private CldSearchResult searchResult = null;
	private MyListener myListener;

	private CldOnPoiSearchResultListener poiSearchListner = null;

	private int pageNum = 0;

	public void setOnPoiSearchListner(final CldOnPoiSearchResultListener listener) {
		poiSearchListner = listener;
	}

	private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	private CldEngineMsgListener mEngineMsgListener = null;

	private CldJourneySearch() {
	}

	private CldJourneySearchOption mPoijourneySearchOption = new CldJourneySearchOption();

	/**
	 * Every call runs init, which only works when fields are null, so calling getInstance after
	 * destroy registers the engine and API listeners again.
	 */
	public static CldJourneySearch getInstance() {
		if (mCldJourneySearch == null) {
			mCldJourneySearch = new CldJourneySearch();
		}
		mCldJourneySearch.init();
		return mCldJourneySearch;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	private void init() {
		if (searchResult == null) {
			searchResult = new CldSearchResult();
		}
		// sysEnv acts as the registration flag: listeners are registered once, and again only
		// after destroy clears it.
		if (sysEnv == null) {
			sysEnv = CldNvBaseEnv.getHpSysEnv();
			pPOISearchApi = this.sysEnv.getPOISearchAPI();
			mEngineMsgListener = new CldEngineMsgListener();
			CldEngine.getInstance().registEngineListener(mEngineMsgListener);
			
			myListener = new MyListener();
			CldJourneySearchAPI.getInstance().setOnPoiSearchListner(myListener);
		}
	}

	public void destroy() {
		sysEnv = null;
		pPOISearchApi = null;
		CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
		mEngineMsgListener = null;
		myListener = null;
		CldJourneySearchAPI.getInstance().destroy();
		searchResult = null;
		mPoijourneySearchOption = null;
	}

	private void clearData() {
		totalCount = 0;
		key = "";
		pageNum = 0;
	}

	
	/**
	 * 通过路线搜索的方式获取搜索结果 索所需的参数
	 */
	public void searchJourney(CldJourneySearchOption option) {
		// A request for page 0 resets the counters; for a later page, pageNum is the requested
		// page and totalCount is kept from the previous response.
		mPoijourneySearchOption = option;
		pageNum = mPoijourneySearchOption.pageNum;
		if (pageNum == 0) {
			clearData();
		}
		key = option.keyword;
		CldLog.p("pageNum ="+ pageNum);
		switch (mSearchPattern) {
		case SEARCH_ONLINE:
			mCurrentSearchType = SearchType.ONLINE;
			CldJourneySearchAPI.getInstance().searchJourney(option);
			break;
		case SEARCH_OFFLINE:
			mCurrentSearchType = SearchType.OFFLINE;
			searchOffline();
			break;
		case SEARCH_ONLINE_TO_OFFLINE:
			// Only a fresh search goes online first, and a later page continues on the backend
			// that served page 0.
			if (pageNum == 0) {
				mCurrentSearchType = SearchType.ONLINE;
				CldJourneySearchAPI.getInstance().searchJourney(option);
			} else {
				if (mCurrentSearchType == SearchType.OFFLINE) {
					searchOffline();
				} else {
					CldJourneySearchAPI.getInstance().searchJourney(option);
				}
			}
			break;
		}
	}

	private void searchOffline() {
		// Runs on a CldTask worker. Page 0 starts a new engine search whose results arrive later
		// through message 1037 and searchFinish, while a later page is read from results the
		// engine has already downloaded.
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				pageNum = mPoijourneySearchOption.pageNum;
				if (pageNum == 0){
					pPOISearchApi.cleanResult(7);
					pPOISearchApi.switchOnline(0);
					// Two listed keywords use the engine's dedicated along-route call with an
					// empty keyword instead of a category lookup.
					if("配货站".equals(mPoijourneySearchOption.keyword)||"配货".equals(mPoijourneySearchOption.keyword)){
						pPOISearchApi.searchAlongRouteDS("",0, mPoijourneySearchOption.radius,mPoijourneySearchOption.offLineRouteLength);
					}else{
						String keyWords = mPoijourneySearchOption.keyword.trim();
						
						// Several spellings of the same keyword are mapped to one combined string
						// before the category lookup.
						if("港口".equals(keyWords)||"码头".equals(keyWords)||"港口 码头".equals(keyWords)||"港口码头".equals(keyWords)){
							keyWords = "港口、码头";
						}
						
						List<HPDefine.HPLongResult> categoryIdList = new ArrayList<HPDefine.HPLongResult>();
						// For these two keywords the user's category names are tried first; for
						// the first keyword a failed lookup is retried with that keyword appended
						// to the category name.
						if("加油站".equals(keyWords)||"atm".equals(keyWords.toLowerCase())){
							if (mPoijourneySearchOption.lstOfCatgory != null && mPoijourneySearchOption.lstOfCatgory.size() > 0) {
								categoryIdList.clear();
								for (String category : mPoijourneySearchOption.lstOfCatgory) {
									// 先用用户设置的类别名称直接搜索类别
									if (category == null) {
										continue;
									}
									List<HPDefine.HPLongResult> results = CldSearchUtils.getCategoryIdList(category);
									if (results == null || results.size() <= 0) {
										// 对于"**加油站"格式，如果匹配失败，再用"**加油站"来匹配
										if ("加油站".equals(keyWords)) {
											results = CldSearchUtils.getCategoryIdList(category + "加油站");
											if (results != null && results.size() > 0) {
												categoryIdList.addAll(results);
											}
										}
									} else {
										categoryIdList.addAll(results);
									}
								}
							}
						}
						
						
						// When no category matched from the user's list, or none was given, the
						// normalized keyword itself is looked up as a category.
						if (categoryIdList.size() == 0) {
							categoryIdList = CldSearchUtils.getCategoryIdList(keyWords);
						}
						// Several categories are searched together. One category with an ID above
						// 0 searches by type with an empty keyword; otherwise the search uses the
						// stored, untrimmed key text.
						if(categoryIdList.size()>1){
							pPOISearchApi.directSearchAlongRoute(categoryIdList.toArray(new HPDefine.HPLongResult[categoryIdList.size()]), categoryIdList.toArray().length , "" , 0 , mPoijourneySearchOption.radius,mPoijourneySearchOption.offLineRouteLength);
						}else if(categoryIdList.size() <= 1){
							HPPOISearchAPI.HPPSTypeInfo typeInfo = null;
							String key_ = "";
							if(categoryIdList.size() == 1){
								if(categoryIdList.get(0)!=null && categoryIdList.get(0).getData() > 0){
									typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
									typeInfo.ID = categoryIdList.get(0).getData();	
								}else{
									key_ = key;
								}
							}else{
								key_=key;
							}
							pPOISearchApi.searchAlongRoute(typeInfo, 
									key_, 0, mPoijourneySearchOption.radius,mPoijourneySearchOption.offLineRouteLength);
						}
					}
					
					
				}else{
					// For example, pageNum 2 with capacity 10 reads items 20 to 29 from the
					// engine's result list.
					int pageCapacity = mPoijourneySearchOption.pageCapacity;
					getLoadData(pageNum * pageCapacity, (pageNum+1) * pageCapacity);
				}
				
				
			}
		});
	}
	
	public void getLoadData(int start,int end) {
		// Runs the reader synchronously on the caller's thread, which is either the offline worker
		// or the engine message path through searchFinish.
		Runnable runnable = new HMISearchRunnable(start, end );
		if (runnable != null) {
			runnable.run();
		}
	}
	
	/**
	 * 是否还有更多数据
	 * @return
	 */
	public boolean isHaveMore() {
		// Unlike AbsJourneySearch, this compares pageNum * capacity because pageNum has already
		// been advanced past the delivered page. For example, after page 0 of 10 items pageNum is
		// 1, and a total of 25 gives 10 < 25, so the result is true.
		boolean isHave = false;
		int pageCapacity = mPoijourneySearchOption.pageCapacity;
		if (totalCount > 0) {
			if ((pageNum * pageCapacity) < totalCount) {
				isHave = true;
			}
		}
		return isHave;
	}
	
	/**
	 * Copies engine items from start up to, but not including, the smaller of end and totalCount
	 * into searchResult and reports them with code 0, skipping items whose name is empty.
	 */
	protected class HMISearchRunnable implements Runnable {
		private int start;
		private int end;
		public HMISearchRunnable(int start, int end){
			this.start = start;
			this.end = end;
		}
		public void run() {

			// The lock keeps clear, fill and delivery from interleaving with another reader;
			// listeners receive this same shared object, and the next page clears it.
			synchronized (searchResult) {

					searchResult.clear();
					int count = 0;
					CldLog.p("HMISearchRunnable  start" + start);
					CldLog.p("HMISearchRunnable  end" + end);
					// For example, start 20, end 30 and totalCount 25 read indices 20 to 24.
					if(totalCount >= end){
						count = end;
					}else{
						count = totalCount;
					}
					for (int i = start; i < count; i++) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
						pPOISearchApi.getNARItem(i, 1, poi, description);
						if(!TextUtils.isEmpty(poi.Name)){
							searchResult.pois.add(CldBeanUtil.convertHppoi2PoiInfo(poi, sysEnv, description, false));
						}
					}
					// pageNum only advances when something was delivered, so after an empty page
					// it still points at the same page.
					if(searchResult.pois.size()>0||(searchResult.busLineResult!=null&&searchResult.busLineResult.buslines!=null&&searchResult.busLineResult.buslines.size()>0)){
						pageNum =pageNum + 1;
					}
					searchResult.count = totalCount;
					if (poiSearchListner != null){
						poiSearchListner.onGetPoiSearchResult(0, searchResult);
					}
					CldLog.p("HMISearchRunnable  搜索结束");
			
			}
		}
	}
	
	/**
	 * A failure is reported with code -1 and a new empty result rather than null.
	 */
	private void returnNoData() {
		if (poiSearchListner != null) {
			poiSearchListner.onGetPoiSearchResult(-1, new CldSearchResult());
		}
	}
	

	private class MyListener implements CldOnPoiSearchResultListener {

		public MyListener() {

		}

		@Override
		public void onGetPoiSearchResult(int errorCode, CldSearchResult poiResult) {
			// A successful response with at least one hit advances pageNum, and the listener gets
			// the API's result object unchanged.
			if (errorCode == 0 && poiResult != null) {
				if (poiResult instanceof CldSearchResult) {
					CldSearchResult searchResult = poiResult;

					totalCount = searchResult.count;
					if(searchResult.count > 0){
						pageNum =pageNum + 1;
					}
					if (poiSearchListner != null) {
						poiSearchListner.onGetPoiSearchResult(errorCode, searchResult);
					}
				} else {
					if (poiSearchListner != null) {
						poiSearchListner.onGetPoiSearchResult(-1, null);
					}
				}
			} else if (mPoijourneySearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && pageNum == 0) {
				// An online failure on page 0, with the online-to-offline pattern set on the
				// option, is redone offline; any other failure reports -1.
				mCurrentSearchType = SearchType.OFFLINE;
				searchOffline();
			} else {
				returnNoData();
			}
		}
	}

	public void searchFinish(int totalNum, int downLoadNum) {
		// The engine message handler calls this when the offline search completes. It records the
		// engine's total and then reads the current page, which after a fresh search is items 0 to
		// capacity-1; with no hits, it delivers the cleared shared result with code 0.
		synchronized (searchResult) {
			CldJourneySearch.getInstance().setTotalCount(totalNum);
			CldLog.p("沿途搜索搜索结果已下载的总数  downLoadNum"+downLoadNum);
			int end = downLoadNum -1;
			CldLog.p("沿途搜索搜索结果已下载的总数  end"+end);
			int pageCapacity = mPoijourneySearchOption.pageCapacity;
			if(totalNum > 0){
				getLoadData(pageNum * pageCapacity,(pageNum+1) *pageCapacity);
			}else{
				searchResult.clear();
				if (poiSearchListner != null){
					poiSearchListner.onGetPoiSearchResult(0, searchResult);
				}
			}
		}
	}

	/**
	 * Filters engine messages so only 1037 reaches onMessageReceive, which forwards that message's
	 * total and downloaded counts to searchFinish on the singleton.
	 */
	private class CldEngineMsgListener implements ICldEngineMsgListener {

		@Override
		public boolean isNeedHandle(int msgid) {
			if (1037 == msgid) {
				return true;
			}
			return false;
		}

		@Override
		public void onMessageReceive(int msgid, int totalNum, int downLoadNum) {
			switch (msgid) {
			case 1037:
				CldLog.p("沿途搜索返回结果  total:" + totalNum+ ", download:" + downLoadNum);
				CldJourneySearch.getInstance().searchFinish(totalNum, downLoadNum);
				break;
			default:
				break;
			}
		}

	}
}
