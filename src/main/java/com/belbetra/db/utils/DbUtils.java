/*
 * Maps plain Java objects to SQLite tables by reflection. table() scans a class and its
 * superclasses once, creates the table if needed, and caches the field-to-column layout.
 * saveOrUpdate, delete, findAll and read all use that layout. Writes go through ContentValues and
 * conditions through WhereBuilder arguments; reads build each object with its no-argument
 * constructor and fill the fields from the cursor. Debug logging and the single transaction in
 * saveOrUpdateAll both stay off until configured.
 */
package com.belbetra.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.log.CldLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的对象-表映射：每个类一张表（表在首次使用时创建），字段按@Column取列名，
 * 主键为@Id字段（或名为id的字段）。所有值都以参数形式传给SQLite。
 */
public class DbUtils {

	/**
	 * Called from create only when the stored version differs from the requested one and is not 0.
	 */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase mDb;
	private final Map<Class<?>, Table> mTables = new HashMap<Class<?>, Table>();
	private boolean mDebug = false;
	/**
	 * When true, saveOrUpdateAll wraps the whole list in one transaction, so a failing save rolls
	 * back the earlier ones. When false, each row commits on its own.
	 */
	private boolean mAllowTransaction = false;

	private DbUtils(SQLiteDatabase db) {
		mDb = db;
	}

