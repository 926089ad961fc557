// Stand-in for the ols delivery (truck management) SDK: companies, tasks and stops, company stores, vehicle authorisations, fences and warnings from stubs/data/ols, kept and updated in memory.
package com.belbetra.ols.module.delivery;

import android.text.TextUtils;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldAuthTimeOut;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimit;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimitMapParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliReceiptParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliSearchStoreResult;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliStore;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliStorePos;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliUploadStoreParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldElectfence;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldReUploadEFParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldUploadEFParm;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CldKDeliveryAPI {
	public static final int ERR_PARAM = CldKAccountAPI.ERR_PARAM, ERR_SESSION = CldKAccountAPI.ERR_SESSION,
			ERR_NOT_FOUND = 404, ERR_STATE = 409, ERR_EXIST = 1301, ERR_AUTHED = 1070;
	private static final int DONE = 2, CANCEL = 3;
	/** Map units per degree (the app's world coordinates). */
	private static final double UNITS = 3.6e6;
	private static final CldKDeliveryAPI instance = new CldKDeliveryAPI();

	public interface ICldDeliInitListener {
		void onLoginAuth(int errCode);

		void onDisplayEnterResult(boolean displayTaskEntry, boolean displayStoreEntry);

		void onUpdateUnreadTaskCount();

		void onUpdateUnfinishTaskCount();
	}

	public interface ICldDeliGetTaskListListener {
		void onGetTaskLstResult(int errCode, List<CldDeliTask> list);
	}

	public interface ICldDeliGetTaskHistoryListListener {
		void onGetTaskLstResult(int errCode, List<CldDeliTask> list, int pageNo, int pageCount, int total);
	}

	public interface ICldDeliGetTaskDetailListener {
		void onGetTaskDetailResult(int errCode, CldDeliTaskDetail detail);
	}

	public interface ICldDeliTaskStatusListener {
		void onUpdateTaskStatus(int errCode, String message, String corpid, int status);
	}

	public interface ICldDeliTaskStoreStatusListener {
		void onUpdateTaskStoreStatus(int errCode, String corpid, String taskid, String waybill, int status);
	}

	public interface ICldDeliSearchStoreListener {
		void onGetResult(int errCode, CldDeliSearchStoreResult result);
	}

	public interface ICldDeliveryMonitorListener {
		void onGetResult(int errCode, List<CldMonitorAuth> list);
	}

	public interface ICldDeliGetElectfenceListener {
		void onGetResult(int errCode, List<CldElectfence> list);
	}

	public interface ICldDeliGetCorpLimitListener {
		void onGetCorpLimitResult(int errCode, List<CldDeliCorpLimit> limits, int limitCount,
				List<CldDeliCorpWarning> warnings, int warningCount);
	}

	/** corps.txt: corpid|corpname|invite code|mobile|member kuids|kuids allowed to edit stores */
	private final List<String[]> corps = new ArrayList<String[]>();
	private final List<CldDeliStore> stores = new ArrayList<CldDeliStore>();
	private final List<CldDeliTaskDetail> details = new ArrayList<CldDeliTaskDetail>();
	private final List<CldDeliTask> tasks = new ArrayList<CldDeliTask>();
	private final List<Long> taskOwners = new ArrayList<Long>();
	private final List<CldMonitorAuth> auths = new ArrayList<CldMonitorAuth>();
	private final List<Long> authOwners = new ArrayList<Long>();
	private final Set<String> refused = new HashSet<String>();
	private int nextAuthId = 1;

	private CldKDeliveryAPI() {
		for (String[] r : CldOlsData.table("corps.txt")) {
			corps.add(r);
		}
		for (String[] r : CldOlsData.table("stores.txt")) {
			CldDeliStore s = new CldDeliStore();
			s.corpId = r[0];
			s.storeId = r[1];
			s.storeName = r[2];
			s.storeAddr = r[3];
			if (r[4].length() > 0) {
				s.pos = new CldDeliStorePos();
				s.pos.x = Integer.parseInt(r[4]);
				s.pos.y = Integer.parseInt(r[5]);
				s.pos.regionName = r[10];
			}
			s.linkMan = r[6];
			s.linkPhone = r[7];
			s.remark = r[8];
			s.storeCode = r[9];
			stores.add(s);
		}
		for (String[] r : CldOlsData.table("tasks.txt")) {
			CldDeliTask t = new CldDeliTask();
			t.corpid = r[0];
			t.corpname = getCorpNameById(r[0]);
			t.taskid = r[1];
			t.status = Integer.parseInt(r[3]);
			t.sendtime = t.dttime = Long.parseLong(r[4]);
			CldDeliTaskDetail d = new CldDeliTaskDetail();
			d.corpid = t.corpid;
			d.taskid = t.taskid;
			d.status = t.status;
			for (String stop : r[5].split(";")) {
				String[] p = stop.split(":");
				CldDeliStore s = store(r[0], p[0]);
				CldDeliTaskStore ts = new CldDeliTaskStore();
				ts.storeid = p[0];
				ts.waybill = p[1];
				ts.optype = Integer.parseInt(p[2]);
				ts.total_amount = Float.parseFloat(p[3]);
				ts.pay_mode = Integer.parseInt(p[4]);
				ts.sortNum = d.store.size() + 1;
				ts.storename = s.storeName;
				ts.storeaddr = s.storeAddr;
				ts.storex = s.pos == null ? 0 : s.pos.x;
				ts.storey = s.pos == null ? 0 : s.pos.y;
				ts.linkman = s.linkMan;
				ts.linkphone = s.linkPhone;
				ts.storemark = s.remark;
				d.store.add(ts);
			}
			count(t, d);
			tasks.add(t);
			details.add(d);
			taskOwners.add(Long.parseLong(r[2]));
		}
	}

	public static CldKDeliveryAPI getInstance() {
		return instance;
	}

	private static void answer(final ICldResultListener l, final int err) {
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err);
			}
		});
	}

	private static long kuid() {
		return CldKAccountAPI.getInstance().getKuid();
	}

	private static boolean listed(String list, long kuid) {
		return Arrays.asList(list.split(",")).contains(String.valueOf(kuid));
	}

	private static void count(CldDeliTask t, CldDeliTaskDetail d) {
		int done = 0;
		for (CldDeliTaskStore s : d.store) {
			done += s.storestatus == DONE ? 1 : 0;
		}
		t.store_count = d.total = d.store.size();
		t.finish_count = d.finishcount = done;
		t.status = d.status;
	}

	private CldDeliStore store(String corpid, String storeid) {
		for (CldDeliStore s : stores) {
			if (s.corpId.equals(corpid) && s.storeId.equals(storeid)) {
				return s;
			}
		}
		throw new IllegalStateException("ols data: no store " + corpid + "/" + storeid);
	}

	/** Index of the user's task, -1 when there is none. */
	private int task(String corpid, String taskid) {
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).corpid.equals(corpid) && tasks.get(i).taskid.equals(taskid)
					&& taskOwners.get(i) == kuid()) {
				return i;
			}
		}
		return -1;
	}

	private List<CldDeliGroup> groups(int col) {
		List<CldDeliGroup> l = new ArrayList<CldDeliGroup>();
		long kuid = kuid();
		for (String[] c : corps) {
			if (kuid > 0 && listed(c[col], kuid)) {
				CldDeliGroup g = new CldDeliGroup();
				g.corpId = c[0];
				g.corpName = c[1];
				g.groupName = c[1];
				g.mobile = c[3];
				l.add(g);
			}
		}
		return l;
	}

	public synchronized List<CldDeliGroup> getMyGroups() {
		return groups(4);
	}

	public synchronized List<CldDeliGroup> getAuthStoreCorpList() {
		return groups(5);
	}

	public void requestAuthStoreList(ICldResultListener l) {
		answer(l, kuid() > 0 ? 0 : ERR_SESSION);
	}

	public synchronized String getCorpNameById(String corpid) {
		for (String[] c : corps) {
			if (c[0].equals(corpid)) {
				return c[1];
			}
		}
		return "";
	}

	public synchronized String getCorpIdByName(String name) {
		for (String[] c : corps) {
			if (c[1].equals(name)) {
				return c[0];
			}
		}
		return "";
	}

	public void init(final ICldDeliInitListener l) {
		final boolean logged = kuid() > 0;
		final boolean hasTasks, hasStores;
		synchronized (this) {
			hasTasks = !getMyGroups().isEmpty();
			hasStores = !getAuthStoreCorpList().isEmpty();
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onLoginAuth(logged ? 0 : ERR_SESSION);
				if (logged) {
					l.onDisplayEnterResult(hasTasks, hasStores);
					l.onUpdateUnreadTaskCount();
					l.onUpdateUnfinishTaskCount();
				}
			}
		});
	}

	/** Drops what the app holds for the user; the service keeps the tasks. */
	public synchronized void onLoginOut() {
		for (CldDeliTask t : tasks) {
			t.readstatus = 0;
		}
	}

	public synchronized void clearLocTaskStatus() {
		onLoginOut();
	}

	/** The user was removed from the company: its tasks and membership are gone. */
	public synchronized void afterKickOutCorp(String corpid) {
		long kuid = kuid();
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (tasks.get(i).corpid.equals(corpid) && taskOwners.get(i) == kuid) {
				tasks.remove(i);
				details.remove(i);
				taskOwners.remove(i);
			}
		}
		for (String[] c : corps) {
			if (c[0].equals(corpid)) {
				List<String> m = new ArrayList<String>(Arrays.asList(c[4].split(",")));
				m.remove(String.valueOf(kuid));
				c[4] = TextUtils.join(",", m);
			}
		}
	}

	public synchronized void saveNewTaskStatus(List<CldDeliTask> news) {
		for (CldDeliTask n : news) {
			int i = task(n.corpid, n.taskid);
			if (i >= 0) {
				tasks.get(i).readstatus = n.readstatus;
			}
		}
	}

	public synchronized int getUnreadTaskCount() {
		int n = 0;
		for (int i = 0; i < tasks.size(); i++) {
			CldDeliTask t = tasks.get(i);
			n += taskOwners.get(i) == kuid() && t.readstatus == 0 && t.status != DONE ? 1 : 0;
		}
		return n;
	}

	public synchronized int getUnFinishTaskCount(int status) {
		int n = 0;
		for (int i = 0; i < tasks.size(); i++) {
			n += taskOwners.get(i) == kuid() && tasks.get(i).status == status ? 1 : 0;
		}
		return n;
	}

	public void requestTaskUnreadCount(ICldResultListener l) {
		answer(l, kuid() > 0 ? 0 : ERR_SESSION);
	}

	/** The user's open tasks (not done), all companies when corpid is null. */
	public void getDeliTaskList(String corpid, final ICldDeliGetTaskListListener l) {
		final List<CldDeliTask> list = new ArrayList<CldDeliTask>();
		synchronized (this) {
			for (int i = 0; i < tasks.size(); i++) {
				CldDeliTask t = tasks.get(i);
				if (taskOwners.get(i) == kuid() && (corpid == null || corpid.equals(t.corpid)) && t.status != DONE) {
					list.add(t);
				}
			}
		}
		final int err = kuid() > 0 ? 0 : ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetTaskLstResult(err, list);
			}
		});
	}

	/** The user's tasks whose status is in the comma list, a page (from 1) of them, with the number of pages. */
	public void getDeliTaskHistoryList(String statuses, String corpid, final int page, final int size,
			final ICldDeliGetTaskHistoryListListener l) {
		List<CldDeliTask> all = new ArrayList<CldDeliTask>();
		List<String> wanted = Arrays.asList(statuses.split(","));
		synchronized (this) {
			for (int i = 0; i < tasks.size(); i++) {
				CldDeliTask t = tasks.get(i);
				if (taskOwners.get(i) == kuid() && (corpid == null || corpid.equals(t.corpid))
						&& wanted.contains(String.valueOf(t.status))) {
					all.add(t);
				}
			}
		}
		final int total = all.size();
		final int pages = size <= 0 ? 0 : (total + size - 1) / size;
		int from = Math.min(Math.max(page - 1, 0) * size, total);
		final List<CldDeliTask> list = new ArrayList<CldDeliTask>(all.subList(from, Math.min(total, from + size)));
		final int err = kuid() > 0 ? 0 : ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetTaskLstResult(err, list, page, pages, total);
			}
		});
	}

	public void getDeliTaskDetail(String corpid, String taskid, int page, int size, final ICldDeliGetTaskDetailListener l) {
		final CldDeliTaskDetail d;
		synchronized (this) {
			int i = task(corpid, taskid);
			d = i < 0 ? null : details.get(i);
		}
		final int err = kuid() <= 0 ? ERR_SESSION : d == null ? ERR_NOT_FOUND : 0;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetTaskDetailResult(err, d);
			}
		});
	}

	/** Sets the task's status (a done one stays done); starting one while another (ecorpid/etaskid) runs pauses that one. */
	public void updateDeliTaskStatus(final String corpid, String taskid, final int status, String ecorpid,
			String etaskid, long x, long y, long cellId, long uid, final ICldDeliTaskStatusListener l) {
		int err;
		synchronized (this) {
			int i = task(corpid, taskid);
			err = kuid() <= 0 ? ERR_SESSION : i < 0 ? ERR_NOT_FOUND
					: details.get(i).status == DONE ? ERR_STATE : 0;
			if (err == 0) {
				int e = TextUtils.isEmpty(etaskid) ? -1 : task(ecorpid, etaskid);
				if (status == 1 && e >= 0 && e != i) {
					details.get(e).status = CANCEL;
					count(tasks.get(e), details.get(e));
				}
				details.get(i).status = status;
				tasks.get(i).dttime = CldKDeviceAPI.getSvrTime();
				count(tasks.get(i), details.get(i));
			}
		}
		final int e = err;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onUpdateTaskStatus(e, e == 0 ? "" : "task state not changed", corpid, status);
			}
		});
	}

	/** Sets a stop's status; ewaybill names a stop left for this one (back to waiting). All stops done ends the task. */
	public void updateDeliTaskStoreStatus(final String corpid, final String taskid, String storeid, final int status,
			long x, long y, long cellId, long uid, final String waybill, String ewaybill,
			final ICldDeliTaskStoreStatusListener l) {
		int err = ERR_NOT_FOUND;
		synchronized (this) {
			int i = task(corpid, taskid);
			if (kuid() <= 0) {
				err = ERR_SESSION;
			} else if (i >= 0) {
				CldDeliTaskDetail d = details.get(i);
				long now = CldKDeviceAPI.getSvrTime();
				for (CldDeliTaskStore s : d.store) {
					if (!TextUtils.isEmpty(ewaybill) && ewaybill.equals(s.waybill) && s.storestatus != DONE) {
						s.storestatus = CANCEL;
						s.dttime = now;
					}
					if (s.storeid.equals(storeid) && (TextUtils.isEmpty(waybill) || waybill.equals(s.waybill))) {
						s.storestatus = status;
						s.dttime = now;
						s.finishtime = status == DONE ? now : s.finishtime;
						err = 0;
					}
				}
				if (err == 0) {
					count(tasks.get(i), d);
					if (d.finishcount == d.total) {
						d.status = DONE;
						count(tasks.get(i), d);
					}
				}
			}
		}
		final int e = err;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onUpdateTaskStoreStatus(e, corpid, taskid, waybill, status);
			}
		});
	}

	/** Keeps the receipt on the stop it is for. */
	public void uploadReceipt(CldDeliReceiptParm p, ICldResultListener l) {
		int err = ERR_NOT_FOUND;
		synchronized (this) {
			int i = p == null ? -1 : task(p.corpid, p.taskid);
			if (kuid() <= 0) {
				err = ERR_SESSION;
			} else if (i >= 0) {
				for (CldDeliTaskStore s : details.get(i).store) {
					if (s.storeid.equals(p.storeid) && (p.waybill == null || p.waybill.equals(s.waybill))) {
						s.pay_method = p.pay_method;
						s.return_desc = p.return_desc;
						err = 0;
					}
				}
			}
		}
		answer(l, err);
	}

	public void uploadPostion(String corpid, String taskid, String storeid, int districtId, String districtName,
			long x, long y, long cellId, long uid, String waybill, ICldResultListener l) {
		int err;
		synchronized (this) {
			err = kuid() <= 0 ? ERR_SESSION : task(corpid, taskid) < 0 ? ERR_NOT_FOUND : 0;
		}
		answer(l, err);
	}

	public void uploadRoutePlanStatus(String corpid, String routeid, String naviid, int status, long x, long y,
			long cellId, long uid, ICldResultListener l) {
		int err;
		synchronized (this) {
			err = kuid() <= 0 ? ERR_SESSION : task(corpid, routeid) < 0 ? ERR_NOT_FOUND : 0;
		}
		answer(l, err);
	}

	public void joinGroup(String inviteCode, ICldResultListener l) {
		int err = ERR_PARAM;
		synchronized (this) {
			long kuid = kuid();
			for (String[] c : corps) {
				if (c[2].equals(inviteCode)) {
					err = kuid <= 0 ? ERR_SESSION : listed(c[4], kuid) ? ERR_EXIST
							: refused.contains(kuid + ":" + inviteCode) ? ERR_STATE : 0;
					if (err == 0) {
						c[4] = c[4].length() == 0 ? String.valueOf(kuid) : c[4] + "," + kuid;
					}
				}
			}
		}
		answer(l, err);
	}

	/** Refuses the company's invitation; it can't be accepted afterwards. */
	public void unJoinGroup(String inviteCode, ICldResultListener l) {
		int err = ERR_PARAM;
		synchronized (this) {
			for (String[] c : corps) {
				if (c[2].equals(inviteCode)) {
					err = kuid() <= 0 ? ERR_SESSION : 0;
					if (err == 0) {
						refused.add(kuid() + ":" + inviteCode);
					}
				}
			}
		}
		answer(l, err);
	}

	private synchronized boolean storeAuth(String corpid) {
		for (CldDeliGroup g : getAuthStoreCorpList()) {
			if (g.corpId.equals(corpid)) {
				return true;
			}
		}
		return false;
	}

	private interface StoreFilter {
		boolean take(CldDeliStore s);
	}

	private void searchStores(String corpid, String tag, int page, int size, StoreFilter f,
			final ICldDeliSearchStoreListener l) {
		final CldDeliSearchStoreResult res = new CldDeliSearchStoreResult();
		res.tag = tag;
		res.page = page;
		int err = ERR_SESSION;
		synchronized (this) {
			if (kuid() > 0) {
				err = storeAuth(corpid) ? 0 : ERR_PARAM;
				List<CldDeliStore> all = new ArrayList<CldDeliStore>();
				for (CldDeliStore s : stores) {
					if (err == 0 && s.corpId.equals(corpid) && f.take(s)) {
						all.add(s);
					}
				}
				res.record = all.size();
				res.pagecount = size <= 0 ? 0 : (all.size() + size - 1) / size;
				int from = Math.min(Math.max(page - 1, 0) * Math.max(size, 0), all.size());
				res.lstOfStores.addAll(all.subList(from, Math.min(all.size(), from + Math.max(size, 0))));
			}
		}
		final int e = err;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(e, res);
			}
		});
	}

	/** Stores with a position within range metres of (x, y), map units. */
	public void searchNearStores(String corpid, final int x, final int y, final int range, int page, int size,
			ICldDeliSearchStoreListener l) {
		searchStores(corpid, null, page, size, new StoreFilter() {
			public boolean take(CldDeliStore s) {
				if (s.pos == null) {
					return false;
				}
				double lat = Math.toRadians(y / UNITS);
				double dx = (s.pos.x - x) / UNITS * 111320 * Math.cos(lat), dy = (s.pos.y - y) / UNITS * 110540;
				return Math.sqrt(dx * dx + dy * dy) <= range;
			}
		}, l);
	}

	/** Stores whose name, address or code has the key; type 1 those with a position, 0 those without. */
	public void searchStores(String corpid, final String key, final int type, int page, int size,
			ICldDeliSearchStoreListener l) {
		searchStores(corpid, key, page, size, new StoreFilter() {
			public boolean take(CldDeliStore s) {
				boolean has = key == null || s.storeName.contains(key) || s.storeAddr.contains(key)
						|| s.storeCode.contains(key);
				return has && (type == 1) == (s.pos != null);
			}
		}, l);
	}

	public void searchNoPosStores(String corpid, final String key, int page, int size, ICldDeliSearchStoreListener l) {
		searchStores(corpid, key, 0, page, size, l);
	}

	/** Updates a company store the user may edit; settype 2 also marks its position from the K-code. */
	public void uploadStore(CldDeliUploadStoreParm p, ICldResultListener l) {
		int err = ERR_NOT_FOUND;
		synchronized (this) {
			if (kuid() <= 0) {
				err = ERR_SESSION;
			} else if (p != null && storeAuth(p.corpid)) {
				for (CldDeliStore s : stores) {
					if (s.corpId.equals(p.corpid) && s.storeId.equals(p.storeid)) {
						s.storeName = p.storename == null ? s.storeName : p.storename;
						s.storeAddr = p.address == null ? s.storeAddr : p.address;
						s.linkMan = p.linkman == null ? s.linkMan : p.linkman;
						s.linkPhone = p.phone == null ? s.linkPhone : p.phone;
						s.remark = p.remark == null ? s.remark : p.remark;
						HPDefine.HPWPoint w = p.settype == 2 ? new HPCommonAPI(null).kCodeToWorld(p.storekcode) : null;
						if (w != null) {
							s.storeCode = p.storekcode;
							s.pos = s.pos == null ? new CldDeliStorePos() : s.pos;
							s.pos.x = (int) w.x;
							s.pos.y = (int) w.y;
							s.pos.regionName = s.pos.regionName == null ? "" : s.pos.regionName;
						}
						err = 0;
					}
				}
			} else {
				err = ERR_PARAM;
			}
		}
		answer(l, err);
	}

	private List<CldMonitorAuth> myAuths() {
		List<CldMonitorAuth> l = new ArrayList<CldMonitorAuth>();
		long now = CldKDeviceAPI.getSvrTime();
		for (int i = 0; i < auths.size(); i++) {
			CldMonitorAuth a = auths.get(i);
			if (authOwners.get(i) == kuid() && a.timeOut > now) {
				l.add(a);
			}
		}
		return l;
	}

	public synchronized List<CldMonitorAuth> getMonitorAuthList() {
		return myAuths();
	}

	public void initMonitorAuthList(final ICldDeliveryMonitorListener l) {
		final List<CldMonitorAuth> list = getMonitorAuthList();
		final int err = kuid() > 0 ? 0 : ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err, list);
			}
		});
	}

	private CldMonitorAuth auth(String id) {
		for (CldMonitorAuth a : myAuths()) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public void addMonitorAuth(String mobile, String mark, CldAuthTimeOut time, ICldResultListener l) {
		int err;
		synchronized (this) {
			err = kuid() <= 0 ? ERR_SESSION : !CldKConfigAPI.getInstance().isPhoneNum(mobile) || time == null ? ERR_PARAM : 0;
			for (CldMonitorAuth a : myAuths()) {
				err = err == 0 && a.mobile.equals(mobile) ? ERR_AUTHED : err;
			}
			if (err == 0) {
				CldMonitorAuth a = new CldMonitorAuth();
				a.id = String.valueOf(nextAuthId++);
				a.mobile = mobile;
				a.mark = mark == null ? "" : mark;
				a.authTime = CldKDeviceAPI.getSvrTime();
				a.timeOut = a.authTime + time.seconds;
				auths.add(a);
				authOwners.add(kuid());
			}
		}
		answer(l, err);
	}

	public void delMonitorAuth(String id, ICldResultListener l) {
		int err;
		synchronized (this) {
			CldMonitorAuth a = auth(id);
			err = kuid() <= 0 ? ERR_SESSION : a == null ? ERR_NOT_FOUND : 0;
			if (a != null) {
				authOwners.remove(auths.indexOf(a));
				auths.remove(a);
			}
		}
		answer(l, err);
	}

	public void reviseMonitorAuthMark(String id, String mark, ICldResultListener l) {
		int err;
		synchronized (this) {
			CldMonitorAuth a = auth(id);
			err = kuid() <= 0 ? ERR_SESSION : a == null ? ERR_NOT_FOUND : 0;
			if (a != null) {
				a.mark = mark == null ? "" : mark;
			}
		}
		answer(l, err);
	}

	public void reviseMonitorAuthTimeOut(String id, CldAuthTimeOut time, ICldResultListener l) {
		int err;
		synchronized (this) {
			CldMonitorAuth a = auth(id);
			err = kuid() <= 0 ? ERR_SESSION : a == null || time == null ? ERR_NOT_FOUND : 0;
			if (err == 0) {
				a.timeOut = CldKDeviceAPI.getSvrTime() + time.seconds;
			}
		}
		answer(l, err);
	}

	/** fences.txt: corpid|id|alarmType|start|end|limitSpeed|count|x:y;... (map units) */
	public void requestElectfence(String corpid, final ICldDeliGetElectfenceListener l) {
		final List<CldElectfence> list = new ArrayList<CldElectfence>();
		for (String[] r : CldOlsData.table("fences.txt")) {
			if (r[0].equals(corpid)) {
				CldElectfence f = new CldElectfence();
				f.id = r[1];
				f.alarmType = Integer.parseInt(r[2]);
				f.stime = Long.parseLong(r[3]);
				f.etime = Long.parseLong(r[4]);
				f.limitSpeed = Integer.parseInt(r[5]);
				f.count = Integer.parseInt(r[6]);
				for (String p : r[7].split(";")) {
					f.lstOfShapeCoords.add(new CldShapeCoords(Long.parseLong(p.split(":")[0]), Long.parseLong(p.split(":")[1])));
				}
				list.add(f);
			}
		}
		final int err = kuid() > 0 ? 0 : ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err, list);
			}
		});
	}

	public void uploadElectfence(CldUploadEFParm p, ICldResultListener l) {
		answer(l, kuid() <= 0 ? ERR_SESSION : p == null || p.lstOfLauchEF == null ? ERR_PARAM : 0);
	}

	public void reUploadElectfence(CldReUploadEFParm p, ICldResultListener l) {
		answer(l, kuid() <= 0 ? ERR_SESSION : p == null || p.lstOfLauchEF == null ? ERR_PARAM : 0);
	}

	/** warnings.txt: corpid|x|y|voiceContent (map units); those of the user's companies inside the area. */
	public void getMapCorpLimitData(CldDeliCorpLimitMapParm p, final ICldDeliGetCorpLimitListener l) {
		final List<CldDeliCorpWarning> list = new ArrayList<CldDeliCorpWarning>();
		List<String> mine = new ArrayList<String>();
		for (CldDeliGroup g : getMyGroups()) {
			mine.add(g.corpId);
		}
		for (String[] r : CldOlsData.table("warnings.txt")) {
			int x = Integer.parseInt(r[1]), y = Integer.parseInt(r[2]);
			if (mine.contains(r[0]) && x >= Math.min(p.minX, p.maxX) && x <= Math.max(p.minX, p.maxX)
					&& y >= Math.min(p.minY, p.maxY) && y <= Math.max(p.minY, p.maxY)) {
				CldDeliCorpWarning w = new CldDeliCorpWarning();
				w.corpid = r[0];
				w.x = x;
				w.y = y;
				w.voiceContent = r[3];
				list.add(w);
			}
		}
		final int err = kuid() > 0 ? 0 : ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetCorpLimitResult(err, new ArrayList<CldDeliCorpLimit>(), 0, list, list.size());
			}
		});
	}
}
