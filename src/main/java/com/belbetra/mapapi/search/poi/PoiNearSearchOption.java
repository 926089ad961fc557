package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.ols.module.search.parse.ProtCommon;

/**
 * Poi周边搜索参数
 */
public class PoiNearSearchOption extends AbsSearchOption{
	
	
	/**
	 * 检索中心点坐标
	 */
	public LatLng location = new LatLng();
	/**
	 * 检索搜索半径
	 */
	public int radius = 0;
	/**
	 * 排序方式
	 */
	public ProtCommon.SortType sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
	
}
