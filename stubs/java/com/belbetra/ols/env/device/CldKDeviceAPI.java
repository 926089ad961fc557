// Stand-in for the ols device SDK facade: device id and service time (this machine is the service).
package com.belbetra.ols.env.device;

public class CldKDeviceAPI {
	public static long getDuid() {
		return CldDalDevice.getInstance().getDuid();
	}

	/** Service time in seconds. */
	public static long getSvrTime() {
		return System.currentTimeMillis() / 1000L;
	}
}
