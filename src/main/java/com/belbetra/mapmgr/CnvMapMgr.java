/*
 * Keeps the offline map catalogue and the download tasks in two insertion-ordered maps keyed by
 * map number. The catalogue is read once from the assets file. Tasks are read from the task file
 * when the singleton is created, and save() rewrites the whole file after every change. A
 * downloader calls getCurDownFile to pick or start the next task and updateDLFileInfo to record
 * progress and completion, while create, start, stop and delete move tasks between states.
 * Listener notifications are sent after the lock is released.
 */
package com.belbetra.mapmgr;

import com.belbetra.base.CldBase;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线地图管理：地图目录（assets/mapmgr.txt）和下载任务。
 * 任务状态保存在应用目录的MAPMGR.CLD中；地图文件从在线服务（CldOlsEnv的服务地址）的
 * /mapmgr/编号.cld 下载到应用目录的 mapdata/编号.cld。
 */
public class CnvMapMgr {

	private static final String MGR_FILE = "/MAPMGR.CLD";
	private static CnvMapMgr mInstance = null;

	private static class Dist {
		String no, parent, name;
		long distSize, npakSize;
	}

	/**
	 * status holds the task state that CnvMapDLTaskInfo reports. mapStatus holds the map state
	 * that CnvMapInfo reports, and getMapInfo reports 0 as 1.
	 */
	private static class Task {
		String no;
		int status, mapStatus;
		long size, downSize;
	}

	private final Map<String, Dist> mDists = new LinkedHashMap<String, Dist>();
	private final Map<String, Task> mTasks = new LinkedHashMap<String, Task>();
	private CnvMapMgrListener mListener = null;

	/**
	 * Loads the catalogue before the tasks, and both loads happen only on the first call.
	 */
	public static synchronized CnvMapMgr getInstance() {
		if (mInstance == null) {
			mInstance = new CnvMapMgr();
			mInstance.loadDists();
			mInstance.loadTasks(CldNaviCtx.getAppPath() + MGR_FILE);
		}
		return mInstance;
	}

	public void setMapMgrListener(CnvMapMgrListener listener) {
		mListener = listener;
	}

	// ---------- 地图目录 ----------

	public synchronized int getChildMapNum(String parentNo) {
		return children(parentNo).size();
	}

	public synchronized int getChildMapByIdx(String parentNo, int idx, CnvMapInfo out) {
		List<Dist> list = children(parentNo);
		// idx counts only the children of parentNo, in catalogue file order; an index out of range
		// returns -1 and leaves out untouched.
		return idx >= 0 && idx < list.size() ? getMapInfo(list.get(idx).no, out) : -1;
	}

	/**
	 * @return 0 找到并填入out，-1 没有该地图
	 */
	public synchronized int getMapInfo(String distNo, CnvMapInfo out) {
		Dist d = mDists.get(distNo);
		if (d == null) {
			return -1;
		}
		Task t = mTasks.get(distNo);
		out.DistNo = d.no;
		out.DistName = d.name;
		out.DistSize = d.distSize;
		out.NPakSize = d.npakSize;
		// A map with no task, or with a task whose mapStatus is still 0, reports 1; a map with
		// only a task from createMapDLTask therefore still reports 1.
		out.Status = t != null && t.mapStatus != 0 ? t.mapStatus : 1;
		return 0;
	}

	/**
	 * 取distNo的子地图中地图状态为status的，依次填入arr
	 * @return 填入的个数
	 */
	public synchronized int getChildMapByStatus(String distNo, int status, CnvMapInfo[] arr, Integer num) {
		int n = 0;
		for (Dist d : children(distNo)) {
			// Every slot of arr must already hold a CnvMapInfo. Each child is written into arr[n],
			// and n advances only on a status match, so the next child overwrites a mismatch. For
			// example, children with statuses 1, 32 and 32, filtered on 32, give n = 2.
			if (n < arr.length && getMapInfo(d.no, arr[n]) == 0 && arr[n].Status == status) {
				n++;
			}
		}
		// Slots from n onward are replaced with blank objects, which clears any mismatched data
		// left in arr[n].
		for (int i = n; i < arr.length; i++) {
			arr[i] = new CnvMapInfo();
		}
		return n;
	}

	/**
	 * @return 名称与name相同或互为前缀的地图编号，没有时为null
	 */
	public synchronized String getMapNoByName(String name) {
		for (Dist d : mDists.values()) {
			// Empty catalogue names are skipped, since they are a prefix of every name. Otherwise
			// the first row in file order wins where either name starts with the other: the name
			// "AB" matches a row named "A" or one named "ABC".
			if (!d.name.isEmpty() && (d.name.startsWith(name) || name.startsWith(d.name))) {
				return d.no;
			}
		}
		return null;
	}

