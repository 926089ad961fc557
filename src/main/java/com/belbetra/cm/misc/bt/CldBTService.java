/*
 * Android service that keeps the Bluetooth manager running and reports its state to the app
 * through broadcasts on the "cld.bluetooth.connectAction" action. CldBtStatusCB, registered with
 * CldBTManager, writes the connection status, scan status and device into fields. A Timer task
 * reads those fields every second, compares them with the mLast copies and broadcasts only what
 * changed, with a "type" extra naming the event. The same action carries commands into the service
 * through mReceiver. System Bluetooth on/off events stop or restart the manager, and the timer
 * also restarts the manager whenever it is switched on but not running.
 */
package com.belbetra.cm.misc.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.log.CldLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CldBTService extends Service {
	
	/**
	 * The service's own update broadcasts use this action and package, so they arrive here too;
	 * only the connect, log-suffix and account-change types are acted on, and the rest fall
	 * through.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            CldLog.d(TAG, "onReceive action = " + action);
            if (action.equals("cld.bluetooth.connectAction")) {
            	final int type = intent.getIntExtra("type", -1);
            	CldLog.d(TAG, "type = " + type + ", intent = " + intent);
            	if (TYPE_CONN_BT == type) {
            		CldBluetoothDevice device = intent.getParcelableExtra("BT_Device");
            		CldBTManager.getInstance().connect(device);
            	}
            	else if (TYPE_SETLOG_BT == type) {
                    // The suffix is an underscore, the date as yyyyMMdd, another underscore, the
                    // time as HHmmss, then ".log", all taken from the current clock.
                    SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.CHINA);
                    String suffixName = sdf.format(new Date()) + ".log";
                    CldBTManager.getInstance().setLogSuffixName(suffixName);
            	}
            	else if (TYPE_CA_CHANGED_BT == type) {
            		// Clearing the last-sent copies makes the timer task treat the whole state as
            		// new and broadcast it again on its next runs.
            		mLastDevices.clear();
            		mLastConnStatus = STATUS_NONE;
            		mLastScanStatus = SCAN_NONE;
            	}
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            	// mSysBtOn also gates the timer task's restart, so after STATE_OFF the manager
            	// stays stopped until system Bluetooth is on again.
            	if (state == BluetoothAdapter.STATE_OFF) {
            		CldLog.d(TAG,"STATE_OFF--");
            		mSysBtOn = false;
            		mConnStatus = STATUS_DISCONNECTED;
                	CldBTManager.getInstance().stop();
            	}
            	else if (state == BluetoothAdapter.STATE_ON) {
            		CldLog.d(TAG,"STATE_ON--");
                	mSysBtOn = true;
	        		if (CldBTManager.isSwitchOn()) {
	            		CldBTManager.getInstance().start();
	            	}
        		}
        	}
        }
    };
    
	private PowerManager.WakeLock mWakeLock;
    private final String TAG = "CldBTService";
    private final static int TYPE_CONN_BT = 1001;			//连接
    private final static int TYPE_DEVICE_BT = 1002;			//设备信息列表
    private final static int TYPE_CONNECTING_BT     = 1003;	//正在连接
    private final static int TYPE_CONNECTED_BT      = 1004;	//连接成功
    private final static int TYPE_CONNFAIL_BT       = 1005;	//连接失败
    private final static int TYPE_DISCON_BT         = 1006;	//断开连接
    private final static int TYPE_SCANSTART_BT      = 1007;	//开始扫描
    private final static int TYPE_SCANSTOP_BT       = 1008;	//停止扫描
    private final static int TYPE_SETLOG_BT         = 1009;	//设置log后缀名
    private final static int TYPE_CA_CHANGED_BT     = 1010;	//当前账号装换
    // internal connection states
    private final static int STATUS_NONE            = 0;
    private final static int STATUS_CONNECTING      = 1;
    private final static int STATUS_CONNECTED       = 2;
    private final static int STATUS_DISCONNECTED    = 3;
    private final static int STATUS_CONNFAIL        = 4;
    // internal discovery states
    private final static int SCAN_NONE              = 0;
    private final static int SCAN_START             = 1;
    private final static int SCAN_STOP              = 2;
    private int mConnStatus = STATUS_NONE;
    private int mLastConnStatus = STATUS_NONE;
    private int mScanStatus = SCAN_NONE;
    private int mLastScanStatus = SCAN_NONE;
    private boolean mSysBtOn = false;
    private CldBluetoothDevice mConnDevice = null;
    /**
     * Last device list sent in a TYPE_DEVICE_BT broadcast; it is compared by list equality on each
     * tick to detect changes.
     */
    ArrayList<CldBluetoothDevice> mLastDevices = new ArrayList<CldBluetoothDevice>();
    
    private Timer updateTimer = null;
    /**
     * Ticks are counted only in the reporting branch of the timer task and are used to force a
     * periodic full rebroadcast.
     */
    private int mUpdateCount = 0;
    private TimerTask updateTimerTask = new TimerTask() {
        public void run() {
        	boolean bSwitchOn = CldBTManager.isSwitchOn();
        	boolean bTaskRun = CldBTManager.getInstance().isTaskRunging();
        	// Restarts only when both the manager's switch and system Bluetooth are on, retrying
        	// every second until the task reports running.
        	if (bSwitchOn && !bTaskRun && mSysBtOn) {
        		CldBTManager.getInstance().start();
        	}
        	else if (bSwitchOn && CldBTManager.isDiscoveryEnable()) {
        		// periodically force a full re-broadcast of the current state
        		if (mUpdateCount++ > 10) {
        			mLastDevices.clear();
            		mLastConnStatus = STATUS_NONE;
            		mLastScanStatus = SCAN_NONE;
            		mUpdateCount = 0;
        		}
        		CldLog.d("mLastConnStatus: " + mLastConnStatus + ",  mConnStatus: " + mConnStatus);
        		// A connection change is sent alone; scan and device-list changes wait for a tick
        		// where the connection status is unchanged. For STATUS_NONE the intent carries no
        		// type extra.
        		if (mLastConnStatus != mConnStatus) {
        			mLastConnStatus = mConnStatus;
		    		final Intent updateIntent = new Intent("cld.bluetooth.connectAction");
		    		updateIntent.setPackage(getPackageName());
		    		updateIntent.putExtra("BT_Device", mConnDevice);
		    		switch (mConnStatus) {
		    		case STATUS_CONNECTING:
		    			updateIntent.putExtra("type", TYPE_CONNECTING_BT);
		    			break;
		    		case STATUS_CONNECTED:
		    			updateIntent.putExtra("type", TYPE_CONNECTED_BT);
		    			break;
		    		case STATUS_DISCONNECTED:
		    			updateIntent.putExtra("type", TYPE_DISCON_BT);
		    			break;
		    		case STATUS_CONNFAIL:
		    			updateIntent.putExtra("type", TYPE_CONNFAIL_BT);
		    			break;
		    		default:
		    			break;
		    		}
		    		sendBroadcast(updateIntent);
        		}
        		else {
        			if (mLastScanStatus != mScanStatus) {
        				mLastScanStatus = mScanStatus;
	            		final Intent updateIntent1 = new Intent("cld.bluetooth.connectAction");
	            		updateIntent1.setPackage(getPackageName());
	            		switch (mScanStatus) {
	        			case SCAN_START:
	        				updateIntent1.putExtra("type", TYPE_SCANSTART_BT);
	        				break;
	        			case SCAN_STOP:
	        				updateIntent1.putExtra("type", TYPE_SCANSTOP_BT);
	        				break;
	        			default:
	        				break;
	        			}
						sendBroadcast(updateIntent1);
        			}
        			
		    		// No device list is sent while connecting. The list is copied into
		    		// mLastDevices before sending, so the next tick compares against what was
		    		// actually sent.
		    		if (STATUS_CONNECTING != mConnStatus) {
			    		@SuppressWarnings("unchecked")
						ArrayList<CldBluetoothDevice> devices = (ArrayList<CldBluetoothDevice>) CldBTManager.getInstance().getDevices();
			    		if (!devices.equals(mLastDevices)) {
			    			mLastDevices.clear();
			    			mLastDevices.addAll(devices);
				    		final Intent intent = new Intent("cld.bluetooth.connectAction");
				    		intent.setPackage(getPackageName());
				    		intent.putExtra("type", TYPE_DEVICE_BT);
				    		intent.putExtra("BT_DeviceList", devices);
				    		sendBroadcast(intent);
			    		}
		    		}
        		}
        	}
        	else if (!bSwitchOn) {
        		// Waits 200 ms and checks again, so a switch that is off only briefly does not
        		// stop the manager; the timer thread is blocked for that time.
        		SystemClock.sleep(200);
        		if (!CldBTManager.isSwitchOn()) {
	        		CldBTManager.getInstance().stop();
        		}
        	}
        }
    };

	@Override
	public void onCreate() {
		android.util.Log.d(TAG, "onCreate!!! process id: " + android.os.Process.myPid());
		super.onCreate();
		CldBaseParam param = new CldBaseParam();
		param.ctx = getApplicationContext();
		CldBase.init(param);
	    IntentFilter filterBT = new IntentFilter();
	    filterBT.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	    filterBT.addAction("cld.bluetooth.connectAction");
	    // From API 33 a receiver must declare its export; RECEIVER_NOT_EXPORTED limits it to
	    // broadcasts from this app and the system.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	registerReceiver(mReceiver, filterBT, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	registerReceiver(mReceiver, filterBT);
	    }
	    acquireWakeLock();
	    CldBTManager.getInstance().setStatusCB(new CldBtStatusCB());
		updateTimer = new Timer();
	    // The first run is after 2 s and later runs follow every 1 s with fixed delay, so a slow
	    // run, such as one with the 200 ms sleep, shifts the runs after it.
	    updateTimer.schedule(updateTimerTask, 2 * 1000, 1 * 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		android.util.Log.d(TAG, "onStartCommand!!!");
	    try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter, mSysBtOn keeps its previous value, which is false after creation;
			// any exception here is ignored.
			if (bluetoothAdapter != null) {
				if(!bluetoothAdapter.isEnabled()){
					mSysBtOn = false;
				}
				else {
					mSysBtOn = true;
				}
			}
	    	CldLog.d(TAG, "mSysBtOn: " + mSysBtOn);
	    } catch (Exception e) {
            //do nothing
	    }

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		android.util.Log.d(TAG, "onUnbind!!!");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		android.util.Log.d(TAG, "onDestroy!!!");
		// The timer is cancelled before the manager is uninitialised, so no further scheduled tick
		// can call start on it.
		releaseWakeLock();
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		CldBTManager.getInstance().uninit();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		android.util.Log.d(TAG, "onBind!!!");
	    return mBinder;
	}
	
	public class Mybinder extends Binder {
	    public CldBTService getService() {       
	        return CldBTService.this; 
	    }
	}	

    private Mybinder mBinder = new Mybinder();
	
	/**
	 * Callbacks only record state; all broadcasting is left to the timer task.
	 */
	private class CldBtStatusCB implements ICldBtStatusCB {
		@Override
		public void onConnecting(CldBluetoothDevice device) {
			mConnStatus = STATUS_CONNECTING;
			mConnDevice = device;
		}

		@Override
		public void onConnected(CldBluetoothDevice device) {
			mConnStatus = STATUS_CONNECTED;
			mConnDevice = device;
		}

		@Override
		public void onDisconnected(CldBluetoothDevice device) {
			mConnStatus = STATUS_DISCONNECTED;
			mConnDevice = device;
		}

		@Override
		public void onConnectFailed(CldBluetoothDevice device) {
			// A failure is ignored while the manager still reports a connection, so a failed extra
			// attempt does not replace a connected status.
			if (!CldBTManager.getInstance().isConnected()) {
				mConnStatus = STATUS_CONNFAIL;
				mConnDevice = device;
			}
		}

		@Override
		public void onDiscoveryStart() {
			mScanStatus = SCAN_START;
		}

		@Override
		public void onDiscoveryFinished() {
			mScanStatus = SCAN_STOP;
		}
	}

    private void acquireWakeLock()
    {
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen at least dim for the whole
		// service lifetime, until onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
		mWakeLock.acquire();
    }

    private void releaseWakeLock()
    {
    	// Releases only a lock that is held and then drops the reference, so a second call does
    	// nothing.
    	if (mWakeLock != null && mWakeLock.isHeld())
    	{
    		mWakeLock.release();
    		mWakeLock = null;
    	}
    }
}
