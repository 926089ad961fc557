/*
 * Bridges a WebView page to the navigation app. doWebMapAction takes URL-encoded JSON plus an
 * action code and dispatches it: map positioning goes out as a Handler message, phone numbers are
 * parsed and dialed, login and mobile binding go to registered listeners, shares get their image
 * fetched first, and statistics codes are mapped to names. A canJS flag, guarded by mObjForLockJS
 * and switched by useLock, lets the bridge drop alternate calls. getLocation answers the page
 * synchronously with map-center and position JSON. The static phone helpers work without an
 * instance.
 */
package com.belbetra.cm.ui.webbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CldJavaScriptInterface {

	private Context mContext;
	/**
	 * Receives message what 0 (position on map, from locateToMap) and MSG_SHOW_TOAST (from
	 * showToast), so UI work runs on the handler's thread.
	 */
	private Handler mHandler;
	private static final String TAG = CldJavaScriptInterface.class.getSimpleName();

	/**
	 * When true, doWebMapAction consults and toggles canJS. When false, every call is processed.
	 */
	private boolean useLock = true;

	/**
	 * While useLock is on, a call that finds this false is dropped and sets it back to true. A
	 * call that finds it true proceeds and clears it. With nothing else touching the flag, calls
	 * therefore alternate processed, dropped, processed.
	 */
	private boolean canJS = true;

	private Object mObjForLockJS = new Object();

	public CldJavaScriptInterface(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public interface OnLoginListener {
		public abstract void doLogin(JSONObject json);
	}

	public interface OnBindMobileListener {
		public abstract void doBindMobile(JSONObject json);
	}

	private OnLoginListener onloginListener;
	private OnBindMobileListener onBindMobileListener;

	public OnLoginListener getOnloginListener() {
		return onloginListener;
	}

	public void setOnloginListener(OnLoginListener onloginListener) {
		this.onloginListener = onloginListener;
	}
	
	public OnBindMobileListener getOnBindMobileListener() {
        return onBindMobileListener;
    }

    public void setOnBindMobileListener(OnBindMobileListener onBindMobileListener) {
        this.onBindMobileListener = onBindMobileListener;
    }
    
    /**
	 * 
	 * @param json 参数，定位时：
	 * x: "1234567",// 坐标x y: "1234567",// 坐标y t: "ttt\ttt",// 地名，如果前后是【】或[]形式则只取括号内的文字，例如：【南京市】
	 * @param actionType 0-定位；1-网页拨打电话；2-显示公告；101-登录请求；102-分享给朋友；103-分享；104-统计；105-绑定手机
	 */
	@JavascriptInterface
	public void doWebMapAction(String json, int actionType) {
		CldLog.d("doWebMapAction", "doWebMapAction");
		// An empty payload only posts a toast. If URL decoding throws IllegalArgumentException,
		// the caught exception leaves json as received.
		if (TextUtils.isEmpty(json)) {
			showToast("参数错误");
			return;
		} else {
			try {
				json = URLDecoder.decode(json, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
		}
		// A leading byte-order mark would make the JSONObject constructor fail, so it is removed
		// first.
		if(json.startsWith("\ufeff")){
			json=json.substring(1);
		}

		synchronized (mObjForLockJS) {
			Log.d(TAG, "doWebMapAction: canJS : " + canJS);
			if (useLock) {
				if (!canJS) {
					canJS = true;
					return;
				}
				canJS = false;
			}
		}
		CldLog.d("doWebMapAction: " + json + ", action :" + actionType);
		// getString throws JSONException for a missing key. The empty catch at the end then
		// silently abandons the whole action.
		try {
			JSONObject jsonObject = new JSONObject(json);
			switch (actionType) {
				case 0:
					String poix = jsonObject.getString("x");
					String poiy = jsonObject.getString("y");
					String name = jsonObject.getString("t");
					int rightIdx = -1;
					// Keeps only the bracketed text. For "【南京市】路口", indexOf("】") is 4, and
					// substring(1, 4) gives "南京市". Without a closing bracket, rightIdx stays -1
					// and the name is kept whole.
					if (name.startsWith("【")) {
						rightIdx = name.indexOf("】");
					} else if (name.startsWith("[")) {
						rightIdx = name.indexOf("]");
					}
					if (rightIdx != -1) {
						name = name.substring(1, rightIdx);
					}
					locateToMap(CldNumber.parseLong(poix), CldNumber.parseLong(poiy), name);
					break;
				case 1:
					String phones = jsonObject.getString("tel");
					makePhoneCalls(mContext, phones);
					break;
				case 2:
					// 显示公告：只读取参数，不做显示
					jsonObject.getString("content");
					jsonObject.getString("url");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
					break;
				case 101:
					if (onloginListener != null) {
						onloginListener.doLogin(jsonObject);
					}
					break;
				case 102:
					CldLog.d(TAG, "share to friend");
					// Cases 102 and 103 fill the bean identically and differ only in the
					// constructor argument, 0 here and 1 below. The share is sent from the image
					// callback, so it goes out only if getShareImg delivers a bitmap.
					final CldShareBean share = new CldShareBean(0);
					share.setUrl(jsonObject.getString("url"));
					share.setTitle(jsonObject.getString("title"));
					share.setText(jsonObject.getString("desc"));
					String imgUrl = jsonObject.getString("img_url");
					CldLog.i(TAG, "imgUrl = " + imgUrl);
					getShareImg(imgUrl, R.string.popularize_loading_share_img, new ImageLoadListener() {
						@Override
						public void onLoadDrawable(Bitmap bmp) {
							share.setBmp(bmp);
							CldShareUtil.sendWebMediaShare(share);
						}
					});
					break;
				case 103:
					final CldShareBean share2 = new CldShareBean(1);
					share2.setUrl(jsonObject.getString("url"));
					share2.setTitle(jsonObject.getString("title"));
					share2.setText(jsonObject.getString("desc"));
					String imgUrl2 = jsonObject.getString("img_url");
					CldLog.i(TAG, "imgUrl = " + imgUrl2);
					getShareImg(imgUrl2, R.string.popularize_loading_share_img, new ImageLoadListener() {
						@Override
						public void onLoadDrawable(Bitmap bmp) {
							share2.setBmp(bmp);
							CldShareUtil.sendWebMediaShare(share2);
						}
					});
					break;
				case 104:
					String event = jsonObject.getString("event");
					String value = jsonObject.getString("value");
					// Numeric codes are replaced by names from the lookup tables. Unknown codes
					// return null and the raw strings are kept. For example, event "102" with
					// value "5123" becomes "eActivity_Get_Button" and "eAct_PageGetPrize".
					String id = getEventId(CldNumber.parseInt(event));
					if (!TextUtils.isEmpty(id)) {
						event = id;
					}
					String label = getEventLabel(CldNumber.parseInt(value));
					if (!TextUtils.isEmpty(label)) {
						value = label;
					}
					isShareActivity(value);
					boolean bRet = CldNvStatistics.onEvent(event, value);
					CldLog.d("Statistics", "eventId = " + event + ", eventLabel = " + value + ", ret: " + bRet);
					// onEventEx is the fallback when onEvent reports the event was not recorded.
					if (!bRet) {
						CldNvStatistics.onEventEx(event, value);
					}
					break;
				case 105:
					if (onBindMobileListener != null) {
						onBindMobileListener.doBindMobile(jsonObject);
					}
					break;
				default:
					break;
			}
		} catch (Exception ex) {
		}
	}

	private void getShareImg(String imgUrl, int loadResId, final ImageLoadListener callback) {
		CldModeUtils.logToFile("getShareImg 1", "fenxianglog");
		String md5file = imgUrl.substring(imgUrl.indexOf("://") + 3).replaceAll("://|/", "_");
		final String path = new StringBuilder(mContext.getExternalCacheDir().getAbsolutePath()).append(File.separator)
				.append(md5file).toString();
		File file = new File(path);
		// A cached file is decoded and delivered synchronously, with no network access.
		if (file.exists()) {
			CldModeUtils.logToFile("getShareImg 2", "fenxianglog");
			if (callback != null) {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				callback.onLoadDrawable(bmp);
			}

		} else {
			CldModeUtils.logToFile("getShareImg 3", "fenxianglog");
			// Fetches over HTTP on the calling thread before any fallback downloader is tried.
			Bitmap bmp = getBitmapFromURl(imgUrl);
			try {
				// 未取到图片时不写缓存，交由下载器重试
				if (bmp != null) {
					FileOutputStream out = new FileOutputStream(new File(path));
					boolean saved = false;
					try {
						// PNG is lossless, so the quality value 90 is ignored.
						bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
						saved = true;
					} finally {
						out.close();
						// Removes a partly written file so the exists check below does not decode
						// a broken image.
						if (!saved) {
							new File(path).delete();
						}
					}
					Log.i(TAG, "已经保存");
					CldModeUtils.logToFile("getShareImg 4", "fenxianglog");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached both after a fresh save and when the fetch returned null. Only the latter
			// leaves no file, which sends control to the downloader.
			if (new File(path).exists()) {
				CldModeUtils.logToFile("getShareImg 5", "fenxianglog");
				if (callback != null) {
					Bitmap bmpTemp = BitmapFactory.decodeFile(path);
					callback.onLoadDrawable(bmpTemp);
				}
				CldModeUtils.logToFile("getShareImg 6", "fenxianglog");
			} else {
				CldModeUtils.logToFile("getShareImg 7", "fenxianglog");

				final CldFileDownloader fdl = new CldFileDownloader();
				// The progress dialog's cancel stops the downloader. That triggers onCancel below,
				// which delivers no bitmap, so the pending share is not sent.
				CldProgress.showProgress(mContext, loadResId, new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						fdl.stop();
					}
				});
				fdl.downloadFile(imgUrl, path, false, new ICldFileDownloadCallBack() {

					@Override
					public void onConnecting(boolean success, String contentType) {

					}

					@Override
					public void updateProgress(long updatedSize, long totalSize, long usedTimeInSec) {

					}

					@Override
					public void onSuccess(long totalSize, long usedTimeInSec) {
						CldLog.w(TAG, "load image succeed");
						CldProgress.cancelProgress();
						if (callback != null) {
							Bitmap bmp = BitmapFactory.decodeFile(path);
							callback.onLoadDrawable(bmp);
						}
					}

					@Override
					public void onFailure(String errorInfo) {
						CldLog.w(TAG, "load image failed ：" + errorInfo);
						CldProgress.cancelProgress();
						if (callback != null) {
							// On download failure the app icon is delivered instead, so the share
							// still goes out with a generic image.
							Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
									R.drawable.app_icon);
							callback.onLoadDrawable(bmp);
						}
					}

					@Override
					public void onCancel() {
						CldLog.w(TAG, "load image canceled");
						CldProgress.cancelProgress();
					}
				});
			}
		}
	}

	/**
	 * Receives the bitmap for a share. It may be called synchronously or later from the
	 * downloader's callbacks.
	 */
	interface ImageLoadListener {
		public void onLoadDrawable(Bitmap bmp);
	}

	/**
	 * Returns null for a malformed URL, for an IOException during connect or read, or when the
	 * stream cannot be decoded as an image.
	 */
	private Bitmap getBitmapFromURl(String imgUrl) {
		URL url = null;
		Bitmap bmp = null;
		try {
			url = new URL(imgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Static, so it is shared across all bridge instances. It is set by isShareActivity and never
	 * cleared in this class.
	 */
	public static boolean isLoginAccount = false;
	
	public void isShareActivity(String value) {
		if (!TextUtils.isEmpty(value)) {
			// Matches the label that getEventLabel produces for code 5123.
			if ("eAct_PageGetPrize".equals(value)) {
				isLoginAccount = true;
			}
		}
		
	}

	/**
	 * 返回地图中心点及定位经纬度的JSON串
	 */
	@JavascriptInterface
	public String getLocation() {
		// errCode is -1 when either map-center coordinate is negative. The JSON is still returned.
		int errCode = 0;
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, wPoint);
		if (wPoint.x < 0L || wPoint.y < 0L) {
			errCode = -1;
		}
		// A located position, pos[0] longitude and pos[1] latitude, takes precedence over the map
		// center.
		double[] pos = CldLocator.getLocationPos();
		double longitude;
		double latitude;
		if (pos != null) {
			longitude = pos[0];
			latitude = pos[1];
		} else {
			// 无定位时用地图中心点换算
			longitude = wPoint.x / 3600000.0;
			latitude = wPoint.y / 3600000.0;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("errCode", errCode);
			result.put("x", wPoint.x);
			result.put("y", wPoint.y);
			// The accuracy is a constant string and is not measured.
			result.put("accuracy", "50");
			result.put("longitude", longitude);
			result.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	public void locateToMap(long x, long y, String name) {
		// getData() creates the Bundle on demand. The handler reads keys "x", "y" and "name" for
		// what 0.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.getData().putLong("x", x);
		msg.getData().putLong("y", y);
		msg.getData().putString("name", name);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 统计事件编号转为事件ID，未知编号返回null
	 */
	private String getEventId(int eventId) {
		// Returns null for any code not listed, which doWebMapAction treats as "keep the raw
		// value".
		String e = null;
		switch (eventId) {
			case 100:
				e = "eActivity_Event";
				break;
			case 101:
				e = "eActivity_Lottery_Button";
				break;
			case 102:
				e = "eActivity_Get_Button";
				break;
			case 103:
				e = "eActivity_Share_Button";
				break;
			case 104:
				e = "eActivity_Lottery_Event";
				break;
			case 105:
				e = "eActivity_Prize_Event";
				break;
			case 127:
				e = "eActivity4_HomePage_Event";
				break;
			case 128:
				e = "eActivity4_Page_Event";
				break;
			case 126:
				e = "eActivity4_Button_Event";
				break;
			default:
				break;
		}
		return e;
	}

	/**
	 * Same contract as getEventId: unlisted codes give null.
	 */
	private String getEventLabel(int eventLabel) {
		String e = null;
		switch (eventLabel) {
			case 5001:
				e = "eAct_Banner";
				break;
			case 5002:
				e = "eAct_Navi_End";
				break;
			case 5003:
				e = "eAct_HistoryBtn";
				break;
			case 5004:
				e = "eAct_PushClick";
				break;
			case 5005:
				e = "eAct_MsgBoxClick";
				break;
			case 5006:
				e = "eAct_IndexPage";
				break;
			case 5007:
				e = "eAct_HistoryFloat";
				break;
			case 5008:
				e = "eAct_NearBanner";
				break;
			case 5009:
				e = "eAct_HomeTips";
				break;
			case 5101:
				e = "eAct_LotteryBanner";
				break;
			case 5102:
				e = "eAct_LotteryNaviEnd";
				break;
			case 5103:
				e = "eAct_LotteryPush";
				break;
			case 5104:
				e = "eAct_LotteryMsgBox";
				break;
			case 5105:
				e = "eAct_LotteryShare";
				break;
			case 5106:
				e = "eAct_LotteryNearBanner";
				break;
			case 5107:
				e = "eAct_LotteryTips";
				break;
			case 5111:
				e = "eAct_BtnHomeShare";
				break;
			case 5112:
				e = "eAct_BtnAllotShare";
				break;
			case 5113:
				e = "eAct_BtnWinShare";
				break;
			case 5114:
				e = "eAct_BtnPartIn";
				break;
			case 5115:
				e = "eAct_BtnGetPrize";
				break;
			case 5116:
				e = "eAct_BtnActivePrize";
				break;
			case 5121:
				e = "eAct_PageInputNO";
				break;
			case 5122:
				e = "eAct_PageAllotPrize";
				break;
			case 5123:
				e = "eAct_PageGetPrize";
				break;
			case 5201:
				e = "eAct_ShareIndex";
				break;
			case 5202:
				e = "eAct_SharePrize";
				break;
			case 5203:
				e = "eAct_ShareHistory";
				break;
			case 5204:
				e = "eAct_ShareClint";
				break;
			default:
				break;
		}

		return e;
	}

	public static final int MSG_SHOW_TOAST = 1000;

	public void showToast(String msg) {
		// The text travels as the message obj, so the handler's thread shows the toast rather than
		// the JavaScript bridge thread.
		mHandler.obtainMessage(MSG_SHOW_TOAST, msg).sendToTarget();
	}

	@JavascriptInterface
	public static void shareIntentCall(String str) {
		// Only a positive share type is acted on. The string is stored as app intent data with
		// start type 1 and then handed to CldIntentShare with the current mode.
		int shareResult = CldShareParse.getShareType(str);
		if (shareResult > 0) {
			CldNaviCtx.setAppIntentData(str);
			CldNaviCtx.setAppStartType(1);

			HPSysEnv mSysEnv = CldNvBaseEnv.getHpSysEnv();
			HFModeFragment mMode = (HFModeFragment) HFModesManager.getCurrentMode();

			CldIntentShare.intentCall(mSysEnv, CldNaviCtx.getAppIntentData(), mMode);
		}
	}

	public static void makeAPhoneCall(Context c, String tel) {
		try {
			Log.d(TAG, "makeAPhoneCall: " + tel);
			if (tel.trim().length() == 0) {
				Toast.makeText(c, "电话号码是空的", Toast.LENGTH_SHORT).show();
			} else {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. A null tel throws inside the try and is only logged.
				Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
				c.startActivity(myIntentDial);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void makePhoneCalls(final Context context, String telephone) {
		String[] tels = null;
		if (TextUtils.isEmpty(telephone)) {
			Toast.makeText(context, "没有电话", Toast.LENGTH_SHORT).show();
			return;
		}

		// Falls back to the raw text as a single entry when parsing finds no digits.
		tels = parsePhoneNumbers(telephone);

		if (tels == null) {
			tels = new String[] { telephone };
		}
		String regionNum = null;
		// An entry containing "-" records its prefix as regionNum and loses its dashes. Later
		// dashless entries get the most recent prefix prepended. For example, ["025-8888", "6666"]
		// becomes ["0258888", "0256666"].
		for (int i = 0; i < tels.length; i++) {
			int idx = tels[i].indexOf("-");
			if (idx != -1)
				regionNum = tels[i].substring(0, idx);
			if (tels[i].contains("-")) {
				tels[i] = tels[i].replaceAll("-", "");
			} else {
				if (regionNum != null) {
					tels[i] = regionNum + tels[i];
				}
			}
		}
		// One number is dialed directly. Several are offered in a cancelable picker, and a tap
		// dials the chosen entry.
		if (tels.length == 1) {
			makeAPhoneCall(context, tels[0]);
		} else if (tels.length > 1) {
			final String[] tels_ = tels;
			AlertDialog mSelectTelDlg = new AlertDialog.Builder(context).setCancelable(true).setTitle("请选择要拨打的电话")
					.setItems(tels_, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "which: " + which);
							makeAPhoneCall(context, tels_[which]);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Log.d(TAG, "dlg onCancel");
						}
					}).create();
			mSelectTelDlg.show();
		}
	}

	//电话号码解析,一段文字串，电话有可能分为多条连成字符串，或单独拨号
	public static String[] parsePhoneNumbers(String string) {
		String regionNumber = null;
		// Parentheses are removed first, so the optional "\(?" and "\)?" in both patterns never
		// match anything.
		String str = string.replaceAll("\\(|\\)", "");
		// Finds the area code: the first run of 1–5 digits that starts the text or follows a
		// non-digit and is followed by dashes and more digits. Only the first such run is kept.
		Pattern pattern = Pattern.compile("(?<=^|\\D)\\(?(\\d{1,5})\\)?(?=\\-+\\d+)");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			regionNumber = matcher.group(1);
			if (!TextUtils.isEmpty(regionNumber)) {
				System.out.println("find region : " + regionNumber);
				break;
			}
		}
		// Matches either a dashed number such as "025-84650000" or a standalone digit run. The
		// lookarounds stop matches from starting or ending inside another number.
		pattern = Pattern
				.compile("(?<!\\d|\\-)\\(?\\d{1,5}\\)?(\\-+\\d+)+(?!\\d|\\-)|(?<!\\d|\\-)\\d+(?!\\d|\\-)");
		matcher = pattern.matcher(str);
		List<String> phoneNums = new ArrayList<String>();
		while (matcher.find()) {
			String s = matcher.group(0);
			if (s != null && s.trim().length() > 0) {
				if (s.contains("-")) {
					s = s.replaceAll("-", "");
				} else {
					// Plain runs get the area code prepended unless they are 11 characters long.
					// For example, "025-84650000/84651111 13900000000" yields "02584650000",
					// "02584651111" and "13900000000".
					if (!TextUtils.isEmpty(regionNumber) && !(s.trim().length() == 11)) {
						s = regionNumber + s;
					}
				}
				phoneNums.add(s);
			}
		}

		// Returns null, not an empty array, when nothing matched. makePhoneCalls relies on that to
		// fall back to the raw text.
		String[] phones = null;
		if (phoneNums.size() > 0) {
			phones = new String[phoneNums.size()];
			phones = phoneNums.toArray(phones);

		} else {
			System.out.println("no phone number!");
		}
		return phones;
	}

	/**
	 * Exposes the monitor that doWebMapAction holds while checking canJS, so a host resetting the
	 * flag can synchronize on the same object.
	 */
	public Object getJSLock() {
		return mObjForLockJS;
	}

	public boolean isUseLock() {
		return useLock;
	}

	public void setUseLock(boolean b) {
		this.useLock = b;
	}

	public boolean isCanJS() {
		return canJS;
	}

	/**
	 * Not synchronized itself. A caller racing doWebMapAction should hold getJSLock() while
	 * setting the flag.
	 */
	public void setCanJS(boolean b) {
		this.canJS = b;
	}

}
