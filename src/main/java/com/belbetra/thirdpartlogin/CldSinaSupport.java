/*
 * Sina Weibo support keeps the login's uid, access token and expiry time in a private
 * SharedPreferences file. Logging out through the shared instance erases that file, and activity
 * results are ignored.
 */
package com.belbetra.thirdpartlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博登录和授权保存
 */
public class CldSinaSupport extends CldThirdSupportBase {

	/** 微博应用参数，由CldThirdSupportBase.init设置 */
	public static class SinaConstants {
		public static String APP_KEY = "";
		public static String REDIRECT_URL = "";
	}

	/** 微博授权保存在SharedPreferences中 */
	public static class SinaTokenKeeper {
		private static final String NAME = "sina_weibo_token";

		public static void writeAccessToken(Context ctx, Oauth2AccessToken token) {
			// All three values go into one editor and are committed together.
			ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
					.putString("access_token", token.getToken()).putLong("expires_time", token.getExpiresTime())
					.commit();
		}

		public static Oauth2AccessToken readAccessToken(Context ctx) {
			SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			// Always returns a token object. With nothing saved, it carries an empty uid, an empty
			// token and expiry 0.
			Oauth2AccessToken token = new Oauth2AccessToken();
			token.setUid(sp.getString("uid", ""));
			token.setToken(sp.getString("access_token", ""));
			token.setExpiresTime(sp.getLong("expires_time", 0));
			return token;
		}

		static void clear(Context ctx) {
			ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	private static final CldSinaSupport mInstance = new CldSinaSupport();

	public static CldSinaSupport getInstance() {
		return mInstance;
	}

	@Override
	public void loginOut(Context ctx) {
		// Overrides the base no-op so that logout removes the saved token.
		SinaTokenKeeper.clear(ctx);
	}

	/**
	 * 授权页面的结果：不带微博SDK时没有授权页面，无需处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
