package com.belbetra.cm.ui.search.mode;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.hy.ui.search.mode.CldModeS1;
import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * Landscape search: the S1 search on S1.lay. While a picker waits (CldModeUtils.getPointFromS1H),
 * places found go to the landscape result list S31, whose tap hands the place to the picker.
 */
public class CldModeS1_H extends CldModeS1 {
	@Override
	public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
		if (CldPoiSearchUtil.getmPoiSelectedListner() == null || errorCode != 0 || result.pois == null
				|| result.pois.isEmpty() || getActivity() == null) {
			super.onGetPoiSearchResult(errorCode, result);
			return;
		}
		CldProgress.cancelProgress();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HFModesManager.createMode(CldModeS31.class);
			}
		});
	}
}
