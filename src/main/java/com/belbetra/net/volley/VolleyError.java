/*
 * Checked exception that carries a message and the cause of the failure.
 */
package com.belbetra.net.volley;

/**
 * 网络请求失败时回调的错误
 */
public class VolleyError extends Exception {

	public VolleyError(String msg, Throwable cause) {
		super(msg, cause);
	}
}
