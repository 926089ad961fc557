// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or service is reached; nothing is signed in or sent.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context ctx, String appKey) {
		return new IWeiboShareAPI() {
		};
	}
}
