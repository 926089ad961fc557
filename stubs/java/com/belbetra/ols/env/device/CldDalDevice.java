// Stand-in for the ols SDK's device registration: the device id handed out by the service.
package com.belbetra.ols.env.device;

import com.belbetra.ols.env.base.CldOlsData;

public class CldDalDevice {
	private static final CldDalDevice instance = new CldDalDevice();
	private long duid;

	public static CldDalDevice getInstance() {
		return instance;
	}

	public synchronized long getDuid() {
		if (duid == 0) {
			duid = 100000 + CldOlsData.random(900000);
		}
		return duid;
	}
}
