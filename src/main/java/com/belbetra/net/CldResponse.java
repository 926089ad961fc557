/*
 * Groups the callback interfaces: ICldResponse gets a parsed result or an error, and
 * ICldNetworkFlow gets each request's byte counts and time.
 */
package com.belbetra.net;

import com.belbetra.net.volley.VolleyError;

/**
 * 网络请求的回调接口
 */
public class CldResponse {

	/** 请求结果：解析后的对象，或错误 */
	public interface ICldResponse<T> {
		void onResponse(T result);

		void onErrorResponse(VolleyError error);

		void onGetReqKey(String key);
	}

	/** 每次请求的流量统计 */
	public interface ICldNetworkFlow {
		void onResponse(long sendSize, long recvSize, long rtMs, String url);
	}
}
