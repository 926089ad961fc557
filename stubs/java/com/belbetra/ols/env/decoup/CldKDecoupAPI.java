// Stand-in for the ols SDK's decoupling layer between modules and the account state.
package com.belbetra.ols.env.decoup;

import com.belbetra.ols.module.account.CldKAccountAPI;

public class CldKDecoupAPI {
	private static final CldKDecoupAPI instance = new CldKDecoupAPI();

	public enum CldLoginStatus {
		LOGIN_NONE, LOGIN_DOING, LOGIN_DONE
	}

	public static CldKDecoupAPI getInstance() {
		return instance;
	}

	public long getKuid() {
		return CldKAccountAPI.getInstance().getKuid();
	}

	public void sessionInvalid(int errCode) {
		CldKAccountAPI.getInstance().sessionInvalid(errCode, 0);
	}
}
