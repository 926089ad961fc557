// Stand-in for the kclan ktmc (traffic event) SDK: events from stubs/data/ols/events.txt plus the users' reports.
package com.belbetra.kclan.ktmc;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;

import java.util.ArrayList;
import java.util.List;

public class CldKtmc {
	private static final long SAME_PLACE = 300, SAME_TIME = 1800;
	private static final CldKtmc instance = new CldKtmc();
	private final List<CldEventInfo> events = new ArrayList<CldEventInfo>();
	private final List<CldEventDetail> details = new ArrayList<CldEventDetail>();
	private final List<long[]> uids = new ArrayList<long[]>();
	private long nextId = 1;

	private CldKtmc() {
		for (String[] r : CldOlsData.table("events.txt")) {
			CldEventInfo e = new CldEventInfo();
			e.ID = Long.parseLong(r[0]);
			e.Type = Integer.parseInt(r[1]);
			e.Source = Integer.parseInt(r[2]);
			e.Reason = Integer.parseInt(r[3]);
			e.Level = Integer.parseInt(r[4]);
			e.Property = Integer.parseInt(r[5]);
			e.Start.setX(Long.parseLong(r[6]));
			e.Start.setY(Long.parseLong(r[7]));
			String[] u = r[8].split(";");
			long[] ids = new long[u.length * 2];
			for (int i = 0; i < u.length; i++) {
				ids[2 * i] = Long.parseLong(u[i].split(":")[0]);
				ids[2 * i + 1] = Long.parseLong(u[i].split(":")[1]);
			}
			e.UIDNum = u.length;
			e.CellID = (int) ids[1];
			e.StartTime = Long.parseLong(r[9]);
			e.eventDesc.EventDesc = r[10];
			e.eventDesc.RoadDesc = r[11];
			e.eventDesc.StartDesc = r[12];
			e.eventDesc.EndDesc = r[13];
			e.eventDesc.Distance = Integer.parseInt(r[15]);
			add(e, ids, r[14], e.eventDesc.Distance);
		}
	}

	public static CldKtmc getInstance() {
		return instance;
	}

	private void add(CldEventInfo e, long[] ids, String direction, int length) {
		CldEventDetail d = new CldEventDetail();
		d.StartDesc = e.eventDesc.StartDesc;
		d.EndDesc = e.eventDesc.EndDesc;
		d.Direction = direction;
		d.Distance = length;
		d.EventTime = e.StartTime;
		events.add(e);
		details.add(d);
		uids.add(ids);
		nextId = Math.max(nextId, e.ID + 1);
	}

	/** Keeps a user's report as an event; false when the same event was reported at the same place lately. */
	public synchronized boolean addReport(CldEventReportInfor r) {
		long now = System.currentTimeMillis() / 1000L;
		for (CldEventInfo e : events) {
			if (e.Source == 0 && e.Reason == r.iEventType && now - e.StartTime < SAME_TIME
					&& Math.abs(e.Start.getX() - r.lX) < SAME_PLACE && Math.abs(e.Start.getY() - r.lY) < SAME_PLACE) {
				return false;
			}
		}
		CldEventInfo e = new CldEventInfo();
		e.ID = nextId;
		e.Reason = r.iEventType;
		e.Start.setX(r.lX);
		e.Start.setY(r.lY);
		e.UIDNum = 1;
		e.CellID = (int) r.lCellId;
		e.KUID = CldKclanEnv.getInstanc().getSession().UserID;
		e.StartTime = now;
		e.eventDesc.EventDesc = r.sEventContent == null ? "" : r.sEventContent;
		e.eventDesc.RoadDesc = r.sRoadDescribe == null ? "" : r.sRoadDescribe;
		add(e, new long[] { r.lRoadUid, r.lCellId }, String.valueOf(r.iEventDirect), 0);
		return true;
	}

	public synchronized List<CldEventInfo> getEvents() {
		return new ArrayList<CldEventInfo>(events);
	}

	/** Fills out with the event's detail; 0 when the event is known. */
	public synchronized int getEventDetail(long id, CldEventDetail out) {
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).ID == id) {
				CldEventDetail d = details.get(i);
				out.StartDesc = d.StartDesc;
				out.EndDesc = d.EndDesc;
				out.Direction = d.Direction;
				out.Distance = d.Distance;
				out.EventTime = d.EventTime;
				return 0;
			}
		}
		return -1;
	}

	/** Fills out with the roads the event lies on, as many as fit. */
	public synchronized int getEventUID(long id, CldRoadUID[] out, Integer count) {
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).ID == id) {
				long[] ids = uids.get(i);
				int n = Math.min(out.length, ids.length / 2);
				for (int k = 0; k < n; k++) {
					out[k].mUID = ids[2 * k];
					out[k].mCellID = ids[2 * k + 1];
				}
				return n;
			}
		}
		return 0;
	}
}
