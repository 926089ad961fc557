package com.belbetra.db.utils;

import com.belbetra.base.CldBase;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldPackage;

import java.util.List;

/**
 * @ClassName: CldDbUtils
 * @Description: 数据库工具类。
 *
 */
public class CldDbUtils {

	/** 数据库管理类***/
	private static DbUtils mDb = null;	
	
	/**
	 * @Title: CldDbUtils.java
	 * @Description: 创建数据库
	 * @param dbVersion 数据库版本
	 * @return void
	 */
    public static void create(int dbVersion) {
        // This path passes no upgrade listener.
        create(dbVersion, null);
    }

    /**
	 * @Title: CldDbUtils.java
	 * @Description: 往数据库中插入或更新一条数据
	 * @param obj 数据库操作类
	 * @return void
	 */
	public static void save(Object obj) {
		// Every data method uses mDb directly, so create or getDbInstance must run first; a
		// DbException is only printed, never rethrown.
		try {
			mDb.saveOrUpdate(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: CldDbUtils.java
	 * @Description: 往数据库中插入或更新一组数据
	 * @param objs 数据库操作类
	 * @return void
	 */
	public static void saveAll(List<?> objs) {
		try {
			mDb.saveOrUpdateAll(objs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: CldDbUtils.java
	 * @Description: 往数据库中删除一条数据
	 * @param obj 数据库操作类
	 * @return void
	 */
	public static void delete(Object obj) {
		try {
			mDb.delete(obj);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * @Title: CldDbUtils.java
	 * @Description: 删除指定表中的所有数据
	 * @param objType 数据库操作类
	 * @return void
	 */
	public static void deleteAll(Class<?> objType) {
        try {
            mDb.deleteAll(objType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * @Title: CldDbUtils.java
	 * @Description: 查询指定表中的所有数据
	 * @param objType 数据库操作类
	 * @return List<T>
	 */
	public static <T> List<T> getAll(Class<T> objType) {
		// Null is returned when the query throws.
		List<T> lst = null;
		try {
			lst = mDb.findAll(objType);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}

	/**
	 * @Title: CldDbUtils.java
	 * @Description: 查询指定表中的所有数据并按指定列排序
	 * @return List<T>
	 * @param objType 数据库操作类
	 * @param columnName 列名
	 * @param desc 是否降序
	 */
	public static <T> List<T> getAll(Class<T> objType,String columnName,boolean desc) {
		List<T> lst = null;
		try {
			// desc true sorts the column in descending order.
			lst = mDb.findAll(Selector.from(objType).orderBy(columnName,desc));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}

	/**
	 * @Title: CldDbUtils.java
	 * @Description: 按指定列排序后查询表中的第一条数据
	 * @param objType 数据库操作类
	 * @param columnName 列名
	 * @param desc 是否降序
	 * @return T
	 */
	public static <T> T getFirst(Class<T> objType,String columnName,
			boolean desc) {
		// Null when the query throws.
		T t = null;
		try {
			t = mDb.findFirst(Selector.from(objType).orderBy(columnName,desc));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * @Title: CldDbUtils.java
	 * @Description: 获得一个数据库实例
	 * @return DbUtils
	 */
	public static synchronized DbUtils getDbInstance() {
		// Built lazily with no version or upgrade listener; synchronized so concurrent first calls
		// make one instance, and an instance already set by create is reused.
		if (mDb == null) {
			// The file name is the MD5 digest string of the package name plus ".db"; create builds
			// the same name, so both paths open the same file.
			String dbName = CldAlg.getDigest(CldPackage.getPackageName().getBytes(),
					"MD5", false);

			dbName += ".db";
			mDb = DbUtils.create(CldBase.getAppContext(), dbName);
			mDb.configDebug(CldLog.isLogOpen());
			mDb.configAllowTransaction(true);
		}
		return mDb;
	}
	
	/**
	 * Always replaces mDb, whether or not an instance already exists.
	 */
	private static void create(int dbVersion, DbUtils.DbUpgradeListener dbUpgradeListener) {
        String dbName = CldAlg.getDigest(CldPackage.getPackageName().getBytes(),
                "MD5", false);
        dbName += ".db";
        mDb = DbUtils.create(CldBase.getAppContext(), dbName, dbVersion, dbUpgradeListener);
        mDb.configDebug(CldLog.isLogOpen());
        mDb.configAllowTransaction(true);
    }
}
