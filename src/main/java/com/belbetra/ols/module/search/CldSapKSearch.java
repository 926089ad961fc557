/*
 * Builds the request URL and POST body for each online search service: POI and bus search, nearby,
 * polygon and route-buffer queries, hot words, geocoding, reverse geocoding and suggestions. Each
 * public builder fills a fresh parameter object from its arguments, then calls pubDeal to add the
 * shared app, user and config fields. It then points the URL at the configured search server plus
 * an endpoint name, and serialises the object with getPostJson, which drops the fields named in
 * that builder's exclusion list. Builders that take a filter menu and selected items merge them in
 * through addMenuKV and then parseKV before pubDeal runs. No request is sent here: the caller gets
 * a CldKReturn holding only url and jsonPost, and the log line masks the text after the last
 * "&ak=".
 */
package com.belbetra.ols.module.search;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldDalDevice;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoShape;
import com.belbetra.ols.module.search.parse.ProtCommon.KVPair;
import com.belbetra.ols.module.search.parse.ProtCommon.QueryDirection;
import com.belbetra.ols.module.search.parse.ProtCommon.QueryType;
import com.belbetra.ols.module.search.parse.ProtCommon.SortRule;
import com.belbetra.ols.module.search.parse.ProtCommon.SortType;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoParam;
import com.belbetra.ols.module.search.parse.ProtGeo.RGeoParam;
import com.belbetra.ols.module.search.parse.ProtGeo.RGeoType;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtHotQuery.HotQueryParam;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSearch.DetailLevel;
import com.belbetra.ols.module.search.parse.ProtSearch.FilterMenu;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchParam;
import com.belbetra.ols.module.search.parse.ProtSuggest;
import com.belbetra.ols.module.search.parse.ProtSuggest.SuggestParam;
import com.belbetra.ols.tools.base.bean.CldKReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 组装search接口参数
 */
public class CldSapKSearch {
	/**
	 * Log tag used by every builder's request trace; the helpers log under their own tags.
	 */
	public static String TAG = "sdk_ols_search";
	
