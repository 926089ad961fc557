/*
 * Drives classic Bluetooth RFCOMM links on the SPP service UUID. A broadcast receiver registered
 * in the constructor reports discovered devices and the end of discovery, and answers pairing
 * requests with the stored PIN. connectDevice runs each connection on its own thread. After
 * connecting, that thread keeps one socket per device address in mSockets, then blocks in read and
 * passes incoming bytes to DataReceivers until the stream ends. Events reach EventReceivers on
 * whichever thread raised them. destroy unregisters the receiver and closes every open socket.
 */
package com.belbetra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 经典蓝牙(SPP)的搜索、配对、连接和收发，结果通过EventReceiver/DataReceiver回调
 */
public class BluetoothDelegateAdapter {

	public interface EventReceiver {
		void onDeviceFound(CldBluetoothDevice dev);

		void onDiscoveryFinished();

		void onDeviceConnected(CldBluetoothDevice dev);

		void onDeviceConnectFailed(CldBluetoothDevice dev, String exceptionMsg);

		void onDeviceDisconnected(CldBluetoothDevice dev, String exceptionMsg);

		void onLeServiceDiscovered(CldBluetoothDevice dev, String exceptionMsg);

		void onWriteFailed(CldBluetoothDevice dev, String exceptionMsg);
	}

	public interface DataReceiver {
		void onDataReceived(CldBluetoothDevice dev, byte[] buffer, int len);
	}

