// Stand-in for the ols delivery SDK's data layer: the user's companies.
package com.belbetra.ols.module.delivery;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;

import java.util.List;

public class CldDalKDelivery {
	private static final CldDalKDelivery instance = new CldDalKDelivery();

	public static CldDalKDelivery getInstance() {
		return instance;
	}

	public List<CldDeliGroup> getLstOfMyGroups() {
		return CldKDeliveryAPI.getInstance().getMyGroups();
	}
}
