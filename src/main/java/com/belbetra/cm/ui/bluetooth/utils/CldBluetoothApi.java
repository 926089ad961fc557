/*
 * Static entry points for the app's Bluetooth feature. Switch and connection state are read from
 * CldSetting, discovery and switch changes go to CldBTManager, and CldBTService is started or
 * stopped. startBtService first broadcasts a log-file-name request within this app, then turns the
 * adapter on if it is off, and finally starts the service once; a static flag records that start
 * until stopBtService clears it. ACTION_BLUETOOTH intents carry the TYPE_ codes in EXTRA_TYPE, and
 * the download and device code families share numbers such as 1001, so a receiver must know which
 * family it expects.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.misc.bt.CldBTManager;
import com.belbetra.cm.misc.bt.CldBTService;
import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;

public class CldBluetoothApi {
	public static final String ACTION_BLUETOOTH = "cld.bluetooth.connectAction";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_DEIVCE = "BT_Device";
	public static final String EXTRA_DEIVCE_LIST = "BT_DeviceList";
	public static final String EXTRA_JV_TYPE = "jv_download";
	public static final String EXTRA_SEND_TYPE = "jv_send";
	public static final int TYPE_DOWNLOAD_STOP = 1000;
	public static final int TYPE_DOWNLOAD_START = 1001;
	public static final int TYPE_DOWNLOAD_SUCCESS = 1002;
	public static final int TYPE_PROGRESS_UPDATE = 1003;
	public static final int TYPE_CONNECT_DEVICE = 1001;
	public static final int TYPE_UPDATE_DEVICE = 1002;
	public static final int TYPE_CONNECTTING_DEVICE = 1003;
	public static final int TYPE_DEVICE_CONNECTED = 1004;
	public static final int TYPE_DEVICE_CONNECT_FAIL = 1005;
	public static final int TYPE_DEVICE_DISCONNECTED = 1006;
	public static final int TYPE_START_DISCOVERY = 1007;
	public static final int TYPE_DISCOVERY_FINISHED = 1008;
	public static final int TYPE_SET_LOGFILENAME = 1009;
	public static final int TYPE_UPDATE_STATUS = 1010;

	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_SUCCESS = 3;
	public static final int STATUS_FAILED = 4;

	private static final String KEY_BLT_STATE = "key_blt_state";

	private static final String KEY_BLT_CONNECT_STATE = "key_ble_connect_state";

	/**
	 * Set once startService has been called and cleared by stopBtService; being static, it is
	 * shared by every caller in the process and blocks repeated startService calls.
	 */
	private static boolean mBtServiceStart = false;

	public static synchronized boolean getBltState() {
		return CldSetting
				.getBoolean(CldBluetoothApi.KEY_BLT_STATE, false);

	}

	/**
	 * Only forwards to CldBTManager; it does not itself write the KEY_BLT_STATE value that
	 * getBltState reads.
	 */
	public static synchronized void setBltState(boolean state) {
		CldBTManager.setSwitchOn(state);
	}

	/**
	 * 获取连接状态
	 * 
	 * @return
	 */
	public static boolean isConnect() {
		return CldSetting.getBoolean(KEY_BLT_CONNECT_STATE, false);
	}
	/**
	 * 开启或关闭设备搜索
	 * 
	 * @param bEnable
	 */
	public static void enableDiscovery(boolean bEnable){
		CldBTManager.enableDiscovery(bEnable);
	}
	/**
	 * 开启蓝牙服务
	 * 
	 * @param context
	 */
	public static void startBtService(Context context) {
		if (context != null) {
			// 广播设置日志文件名
			Intent intent = new Intent(ACTION_BLUETOOTH);
			// Restricting the broadcast to this package means only receivers inside the same app
			// get TYPE_SET_LOGFILENAME.
			intent.setPackage(context.getPackageName());
			intent.putExtra(EXTRA_TYPE, TYPE_SET_LOGFILENAME);
			context.sendBroadcast(intent);
		}
		try {
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			// enable() is requested only when an adapter exists and is off; any exception, such as
			// a missing permission, is printed and the service start still goes ahead.
			if (bt != null && !bt.isEnabled()) {
				bt.enable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!mBtServiceStart) {
			Intent service = new Intent(context, CldBTService.class);
			ComponentName name = context.startService(service);
			mBtServiceStart = true;
			CldLog.i("start bt service: " + name);
		}
	}

	public static void stopBtService(Context context) {
		Intent service = new Intent(context, CldBTService.class);
		boolean bRet = context.stopService(service);
		mBtServiceStart = false;
		CldLog.i("stop bt service: " + bRet);
	}
}
