// Stand-in for the ols metro SDK: metro map tiles per city (stubs/data/ols/metro.txt and files/metro/), cached once fetched.
package com.belbetra.ols.module.metro;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldKMetroAPI {
	private static final CldKMetroAPI instance = new CldKMetroAPI();
	/** city id -> version and tiles fetched */
	private final Map<Integer, Object[]> cache = new HashMap<Integer, Object[]>();

	public interface ICldMetroCityMapListener {
		void onGetMetroMapResult(int errCode, List<CldMetroMapPNGDataDB> lstPng, int width, int height, boolean isUpdate);
	}

	public static CldKMetroAPI getInstance() {
		return instance;
	}

	/** cityId|cityName|version|columns|rows|new; tiles are files/metro/<cityId>_<n>.png */
	private static String[] city(int id) {
		for (String[] r : CldOlsData.table("metro.txt")) {
			if (Integer.parseInt(r[0]) == id) {
				return r;
			}
		}
		return null;
	}

	private static List<CldMetroSupportCity> cities(boolean onlyNew) {
		List<CldMetroSupportCity> l = new ArrayList<CldMetroSupportCity>();
		for (String[] r : CldOlsData.table("metro.txt")) {
			if (!onlyNew || "1".equals(r[5])) {
				CldMetroSupportCity c = new CldMetroSupportCity();
				c.cityId = Integer.parseInt(r[0]);
				c.cityName = r[1];
				l.add(c);
			}
		}
		return l;
	}

	public List<CldMetroSupportCity> getSupportCity() {
		return cities(false);
	}

	public List<CldMetroSupportCity> getNewAddCity() {
		return cities(true);
	}

	public synchronized boolean hasCach(int cityId) {
		return cache.containsKey(cityId);
	}

	private static List<CldMetroMapPNGDataDB> tiles(int cityId, int n) throws IOException {
		List<CldMetroMapPNGDataDB> l = new ArrayList<CldMetroMapPNGDataDB>();
		for (int i = 0; i < n; i++) {
			InputStream in = CldOlsData.open("files/metro/" + cityId + "_" + i + ".png");
			if (in == null) {
				throw new IOException("no tile " + cityId + "_" + i);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int k; (k = in.read(buf)) > 0;) {
				out.write(buf, 0, k);
			}
			in.close();
			CldMetroMapPNGDataDB t = new CldMetroMapPNGDataDB();
			t.pngData = out.toByteArray();
			l.add(t);
		}
		return l;
	}

	private static void answer(final ICldMetroCityMapListener l, final int err, final List<CldMetroMapPNGDataDB> png,
			final int w, final int h, final boolean update) {
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetMetroMapResult(err, png, w, h, update);
			}
		});
	}

	/** The cached map; isUpdate when the service has a newer one. Fetches when nothing is cached. */
	@SuppressWarnings("unchecked")
	public void initMetroMap(int cityId, ICldMetroCityMapListener l) {
		String[] r = city(cityId);
		Object[] c;
		synchronized (this) {
			c = cache.get(cityId);
		}
		if (c == null || r == null) {
			updateMetroMap(cityId, l);
		} else {
			answer(l, 0, (List<CldMetroMapPNGDataDB>) c[1], Integer.parseInt(r[3]), Integer.parseInt(r[4]),
					!c[0].equals(r[2]));
		}
	}

	public void updateMetroMap(int cityId, ICldMetroCityMapListener l) {
		String[] r = city(cityId);
		if (r == null) {
			answer(l, 10100, null, 0, 0, false);
			return;
		}
		int w = Integer.parseInt(r[3]), h = Integer.parseInt(r[4]);
		try {
			List<CldMetroMapPNGDataDB> t = tiles(cityId, w * h);
			synchronized (this) {
				cache.put(cityId, new Object[] { r[2], t });
			}
			answer(l, 0, t, w, h, false);
		} catch (IOException e) {
			answer(l, 10003, null, 0, 0, false);
		}
	}
}
