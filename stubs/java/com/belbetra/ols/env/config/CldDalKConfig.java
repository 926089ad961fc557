// Stand-in for the ols config SDK's service addresses: every service is the stand-in at CldOlsEnv's address.
package com.belbetra.ols.env.config;

import com.belbetra.ols.env.base.CldOlsEnv;

public class CldDalKConfig {
	public static String getNaviSvrSearch() {
		return "http://" + CldOlsEnv.getInstance().getSvrAddress() + "/search/";
	}
}
