// Stand-in for the ols SDK's inner request log (last request and answer per interface).
package com.belbetra.ols.tools.base;

import com.belbetra.log.CldLog;

public class CldOlsInnerAPI {
	private static final CldOlsInnerAPI instance = new CldOlsInnerAPI();

	public static CldOlsInnerAPI getInstance() {
		return instance;
	}

	public void dealInOut(String url, String post, String name, int id, Object param, Object result) {
		CldLog.d("ols", id + " " + name + " " + url + (result == null ? " -> no result" : " -> ok"));
	}
}
