/*
 * Builds a WHERE clause of column, operator and placeholder terms joined by AND. The values are
 * kept apart as string arguments in the same order, e.g. and("age", ">", 3) gives "age" > ? with
 * ["3"].
 */
package com.belbetra.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询/删除条件，值以参数形式传入SQL
 */
public class WhereBuilder {

	private final StringBuilder mSql = new StringBuilder();
	private final List<String> mArgs = new ArrayList<String>();

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	/**
	 * @param op 比较符，如 "="、"<>"、">"、"like"
	 */
	public WhereBuilder and(String column, String op, Object value) {
		if (mSql.length() > 0) {
			mSql.append(" AND ");
		}
		mSql.append('"').append(column).append("\" ").append(op).append(" ?");
		// Booleans become "1" or "0" to match how DbUtils stores them.
		mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	/** 条件语句，无条件时为null */
	public String getSql() {
		// A null clause makes SQLiteDatabase act on every row.
		return mSql.length() == 0 ? null : mSql.toString();
	}

	public String[] getArgs() {
		return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
	}
}
