/*
 * Keeps one Bluetooth link open for network traffic. Once started, a background loop scans for
 * devices and reconnects to those whose names begin with a configured prefix, then passes bytes
 * between NetAgent and the connected device. Outgoing bytes from send are split into chunks in
 * mTxBuffer, and a ConnTxThread started on each connection drains them to the device. Incoming
 * bytes from onDataReceived collect in mRxBuffer, where recv and wait read them. Name prefixes,
 * pincodes, chunk sizes and pauses all come from configItems, which init loads once; connection
 * flags are shared by the task thread, adapter callbacks and public calls, and CldSetting persists
 * some of them.
 */
package com.belbetra.cm.misc.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cnv.net.agentutils.INetBlueTooth;
import cnv.net.agentutils.NetAgent;
import cnv.net.agentutils.NetRequest;

import com.belbetra.base.CldBase;
import com.belbetra.bluetooth.BluetoothDelegateAdapter;
import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.hud.CldHudDataParser;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.base.bean.CldOlsServiceParam;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldBlueToothItem;
import com.belbetra.ols.init.CldOlsBase;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * init registers this object as the adapter's data and event receiver. onDeviceConnected later
 * hands it to NetAgent.onConnected as its INetBlueTooth, so the agent's send, recv, wait and reset
 * calls act on the two buffers below.
 */
