/*
 * Turns a suggest option into a CldKSearchAPI suggest request and converts the protocol reply into
 * a SuggestionResult for one listener. The listener is held in a static field. The one set or
 * cleared before the reply arrives is the one that receives it, not the one present when the
 * request was made.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtSuggest;

/**
 * Suggest检索
 * 
 */
public class SuggestSearch {
	
	// 私有变量
	private static SuggestSearch mCldSuggestSearch = null;
	private static OnSuggestSearchResultListener mOnSuggestSearchResultListener;

	public static SuggestSearch getInstance() {
		if(mCldSuggestSearch == null)
			mCldSuggestSearch = new SuggestSearch();
		return mCldSuggestSearch;
	}

	/**
	 * 发起Suggest检索
	 * 
	 * @param option
	 *            检索参数
	 */
	public void requestSuggestion(SuggestSearchOption option) {
		// A null option sends nothing and produces no callback.
		if(option != null){
			CldKSearchAPI.CldOlsSuggestParam param = new CldKSearchAPI.CldOlsSuggestParam();
			param.keyword = option.keyword;
			param.city = option.city;
			
			// The center is only sent when a location is given. Bounds are only sent for a
			// CldSuggestSearchOption that has latLngBounds: southwest goes to ldPoint and
			// northeast to ruPoint.
			if(option.location != null)
				param.center = CldModelUtil.convertLatlng2Shape(option.location);
			if(option instanceof CldSuggestSearchOption){
				CldSuggestSearchOption option2 = (CldSuggestSearchOption) option;
				if(option2.latLngBounds != null){
					param.ldPoint = CldModelUtil.convertLatlng2Shape(option2.latLngBounds.southwest);
					param.ruPoint = CldModelUtil.convertLatlng2Shape(option2.latLngBounds.northeast);
				}
			}
			
			CldKSearchAPI.requestSuggestion(param, new CldKSearchAPI.ICldSuggestListener(){
				@Override
				public void onResult(int errCode, ProtSuggest.SuggestResult res, String Tag){
					// On error and on success alike, the listener gets the code together with a
					// converted result, which may be empty.
					if (errCode != 0) {
						if (mOnSuggestSearchResultListener != null) {//如果为null时,直接返回
							SuggestionResult poiRes = convertPois2Infos(res);
							mOnSuggestSearchResultListener.onSuggestResult(errCode, poiRes);
						}
						return;
					}else {
						if(mOnSuggestSearchResultListener != null)
							mOnSuggestSearchResultListener.onSuggestResult(errCode, convertPois2Infos(res));
					}
				}
			});
		}
	}

	/**
	 * 设置Suggest检索结果监听者
	 * 
	 * @param listener
	 *            Suggest检索结果监听者(被监听)
	 */
	public void setOnSuggestSearchResultListener(
			OnSuggestSearchResultListener listener) {
		mOnSuggestSearchResultListener = listener;
	}
	
	/**
	 * 转换成Suggest结果信息类
	 * @param res
	 * @return
	 */
	private SuggestionResult convertPois2Infos(ProtSuggest.SuggestResult res) {
		// Never returns null. The suggestion list stays empty when the reply or its POI list is
		// null.
		SuggestionResult result = new SuggestionResult();
		if(res != null){
			if(res.pois != null)
				result.setSuggestions(CldModelUtil.convertPois2Infos(res.pois));
		}
		return result;
	}
	
	/**
	 * 操作销毁接口(重置数据操作)
	 */
	public void destroy() {
		// Clears the static listener, which also stops delivery of replies to requests already in
		// flight.
		mOnSuggestSearchResultListener = null;
	}

}
