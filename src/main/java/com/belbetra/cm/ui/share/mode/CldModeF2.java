/*
 * Shows a share sheet for either a place or a route and sends it through the chosen channel.
 * initIntent picks the kind from the "share_tag" extra and copies the matching object from
 * CldShareUtil. initControls binds the buttons and posts a message that requests a short link.
 * initDatas fills the labels and icons, and it draws the QR code only when the short-link success
 * message arrives and calls it again with true. Share buttons go through setSendSahrMenu, which
 * shows a progress dialog and posts sendShare one second later on mShareHandler. The cancel
 * buttons and the dialog's cancel clear that handler, dropping any pending share.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeF2 extends BaseHFModeFragment {
	private final String TAG = CldModeF2.class.getSimpleName();
	private HFLayerWidget laySharePos; // 地点获取的布局
	private HFLayerWidget layShareRoute; // 路线获取布局
	private HFImageWidget mImage_qr; // 二维码显示的包装类(地点)
	private HFImageWidget mImage_qr1; // 二维码显示的包装类（路线）
	private CldShareBean.CldPoiInfoShare cldSharePos; // 分享的地点信息
	private CldShareBean.CldRouteInfo cldShareRoute; // 分享的路线信息
	/**
	 * Portrait flag, read once in initIntent. It decides whether the route layer and its buttons
	 * get bound, and whether the QR bitmap size comes from the widget bound.
	 */
	private boolean isVertival = false;
	private boolean isCloseSendMsg = false;
	/**
	 * Bound to the main looper so the delayed share runnable runs on the UI thread. The cancel
	 * paths clear every callback on it at once.
	 */
	private final Handler mShareHandler = new Handler(Looper.getMainLooper());

	private final int SHARE_CODE_ROUTE = 0;
	private final int SHARE_CODE_POS = 1;
	/**
	 * Stays -1 until initIntent matches a tag. With -1, neither branch in initDatas or
	 * setShareShortUrl runs.
	 */
	private int share_code = -1;
	/**
	 * Handled by HMIOnMessageListener, which then calls setShareShortUrl.
	 */
	private final int MSG_ID_LONGURL_TO_SHORTURL = 255; // 长链接转短链接
	/**
	 * Ids 1 to 8 belong to the place layout and ids 9 to 14 to the portrait route layout. The
	 * click listener and sendShare dispatch on these values.
	 */
	private final int WIDGET_ID_BTN_WIRELESS = 1; // 隔空传送
	private final int WIDGET_ID_BTN_CAR = 2; // 我的车
	private final int WIDGET_ID_BTN_SMS = 3; // 短信
	private final int WIDGET_ID_BTN_KCode = 4; // K友
	private final int WIDGET_ID_BTN_WX = 5; // 微信好友
	private final int WIDGET_ID_BTN_CIRCLE = 6; // 朋友圈
	private final int WIDGET_ID_BTN_SINA = 7; // 新浪微博
	private final int WIDGET_ID_BTN_CANCEL = 8; // 取消
	private final int WIDGET_ID_BTN_WIRELESS1 = 9; // 隔空传送
	private final int WIDGET_ID_BTN_SMS1 = 10; // 短信
	private final int WIDGET_ID_BTN_WX1 = 11; // 微信
	private final int WIDGET_ID_BTN_CIRCLE1 = 12; // 朋友圈
	private final int WIDGET_ID_BTN_SINA1 = 13; // 新浪微博
	private final int WIDGET_ID_BTN_CANCEL1 = 14; // 取消
	private final int WIDGET_ID_IMG_ASHES = 15; // 灰色模拟背景

	@Override
	protected String getModeName() {
		return "F2.lay";
	}

	@Override
	protected boolean onInit() {
		initIntent();
		initControls();
		initDatas(false);
		return super.onInit();
	}

	private void initIntent() {
		String tagKey = "";
		if (getIntent() != null && getIntent().hasExtra("share_tag")) {
			tagKey = getIntent().getStringExtra("share_tag");
		}
		// tagKey starts as an empty string, so a missing extra falls through to the else branch.
		if (tagKey.equals("share_poi")) {
			cldSharePos = CldShareUtil.cldSharePoi;
			setShareCode(SHARE_CODE_POS);
		} else if (tagKey.equals("share_route")) {
			cldShareRoute = CldShareUtil.cldShareRoute;
			setShareCode(SHARE_CODE_ROUTE);
		} else {
			// An unknown tag leaves share_code at -1. onInit still goes on to initControls and
			// initDatas, but initDatas then fills nothing.
			HFModesManager.returnMode();
		}
		// Read here so that initControls, which onInit calls next, knows whether to bind the
		// portrait-only widgets.
		isVertival = CldModeUtils.isPortraitScreen();
	}

	/**
	 * 
	 * 设置分享类型是地点还是路线
	 */
	private void setShareCode(int code) {
		share_code = code;

	}

	/**
	 * 
	 * 获取分享类型是地点还是路线的分享标志
	 */
	private int getShareCode() {
		return share_code;
	}

	@Override
	protected boolean initControls() {
		// One listener serves every control and tells the buttons apart by widget id.
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		laySharePos = getLayer("layShare"); // 地点获取，横竖屏隐藏所用
		mImage_qr = getImage("imgCode");
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", listener);
		bindControl(WIDGET_ID_BTN_CAR, "btnMyCar", listener);
		bindControl(WIDGET_ID_BTN_SMS, "btnMobile", listener);
		bindControl(WIDGET_ID_BTN_KCode, "btnKFriends", listener);
		bindControl(WIDGET_ID_BTN_WX, "btnWeChat", listener);
		bindControl(WIDGET_ID_BTN_CIRCLE, "btnFriends", listener);
		bindControl(WIDGET_ID_BTN_SINA, "btnSina", listener);
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", listener);
		// The route layer, second QR image and "1" buttons are bound only in portrait. In
		// landscape layShareRoute stays null, so initDatas skips its layer visibility switch.
		if (isVertival) {
			layShareRoute = getLayer("layShareRoute");
			mImage_qr1 = getImage("imgCode1");
			bindControl(WIDGET_ID_BTN_SMS1, "btnMobile1", listener);
			bindControl(WIDGET_ID_BTN_WX1, "btnWeChat1", listener);
			bindControl(WIDGET_ID_BTN_CIRCLE1, "btnFriends1", listener);
			bindControl(WIDGET_ID_BTN_SINA1, "btnSina1", listener);
			bindControl(WIDGET_ID_BTN_CANCEL1, "btnCancel1", listener);
		}
		setOnMessageListener(new HMIOnMessageListener());
		// 获取短链接
		sendMessageDelayed(this, MSG_ID_LONGURL_TO_SHORTURL, 0, 0, 0);
		return true;
	}

	/**
	 * 显示数据
	 * 
	 * @param isSetQR
	 *            是否显示二维码
	 */
	private void initDatas(boolean isSetQR) {
		String ROUTE_PIVATE = getString(R.string.share_routetype_drive);
		String ROUTE_PUBLIC = getString(R.string.share_routetype_bus);
		String ROUTE_FOOT = getString(R.string.share_routetype_walk);
		// Place branch: fills the place labels, picks the car icon and optionally draws the QR
		// code into mImage_qr.
		if ((getShareCode() == SHARE_CODE_POS) && (cldSharePos != null)) {
			if (laySharePos != null && layShareRoute != null) {
				layShareRoute.setVisible(false);
				laySharePos.setVisible(true);
			}
			HFLabelWidget lblKyards1 = getLabel("lblKyards1");
			HFLabelWidget lblKyards = getLabel("lblKyards");
			HFLabelWidget lblName1 = getLabel("lblName1");
			HFLabelWidget lblArea1 = getLabel("lblArea1");

			HFImageListWidget imgMyCar = (HFImageListWidget) CldModeUtils.findWidgetByName(this, "imgMyCar");
			final boolean isTruckCarMode = CldModeUtils.isTruckCarMode();
			CldLog.p("isTruckCarMode---" + isTruckCarMode);
            // Truck mode picks one of two drawable ids for the car icon.
            if(CldModeUtils.isTruckCarMode()){
            	CldModeUtils.setWidgetDrawable(imgMyCar, 74180);
            }
            else{
            	CldModeUtils.setWidgetDrawable(imgMyCar, 44360);
            }
			if (lblKyards != null && lblKyards1 != null && lblName1 != null && lblArea1 != null) {
				String kCode = CldShareUtil.cld2Kcode(cldSharePos);
				// The K code is shortened before display. In landscape it is shown with a prefix
				// in lblKyards and lblKyards1 is hidden.
				kCode=CldShareUtil.getKCodeSubString(kCode);
				lblKyards1.setText(kCode);
				if (!isVertival) {
					lblKyards.setText("K码：" + kCode);
					lblKyards1.setVisible(false);
				}
				// 显示目的地名称
				TextView tv_LblName1 = (TextView) lblName1.getObject();
				tv_LblName1.setSingleLine(false);
				// Portrait lets the place name wrap. Landscape forces one line with the middle
				// ellipsized.
				if (!isVertival) {
					tv_LblName1.setSingleLine(true);
					tv_LblName1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				}
				lblName1.setText(cldSharePos.getPoiName());
				TextView tv_LblArea1 = (TextView) lblArea1.getObject();
				tv_LblArea1.setSingleLine(true);
				tv_LblArea1.setEllipsize(TextUtils.TruncateAt.END);
				lblArea1.setText(cldSharePos.getDistrictName());
				// The district label is hidden when the district name is null or empty.
				lblArea1.setVisible(!((TextUtils.isEmpty(cldSharePos.getDistrictName()))));

			}
			if (mImage_qr != null && isSetQR) {
				// 修改二维码
				String url = CldShareUtil.shareShortUrl;
				// Falls back to the long URL when no short link is stored yet.
				if (TextUtils.isEmpty(url)) {
					// 短链接初始时未获取
					url = CldShareContentMgr.getCldSharePoiUrl(cldSharePos);
				}
				Bitmap mBmp;
				// In portrait the bitmap size comes from mImage_qr's bound width, or 0 without a
				// bound. Landscape uses createQRBitmap's default size.
				if (isVertival) {
					// Without a bound the width passed is 0.
					HFWidgetBound imgBound = mImage_qr.getBound();
					mBmp = CldShareUtil.createQRBitmap(url, imgBound == null ? 0 : imgBound.getWidth());
				} else {
					mBmp = CldShareUtil.createQRBitmap(url);
				}

				if (mBmp != null) {
					mImage_qr.setImageDrawable(new BitmapDrawable(mBmp));
				}

			}
			CldLog.p("CldModeF2" + cldSharePos.getPoiName() + "--" + cldSharePos.getDistrictName());

		} else if ((getShareCode() == SHARE_CODE_ROUTE) && (cldShareRoute != null)) {
			if (laySharePos != null && layShareRoute != null) {
				laySharePos.setVisible(false);
				layShareRoute.setVisible(true);
			}
			HFLabelWidget lblDriving = getLabel("lblDriving");
			HFLabelWidget lblRoute = getLabel("lblRoute");
			HFLabelWidget lblName2 = getLabel("lblName2");
			HFImageWidget imgDriving = getImage("imgDriving");
			if (lblDriving != null && lblRoute != null && lblName2 != null) {

				lblDriving.setText(cldShareRoute.getRouteType());
				lblRoute.setText(cldShareRoute.getStartName());
				lblName2.setText(cldShareRoute.getDesName());
			}
			// The route type is compared with the localized drive, bus and walk strings. If none
			// match, imgDriving keeps its current drawable.
			String routeType = cldShareRoute.getRouteType();
			CldLog.p("CldModeF2routeType---" + routeType);
			if (routeType.equals(ROUTE_PIVATE)) {
				// The drive icon has a separate drawable id in truck mode.
				if (CldModeUtils.isTruckCarMode()) {
					CldModeUtils.setWidgetDrawable(imgDriving, 74190);
				} else {
					CldModeUtils.setWidgetDrawable(imgDriving, 45470);
				}

			} else if (routeType.equals(ROUTE_PUBLIC)) {
				CldModeUtils.setWidgetDrawable(imgDriving, 45500);
			} else if (routeType.equals(ROUTE_FOOT)) {
				CldModeUtils.setWidgetDrawable(imgDriving, 45480);
			}

			if (mImage_qr1 != null && isSetQR) {
				// 修改二维码
				String url = CldShareUtil.shareShortUrl;
				if (TextUtils.isEmpty(url)) {
					// 短链接初始时未获取
					url = CldShareContentMgr.getCldShareRouteUrl(cldShareRoute);
				}
				final Bitmap mBmp;
				if (isVertival) {
					// A null bound gives a size argument of 0, as in the place branch.
					HFWidgetBound imgBound = (mImage_qr1 == null) ? null : mImage_qr1.getBound();
					mBmp = CldShareUtil.createQRBitmap(url, (imgBound == null) ? 0 : imgBound.getWidth());
				} else {
					mBmp = CldShareUtil.createQRBitmap(url);
				}

				if (mBmp != null) {
					mImage_qr1.setImageDrawable(new BitmapDrawable(mBmp));
				}

			}
			CldLog.p("CldModeF2" + cldShareRoute.getRouteType() + "--" + cldShareRoute.getStartName() + "--" + cldShareRoute.getDesName());
		}
	}

	/***
	 * 根据widget id选择分享途径 发送分享消息
	 * 
	 * @param widgetId
	 */
	private void sendShare(final int widgetId) {
		// Called with false before any channel is dispatched.
		CldModeUtils.enableChangeOration(this, false);
		switch (widgetId) {
		// The first group of cases shares cldSharePos. The cases with a "1" suffix share
		// cldShareRoute.
		case WIDGET_ID_BTN_CAR: // 我的车
			CldShareUtil.sharePoi2Car(cldSharePos);
			CldNvStatistics.onEvent("eShare_Event", "eShare_MyCarValue");
			break;
		case WIDGET_ID_BTN_SMS: // 短信
			// The SMS goes out with an empty recipient and content built with argument 3.
			String mobile = "";
			String content = CldShareContentMgr.getCldPoiContent(cldSharePos, 3);
			CldShareUtil.sendSystemSMS(mobile, content);
			CldNvStatistics.onEvent("eShare_Event", "eShare_SMSValue");
			break;
		case WIDGET_ID_BTN_KCode: // K友
			CldShareUtil.sharePoi2KFriend(cldSharePos);
			CldNvStatistics.onEvent("eShare_Event", "eShare_KFriendValue");
			CldStatisticUtils.statisticKUShare();
			break;
		case WIDGET_ID_BTN_WX: // 微信好友
			// The second argument selects the media target: 0 for WeChat friends, 1 for Moments, 2
			// for Weibo, matching the case labels.
			CldShareUtil.sendPosMedia(cldSharePos, 0);
			CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
			break;
		case WIDGET_ID_BTN_CIRCLE: // 朋友圈
			CldShareUtil.sendPosMedia(cldSharePos, 1);
			CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
			break;
		case WIDGET_ID_BTN_SINA: // 新浪微博
			CldShareUtil.sendPosMedia(cldSharePos, 2);
			CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
			break;
		// Route SMS, built the same way as the place SMS but from the route content.
		case WIDGET_ID_BTN_SMS1: // 短信
			String mobile1 = "";
			String content1 = CldShareContentMgr.getCldRouteContent(cldShareRoute, 3);
			CldShareUtil.sendSystemSMS(mobile1, content1);
			CldNvStatistics.onEvent("eShare_Event", "eShare_SMSValue");
			break;
		case WIDGET_ID_BTN_WX1: // 微信好友
			CldShareUtil.sendRouteMedia(cldShareRoute, 0);
			CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
			break;
		case WIDGET_ID_BTN_CIRCLE1: // 朋友圈
			CldShareUtil.sendRouteMedia(cldShareRoute, 1);
			CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
			break;
		case WIDGET_ID_BTN_SINA1: // 新浪微博
			CldShareUtil.sendRouteMedia(cldShareRoute, 2);
			CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
			break;
		default:
			break;
		}
	}

	/**
	 * 把长链接转化为短链接
	 */
	private void setShareShortUrl() {
		// Stays empty when the share kind or its data is missing, and the empty string is still
		// passed on.
		String longUrl = "";
		if (getShareCode() == SHARE_CODE_POS && cldSharePos != null) {
			longUrl = CldShareContentMgr.getCldSharePoiUrl(cldSharePos); // 地点的长链接
		} else if (getShareCode() == SHARE_CODE_ROUTE && cldShareRoute != null) {
			longUrl = CldShareContentMgr.getCldShareRouteUrl(cldShareRoute); // 路线的长链接
		}
		CldShareUtil.getCldShortShareUrl(longUrl);
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			final int id = sender.getId();
			// Tapping the grey backdrop returns without clearing mShareHandler.
			if (id == WIDGET_ID_IMG_ASHES) {
				HFModesManager.returnMode();
			} else if (id == WIDGET_ID_BTN_CANCEL) {
				// The pending share runnable and the progress dialog are cleared before leaving,
				// so a share does not fire after the sheet closes.
				mShareHandler.removeCallbacksAndMessages(null);
				CldProgress.cancelProgress();
				HFModesManager.returnMode(4);
			} else if (id == WIDGET_ID_BTN_CANCEL1) { // 竖屏取消按钮
				mShareHandler.removeCallbacksAndMessages(null);
				CldProgress.cancelProgress();
				HFModesManager.returnMode(4);
			} else if (id == WIDGET_ID_BTN_SMS1 || id == WIDGET_ID_BTN_SMS) {
				/**
				 * 这里会弹出系统短信的界面
				 */
				setSendSahrMenu(id);

			} else if (!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			} else {
				setSendSahrMenu(id);
			}
		}
	}

	/**
	 * 发送分享
	 * 
	 * @param id
	 */
	private void setSendSahrMenu(final int id) {
		// Does nothing while isCloseSendMsg is true.
		if (!isCloseSendMsg) {
			// 显示进度框，延迟后发送分享
			CldProgress.showProgress(getString(R.string.share_loading), mProgressListener);
			// After 1000 ms the runnable closes the progress dialog and calls sendShare with the
			// captured widget id.
			mShareHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							CldProgress.cancelProgress();
							sendShare(id);
						}
					}, 1000);
		}

	}

	/**
	 * Cancelling the progress dialog also removes the pending share runnable.
	 */
	private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

		@Override
		public void onCancel() {
			mShareHandler.removeCallbacksAndMessages(null);
			CldProgress.cancelProgress();
		}
	};

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case MSG_ID_LONGURL_TO_SHORTURL:
				setShareShortUrl();
				break;
			// Success answer to the short-link request.
			case CldModeUtils.CLDMessageId.MSG_ID_GET_SHORTURL_SUCCESS:
				// 刷新数据并显示二维码
				CldProgress.cancelProgress();
				// Passing true makes initDatas draw the QR code, now from shareShortUrl.
				initDatas(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_LIST_ANIMATION:
				// Brings the backdrop back after the delayed message posted on enter.
				getImage("imgAshes").setVisible(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// The backdrop is hidden at the start of every transition. On enter it is shown again by a
		// message 500 ms later, so it appears after the slide rather than during it.
		getImage("imgAshes").setVisible(false);
		if (enter) {
			sendMessageDelayed(this, CldModeUtils.CLDMessageId.MSG_ID_LIST_ANIMATION, 0, 0, 500);
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

}