	public static DbUtils create(Context ctx, String dbName) {
		return new DbUtils(ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/**
	 * 版本与库中记录的不同时，先回调升级监听（若有），再记下新版本
	 */
	public static DbUtils create(Context ctx, String dbName, int dbVersion, DbUpgradeListener listener) {
		DbUtils db = create(ctx, dbName);
		int old = db.mDb.getVersion();
		if (old != dbVersion) {
			// A stored version of 0 means a new database, so nothing is upgraded and only the
			// version is written. E.g. stored 3, requested 4 calls onUpgrade(db, 3, 4) and then
			// sets version 4.
			if (old != 0 && listener != null) {
				listener.onUpgrade(db, old, dbVersion);
			}
			db.mDb.setVersion(dbVersion);
		}
		return db;
	}

	public void close() {
		mDb.close();
	}

	public void configDebug(boolean debug) {
		mDebug = debug;
	}

	public void configAllowTransaction(boolean allow) {
		mAllowTransaction = allow;
	}

	/**
	 * 自增主键为0时插入新行并回填主键，否则按主键插入或替换
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			Table t = table(entity.getClass());
			ContentValues cv = new ContentValues();
			for (Field f : t.fields) {
				Object v = f.get(entity);
				// An auto-increment key left at null or 0 is left out, so SQLite assigns the next
				// rowid.
				if (f == t.id && t.autoInc && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				putValue(cv, t.columns.get(f), v);
			}
			log("saveOrUpdate " + t.name + " " + cv);
			// CONFLICT_REPLACE removes any row with the same primary key before inserting, so an
			// entity whose key is set overwrites its stored row. A result of -1 marks failure.
			long rowId = mDb.insertWithOnConflict(t.name, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new DbException("save failed: " + t.name);
			}
			// The key column is missing from cv only when it was skipped above. In that case the
			// new rowid is written back into the entity, narrowed to int for int or Integer keys;
			// e.g. rowId 42 sets the id to 42.
			if (t.id != null && t.autoInc && !cv.containsKey(t.columns.get(t.id))) {
				t.id.set(entity, t.id.getType() == int.class || t.id.getType() == Integer.class
						? (Object) (int) rowId : (Object) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		// Begin and end must pair. The finally block ends the transaction even when a save throws,
		// and without setTransactionSuccessful that rolls it back.
		if (mAllowTransaction) {
			mDb.beginTransaction();
		}
		try {
			for (Object o : entities) {
				saveOrUpdate(o);
			}
			if (mAllowTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (mAllowTransaction) {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * 按主键删除一行
	 */
	public void delete(Object entity) throws DbException {
		Table t = table(entity.getClass());
		if (t.id == null) {
			throw new DbException("no id: " + t.name);
		}
		try {
			// The key value goes in as a bound argument, e.g. id 7 gives "id" = ? with ["7"].
			delete(entity.getClass(), WhereBuilder.b(t.columns.get(t.id), "=", t.id.get(entity)));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		Table t = table(type);
		log("delete " + t.name + " where " + where.getSql());
		try {
			// An empty builder gives a null clause and null args, so every row is deleted;
			// deleteAll relies on this.
			mDb.delete(t.name, where.getSql(), where.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		delete(type, WhereBuilder.b());
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return findAll(Selector.from(type));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Table t = table(selector.getEntityType());
		WhereBuilder w = selector.getWhere();
		log("find " + t.name + " where " + w.getSql());
		List<T> list = new ArrayList<T>();
		Cursor c;
		try {
			// Null columns selects every column. read() looks up each mapped column by name, so
			// extra table columns are ignored.
			c = mDb.query(t.name, null, w.getSql(), w.getArgs(), null, null, selector.getOrderBy(), selector.getLimit());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		try {
			while (c.moveToNext()) {
				// Failures in read(), such as a missing no-argument constructor, surface as
				// DbException. The cursor is closed either way.
				list.add((T) read(t, c));
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		// limit(1) changes the selector that was passed in, so reusing it later keeps the limit.
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	private void log(String msg) {
		if (mDebug) {
			CldLog.d("DbUtils", msg);
		}
	}

	/**
	 * The cached layout for one class: fields in scan order, their column names, the key field
	 * (null when there is none) and whether the key auto-increments.
	 */
	private static class Table {
		String name;
		Class<?> type;
		Field id;
		boolean autoInc;
		List<Field> fields = new ArrayList<Field>();
		Map<Field, String> columns = new HashMap<Field, String>();
	}

	/**
	 * Synchronized so that concurrent first uses of a class build and cache one layout. Later
	 * calls return the cached Table without touching the database.
	 */
	private synchronized Table table(Class<?> type) throws DbException {
		Table t = mTables.get(type);
		if (t != null) {
			return t;
		}
		t = new Table();
		t.type = type;
		// The table name comes from the fully qualified class name, e.g. a.b.Outer$Item becomes
		// a_b_Outer_Item.
		t.name = type.getName().replace('.', '_').replace('$', '_');
		// Walks from the class up to, but not including, Object, so subclass fields come before
		// inherited ones.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only fields whose type sqlType maps are stored; static, transient and synthetic
				// fields are left out.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				Column col = f.getAnnotation(Column.class);
				String name = col != null ? col.column() : f.getName();
				t.fields.add(f);
				t.columns.put(f, name);
				// An @Id field takes precedence over a field named id or _id. Otherwise the first
				// field whose column is id or _id becomes the key.
				if (f.getAnnotation(Id.class) != null || (t.id == null && ("id".equals(name) || "_id".equals(name)))) {
					t.id = f;
				}
			}
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (");
		for (Field f : t.fields) {
			String type1 = sqlType(f.getType());
			sql.append('"').append(t.columns.get(f)).append("\" ").append(type1);
			if (f == t.id) {
				// Only an INTEGER key that is not boolean and lacks @NoAutoIncrement
				// auto-increments. A TEXT or REAL key is a plain primary key that the caller sets.
				t.autoInc = type1.equals("INTEGER") && f.getType() != boolean.class && f.getType() != Boolean.class
						&& f.getAnnotation(NoAutoIncrement.class) == null;
				sql.append(t.autoInc ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(',');
		}
		// Replaces the comma after the last column with the closing parenthesis.
		sql.setCharAt(sql.length() - 1, ')');
		log(sql.toString());
		try {
			mDb.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
		// The layout is cached only after CREATE succeeds, so a failed creation is tried again on
		// the next use.
		mTables.put(type, t);
		return t;
	}

	/**
	 * Returns the SQLite column type for a field type, or null for types this mapping does not
	 * store.
	 */
	private static String sqlType(Class<?> c) {
		if (c == String.class) {
			return "TEXT";
		} else if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == short.class
				|| c == Short.class || c == boolean.class || c == Boolean.class) {
			return "INTEGER";
		} else if (c == float.class || c == Float.class || c == double.class || c == Double.class) {
			return "REAL";
		} else if (c == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	/**
	 * Follows sqlType: booleans are stored as 1 or 0, Float and Double as double, and other
	 * numbers as long.
	 */
	private static void putValue(ContentValues cv, String col, Object v) {
		if (v == null) {
			cv.putNull(col);
		} else if (v instanceof Boolean) {
			cv.put(col, (Boolean) v ? 1 : 0);
		} else if (v instanceof String) {
			cv.put(col, (String) v);
		} else if (v instanceof byte[]) {
			cv.put(col, (byte[]) v);
		} else if (v instanceof Float || v instanceof Double) {
			cv.put(col, ((Number) v).doubleValue());
		} else {
			cv.put(col, ((Number) v).longValue());
		}
	}

	private static Object read(Table t, Cursor c) throws Exception {
		// Entities need a no-argument constructor; it may be private, since it is made accessible.
		Constructor<?> ctor = t.type.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object o = ctor.newInstance();
		for (Field f : t.fields) {
			int i = c.getColumnIndex(t.columns.get(f));
			// Missing or NULL columns leave the field at whatever value the constructor gave it.
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> ft = f.getType();
			Object v;
			if (ft == String.class) {
				v = c.getString(i);
			} else if (ft == int.class || ft == Integer.class) {
				v = c.getInt(i);
			} else if (ft == long.class || ft == Long.class) {
				v = c.getLong(i);
			} else if (ft == short.class || ft == Short.class) {
				v = c.getShort(i);
			} else if (ft == boolean.class || ft == Boolean.class) {
				// Any nonzero value reads back as true, matching the 1 or 0 written by putValue.
				v = c.getInt(i) != 0;
			} else if (ft == float.class || ft == Float.class) {
				v = c.getFloat(i);
			} else if (ft == double.class || ft == Double.class) {
				v = c.getDouble(i);
			} else {
				// Only byte[] fields reach this branch, since sqlType admits no other remaining
				// type.
				v = c.getBlob(i);
			}
			f.set(o, v);
		}
		return o;
	}
}
