// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): no audio is recognised; results come only from feed().
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility = null;

	public static synchronized SpeechUtility createUtility(Context ctx, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