public class CldBTManager implements BluetoothDelegateAdapter.EventReceiver, BluetoothDelegateAdapter.DataReceiver,
        INetBlueTooth {

    /**
     * getConfig reads this properties file from the app path, and only on test versions.
     */
    private final String CONFIG_FILE = "bt_net_config.properties";
    /**
     * These prefixes are joined with the PRO_ names to form property keys, for example "K380_" +
     * "pack_size" gives "K380_pack_size" and "NW_" + "pwd" gives "NW_pwd".
     */
    private final String K380 = "K380_";
    private final String NW = "NW_";
    private final String PRO_NAME = "name";
    private final String PRO_PZ = "pack_size";
    private final String PRO_PWD = "pwd";
    private final String PRO_SPEED = "speed";
    private final String PRO_SLEEP = "sleep";
    
    private static String TAG = "CldBTManager";
    /**
     * Keys under which CldSetting persists the discovery switch, the last known connection state
     * and the switch state; the static getters and setters below read and write them.
     */
    private static final String KEY_BLT_DISCOVER = "key_ble_discover";
    private static final String KEY_BLT_CONNECT_STATE = "key_ble_connect_state";
    private static final String KEY_BLT_STATE = "key_blt_state";
    /**
     * Created lazily by getInstance; its constructor runs init.
     */
    private static CldBTManager mBtManager = null;
    // 当前连接的设备
    private CldBluetoothDevice mConnectedDevice = null;
    // 搜索得到的设备
    private ArrayList<CldBluetoothDevice> mDevices = null;
    // 本次搜索得到的设备
    private ArrayList<CldBluetoothDevice> mCurDevices = null;
    // 已经绑定过的设备
    private ArrayList<CldBluetoothDevice> mBondedDevices = null;
    // 上一次获取配对设备的时间
    private long mLastGetBondTime = 0;

    private final int BOND_TIMEOUT = 30; // BONDING 状态的超时时间(s)
    private NetAgent mNetAgent = null;

    /**
     * mRxBuffer is filled by onDataReceived and drained by recv; mTxBuffer is filled by send and
     * drained by ConnTxThread.
     */
    private CircleBuffer mRxBuffer = null;
    private CircleBuffer mTxBuffer = null;

    /**
     * Minimum gap after a disconnect or failed connect before the task thread tries again;
     * enableDiscovery sets it to 2000 ms when scanning is on and 10000 ms when it is off.
     */
    private static long mReconnDuration = 2000; // 连接失败后，重新连接间隔

    /**
     * 20 * 1024 = 20480 bytes each; ConnTxThread allocates a scratch array of TX_BUFFER_LENGTH, so
     * one take can always hold what the buffer has.
     */
    private final int RX_BUFFER_LENGTH = 20 * 1024; // 接收缓冲区
    private final int TX_BUFFER_LENGTH = 20 * 1024; // 发送缓冲区
    /**
     * Read from the adapter in init and sent with the account details in onNotify's request.
     */
    private String localBleName = "";
    /**
     * Every name filter, pincode lookup and chunk-size lookup iterates this list; it is assigned
     * once, in init.
     */
    private List<CldBlueToothItem> configItems = null;

    /**
     * Listener passed to mNetAgent.init; it answers NetAgent notifications and parameter queries.
     */
    class onAgentListener extends NetAgent.onTransferListener {
        private String mAppPath = "";

        @Override
        public void onNotify(int notifyType, int sentenceId, int event, int stage, int statuscode, int errorcode, int totalsize, int completesize, int completepercent, byte[] data) {
            CldLog.d(TAG + "--onNotify:", "+++sid=" + notifyType + ";id=" + sentenceId + ";size=" + totalsize);
            if (null != data) {
                String d = "";
                // Builds a space-separated decimal dump of every byte, for the debug log only.
                for (int i = 0; i < data.length; i++)
                    d += data[i] + " ";
                CldLog.d(TAG + "--onNotify:", d);
                ProtocalData.ProtocalHead head = new ProtocalData.ProtocalHead();
                head.setData(data);
                String mFlag = head.getDataFlag(); //判断包头
                ProtocalData.DataPakHead dataPakHead = new ProtocalData.DataPakHead();
                dataPakHead.setData(data);
                int datatype = dataPakHead.getDataType(); //判断数据包
                if (mFlag.equals("KBT")) {
                    if (datatype == 102) {
                        if (errorcode == 0) {
                            if (stage == 0) { //请求：NetRequest
                                // Every field is fixed except the source id, which repeats this
                                // notification's notifyType.
                                NetRequest request = new NetRequest();
                                request.setSourceId(notifyType);
                                request.setType(1000);
                                request.setCode(2000);
                                request.setProtocol(1);
                                request.setFlow(true);
                                request.setRepeated(true);
                                request.setMethod(0);
                                request.setTimeout(5000);
                                request.setChannel(true);
                                request.setFbflag(true);
                                CldSetting.init();
                                String userName = CldKAccountAPI.getInstance().getLoginName();
                                String password = CldKAccountAPI.getInstance().getLoginPwd();
                                CldLog.d(TAG, "userName:" + userName + ",bleName:" + localBleName);
                                // The payload carries the login name, the password and the local
                                // adapter name; the data length is taken from the built array.
                                byte[] mdata = ProtocalData.getAccInfoData(userName, password, localBleName);
                                request.setData(mdata);
                                request.setLengthOfData(mdata.length);
                                request.setTpflag(1);
                                // The result is only logged; a failed request is not retried here.
                                int result = mNetAgent.request(request, null);
                                String str = "";
                                for (int i = 0; i < mdata.length; i++)
                                    str += mdata[i];
                                CldLog.d(TAG, "request result=" + result + ", mdata:" + str);
                            }
                        }
                    } else {
                        // the head-up display's frames (its connection answer, Wi-Fi info ...)
                        CldHudDataParser.getInstance().handleHudData(data, data.length);
                    }
                }
            }
        }

        @Override
        public boolean onAgentGetParams(int type, Object params, int sessionID) {
            boolean bResult = true;

            switch (type) {
                case 100: {
                    mAppPath = CldNaviCtx.getAppLogFilePath();
                    CldLog.d("mAppPath: " + mAppPath);
                    break;
                }
                case 2:
                    break;
                default:
                    bResult = false;
                    break;
            }
            return bResult;
        }

        @Override
        public boolean onHttpGetParams(int type, Object params, int sessionID) {
            return false;
        }
    }

    /**
     * Synchronized, so two threads making the first call still create just one instance.
     */
    public static synchronized CldBTManager getInstance() {
        if (mBtManager == null) {
            mBtManager = new CldBTManager();
        }
        return mBtManager;
    }

    private BluetoothDelegateAdapter mAdapter;
    private String mRecvFileLog = null;
    private String mSendFileLog = null;
    /**
     * Defaults of 256 bytes and 50 ms. onDeviceConnected replaces them with pack_size and sleep
     * from the first config item whose prefix matches, and send uses them to split and pace its
     * output.
     */
    private int blocksize = 256;
    private long duration = 50;
    /**
     * mStopTask ends the BtTaskThread loop; mStopConnTx ends the ConnTxThread loop.
     */
    private boolean mStopTask = false;
    private boolean mStopConnTx = false;
    private boolean mScanning = false; // 搜索
    /**
     * stop sets this to -1 as a marker. onDiscoveryFinished then sets it to 0 rather than to the
     * current time, so the next run of the loop may scan at once.
     */
    private long mLastScanTime = 0; // 上次搜索时间
    private long mLastDisconnTime = 0; // 上次断开连接时间
    private final int MIN_SCAN_INTERVAL = 10 * 1000; // 定时搜索的时间间隔(毫秒)
    private boolean mConnecting = false; // 正在连接中
    /**
     * -1 means the next attempt uses getLastDevices; any other value is a rotating index into the
     * bonded list.
     */
    private int mConnDevIdx = -1; // 当前需要连接的设备在枚举(配对)设备里的索引
    /**
     * The task thread sets this true on entry and false when its loop ends; start and stop check
     * it to avoid a second thread or a redundant stop.
     */
    private boolean mTaskDoing = false; // 蓝牙任务是是在工作
    private ICldBtStatusCB mStatusCB = null; // 状态回调函数

    public void setStatusCB(ICldBtStatusCB lsn) {
        mStatusCB = lsn;
    }

    /**
     * 开始自动连接及搜索
     */
    public void start() {
        // mStopTask is cleared before the thread starts; otherwise a loop left over from a
        // previous stop would exit at once.
        if (!mTaskDoing) {
            trace("start!");
            mStopTask = false;
            BtTaskThread task = new BtTaskThread();
            task.start();
        }
    }

    /**
     * 停止自动连接及搜索
     */
    public void stop() {
        // The running loop sees mStopTask within its one-second sleep. Before that, the link is
        // closed, the persisted connect flag is cleared, discovery and any bonding are cancelled,
        // and the found and bonded lists are emptied.
        if (mTaskDoing) {
            trace("stop!");
            mStopTask = true;
            mLastScanTime = -1; // 停止搜索
            disconnect(); // 断开当前连接
            mConnecting = false;
            setConnect(false);
            stopDisovery(); // 停止搜索
            if (mAdapter != null) {
                mAdapter.cancelBondProcess();
            }
            // mCurDevices is left as it is; startDisovery clears it at the next scan.
            mDevices.clear();
            mBondedDevices.clear();
        }
    }

    /**
     * 是否在工作中
     */
    public boolean isTaskRunging() {
        return mTaskDoing;
    }

    /**
     * 获得搜索得到的设备
     */
    public List<CldBluetoothDevice> getDevices() {
        // Returns the live list, which callbacks refill and stop clears.
        return mDevices;
    }

    /**
     * 连接设备， 若连接上一个设备，则先断开该设备
     *
     * @param dev 要连接的设备
     */
    public void connect(CldBluetoothDevice dev) {
        // Returns without action when there is no adapter, no device, or the device is already
        // connected. Otherwise it drops the current link, cancels any bonding and starts an
        // asynchronous connect; onDeviceConnected or onDeviceConnectFailed reports the result
        // later.
        if (null == mAdapter) {
            return;
        }
        if (null == dev) {
            return;
        }
        if (dev.isConnected()) {
            trace("connect return!" + dev.getDeviceName() + "[" + dev.getDeviceAddress() + "]");
            return;
        }

        // 先断开之前的连接
        disconnect();
        trace("try to connect " + dev.getDeviceName() + "[" + dev.getDeviceAddress() + "]");
        // Set before the attempt. The connected, failed and disconnected callbacks clear it, and
        // so does the catch block below.
        mConnecting = true;
        mAdapter.cancelBondProcess();
        // "1234" is used unless a config prefix matches the name. The loop has no break, so when
        // several prefixes match, the last matching item's pwd wins.
        String pincode = "1234";
        for (CldBlueToothItem cfg : configItems) {
            String name = dev.getDeviceName();
            if (null != name && name.startsWith(cfg.name)) {
                pincode = cfg.pwd;
            }
        }
        boolean bValid = false;
        try {
            mAdapter.setPincode(pincode);
            // 连接设备，超时时间30秒
            bValid = mAdapter.connectDevice(dev, 30);
            if (mStatusCB != null) {
                mStatusCB.onConnecting(dev);
            }
        } catch (Exception e) {
            // If the adapter throws, it is destroyed and replaced with a new one, and mConnecting
            // is cleared so the task loop may try again.
            mAdapter.destroy();
            Context context = CldBase.getAppContext();
            mAdapter = new BluetoothDelegateAdapter(context);
            e.printStackTrace();
            trace("warning: connect renew bt adapter!");
            mConnecting = false;
        }

        trace("connect " + dev.getDeviceName() + ", isValid = " + bValid);
    }

    /**
     * 是否启动自动扫描
     */
    public static void enableDiscovery(boolean bEnable) {
        // Besides persisting the switch, this sets how soon reconnects are retried: 2 s with
        // scanning on, 10 s with it off.
        if (bEnable) {
            mReconnDuration = 2000;
        } else {
            mReconnDuration = 10000;
        }
        CldSetting.put(KEY_BLT_DISCOVER, bEnable);
    }

    /**
     * 是否启动自动扫描
     */
    public static boolean isDiscoveryEnable() {
        // The getters call CldSetting.init before reading; the setters write directly.
        CldSetting.init();
        return CldSetting.getBoolean(KEY_BLT_DISCOVER, false);
    }

    /**
     * 蓝牙状态
     */
    public static boolean isConnect() {
        // Returns the persisted flag that BtTaskThread keeps in step with isConnected once a
        // second, not the live link state.
        CldSetting.init();
        return CldSetting.getBoolean(KEY_BLT_CONNECT_STATE, false);
    }

    /**
     * 设置蓝牙连接状态
     */
    public static void setConnect(boolean bConn) {
        CldSetting.put(KEY_BLT_CONNECT_STATE, bConn);
    }

    /**
     * 是否开启蓝牙
     */
    public static boolean isSwitchOn() {
        CldSetting.init();
        return CldSetting.getBoolean(KEY_BLT_STATE, false);
    }

    /**
     * 设置蓝牙开启状态
     */
    public static void setSwitchOn(boolean bConn) {
        CldSetting.put(KEY_BLT_STATE, bConn);
    }

    /**
     * 是否连接
     */
    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * 开始搜索设备
     */
    private void startDisovery() {
        // The mScanning guard keeps two scans from overlapping. mCurDevices is cleared so this
        // round gathers its own list, which onDiscoveryFinished then copies into mDevices. Nothing
        // happens while the adapter is disabled.
        if (mScanning) {
            CldLog.d("startDisovery return!");
            return;
        }
        if (mAdapter != null && mAdapter.isEnabled()) {
            mScanning = true;
            mCurDevices.clear();
            trace("startDisovery!");
            mAdapter.startDiscovery();
            if (mStatusCB != null) {
                mStatusCB.onDiscoveryStart();
            }
        }
    }

    /**
     * 停止搜索设备
     */
    private void stopDisovery() {
        // Clears mScanning only when the adapter is enabled; otherwise onDiscoveryFinished is what
        // clears it.
        if (mAdapter != null && mAdapter.isEnabled()) {
            trace("stopDisovery!");
            mAdapter.stopDiscovery();
            mScanning = false;
        }
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        // mConnectedDevice is kept after disconnecting, so isConnected then depends on that device
        // object's own state.
        if (mConnectedDevice != null && mAdapter != null && mConnectedDevice.isConnected()) {
            mAdapter.disconnectDevice(mConnectedDevice);
            trace("disconnect: " + mConnectedDevice.getDeviceName());
        }
    }

    /**
     * 返回车机上已经配对的设备
     */
    private synchronized List<CldBluetoothDevice> getBondedDevices() {
        // The system bonded list is queried at most once per 10 s; for example, calls at t=0 s, 5
        // s and 12 s query, reuse the cached list, then query again. Supported devices whose
        // address is not already listed are appended. Entries are never removed here; stop clears
        // them.
        if (null == mBondedDevices || null == mAdapter) {
            return mBondedDevices;
        }

        // 间隔10秒钟才获取一次
        long curTime = System.currentTimeMillis();
        if (curTime - mLastGetBondTime < 10 * 1000) {
            return mBondedDevices;
        }

        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        Iterator<BluetoothDevice> d = devices.iterator();
        while (d.hasNext()) {
            BluetoothDevice btd = d.next();
            String name = btd.getName();
            if (isSupportDevice(name)) {
                // A new device object is built from the address only, as a classic device;
                // contains matches by address, so repeated queries do not add duplicates.
                CldBluetoothDevice dev = CldBluetoothDevice.createCldBluetoothDevice(btd.getAddress(), CldBluetoothDevice.DEVICE_TYPE_CLASSIC);
                if (-1 == contains(mBondedDevices, dev)) {
                    mBondedDevices.add(dev);
                }
            }
        }
        mLastGetBondTime = System.currentTimeMillis();

        return mBondedDevices;
    }

    /**
     * 返回上一次连接过的设备
     */
    private CldBluetoothDevice getLastDevices() {
        // Order of preference: the device currently tracked, then the adapter's remembered last
        // device if its name is supported, then the first supported device in the system bonded
        // set, and otherwise null.
        CldBluetoothDevice dev = null;
        if (null != mConnectedDevice) {
            dev = mConnectedDevice;
        } else if (null != mAdapter) {
            dev = mAdapter.getLastConnectedDevice();
            if (null != dev && isSupportDevice(dev)) {
                return dev;
            }

            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Iterator<BluetoothDevice> d = devices.iterator();
            while (d.hasNext()) {
                BluetoothDevice btd = d.next();
                String name = btd.getName();
                if (isSupportDevice(name)) {
                    dev = CldBluetoothDevice.createCldBluetoothDevice(btd.getAddress(), CldBluetoothDevice.DEVICE_TYPE_CLASSIC);
                    return dev;
                }
            }
            dev = null;
        }
        return dev;
    }

    /**
     * Private so that getInstance is the only way in; all setup happens in init.
     */
    private CldBTManager() {
        init();
    }

    /**
     * The OLS service is initialised before configItems is fetched. Test versions read the local
     * properties file; other versions take the list from CldKConfigAPI.getBlueToothConfigLst(1).
     * The receivers are registered at the end, once the buffers, lists and NetAgent they use
     * exist.
     */
    private void init() {
        trace("init!");
        mRxBuffer = new CircleBuffer(RX_BUFFER_LENGTH);
        mTxBuffer = new CircleBuffer(TX_BUFFER_LENGTH);

        CldOlsServiceParam parm = new CldOlsServiceParam();
        parm.isTestVer = CldNaviUtil.isTestVerson();
        parm.appPath = CldNaviCtx.getAppPath();
        CldOlsBase.getInstance().initService(parm);

        //获取云端配置
        if (CldNaviUtil.isTestVerson()) {
            configItems = getConfig();
        } else {
            configItems = CldKConfigAPI.getInstance().getBlueToothConfigLst(1);
        }
        Context context = CldBase.getAppContext();
        mAdapter = new BluetoothDelegateAdapter(context);
        mDevices = new ArrayList<CldBluetoothDevice>();
        mCurDevices = new ArrayList<CldBluetoothDevice>();
        mBondedDevices = new ArrayList<CldBluetoothDevice>();

        mNetAgent = NetAgent.getInstance();
        mNetAgent.init(524288, new onAgentListener());

        // On API level 10 and above the adapter is told that link keys need not be authenticated;
        // below that, they must be.
        if (Build.VERSION.SDK_INT >= 10) {
            mAdapter.setLinkKeyNeedAuthenticated(false);
        } else {
            mAdapter.setLinkKeyNeedAuthenticated(true);
        }
        localBleName = mAdapter.getLocalName();

        mAdapter.registerDataReceiver(this);
        mAdapter.registerEventReceiver(this);
        // 连接前自动配对
        mAdapter.setAutoBondBeforConnect(true);
        mAdapter.setAutoWritePincode(true);
    }

    /**
     * stop runs first, while the adapter still exists, so the disconnect and bond cancel can reach
     * it. After uninit the singleton keeps a null adapter, so connect returns at once and start's
     * loop finds nothing to scan.
     */
    public void uninit() {
        trace("uninit!");
        stop();
        if (mAdapter != null) {
            mAdapter.unregisterDataReceiver(this);
            mAdapter.unregisterEventReceiver(this);
            mAdapter.destroy();
            mAdapter = null;
        }
        if (mNetAgent != null) {
            mNetAgent.uninit();
            mNetAgent = null;
        }
    }

    @Override
    public boolean isConnected() {
        // Live check through the tracked device; false when no device has connected yet.
        return (null != mConnectedDevice ? mConnectedDevice.isConnected() : false);
    }

    @Override
    public int recv(byte[] buffer, int timeout) {
        int nrecv = 0;

        if (null == buffer || buffer.length <= 0) {
            return nrecv;
        }

        int availSize = mRxBuffer.getAvailSize();
        if (0 == availSize) {
            // The wait happens only when the buffer is empty. If the wait succeeds but nothing is
            // available on the recheck, the call returns 0.
            if (!mRxBuffer.waitForData(timeout)) {
                return -1; // 超时
            }
        }

        availSize = mRxBuffer.getAvailSize();
        if (availSize > 0) {
            nrecv = (availSize > buffer.length ? buffer.length : availSize);
            mRxBuffer.take(buffer, 0, nrecv);
        }

        return nrecv;
    }

    @Override
    public void reset() {
        // 清空收发缓冲区
        trace("reset!");
        mTxBuffer.clear();
        mRxBuffer.clear();
    }

    @Override
    public int send(byte[] buffer, int timeout) {
        int nsend = 0;
        if (buffer == null || buffer.length <= 0) {
            return nsend;
        }
        trace("send len: " + buffer.length);

        int totalLen = buffer.length;
        while (totalLen > 0) {
            int len = totalLen;
            if (totalLen > blocksize) {
                len = blocksize;
            }
            mTxBuffer.put(buffer, nsend, len);
            // Wakes ConnTxThread, which waits on mTxBuffer for data.
            mTxBuffer.notifyDataComming();
            CldLog.i("put size: " + len);
            SystemClock.sleep(duration);
            nsend += len;
            totalLen -= len;
        }
        logToFile(mSendFileLog, buffer, nsend);
        return nsend;
    }

    @Override
    public int wait(int timeout) {
        int waitState = 0;
        int availSize = mRxBuffer.getAvailSize();
        if (0 == availSize) {
            if (!mRxBuffer.waitForData(timeout)) {
                waitState = -1;
                return waitState; // 超时
            }
        }
        availSize = mRxBuffer.getAvailSize();
        return (availSize > 0 ? 1 : 0);
    }

    @Override
    public void onDataReceived(CldBluetoothDevice dev, byte[] buffer, int len) {
        if (dev == null || buffer == null || buffer.length <= 0 || len <= 0) {
            trace("onDataReceived return!!!");
            return;
        }
        trace("onDataReceived len: " + len);
        mRxBuffer.put(buffer, 0, len);
        mRxBuffer.notifyDataComming();
    }

    @Override
    public void onDeviceConnectFailed(CldBluetoothDevice dev, String exceptionMsg) {
        if (dev == null) {
            trace("onDeviceConnectFailed return!!!");
            return;
        }
        String msg = "Connect " + dev.getDeviceName() + " failed, exceptionMsg = " + exceptionMsg;
        CldLog.w(TAG, msg);
        trace(msg);
        mConnecting = false;
        mLastDisconnTime = System.currentTimeMillis();
        if (mStatusCB != null) {
            mStatusCB.onConnectFailed(dev);
        }
    }

    @Override
    public void onDeviceConnected(CldBluetoothDevice dev) {
        if (dev == null) {
            trace("onDeviceConnected return!!!");
            return;
        }
        if (!isSupportDevice(dev)) {
            trace("onDeviceConnected return!!! not support device: " + dev.getDeviceName());
            return;
        }
        mConnectedDevice = dev;
        mConnecting = false;
        if (mAdapter != null) {
            mAdapter.setLastConnectedDevice(dev);
        }
        for (CldBlueToothItem cfg : configItems) {
            if (dev.getDeviceName().startsWith(cfg.name)) {
                blocksize = cfg.pack_size;
                // sleep is a float and the cast truncates it; 50.7 becomes 50 ms.
                duration = (long) cfg.sleep;
                trace("blocksize: " + blocksize + ", duration: " + duration);
                break;
            }
        }
        mNetAgent.onConnected(this);
        // Cleared before the new thread starts, because the last disconnect left it true and the
        // thread would otherwise exit at once.
        mStopConnTx = false;
        ConnTxThread sendThread = new ConnTxThread();
        sendThread.start();

        trace("onDeviceConnected: " + dev.getDeviceName());
        int idx = contains(mDevices, dev);
        if (-1 != idx) { // 从发现列表里删除
            mDevices.remove(idx);
        }
        if (mStatusCB != null) {
            mStatusCB.onConnected(dev);
        }
    }

    @Override
    public void onDeviceDisconnected(CldBluetoothDevice dev, String exceptionMsg) {
        if (dev == null) {
            trace("onDeviceDisconnected return!!!");
            return;
        }
        String msg = "onDeviceDisconnected: " + dev.getDeviceName() + ", exceptionMsg: " + exceptionMsg;
        CldLog.w(TAG, msg);
        trace(msg);
        mConnDevIdx = -1;
        mConnecting = false;
        mLastDisconnTime = System.currentTimeMillis();
        mStopConnTx = true;

        if (!isConnected()) {
            setConnect(false);
        }
        if (mStatusCB != null) {
            mStatusCB.onDisconnected(dev);
        }
    }

    @Override
    public void onDeviceFound(CldBluetoothDevice dev) {
        if (dev == null) {
            trace("onDeviceFound return!!!");
            return;
        }
        trace("onDeviceFound device: " + dev.getDeviceName() + "[" + dev.getDeviceAddress() + "]");
        if (dev.isConnected()) { // 忽略已经连接的设备
            return;
        }

        if (-1 == contains(mDevices, dev) && isSupportDevice(dev)) {
            mDevices.add(dev);
        }
        if (-1 == contains(mCurDevices, dev) && isSupportDevice(dev)) {
            mCurDevices.add(dev);
        }
        if (!isConnected() && !dev.isConnected()) {
            List<CldBluetoothDevice> list = getBondedDevices();
            if (-1 != contains(list, dev)) {// 已配对设备被发现
                mLastScanTime = System.currentTimeMillis();
                trace("bonded device disover!");
            }
        }
    }

    @Override
    public void onDiscoveryFinished() {
        if (mScanning) {
            trace("onDiscoveryFinished!");
            mScanning = false;
            if (-1 == mLastScanTime) {
                mLastScanTime = 0;
            } else {
                mLastScanTime = System.currentTimeMillis();
            }
            mDevices.clear();
            mDevices.addAll(mCurDevices);
            if (mStatusCB != null) {
                mStatusCB.onDiscoveryFinished();
            }
        }
    }

    /**
     * Runs once per connection. Data taken while mConnectedDevice is null is not sent.
     */
    class ConnTxThread extends Thread {
        @Override
        public void run() {
            trace("ConnTxThread start!");
            byte[] tmp = new byte[TX_BUFFER_LENGTH];
            // 等待发送缓存区内有数据，超时则退出
            while (!mStopConnTx && mTxBuffer.waitForData(2 * 1000) && !mStopConnTx) {
                int availSize = mTxBuffer.getAvailSize();
                if (availSize <= 0) {
                    SystemClock.sleep(10);
                    continue;
                }

                //从发送缓存区获得数据
                mTxBuffer.take(tmp, 0, availSize);

                //发送数据至连接的设备
                if (mConnectedDevice != null) {
                    mAdapter.send(mConnectedDevice, tmp, availSize);
                    CldLog.d("take size: " + availSize);
                    logToFile(mRecvFileLog, tmp, availSize);
                }
            }
            trace("ConnTxThread exit! connectState: " + isConnected());
        }
    }

    /**
     * Each pass, about once a second: if scanning is enabled and more than MIN_SCAN_INTERVAL has
     * passed since the last scan, a scan starts unless a connect is in progress. Otherwise, when
     * unconnected, idle and past mReconnDuration, it picks a device and connects. After the sleep,
     * the persisted connect flag is updated if the live state changed.
     */
    class BtTaskThread extends Thread {
        @Override
        public void run() {
            try {
                trace("BtTaskThread start!");
                mTaskDoing = true;
                // bConnect starts from the persisted flag, so the first pass writes the live state
                // whenever the two differ.
                boolean bConnect = isConnect();
                boolean bConnected = isConnected();
                while (!mStopTask) { // 工作中
                    long CurTime = System.currentTimeMillis();
                    // With discovery enabled, a due scan takes the place of a connect attempt on
                    // that pass; mLastScanTime of 0 makes the difference huge, so a scan starts at
                    // once.
                    if (isDiscoveryEnable() && CurTime - mLastScanTime > MIN_SCAN_INTERVAL) {
                        // 到了搜索时间
                        if (!mConnecting) {
                            CldLog.d("time for try discover!");
                            startDisovery();    // 开始搜索设备
                        }
                    } else if (!bConnected && // 没有连接设备, 尝试连接
                            !mConnecting && CurTime - mLastDisconnTime > mReconnDuration) { /* 到了连接时间*/
                        CldLog.d("time for try connect!");
                        mConnecting = true;
                        CldBluetoothDevice dev = null;
                        if (-1 == mConnDevIdx) {
                            dev = getLastDevices();
                        } else {
                            List<CldBluetoothDevice> list = getBondedDevices();
                            int size = list.size();
                            if (size > 0) {
                                // Wraps the index: with 3 bonded devices the attempts go -1 (last
                                // device), then indexes 0, 1, 2, then 3, which becomes (3+3)%3 =
                                // 0.
                                mConnDevIdx = (mConnDevIdx + size) %  size; //循环获取
                                dev = list.get(mConnDevIdx);
                            }
                        }
                        connect(dev);
                        // connect(null) returns early, so the flag is cleared here to let the next
                        // pass try again.
                        if (null == dev) {
                            mConnecting = false;
                        }
                        // Also runs after a -1 attempt, so the second attempt uses index 0 of the
                        // bonded list.
                        ++mConnDevIdx;
                    }
                    Thread.sleep(1000);
                    bConnected = isConnected();
                    CldLog.d("bConnect: " + bConnect + ", bConnected: " + bConnected);
                    if (bConnected != bConnect) {
                        bConnect = bConnected;
                        setConnect(bConnect);
                    }
                }
                trace("BtTaskThread exit! connectState: " + isConnected());
                mTaskDoing = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLeServiceDiscovered(CldBluetoothDevice dev, String exceptionMsg) {
        if (dev == null) {
            trace("onLeServiceDiscovered return!!!");
            return;
        }
        trace("onLeServiceDiscovered! name: " + dev.getDeviceName());
    }

    @Override
    public void onWriteFailed(CldBluetoothDevice device, String exceptionMsg) {
        if (device == null) {
            trace("onWriteFailed return!!!");
            return;
        }
        trace("onWriteFailed! name: " + device.getDeviceName());
    }

    /**
     * True when the device has a non-empty name starting with any configured prefix; for example
     * "K380A" matches the "K380" prefix. A null device or empty name gives false.
     */
    private boolean isSupportDevice(CldBluetoothDevice dev) {
        boolean ret = false;
        if (null != dev) {
            for (CldBlueToothItem cfg : configItems) {
                String name = dev.getDeviceName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (name.startsWith(cfg.name)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Same prefix rule, for raw names from the system bonded set.
     */
    private boolean isSupportDevice(String name) {
        boolean ret = false;
        for (CldBlueToothItem cfg : configItems) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (name.startsWith(cfg.name)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /** 是否已经存在于设备列表 */
    private int contains(List<CldBluetoothDevice> list, CldBluetoothDevice dev) {
        int idx = -1;
        try {
            if (null != list && null != dev) {
                idx = -1;
                Iterator<CldBluetoothDevice> it = list.iterator();
                while (it.hasNext()) {
                    CldBluetoothDevice e = it.next();
                    ++idx;
                    if (e.getDeviceAddress().equals(dev.getDeviceAddress())) {
                        return idx;
                    }
                }
                idx = -1;
            }
        } catch (Exception e) {
            idx = -1;
        }
        return idx;
    }

    /**
     * Writes only on test versions and only after setLogSuffixName has set a path; otherwise it
     * returns false without writing.
     */
    private boolean logToFile(String file, byte[] data, int len) {
        if (CldNaviUtil.isTestVerson() && !TextUtils.isEmpty(file)) {
            return CldFile.write(file, data, len);
        } else {
            return false;
        }
    }

    /**
     * Always logs to the debug log; test versions also append to cldbluetooth.log under the app
     * log path.
     */
    private void trace(String msg) {
        CldLog.d(TAG, msg);
        if (CldNaviUtil.isTestVerson()) {
            String logFile = CldNvBaseEnv.getAppLogFilePath() + "/" + "cldbluetooth" + ".log";
            CldLog.logToFile(logFile, msg);
        }
    }

    /**
     * Until this is called both paths are null and logToFile writes nothing. A suffix ".txt" gives
     * bt_recv_data.txt and bt_send_data.txt in the app log directory.
     */
    public void setLogSuffixName(String suffixName) {
        mRecvFileLog = CldNvBaseEnv.getAppLogFilePath() + "/bt_recv_data" + suffixName;
        mSendFileLog = CldNvBaseEnv.getAppLogFilePath() + "/bt_send_data" + suffixName;
        CldLog.d("setLogName:" + mRecvFileLog);
        CldLog.d("setLogName:" + mSendFileLog);
    }

    /**
     * 获取蓝牙联网配置信息
     */
    private List<CldBlueToothItem> getConfig() {
        List<CldBlueToothItem> items = new ArrayList<CldBlueToothItem>();
        Properties pro = new Properties();
        File config = new File(CldNaviCtx.getAppPath() + File.separator + CONFIG_FILE);
        if (!config.exists()) {
            return restoreConfig(config);
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(config);
            pro.load(in);
            CldBlueToothItem item1 = new CldBlueToothItem();
            item1.name = pro.getProperty(K380 + PRO_NAME);
            item1.pack_size = Integer.parseInt(pro.getProperty(K380 + PRO_PZ));
            item1.pwd = pro.getProperty(K380 + PRO_PWD);
            item1.sleep = Float.parseFloat(pro.getProperty(K380 + PRO_SLEEP));
            item1.speed = Integer.parseInt(pro.getProperty(K380 + PRO_SPEED));
            item1.os = 1;

            CldBlueToothItem item2 = new CldBlueToothItem();
            item2.name = pro.getProperty(NW + PRO_NAME);
            item2.pack_size = Integer.parseInt(pro.getProperty(NW + PRO_PZ));
            item2.pwd = pro.getProperty(NW + PRO_PWD);
            item2.sleep = Float.parseFloat(pro.getProperty(NW + PRO_SLEEP));
            item2.speed = Integer.parseInt(pro.getProperty(NW + PRO_SPEED));
            item2.os = 1;

            items.add(item1);
            items.add(item2);
        } catch (Exception e) {
            e.printStackTrace();
            trace("蓝牙联网读取配置出错，重置配置文件");
            items = restoreConfig(config);
        } finally {
            // The stream is closed in finally, whether parsing succeeded or not.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * 恢复默认配置
     */
    private List<CldBlueToothItem> restoreConfig(File config) {
        if (config.exists()) {
            config.delete();
        }
        List<CldBlueToothItem> items = getDefaultConfig();
        try {
            Properties pro = new Properties();
            CldBlueToothItem item1 = items.get(0);
            pro.setProperty(K380 + PRO_NAME, String.valueOf(item1.name));
            pro.setProperty(K380 + PRO_PWD, item1.pwd);
            pro.setProperty(K380 + PRO_PZ, String.valueOf(item1.pack_size));
            // The float sleep is stored as "50.0", which Float.parseFloat reads back in getConfig.
            pro.setProperty(K380 + PRO_SLEEP, String.valueOf(item1.sleep));
            pro.setProperty(K380 + PRO_SPEED, String.valueOf(item1.speed));
            CldBlueToothItem item2 = items.get(1);
            pro.setProperty(NW + PRO_NAME, String.valueOf(item2.name));
            pro.setProperty(NW + PRO_PWD, item2.pwd);
            pro.setProperty(NW + PRO_PZ, String.valueOf(item2.pack_size));
            pro.setProperty(NW + PRO_SLEEP, String.valueOf(item2.sleep));
            pro.setProperty(NW + PRO_SPEED, String.valueOf(item2.speed));
            // The inner finally closes the stream even if store throws; the outer catch then only
            // logs.
            FileOutputStream out = new FileOutputStream(config);
            try {
                pro.store(out, "bluetooth net configs");
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Both entries match the field defaults: a 256-byte pack_size and a 50 ms sleep, as in
     * blocksize and duration. speed is 5 * 1024 = 5120.
     */
    private List<CldBlueToothItem> getDefaultConfig() {
        List<CldBlueToothItem> items = new ArrayList<CldBlueToothItem>();
        CldBlueToothItem item1 = new CldBlueToothItem();
        item1.name = "K380";
        item1.pack_size = 256;
        item1.pwd = "1234";
        item1.sleep = 50;
        item1.speed = 5 * 1024;
        item1.os = 1;

        CldBlueToothItem item2 = new CldBlueToothItem();
        item2.name = "NW";
        item2.pack_size = 256;
        item2.pwd = "1234";
        item2.sleep = 50;
        item2.speed = 5 * 1024;
        item2.os = 1;

        items.add(item1);
        items.add(item2);
        return items;
    }
}
