// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): no audio is recognised; results come only from feed().
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
