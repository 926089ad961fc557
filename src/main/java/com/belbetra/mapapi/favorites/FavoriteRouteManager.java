/*
 * Keeps up to fifty favorite routes in the shared favorites database, one row per route holding
 * its name and its full JSON. Each read goes through rows(), and callers address routes by their
 * position in that list. Indexes from getRouteList therefore match those taken by rename and
 * deleteRouteSeletedList, as long as nothing changes in between. Duplicate detection compares the
 * type, the plan mode and the truncated coordinates of the start, the destination and the pass
 * points in order. Route names are not compared.
 */
package com.belbetra.mapapi.favorites;

import com.belbetra.db.annotation.Id;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏路线，按收藏顺序编号（位置即index），至多50条
 */
public class FavoriteRouteManager {
	private static final int MAX_ROUTES = 50;
	private static FavoriteRouteManager instance;
	private final Gson gson = new Gson();

	/** data为路线的JSON */
	static class RouteRow {
		/**
		 * The key, and because findAll orders by it, also what fixes each row's position in the
		 * list.
		 */
		@Id
		int id;
		String routeName;
		String data;
	}

	public static synchronized FavoriteRouteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteRouteManager();
		}
		return instance;
	}

	private List<RouteRow> rows() {
		return FavoriteStore.findAll(RouteRow.class, "id");
	}

	public List<FavoriteRouteInfo> getRouteList() {
		List<FavoriteRouteInfo> list = new ArrayList<FavoriteRouteInfo>();
		for (RouteRow row : rows()) {
			FavoriteRouteInfo info = gson.fromJson(row.data, FavoriteRouteInfo.class);
			// The JSON keeps the name from when the route was added, but rename updates only the
			// column, so the column value overrides it here.
			info.routeName = row.routeName;
			list.add(info);
		}
		return list;
	}

	public int getRouteCount() {
		return rows().size();
	}

	/**
	 * 收藏路线：成功0，已达上限-2，失败-1
	 */
	public int addRoute(FavoriteRouteInfo info) {
		// Counts by reading every row; at fifty or more the route is not saved and -2 is returned.
		if (getRouteCount() >= MAX_ROUTES) {
			return -2;
		}
		RouteRow row = new RouteRow();
		row.routeName = info.routeName;
		row.data = gson.toJson(info);
		return FavoriteStore.save(row) ? 0 : -1;
	}

	public boolean isExist(String routeName) {
		return !FavoriteStore.findWhere(RouteRow.class, "routeName", routeName).isEmpty();
	}

	/**
	 * 是否已收藏起终点、途经点与方式都相同的路线
	 */
	public boolean isExsitRoute(FavoriteRouteInfo info) {
		return indexOf(info) >= 0;
	}

	public void delete(FavoriteRouteInfo info) {
		int index = indexOf(info);
		if (index >= 0) {
			// indexOf works on a fresh list from getRouteList, and rows() is read again here in
			// the same order, so the position picks the matching row.
			FavoriteStore.delete(rows().get(index));
		}
	}

	/**
	 * 按位置删除多条
	 */
	public void deleteRouteSeletedList(List<Integer> indexes) {
		// One snapshot is taken up front, so each index refers to the positions before any
		// deletion and removing an earlier row does not shift later ones. Null, negative or
		// too-large indexes are skipped, and a repeated index deletes the same row again.
		List<RouteRow> rows = rows();
		for (Integer index : indexes) {
			if (index != null && index >= 0 && index < rows.size()) {
				FavoriteStore.delete(rows.get(index));
			}
		}
	}

	public void rename(int index, String routeName) {
		List<RouteRow> rows = rows();
		if (index >= 0 && index < rows.size()) {
			RouteRow row = rows.get(index);
			row.routeName = routeName;
			FavoriteStore.save(row);
		}
	}

	private int indexOf(FavoriteRouteInfo info) {
		List<FavoriteRouteInfo> list = getRouteList();
		// A null info skips the loop and yields -1; the first match in list order wins.
		for (int i = 0; info != null && i < list.size(); i++) {
			FavoriteRouteInfo r = list.get(i);
			if (r.type == info.type && r.planMode == info.planMode && same(r.start, info.start)
					&& same(r.destination, info.destination) && samePass(r.passPoints, info.passPoints)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean samePass(List<CoordinatePoint> a, List<CoordinatePoint> b) {
		// A null list counts as empty, so null and an empty list compare equal; the points must
		// match pairwise in the same order.
		int n = a == null ? 0 : a.size();
		if (n != (b == null ? 0 : b.size())) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (!same(a.get(i), b.get(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(CoordinatePoint a, CoordinatePoint b) {
		// Two null points are equal and a single null is not; otherwise the coordinates are
		// compared after truncation, e.g. longitudes 100.2 and 100.9 match.
		return a == null || b == null ? a == b
				: FavoriteStore.samePoint(a.location, b.location.longitude, b.location.latitude);
	}
}
