// Stand-in for the ols one-key call navigation SDK: the mobile bound for call navigation.
package com.belbetra.ols.module.callnavi;

import com.belbetra.ols.module.account.CldKAccountAPI;

public class CldKCallNaviAPI {
	private static final CldKCallNaviAPI instance = new CldKCallNaviAPI();
	private String pptMobile = "";

	public static CldKCallNaviAPI getInstance() {
		return instance;
	}

	/** Asks the service for the logged-in user's bound mobile. */
	public synchronized void getBindMobile() {
		pptMobile = CldKAccountAPI.getInstance().getBindMobile();
	}

	public synchronized String getPptMobile() {
		return pptMobile;
	}
}
