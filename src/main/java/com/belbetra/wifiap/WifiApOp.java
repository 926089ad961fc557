/*
 * Listens on a fixed TCP port for a navigation device, keeps at most one socket in mDevice, and
 * writes destinations to it. connect starts an accept loop in which each new connection closes and
 * replaces the previous one. navigate sends a newline-terminated UTF-8 JSON object and drops the
 * socket if the write fails. Both report to the listener only after leaving the class lock.
 */
package com.belbetra.wifiap;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 无线热联：手机开热点，导航设备连入后在本机端口上建立连接，目的地按行(JSON)发给设备
 */
public class WifiApOp {

	/** 导航设备连入的端口 */
	private static final int PORT = 9516;
	private static WifiApOpListener mListener = null;
	private static ServerSocket mServer = null;
	private static Socket mDevice = null;

	public static void setListener(WifiApOpListener listener) {
		mListener = listener;
	}

	/**
	 * @return 手机热点是否已打开
	 */
	public static boolean isEnable() {
		try {
			WifiManager wm = (WifiManager) CldBase.getAppContext().getSystemService(Context.WIFI_SERVICE);
			// Calls the hidden isWifiApEnabled method by reflection. Any failure, including a
			// missing method, reads as disabled.
			return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wm);
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized boolean isConnected() {
		// isClosed reflects only a local close, so a device that has gone away still counts as
		// connected until a send fails.
		return mDevice != null && !mDevice.isClosed();
	}

	/**
	 * 开始等待导航设备连入，已在等待时不重复
	 */
	public static synchronized void connect() {
		// mServer is never cleared here, so once listening starts, every later call returns at
		// once.
		if (mServer != null) {
			return;
		}
		try {
			mServer = new ServerSocket(PORT);
		} catch (IOException e) {
			CldLog.e("WifiApOp", "listen failed: " + e);
			return;
		}
		new Thread("wifiap-accept") {
			@Override
			public void run() {
				try {
					while (true) {
						Socket s = mServer.accept();
						synchronized (WifiApOp.class) {
							close(mDevice);
							mDevice = s;
						}
						notifyConn(true);
					}
				} catch (IOException e) {
					CldLog.e("WifiApOp", "accept ended: " + e);
				}
			}
		}.start();
	}

	/**
	 * 把目的地发给已连接的导航设备
	 * @return 是否发出
	 */
	public static boolean navigate(ProtocalData.ApPoiInfo poi) {
		Socket s;
		synchronized (WifiApOp.class) {
			s = mDevice;
		}
		if (s == null || poi == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("name", poi.name);
			json.put("kcode", poi.kcode);
			json.put("selType", poi.selType);
			OutputStream os = s.getOutputStream();
			// An example line is {"name":"A","kcode":"K","selType":1} followed by a newline.
			os.write((json.toString() + "\n").getBytes("UTF-8"));
			os.flush();
		} catch (Exception e) {
			CldLog.e("WifiApOp", "send failed: " + e);
			synchronized (WifiApOp.class) {
				close(s);
				// mDevice is cleared, and a disconnect reported, only if no newer device has
				// replaced this socket in the meantime.
				if (mDevice != s) {
					return false;
				}
				mDevice = null;
			}
			notifyConn(false);
			return false;
		}
		if (mListener != null) {
			mListener.onNaviDataSended();
		}
		return true;
	}

	private static void notifyConn(boolean connected) {
		if (mListener != null) {
			mListener.onConnStatusChange(connected);
		}
	}

	private static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			CldLog.e("WifiApOp", "close failed: " + e);
		}
	}
}
