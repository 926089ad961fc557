/*
 * Wraps the bus line search API singleton in one shared instance that registers two internal
 * listeners with it, keeps the last result and a page counter, and forwards outcomes to the
 * caller's listeners. getInstance must be called before results can arrive, since it registers the
 * internal listeners with the API on every call. destroy clears the listeners, the stored option
 * and result, and tears down the API; a later getInstance rebuilds and registers the listeners
 * again. Searches pass straight to the API, and results come back through the inner classes, which
 * update buslineResult and pageNum before notifying the caller.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldBuslineSearchAPI;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;

public class CldBuslineSearch {
	
	/**
	 * Single shared instance, created lazily by getInstance and left in place by destroy.
	 */
	private static CldBuslineSearch mBuslineSearch = null;
	private MyOnBuslineSearchResultListener listener;
	private MyOnBuslineDetailSearchResultListener detailSearchResultListener;
	
	private CldOnBuslineSearchResultListener mOnBuslineSearchListener = null;
	private CldOnBuslineSearchResultListener mOnBuslineDetailSearchListener = null;
	
	private CldBuslineResult buslineResult;
	private CldBusLineSearchOption mBusLineSearchOption;
	
	/**
	 * Page counter seeded from the option on each searchBusLine and advanced by one per non-empty
	 * success; for example option.pageNum 2 followed by a result with lines gives 3.
	 */
	private int pageNum = 0;
	
	public static CldBuslineSearch getInstance(){
		if (mBuslineSearch == null) {
			mBuslineSearch = new CldBuslineSearch();
		}
		// Runs on every call, not only on creation, so listeners dropped by destroy are recreated
		// and registered with the API again.
		mBuslineSearch.init();
		return mBuslineSearch;
	}
	
	private void init(){
		if (listener == null) {
			listener = new MyOnBuslineSearchResultListener();
		}
		CldBuslineSearchAPI.getInstance().setOnBuslineSearchResultListener(listener);
		if (detailSearchResultListener == null) {
			detailSearchResultListener = new MyOnBuslineDetailSearchResultListener();
		}
		CldBuslineSearchAPI.getInstance().setOnBuslineDetailSearchResultListener(detailSearchResultListener);
	}
	
	public void destroy(){
		listener = null;
		detailSearchResultListener = null;
		CldBuslineSearchAPI.getInstance().destroy();	
		mBusLineSearchOption = null;
		mOnBuslineSearchListener = null;
		mOnBuslineDetailSearchListener = null;
		buslineResult = null;
	}
	
	public CldBuslineResult getLastBusLines() {
		// Hands back an empty result instead of null when nothing is stored, as after a failure or
		// destroy.
		if (buslineResult == null) {
			buslineResult = new CldBuslineResult();
		}
        return buslineResult;
	}
	
	public void setOnBuslineSearchResultListener(CldOnBuslineSearchResultListener mOnTransitResultListener) {
        this.mOnBuslineSearchListener = mOnTransitResultListener;
    }
	
	public void setOnBuslineDetailSearchResultListener(CldOnBuslineSearchResultListener buslineSearchResultListener) {
		mOnBuslineDetailSearchListener = buslineSearchResultListener;
    }
	
	public void searchBusLine(CldBusLineSearchOption option){
		// A null option is ignored, leaving the stored option and page count unchanged and sending
		// no request.
		if (option != null) {
			mBusLineSearchOption = option;
			pageNum = option.pageNum;
			CldBuslineSearchAPI.getInstance().searchBusLine(option);
		}
	}
	
	public void searchBusLineDetail(BusLineDetailSearchOption option){
		CldBuslineSearchAPI.getInstance().searchBusLineDetail(option);
	}
	
	public void searchBusStation(BusStationSearchOption option){
		CldBuslineSearchAPI.getInstance().searchBusStation(option);
	}
	
	public CldBusLineSearchOption getBusLineSearchOption() {
		if (mBusLineSearchOption == null) {
			mBusLineSearchOption = new CldBusLineSearchOption();
		}
		return mBusLineSearchOption;
	}
	
	public int getPageNum() {
		return pageNum;
	}
	
	private class MyOnBuslineSearchResultListener implements CldOnBuslineSearchResultListener{

		@Override
		public void onGetBuslineSearchResult(int errcode,
				CldBuslineResult result) {
			// On success the result is stored and passed on with the original error code even when
			// it holds no bus lines; only a non-empty list moves the page count.
			if (errcode == 0 && result != null && result instanceof CldBuslineResult) {
				buslineResult = result;
				if (buslineResult != null && buslineResult.buslines != null && buslineResult.buslines.size() > 0) {
					pageNum += 1;
				}
              if (mOnBuslineSearchListener != null) {
            	  mOnBuslineSearchListener.onGetBuslineSearchResult(errcode, buslineResult);
              }
				
			}else {
				// Any failure discards the stored result and reports -1 with null, whatever
				// errcode arrived.
				buslineResult = null;
				if (mOnBuslineSearchListener != null) {
					mOnBuslineSearchListener.onGetBuslineSearchResult(-1, null);
				}
			}
		}
		
	}
	
	private class MyOnBuslineDetailSearchResultListener implements CldOnBuslineSearchResultListener{

		@Override
		public void onGetBuslineSearchResult(int errcode,
				CldBuslineResult result) {
			// Unlike the list listener, success here also needs at least one bus line; it writes
			// the same buslineResult and pageNum fields, so a detail result replaces the last list
			// result.
			if (errcode == 0 && result != null && result instanceof CldBuslineResult) {
				buslineResult = result;
				if (buslineResult != null && buslineResult.buslines != null && buslineResult.buslines.size() > 0) {
					pageNum += 1;
					if (mOnBuslineDetailSearchListener != null) {
						mOnBuslineDetailSearchListener.onGetBuslineSearchResult(errcode, buslineResult);
					}
					return;
				}
			}
			// an error or a result without bus lines is reported as a failure
			buslineResult = null;
			if (mOnBuslineDetailSearchListener != null) {
				mOnBuslineDetailSearchListener.onGetBuslineSearchResult(-1, null);
			}
		}
		
	}
	
}
