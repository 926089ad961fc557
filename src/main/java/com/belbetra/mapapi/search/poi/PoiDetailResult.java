package com.belbetra.mapapi.search.poi;

/**
 * POI详情检索结果
 */
public class PoiDetailResult extends AbsPoiDetailResult {
}
