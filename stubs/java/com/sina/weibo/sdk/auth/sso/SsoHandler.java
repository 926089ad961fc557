// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo info) {
	}

	/** No Weibo client can sign the user in, so the authorisation fails at once. */
	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo is not available"));
	}

	/** No authorisation page was opened, so there is no result to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
