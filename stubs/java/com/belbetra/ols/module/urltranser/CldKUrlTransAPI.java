// Stand-in for the ols URL shortening SDK: short links of the service (stubs/data/ols/urls.txt plus the ones made here).
package com.belbetra.ols.module.urltranser;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.config.CldKConfigAPI;

import java.util.HashMap;
import java.util.Map;

public class CldKUrlTransAPI {
	private static final int SHORT_DOMAIN = 17;
	private static final CldKUrlTransAPI instance = new CldKUrlTransAPI();
	private final Map<String, String> links = new HashMap<String, String>();

	public interface ICldUrlTransListener {
		void onGetResult(int errCode, String url);
	}

	private CldKUrlTransAPI() {
		for (String[] r : CldOlsData.table("urls.txt")) {
			links.put(r[0], r[1]);
		}
	}

	public static CldKUrlTransAPI getInstance() {
		return instance;
	}

	private static void answer(final ICldUrlTransListener l, final String url) {
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(url == null ? 10100 : 0, url);
			}
		});
	}

	/** A short link on the service's short-link domain; the same address gets the same link. */
	public void long2shortUrl(String longUrl, ICldUrlTransListener l) {
		String code = null;
		if (longUrl != null && longUrl.length() > 0) {
			synchronized (this) {
				for (Map.Entry<String, String> e : links.entrySet()) {
					code = e.getValue().equals(longUrl) ? e.getKey() : code;
				}
				if (code == null) {
					code = Integer.toString(links.size() + 1, 36) + Integer.toString(CldOlsData.random(36 * 36), 36);
					links.put(code, longUrl);
				}
			}
		}
		answer(l, code == null ? null : "http://" + CldKConfigAPI.getInstance().getSvrDomain(SHORT_DOMAIN) + code);
	}

	/** The long address of a short link (its last path part is the code); 10100 for unknown ones. */
	public void short2longUrl(String shortUrl, ICldUrlTransListener l) {
		String code = shortUrl == null ? "" : shortUrl.trim().replaceAll("/+$", "");
		code = code.substring(code.lastIndexOf('/') + 1);
		String url;
		synchronized (this) {
			url = links.get(code);
		}
		answer(l, url);
	}
}
