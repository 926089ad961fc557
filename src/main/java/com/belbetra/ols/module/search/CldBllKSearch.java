/*
 * Runs the SDK's online map searches and reports each outcome to a caller-supplied listener. The
 * searches cover POI detail, geocoding and reverse geocoding, POI and bus suggestions, hot
 * queries, bus lines, and POI searches by bounds, city, journey, nearby point and K code. Every
 * public search follows one path: a network check (skipped when search caching is on), rejection
 * of a null param, then CldSapKSearch builds the url and JSON body and CldHttpClient.post parses
 * the reply into a typed result. The callbacks log the exchange through CldOlsInnerAPI.dealInOut,
 * turn the transport failure or server code into a CldKReturn, send nonzero codes to an optional
 * statistics listener and then call the caller's listener. Each search uses one fixed interface
 * number for both logging and storing the request key; four of them also pass the result through
 * fixFilterMenu. The object is a lazily created singleton, and its only mutable state is the
 * statistics listener, which can be set once.
 */
package com.belbetra.ols.module.search;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSuggest;
import com.belbetra.ols.tools.base.CldOlsInnerAPI;
import com.belbetra.ols.tools.base.bean.CldKReturn;
import com.belbetra.ols.tools.err.CldOlsErrManager;
import com.belbetra.ols.tools.model.CldOlsInterfaceManager;

/**
 * [检索类]<br>
 */

public class CldBllKSearch {
	public static String TAG = "sdk_ols_search";
	/**
	 * Single shared instance, built on the first getInstance call and never replaced, so the
	 * statistics listener registered on it applies to every search.
	 */
	private static CldBllKSearch instance;
    /**
     * Returns the shared instance, creating it on first use; later calls return that same object.
     */
    public static CldBllKSearch getInstance() {
        if (instance == null) {
            instance = new CldBllKSearch();
        }
        return instance;
    }
    
    /**
     * Optional receiver of error codes from every search. It is assigned only through
     * setStatisticListener and read by handlerStatistcErr, which does nothing while this is null.
     */
    private CldKSearchAPI.ICldSearchErrStatisticListener mStatistcListener;
    
    /**
     * Private, so instances come only from getInstance.
     */
    private CldBllKSearch() {

    }
    
    /**
     * Decides whether a search may be sent. With search caching on, it returns true without
     * looking at connectivity, so the request still reaches CldHttpClient.post, which is handed
     * the same cache flag. With caching off, it returns the device's connection state. A false
     * result makes every search report 10001 to its listener and send nothing.
     */
    private boolean isNetOK(){
    	boolean isNetOK = true;
		if(!CldDalKSearch.getInstance().isSearchUseCach()){
			// 不使用缓存时才需要检查网络
			isNetOK = CldPhoneNet.isNetConnected() ? true : false;
		}else{
			isNetOK = true;
		}
		return isNetOK;
    }
    
