package com.belbetra.cm.ui.search.util;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A second search source whose places are merged into the app's own results. Each search reports
 * once through the finished listener, with the source's type and the places found so far.
 */
public abstract class BasePoiSearch {
	protected int searchType;
	protected List<PoiInfo> poiEntities = new ArrayList<PoiInfo>();
	protected OnSearchedFinishedListener onSearchedFinishedListener;

	public abstract void init();

	public abstract void unUnit();

	public abstract void searchInCity();

	public abstract void searchInBound(CldPoiSmartSearchOption option);

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setOnSearchedFinishedListener(OnSearchedFinishedListener listener) {
		onSearchedFinishedListener = listener;
	}

	public interface OnSearchedFinishedListener {
		public void onSearchedFinished(int searchType, int total, List<PoiInfo> poiEntities);
	}
}
