// Stand-in for the ols one-key call navigation SDK: the mobile bound for call navigation.
package com.belbetra.ols.module.callnavi;

import com.belbetra.ols.module.account.CldKAccountAPI;

public class CldKCallNaviAPI {
	private static final CldKCallNaviAPI instance = new CldKCallNaviAPI();

	public static CldKCallNaviAPI getInstance() {
		return instance;
	}

	/** Asks the service for the logged-in user's bound mobile; this service holds it with the account, so getPptMobile has it at once. */
	public void getBindMobile() {
	}

	/** The mobile bound to the logged-in account, as a bind or change on the account leaves it; empty when none. */
	public String getPptMobile() {
		return CldKAccountAPI.getInstance().getBindMobile();
	}
}
