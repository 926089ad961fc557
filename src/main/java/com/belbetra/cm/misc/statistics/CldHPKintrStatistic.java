/*
 * Counts each reported download as received bytes in CldNetFlowUtil and logs it under its type
 * with error code -1.
 */
package com.belbetra.cm.misc.statistics;

import hmi.packages.HPKintrAPI;

public class CldHPKintrStatistic implements HPKintrAPI.HPKintrStatistListener {

	@Override
	public void onStatistRecall(int eType, int ulDownloadSize,
			int ulElapsedTime) {
		CldNetFlowUtil.updateFlow(0, ulDownloadSize);
		CldNetFlowUtil.logFlowInfo(eType, -1, ulDownloadSize, ulElapsedTime);
	}
}
