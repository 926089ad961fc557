/*
 * Contract for an offline search plugin: keyword and nearby searches report to a listener, and
 * isEnable says whether the plugin can be used.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;

/**
 * 离线搜索插件
 */
public abstract class AbsSearchOfflinePlugins {
    public abstract void searchPoi(OnPoiSearchResultListener listener,
            CldPoiSearchOption option);
    public abstract void searchNearBy(OnPoiSearchResultListener listener,
            PoiNearSearchOption option);
    public abstract boolean isEnable();
}
