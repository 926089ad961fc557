/*
 * A pass-through activity that performs one WeChat or Weibo share and then closes. onCreate
 * finishes at once unless the launching intent carries "isSendShare" set to true. Otherwise it
 * takes the static CldShareUtil.cldShareBean and dispatches on its media type: 2 goes to Weibo,
 * while 0 and 1 go to a WeChat web-page share, with 1 meaning the timeline. onResume calls finish
 * unconditionally, so the activity closes whenever it is resumed.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.util.CldBitmapsHelper;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/*
 * 微信、微博分享透传页面，执行分享操作
 */
public class CldShareActivity extends BaseActivity {
	
	private final String TAG = "CldShareActivity---";
	/**
	 * Minimum WeChat API level that checkSupportCircle requires before a timeline share is
	 * allowed.
	 */
	private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private IWXAPI WXApi;
	/**
	 * Side length in pixels; the bitmap is scaled to a 150 by 150 square whatever its aspect
	 * ratio.
	 */
	private final int THUMB_SIZE = 150;
	private Context ctx;
	private CldShareBean shareBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		saveLog(TAG + "onCreate:");

		boolean isSendShare = false;
		if (this.getIntent() != null) {
			isSendShare = this.getIntent().getBooleanExtra("isSendShare", false);
			saveLog(TAG + "isSendShare:" + isSendShare);
		}
		if (!isSendShare) {// 如果不执行分享操作
			finish();
		} else {
			shareBean = CldShareUtil.cldShareBean;
			if (shareBean == null) {
				CldModeUtils.showToast(R.string.share_failed);
				finish();
			} else {
				// Media types other than 0, 1 and 2 send nothing, and the activity is closed later
				// in onResume.
				if (shareBean.getMediaType() == 2) {// 分享到微博
					sendMessage2Weibo(shareBean);
				} else if (shareBean.getMediaType() == 0 
						|| shareBean.getMediaType() == 1) {// 分享到微信或朋友圈
					sendWebMessage2WX(shareBean);
				}
			}
		}
	}

	private void sendMessage2Weibo(CldShareBean shareBean) {
		saveLog(TAG + "initWeiBo");
		Oauth2AccessToken mAccessToken = CldSinaSupport.SinaTokenKeeper
				.readAccessToken(this.getApplicationContext());
		// Only an existing valid session is used. Otherwise the activity just finishes, without
		// sharing or starting authorization.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			saveLog(TAG + "mAccessToken isSessionValid");
			CldWBManager.getInstance().sendQuickMessage2Weibo(this, shareBean);
			finish();
		} else {// 微博token不可用时，取消分享
			saveLog(TAG + "mSsoHandler authorize");
			finish();
		}
	}
	
	private void sendWebMessage2WX(CldShareBean shareBean) {
		if (shareBean == null) {
			finish();
			return;
		}
		
		// The app ID is registered before the install and API-support checks; each failed check
		// shows its own toast and finishes.
		WXApi = WXAPIFactory.createWXAPI(this, CldWeixinSupport.WeiXinContants.APP_ID);
		WXApi.registerApp(CldWeixinSupport.WeiXinContants.APP_ID);
		// 将应用的appId注册到微信
		if (!WXApi.isWXAppInstalled()) {// 判断 是否安装了微信客户端
			CldModeUtils.showToast(R.string.share_wx_noapp);
			finish();
			return;
		} else if (!WXApi.isWXAppSupportAPI()) {// 检测微信版本是否支持微信分享
			CldModeUtils.showToast(R.string.share_wx_unsupport);
			finish();
			return;
		}
		
		// 初始化一个WXWebpageObject对象
		boolean isTimelineCb = false;
		// checkSupportCircle reads WXApi, so it must run after WXApi is created above.
		if (shareBean.getMediaType() == 1) {
			if (!checkSupportCircle()) {
				CldModeUtils.showToast(R.string.share_wx_unsupport_circle);
				finish();
				return;
			}
			isTimelineCb = true;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// An empty or null URL is sent as an empty string rather than null.
		webpage.webpageUrl = TextUtils.isEmpty(shareBean.getUrl()) ? "" : shareBean.getUrl();
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Timeline shares use the share text as the title, while chat shares use the bean's title;
		// the description is the text in both cases.
		if (isTimelineCb) {
			msg.title = TextUtils.isEmpty(shareBean.getText()) ? "" : shareBean.getText();
		} else {
			msg.title = TextUtils.isEmpty(shareBean.getTitle()) ? "" : shareBean.getTitle();
		}
		msg.description = TextUtils.isEmpty(shareBean.getText()) ? "" : shareBean.getText();
		saveLog(TAG + "sendMessage2WX--" + msg.title + msg.description);
		Bitmap bmp = shareBean.getBmp();
		saveLog(TAG + "bmp is null:" + (bmp == null));
		if (bmp != null) {// 设置缩略图
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			msg.thumbData = CldBitmapsHelper.getInstance().bmpToByteArray(thumbBmp, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Yields "webpage" followed by the current millisecond clock; a null type would give the
		// bare number.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		saveLog(TAG + "isTimelineCb:" + isTimelineCb);
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// The send result is not checked; the activity is then closed by onResume.
		WXApi.sendReq(req);
	}
	
	private boolean checkSupportCircle() {
		return WXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void saveLog(String log) {
		// Empty messages are skipped rather than logged.
		if (!TextUtils.isEmpty(log)) {
			CldLog.p(log);
		}
	}

	@Override
	public void onResume() {
		CldLog.p(TAG + "onResume");
		CldInputMethodHelper.hideSoftInput(this);
		CldModeUtils.enableChangeOration(false);
		// finish is called before super.onResume, after hiding the keyboard and disabling
		// orientation changes through CldModeUtils.
		finish();
		super.onResume();
	}
	
}
