// Stand-in for the ols SDK's error handling: maps transport errors and reacts to session errors.
package com.belbetra.ols.tools.err;

import com.belbetra.log.CldLog;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.tools.base.bean.CldKReturn;

public class CldOlsErrManager {
	public static final int ERR_NET = 10002;
	public static final int ERR_SESSION = 501;

	public static void handlerException(VolleyError error, CldKReturn errRes) {
		errRes.errCode = ERR_NET;
		errRes.errMsg = String.valueOf(error);
	}

	public static void handleErr(CldKReturn request, CldKReturn errRes) {
		if (errRes.errCode == 0) {
			return;
		}
		CldLog.e("ols", errRes.errCode + " " + errRes.errMsg + " @" + (request == null ? "" : request.url));
		if (errRes.errCode == ERR_SESSION) {
			CldKDecoupAPI.getInstance().sessionInvalid(errRes.errCode);
		}
	}
}
