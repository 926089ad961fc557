// Stand-in for the ols logo/activity SDK: the running web activities and page entries from stubs/data/ols/activities.txt.
package com.belbetra.ols.module.logo;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.logo.CldBllKLogo.CldWebActivity;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.List;

public class CldKLogoAPI {
	private static final CldKLogoAPI instance = new CldKLogoAPI();
	private final List<CldWebActivity> activities = new ArrayList<CldWebActivity>();
	private final List<String[]> entries = new ArrayList<String[]>();

	public enum CldActivityPage {
		MAINPAGE, MOREPAGE, DRIVEOVERPAGE
	}

	public static CldKLogoAPI getInstance() {
		return instance;
	}

	/** Loads the activities running now (service time) and their page entries. */
	public void requestWebActivity(final ICldResultListener l) {
		long now = CldKDeviceAPI.getSvrTime();
		synchronized (this) {
			activities.clear();
			entries.clear();
			for (String[] r : CldOlsData.table("activities.txt")) {
				long start = Long.parseLong(r[5]), end = Long.parseLong(r[6]);
				if (start <= now && now <= end) {
					CldWebActivity a = new CldWebActivity();
					a.setId(r[0]);
					a.setTitle(r[1]);
					a.setUrl(CldOlsData.svr(r[2]));
					a.setImgUrl(CldOlsData.svr(r[3]));
					a.setDesc(r[4]);
					a.setTime(start, end);
					activities.add(a);
					for (String page : r[7].split(",")) {
						entries.add(new String[] { page, r[8], CldOlsData.svr(r[3]) });
					}
				}
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(0);
			}
		});
	}

	public synchronized boolean hasWebActivity() {
		return !activities.isEmpty();
	}

	public synchronized List<CldWebActivity> getWebActivities() {
		return new ArrayList<CldWebActivity>(activities);
	}

	private synchronized String entry(CldActivityPage page, int i) {
		for (String[] e : entries) {
			if (e[0].equals(page.name())) {
				return e[i];
			}
		}
		return "";
	}

	public String getActEnterTitle(CldActivityPage page) {
		return entry(page, 1);
	}

	public String getActEnterIcon(CldActivityPage page) {
		return entry(page, 2);
	}

	public synchronized void uninit() {
		activities.clear();
		entries.clear();
	}
}
