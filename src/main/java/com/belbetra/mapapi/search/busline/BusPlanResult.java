/*
 * Collects transfer plans in the order they are added; the getter returns the live list rather
 * than a copy.
 */
package com.belbetra.mapapi.search.busline;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘规划结果
 */
public class BusPlanResult {
	private List<TransferPlan> transferPlans = new ArrayList<TransferPlan>();

	public void addTransferPlans(TransferPlan plan) {
		transferPlans.add(plan);
	}

	public List<TransferPlan> getTransferPlans() {
		return transferPlans;
	}
}
