// Stand-in for the ols feedback SDK: records the users' feedback (with the truck's size) for the service.
package com.belbetra.ols.module.feedback;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.ArrayList;
import java.util.List;

public class CldKFeedBackAPI {
	private static final CldKFeedBackAPI instance = new CldKFeedBackAPI();
	private final List<CldFeedBackParam> records = new ArrayList<CldFeedBackParam>();
	private float truckHeight, truckWidth, truckWeight;

	public static class CldFeedBackParam {
		public int type;
		public String description;
		public String linkinfo;
		public String name;
		public String poiid;
		public String poiaddr;
		public String poitel;
		public String category;
		public String buslineid;
		public String servicecode;
		public List<String> buslinename;
		public List<String> roadid;
		public List<String> userSelectItem;
		public CldShapeCoords userpoint;
		public CldShapeCoords errorpoint;
		public CldShapeCoords initialpoint;
		public CldShapeCoords startpoint;
		public CldShapeCoords endpoint;
		public List<CldShapeCoords> lstOfWaypoint;
		public byte[][] upLoadImgData;
		public float truckHeight;
		public float truckWidth;
		public float truckWeight;
	}

	public interface ICldFeedBackListener {
		void onFeedBackResult(int errCode);
	}

	public static CldKFeedBackAPI getInstance() {
		return instance;
	}

	public synchronized void setTruckParm(float height, float width, float weight) {
		truckHeight = height;
		truckWidth = width;
		truckWeight = weight;
	}

	/** Records the feedback; one without a type or without any content (text, name, roads, picks, photos) is refused (10100). */
	public void userFeedBack(CldFeedBackParam p, final ICldFeedBackListener l) {
		final int err;
		synchronized (this) {
			boolean empty = p == null || ((p.description == null || p.description.trim().length() == 0)
					&& (p.name == null || p.name.trim().length() == 0) && (p.roadid == null || p.roadid.isEmpty())
					&& (p.userSelectItem == null || p.userSelectItem.isEmpty()) && p.upLoadImgData == null);
			err = p == null || p.type <= 0 || empty ? 10100 : 0;
			if (err == 0) {
				if (p.truckHeight == 0 && p.truckWidth == 0 && p.truckWeight == 0) {
					p.truckHeight = truckHeight;
					p.truckWidth = truckWidth;
					p.truckWeight = truckWeight;
				}
				records.add(p);
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onFeedBackResult(err);
			}
		});
	}

	/** The feedback the service holds. */
	public synchronized List<CldFeedBackParam> getRecords() {
		return new ArrayList<CldFeedBackParam>(records);
	}
}
