// Stand-in for the ols SDK's start-up: keeps the app data folder the services may write to.
package com.belbetra.ols.init;

import com.belbetra.ols.env.base.bean.CldOlsServiceParam;

public class CldOlsBase {
	private static final CldOlsBase instance = new CldOlsBase();
	private String appPath;

	public static CldOlsBase getInstance() {
		return instance;
	}

	public synchronized void initService(CldOlsServiceParam parm) {
		if (parm != null && parm.appPath != null) {
			appPath = parm.appPath;
		}
	}

	public synchronized String getAppPath() {
		return appPath;
	}
}
