/*
 * Wraps SuggestSearch so callers receive CldSuggestionResult objects. getInstance registers an
 * inner adapter as SuggestSearch's listener. The adapter copies each suggested PoiInfo into a
 * CldPoiInfo and forwards it with the original error code to the listener set here.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;

import java.util.List;

/**
 * Suggest检索(结果转换为 CldSuggestionResult)
 * 
 */
public class CldSuggestSearch {
	
	// 私有变量
	private static CldSuggestSearch mCldSuggestSearch = null;
	private CldOnSuggestSearchResultListener mOnSuggestSearchResultListener;
    private MyListener myListener;
    
	/**
	 * Each call re-registers the adapter, replacing any listener set directly on SuggestSearch,
	 * because that class keeps only one.
	 */
	public static CldSuggestSearch getInstance() {
		if(mCldSuggestSearch == null)
			mCldSuggestSearch = new CldSuggestSearch();
		mCldSuggestSearch.init();
		return mCldSuggestSearch;
	}
	private void init(){
		if(myListener == null)
			myListener = new MyListener();
		SuggestSearch.getInstance().setOnSuggestSearchResultListener(myListener);
	}
	
	/**
	 * 发起Suggest检索
	 * 
	 * @param option
	 *            检索参数
	 */
	public void requestSuggestion(CldSuggestSearchOption option) {
		// A null option is answered at once with -1 and an empty result, and no request is sent.
		if(option == null){
			if(mOnSuggestSearchResultListener != null)
				mOnSuggestSearchResultListener.onSuggestResult(-1, new CldSuggestionResult());
		}else
			SuggestSearch.getInstance().requestSuggestion(option);
	}
	
	private class MyListener implements OnSuggestSearchResultListener {
        @Override
        public void onSuggestResult(int errCode, SuggestionResult res) {
        	// A null or POI-less response still yields an empty CldSuggestionResult carrying the
        	// engine's code.
        	if (mOnSuggestSearchResultListener != null) {//如果为null时,直接返回
        		CldSuggestionResult cldRes = new CldSuggestionResult();
        		if(res != null){
        			List<PoiInfo> pois = res.getSuggestions();
            		if(pois != null){
            			for (PoiInfo poiInfo : pois) {
            				// Null entries are skipped. Entries already of type CldPoiInfo are
            				// added as they are, and others are wrapped through its copy
            				// constructor.
            				if(poiInfo == null)
            					continue;
            				if(poiInfo instanceof CldSearchSpec.CldPoiInfo)
            					cldRes.pois.add((CldSearchSpec.CldPoiInfo)poiInfo);
            				else
            					cldRes.pois.add(new CldSearchSpec.CldPoiInfo(poiInfo));
    					}
            		}
        		}
        		mOnSuggestSearchResultListener.onSuggestResult(errCode, cldRes);
            }
        }
	}

	/**
	 * 设置Suggest检索结果监听者
	 * 
	 * @param listener
	 *            Suggest检索结果监听者(被监听)
	 */
	public void setOnSuggestSearchResultListener(
			CldOnSuggestSearchResultListener listener) {
		mOnSuggestSearchResultListener = listener;
	}

}
