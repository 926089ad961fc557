// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	public String created_at;
	public String text;

	public static Status parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Status s = new Status();
			s.created_at = o.optString("created_at");
			s.text = o.optString("text");
			return s;
		} catch (JSONException e) {
			return null;
		}
	}
}
