// Stand-in for the ols partner SDK: hotel details, booking sources and rooms from stubs/data/ols (pois.txt, hotels.txt), house details of the 楼盘 places of pois.txt; no partner has group buying.
package com.belbetra.ols.module.bd;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldHouseDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearCoupon;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.HotelRoom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CldKBDevelopAPI {
	private static final CldKBDevelopAPI instance = new CldKBDevelopAPI();

	public interface IGetPoiDetails {
		void onGetResult(int errcode, CldNearBean poidetail);
	}

	public interface IGetGCList {
		void onGetResult(int errcode, List<CldNearCoupon> coupons);
	}

	public interface IGetHouseDetails {
		void onGetResult(int status, CldHouseDetail info);
	}

	public interface IGetRateSourceList {
		void onGetResult(int errCode, List<CldDataSource> list);
	}

	public interface IGetRatePlan {
		void onGetResult(int errCode, List<HotelRoom> list);
	}

	public static CldKBDevelopAPI getInstance() {
		return instance;
	}

	/** hotels.txt rows of the POI: poiId|grade|images|srcId|srcName|roomType|price|rebate|status|bookUrl */
	private static List<String[]> rooms(String poiId) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : CldOlsData.table("hotels.txt")) {
			if (r[0].equals(poiId)) {
				l.add(r);
			}
		}
		return l;
	}

	/** 0 when check-out follows check-in (yyyyMMdd), 10100 otherwise. */
	private static int dates(String in, String out) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		try {
			return in != null && out != null && f.parse(out).after(f.parse(in)) ? 0 : 10100;
		} catch (ParseException e) {
			return 10100;
		}
	}

	public void getHotelDetails(String poiId, final IGetPoiDetails l) {
		CldNearBean b = null;
		for (String[] r : CldOlsData.table("pois.txt")) {
			if (r[0].equals(poiId)) {
				b = new CldNearBean();
				b.setId(r[0]);
				b.setName(r[1]);
				b.setType(r[3]);
				// world units (1/3600000 degree), as the program uses a detail's point
				b.setX(Math.round(Double.parseDouble(r[4]) * 3600000));
				b.setY(Math.round(Double.parseDouble(r[5]) * 3600000));
				b.setAddr(r[10] + r[11]);
				b.setTel(r[12]);
				List<String[]> rooms = rooms(poiId);
				b.setBook(rooms.isEmpty() ? 0 : 1);
				if (!rooms.isEmpty()) {
					b.setGrade(rooms.get(0)[1]);
					b.setDetailsImages(CldOlsData.svr(rooms.get(0)[2]).split(","));
					float low = Float.MAX_VALUE;
					for (String[] room : rooms) {
						low = Math.min(low, Float.parseFloat(room[6]));
					}
					b.setPrice(String.valueOf((int) low));
				}
			}
		}
		final CldNearBean bean = b;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(0, bean);
			}
		});
	}

	public void getPoiGroups(String poiId, final IGetGCList l) {
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(0, new ArrayList<CldNearCoupon>());
			}
		});
	}

	public void getHouseDetail(String poiId, final IGetHouseDetails l) {
		CldHouseDetail h = null;
		for (String[] r : CldOlsData.table("pois.txt")) {
			if (r[0].equals(poiId) && r[3].contains("楼盘")) {
				h = new CldHouseDetail();
				h.setName(r[1]);
				h.setAddress(r[10] + r[11]);
				h.setTel(r[12]);
				h.setX(Math.round(Double.parseDouble(r[4]) * 3600000));
				h.setY(Math.round(Double.parseDouble(r[5]) * 3600000));
			}
		}
		final CldHouseDetail house = h;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(0, house);
			}
		});
	}

	/** The booking sources of the hotel with their lowest room price. */
	public void getRateSourceList(String poiId, String checkIn, String checkOut, final IGetRateSourceList l) {
		final int err = dates(checkIn, checkOut);
		Map<String, String[]> best = new LinkedHashMap<String, String[]>();
		for (String[] r : rooms(poiId)) {
			String[] b = best.get(r[3]);
			if (b == null || Float.parseFloat(r[6]) < Float.parseFloat(b[6])) {
				best.put(r[3], r);
			}
		}
		final List<CldDataSource> list = new ArrayList<CldDataSource>();
		for (String[] r : best.values()) {
			list.add(new CldDataSource(Integer.parseInt(r[3]), r[4], r[6]));
		}
		// lowest price first: P4 lists the sources in this order and opens the rooms of the
		// cheapest under the first row
		java.util.Collections.sort(list, new java.util.Comparator<CldDataSource>() {
			public int compare(CldDataSource a, CldDataSource b) {
				return Float.compare(Float.parseFloat(a.getPrice()), Float.parseFloat(b.getPrice()));
			}
		});
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err, err == 0 ? list : null);
			}
		});
	}

	public void getRatePlan(String poiId, String checkIn, String checkOut, String srcId, final IGetRatePlan l) {
		final int err = dates(checkIn, checkOut);
		final List<HotelRoom> list = new ArrayList<HotelRoom>();
		for (String[] r : rooms(poiId)) {
			if (r[3].equals(srcId)) {
				list.add(new HotelRoom(r[5], r[6], r[7], Integer.parseInt(r[8]), CldOlsData.svr(r[9]), r[4]));
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetResult(err, err == 0 ? list : null);
			}
		});
	}
}
