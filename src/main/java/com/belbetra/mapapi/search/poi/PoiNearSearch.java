/*
 * Keeps one shared nearby-POI searcher that passes results to a single listener and falls back to
 * an offline plugin when an online first page comes back empty or failed. setPoiData makes that
 * choice for page 0 and records it in isOfflineSearch. Later pages consult isOfflineSearch(),
 * which itself launches the offline search while the flag holds. destroy clears the listener and
 * the flag.
 */
package com.belbetra.mapapi.search.poi;

/**
 * 周边检索
 */
public class PoiNearSearch extends AbsPoiNearSearch {
	
	
	private static PoiNearSearch mCldNearSearch = null;
	
	/**
	 * 搜索结果监听器
	 */
	private OnPoiSearchResultListener poiSearchListner = null;
	/**
	 * 是否进行的离线搜索
	 * 
	 */
	private boolean isOfflineSearch = false;
	
	/**
	 * Lazily creates the instance on first call, so all callers share one listener and one offline
	 * flag.
	 */
	public static PoiNearSearch getInstance(){
		if (mCldNearSearch == null) {
			mCldNearSearch = new PoiNearSearch();
		}
		return mCldNearSearch;
	}
	

	private PoiNearSearch() {
		super();
		
	}
	/**
	 * 获取检索结果监听者
	 * @return 检索结果监听者
	 */
	public OnPoiSearchResultListener getPoiSearchListner() {
		return poiSearchListner;
	}
	/**
	 * 设置接收回调接口
	 * @param listener 检索结果监听者
	 */
	public void setOnPoiSearchListner(OnPoiSearchResultListener listener){
		this.poiSearchListner = listener;
	}

	/**
	 * 解析引擎回调的数据
	 * 
	 */
	@Override
	protected void setPoiData(int errCode,AbsPoiResult poiResult) {
		PoiResult poiRes = null;
		if(poiResult != null){
			if (poiResult instanceof PoiResult) {
				poiRes = (PoiResult)poiResult;
			}
		}
		AbsSearchOfflinePlugins offlineplugins = PluginsManager.getSearchOfflinePlugins();
		// Fallback needs all of these: a plugin that is present and enabled, page 0, and an online
		// miss (non-zero code, no PoiResult, or a null or empty POI list). A result of another
		// AbsPoiResult subtype counts as a miss.
		if (offlineplugins != null && 
				(errCode != 0 || poiRes == null || (poiRes != null && (poiRes.getPoiInfos() == null || poiRes.getPoiInfos().size() == 0)))&& 
				mPoiNearbySearchOption != null && mPoiNearbySearchOption.pageNum == 0 && offlineplugins.isEnable()) {
			
			isOfflineSearch = true;
			offlineplugins.searchNearBy(poiSearchListner, mPoiNearbySearchOption);
		}else{
			isOfflineSearch = false;
			if(poiSearchListner != null){
				poiSearchListner.onGetPoiSearchResult(errCode, poiRes);
			}
		}
	}


	/**
	 * 是否为离线搜索
	 */
	@Override
	protected boolean isOfflineSearch() {
		boolean flag = false;
		AbsSearchOfflinePlugins offlineplugins = PluginsManager.getSearchOfflinePlugins();
		// Example: page 0 failed online, so the flag is true. A page 1 request makes this method
		// run the offline search and return true. Any other case clears the flag and returns
		// false.
		if (offlineplugins != null && mPoiNearbySearchOption != null && 
				 mPoiNearbySearchOption.pageNum > 0 &&  isOfflineSearch && offlineplugins.isEnable()) {
			//第一次之后的搜索要用第一次的结果集再搜下一页结果
			offlineplugins.searchNearBy(poiSearchListner, mPoiNearbySearchOption);
			flag = isOfflineSearch;
		}else{
			isOfflineSearch = false;
			flag = isOfflineSearch;
		}
		return flag;
	}
	
	@Override
	public void destroy(){
		poiSearchListner = null;
		isOfflineSearch = false;
		super.destroy();
	}
}
