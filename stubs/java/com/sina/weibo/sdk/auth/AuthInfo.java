// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context ctx, String appKey, String redirectUrl, String scope) {
	}
}
