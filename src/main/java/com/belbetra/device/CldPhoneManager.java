/*
 * Collects device and telephony facts for the rest of the app, keeping them in static, lazily
 * filled fields. init must run first: it caches the TelephonyManager, the WindowManager, the
 * display metrics and a first IMEI attempt. Later calls such as getScreenWidth, getSystemInfo and
 * getPhoneNumber read those fields without their own null checks. getImei layers an optional
 * replacement provider, the cached IMEI and several hardware fallbacks, while the carrier and cell
 * methods return "unknown" or 0 when the telephony manager is absent or a query fails. The
 * byte-buffer variants copy ASCII strings or packed integers into caller arrays.
 */
package com.belbetra.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.belbetra.base.CldBase;
import com.belbetra.utils.CldSerializer;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class CldPhoneManager {
	private static TelephonyManager mTelephonyManager = null;
	private static WindowManager windowManager = null;
	/**
	 * Cached device identifier; the value "unknown" marks a failed lookup and makes getImei try
	 * again.
	 */
	private static String mImeiNum = null;
	private static DisplayMetrics displayMetrics = null;
	public static final int PROVIDER_UNKNOWN = 0;
	public static final int PROVIDER_CHINAMOBILE = 1;
	public static final int PROVIDER_CHINAUNICOM = 2;
	public static final int PROVIDER_CHINATELECOM = 3;

	/**
	 * Optional override that getImei consults first, set through setReplaceFunc.
	 */
	private static IReplaceFunc mReplanceFunc;

	/**
	 * 初始化
	 * @Title: CldPhoneManager.java
	 * @return void
	 */
	public static void init() {
		// A non-null manager means init already ran, so repeat calls leave every cached field
		// untouched.
		if (mTelephonyManager != null) {
			return; // has init
		}

		Context ctx = CldBase.getAppContext();
		mTelephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);

		try {
			// getDeviceId can throw, for example a SecurityException without phone-state
			// permission, and the marker value lets getImei retry later.
			mImeiNum = mTelephonyManager.getDeviceId();
		} catch (Exception e) {
			mImeiNum = "unknown";
		}

		displayMetrics = ctx.getResources().getDisplayMetrics();
	}

	public static boolean getImei(byte[] buffer) {
		boolean result = true;
		try {
			// At most buffer.length - 1 bytes are copied, so the last byte of the buffer is never
			// written. A 15-character id fits whole in a 16-byte buffer but is cut to 9 bytes in a
			// 10-byte one, and a one-byte buffer gets nothing. Any exception, including one from a
			// null buffer, returns false.
			byte[] temp = getImei().getBytes("ASCII");
			int len = temp.length;
			if (buffer.length <= len) {
				len = buffer.length - 1;
			}
			if (len > 0) {
				System.arraycopy(temp, 0, buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 获取当前的Imei
	 * @Title: CldPhoneManager.java
	 * @return String
	 */
	public static String getImei() {
		Log.i("CLD","call get imei!");
		String res ;
		// A non-empty answer from the replacement provider wins outright and is not cached.
		if (mReplanceFunc != null) {
			res = mReplanceFunc.getImei();
			if (!TextUtils.isEmpty(res)) {
				return res;
			}
		}
		// Retries the system id only when the cache is empty or holds the failure marker.
		if (TextUtils.isEmpty(mImeiNum) || mImeiNum.equals("unknown")) {
			mTelephonyManager = (TelephonyManager) CldBase.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				mImeiNum = mTelephonyManager.getDeviceId();
				Log.i("CLD","get imei result: "+mImeiNum);
			} catch (Exception e) {
				mImeiNum = "unknown";
			}
		}
		// If the system lookup failed, the fallbacks are tried in this order: the storage card
		// serial, then the MAC address, then the Bluetooth address when the MAC is empty or equals
		// 00:00:00:00:00:00.
		if (TextUtils.isEmpty(mImeiNum) || mImeiNum.equals("unknown")) {
			CldPhoneStorage.MMCInfo mmc = CldPhoneStorage.getInstance()
					.getMMCInfo();
			if (mmc != null) {
				mImeiNum = mmc.serial;
			} else {
				try {
					mImeiNum = CldPhoneNet.getMacAddress();
					if (TextUtils.isEmpty(mImeiNum)
							|| mImeiNum.equals("00:00:00:00:00:00")) {
						mImeiNum = CldPhoneNet.getBluetoothAddress();
					}
					// Colons become 'Z', so AA:BB:CC turns into AAZBBZCC, and the fallback value
					// found is cached and returned.
					mImeiNum = mImeiNum.replace(":", "Z");
				} catch (Exception e) {
				}
			}
		} else {
			// A successfully read id only has its spaces stripped.
			mImeiNum = mImeiNum.replace(" ", "");
		}

		res = mImeiNum;
		return res;
	}

	/**
	 * 获取SIM卡运营商代码
	 */
	public static String getSimOperator() {
		String result = "unknown";
		if (mTelephonyManager != null)
			result = mTelephonyManager.getSimOperator();
		return result;
	}

	/**
	 * 根据SIM卡运营商代码获取服务提供商
	 */
	public static int getServiceProvider() {
		String operator = getSimOperator();
		int type = PROVIDER_UNKNOWN;

		// Reads the first five characters of the operator code, and later tests overwrite earlier
		// ones. Traced through the code: "46000", "46002" and "46007" give PROVIDER_CHINAMOBILE,
		// "46001" gives PROVIDER_CHINAUNICOM, and "46003" and "46099" give PROVIDER_CHINATELECOM.
		// Any code not starting with 460 stays PROVIDER_UNKNOWN.
		if (!TextUtils.isEmpty(operator)) {
			char[] szOperator = operator.toCharArray();

			if (szOperator[0] == '4' && szOperator[1] == '6'
					&& szOperator[2] == '0') {

				if (szOperator[3] == '0')

				{
					if ((szOperator[4] == '0') || (szOperator[4] == '2')) {
						type = PROVIDER_CHINAMOBILE;
					}

				}

				if ((szOperator[3] == '0' && szOperator[4] == '3')
						|| (szOperator[3] == '9' && szOperator[4] == '9')) {
					type = PROVIDER_CHINATELECOM;
				}

				if ((szOperator[3] == '0' && szOperator[4] == '1')) {
					type = PROVIDER_CHINAUNICOM;
				}

				if (szOperator[3] == '0' && szOperator[4] == '7') {
					type = PROVIDER_CHINAMOBILE;
				}
			}

		}

		return type;
	}
	/**
	 * 获取手机的IMSI号
	 */
	public static String getImsi() {
		try {
			// Exceptions from getSubscriberId are swallowed and reported as "unknown".
			return mTelephonyManager != null ? mTelephonyManager.getSubscriberId() :"unknown";
		} catch (Exception e) {

		}
		return "unknown";
	}
	
	public static String getPhoneModel() {
	    String spec = Build.MODEL;
        
        if (TextUtils.isEmpty(spec)) {
            spec = "unknown";
        }
        return spec;
    }

	public static boolean getSimSerialNumber(byte[] buffer) {
		boolean result = true;
		try {
			byte[] temp = getSimSerialNumber().getBytes("ASCII");
			System.arraycopy(temp, 0, buffer, 0, temp.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static String getSimSerialNumber() {
		String result = "unknown";
		String sn;
		if (mTelephonyManager != null) {
			sn = mTelephonyManager.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn)) {
				// An empty or null serial keeps "unknown"; otherwise spaces are stripped.
				result = sn.replace(" ", "");
			}
		}

		return result;
	}

	/**
	 * 获取当前操作系统的版本号
	 * @Title: CldPhoneManager.java
	 * @return String
	 */
	public static String getOSVersion() {
		String spec = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(spec)) {
			spec = "unknow";
		}
		return spec;
	}

	/**
	 * 获取当前的SDK版本号
	 * @Title: CldPhoneManager.java
	 * @return String
	 */
	public static String getSDKVersion() {
		String spec = "" + Build.VERSION.SDK_INT;
		if (TextUtils.isEmpty(spec)) {
			spec = "unknow";
		}
		return spec;
	}

	/**
	 * 获取屏幕的像素区域宽度
	 * @Title: CldPhoneManager.java
	 * @return int
	 */
	public static int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	/**
	 * 获取屏幕的像素区域的高度
	 * @Title: CldPhoneManager.java
	 * @return int
	 */
	public static int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	// 物理尺寸
	public static double getDisplaySize(Activity mActivity) {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height in inches are squared, the diagonal is taken and the result is rounded
		// to one decimal. For example, 1080x1920 pixels at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59,
		// which is returned as 4.6.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		DecimalFormat df = new DecimalFormat("#.0");
		return Double.parseDouble(df.format(screenInches));
	}

	/**
	 * 获取设备是否为pad
	 */
	public static boolean isTabletDevice(Context context) {
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();
		// Any device whose phone type is PHONE_TYPE_NONE, that is, one without a phone radio,
		// counts as a tablet.
		return type == TelephonyManager.PHONE_TYPE_NONE;
	}

	public static int getSimState() {
		int status = TelephonyManager.SIM_STATE_UNKNOWN;
		if (mTelephonyManager != null)
			status = mTelephonyManager.getSimState();
		return status;
	}

	public static boolean isSimReady() {
		int status = TelephonyManager.SIM_STATE_UNKNOWN;
		if (mTelephonyManager != null)
			status = mTelephonyManager.getSimState();
		return TelephonyManager.SIM_STATE_READY == status;
	}

	public static int getGsmCellid() {
		int cellId = 0;
		if (mTelephonyManager != null) {
			GsmCellLocation glc;
			try {
				// The cast assumes a GSM location; on a CDMA location the ClassCastException is
				// caught and 0 is returned.
				glc = (GsmCellLocation) mTelephonyManager.getCellLocation();
				if (glc != null) {
					cellId = glc.getCid();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cellId;
	}

	public static int getGsmLac() {
		int lac = 0;
		if (mTelephonyManager != null) {
			try {
				GsmCellLocation gLac = (GsmCellLocation) mTelephonyManager
						.getCellLocation();
				if (gLac != null) {
					lac = gLac.getLac();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return lac;
	}

	public static int getGsmNBCid() {
		int cid = 0;
		try {
			NeighboringCellInfo nbinfo = new NeighboringCellInfo();
			if (nbinfo != null) {
				cid = nbinfo.getCid();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cid;
	}

	public static int getGsmNBRssi() {
		int rssi = 0;
		try {
			NeighboringCellInfo nbinfo = new NeighboringCellInfo();
			if (nbinfo != null) {
				rssi = nbinfo.getRssi();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rssi;
	}

	/**
	 * 获得系统信息
	 * @Title: CldPhoneManager.java
	 * @param systemInfo
	 * @return int
	 */
	public static int getSystemInfo(byte[] systemInfo) {
		int res = 0;
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int sdkVersion = Build.VERSION.SDK_INT;
		// Needs at least 12 bytes for three 4-byte integers: width at offset 0, height at offset 4
		// and SDK level at offset 8. A shorter buffer is left unchanged and -1 is returned.
		if (systemInfo.length < 12) {
			res = -1;
		} else {
			CldSerializer.int2byte(width, systemInfo, 0);
			CldSerializer.int2byte(height, systemInfo, 4);
			CldSerializer.int2byte(sdkVersion, systemInfo, 8);
		}
		return res;
	}

	public static String getPhoneNumber() {
		return mTelephonyManager.getLine1Number();
	}

	/**
	 * 获取当前基站的CID值
	 */
	public static int getCID() {

		int cid = 0;
		if (mTelephonyManager != null) {
			CellLocation cloc;
			try {
				// GSM reports the cell id and CDMA the base station id; any other location type,
				// or any failure, leaves 0.
				cloc = mTelephonyManager.getCellLocation();
				if (cloc != null) {
					if (cloc instanceof GsmCellLocation) {
						GsmCellLocation glc = (GsmCellLocation) cloc;
						if (glc != null) {
							cid = glc.getCid();
						}
					} else if (cloc instanceof CdmaCellLocation) {
						CdmaCellLocation clc = (CdmaCellLocation) cloc;
						if (clc != null) {
							cid = clc.getBaseStationId();

						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cid;
	}

	/**
	 * 获取当前基站的LAC值
	 */
	public static int getLAC() {
		int lac = 0;
		if (mTelephonyManager != null) {
			CellLocation cloc;
			try {
				// Mirrors getCID: GSM gives the location area code, CDMA gives the network id, and
				// anything else gives 0.
				cloc = mTelephonyManager.getCellLocation();
				if (cloc != null) {
					if (cloc instanceof GsmCellLocation) {
						GsmCellLocation gLac = (GsmCellLocation) cloc;
						if (gLac != null) {
							lac = gLac.getLac();
						}
					} else if (cloc instanceof CdmaCellLocation) {
						CdmaCellLocation clc = (CdmaCellLocation) cloc;
						if (clc != null) {
							lac = clc.getNetworkId();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return lac;
	}

	public static TelephonyManager getTm() {
		return mTelephonyManager;
	}

	public interface IReplaceFunc {

		String getImei();
	}

	/**
	 * Passing null turns the override off, so getImei goes back to its own lookups.
	 */
	public static void setReplaceFunc(IReplaceFunc func) {
		mReplanceFunc = func;
	}
}
