/*
 * Holds one query for DbUtils.findAll. The class picks the table, and the condition, ORDER BY text
 * and LIMIT text are passed to the query. Each setter returns this, so calls chain.
 */
package com.belbetra.db.sqlite;

/**
 * 查询条件：表类型、条件、排序和条数
 */
public class Selector {

	private final Class<?> mType;
	private WhereBuilder mWhere = WhereBuilder.b();
	private String mOrderBy = null;
	private String mLimit = null;

	private Selector(Class<?> type) {
		mType = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		// This replaces any earlier condition rather than adding to it; further terms go on
		// getWhere().and(...).
		mWhere = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		mOrderBy = '"' + column + (desc ? "\" DESC" : "\" ASC");
		return this;
	}

	public Selector limit(int limit) {
		mLimit = String.valueOf(limit);
		return this;
	}

	public Class<?> getEntityType() {
		return mType;
	}

	public WhereBuilder getWhere() {
		return mWhere;
	}

	public String getOrderBy() {
		return mOrderBy;
	}

	public String getLimit() {
		return mLimit;
	}
}
