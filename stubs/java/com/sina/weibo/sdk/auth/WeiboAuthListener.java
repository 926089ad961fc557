// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
