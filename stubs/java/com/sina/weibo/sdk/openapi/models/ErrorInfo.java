// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;

	/** @return the error read from the service's JSON, or null when the text is not such JSON */
	public static ErrorInfo parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			ErrorInfo e = new ErrorInfo();
			e.error = o.optString("error");
			e.error_code = o.optString("error_code");
			return e;
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}
}