    /**
     * 根据POI ID获取POI详情
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchPoiDetail(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        // Each call gets its own CldKReturn, captured by the anonymous callback, so concurrent
        // searches do not overwrite each other's code and message.
        final CldKReturn errRes = new CldKReturn();
        // The connectivity check runs before the null-param check, so a null param while offline
        // is reported as 10001, not 10100.
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
    		if (listener != null) {
      		  listener.onResult(10100, null);
        	  }
    		return;
    	}
    	// Only keyword and searchFrom are sent, so the POI id to look up must be in keyword. The
    	// returned url and JSON body are reused unchanged by the callbacks for logging.
    	final CldKReturn request =CldSapKSearch.searchPoiDetail(param.keyword, param.searchFrom);
    	// The cache flag is read again here rather than reused from isNetOK, so its value at send
    	// time is what the HTTP client receives. The reply is parsed into ProtSearch.SearchResult.
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	// Records the request with a null result under interface number 20012, the same
		    	// number onGetReqKey uses below.
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchPoiDetail", 20012, param, null);
				// handlerException fills errRes from the transport error, and the statistics call
				// and the listener then read the code it chose, so these three steps must stay in
				// this order.
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }

			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				// Logs the parsed result, which can be null, before any code is taken from it.
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchPoiDetail", 20012, param, result);
				// A non-null result carries the server's own error code and text. A null one means
				// the reply could not be parsed into SearchResult, and it is reported as 10004
				// with the message 解析错误 ("parse error").
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				// handleErr sees the request together with whichever code the branch above set. It
				// runs before the listener is told.
				CldOlsErrManager.handleErr(request, errRes);		
	    		if (listener != null) {
                	// The listener receives the result even when the code is nonzero, so callers
                	// must check the code and not only test the result for null.
                	listener.onResult(errRes.errCode,result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  // Stores the request key in CldOlsInterfaceManager under 20012, matching the
		    	  // number used for logging.
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20012, key);
		      }
		});
    }

    /**
     * 地理编码：将地名（非坐标）转换为坐标
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void geoCode(final CldKSearchAPI.CldOlsGeoParam param, final CldKSearchAPI.ICldGeoCodeListener listener){
        final CldKReturn errRes = new CldKReturn();
        // Same early-exit order as searchPoiDetail: 10001 offline, then 10100 for a null param,
        // both with a null result and no request sent.
        if(!isNetOK()){
			if (listener != null) {
				listener.onGetCodeResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
      		if (listener != null) {
      			listener.onGetCodeResult(10100,null);
      		}
    		return;
    	}
    	// Sends the place text with city and the restricted flag. Geocoding uses interface number
    	// 20001 in every callback.
    	final CldKReturn request = CldSapKSearch.geoCode(param.address, param.city, param.restricted);
    	// The reply is parsed into ProtGeo.GeoResult, so a body that does not fit that type
    	// arrives in onResponse as null and becomes code 10004.
    	CldHttpClient.post(request.url, request.jsonPost, ProtGeo.GeoResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtGeo.GeoResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "geoCode", 20001, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onGetCodeResult(errRes.errCode, null);
	    		}
		    }

			@Override
			public void onResponse(ProtGeo.GeoResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "geoCode", 20001, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	// An unparsable geocoding reply is counted as 10004 and reported with a null
                	// result, the same as the other searches.
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	// The geocode listener is called through onGetCodeResult, not onResult, on
                	// every path of this method.
                	listener.onGetCodeResult(errRes.errCode, result);
                }
			}
			  @Override
			    public void onGetReqKey(String key) {
				  CldOlsInterfaceManager.getInstance().putKeyValue(20001, key);
			      }
		});
    }
    
    /**
     * POI联想搜索（多用于输入框的输入联想）
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void requestPoiSuggestion(final CldKSearchAPI.CldOlsSuggestParam param, final CldKSearchAPI.ICldSuggestListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				// Early failures pass null as the keyword argument, while both callbacks below
				// pass param.keyword. A listener therefore cannot tie an offline or null-param
				// failure to a keyword.
				listener.onResult(10001, null, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null, null);
          }
    		return;
    	}
    	// Sends the typed keyword with city, the corner points ldPoint and ruPoint, and center;
    	// logging and key storage use 20003.
    	final CldKReturn request =CldSapKSearch.requestPoiSuggestion(param.keyword, param.city, param.ldPoint, param.ruPoint, param.center);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSuggest.SuggestResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSuggest.SuggestResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "requestPoiSuggestion", 20003, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			// Echoes the keyword this request was made for, so a listener receiving
	    			// several replies in a row can tell which input each one answers.
	    			listener.onResult(errRes.errCode, null, param.keyword);
	    		}
		    }
			@Override
			public void onResponse(ProtSuggest.SuggestResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "requestPoiSuggestion", 20003, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	// The keyword is echoed on success as well, taken from the captured param and
                	// not from the result.
                	listener.onResult(errRes.errCode, result, param.keyword);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20003, key);
		      }
		});
    }
    
    /**
     * 获取热词（目的地、品牌、连锁等）列表
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void requestHotQuery(final CldKSearchAPI.CldOlsHotQueryParam param, final CldKSearchAPI.ICldHotQueryListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Asks for hot queries around param.point, limited by param.count, with isCategory passed
    	// through. The reply parses into ProtHotQuery.HotQueryResult under interface 20014.
    	final CldKReturn request =CldSapKSearch.requestHotQuery(param.point, param.count, param.isCategory);
    	CldHttpClient.post(request.url, request.jsonPost, ProtHotQuery.HotQueryResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtHotQuery.HotQueryResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "requestHotQuery", 20014, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtHotQuery.HotQueryResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "requestHotQuery", 20014, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20014, key);
		      }
		});
    }
    
    /**
     * 公交联想搜索（多用于输入框的输入联想）
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void requestBusSuggestion(final CldKSearchAPI.CldOlsSuggestParam param, final CldKSearchAPI.ICldSuggestListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null, null);
          }
    		return;
    	}
    	// Same flow and keyword echo as requestPoiSuggestion, including the
    	// ProtSuggest.SuggestResult reply type, but the body comes from
    	// CldSapKSearch.requestBusSuggestion and is logged under 20004.
    	final CldKReturn request =CldSapKSearch.requestBusSuggestion(param.keyword, param.city, param.ldPoint, param.ruPoint, param.center);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSuggest.SuggestResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSuggest.SuggestResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "requestBusSuggestion", 20004, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null, param.keyword);
	    		}
		    }
			@Override
			public void onResponse(ProtSuggest.SuggestResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "requestBusSuggestion", 20004, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result, param.keyword);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20004, key);
		    }
		});
    }
    
    /**
     * 逆向地理编码：将坐标转换为文字地址
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void reverseGeoCode(final CldKSearchAPI.CldOlsRGeoParam param, final CldKSearchAPI.ICldRGeoCodeListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Sends one coordinate with isShowAddress and poiNum. The reply parses into
    	// ProtGeo.RGeoResult and the interface number is 20002.
    	final CldKReturn request=CldSapKSearch.reverseGeoCode(param.point, param.isShowAddress, param.poiNum);
    	CldHttpClient.post(request.url, request.jsonPost, ProtGeo.RGeoResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtGeo.RGeoResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "reverseGeoCode", 20002, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtGeo.RGeoResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "reverseGeoCode", 20002, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
			  @Override
			    public void onGetReqKey(String key) {
				  CldOlsInterfaceManager.getInstance().putKeyValue(20002, key);
			      }
		});
    }
    
    /**
     * 根据搜索关键字和城市，搜索该城市下的公交线路
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchBusLine(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Passes the paging, sorting and area fields through unchanged. This method checks only
    	// that param is non-null, not the values of start, count or the points. The interface
    	// number is 20011.
    	final CldKReturn request =CldSapKSearch.searchBusLine(param.keyword, param.city, param.ldPoint, param.ruPoint, param.center, param.start, param.count, param.sortType, param.detailLevel, param.searchFrom);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchBusLine", 20011, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchBusLine", 20011, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20011, key);
			}
		});
    }
    
    /**
     * 根据公交线路的UID搜索公交线路的详细信息
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchBusLineDetail(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// As in searchPoiDetail, only keyword and searchFrom are sent, here under 20013, so the
    	// bus line UID must be in keyword.
    	final CldKReturn request =CldSapKSearch.searchBusLineDetail(param.keyword, param.searchFrom);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
			
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchBusLineDetail", 20013, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchBusLineDetail", 20013, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20013, key);
			}
		});
    }
    
    /**
     * 用户当前矩形屏幕周边的POI信息查询
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchInBounds(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	// Besides a null param, this also rejects a missing or empty lstOfPoint and a null first
    	// point, all with 10100. Only the first point is checked, so a null in a later position is
    	// passed on to CldSapKSearch.
    	if(param==null
    	    || (param.lstOfPoint == null || param.lstOfPoint.size()<=0 || param.lstOfPoint.get(0) == null)){
    		// The nested checks only choose which log line to write, testing the same conditions
    		// in the same order, so the first failing one is logged. Example: a non-null param
    		// with an empty list logs the lstOfPoint message and never calls get(0), which would
    		// throw on an empty list.
    		if(param == null){
    			CldLog.e("ols", "search param is null!");
    		}else if(param.lstOfPoint == null || param.lstOfPoint.size()<=0){
    			CldLog.e("ols", "search lstOfPoint is unInvaid!");
    		}else if(param.lstOfPoint.get(0) == null){
    			CldLog.e("ols", "search baseP is null!");
    		}
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Sends keyword, the point list, paging, categories, detail level and sort type; logging
    	// and key storage use 20005.
    	final CldKReturn request =CldSapKSearch.searchInBounds(param.keyword, param.lstOfPoint, param.start, param.count, param.lstOfCategory, param.detailLevel, param.sortType, param.searchFrom);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchInBounds", 20005, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchInBounds", 20005, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
		    		// fixFilterMenu runs only on a non-null result, and before handleErr and the
		    		// listener, so the listener receives filter menus whose nested entries already
		    		// carry their branch's type.
		    		fixFilterMenu(result);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20005, key);
			}
		});
    }
    
    /**
     * 城市范围内检索（关键字检索）
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchInCity(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// City-wide keyword search that also forwards the menu and seltectItem filter selection
    	// and the isRoutingEnd, isHorizontal and noJump flags; the interface number is 20006. Only
    	// the presence of param is checked.
    	final CldKReturn request =CldSapKSearch.searchInCity(param.keyword, param.lstOfCategory, param.city, param.center, param.start, param.count, param.detailLevel, param.sortType, param.searchFrom, param.isRoutingEnd, param.isHorizontal, param.noJump, param.menu, param.seltectItem);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchInCity", 20006, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchInCity", 20006, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
		    		// Filter menus are fixed in place before anyone else sees the result, as in
		    		// searchInBounds.
		    		fixFilterMenu(result);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20006, key);
			}
		});
    }
    
    /**
     * 城市范围内检索（按矩形范围）
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchInCityByBounds(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Takes the same fields as searchInCity, except that city is replaced by the corner points
    	// ldPoint and ruPoint; the interface number is 20008.
    	final CldKReturn request =CldSapKSearch.searchInCityByBounds(param.keyword, param.lstOfCategory, param.ldPoint, param.ruPoint, param.center, param.start, param.count, param.detailLevel, param.sortType,  param.searchFrom, param.isRoutingEnd, param.isHorizontal, param.noJump, param.menu, param.seltectItem);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchInCityByBounds", 20008, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchInCityByBounds", 20008, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
		    		// Fixes the filter menus in place before handleErr and the listener, matching
		    		// the other area searches.
		    		fixFilterMenu(result);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20008, key);
			}
		});
    }
    
    /**
     * 行程周边搜索
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchJourney(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Applies the same point-list rule as searchInBounds, but after the null-param test has
    	// already returned, so param is known to be non-null here. Any of the three failures
    	// yields 10100.
    	if (param.lstOfPoint == null || param.lstOfPoint.size()<=0 || param.lstOfPoint.get(0) == null) {
    		if(param.lstOfPoint == null || param.lstOfPoint.size()<=0){
    			CldLog.e("ols", "search lstOfPoint is unInvaid!");
    		}else if(param.lstOfPoint.get(0) == null){
    			CldLog.e("ols", "search baseP is null!");
    		}
      		 if(null != listener) {
 	        	  listener.onResult(10100, null);
 	          }
 	    		return;
		}
    	// Sends the route points with range and queryDirection under interface 20010. Unlike the
    	// area searches, its result is not passed through fixFilterMenu.
    	final CldKReturn request =CldSapKSearch.searchJourney(param.keyword, param.lstOfCategory, param.lstOfPoint, param.range, param.start, param.count, param.detailLevel, param.sortType, param.searchFrom, param.queryDirection);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchJourney", 20010, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchJourney", 20010, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
		    @Override
		    public void onGetReqKey(String key) {
		    	  CldOlsInterfaceManager.getInstance().putKeyValue(20010, key);
			}
		});
    }
    
    /**
     * 点周边范围检索，返回商家等信息
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchNearby(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Calls CldSapKSearch.searchNearBy with center and range, plus city, categories and the
    	// menu selection; the interface number is 20007.
    	final CldKReturn request =CldSapKSearch.searchNearBy(param.keyword, param.city, param.lstOfCategory, param.center, param.range, param.start, param.count, param.detailLevel, param.sortType, param.menu, param.seltectItem, param.searchFrom);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchNearby", 20007, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
	    		if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(final ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchNearby", 20007, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
		    		// Nearby results also get their filter menu types propagated before the
		    		// listener sees them.
		    		fixFilterMenu(result);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
			  @Override
			    public void onGetReqKey(String key) {
				  CldOlsInterfaceManager.getInstance().putKeyValue(20007, key);
				}
		});
    }

    /**
     * 根据K码检索
     * @param param 参数传递类
     * @param listener 结果回调
     */
    public void searchByKCode(final CldKSearchAPI.CldOlsSearchParam param, final CldKSearchAPI.ICldSearchResultListener listener){
        final CldKReturn errRes = new CldKReturn();
        if(!isNetOK()){
			if (listener != null) {
				listener.onResult(10001, null);
			}
            return;
        }
    	if(param == null){
    		CldLog.e("ols", "search param is null!");
          if(null != listener) {
        	  listener.onResult(10100, null);
          }
    		return;
    	}
    	// Sends the K code in keyword, together with detailLevel and searchFrom, under interface
    	// 20009. The result is returned without any filter-menu fixing.
    	final CldKReturn request =CldSapKSearch.searchByKCode(param.keyword,param.detailLevel, param.searchFrom);
    	CldHttpClient.post(request.url, request.jsonPost, ProtSearch.SearchResult.class, CldDalKSearch.getInstance().isSearchUseCach(), new CldResponse.ICldResponse<ProtSearch.SearchResult>() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchByKCode", 20009, param, null);
				CldOlsErrManager.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);    		
				if (listener != null) {
	    			listener.onResult(errRes.errCode, null);
	    		}
		    }
			@Override
			public void onResponse(ProtSearch.SearchResult result) {
				CldOlsInnerAPI.getInstance().dealInOut(request.url, request.jsonPost, "searchByKCode", 20009, param, result);
				if (result != null) {
					errRes.errCode=result.getErrorcode().code;
					errRes.errMsg = result.getErrorcode().desc;
					handlerStatistcErr(errRes.errCode);
                }else{
                	errRes.errCode=10004;
					errRes.errMsg="解析错误";
					handlerStatistcErr(10004);
                }
				CldOlsErrManager.handleErr(request, errRes);			
	    		if (listener != null) {
                	listener.onResult(errRes.errCode, result);
                }
			}
			  @Override
			    public void onGetReqKey(String key) {
				  CldOlsInterfaceManager.getInstance().putKeyValue(20009, key);
				}
		});
    }
    
    /**
     * Only a listener assigned while the field is still null is kept. Once set, later calls,
     * including ones passing null, are ignored with a warning, and nothing shown here clears the
     * field. If the first call passes null, the field stays null and a later call can still set
     * it.
     */
    public void setStatisticListener(CldKSearchAPI.ICldSearchErrStatisticListener listener) {
    	if (this.mStatistcListener == null) {
    		this.mStatistcListener = listener;
    	} else {
    		CldLog.w("ols", "mStatistcListener has been set!");
    	}
    }
    
    /**
     * Called from both callbacks of every search, including with 10004 for unparsable replies. The
     * early 10001 and 10100 exits never reach it, so those failures are not counted.
     */
    private void handlerStatistcErr(int errcode) {
    	// Code 0 is treated as success and is never reported to the statistics listener.
    	if (errcode == 0) {
    		return;
    	}
    	
    	// Builds a fresh CldSearchErrStatistic for each error, so the listener can keep the object
    	// without it changing later.
    	if (mStatistcListener != null) {
    		CldKSearchAPI.CldSearchErrStatistic err = new CldKSearchAPI.CldSearchErrStatistic();
    		err.errCode = errcode;
    		mStatistcListener.onHandlerErr(err);
    	}
    }
    
    /**
     * For each first-level entry in result.filter_menu.sub_menus, copies that entry's type onto
     * all of its descendants. Example: sub_menus [A(type T1), B(type T2)], where A has child A1
     * and A1 has child A1a. Afterwards A1 and A1a carry T1, B's subtree carries T2, and the
     * top-level filter_menu's own type is left untouched.
     */
    private void fixFilterMenu(ProtSearch.SearchResult result) {
		if (result != null && result.filter_menu != null
				&& result.filter_menu.sub_menus != null
				&& result.filter_menu.sub_menus.size() > 0) {

			for (int i = 0; i < result.filter_menu.sub_menus.size(); i++) {
				ProtSearch.FilterMenu fMenu = result.filter_menu.sub_menus.get(i);
				// The first-level entry keeps its own type; only what lies below it is rewritten.
				ProtSearch.FilterMenuType seltItemType = fMenu.type;
				fixSubFilterMenu(fMenu, seltItemType);
			}
		}	
    }
    
	/**
	 * 补齐递归FilterMenu
	 * 
	 * @param menu
	 */
	private void fixSubFilterMenu(ProtSearch.FilterMenu menu, ProtSearch.FilterMenuType type) {
		// Does nothing for a menu without children. The recursion goes as deep as the menus nest.
		if (menu.sub_menus != null && menu.sub_menus.size() > 0) {
			for (int j = 0; j < menu.sub_menus.size(); j++) {
				ProtSearch.FilterMenu sub_FilterMenu = menu.sub_menus.get(j);

				// Overwrites any type the server sent for this child, so the whole branch ends up
				// with one type.
				sub_FilterMenu.type = type;
				if (sub_FilterMenu.sub_menus != null
						&& sub_FilterMenu.sub_menus.size() > 0) {

					// Descends only into children that have their own non-empty sub_menus, passing
					// the same type down unchanged.
					fixSubFilterMenu(sub_FilterMenu, type);
				}
			}
		}
	}
    
    
}
