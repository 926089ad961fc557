// Stand-in for the ols scat SDK: upgrade check against stubs/data/ols/env.properties and traffic event reports (kept for ktmc).
package com.belbetra.ols.module.scat;

import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.base.CldOlsServer;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.ols.tools.model.ICldResultListener;

public class CldKScatAPI {
	public static final int ERR_REPORTED = 601;
	private static final CldKScatAPI instance = new CldKScatAPI();
	/** Before the first check: no upgrade known. */
	private CldUpgradeInfo upgradeInfo = new CldUpgradeInfo(0, 0, 0, 0, 0, 0, "", 0, "");

	public interface ICldScatCheckUpgradeListener {
		void onUpgradeCheckResult(int errCode);
	}

	public static CldKScatAPI getInstance() {
		return instance;
	}

	/** Compares the app's version with the newest one the service offers. */
	public void checkUpgrade(int version, final ICldScatCheckUpgradeListener l) {
		int newest = CldOlsData.propInt("upgrade.version", 0);
		boolean newer = newest > version;
		String file = CldOlsData.prop("upgrade.file", "");
		synchronized (this) {
			upgradeInfo = new CldUpgradeInfo(version, Long.parseLong(CldOlsData.prop("upgrade.cur.expire", "0")),
					newer ? newest : 0, 0, newer ? 1 : 0,
					newer && version < CldOlsData.propInt("upgrade.force.below", 0) ? 1 : 0,
					newer ? "http://" + CldOlsEnv.getInstance().getSvrAddress() + "/files/" + file : "",
					newer ? CldOlsServer.fileSize(file) : 0, newer ? CldOlsData.prop("upgrade.mark", "") : "");
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onUpgradeCheckResult(0);
			}
		});
	}

	public synchronized CldUpgradeInfo getUpgradeInfo() {
		return upgradeInfo;
	}

	/** Keeps the report as a traffic event; the same event at the same place again answers 601. */
	public void reportKtmcEvent(CldEventReportInfor ev, final ICldResultListener l) {
		final int err = ev == null ? 10100 : CldKtmc.getInstance().addReport(ev) ? 0 : ERR_REPORTED;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err);
			}
		});
	}
}
