/*
 * Builds one JSON object per collection record. The setters add the gps, gsm, cdma and wifi keys,
 * and toLine stamps the time and the three identifier fields and then turns everything into one
 * line for Storage. put wraps Object[] values in a JSONArray and logs JSON errors instead of
 * throwing them, so a bad key is skipped while the others stay.
 */
package com.belbetra.locationex.log;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.belbetra.locationex.cell.Cdma;
import com.belbetra.locationex.cell.Gsm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 一条定位采集日志：GPS、基站、WiFi和加密后的设备标识
 */
public class Log {
	/**
	 * Callers set imei, imsi and mac before toLine; a null value makes JSONObject.put drop that
	 * key.
	 */
	public String imei;
	public String imsi;
	public String mac;
	private JSONObject mJson = new JSONObject();

	/** 按pattern格式化数字，小数点总是"." */
	public static String fmatStr(double value, String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public void setGps(Location loc, float sig) {
		// Coordinates are stored as six-decimal strings, for example 116.4 becomes "116.400000";
		// accuracy, time and sig stay numbers.
		put("gps", new Object[] { fmatStr(loc.getLongitude(), "#.000000"), fmatStr(loc.getLatitude(), "#.000000"),
				loc.getAccuracy(), loc.getTime(), sig });
	}

	public void setGsm(List<Gsm> cells) {
		JSONArray a = new JSONArray();
		for (Gsm g : cells) {
			a.put(g.getMcc() + "|" + g.getMnc() + "|" + g.getLac() + "|" + g.getCid() + "|" + g.getSig());
		}
		put("gsm", a);
	}

	public void setCdma(List<Cdma> cells) {
		JSONArray a = new JSONArray();
		for (Cdma c : cells) {
			a.put(c.getMcc() + "|" + c.getSid() + "|" + c.getNid() + "|" + c.getBid() + "|" + c.getSig());
		}
		put("cdma", a);
	}

	public void setWifi(List<ScanResult> wifis) {
		JSONArray a = new JSONArray();
		for (ScanResult r : wifis) {
			a.put(r.BSSID + "|" + r.level);
		}
		put("wifi", a);
	}

	/** @return 一行JSON */
	String toLine() {
		put("time", System.currentTimeMillis());
		put("imei", imei);
		put("imsi", imsi);
		put("mac", mac);
		return mJson.toString();
	}

	/**
	 * Replaces the JSON object with an empty one so the same Log can be filled for the next
	 * record.
	 */
	public void destroy() {
		mJson = new JSONObject();
	}

	private void put(String key, Object value) {
		try {
			mJson.put(key, value instanceof Object[] ? new JSONArray(value) : value);
		} catch (JSONException e) {
			android.util.Log.e("locationex", "log " + key + ": " + e);
		}
	}
}