	/**
	 * @return 已下载完成的地图数
	 */
	public synchronized int getLoadMapNum() {
		int n = 0;
		for (Task t : mTasks.values()) {
			if (t.status == 16) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @return 是否有可下载的新地图包或可更新的地图（任务状态32或64）
	 */
	public synchronized boolean hasNewTask() {
		for (Task t : mTasks.values()) {
			if (t.status == 32 || t.status == 64) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读备份的地图管理文件
	 * @return 其中已下载完成的地图编号，以";"分隔；没有时为""
	 */
	public String getBakMapMgrInfo(String bakFile) {
		// A separate instance with an empty catalogue reads the backup, so this manager's tasks
		// and its task file are left unchanged. For example, backup tasks a (16), b (4) and c (16)
		// give "a;c".
		CnvMapMgr bak = new CnvMapMgr();
		bak.loadTasks(bakFile);
		StringBuilder sb = new StringBuilder();
		for (Task t : bak.mTasks.values()) {
			if (t.status == 16) {
				sb.append(sb.length() > 0 ? ";" : "").append(t.no);
			}
		}
		return sb.toString();
	}

	boolean isMapFileExist(String distNo) {
		return new File(mapFile(distNo)).exists();
	}

	// ---------- 下载任务 ----------

	public synchronized int getMapDLTaskCount() {
		return mTasks.size();
	}

	public synchronized int getMapDLTaskByIdx(int idx, CnvMapDLTaskInfo out) {
		List<Task> list = new ArrayList<Task>(mTasks.values());
		return idx >= 0 && idx < list.size() ? getMapDLTaskByNo(list.get(idx).no, out) : -1;
	}

	/**
	 * @return 0 有该任务并填入out，-1 没有
	 */
	public synchronized int getMapDLTaskByNo(String distNo, CnvMapDLTaskInfo out) {
		Task t = mTasks.get(distNo);
		if (t == null) {
			return -1;
		}
		out.DistNo = t.no;
		out.Status = t.status;
		out.Type = 1;
		out.Size = t.size;
		out.DownSize = t.downSize;
		return 0;
	}

	/**
	 * 新建等待下载的任务
	 * @return 0 成功，-1 没有该地图或任务已存在
	 */
	public int createMapDLTask(String distNo) {
		synchronized (this) {
			Dist d = mDists.get(distNo);
			if (d == null || mTasks.containsKey(distNo)) {
				return -1;
			}
			Task t = new Task();
			t.no = distNo;
			// The starting size is the sum of both catalogue sizes; updateDLFileInfo later
			// replaces it with the file size that the downloader reports.
			t.size = d.distSize + d.npakSize;
			t.status = 1;
			mTasks.put(distNo, t);
			save();
		}
		notifyStatus(distNo, 1);
		return 0;
	}

	/**
	 * 暂停的任务重新排队等待下载
	 */
	public int startMapDLTask(String distNo, boolean bAuto) {
		return changeStatus(distNo, 1, 2, 8);
	}

	/**
	 * 等待或下载中的任务暂停
	 */
	public int stopMapDLTask(String distNo, boolean bAuto) {
		return changeStatus(distNo, 2, 1, 4);
	}

	/**
	 * 删除任务
	 * @param bBackup true时保留已下载的地图文件
	 */
	public int deleteMapDLTask(String distNo, boolean bBackup) {
		synchronized (this) {
			// Returns -1 for an unknown number; deleting a task sends no listener notification.
			if (mTasks.remove(distNo) == null) {
				return -1;
			}
			if (!bBackup) {
				new File(mapFile(distNo)).delete();
			}
			save();
		}
		return 0;
	}

	public synchronized int updateMapDLTaskByNo(String distNo, int status) {
		Task t = mTasks.get(distNo);
		if (t == null) {
			return -1;
		}
		// Any status is accepted, with no transition check and no listener notification;
		// updateMapStatusByNo does the same for mapStatus.
		t.status = status;
		save();
		return 0;
	}

	public synchronized int updateMapStatusByNo(String distNo, int status) {
		Task t = mTasks.get(distNo);
		if (t == null) {
			return -1;
		}
		t.mapStatus = status;
		save();
		return 0;
	}

	/**
	 * 当前要下载的文件：下载中的任务，没有时把第一个等待的任务转为下载中
	 * @param idx 文件序号（每个地图一个文件，为0）
	 * @return 地图编号，没有要下载的为null
	 */
	public String getCurDownFile(Integer idx, CnvDownFileInfo out) {
		Task cur = null;
		boolean started = false;
		synchronized (this) {
			// A task that is already downloading comes first, so repeated calls keep returning it
			// until its status changes.
			for (Task t : mTasks.values()) {
				if (t.status == 4) {
					cur = t;
					break;
				}
			}
			if (cur == null) {
				// Otherwise the first waiting task in insertion order becomes downloading and is
				// saved before the lock is released.
				for (Task t : mTasks.values()) {
					if (t.status == 1) {
						cur = t;
						cur.status = 4;
						started = true;
						save();
						break;
					}
				}
			}
		}
		if (cur == null) {
			return null;
		}
		// The URL and the save path are built from the task number outside the lock, and the
		// mapdata directory is created if it is missing.
		out.URL = "http://" + CldOlsEnv.getInstance().getSvrAddress() + "/mapmgr/" + cur.no + ".cld";
		out.SaveFilePath = mapFile(cur.no);
		new File(out.SaveFilePath).getParentFile().mkdirs();
		// Only a newly started task is announced; a task already at 4 is returned without a
		// notification.
		if (started) {
			notifyStatus(cur.no, 4);
		}
		return cur.no;
	}

	/**
	 * 记下文件的下载进度
	 * @param status 2 文件下载完成，此时任务完成
	 */
	public void updateDLFileInfo(String distNo, Integer idx, long fileSize, long downSize, int reserve1, int status,
			int reserve2) {
		synchronized (this) {
			Task t = mTasks.get(distNo);
			if (t == null) {
				return;
			}
			t.size = fileSize;
			t.downSize = downSize;
			// Each progress call rewrites the task file; only status 2 marks the task 16 and
			// notifies the listener.
			if (status != 2) {
				save();
				return;
			}
			t.status = 16;
			save();
		}
		notifyStatus(distNo, 16);
	}

	private int changeStatus(String distNo, int to, int from1, int from2) {
		synchronized (this) {
			Task t = mTasks.get(distNo);
			// A task moves only from one of the two given states: stopping a task at 8 returns -1.
			if (t == null || (t.status != from1 && t.status != from2)) {
				return -1;
			}
			t.status = to;
			save();
		}
		notifyStatus(distNo, to);
		return 0;
	}

	private void notifyStatus(String distNo, int status) {
		if (mListener != null) {
			mListener.OnMapDLTaskStatusChanged(distNo, status);
		}
	}

	private List<Dist> children(String parentNo) {
		// A null parent is treated as empty, so children(null) returns the rows whose parent
		// column is empty.
		String p = parentNo == null ? "" : parentNo;
		List<Dist> list = new ArrayList<Dist>();
		for (Dist d : mDists.values()) {
			if (d.parent.equals(p)) {
				list.add(d);
			}
		}
		return list;
	}

	private static String mapFile(String distNo) {
		return CldNaviCtx.getAppPath() + "/mapdata/" + distNo + ".cld";
	}

	/**
	 * Rows are no|parent|name|distSize|npakSize. A later row with the same number replaces the
	 * earlier one but keeps its place in the order.
	 */
	private void loadDists() {
		try (InputStream in = CldBase.getAppContext().getAssets().open("mapmgr.txt")) {
			for (String[] f : rows(in)) {
				Dist d = new Dist();
				d.no = f[0];
				d.parent = f[1];
				d.name = f[2];
				d.distSize = Long.parseLong(f[3]);
				d.npakSize = Long.parseLong(f[4]);
				mDists.put(d.no, d);
			}
		} catch (IOException e) {
			CldLog.e("CnvMapMgr", "load map list failed: " + e);
		}
	}

	/** 每行：编号|任务状态|地图状态|大小|已下载大小 */
	private void loadTasks(String file) {
		if (!new File(file).exists()) {
			return;
		}
		// Rows are added one at a time, so a malformed row stops the load but keeps the rows read
		// before it; a missing file leaves no tasks.
		try (InputStream in = new FileInputStream(file)) {
			for (String[] f : rows(in)) {
				Task t = new Task();
				t.no = f[0];
				t.status = Integer.parseInt(f[1]);
				t.mapStatus = Integer.parseInt(f[2]);
				t.size = Long.parseLong(f[3]);
				t.downSize = Long.parseLong(f[4]);
				mTasks.put(t.no, t);
			}
		} catch (IOException | RuntimeException e) {
			CldLog.e("CnvMapMgr", "load " + file + " failed: " + e);
		}
	}

	/**
	 * Rewrites the whole file from mTasks; every caller holds the manager's lock, so two writes
	 * don't interleave.
	 */
	private void save() {
		String file = CldNaviCtx.getAppPath() + MGR_FILE;
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			for (Task t : mTasks.values()) {
				w.write(t.no + "|" + t.status + "|" + t.mapStatus + "|" + t.size + "|" + t.downSize + "\n");
			}
		} catch (IOException e) {
			CldLog.e("CnvMapMgr", "save " + file + " failed: " + e);
		}
	}

	private static List<String[]> rows(InputStream in) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String l; (l = r.readLine()) != null;) {
			// Blank lines and lines starting with # are skipped; the -1 limit keeps empty fields,
			// so "a||b" gives three fields with an empty middle one.
			if (!l.trim().isEmpty() && !l.startsWith("#")) {
				rows.add(l.split("\\|", -1));
			}
		}
		return rows;
	}
}
