package com.belbetra.mapapi.favorites;

import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.location.CldCoordUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏、常用地址、收藏路线共用的数据库读写（com.belbetra.db），出错时记日志并按空结果处理
 */
class FavoriteStore {
	private static final int HIT_RADIUS = 30;

	/** 地点行共有的列：显示名称、名称、地址和世界坐标 */
	static class PlaceRow {
		String displayName;
		String name;
		String address;
		double x;
		double y;

		void set(FavoritePoiInfo info) {
			displayName = info.displayName;
			name = info.name;
			address = info.address;
			x = info.location.longitude;
			y = info.location.latitude;
		}

		FavoritePoiInfo toInfo(int id) {
			FavoritePoiInfo info = new FavoritePoiInfo();
			info.id = id;
			info.displayName = displayName;
			info.name = name;
			info.address = address;
			info.location = new LatLng(y, x);
			return info;
		}
	}

	static <T> List<T> findAll(Class<T> type, String orderBy) {
		try {
			return CldDbUtils.getDbInstance().findAll(Selector.from(type).orderBy(orderBy, false));
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	static <T> List<T> findWhere(Class<T> type, String column, Object value) {
		try {
			return CldDbUtils.getDbInstance().findAll(Selector.from(type).where(column, "=", value));
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	static boolean save(Object row) {
		try {
			CldDbUtils.getDbInstance().saveOrUpdate(row);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	static boolean delete(Object row) {
		try {
			CldDbUtils.getDbInstance().delete(row);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	static boolean deleteWhere(Class<?> type, String column, Object value) {
		try {
			CldDbUtils.getDbInstance().delete(type, WhereBuilder.b(column, "=", value));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 世界坐标取整后相同即为同一点
	 */
	static boolean samePoint(LatLng a, double x, double y) {
		return a != null && (long) a.longitude == (long) x && (long) a.latitude == (long) y;
	}

	/**
	 * 地图上屏幕点(sx, sy)附近HIT_RADIUS像素内的世界坐标点
	 */
	static boolean isHit(double x, double y, int sx, int sy) {
		HPDefine.HPPoint p = CldCoordUtil.world2Screen((long) x, (long) y);
		return p != null && Math.abs(p.x - sx) <= HIT_RADIUS && Math.abs(p.y - sy) <= HIT_RADIUS;
	}
}