	/**
	 * 根据poi id，查询此poi内的公交路线
	 * @param strId poi的id号
	 * @param iIs_routing_end 是否标注于路径业务上，如设置routing_start查终点小区内的公交路线
	 */
	public static CldKReturn searchBusLineDetail(String strId,  SearchFrom iIs_routing_end) {
		// The returned object only carries the request: url and jsonPost are the two fields set
		// here, and the caller sends it.
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "busline";		
		param.query_type = ProtCommon.QueryType.ID_QUERY;		
		// An empty or null id leaves keyword unset, so Gson omits it from the JSON rather than
		// sending an empty string.
		if (!TextUtils.isEmpty(strId)) {
			param.keyword = strId;
		}
		param.detail_level = ProtSearch.DetailLevel.DETAIL_VERBOSE;	
		param.from = iIs_routing_end;
		// pubDeal must run before getPostJson, since it fills app, userid and the config flags
		// that have to appear in the serialised body.
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// Names listed here are left out of the JSON even if set; names not listed are sent only
		// when non-null, because Gson skips null fields by default.
		String[] fields_name = { "city", "fields", "category", "center",
				"range", "bounds", "shape", "sort_rule", "is_routing_end",
				"is_horizontal", "no_jump", "dir", "no_folding_sub_pois",
				"ascending" };
		
		errRes.jsonPost = getPostJson(param, fields_name);
		// hideKey keeps everything up to the last "&ak=" and replaces the rest with "***", so the
		// log shows the full query but not that value.
		CldLog.i(TAG, "searchBusLineDetail\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	

	/**
	 * 根据poi id，查询poi的详情。
	 * @param strId poi的id号
	 * @param iIs_routing_end 是否标注于路径业务上，如设置routing_start查终点小区内的公交路线
	 */
	public static CldKReturn searchPoiDetail(String strId,  SearchFrom iIs_routing_end) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";		
		param.query_type = ProtCommon.QueryType.ID_QUERY;		
		if (!TextUtils.isEmpty(strId)) {
			param.keyword = strId;
		}
		param.detail_level = ProtSearch.DetailLevel.DETAIL_VERBOSE;	
		param.from = iIs_routing_end;
		// Logs the source value under its own tag, separate from the request trace below.
		CldLog.d("searchfrom", iIs_routing_end+"");
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		String[] fields_name = { "city", "fields", "category", "center",
				"range", "bounds", "shape", "sort_rule", "is_routing_end",
				"is_horizontal", "no_jump", "dir", "no_folding_sub_pois",
				"ascending" };
		
		errRes.jsonPost = getPostJson(param, fields_name);
		CldLog.i(TAG, "searchPoiDetail\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 根据type查询推荐点。
	 * @param type
	 * @param center
	 * @param start
	 * @param count
	 * @param iIs_routing_end 是否标注于路径业务上，如设置routing_start查终点小区内的公交路线
	 */
	public static CldKReturn getRecommendPoi(String type, GeoPoint center, int start,
			int count, SearchFrom iIs_routing_end) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";		
		param.query_type = ProtCommon.QueryType.POI_RECOMMEND;
		if (!TextUtils.isEmpty(type)) {
			param.keyword=type;
		}
		
		param.center = center;
		param.start = start;
		param.count = count;
		param.from = iIs_routing_end;
		
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// Unlike the detail lookups, this list excludes detail_level but keeps center, so the
		// recommendation is sent with the given center, start and count.
		String[] fields_name = { "detail_level", "city", "fields", "category",
				"range", "bounds", "shape", "sort_rule", "is_routing_end",
				"is_horizontal", "no_jump", "dir", "no_folding_sub_pois",
				"ascending" };		
		errRes.jsonPost = getPostJson(param, fields_name);
		CldLog.i(TAG, "getRecommendPoi\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 公交线路查询
	 * @param keywords 关键子
	 * @param strCity
	 * @param ldPoint 左下角
	 * @param ruPoint 右上角
	 * @param center　中心点
	 * @param start n+1 页面的开始编号
	 * @param count 每个页面的结果数目
	 * @param sort_type 排序标准
	 * @param detail_level 详细级别
	 * @param iIs_routing_end 是否标注于路径业务上，如设置routing_start查终点小区内的公交路线
	 */
	public static CldKReturn searchBusLine(String keywords, String strCity,
			GeoPoint ldPoint, GeoPoint ruPoint, GeoPoint center, int start,
			int count, ProtCommon.SortType sort_type, DetailLevel detail_level,
			SearchFrom iIs_routing_end) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "bus";
		param.query_type = ProtCommon.QueryType.BASIC_QUERY;
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		// A non-empty city takes precedence; the two corners become bounds only when no city is
		// given and both corners are non-null, otherwise neither is sent.
		if (!TextUtils.isEmpty(strCity)) {
			param.city = strCity;
		} else if (ldPoint != null && ruPoint != null) {
			// Order matters: the lower-left corner goes first and the upper-right second, matching
			// the two-point bounds used by the other builders.
			List<GeoPoint> lstOfBounds = new ArrayList<GeoPoint>();
			lstOfBounds.add(ldPoint);
			lstOfBounds.add(ruPoint);
			param.bounds = lstOfBounds;
		}
		param.center = center;
		param.start = start;
		param.count = count;
		// A SortRule is always created, so sort_rule is sent even when sort_type is null; Gson
		// then writes it as an object without a type.
		SortRule sortBuilder = new SortRule();
		sortBuilder.type = sort_type;
		param.sort_rule = sortBuilder;
		param.detail_level = detail_level;
		param.from = iIs_routing_end;
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		String[] fields_name = { "fields", "category", "range",
				"shape", "is_routing_end", "is_horizontal", "no_jump", "dir",
				"no_folding_sub_pois", "ascending" };
		
		errRes.jsonPost = getPostJson(param, fields_name);
		CldLog.i(TAG, "searchBusLine\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}

	/**
	 * 根据kcode，查询kcode的地址信息。
	 * @param strKcode
	 * @param iDetaillevel 详细级别
	 * @param iIs_routing_end 是否标注于路径业务上，如设置routing_start查终点小区内的公交路线
	 */
	public static CldKReturn searchByKCode(String strKcode,	 DetailLevel iDetaillevel,SearchFrom iIs_routing_end) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";		
		param.query_type = ProtCommon.QueryType.BASIC_QUERY;		
		if (!TextUtils.isEmpty(strKcode)) {
			// Every space is stripped before sending, for example "AB 12 3" becomes "AB123"; tabs
			// and other whitespace are kept.
			strKcode=strKcode.replace(" ", "");//建议进来的时候就过滤下
			param.keyword = strKcode;
		}
		param.detail_level = iDetaillevel;		
		param.from = iIs_routing_end;
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		String[] fields_name = { "city", "fields", "category", "center",
				"range", "bounds", "shape", "sort_rule", "is_routing_end",
				"is_horizontal", "no_jump", "dir", "no_folding_sub_pois",
				"ascending" };
		
		errRes.jsonPost = getPostJson(param, fields_name);
		CldLog.i(TAG, "searchByKcode\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 查询多边形区域内的poi
	 * @param keywords 关键子
	 * @param lstP 
	 * @param start n+1 页面的开始编号
	 * @param count 每个页面的结果数目
	 * @param detail_level 详细级别
	 * @param sort_type 排序标准
	 * @param iIs_routing_end 是否标注于路径业务上，如设置routing_start查终点小区内的公交路线
	 * 
	 */
	public static CldKReturn searchInBounds(String keywords,List<GeoPoint> lstP,int start,int count,List<String> categoryLst,
			DetailLevel detail_level,ProtCommon.SortType sort_type,SearchFrom iIs_routing_end) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";		
		param.query_type = ProtCommon.QueryType.POLYGON_QUERY;		
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
	
		// The polygon is sent as its first point plus per-step offsets, not as absolute points.
		// For points (100,200), (130,250), (90,260), base is (100,200), x_diff is [30,-40] and
		// y_diff is [50,10].
		if (lstP != null && lstP.size()>0) {
			GeoPoint baseP = lstP.get(0);
			GeoShape shape = new ProtCommon.GeoShape();
			
			// One slot per step between consecutive points, so a single point gives empty arrays
			// and only the base is sent.
			int[] xDif = new int[lstP.size() - 1]; 
			int[] yDif = new int[lstP.size() - 1]; 
			// Each offset is taken from the previous point, not from the base. A null point leaves
			// its slot at 0, and the following slot also stays 0 because its previous point is
			// null.
			for (int i = 1; i < lstP.size(); i++) {
				if (i == 1) {
					if (lstP.get(i) != null) {
						int disX = lstP.get(i).x - baseP.x;
						int disY = lstP.get(i).y - baseP.y;
						xDif[i - 1] = disX;
						yDif[i - 1] = disY;
					}
				} else {
					if (lstP.get(i) != null && lstP.get(i - 1) != null) {
						int disX = lstP.get(i).x - lstP.get(i - 1).x;
						int disY = lstP.get(i).y - lstP.get(i - 1).y;
						xDif[i - 1] = disX;
						yDif[i - 1] = disY;
					}
				}
			}
			
			shape.base = baseP;
			shape.x_diff = xDif;
			shape.y_diff = yDif;
			param.shape = shape;
		}
		
		param.start = start;
		param.count = count;
		SortRule sortBuilder = new ProtCommon.SortRule();
		sortBuilder.type = sort_type;
		param.sort_rule = sortBuilder;
		param.detail_level = detail_level;
		param.from = iIs_routing_end;
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// center and sort_rule are not excluded here, but center is never set by this builder, so
		// it only appears if SearchParam gives it a non-null default.
		String[] fields_name = { "city", "fields", "category", "range",
				"bounds", "is_routing_end", "is_horizontal", "no_jump", "dir",
				"no_folding_sub_pois", "ascending" };
		
		errRes.jsonPost = getPostJson(param, fields_name);
		CldLog.i(TAG, "searchInBounds\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	
	/**
	 * 城市内搜索
	 * @param keywords 关键词
	 * @param lstGeoTypes 业务列表里的KEY 搜索的type
	 * @param city 城市中文
	 * @param center 搜索中心的位置 可以没有
	 * @param start
	 * @param count
	 * @param detailLevel
	 * @param iIs_routing_end
	 */
	public static CldKReturn searchInCity(String keywords,
			List<String> lstGeoTypes, String city, GeoPoint center, int start,
			int count, DetailLevel detailLevel,SortType sort_type,
			SearchFrom iIs_routing_end,boolean isRoteEnd,boolean isIs_horizontal,boolean isno_jump,FilterMenu menu,List<KVPair> selectItem) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";
		param.query_type = ProtCommon.QueryType.BASIC_QUERY;
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		
		// Non-empty names are joined with "|": ["food", "", "hotel"] gives "food|hotel". Only
		// index 0 skips the separator, so when the first entry is empty the result starts with
		// "|".
		if (lstGeoTypes != null && lstGeoTypes.size() > 0) {
			String category="";
			for (int i = 0; i < lstGeoTypes.size(); i++) {
				if (!TextUtils.isEmpty(lstGeoTypes.get(i))) {
					if (i==0) {
						category=lstGeoTypes.get(i);
					}else {
						category+="|"+lstGeoTypes.get(i);
					}						
				}
			}
			param.category = category;
		}
		
		// These booleans are always written, because primitives are never null. Whether they reach
		// the JSON depends on the exclusion list chosen below.
		param.is_horizontal = isIs_horizontal;
		param.from = iIs_routing_end;
		
		if (!TextUtils.isEmpty(city)) {
			param.city = city;
		}
		
		if (center!=null) {
			param.center = center;
		}
		param.no_jump=isno_jump;

		param.start = start;
		param.count = count;
		SortRule sortBuilder = new ProtCommon.SortRule();
		sortBuilder.type = sort_type;
		param.sort_rule = sortBuilder;
		param.detail_level = detailLevel;
		param.is_routing_end = isRoteEnd;		
		// Filtering applies only when a menu and at least one selected item are both given; a menu
		// alone is ignored.
		boolean bFilter=false;
		if (menu!=null&&selectItem!=null&&selectItem.size()>0) {
			bFilter=true;
			// The menu's checked leaves are applied first and the caller's selected items second.
			// The later parseKV call overwrites any key the menu also set, such as sort or range.
			addMenuKV(menu, param);
			parseKV(selectItem, param);
		}
	
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// Without filtering, range and ascending stay excluded; with filtering, fields, range and
		// ascending are sent, so a range set from the menu reaches the server.
		String[] filter={"fields", "range", "bounds", "shape", "dir",
				"no_folding_sub_pois", "ascending" };	
		// Exclusion names are matched against every class Gson walks, so excluding "ascending"
		// also drops SortRule.ascending. The filtered list keeps it so a sort order chosen in the
		// menu is sent.
		if (bFilter) {
			filter=new String[]{"bounds", "shape", "dir","no_folding_sub_pois"};
		}
		errRes.jsonPost = getPostJson(param, filter);
		CldLog.i(TAG, "searchInCity\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	
	
	/**
	 * 矩形范围内搜索
	 * @param keywords 关键词
	 * @param lstGeoTypes 业务列表里的KEY 搜索的type
	 * @param ldPoint 左下角
	 * @param ruPoint 右上角
	 * @param center 搜索中心的位置 可以没有
	 * @param start
	 * @param count
	 * @param detailLevel
	 * @param iIs_routing_end
	 */
	public static CldKReturn searchInCityByBounds(String keywords,
			List<String> lstGeoTypes, GeoPoint ldPoint, GeoPoint ruPoint, GeoPoint center, int start,
			int count, DetailLevel detailLevel,SortType sort_type,
			SearchFrom iIs_routing_end,boolean isRoteEnd,boolean isIs_horizontal,boolean isno_jump,FilterMenu menu,List<KVPair> selectItem) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";
		param.query_type = ProtCommon.QueryType.BASIC_QUERY;
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		
		if (lstGeoTypes != null && lstGeoTypes.size() > 0) {
			String category="";
			for (int i = 0; i < lstGeoTypes.size(); i++) {
				if (!TextUtils.isEmpty(lstGeoTypes.get(i))) {
					if (i==0) {
						category=lstGeoTypes.get(i);
					}else {
						category+="|"+lstGeoTypes.get(i);
					}						
				}
			}
			param.category = category;
		}
		
		param.is_horizontal = isIs_horizontal;
		param.from = iIs_routing_end;
		
		// Bounds are sent only when both corners are present; here city is always excluded, so the
		// rectangle alone limits the area.
		if (ldPoint != null && ruPoint != null) {
			List<GeoPoint> lstOfBounds = new ArrayList<GeoPoint>();
			lstOfBounds.add(ldPoint);
			lstOfBounds.add(ruPoint);
			param.bounds = lstOfBounds;
		}
		
		if (center!=null) {
			param.center = center;
		}
		param.no_jump=isno_jump;

		param.start = start;
		param.count = count;
		SortRule sortBuilder = new ProtCommon.SortRule();
		sortBuilder.type = sort_type;
		param.sort_rule = sortBuilder;
		param.detail_level = detailLevel;
		param.is_routing_end = isRoteEnd;
		
		// Same menu-then-selection merge as searchInCity, so selected items win over menu
		// parameters that share a key.
		boolean bFilter=false;
		if (menu!=null&&selectItem!=null&&selectItem.size()>0) {
			bFilter=true;
			addMenuKV(menu, param);
			parseKV(selectItem, param);
		}
	
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// Excluded names mirror searchInCity, with city excluded instead of bounds, because this
		// search is limited by the rectangle.
		String[] filter={ "fields", "range", "city", "shape", "dir",
				"no_folding_sub_pois", "ascending" };
		
		if (bFilter) {
			filter=new String[]{ "city", "shape", "dir",
					"no_folding_sub_pois" };
		}
	
		errRes.jsonPost = getPostJson(param, filter);
		CldLog.i(TAG, "searchInCity\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 查询某条路线缓冲区的业务点
	 * @param keywords key word
	 * @param lstGeoTypes 业务菜单
	 * @param lstP
	 * @param range
	 * @param start 
	 * @param count
	 * @param detail_level
	 * @param sort_type
	 * @param iIs_routing_end
	 * @param queryDirection 如果需要根据行车方向进行筛选 使用此参数 可为null
	 */
	public static CldKReturn searchJourney(String keywords,List<String> lstGeoTypes,
			List<GeoPoint> lstP,int range,int start,int count,
			DetailLevel detail_level,ProtCommon.SortType sort_type,SearchFrom iIs_routing_end,QueryDirection queryDirection) {
		
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";		
		param.query_type = ProtCommon.QueryType.LINE_BUFFER_QUERY;		
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		
		if (lstGeoTypes != null && lstGeoTypes.size() > 0) {
			String category="";
			for (int i = 0; i < lstGeoTypes.size(); i++) {
				if (!TextUtils.isEmpty(lstGeoTypes.get(i))) {
					if (i==0) {
						category=lstGeoTypes.get(i);
					}else {
						category+="|"+lstGeoTypes.get(i);
					}						
				}
			}
			param.category = category;
		}
		
		
		// The route line is encoded the same way as the polygon in searchInBounds: a base point
		// plus per-step offsets.
		if (lstP != null && lstP.size()>0) {
			GeoPoint baseP = lstP.get(0);
			GeoShape shape = new ProtCommon.GeoShape();
			
			// These arrays hold one slot per step between points. With 3 points, x_diff has 2
			// entries.
			int[] xDif = new int[lstP.size() - 1]; 
			int[] yDif = new int[lstP.size() - 1]; 
			for (int i = 1; i < lstP.size(); i++) {
				if (i == 1) {
					if (lstP.get(i) != null) {
						int disX = lstP.get(i).x - baseP.x;
						int disY = lstP.get(i).y - baseP.y;
						xDif[i - 1] = disX;
						yDif[i - 1] = disY;
					}
				} else {
					if (lstP.get(i) != null && lstP.get(i - 1) != null) {
						int disX = lstP.get(i).x - lstP.get(i - 1).x;
						int disY = lstP.get(i).y - lstP.get(i - 1).y;
						xDif[i - 1] = disX;
						yDif[i - 1] = disY;
					}
				}
			}
			
			shape.base = baseP;
			shape.x_diff = xDif;
			shape.y_diff = yDif;
			param.shape = shape;
		}
		
		// -1 means the caller gives no value, so range, start and count keep whatever SearchParam
		// holds by default.
		if (range != -1) {
			param.range = range;
		}
		
		if (start != -1) {
			param.start = start;
		}
		
		if (count != -1) {
			param.count = count;
		}
		
		SortRule sortBuilder = new ProtCommon.SortRule();
		sortBuilder.type = sort_type;
		param.sort_rule = sortBuilder;
		param.detail_level = detail_level;
		param.from = iIs_routing_end;
		// A null direction is simply omitted by Gson, and dir is not in the exclusion list here,
		// so it is sent only when given.
		param.dir=queryDirection;
	
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// Excludes center and bounds because the area is defined by shape and range.
		String[] fileds=new String[]{"city", "fields", "center",
				"bounds", "is_routing_end", "is_horizontal", "no_jump",
				"no_folding_sub_pois", "ascending" };
		
		errRes.jsonPost = getPostJson(param, fileds);
		CldLog.i(TAG, "searchJourney\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	/**
	 * 周边查询
	 * @param keywords 搜索关键子 可以没有
	 * @param city 城市中文
	 * @param lstOfCategory 业务数据列表选定的type
	 * @param center 搜索中心
	 * @param range 搜索半径 米
	 * @param start
	 * @param count
	 * @param iDetail_level 详细级别
	 * @param iSort_type 排序规则
	 * @param iIs_routing_end
	 */
	public static CldKReturn searchNearBy(String keywords, String city,
			List<String> lstOfCategory, GeoPoint center, int range, int start,
			int count, DetailLevel iDetail_level, SortType iSort_type,FilterMenu menu,List<KVPair> selectItem,
			SearchFrom iIs_routing_end) {
		CldKReturn errRes = new CldKReturn();
		SearchParam param = new ProtSearch.SearchParam();
		param.db = "poi";
		param.query_type = ProtCommon.QueryType.AROUND_QUERY;
		
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		
		if (!TextUtils.isEmpty(city)) {
			param.city = city;
		}
		
		// Same "|" joining as the other category lists: ["bank", "atm"] gives "bank|atm".
		if (lstOfCategory != null && lstOfCategory.size() > 0) {
			String category="";
			for (int i = 0; i < lstOfCategory.size(); i++) {
				if (!TextUtils.isEmpty(lstOfCategory.get(i))) {
					if (i==0) {
						category=lstOfCategory.get(i);
					}else {
						category+="|"+lstOfCategory.get(i);
					}						
				}
			}
			param.category = category;
		}
		
		// Range is the radius around center; -1 keeps the default, and any other value, including
		// 0, is sent.
		if (range != -1) {
			param.range = range;
		}
		
		if (center != null) {
			param.center = center;
		}	
		param.start = start;
		param.count = count;
		SortRule sortBuilder = new ProtCommon.SortRule();
		sortBuilder.type = iSort_type;
		param.sort_rule = sortBuilder;
		param.detail_level = iDetail_level;
		param.from = iIs_routing_end;
		
		// When filtering, parseKV may replace range, category or sort_rule that were set from the
		// arguments above.
		boolean bFilter=false;
		if (menu!=null&&selectItem!=null&&selectItem.size()>0) {
			bFilter=true;
			addMenuKV(menu, param);
			parseKV(selectItem, param);
		}
	
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "search";
		// Unlike searchInCity, is_routing_end and is_horizontal are excluded in both cases, since
		// this builder never sets them.
		String[] fileds=new String[]{ "fields", "bounds", "shape",
				"is_routing_end", "is_horizontal", "no_jump", "dir",
				"no_folding_sub_pois", "ascending" };
		// The filtered list drops "fields" and "ascending" from the exclusions, so a menu-chosen
		// sort order and fields are sent.
		if (bFilter) {
			fileds=new String[]{"bounds", "shape", "is_routing_end", "is_horizontal", "no_jump", "dir",
					"no_folding_sub_pois"};
		}
		
		errRes.jsonPost = getPostJson(param, fileds);
		CldLog.i(TAG, "searchNearBy\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	
	/**
	 * 热词接口
	 * @param center 当前地点
	 * @param count 需求个数
	 * @param is_category 是否获取默认限定搜索（职责范围是业务点大类限定搜索，联想模块需求）
	 */
	public static CldKReturn requestHotQuery( GeoPoint center,
			int count, boolean is_category) {
		CldKReturn errRes = new CldKReturn();
		HotQueryParam param = new ProtHotQuery.HotQueryParam();
		param.p = center;
		param.count = count;
		param.is_category = is_category;
		// pubDeal gives HotQueryParam only app and userid; the search-only config flags are not
		// added.
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "hot_query";
		String[] fileds=new String[]{"search_id"};

		errRes.jsonPost = getPostJson(param, fileds);
		CldLog.i(TAG, "getHotQuery\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 地址解析接口
	 * @param address 地点中文描述
	 * @param city 城市
	 * @param restricted 是否城市内搜索
	 */
	public static CldKReturn geoCode(String address, String city,
			boolean restricted) {
		CldKReturn errRes = new CldKReturn();
		GeoParam param = new ProtGeo.GeoParam();
		// address and city are assigned even when null or empty, and Gson then omits the null
		// ones.
		param.address = address;
		param.city = city;
		param.restricted = restricted;
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "geo";
		String[] fileds=new String[]{ "score_filter", "search_id"};

		errRes.jsonPost = getPostJson(param, fileds);
		CldLog.i(TAG, "geoCode\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 逆地址解析接口
	 * @param point 要解析的地址坐标
	 * @param is_show_address 是否显示中文地址，true 返回
	 * @param pn 参考点与当前点连线延伸米数，长度加0为argin值
	 */
	public static CldKReturn reverseGeoCode(GeoPoint point,
			boolean is_show_address, int pn) {
		CldKReturn errRes = new CldKReturn();
		RGeoParam param = new ProtGeo.RGeoParam();
		// The service takes a list of points; a single-point lookup still sends a one-element
		// list, and a null point gives a list holding null.
		List<GeoPoint> lstOfP = new ArrayList<GeoPoint>();
		lstOfP.add(point);
		param.p = lstOfP;
		param.pn = pn;
		param.show_address = is_show_address;
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "rgeo";
		String[] fileds=new String[]{ "range", "search_id"};

		errRes.jsonPost = getPostJson(param, fileds);
		CldLog.i(TAG, "reverseGeoCode\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 按矩形范围进行逆地址解析
	 * @param ldPoint 左下角
	 * @param ruPoint 右上角
	 */
	public static CldKReturn locateByBounds(GeoPoint ldPoint, GeoPoint ruPoint) {
		CldKReturn errRes = new CldKReturn();
		RGeoParam param = new ProtGeo.RGeoParam();
		// Marks the two points as a rectangle, lower-left then upper-right, instead of a single
		// location.
		param.point_type=RGeoType.RGEO_BOUNDS;

		List<GeoPoint> lstOfP = new ArrayList<GeoPoint>();
		lstOfP.add(ldPoint);
		lstOfP.add(ruPoint);
		param.p = lstOfP;
		// Fixed at 0 for rectangle lookups, and the address is always requested.
		param.pn = 0;
		param.show_address = true;
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "rgeo";
		String[] fileds=new String[]{ "range", "search_id"};

		errRes.jsonPost = getPostJson(param, fileds);
		CldLog.i(TAG, "locateByBounds\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}

	/**
	 * 公交查询-联想查询接口
	 * @param keywords
	 * @param city
	 * @param ldPoint
	 * @param ruPoint
	 * @param center
	 */
	public static CldKReturn requestBusSuggestion(String keywords,
			String city, GeoPoint ldPoint, GeoPoint ruPoint,
			GeoPoint center) {
		CldKReturn errRes = new CldKReturn();
		SuggestParam param = new ProtSuggest.SuggestParam();
		// The bus suggestion sets this value; requestPoiSuggestion leaves it at SuggestParam's
		// default.
		param.db = "bus";	
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		// As in searchBusLine, city wins over the rectangle, and bounds need both corners.
		if (!TextUtils.isEmpty(city)) {
			param.city = city;
		}else if(ldPoint!=null&&ruPoint!=null){
			List<GeoPoint> lstOfBounds = new ArrayList<GeoPoint>();
			lstOfBounds.add(ldPoint);
			lstOfBounds.add(ruPoint);
			param.bounds = lstOfBounds;
		}
		if (center != null) {
			param.center = center;
		}
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "suggest";
		String[] fields = { "search_id" };
		
		errRes.jsonPost = getPostJson(param, fields);
		CldLog.i(TAG, "requestBusSuggestion\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 地点查询-联想查询接口
	 * @param keywords
	 * @param city
	 * @param ldPoint
	 * @param ruPoint
	 * @param center
	 */
	public static CldKReturn requestPoiSuggestion(String keywords,
			String city, GeoPoint ldPoint, GeoPoint ruPoint,
			GeoPoint center) {
		CldKReturn errRes = new CldKReturn();
		// Apart from the "bus" assignment, this matches requestBusSuggestion and uses the same
		// endpoint and exclusions.
		SuggestParam param = new ProtSuggest.SuggestParam();
	
		if (!TextUtils.isEmpty(keywords)) {
			param.keyword = keywords;
		}
		if (!TextUtils.isEmpty(city)) {
			param.city = city;
		}else if(ldPoint!=null&&ruPoint!=null){
			List<GeoPoint> lstOfBounds = new ArrayList<GeoPoint>();
			lstOfBounds.add(ldPoint);
			lstOfBounds.add(ruPoint);
			param.bounds = lstOfBounds;
		}
		if (center != null) {
			param.center = center;
		}
		pubDeal(param);
		errRes.url = CldDalKConfig.getNaviSvrSearch() + "suggest";
		String[] fields = { "search_id" };
		
		errRes.jsonPost = getPostJson(param, fields);
		CldLog.i(TAG, "requestPoiSuggestion\n" + errRes.url + "?" + hideKey(errRes.jsonPost));
		return errRes;
	}
	
	/**
	 * 解析以","分隔的多个key:value数据体
	 * @param target
	 */
	private static List<KeyValue> getValueDevLst(String target){
		
		// Always returns a list, empty for null or empty input, so callers can loop over it
		// without a null check.
		List<KeyValue> lst=new ArrayList<KeyValue>();
		if (!TextUtils.isEmpty(target)) {
			// "field:price,ascending:true" splits into two parts, each parsed by getValueDev.
			// Parts without a colon or with an empty side return null and are dropped.
			String[] temp=target.split(",");	
			if (temp!=null&&temp.length>0) {
				for (int i=0;i<temp.length;i++) {	
					KeyValue kv=getValueDev(temp[i]);
					if (kv!=null) {
						CldLog.d("ols_search", kv.key+":"+kv.value);
						lst.add(kv);
					}
				}
			}			
		}	
		return lst;
	}
	
	/**
	 * 解析key:value两个数值的数据体
	 * @param target
	 */
	private static ProtCommon.KVPair getValueDevSubLst(String target){
		
		// Builds one KVPair from the values of the first two parts and ignores their keys:
		// "name:star,val:5" gives key "star" and value "5".
		List<KeyValue> lst=new ArrayList<KeyValue>();
		if (!TextUtils.isEmpty(target)) {
			String[] temp=target.split(",");	
			if (temp!=null&&temp.length>0) {
				for (int i=0;i<temp.length;i++) {	
					KeyValue kv=getValueDev(temp[i]);
					if (kv!=null) {
						CldLog.d("ols_search", kv.key+":"+kv.value);
						lst.add(kv);
					}
				}
				
				// Needs at least two parsed parts; a single part, or parts that all failed to
				// parse, return null, and parseKV then does nothing.
				if (lst.size()>1) {
					ProtCommon.KVPair kv=new ProtCommon.KVPair();
					kv.key=lst.get(0).value;
					// Parts beyond the second are parsed and logged but not used.
					kv.value=TextUtils.isEmpty(lst.get(1).value)?"":lst.get(1).value;
				
					return kv;
				}else {
					return null;
				}				
			}		
		}	
		return null;
	}
	
	/**
	 * 解析key:value两个数值的数据体
	 * @param target
	 */
	private static KeyValue getValueDev(String target){
		// Returns null unless the text has a colon with a non-empty key on its left and a
		// non-empty value on its right.
		KeyValue res=null;
		if (!TextUtils.isEmpty(target)) {
			// split drops trailing empty strings, so "key:" gives one element and returns null.
			// "a:b:c" keeps only "a" and "b".
			String[] temp=target.split(":");	
			if (temp!=null&&temp.length>=2) {
				if (temp[0]!=null&&temp[1]!=null) {
					res=new KeyValue();
					res.key=temp[0];
					res.value=temp[1];
					CldLog.d("ols_search", temp[0]+","+temp[1]);
				}									
			}		
		}	
		return res;
	}
	
	
	/**
	 * 遍历menu的标签（递归遍历）
	 * @param menu
	 * @param sParam
	 */
	public static void addMenuKV(FilterMenu menu,SearchParam sParam){
		// Walks the menu tree depth-first. Only leaves, meaning items with no sub-menus, that are
		// checked and carry params contribute; their params go through parseKV in tree order, so a
		// later leaf overwrites an earlier one with the same key.
		if (menu!=null&&sParam!=null) {
			List<FilterMenu> subMenu=menu.sub_menus;
			if (subMenu!=null) {
				for (int i=0;i< subMenu.size();i++) {
					// An item with sub-menus is only a container: its own checked flag and params
					// are never read, only its children are.
					if (subMenu.get(i).sub_menus!=null&&subMenu.get(i).sub_menus.size()>0) {
						//继续遍历
						addMenuKV(subMenu.get(i), sParam);
					}else {
						// Unchecked leaves and leaves with empty params leave sParam unchanged.
						if (subMenu.get(i).checked) {
							//遍历到被点选择的item
							if (subMenu.get(i).params!=null&&subMenu.get(i).params.size()>0) {
								//可以被添加参数的请求条件
								CldLog.d("ols_fm", "get checked item");
								//解析数据并添加
								parseKV(subMenu.get(i).params, sParam);
							}
						}
					}
				}
			}			
		}
	}	

	/**
	 * 把键值对解析到搜索参数中
	 * @param lstOfKV 
	 * @param sParam 被修改的参数，包括sort_rule公共筛选信息和field_filters局部信息（二级）
	 */
	public static void parseKV(List<KVPair> lstOfKV,SearchParam sParam){
		// Applies each pair to sParam in list order, so when a key repeats the last pair wins.
		// Null pairs, empty keys and unrecognised keys are skipped.
		if (lstOfKV!=null&&lstOfKV.size()>0) {
			if (sParam!=null) {
				for (int i=0;i<lstOfKV.size();i++) {
					if (lstOfKV.get(i)!=null) {
						
						String key=lstOfKV.get(i).key;
						String value=lstOfKV.get(i).value;
						
						if (!TextUtils.isEmpty(key)) {
							// A "sort" pair replaces the whole sort_rule, so the caller's
							// sort_type is lost. A field the value does not mention stays at
							// SortRule's default.
							if ("sort".equals(key)) {
								//排序规则
								sParam.sort_rule=new ProtCommon.SortRule();
								// Value format is comma-separated key:value parts, for example
								// "field:price,ascending:true".
								List<KeyValue> lstOfK=getValueDevLst(value);
								
								for (int j=0;j<lstOfK.size();j++) {
									KeyValue temp=lstOfK.get(j);
									// The type must be an exact SortType constant name, because
									// valueOf is case-sensitive.
									if ("type".equals(temp.key)) {
										// A name that is not a SortType constant is ignored, and
										// the new sort_rule is left without a type.
										try {
											SortType sType=SortType.valueOf(temp.value);
											sParam.sort_rule.type=sType;
										} catch (Exception e) {
										}
									}else if ("field".equals(temp.key)) {
										sParam.sort_rule.field=temp.value;
									}else if ("ascending".equals(temp.key)) {
										// Only the exact text "true" sets ascending; "TRUE" or "1"
										// set it to false.
										if ("true".equals(temp.value)) {
											sParam.sort_rule.ascending=true;
										}else {
											sParam.sort_rule.ascending=false;
										}
									}
								}								
							}else if ("keyword".equals(key)) {
								// Overwrites the caller's keyword and category outright, including
								// with null.
								sParam.keyword=value;
								
							}else if ("category".equals(key)) {
								sParam.category=value;
							}else if ("query_type".equals(key)) {
								// An unknown QueryType name is ignored, and the previous
								// query_type is kept.
								try {
									// Lets a menu item turn, for example, an around query into
									// another type, as long as the value names an existing
									// QueryType constant.
									sParam.query_type = QueryType.valueOf(value);
								} catch (Exception e) {
								}
							}else if ("range".equals(key)) {//搜索范围
								// Non-numeric or null values are ignored and the earlier range is
								// kept; "500" sets range to 500.
								try {
									int range=Integer.parseInt(value);
									sParam.range=range;
								} catch (Exception e) {
								}
								
							}else if("filter".equals(key)){
								// An empty filter value clears every field filter at once, not
								// only one entry.
								if (TextUtils.isEmpty(value)) {
									sParam.field_filters=null;
								}else {
									// The value is reduced to a single key/value filter, for
									// example "name:star,val:5" becomes star = 5.
									KVPair kv=getValueDevSubLst(value);
									if (kv!=null) {
										// Filters are keyed by name: an existing key is replaced,
										// or removed when the new value is empty, and a new key is
										// appended when its value is non-empty.
										if (sParam.field_filters!=null&&sParam.field_filters.size()>0) {
											//判断是否存在这个条件
											boolean isInLst=false;
											int index=0;
											// strEqueal treats empty keys as never equal, so a
											// filter with an empty key is always appended and
											// never replaced.
											for (int j=0;j<sParam.field_filters.size();j++) {
												if (strEqueal(sParam.field_filters.get(j).key, kv.key)) {
													isInLst=true;
													index=j;
													break;
												}
											}
											
											if (isInLst) {
												//在数据中 更新
												if (!TextUtils.isEmpty(kv.value)) {
													//更新数据
													sParam.field_filters.set(index, kv);
												}else {
													//删除这个数据						
													sParam.field_filters.remove(index);
												}
				
											}else {
												//不在数据中
												if (!TextUtils.isEmpty(kv.value)) {
													sParam.field_filters.add(kv);
												}	
											}
										}else {
											//首次创建 
											if (!TextUtils.isEmpty(kv.value)) {
												// A fresh list is made only when there is a value to
												// store, so an empty value never turns a null list
												// into an empty one.
												sParam.field_filters=new ArrayList<ProtCommon.KVPair>();
												sParam.field_filters.add(kv);
											}	
										}
										
									}
								}	
							}
					
						}	
						
					}
				}
				//就地修改!
			}
		}	
	}
	
	
	/**
	 * Gson exclusion rule built from a list of field names; a field is skipped when its name
	 * equals any entry, whatever class it belongs to.
	 */
	private static class SetterExclusionStrategy implements ExclusionStrategy {
		private String[] fields;

		public SetterExclusionStrategy(String[] fields) {
			this.fields = fields;
		}

		@Override
		public boolean shouldSkipClass(Class<?> arg0) {
			// Whole classes are never skipped; only named fields are removed.
			return false;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes field) {
			boolean result = false;
			// A null list skips nothing, so the whole object is serialised.
			if (fields != null) {
				for (String name : fields) {
					if (field.getName().equals(name)) {
						result = true;
						break;
					}
				}
			}

			return result;
		}
	}

	/**
	 * 这里详细实现过滤字段的功能
	 * 
	 * @param src
	 * @param filter
	 * @return
	 */
	private static String getPostJson(Object src, String[] filter) {
		// Stays "" if serialisation or key lookup throws, so a failed build gives an empty body
		// rather than an exception.
		String result = "";
		try {
			// The rule is fixed to this call's list, and the Gson built from it below is used only
			// for this one request.
			ExclusionStrategy excludeStrategy = new SetterExclusionStrategy(filter);
			// A new Gson is built on each call so this request's exclusion list applies. It is
			// kept local to this call.
			Gson gson = new GsonBuilder().setExclusionStrategies(excludeStrategy)
					.create();
			// The body is form-style text: "param=" plus the JSON, then "&ak=" plus the key from
			// the environment.
			result = "param=" + gson.toJson(src) + "&ak="
					+ CldOlsEnv.getInstance().getKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 日志输出时隐藏请求中的ak
	 * @param post
	 * @return
	 */
	private static String hideKey(String post) {
		// lastIndexOf means only the last "&ak=" is masked. A null post is returned as null, and
		// text without the marker comes back unchanged.
		int index = post == null ? -1 : post.lastIndexOf("&ak=");
		return index < 0 ? post : post.substring(0, index) + "&ak=***";
	}

	/**
	 * 类的公共处理例程
	 * 注意不包含bounds、range、是否路线的操作
	 * @param target
	 */
	private static void pubDeal(Object target){
		// Adds the fields every request type needs, chosen by the object's runtime class. Objects
		// of any other type, and null, are left untouched.
		if (target!=null) {
			// allow_third is overwritten from config on every search, so a value set earlier by
			// the caller does not survive.
			if (target instanceof SearchParam) {
				((SearchParam) target).allow_third=CldKConfigAPI.getInstance().isUseBaiduData();//统一添加更改数据来源
				((SearchParam) target).app=getAppParm();
				((SearchParam) target).userid=getUserId();
				// These two flags are only ever set to true here; when the config is off they keep
				// SearchParam's default.
				if (CldDalKSearch.getInstance().isSearchNoFilterMenu()) {//是否支持筛选
					((SearchParam) target).no_filter_menu=true;
				}
				if (CldDalKSearch.getInstance().isSearchNoCorrect()) {//不适应自动纠正
					((SearchParam) target).no_correct=true;
				}
				
			}else if(target instanceof GeoParam){
				((GeoParam) target).app=getAppParm();
			}else if (target instanceof RGeoParam) {
				((RGeoParam) target).app=getAppParm();
				((RGeoParam) target).userid=getUserId();
			}else if (target instanceof HotQueryParam) {
				((HotQueryParam) target).app=getAppParm();
				((HotQueryParam) target).userid=getUserId();
			}else if (target instanceof SuggestParam) {
				((SuggestParam) target).app=getAppParm();
				((SuggestParam) target).userid=getUserId();
			}
			
		}
	}
	
	/**
	 * Four environment values joined by "|", in the order name, type, version and cid.
	 */
	private static String getAppParm() {
		String app = CldOlsEnv.getInstance().getAppName() + "|" + CldOlsEnv.getInstance().getApptype() + "|"
				+ CldOlsEnv.getInstance().getProver() + "|" + CldOlsEnv.getInstance().getCid();
		return app;
	}

	private static String getUserId() {
		// Without a positive kuid the user id is the duid alone. With kuid 678 and duid 12345 it
		// becomes "12345|678".
		String duid = CldDalDevice.getInstance().getDuid() + "";
		if (CldKDecoupAPI.getInstance().getKuid() > 0) {
			duid = CldDalDevice.getInstance().getDuid() + "|" + CldKDecoupAPI.getInstance().getKuid();
		}
		return duid;
	}
	
	/**
	 * 两个字符串均非空且相等时返回true
	 * @param first
	 * @param second
	 * @return
	 */
	private static boolean strEqueal(String first,String second){
		// Returns true only when both strings are non-empty and equal: two empty or null strings
		// are not equal.
		if (!TextUtils.isEmpty(first)&&!TextUtils.isEmpty(second)) {
			if (first.equals(second)) {
				
				return true;
			}
		}	
		
		return false;
	}
	
	/**
	 * 键值对数据结构
	 * key value 之间 使用 “:” 来作为携带标签
	 * 多个KeyValue对 使用 "," 来分割
	 */
	public static class KeyValue{
		/**
		 * Both fields start as "", but getValueDev fills them from split results and only ever
		 * returns non-empty text.
		 */
		String key="";//键
		String value="";//值
	}
}
