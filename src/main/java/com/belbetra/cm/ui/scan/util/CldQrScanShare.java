package com.belbetra.cm.ui.scan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.cm.ui.scan.mode.CldModeM91;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.share.CldPOIQRBean;
import com.belbetra.cm.util.share.CldPositionBean;
import com.belbetra.cm.util.share.CldShareCallbackListener;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.zxing.decoding.CaptureActivityListener;

import hmi.packages.HPDefine.HPWPoint;

/**
 * Acts on a decoded QR code by its kind: the scanner closes and the program goes on with the
 * place, route, search, page, login or Bluetooth link the code holds.
 */
public class CldQrScanShare {

	/**
	 * Shows a shared place on the map; false when its coordinates cannot be used. The portrait
	 * home A shows it (message 2124) once it is back in front: the map activity under the scanner
	 * (or under the web page, CldWebBrowser) makes the return, and gets the message, when it resumes.
	 */
	public static boolean QRLocation(Activity act, CldPositionBean pos) {
		HPWPoint point = CldShareParse.Postion2Point(pos);
		if (point == null)
			return false;
		pos.setPoint(point);
		act.finish();
		if (CldModeUtils.isPortraitScreen()) {
			HFModesManager.returnToMode("A");
			HFModesManager.sendMessage2TargetMode(CldModeUtils.CLDMessageId.MSG_ID_M9_QR_SEARCH_LOCATION, pos, "A");
			return true;
		}
		HFModesManager.returnToMode("A0");
		new CldShareCallbackListener(CldNvBaseEnv.getHpSysEnv(), (HFModeFragment) HFModesManager.getCurrentMode())
				.parseGeoCallBack(pos);
		return true;
	}

	/** Opens the version page the code points to. */
	public static void QRUpgrade(Activity act, String url) {
		act.finish();
		CldModeUtils.enterWebBrowse(act, url, act.getString(R.string.scan_QR_upgrade));
	}

	/** Searches the shared place name; tells the user when the code holds none. */
	public static void QRSearchPOI(Activity act, String data) {
		CldProgress.cancelProgress();
		CldPOIQRBean bean = CldShareParse.parseCldSearchPOIShare(data);
		if (bean == null || TextUtils.isEmpty(bean.getSearchPOIname())) {
			Toast.makeText(act, R.string.scan_POI_search_none, Toast.LENGTH_SHORT).show();
			restart(act);
			return;
		}
		act.finish();
		Intent intent = new Intent(act, CldNaviCtx.getClass("S1"));
		intent.putExtra("searchContent", bean.getSearchPOIname());
		intent.putExtra("searchType", 0);
		HFModesManager.createMode(intent, 0);
	}

	/**
	 * Hands a shared route to the screen that opened the scanner (message 2125, see
	 * startPlanRoute); false when the code holds no readable route.
	 */
	public static boolean QRPlanRoute(Activity act, String data) {
		int type = CldShareParse.getShareType(data);
		if ((type == 5 || type == 13) && CldShareParse.parseHTTPLocation(data) == null)
			return false;
		act.finish();
		HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_M9_QR_PALN_ROUTE, data, null);
		return true;
	}

	/** Plans the route of a scanned route code through the share dispatcher. */
	public static void startPlanRoute(Context context, String data) {
		CldNaviCtx.setAppIntentData(data);
		CldIntentShare.intentCall(CldNvBaseEnv.getHpSysEnv(), data, (HFModeFragment) HFModesManager.getCurrentMode());
	}

	/** Scan login: asks a signed-out user to sign in first, then confirms on M91. */
	public static void QrLogin(final Activity act, final String data) {
		if (CldKAccountUtil.getInstance().isLogined()) {
			act.finish();
			openLogin(data);
			return;
		}
		CldPromptDialog.createPromptDialog(act, R.string.scan_dialog_QR_login_title, R.string.scan_dialog_QR_login_content,
				R.string.scan_dialog_QR_login_login_btn, R.string.scan_dialog_cancel, new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						act.finish();
						CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
							@Override
							public void onLoginResult(int errCode) {
								HFModesManager.returnMode();
								if (errCode == 0)
									openLogin(data);
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}
						});
					}

					@Override
					public void onCancel() {
						restart(act);
					}
				});
	}

	private static void openLogin(String data) {
		Intent intent = new Intent(HFModesManager.getContext(), CldModeM91.class);
		intent.putExtra(CldModeM91.EXTRA_QR_DATA, data);
		HFModesManager.createMode(intent);
	}

	/** Opens the Bluetooth screen (C6), which turns Bluetooth on; the user picks the device there. */
	public static void QrBTService(Activity act, String data) {
		act.finish();
		Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeC6.class);
		intent.putExtra("AutoStartBT", true);
		HFModesManager.createMode(intent);
	}

	/** A code of no known kind: a web address may be opened, other text is only shown. */
	public static void QrUnknow(final Activity act, final String data) {
		final boolean isUrl = data.startsWith("http://") || data.startsWith("https://");
		CldPromptDialog.createPromptDialog(act, act.getString(R.string.scan_dialog_unknow_Qr), data,
				act.getString(isUrl ? R.string.scan_dialog_open : R.string.scan_dialog_sure),
				isUrl ? act.getString(R.string.scan_dialog_cancel) : null, new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						if (isUrl) {
							act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
						} else {
							restart(act);
						}
					}

					@Override
					public void onCancel() {
						restart(act);
					}
				});
	}

	private static void restart(Activity act) {
		if (act instanceof CaptureActivityListener && ((CaptureActivityListener) act).getHandler() != null)
			((CaptureActivityListener) act).getHandler().restartPreviewAndDecode();
	}
}
