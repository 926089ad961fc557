/*
 * Logs each analytics record and each click record from the widget framework as text, at warning
 * level when its cost time exceeds 500 and at debug level otherwise.
 */
package com.belbetra.cm.misc.statistics;

import cnv.hf.widgets.HFAnalyticsClickStorage;
import cnv.hf.widgets.HFAnalyticsListener;
import cnv.hf.widgets.HFAnalyticsStorage;

import com.belbetra.log.CldLog;

public class CldHFStatisticsListener implements HFAnalyticsListener {

	@Override
	public void onGetAnalyticsMsg(HFAnalyticsStorage params) {
		// A cost time of exactly 500 still goes to debug.
		if (params.getCostTime() > 500) {
			CldLog.w(params.toString());
		} else {
			CldLog.d(params.toString());
		}
	}

	@Override
	public void onGetClickMsg(HFAnalyticsClickStorage params) {
		if (params.getCostTime() > 500) {
			CldLog.w(params.toString());
		} else {
			CldLog.d(params.toString());
		}
	}
}
