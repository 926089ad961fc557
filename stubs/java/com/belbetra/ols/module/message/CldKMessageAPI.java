// Stand-in for the ols enterprise message SDK: the user's inbox (stubs/data/ols/messages.txt), received history, read marks and counts.
package com.belbetra.ols.module.message;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CldKMessageAPI {
	private static final CldKMessageAPI instance = new CldKMessageAPI();
	private static final int TYPE_TMS = 101, TYPE_CORP = 99, STATUS_READ = 3;
	private final List<String[]> inbox = CldOlsData.table("messages.txt");
	private final Set<String> delivered = new HashSet<String>(), read = new HashSet<String>();
	private final List<CldKMessage> history = new ArrayList<CldKMessage>();
	private int[] tmsFilter;

	public interface ICldKMessageListener {
		void onGetMessageListResult(int errCode, List<CldKMessage> list);
	}

	public interface ICldKMStatusListener {
		void onUpdateResult(int errCode, List<CldKMessage> list);
	}

	public static CldKMessageAPI getInstance() {
		return instance;
	}

	public synchronized void setTmsMsgFileter(int[] types) {
		tmsFilter = types;
	}

	private boolean passFilter(int type, int subtype) {
		if (type != TYPE_TMS || tmsFilter == null) {
			return true;
		}
		for (int t : tmsFilter) {
			if (t == subtype) {
				return true;
			}
		}
		return false;
	}

	/** Takes the user's messages not delivered before out of the inbox. */
	private synchronized List<CldKMessage> receive(long kuid) {
		List<CldKMessage> list = new ArrayList<CldKMessage>();
		for (String[] r : inbox) {
			long to = Long.parseLong(r[1]);
			String key = kuid + ":" + r[0];
			if ((to == 0 || to == kuid) && !delivered.contains(key)
					&& passFilter(Integer.parseInt(r[2]), Integer.parseInt(r[3]))) {
				CldKMessage m = new CldKMessage();
				m.messageid = Long.parseLong(r[0]);
				m.messagetype = Integer.parseInt(r[2]);
				m.title = r[4];
				m.content = r[5];
				m.status = read.contains(key) ? STATUS_READ : 0;
				m.downloadtime = System.currentTimeMillis() / 1000L;
				m.strJson = new Gson().toJson(m);
				delivered.add(key);
				list.add(m);
			}
		}
		return list;
	}

	private static void answer(final ICldKMessageListener l, final int err, final List<CldKMessage> list) {
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetMessageListResult(err, list);
			}
		});
	}

	public void recCldKMessage(int type, int lastId, int lastTime, ICldKMessageListener l) {
		long kuid = CldKAccountAPI.getInstance().getKuid();
		answer(l, kuid > 0 ? 0 : CldKAccountAPI.ERR_SESSION, kuid > 0 ? receive(kuid) : null);
	}

	public void requestUnreadCount(String types, final ICldResultListener l) {
		long kuid = CldKAccountAPI.getInstance().getKuid();
		if (kuid > 0) {
			saveMessageToHistory(receive(kuid));
		}
		final int err = kuid > 0 ? 0 : CldKAccountAPI.ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err);
			}
		});
	}

	public synchronized void saveMessageToHistory(List<CldKMessage> list) {
		for (CldKMessage m : list) {
			if (find(m.messageid) == null) {
				int i = 0;
				while (i < history.size() && history.get(i).messageid > m.messageid) {
					i++;
				}
				history.add(i, m);
			}
		}
	}

	private CldKMessage find(long id) {
		for (CldKMessage m : history) {
			if (m.messageid == id) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Of the asked type; the enterprise history (99) holds the fleet's messages, 99 and the TMS
	 * commands 101 ('#'-separated), not the account's plain ones (1); 0 or less: all.
	 */
	private static boolean ofType(int type, CldKMessage m) {
		return type <= 0 || m.messagetype == type || (type == TYPE_CORP && m.messagetype == TYPE_TMS);
	}

	/** Newest first; dir > 0 newer than lastId, dir < 0 older than lastId, 0 from the newest. */
	private synchronized List<CldKMessage> page(int type, int count, long lastId, int dir) {
		List<CldKMessage> list = new ArrayList<CldKMessage>();
		for (CldKMessage m : history) {
			if (list.size() < count && ofType(type, m)
					&& (dir == 0 || (dir > 0 ? m.messageid > lastId : m.messageid < lastId))) {
				list.add(m);
			}
		}
		return list;
	}

	public void initMessageHistory(int type, int count, ICldKMessageListener l) {
		answer(l, 0, page(type, count, 0, 0));
	}

	public void recNewMessageHistory(int type, int count, long lastId, long lastTime, ICldKMessageListener l) {
		answer(l, 0, page(type, count, lastId, 1));
	}

	public void recOldMessageHistory(int type, int count, long lastId, long lastTime, ICldKMessageListener l) {
		answer(l, 0, page(type, count, lastId, -1));
	}

	public void updateMessageStatus(final List<CldKMessage> list, final ICldKMStatusListener l) {
		synchronized (this) {
			for (CldKMessage m : list) {
				if (m != null) {
					m.status = STATUS_READ;
					read.add(CldKAccountAPI.getInstance().getKuid() + ":" + m.messageid);
					CldKMessage h = find(m.messageid);
					if (h != null) {
						h.status = STATUS_READ;
					}
				}
			}
		}
		if (l != null) {
			CldOlsData.post(new Runnable() {
				public void run() {
					l.onUpdateResult(0, list);
				}
			});
		}
	}

	public synchronized int getTotalMessageCount(int type) {
		return page(type, Integer.MAX_VALUE, 0, 0).size();
	}

	public synchronized int getUnreadMessageCount(int type) {
		int n = 0;
		for (CldKMessage m : page(type, Integer.MAX_VALUE, 0, 0)) {
			n += m.status == STATUS_READ ? 0 : 1;
		}
		return n;
	}

	public CldKMessage parseCldKMessage(String json) {
		try {
			return new Gson().fromJson(json, CldKMessage.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The local history goes; the inbox is delivered again at the next login, read marks kept. */
	public synchronized void onLoginOut() {
		history.clear();
		delivered.clear();
	}

	public void uninit() {
		onLoginOut();
	}
}
