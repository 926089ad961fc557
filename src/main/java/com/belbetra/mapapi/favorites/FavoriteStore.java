/*
 * Shares one lazily opened database, favorites.db, among the favorite managers in this package.
 * Its query wrappers print any error and turn it into an empty list or false. The file lives in
 * the directory set by switchDir, or in the app parameter directory when none is set. switchDir
 * closes the open handle, so the next db() call reopens the database at the new place. PlaceRow
 * carries the place columns that row classes share, and samePoint and isHit give the
 * point-matching rules used when looking up stored places.
 */
package com.belbetra.mapapi.favorites;

import com.belbetra.base.CldBase;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.DbException;
import com.belbetra.db.utils.DbUtils;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;

import hmi.packages.HPDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏、常用地址、收藏路线共用的数据库读写（com.belbetra.db），出错时记日志并按空结果处理；
 * 数据在当前账户的收藏夹目录中，未登录时在本地（参数目录），恢复初装时随参数目录清除
 */
public class FavoriteStore {
	/**
	 * A pixel tolerance applied to each screen axis separately, so a hit falls within a 61 by 61
	 * pixel square around the touch point.
	 */
	private static final int HIT_RADIUS = 30;
	/** 账户的收藏夹目录，null 为本地 */
	private static String sDir;
	/** 打开中的收藏夹数据库，用到时打开 */
	private static DbUtils sDb;

	/** 切换到目录 dir 中的收藏夹（没有时建立），dir 为 null 时切换回本地数据 */
	public static synchronized void switchDir(String dir) {
		// Closing and clearing the handle makes the next db() open favorites.db in the new
		// directory instead of reusing the old handle.
		if (sDb != null) {
			sDb.close();
		}
		sDb = null;
		sDir = dir;
	}

	/**
	 * Synchronized with switchDir, so a switch cannot interleave with opening; the handle stays
	 * cached until the next switch.
	 */
	private static synchronized DbUtils db() {
		if (sDb == null) {
			String dir = sDir != null ? sDir : CldNvBaseEnv.getAppParamFilePath();
			// The directory is created first so that the database file can be made there on first
			// use.
			new File(dir).mkdirs();
			sDb = DbUtils.create(CldBase.getAppContext(), dir + "/favorites.db");
		}
		return sDb;
	}

	/** 地点行共有的列：显示名称、名称、地址和世界坐标 */
	static class PlaceRow {
		String displayName;
		String name;
		String address;
		double x;
		double y;

		/**
		 * Longitude goes to x and latitude to y; info.location must be non-null here.
		 */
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
			// LatLng takes latitude first, hence y before x.
			info.location = new LatLng(y, x);
			return info;
		}
	}

	/**
	 * A failed query returns a new empty list, so callers cannot tell an error from having no
	 * rows.
	 */
	static <T> List<T> findAll(Class<T> type, String orderBy) {
		try {
			return db().findAll(Selector.from(type).orderBy(orderBy, false));
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	static <T> List<T> findWhere(Class<T> type, String column, Object value) {
		try {
			return db().findAll(Selector.from(type).where(column, "=", value));
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/**
	 * saveOrUpdate lets the same call insert new rows and rewrite renamed routes or reused slots;
	 * false means the write failed.
	 */
	static boolean save(Object row) {
		try {
			db().saveOrUpdate(row);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	static boolean delete(Object row) {
		try {
			db().delete(row);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	static boolean deleteWhere(Class<?> type, String column, Object value) {
		try {
			db().delete(type, WhereBuilder.b(column, "=", value));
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
		// Casting to long truncates toward zero, so 100.9 and 100.1 match while 100.9 and 101.0 do
		// not; a null a never matches.
		return a != null && (long) a.longitude == (long) x && (long) a.latitude == (long) y;
	}

	/**
	 * 地图上屏幕点(sx, sy)附近HIT_RADIUS像素内的世界坐标点
	 */
	static boolean isHit(double x, double y, int sx, int sy) {
		// World coordinates are truncated before projecting, and a null screen point counts as a
		// miss.
		HPDefine.HPPoint p = CldCoordUtil.world2Screen((long) x, (long) y);
		return p != null && Math.abs(p.x - sx) <= HIT_RADIUS && Math.abs(p.y - sy) <= HIT_RADIUS;
	}
}
