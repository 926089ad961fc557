/*
 * Accumulates flow for one statistics type and hands it to CldStatistics once more than
 * timeThreshold milliseconds have passed since the last report and more than flowThreshold times
 * 1024 has built up; updateAllFlow turns cumulative totals into deltas first.
 */
package com.belbetra.cm.misc.statistics.bean;

import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;

public class CldFlowStatsBean {
    long recordeMs;

    long flows;

    long allFlows;

    final int timeThreshold;

    final int flowThreshold;

    int type;

    public CldFlowStatsBean(int type, int timeThreshold, int flowThreshold) {
        this.type = type;
        this.timeThreshold = timeThreshold;
        this.flowThreshold = flowThreshold;
        flows = 0L;
        allFlows = 0L;
    }

    public void reset() {
        recordeMs = System.currentTimeMillis();
        flows = 0L;
    }

    public void updateFlow(long flow) {
        flows += flow;
        // recordeMs starts at 0, so before the first upload only the size test gates;
        // flowThreshold 50 needs flows above 51200.
        if (System.currentTimeMillis() - recordeMs > timeThreshold && flows > flowThreshold * 1024) {
            upload();
        }
    }

    public void updateAllFlow(long all) {
        long flow = all - allFlows;
        allFlows = all;
        updateFlow(flow);
    }

    public void upload() {
        if (flows > 0) {
            CldLog.d("CldStatistic", "flow upload --- type = " + type + " flows = " + flows);
            CldStatistics.getInstanc().UpdateFlow(type, (int) flows);
            reset();
        }
    }

}
