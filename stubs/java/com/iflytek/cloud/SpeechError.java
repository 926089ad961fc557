// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): no audio is recognised; results come only from feed().
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
