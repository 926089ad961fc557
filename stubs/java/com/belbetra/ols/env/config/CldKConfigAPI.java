// Stand-in for the ols config SDK: switches, domains, web addresses and bluetooth items from stubs/data/ols.
package com.belbetra.ols.env.config;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldBlueToothItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CldKConfigAPI {
	private static final CldKConfigAPI instance = new CldKConfigAPI();
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private boolean useBaiduData = Boolean.parseBoolean(CldOlsData.prop("search.third", "false"));

	public static CldKConfigAPI getInstance() {
		return instance;
	}

	public int getSvrSwitch(int id) {
		return CldOlsData.propInt("svr.switch." + id, 0);
	}

	public String getSvrDomain(int id) {
		return CldOlsData.svr(CldOlsData.prop("svr.domain." + id, ""));
	}

	public String getWebUrl(int id) {
		return CldOlsData.svr(CldOlsData.prop("web.url." + id, ""));
	}

	public void writeSvrAdress() {
		for (int id = 0; id < 32; id++) {
			String d = getSvrDomain(id);
			if (d.length() > 0) {
				CldLog.i("ols", "domain " + id + ": " + d);
			}
		}
	}

	public List<CldBlueToothItem> getBlueToothConfigLst(int os) {
		List<CldBlueToothItem> items = new ArrayList<CldBlueToothItem>();
		for (String[] r : CldOlsData.table("bluetooth.txt")) {
			CldBlueToothItem it = new CldBlueToothItem();
			it.name = r[0];
			it.pack_size = Integer.parseInt(r[1]);
			it.pwd = r[2];
			it.sleep = Float.parseFloat(r[3]);
			it.speed = Integer.parseInt(r[4]);
			it.os = Integer.parseInt(r[5]);
			if (it.os == os) {
				items.add(it);
			}
		}
		return items;
	}

	public synchronized boolean isUseBaiduData() {
		return useBaiduData;
	}

	public synchronized void setUseBaiduData(boolean use) {
		useBaiduData = use;
	}

	public boolean isPhoneNum(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
