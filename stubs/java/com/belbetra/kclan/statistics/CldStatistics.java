// Stand-in for the kclan statistics SDK: records the app's statistics and uploads them to the service stand-in; keeps flow counters.
package com.belbetra.kclan.statistics;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.utils.CldTask;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CldStatistics {
	private static final CldStatistics instance = new CldStatistics();
	private final List<String> records = new ArrayList<String>();
	private final Map<Integer, Long> flows = new TreeMap<Integer, Long>();
	private CldStatisticsParams params = new CldStatisticsParams();
	private boolean loaded;

	public static CldStatistics getInstanc() {
		return instance;
	}

	/** Records only while loaded. */
	private synchronized void rec(String name, Object... args) {
		if (!loaded) {
			return;
		}
		records.add(System.currentTimeMillis() / 1000L + "|" + CldKclanEnv.getInstanc().getSession().UserID + "|"
				+ name + "|" + Arrays.deepToString(args));
	}

	public synchronized void Load(String key) {
		loaded = true;
	}

	public synchronized void Unload() {
		loaded = false;
		records.clear();
	}

	public synchronized void GetParams(CldStatisticsParams p) {
		p.LowSpeed = params.LowSpeed;
	}

	public synchronized void SetParams(CldStatisticsParams p) {
		params = new CldStatisticsParams();
		params.LowSpeed = p.LowSpeed;
	}

	/** Sends the records to the service; they stay for the next try when it can't be reached. */
	public void UploadNow() {
		final List<String> batch;
		synchronized (this) {
			batch = new ArrayList<String>(records);
			records.clear();
		}
		if (batch.isEmpty()) {
			return;
		}
		CldTask.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL("http://"
							+ CldOlsEnv.getInstance().getSvrAddress() + "/stat?ak=" + CldOlsEnv.getInstance().getKey()).openConnection();
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(new Gson().toJson(batch).getBytes("UTF-8"));
					out.close();
					if (c.getResponseCode() != 200) {
						throw new IOException("status " + c.getResponseCode());
					}
					c.disconnect();
				} catch (IOException e) {
					synchronized (CldStatistics.this) {
						records.addAll(0, batch);
					}
				}
			}
		});
	}

	public synchronized void UpdateFlow(int type, int bytes) {
		Long v = flows.get(type);
		flows.put(type, (v == null ? 0 : v) + bytes);
	}

	/** Bytes counted for type from, or for all types from..to when to is above from. */
	public synchronized long GetNet50Flow(int from, int to) {
		long sum = 0;
		for (Map.Entry<Integer, Long> e : flows.entrySet()) {
			if (e.getKey() == from || (to > from && e.getKey() >= from && e.getKey() <= to)) {
				sum += e.getValue();
			}
		}
		return sum;
	}

	public void LaunchInfo(int launchMs, int init1, int init2, int init3, int init4, int useMem, int availMem) {
		rec("LaunchInfo", launchMs, init1, init2, init3, init4, useMem, availMem);
	}

	public void Action(long id, long utc, int type, int page) {
		rec("Action", id, utc, type, page);
	}

	public void ApkDown(int speed, long start, long end) {
		rec("ApkDown", speed, start, end);
	}

	public void ForeGround() {
		rec("ForeGround");
	}

	public void BackGround() {
		rec("BackGround");
	}

	public void BeginNavigate(String routeId, int condition) {
		rec("BeginNavigate", routeId, condition);
	}

	public void EndNavigate(int reason, int remDis, int flow) {
		rec("EndNavigate", reason, remDis, flow);
	}

	public void EmulateNavi(String routeId) {
		rec("EmulateNavi", routeId);
	}

	public void EnterPage(int page) {
		rec("EnterPage", page);
	}

	public void Event(int id, int a, int b, int[] values, int n) {
		rec("Event", id, a, b, values, n);
	}

	public void NetworkInfo(int op, int type) {
		rec("NetworkInfo", op, type);
	}

	public void OneKeyCallMsg(long kcloudId, int navi) {
		rec("OneKeyCallMsg", kcloudId, navi);
	}

	public void Operate(int op) {
		rec("Operate", op);
	}

	public void RoutePlan(CldStatisticsRoutePlanItem item) {
		rec("RoutePlan", new Gson().toJson(item));
	}

	public void SearchPOIClass(int type, String cls, int show, long utc) {
		rec("SearchPOIClass", type, cls, show, utc);
	}

	public void SearchPOIDetail(String searchId, String poiId, int behavior) {
		rec("SearchPOIDetail", searchId, poiId, behavior);
	}

	public void ShareFrom(long kcloudId, int type, int result, int navi, long utc, int changed) {
		rec("ShareFrom", kcloudId, type, result, navi, utc, changed);
	}

	public void ShareTo(long kcloudId, int type, int sktype, int result, long utc) {
		rec("ShareTo", kcloudId, type, sktype, result, utc);
	}

	public void UpdateAppState(int useMem, int page) {
		rec("UpdateAppState", useMem, page);
	}

	public void UpdateNaviData(int speed, byte over, int delta, int elapse) {
		rec("UpdateNaviData", speed, over, delta, elapse);
	}
}
