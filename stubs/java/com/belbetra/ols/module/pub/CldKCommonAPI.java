// Stand-in for the ols common SDK: district traffic limits (stubs/data/ols/limits.txt), sharing places with K friends and an account's cars (kept until the account syncs them), tool box pages.
package com.belbetra.ols.module.pub;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.bean.CldLimitInfo;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.module.pub.bean.CldToolBoxType;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldKCommonAPI {
	private static final CldKCommonAPI instance = new CldKCommonAPI();
	private final Map<Long, List<CldShareItem>> inbox = new HashMap<Long, List<CldShareItem>>();

	public interface ICldKGetDistLimitListener {
		void onGetLimitInfo(int errCode, CldLimitInfo limit);
	}

	public static CldKCommonAPI getInstance() {
		return instance;
	}

	/** The district's limit, or null when it has none. */
	public void getDistLimitInfo(int districtId, final ICldKGetDistLimitListener l) {
		CldLimitInfo found = null;
		for (String[] r : CldOlsData.table("limits.txt")) {
			if (Integer.parseInt(r[0]) == districtId) {
				found = new CldLimitInfo(districtId, r[1]);
			}
		}
		final CldLimitInfo limit = found;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetLimitInfo(0, limit);
			}
		});
	}

	/** Sends the places to a K friend (kuid) or, for one without an account, by SMS to the mobile. */
	public void shareKCItem(int type, long kuid, String mobile, List<CldShareItem> items, final ICldResultListener l) {
		int err = 0;
		StringBuilder text = new StringBuilder();
		for (CldShareItem it : items) {
			text.append(it.name).append('@').append(it.x).append(',').append(it.y).append(';');
		}
		if (!CldKAccountAPI.getInstance().isLogined() && kuid > 0) {
			err = CldKAccountAPI.ERR_SESSION;
		} else if (items.isEmpty() || (kuid <= 0 && (mobile == null || mobile.length() == 0))) {
			err = CldKAccountAPI.ERR_PARAM;
		} else {
			CldOlsData.send(kuid > 0 ? "kuid:" + kuid : mobile, type + "|" + text);
			if (kuid > 0) {
				keep(type, kuid, items);
			}
		}
		final int e = err;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(e);
			}
		});
	}

	private synchronized void keep(int type, long kuid, List<CldShareItem> items) {
		List<CldShareItem> box = inbox.get(kuid);
		if (box == null) {
			box = new ArrayList<CldShareItem>();
			inbox.put(kuid, box);
		}
		for (CldShareItem it : items) {
			CldShareItem r = new CldShareItem();
			r.name = it.name;
			r.x = it.x;
			r.y = it.y;
			r.type = type;
			r.sender = CldKAccountAPI.getInstance().getUserName();
			box.add(r);
		}
	}

	/** The places shared to the account (kuid) since it last took them; type is the share type (1 to its car, 2 by the call-navi hotline, 3 from a K friend). */
	public synchronized List<CldShareItem> takeSharedItems(long kuid) {
		List<CldShareItem> box = inbox.remove(kuid);
		return box == null ? new ArrayList<CldShareItem>() : box;
	}

	public String getToolBoxURL(CldToolBoxType type) {
		return CldOlsData.svr(CldOlsData.prop("toolbox." + type.name(), ""));
	}
}
