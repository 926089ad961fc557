/*
 * Static helpers with no state of their own; the only settings they read are Const.bDebug and the
 * server address from CldOlsEnv.
 */
package com.belbetra.locationex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.belbetra.locationex.Const;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络定位的工具方法
 */
public class Utils {

	/** 两次结果间可接受的最大速度(m/s) */
	private static final double MAX_SPEED = 100;

	public static long getTime() {
		return System.currentTimeMillis();
	}

	public static Object getService(Context ctx, String name) {
		return ctx.getSystemService(name);
	}

	public static boolean airPlaneModeOn(Context ctx) {
		return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/** 信号强度ASU转dBm，99(未知)按最弱算 */
	public static int asu2Dbm(int asu) {
		// Each ASU step adds 2 dBm to -113; for example, 10 gives -93 and 31 gives -51.
		return asu == 99 ? -113 : -113 + 2 * asu;
	}

	/** 位置是否在中国范围内 */
	public static boolean coordInCN(Location loc) {
		double lon = loc.getLongitude(), lat = loc.getLatitude();
		// A plain latitude and longitude box, so any point inside the box passes.
		return lon > 73.66 && lon < 135.05 && lat > 3.86 && lat < 53.55;
	}

	/**
	 * 新结果是否可用：与上次结果相比，隐含的移动速度不超过MAX_SPEED
	 */
	public static boolean distAccept(LocationInfo now, LocationInfo last) {
		if (now == null) {
			return false;
		}
		if (last == null) {
			return true;
		}
		float[] dist = new float[1];
		Location.distanceBetween(last.getLat(), last.getLon(), now.getLat(), now.getLon(), dist);
		// distanceBetween puts metres in dist[0]. Elapsed time is floored at one second, so equal
		// or reversed times count as 1 s; for example, 500 m in 4 s is 125 m/s and is rejected.
		double sec = Math.max(1, (now.getTime() - last.getTime()) / 1000.0);
		return dist[0] / sec <= MAX_SPEED;
	}

	/** @return 1 GSM，2 CDMA，9 未知 */
	public static int getCellType(CellLocation loc, Context ctx) {
		// Any other type, or null, gives 9.
		return loc instanceof GsmCellLocation ? 1 : loc instanceof CdmaCellLocation ? 2 : 9;
	}

	/** @return [mcc, mnc]，取不到时为空串 */
	public static String[] getMccMnc(TelephonyManager tm) {
		String op = tm == null ? null : tm.getNetworkOperator();
		if (op == null || op.length() < 5) {
			return new String[] { "", "" };
		}
		// The first three digits are mcc and the rest are mnc; for example, "12345" gives ["123",
		// "45"].
		return new String[] { op.substring(0, 3), op.substring(3) };
	}

	public static short getShort(String s, short def) {
		try {
			// A null string, non-digits, or a value outside the short range such as "40000" all
			// return def.
			return Short.parseShort(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean hasGPSProvider(LocationManager lm) {
		return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	public static boolean hasNetworkProvider(LocationManager lm) {
		return lm != null && lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
	}

	public static String isToStr(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads until read returns 0 or -1 and does not close the stream. Bytes are decoded as
		// UTF-8 only at the end, so a multibyte character split across reads stays intact.
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}

	/** 超时，以及经在线服务地址（CldOlsEnv）转发的代理 */
	public static void setTimeOut(HttpParams params, int ms) {
		HttpConnectionParams.setConnectionTimeout(params, ms);
		HttpConnectionParams.setSoTimeout(params, ms);
		// The proxy comes from the server address given as host or host:port, with port 80 when
		// none is given; a non-numeric port throws NumberFormatException.
		String[] svr = CldOlsEnv.getInstance().getSvrAddress().split(":");
		ConnRouteParams.setDefaultProxy(params, new HttpHost(svr[0], svr.length > 1 ? Integer.parseInt(svr[1]) : 80));
	}

	public static void printE(Exception e) {
		CldLog.e("locationex", android.util.Log.getStackTraceString(e));
	}

	/**
	 * 调试日志：Const.bDebug打开时把各部分连起来写入日志
	 */
	public static void writeCat(Object... parts) {
		if (!Const.bDebug) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : parts) {
			// byte[] parts are decoded with the platform charset, and anything else goes through
			// String.valueOf, so null prints as "null".
			sb.append(o instanceof byte[] ? new String((byte[]) o) : String.valueOf(o));
		}
		CldLog.d("locationex", sb.toString());
	}
}
