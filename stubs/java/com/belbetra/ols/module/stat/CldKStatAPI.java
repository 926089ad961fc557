// Stand-in for the ols stat SDK: keeps the truck customer data sent by the app.
package com.belbetra.ols.module.stat;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.stat.bean.CldHYUpData;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.List;

public class CldKStatAPI {
	private static final List<CldHYUpData> received = new ArrayList<CldHYUpData>();

	public static void uploadHYData(CldHYUpData data, final ICldResultListener l) {
		final int err = data == null || data.packname == null || data.packname.length() == 0 ? 10100 : 0;
		if (err == 0) {
			synchronized (received) {
				received.add(data);
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err);
			}
		});
	}
}
