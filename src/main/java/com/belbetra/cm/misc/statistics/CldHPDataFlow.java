/*
 * Passes each data-flow event to CldNetFlowUtil: the length counts as sent when sendRecv is 0 and
 * as received otherwise, then it is logged under its type and error.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.kclan.env.ICldDataFlowListener;

public class CldHPDataFlow implements ICldDataFlowListener {

	@Override
	public void onDataFlowChanged(int type, int err, int sendRecv, int len, int elapse) {
		if (0 == sendRecv) {
			CldNetFlowUtil.updateFlow(len, 0);
		} else {
			CldNetFlowUtil.updateFlow(0, len);
		}
		CldNetFlowUtil.logFlowInfo(type, err, len, elapse);
	}

}
