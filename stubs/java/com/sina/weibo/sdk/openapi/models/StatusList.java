// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusList {
	public int total_number;

	public static StatusList parse(String json) {
		try {
			StatusList l = new StatusList();
			l.total_number = new JSONObject(json).optInt("total_number");
			return l;
		} catch (JSONException e) {
			return null;
		}
	}
}
