// Stand-in for the ols SDK's start-up: the stand-in services need nothing started.
package com.belbetra.ols.init;

import com.belbetra.ols.env.base.bean.CldOlsServiceParam;

public class CldOlsBase {
	private static final CldOlsBase instance = new CldOlsBase();

	public static CldOlsBase getInstance() {
		return instance;
	}

	public void initService(CldOlsServiceParam parm) {
	}
}