	/**
	 * The standard Serial Port Profile UUID, used for both secure and insecure sockets.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String KEY_LAST_DEVICE = "bt_last_device";

	private final Context mCtx;
	private final BluetoothAdapter mBt = BluetoothAdapter.getDefaultAdapter();
	private final List<EventReceiver> mEventReceivers = new ArrayList<EventReceiver>();
	private final List<DataReceiver> mDataReceivers = new ArrayList<DataReceiver>();
	/**
	 * Keyed by device address and guarded by its own monitor, separate from the instance lock that
	 * guards the receiver lists. Entries exist only for sockets that finished connecting.
	 */
	private final Map<String, BluetoothSocket> mSockets = new HashMap<String, BluetoothSocket>();
	private String mPincode = null;
	private boolean mAutoBond = false;
	private boolean mAutoPincode = false;
	private boolean mSecure = true;
	/**
	 * Set only when connectDevice starts a bond, so cancelBondProcess has a device to cancel.
	 */
	private BluetoothDevice mBonding = null;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action) && bd != null) {
				CldBluetoothDevice dev = CldBluetoothDevice.createCldBluetoothDevice(bd.getAddress(),
						CldBluetoothDevice.DEVICE_TYPE_CLASSIC);
				dev.mName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
				synchronized (mSockets) {
					// A found device is marked connected when a socket for the same address is
					// already in mSockets.
					dev.mConnected = mSockets.containsKey(bd.getAddress());
				}
				for (EventReceiver r : events()) {
					r.onDeviceFound(dev);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				for (EventReceiver r : events()) {
					r.onDiscoveryFinished();
				}
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action) && bd != null && mAutoPincode
					&& mPincode != null) {
				// Reached only when auto-PIN is on and a PIN is set; the PIN is sent as UTF-8
				// bytes, and a failure is only logged.
				try {
					bd.setPin(mPincode.getBytes("UTF-8"));
				} catch (Exception e) {
					CldLog.e("BluetoothDelegateAdapter", "set pin failed: " + e);
				}
			}
		}
	};

	public BluetoothDelegateAdapter(Context ctx) {
		mCtx = ctx;
		IntentFilter f = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		f.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		f.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		ctx.registerReceiver(mReceiver, f);
	}

	public void destroy() {
		try {
			mCtx.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			CldLog.e("BluetoothDelegateAdapter", "unregister failed: " + e);
		}
		synchronized (mSockets) {
			for (BluetoothSocket s : mSockets.values()) {
				close(s);
			}
			mSockets.clear();
		}
	}

	public void setPincode(String pincode) {
		mPincode = pincode;
	}

	public void setAutoBondBeforConnect(boolean auto) {
		mAutoBond = auto;
	}

	public void setAutoWritePincode(boolean auto) {
		mAutoPincode = auto;
	}

	/** @param need true时用加密认证的连接 */
	public void setLinkKeyNeedAuthenticated(boolean need) {
		mSecure = need;
	}

	public boolean isEnabled() {
		return mBt != null && mBt.isEnabled();
	}

	public String getLocalName() {
		return mBt != null ? mBt.getName() : "";
	}

	public void startDiscovery() {
		if (mBt != null) {
			mBt.startDiscovery();
		}
	}

	public void stopDiscovery() {
		if (mBt != null) {
			mBt.cancelDiscovery();
		}
	}

	public CldBluetoothDevice getLastConnectedDevice() {
		String addr = CldSetting.getString(KEY_LAST_DEVICE);
		// An empty stored address means no device has been saved, and null is returned.
		return addr.isEmpty() ? null
				: CldBluetoothDevice.createCldBluetoothDevice(addr, CldBluetoothDevice.DEVICE_TYPE_CLASSIC);
	}

	public void setLastConnectedDevice(CldBluetoothDevice dev) {
		CldSetting.put(KEY_LAST_DEVICE, dev.getDeviceAddress());
	}

	/**
	 * 取消正在进行的配对
	 */
	public void cancelBondProcess() {
		BluetoothDevice bd = mBonding;
		// Cleared before the call, so a second cancel does nothing even if the first one fails.
		mBonding = null;
		try {
			if (bd != null) {
				// Called through reflection because cancelBondProcess is not a public
				// BluetoothDevice method.
				BluetoothDevice.class.getMethod("cancelBondProcess").invoke(bd);
			}
		} catch (Exception e) {
			CldLog.e("BluetoothDelegateAdapter", "cancel bond failed: " + e);
		}
	}

	/**
	 * 后台连接设备（未配对且设置了自动配对时先配对），结果通过EventReceiver回调
	 * @param timeoutSec 超时秒数，超时后放弃连接
	 * @return 是否开始连接
	 */
	public boolean connectDevice(final CldBluetoothDevice dev, final int timeoutSec) {
		// Returns false without starting anything when Bluetooth is off or unavailable, or when
		// dev is null. A true result means only that the worker thread started; the outcome
		// arrives through EventReceiver.
		if (!isEnabled() || dev == null) {
			return false;
		}
		final BluetoothDevice bd = mBt.getRemoteDevice(dev.getDeviceAddress());
		new Thread("bt-connect") {
			@Override
			public void run() {
				BluetoothSocket s = null;
				try {
					// An active discovery slows a connect, so it is stopped first.
					mBt.cancelDiscovery();
					if (mAutoBond && bd.getBondState() != BluetoothDevice.BOND_BONDED) {
						mBonding = bd;
						// createBond only starts bonding and returns at once; the socket connect
						// below does not wait for the bond to finish.
						bd.createBond();
					}
					s = mSecure ? bd.createRfcommSocketToServiceRecord(SPP_UUID)
							: bd.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
					final BluetoothSocket sock = s;
					// Closes the socket if it is still unconnected after timeoutSec seconds, which
					// makes the blocking connect throw and land in the catch. For example,
					// timeoutSec 10 sleeps 10000 ms. The long literal keeps the multiplication
					// from overflowing int.
					Thread watchdog = new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(timeoutSec * 1000L);
								if (!sock.isConnected()) {
									close(sock);
								}
							} catch (InterruptedException e) {
								// 连接已结束
							}
						}
					};
					watchdog.start();
					s.connect();
					// Wakes the watchdog from its sleep so it exits without touching the
					// now-connected socket.
					watchdog.interrupt();
				} catch (Exception e) {
					// s is null if socket creation failed; close ignores null.
					close(s);
					for (EventReceiver r : events()) {
						r.onDeviceConnectFailed(dev, e.getMessage());
					}
					return;
				}
				// The socket is published before onDeviceConnected, so send already works from
				// inside that callback.
				synchronized (mSockets) {
					mSockets.put(dev.getDeviceAddress(), s);
				}
				dev.mConnected = true;
				for (EventReceiver r : events()) {
					r.onDeviceConnected(dev);
				}
				// This worker thread becomes the reader and stays in read until the link drops.
				read(dev, s);
			}
		}.start();
		return true;
	}

	private void read(CldBluetoothDevice dev, BluetoothSocket s) {
		String reason = null;
		try {
			InputStream in = s.getInputStream();
			// One buffer is reused for every read, so a DataReceiver must copy the bytes it keeps
			// before returning; only the first len bytes are valid.
			byte[] buf = new byte[4096];
			int n;
			// Ends on end of stream (-1) or on a zero count, and reason then stays null; an
			// IOException supplies its message instead.
			while ((n = in.read(buf)) > 0) {
				for (DataReceiver r : datas()) {
					r.onDataReceived(dev, buf, n);
				}
			}
		} catch (IOException e) {
			reason = e.getMessage();
		}
		// Runs for both ways out of the loop, so this is the single place that removes the socket
		// and reports onDeviceDisconnected.
		synchronized (mSockets) {
			mSockets.remove(dev.getDeviceAddress());
		}
		close(s);
		dev.mConnected = false;
		for (EventReceiver r : events()) {
			r.onDeviceDisconnected(dev, reason);
		}
	}

	public void disconnectDevice(CldBluetoothDevice dev) {
		BluetoothSocket s;
		synchronized (mSockets) {
			s = mSockets.get(dev.getDeviceAddress());
		}
		// Only closes the socket; the reading thread then leaves its loop and does the map removal
		// and the disconnect callback. For a device without a socket, nothing happens.
		close(s);
	}

	/**
	 * 发送数据，失败时回调onWriteFailed
	 */
	public void send(CldBluetoothDevice dev, byte[] data, int len) {
		BluetoothSocket s;
		synchronized (mSockets) {
			s = mSockets.get(dev.getDeviceAddress());
		}
		// Writes on the caller's thread. A missing socket is turned into an IOException so that
		// both failures reach onWriteFailed the same way.
		try {
			if (s == null) {
				throw new IOException("not connected");
			}
			s.getOutputStream().write(data, 0, len);
		} catch (IOException e) {
			for (EventReceiver r : events()) {
				r.onWriteFailed(dev, e.getMessage());
			}
		}
	}

	public synchronized void registerEventReceiver(EventReceiver r) {
		mEventReceivers.add(r);
	}

	public synchronized void unregisterEventReceiver(EventReceiver r) {
		mEventReceivers.remove(r);
	}

	public synchronized void registerDataReceiver(DataReceiver r) {
		mDataReceivers.add(r);
	}

	public synchronized void unregisterDataReceiver(DataReceiver r) {
		mDataReceivers.remove(r);
	}

	/**
	 * Receivers are copied under the lock and callbacks run on the copy. A receiver may therefore
	 * register or unregister others during a callback, and no lock is held while it runs.
	 */
	private synchronized List<EventReceiver> events() {
		return new ArrayList<EventReceiver>(mEventReceivers);
	}

	private synchronized List<DataReceiver> datas() {
		return new ArrayList<DataReceiver>(mDataReceivers);
	}

	private static void close(BluetoothSocket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			CldLog.e("BluetoothDelegateAdapter", "close failed: " + e);
		}
	}
}
