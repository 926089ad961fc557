// Stand-in for the ols push message SDK: device and user messages (stubs/data/ols/pushmsgs.txt plus pushed ones), history (the device's and the signed-in user's), read marks, counts.
package com.belbetra.ols.module.mimessage;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CldKMiMessageAPI {
	private static final CldKMiMessageAPI instance = new CldKMiMessageAPI();
	private final List<CldKMessageEnity> history = new ArrayList<CldKMessageEnity>();
	/** Messages deleted: the service hands them out no more. */
	private final Set<String> deleted = new HashSet<String>();

	public interface ICldMiMessageHistoryListener {
		void onGetMessageHistory(int errCode, List<CldKMessageEnity> list);
	}

	public static CldKMiMessageAPI getInstance() {
		return instance;
	}

	/** The service's messages for this device (kuid 0) and the user, less those deleted; newest first. */
	private List<CldKMessageEnity> server() {
		long kuid = CldKAccountAPI.getInstance().getKuid();
		List<CldKMessageEnity> list = new ArrayList<CldKMessageEnity>();
		for (String[] r : CldOlsData.table("pushmsgs.txt")) {
			long to = Long.parseLong(r[1]);
			if ((to == 0 || to == kuid) && !deleted.contains(r[0])) {
				list.add(0, new CldKMessageEnity(r[0], to, r[2], r[3], Integer.parseInt(r[4]), CldOlsData.svr(r[5]),
						Long.parseLong(r[6])));
			}
		}
		return list;
	}

	private static void answer(final ICldMiMessageHistoryListener l, final List<CldKMessageEnity> list) {
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetMessageHistory(0, list);
			}
		});
	}

	public void initMessageHistroy(int count, ICldMiMessageHistoryListener l) {
		List<CldKMessageEnity> list = server();
		Collections.reverse(list);
		saveMessage(list);
		list = new ArrayList<CldKMessageEnity>();
		synchronized (this) {
			for (CldKMessageEnity m : history) {
				if (list.size() < count && mine(m)) {
					list.add(m);
				}
			}
		}
		answer(l, list);
	}

	/** A message kept on the device for it (kuid 0) or for the user signed in now, not another account's. */
	private static boolean mine(CldKMessageEnity m) {
		return m.getKuid() == 0 || m.getKuid() == CldKAccountAPI.getInstance().getKuid();
	}

	/** The service's messages that came after the given one, at most count. */
	public void downMessageHistory(String messageId, int count, ICldMiMessageHistoryListener l) {
		List<CldKMessageEnity> list = new ArrayList<CldKMessageEnity>();
		for (CldKMessageEnity m : server()) {
			if (m.getMessageId().equals(messageId)) {
				break;
			}
			if (list.size() < count) {
				list.add(m);
			}
		}
		saveMessage(list);
		answer(l, list);
	}

	public synchronized CldKMessageEnity getMessageById(String id) {
		for (CldKMessageEnity m : history) {
			if (m.getMessageId() != null && m.getMessageId().equals(id)) {
				return m;
			}
		}
		return null;
	}

	public synchronized void saveMessage(List<CldKMessageEnity> list) {
		for (CldKMessageEnity m : list) {
			if (getMessageById(m.getMessageId()) == null) {
				history.add(0, m);
			}
		}
	}

	public void saveDeviceMessage(CldKMessageEnity msg) {
		List<CldKMessageEnity> one = new ArrayList<CldKMessageEnity>();
		one.add(msg);
		saveMessage(one);
	}

	public void saveUserMessage(CldKMessageEnity msg) {
		saveDeviceMessage(msg);
	}

	public void deleteMessage(String id, final ICldResultListener l) {
		final boolean found;
		synchronized (this) {
			CldKMessageEnity m = getMessageById(id);
			found = m != null && history.remove(m);
			if (found) {
				deleted.add(id);
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(found ? 0 : CldKAccountAPI.ERR_PARAM);
			}
		});
	}

	public synchronized void updateMessageStatus(String id) {
		CldKMessageEnity m = getMessageById(id);
		if (m != null) {
			m.setReadmark(1);
		}
	}

	public synchronized int getNewMessageCount() {
		int n = 0;
		for (CldKMessageEnity m : history) {
			n += m.getReadmark() == 1 || !mine(m) ? 0 : 1;
		}
		return n;
	}

	public synchronized int getTotalMessageCount() {
		int n = 0;
		for (CldKMessageEnity m : history) {
			n += mine(m) ? 1 : 0;
		}
		return n;
	}

	public synchronized void uninit() {
		history.clear();
	}

	public CldKMessageEnity parseContent(String content) {
		return CldKMessageEnity.parseJson(content);
	}
}
