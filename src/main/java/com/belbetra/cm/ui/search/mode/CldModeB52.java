package com.belbetra.cm.ui.search.mode;

import com.belbetra.cm.ui.search.util.CldPoiSearch;

import java.util.List;

/**
 * Landscape map of the current search results (mode B52), opened from the landscape result list
 * S31 with the tapped result's "position" selected: B1's map and result cards on B52.lay.
 */
public class CldModeB52 extends CldModeB1 {
	@Override
	protected String getModeName() {
		return "B52.lay";
	}

	@Override
	protected boolean onInit() {
		boolean ret = super.onInit();
		int position = getIntent().getIntExtra("position", 0);
		List<?> pois = CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1);
		if (pois != null && position >= 0 && position < pois.size())
			mOnUpdateActivity.onUpdate(pois.get(position), position, -1, 1);
		return ret;
	}
}
