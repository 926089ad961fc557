/*
 * Checked exception for DbUtils failures, carrying either a message or a cause.
 */
package com.belbetra.db.utils;

/**
 * 数据库操作失败
 */
public class DbException extends Exception {

	public DbException(String msg) {
		super(msg);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
