/*
 * Reports the error code of each search error as the value of eOnLineSearchResult_Event; a null
 * statistic is only logged as an error under the "ols" tag.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.search.CldKSearchAPI;

public class CldSearchErrStatisticListener implements
		CldKSearchAPI.ICldSearchErrStatisticListener {

	@Override
	public void onHandlerErr(CldKSearchAPI.CldSearchErrStatistic errStatistic) {
		if (errStatistic != null) {
			CldNvStatistics.onEvent("eOnLineSearchResult_Event",
					errStatistic.errCode + "");
		} else {
			CldLog.e("ols", "CldSearchErrStatistic return null!");
		}
	}

}
