/*
 * Runs the Bluetooth screen, where the user turns Bluetooth on or off, sees the connected device
 * and the discovered devices, connects to one, and follows a HUD navigation-data download.
 * Requests go out as "cld.bluetooth.connectAction" broadcasts, and replies come back through
 * mReceiver together with adapter state changes and download events. The receiver updates the
 * shared fields deviceList, mConnectDevice, isConnected and connectingIndex, then refreshes the
 * list, whose ListAdapter draws every row from those fields. Download commands go to the bound
 * CldJVDownloadService, and progress arrives as ACTION_JV_DOWNLOAD broadcasts that are turned into
 * handler messages. onInit must run initData before initControls and initList, and onClose undoes
 * the receiver registration and the service binding made in initData.
 */
package com.belbetra.cm.ui.bluetooth.mode;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.bluetooth.BluetoothDelegateAdapter;
import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.misc.bt.CldBTManager;
import com.belbetra.cm.misc.hud.CldHudUtils;
import com.belbetra.cm.misc.hud.CldJVDownloadService;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.bluetooth.utils.ImageHandler;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CldModeC6 extends BaseHFModeFragment {

    protected static final String TAG = "CldModeC6";

    /**
     * Private broadcast action for download progress and completion; initData adds it to the same
     * filter as the Bluetooth actions.
     */
    private static final String ACTION_JV_DOWNLOAD = "action.jv.download";

    /**
     * Bluetooth on/off flag. initData reads it from CldBluetoothApi.getBltState and toogleBT
     * overwrites it. initList uses it to choose between the pager layout (off) and the device-list
     * layout (on).
     */
    private boolean btState;

    /**
     * Discovered devices that are not the connected one; they fill list groups 4 and up. Both the
     * receiver's update case and connetedDevice remove mConnectDevice from this list, so the
     * connected device appears only in group 1. Created in initData.
     */
    private List<CldBluetoothDevice> deviceList;

    /**
     * Built in initData on the calling thread's looper. It drives the connecting-dots loop, the
     * delayed Bluetooth start and the download start, stop and progress messages.
     */
    private Handler handler;

    /**
     * Boolean intent extra read in initData. When it is true and Bluetooth is off, openBTService
     * runs 2000 ms later.
     */
    public static final String AUTO_START = "AutoStartBT";

    // 标记当前正在连接的设备索引
    private int connectingIndex = -1;

    /**
     * Compared with currName in bluetoothConSucceed, in this order, to choose a viewPager page;
     * the first match wins.
     */
    private final String K380 = "00:15:83:D5:22:12";
    private final String C730 = "00:15:83:D5:22:12";
    private final String NW202 = "00:15:83:D5:22:12";

    private boolean isSendData;

    /**
     * Last device reported as connected. A disconnect only clears isConnected and leaves this
     * field set, so group 1 can still show the name and a reconnect button. It is cleared in
     * clickItem when switching devices and in toogleBT(false).
     */
    private CldBluetoothDevice mConnectDevice;
    private boolean isConnected;

    private HFLabelWidget lblConfirm;

    /**
     * Text on the button of the row at connectingIndex. Each MSG_UPDATE_CONNECTTING tick rebuilds
     * it or adds a dot to it.
     */
    private String connecttingStr;

    /**
     * Pager shown while Bluetooth is off (setBluetoothMaxViewPager). viewPager is the two-page
     * pager shown while Bluetooth is on.
     */
    private HFViewPagerWidget PageControl1;

    private HFLayerWidget layPage;

    public HFViewPagerWidget viewPager;
    private HFImageWidget imgTurnPage1;
    private HFImageWidget imgTurnPage2;
    private HFImageWidget imgTurnPage3;
    private HFImageWidget imgTurnPage4;
    private HFImageWidget imgTurnPage5;
    private HFImageWidget imgTurnPage6;

    private HFImageWidget imgPage_;
    private HFImageWidget imgPage1;
    private HFImageWidget imgBG4;
    private HFLabelWidget lblPacket2;
    private HFLabelWidget lbl3;
    private HFLabelWidget lbl4;
    private HFImageWidget imgUpdate1;
    private HFButtonWidget btnBooking1;
    private HFButtonWidget btnSend;
    private HFProgressWidget ProgressBar2;
    private HFLabelWidget lblText;
    private HFLabelWidget lblText1;
    private HFLabelWidget lblText2;
    private HFLabelWidget lblText3;
    private HFLabelWidget lblText4;
    private HFButtonWidget btnGoBuy;
    private HFButtonWidget btnConfirm;
    private HFProgressWidget progressBar1;
    private HFImageWidget imgLine2;

    /**
     * Display name of the connected device. connetedDevice falls back to the address when the name
     * is empty.
     */
    private String currName;
    private List<BluetoothDelegateAdapter.DataReceiver> deceiverList;
    public CldModeC6() {

    }

    private final int MSG_CONNENTED_BLUETOOTH = 0x0a;

    /**
     * btnConfirm gets id 1 or 4 from initList, which switches OnCtrlClickListener between starting
     * and confirming a stop. Id 2 is the back button. Ids 6, 9 and 10 are given to views and
     * handled by onclListener.
     */
    private final int WIDGET_ID_BTN_CONFIRM = 1;

    private final int WIDGET_ID_BTN_BACK = 2;

    private final int WIDGET_ID_BTN_BUY = 3;

    private final int WIDGET_ID_BTN_STOP = 4;

    private final int WIDGET_ID_BTN_SEND = 5;

    private final int WIDGET_ID_BTN_DATA = 6;

    private final int WIDGET_ID_PAGE_CONTROL1 = 7;

    private final int WIDGET_ID_VIEW_PAGER = 8;

    private final int WIDGET_ID_IS_UPDATE = 9;

    private final int WIDGET_ID_DOWNLOAD_END = 10;

    /**
     * Download-row states. The value of `state` picks a branch in moveControl and
     * movePagerControl; isHide is handled only by movePagerControl, where it hides the download
     * widgets.
     */
    private final String isHide = "hide";
    private final String ISUPDATE = "update";
    private final String BEING_UPDATE = "beingUpdate";
    private final String DOWNLOAD_END = "downloadEnd";
    private final String SEND_DATA = "sendData";
    private final String SEND_DATA_SUCCEED = "sendDataSucceed";
    /**
     * Current download-row state. getDownloadState seeds it from the stored status; handler
     * messages and clicks change it later.
     */
    private String state = ISUPDATE;

    private String naviDataName = "导航数据包";
    private String isPauseStart = "暂停";
    /**
     * Download percentage as a float. It is shown with a "%" suffix and truncated to int for the
     * progress bars.
     */
    private float progress = 0.0f;
    /**
     * Raw stored download status from CldHudUtils.getLastJvDLStatus. getDownloadState maps 1 and 2
     * to BEING_UPDATE, 3 to DOWNLOAD_END, leaves state unchanged on 4, and maps every other value
     * to ISUPDATE.
     */
    private int progressState = 0;
    private boolean isC730 = true;

    /**
     * Stays null until onServiceConnected. Handler download messages, onclListener and the send
     * button call it without a null check, so those paths rely on the binding having completed.
     */
    private CldJVDownloadService jvDownloadService = null;

    /**
     * Page last selected on PageControl1. showPage(-1) uses it to pick the indicator and the
     * viewPager page after Bluetooth is switched on.
     */
    private int currentBluetoothPage = 0;

    /**
     * ImageHandler holds this fragment only through a WeakReference. bluetoothConSucceed posts
     * MSG_STOP_SILENT to it.
     */
    public ImageHandler imageHandler = new ImageHandler(new WeakReference<CldModeC6>(this));

    /**
     * Read by ListAdapter when it binds group 3, to start or clear the rotating loading image.
     */
    private boolean playLoading;
    private OnCtrlClickListener mListener;
    private HFExpandableListWidget listView;
    private final String START_BLUETOOTH = "startBluetoothCon";
    private final String STOP_TBLUETOOTH = "stopBluetoothCon";
    /**
     * Text colours of btnConfirm in its start and stop roles, parsed with Color.parseColor in
     * initList.
     */
    private final String startBluetoothColor = "#00c670";
    private final String stopBluetoothColor = "#e43939";
    /**
     * MSG_UPDATE_CONNECTTING carries the dot phase in arg1 and reschedules itself. MSG_START_BT
     * runs openBTService.
     */
    private static final int MSG_UPDATE_CONNECTTING = 0x01;
    private static final int MSG_START_BT = 0x02;
    private final int MSG_DOWNLOAD_START = 100;
    private final int MSG_DOWNLOAD_STOP = 101;
    private final int MSG_PROGRESS_UPDATE = 102;
    private final int MSG_DOWNLOAD_SUCCESS = 103;
    /**
     * Handles three actions: connect-action events from the Bluetooth service, adapter state
     * changes, and download events. Each case updates the shared fields and refreshes the list
     * itself.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("cld.bluetooth.connectAction".equals(action)) {
                // The "type" extra selects the event; -1 (extra missing) falls to the default case
                // and is ignored.
                int type = intent.getIntExtra("type", -1);
                CldLog.i(TAG, "type = " + type);
                switch (type) {
                case CldBluetoothApi.TYPE_UPDATE_DEVICE:
                    // Replaces the whole list with the scan result, then drops the connected
                    // device. Example: three results with the connected device second leave two
                    // entries and 2 + 5 = 7 list groups.
                    ArrayList<CldBluetoothDevice> list = intent.getParcelableArrayListExtra("BT_DeviceList");

                    CldLog.d(TAG, "update device: " + list.size());
                    deviceList.clear();
                    deviceList.addAll(list);

                    int idx = contains(deviceList, mConnectDevice);
                    if (-1 != idx) {
                        deviceList.remove(idx);
                    }
                    // 刷新设备列表
                    updateListMapping();
                    break;

                // Stops any running dots loop before connetedDevice moves the device into group 1,
                // so no row keeps showing the connecting text.
                case CldBluetoothApi.TYPE_DEVICE_CONNECTED:
                    CldBTManager.setConnect(true);
                    CldBluetoothDevice deivce = intent.getParcelableExtra("BT_Device");
                    if (deivce != null) {
                        connectingIndex = -1;
                        handler.removeMessages(MSG_UPDATE_CONNECTTING);
                        connetedDevice(deivce);
                    }
                    break;

                // Reacts only when the disconnected address matches the tracked device.
                // mConnectDevice is kept so group 1 switches to the reconnect button, and the tips
                // pager returns to page 0.
                case CldBluetoothApi.TYPE_DEVICE_DISCONNECTED:
                    CldBTManager.setConnect(false);
                    CldBluetoothDevice disDeivce = intent.getParcelableExtra("BT_Device");
                    if (disDeivce != null) {
                        String address = disDeivce.getDeviceAddress();
                        // Because of the && short-circuit, mConnectDevice is read only when
                        // isConnected is true.
                        if (isConnected && address.equals(mConnectDevice.getDeviceAddress())) {
                            isConnected = false;
                            listView.notifyDataChanged();
                            viewPager.setCurrentItem(0);
                        }
                    }
                    break;

                // Scan start and end only toggle playLoading; group 3 of the list shows or hides
                // the spinner on the next redraw.
                case CldBluetoothApi.TYPE_START_DISCOVERY:
                    setLoadingAnim(true);
                    break;

                case CldBluetoothApi.TYPE_DISCOVERY_FINISHED:
                    setLoadingAnim(false);
                    break;

                // Only devices already known, either listed or connected, get the animation.
                // getDeviceIndex gives their group, for example 5 for the second listed device.
                // Arg1 0 restarts the dots from one.
                case CldBluetoothApi.TYPE_CONNECTTING_DEVICE:
                    CldLog.i(TAG, "TYPE_CONNECTTING_DEVICE");
                    CldBluetoothDevice deivce_connectting = intent.getParcelableExtra("BT_Device");
                    if (isContainDevice(deivce_connectting, true)) {
                        connectingIndex = getDeviceIndex(deivce_connectting.getDeviceAddress());
                        CldLog.i(TAG, "connnecting = " + connectingIndex);
                        handler.removeMessages(MSG_UPDATE_CONNECTTING);
                        handler.obtainMessage(MSG_UPDATE_CONNECTTING, 0, 0).sendToTarget();
                    }
                    break;

                // A failure is ignored while the service still reports a connection. Otherwise the
                // dots stop on every row, and a toast appears only for a device this screen knows.
                case CldBluetoothApi.TYPE_DEVICE_CONNECT_FAIL:
                    isConnected = CldBluetoothApi.isConnect();
                    if (!isConnected) {
                        CldBluetoothDevice device = intent.getParcelableExtra("BT_Device");
                        if (device != null) {
                            String address = device.getDeviceAddress();
                            connectingIndex = -1;
                            handler.removeMessages(MSG_UPDATE_CONNECTTING);
                            listView.notifyDataChanged();
                            if (isContainDevice(address, true)) {
                                Toast.makeText(getActivity(), R.string.bt_net_connect_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Adapter off clears the connection flag and the list. mConnectDevice keeps its
                // value, so group 1 still shows the last device.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    CldBTManager.setConnect(false);
                    isConnected = false;
                    deviceList.clear();
                    updateListMapping();
                }
            } else if (ACTION_JV_DOWNLOAD.equals(action)) {
                // The HUD data service's progress and its end reach the data row through the handler.
                int jvType = intent.getIntExtra(CldBluetoothApi.EXTRA_JV_TYPE, -1);
                // The progress value itself is not taken from the intent; the handler reads it
                // from CldHudUtils.
                if (jvType == CldBluetoothApi.TYPE_PROGRESS_UPDATE) {
                    handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                } else if (jvType == CldBluetoothApi.TYPE_DOWNLOAD_SUCCESS) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                }
            }
        }
    };

    @Override
    protected String getModeName() {
        return "C6";
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    /**
     * initData comes first because it creates deviceList and the handler that the list code uses.
     * initControls must come before initList because initList touches btnConfirm, listView and the
     * page indicators found there.
     */
    @Override
    protected boolean onInit() {
        initData();
        initControls();
        initList(btState);
        return super.onInit();
    }

    /**
     * A null device counts as absent.
     */
    private boolean isContainDevice(CldBluetoothDevice device, boolean includeConnected) {
        if (null == device)
            return false;

        return isContainDevice(device.getDeviceAddress(), includeConnected);
    }

    // 检查address对应的设备是否已在设备列表(deviceList)或者连接设备(mConnectedDevice)中
    private boolean isContainDevice(String address, boolean includeConnected) {
        // An empty or null address always gives false. With includeConnected set, mConnectDevice
        // also counts as a match.
        if (!TextUtils.isEmpty(address)) {
            if (includeConnected && mConnectDevice != null && mConnectDevice.getDeviceAddress().equals(address))
                return true;

            for (CldBluetoothDevice item : deviceList) {
                if (item.getDeviceAddress().equals(address))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the position of the first entry whose address equals the device's address. It
     * returns -1 when either argument is null, when nothing matches, or when the scan throws, for
     * example on an entry with a null address, since the catch swallows the exception.
     */
    private int contains(List<CldBluetoothDevice> list, CldBluetoothDevice device) {
        int index = -1;
        try {

            if (list != null && device != null) {
                index = -1;
                for (CldBluetoothDevice dev : list) {
                    index++;
                    if (dev.getDeviceAddress().equals(device.getDeviceAddress())) {
                        return index;
                    }
                }
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Converts an address to its list group: 1 for the connected device, i + 4 for deviceList[i],
     * otherwise -1. Example: the first listed device is group 4. The numbering matches
     * connectingIndex and ListAdapter.
     */
    private int getDeviceIndex(String address) {
        // 如果设备已连接
        if (mConnectDevice != null && mConnectDevice.getDeviceAddress().equals(address))
            return 1;

        for (int i = 0; i < deviceList.size(); i++) {
            String addr = deviceList.get(i).getDeviceAddress();
            if (addr.equals(address)) {
                return i + 4; // 1 为已连接项
            }
        }

        return -1;
    }

    /**
     * Synchronized on the fragment. It records the device as connected, takes it out of the
     * unconnected list, works out currName, and rebuilds the list mapping so the row count shrinks
     * by one.
     */
    private synchronized void connetedDevice(CldBluetoothDevice device) {
        if (device == null) {
            return;
        }
        mConnectDevice = device;
        isConnected = true;
        // 从未连接列表中删除该设备
        int i = 0;
        // When the address is absent the loop ends with i equal to the size, so the removal below
        // is skipped.
        for (i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getDeviceAddress().equals(device.getDeviceAddress())) {
                break;
            }
        }

        if (i < deviceList.size())
            deviceList.remove(i);

        currName = mConnectDevice.getDeviceName();
        CldLog.i("=currname=" + currName + "==add==" + device.getDeviceAddress());
        if (TextUtils.isEmpty(currName)) {
            currName = mConnectDevice.getDeviceAddress();
        }

        updateListMapping();

    }

    /**
     * Restores the download row from the stored status so that reopening the screen shows the same
     * stage. Progress is reloaded only for status 1 and 2.
     */
    private void getDownloadState() {
        progressState = CldHudUtils.getLastJvDLStatus();
        CldLog.i(TAG, "-progressState-" + progressState);
        if (progressState == 1) {
            progress = CldHudUtils.getLastJvDLProgress();
            state = BEING_UPDATE;
            CldLog.i(TAG, "-progressState-progress" + progress);
        } else if (progressState == 2) {
            progress = CldHudUtils.getLastJvDLProgress();
            state = BEING_UPDATE;
        } else if (progressState == 3) {
            state = DOWNLOAD_END;
        } else if (progressState == 4) {
            // 保持当前状态
        } else {
            state = ISUPDATE;
        }
    }

    /**
     * Runs once from onInit. It restores the download state, enables discovery, asks the Bluetooth
     * service for an update, creates deviceList, registers the receiver, binds the download
     * service, builds the handler and, if requested, schedules the auto start.
     */
    private void initData() {
        getDownloadState();
        CldBluetoothApi.enableDiscovery(true);

        // Same broadcast, type 1010, that openBTService sends. It is limited to this package by
        // setPackage.
        Intent i = new Intent("cld.bluetooth.connectAction");
        i.setPackage(getActivity().getPackageName());
        i.putExtra("type", 1010);
        getActivity().sendBroadcast(i);
        btState = CldBluetoothApi.getBltState();

        CldLog.i(TAG, "conState" + btState + "-isCon-" + CldBluetoothApi.isConnect());
        // deviceList is created before registerReceiver, so the receiver never sees it unset.
        deviceList = new ArrayList<CldBluetoothDevice>();

        IntentFilter intentFilter = new IntentFilter("cld.bluetooth.connectAction");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_JV_DOWNLOAD);
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered. System broadcasts such as ACTION_STATE_CHANGED still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
        // The HUD data download service, handed to serviceConnection once bound.
        getActivity().bindService(new Intent(getActivity(), CldJVDownloadService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Messages run on the thread that called initData, which is the same thread that runs the
        // list redraws they trigger.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // Arg1 cycles 0, 1, 2 every 300 ms: at 0 the text is reset to the connecting
                // string plus ".", and otherwise one "." is added, giving one, two, then three
                // dots before the reset. The loop runs until removeMessages is called on connect,
                // on failure or in onClose.
                case MSG_UPDATE_CONNECTTING:
                    if (msg.arg1 == 0) {
                        connecttingStr = getString(R.string.bt_net_connecting) + ".";
                    } else {
                        connecttingStr += ".";
                    }
                    listView.notifyDataChanged();
                    Message m = handler.obtainMessage(MSG_UPDATE_CONNECTTING, (msg.arg1 + 1) % 3, 0);
                    handler.sendMessageDelayed(m, 300);
                    break;
                case MSG_START_BT:
                    openBTService();
                    break;
                // Both cases call the service directly, so they must be posted only after
                // onServiceConnected.
                case MSG_DOWNLOAD_START:
                    jvDownloadService.startJvDLTask();
                    break;
                case MSG_DOWNLOAD_STOP:
                    jvDownloadService.stopJvDLTask();
                    break;
                // Each progress event moves the row to BEING_UPDATE with the latest stored
                // percentage.
                case MSG_PROGRESS_UPDATE:
                    CldLog.i("-MSG_PROGRESS_UPDATE-");
                    progress = CldHudUtils.getLastJvDLProgress();
                    state = BEING_UPDATE;
                    listView.notifyDataChanged();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    CldModeUtils.showToast("下载成功");
                    state = DOWNLOAD_END;
                    listView.notifyDataChanged();
                    break;
                }
                return true;
            }
        });

        // An explicit start from the user is not delayed; only the auto start waits 2000 ms.
        if (!btState) {
            boolean autoStart = getIntent().getBooleanExtra(AUTO_START, false);
            if (autoStart) {
                // 延迟打开蓝牙，搜索连接蓝牙设备
                Message msg = handler.obtainMessage(MSG_START_BT);
                handler.sendMessageDelayed(msg, 2000);
            }
        }
    }

    @Override
    protected boolean initControls() {
        mListener = new OnCtrlClickListener();

        HFLabelWidget labelWidget = getLabel("lblTitle");
        labelWidget.setText(getResources().getString(R.string.bluetooth_name));
        bindControl(1, "btnConfirm", mListener);
        bindControl(2, "btnLeft", mListener);
        // btnConfirm is looked up by the id 1 it was just bound with; initList later reassigns the
        // id.
        btnConfirm = (HFButtonWidget) CldModeUtils.findWidgetById(this, 1);
        viewPager = (HFViewPagerWidget) findWidgetByName("pgecTips");

        PageControl1 = (HFViewPagerWidget) findWidgetByName("PageControl1");

        imgTurnPage1 = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgTurnPage1");
        imgTurnPage2 = (HFImageWidget) findWidgetByName("imgTurnPage2");
        imgTurnPage3 = (HFImageWidget) findWidgetByName("imgTurnPage3");
        imgTurnPage4 = (HFImageWidget) findWidgetByName("imgTurnPage4");
        imgTurnPage5 = (HFImageWidget) findWidgetByName("imgTurnPage5");
        imgTurnPage6 = (HFImageWidget) findWidgetByName("imgTurnPage6");

        listView = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstList");
        return false;
    }

    /**
     * Layout for Bluetooth off. It hides the confirm layer, fills PageControl1 from
     * viewPagerAdapter and refreshes the page texts and indicators on each page change.
     */
    private void setBluetoothMaxViewPager() {
        getLayer("layConfirm").setVisible(false);
        imgTurnPage6.setVisible(false);
        PageControl1.setAdapter(viewPagerAdapter);
        PageControl1.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                CldLog.i("==viewpage=onPageSelected=" + position);
                currentBluetoothPage = position;
                showBluetoothMaxViewPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {

            }
        });

    }

    /**
     * Layout for Bluetooth on: a two-page tips pager whose indicators are updated through
     * showPage. It also runs from the start button before openBTService.
     */
    private void setBluetoothSmallViewPager() {
        CldLog.i("-setBluetoothSmallViewPager-");
        getLayer("layConfirm").setVisible(true);
        imgTurnPage1.setVisible(true);
        imgTurnPage2.setVisible(true);

        imgTurnPage3.setVisible(false);

        viewPager.setAdapter(new HFViewPagerWidget.HFViewPagerAdapterWidget() {

            @Override
            public Object instantiateItem(View view, int index) {
                HFLayerWidget layer = (HFLayerWidget) view;
                layer.setVisible(true);
                // Each page view gets its index as both tag and id before being given
                // onclListener, which dispatches on that id.
                view.setTag(Integer.valueOf(index));
                view.setId(index);
                view.setOnClickListener(onclListener);
                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        viewPager.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                CldLog.i("==viewpage==" + position);

                showPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {

            }
        });
        showPage(0);

    }

    /**
     * Dispatches on the view's id. Ids 6 and 9 come from moveControl when it turns a list layer
     * into a clickable download row.
     */
    View.OnClickListener onclListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Flips the stored "updateState" flag and passes the new value on. Example: a stored
            // false becomes true, and updateDownload(true) stops the task; a stored true becomes
            // false and restarts it.
            case WIDGET_ID_BTN_DATA:
                if (CldSetting.getBoolean("updateState")) {
                    CldModeUtils.showToast("下载开始");
                    CldSetting.put("updateState", false);
                } else {
                    CldModeUtils.showToast("下载暂停");
                    CldSetting.put("updateState", true);
                }
                updateDownload(CldSetting.getBoolean("updateState"));
                break;
            case WIDGET_ID_DOWNLOAD_END:
                CldLog.i(TAG, "-WIDGET_ID_DOWNLOAD_END-");
                break;
            // Starts a download from the idle row and redraws the list in the in-progress layout.
            case WIDGET_ID_IS_UPDATE:
                jvDownloadService.startJvDLTask();
                state = BEING_UPDATE;
                listView.notifyDataChanged();
                break;
            default:
                break;

            }
        }
    };

    /**
     * A true value pauses, a false value resumes. isPauseStart holds the label for the next
     * action, which setDownloadUpdateState puts on btnBooking1. Progress is re-read in both cases
     * so the bar matches the stored value.
     */
    private void updateDownload(boolean state) {
        if (state) {
            CldModeUtils.showToast("暂停");
            isPauseStart = "开始";
            jvDownloadService.stopJvDLTask();
            progress = CldHudUtils.getLastJvDLProgress();
        } else {
            CldModeUtils.showToast("开始");
            isPauseStart = "暂停";
            jvDownloadService.startJvDLTask();
            progress = CldHudUtils.getLastJvDLProgress();
        }
    }

    /**
     * Sets the page image, the caption and the indicator drawables for the selected PageControl1
     * page. Pages 0 and 1 swap the two drawable ids between imgTurnPage4 and imgTurnPage5; any
     * later page also changes imgTurnPage6.
     */
    private void showBluetoothMaxViewPage(int position) {
        if (position == 0) {
            imgPage_.setImageDrawable(HFModesManager.getDrawable(48420));
            lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_K380));
            CldModeUtils.setWidgetDrawable(imgTurnPage4, 48451);
            CldModeUtils.setWidgetDrawable(imgTurnPage5, 48450);
            isC730 = false;
        } else if (position == 1) {
            imgPage_.setImageDrawable(HFModesManager.getDrawable(48430));
            lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_NW202));
            CldModeUtils.setWidgetDrawable(imgTurnPage4, 48450);
            CldModeUtils.setWidgetDrawable(imgTurnPage5, 48451);
            isC730 = false;
        } else {
            imgPage_.setImageDrawable(HFModesManager.getDrawable(48430));
            lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_NW202));
            CldModeUtils.setWidgetDrawable(imgTurnPage4, 48450);
            CldModeUtils.setWidgetDrawable(imgTurnPage5, 48450);
            CldModeUtils.setWidgetDrawable(imgTurnPage6, 48451);
            isC730 = false;
        }

    }

    /**
     * Adapter for PageControl1. Each call reassigns layPage, imgPage_ and lblConfirm to the
     * widgets of the page being built, so showBluetoothMaxViewPage edits the page instantiated
     * most recently.
     */
    HFViewPagerWidget.HFViewPagerAdapterWidget viewPagerAdapter = new HFViewPagerWidget.HFViewPagerAdapterWidget() {

        @Override
        public Object instantiateItem(View view, int index) {
            layPage = (HFLayerWidget) view;
            imgPage_ = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgPage_");
            lblConfirm = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblConfirm");
            HFLabelWidget lblPacket = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblPacket");
            HFImageWidget imgBG3 = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgBG3");
            HFImageWidget imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgUpdate");
            HFButtonWidget btnBooking = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnBooking");
            HFProgressWidget ProgressBar1 = (HFProgressWidget) CldModeUtils.findWidgetByName(layPage, "ProgressBar1");
            HFLabelWidget lbl1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lbl1");
            HFLabelWidget lbl2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lbl2");
            HFButtonWidget btn1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btn1");
            HFButtonWidget btnBuy = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnBuy");
            HFButtonWidget btnBuy1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnBuy1");
            HFButtonWidget btnGoBuy = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnGoBuy");
            // Hides the buy button and, through the isHide state, every download widget on the
            // page, leaving only the image and caption.
            btnGoBuy.setVisible(false);
            lblConfirm.setText(getActivity().getResources().getString(R.string.bluetooth_K380));
            imgTurnPage6.setVisible(false);
            CldModeUtils.setWidgetDrawable(imgTurnPage4, 48451);
            CldModeUtils.setWidgetDrawable(imgTurnPage5, 48450);
            movePagerControl(isHide, imgBG3, lblPacket, imgUpdate, btnBooking, ProgressBar1, lbl1, lbl2,
                    btn1, btnBuy, btnBuy1);
            lblPacket.setText("导航数据包");
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    /**
     * Lays out a list download row for a state string. It shows or hides widgets, moves the send
     * button (and sometimes the progress bar) up by their combined height, and shrinks the row to
     * match. In BEING_UPDATE and ISUPDATE it also sets the row id and click listener so
     * onclListener handles taps.
     */
    private void moveControl(String isUpdate, HFImageWidget imgBG3, HFLabelWidget lblPacket, HFLabelWidget lbl1,
            HFLabelWidget lbl4, HFImageWidget imgUpdate1, HFButtonWidget btnBooking1, HFButtonWidget btnSend,
            HFProgressWidget ProgressBar2, HFLayerWidget layer, String bluetName) {
        if (isUpdate.equals(BEING_UPDATE)) {
            imgUpdate1.setVisible(false);
            lbl1.setVisible(true);
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            setDownloadUpdateState(lblPacket, btnBooking1, lbl1, ProgressBar2);
            // Example: with a send button 40 px high and a progress bar 10 px high, the button
            // moves up 50 px and the row loses 40 px.
            int currentHeight = btnSend.getBound().getHeight() + ProgressBar2.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentHeight, true, false, btnSend);
            setControlHeight(layer, layer.getBound().getHeight() - btnSend.getBound().getHeight());
            layer.setId(WIDGET_ID_BTN_DATA);
            layer.setOnClickListener(onclListener);
        } else if (isUpdate.equals(ISUPDATE)) {
            if (!TextUtils.isEmpty(bluetName)) {
                lblPacket.setText(bluetName + naviDataName);
            }
            imgUpdate1.setVisible(true);
            lbl1.setVisible(false);
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            ProgressBar2.setVisible(true);
            int currentHeight = btnSend.getBound().getHeight() + ProgressBar2.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentHeight, true, false, btnSend, ProgressBar2);

            setControlHeight(layer, layer.getBound().getHeight()
                    - (btnSend.getBound().getHeight() + ProgressBar2.getBound().getHeight()));
            layer.setId(WIDGET_ID_IS_UPDATE);
            layer.setOnClickListener(onclListener);
        } else if (isUpdate.equals(DOWNLOAD_END)) {
            if (!TextUtils.isEmpty(bluetName)) {
                btnSend.setText("发送数据包至" + bluetName);
            }
            ProgressBar2.setVisible(false);
            imgUpdate1.setVisible(false);
            if (!TextUtils.isEmpty(bluetName)) {
                lblPacket.setText(bluetName + naviDataName);
            }
            lbl4.setVisible(false);
            lbl4.setText("已下载");

            // Sending the data returns the row to ISUPDATE and redraws it.
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CldLog.i("--sendclick-");
                    jvDownloadService.sendJvData();
                    state = ISUPDATE;
                    listView.notifyDataChanged();
                }
            });
        } else if (isUpdate.equals(SEND_DATA)) {
            if (!TextUtils.isEmpty(bluetName)) {
                lblPacket.setText(bluetName + naviDataName);
            }
            imgUpdate1.setVisible(false);
            btnBooking1.setVisible(false);
            lbl1.setVisible(true);
            lbl1.setText("60%");
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            ProgressBar2.setVisible(true);
            CldModeUtils.moveWidgetY(-btnSend.getBound().getHeight(), true, false, btnSend);
            setControlHeight(layer, layer.getBound().getHeight() - btnSend.getBound().getHeight());
        } else if (isUpdate.equals(SEND_DATA_SUCCEED)) {
            if (!TextUtils.isEmpty(bluetName)) {
                lblPacket.setText(bluetName + naviDataName);
            }
            imgUpdate1.setVisible(false);
            btnBooking1.setVisible(false);
            lbl1.setVisible(false);
            lbl4.setText("是最新");
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            ProgressBar2.setVisible(false);
            int currentHeight = btnSend.getBound().getHeight() + ProgressBar2.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentHeight, true, false, btnSend, ProgressBar2);
            setControlHeight(layer, layer.getBound().getHeight()
                    - (btnSend.getBound().getHeight() + ProgressBar2.getBound().getHeight()));
        }
    }

    /**
     * List rows need AbsListView.LayoutParams. When the layer has none, MATCH_PARENT width params
     * are created; the given height is applied in either case.
     */
    private void setControlHeight(HFLayerWidget layer, int Height) {
        AbsListView.LayoutParams mLp = (AbsListView.LayoutParams) layer.getLayoutParams();
        if (null == mLp) {
            mLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Height);
        }
        mLp.height = Height;
        layer.setLayoutParams(mLp);
    }

    /**
     * Fills the in-progress row: the caption from currName, the pause/start label, and the
     * percentage. Example: progress 42.5 shows "42.5%" and sets the bar to 42 because the int cast
     * truncates.
     */
    private void setDownloadUpdateState(HFLabelWidget lblPacket, HFButtonWidget btnBooking1, HFLabelWidget lbl1,
            HFProgressWidget ProgressBar2) {
        CldLog.i("setDownloadUpdateState");
        CldLog.i(TAG, "-progress-" + progress + "-progressState-" + progressState);
        if (!TextUtils.isEmpty(currName)) {
            lblPacket.setText(currName + naviDataName);
        }
        if (!TextUtils.isEmpty(isPauseStart)) {
            btnBooking1.setText(isPauseStart);
        }

        // Negative progress leaves the label and the bar as they are.
        if (progress >= 0) {
            lbl1.setText(progress + "%");
            ProgressBar2.setProgress((int) progress);
        }

    }

    /**
     * Pager-page counterpart of moveControl, acting on a page's own widgets. The buy button is
     * always hidden first, whatever the state.
     */
    private void movePagerControl(String isUpdate, HFImageWidget imgBG3, HFLabelWidget lblPacket,
            HFImageWidget imgUpdate1, HFButtonWidget btnBooking1, HFProgressWidget progressBar1,
            HFLabelWidget lbl1, HFLabelWidget lbl2, HFButtonWidget btnSend, HFButtonWidget btnBuy,
            HFButtonWidget btnBuy1) {
        btnBuy.setVisible(false);
        HFWidgetBound imgBound = imgBG3.getBound();
        if (isUpdate.equals(BEING_UPDATE)) {
            imgUpdate1.setVisible(false);
            lbl1.setVisible(true);
            lblPacket.setVisible(true);
            lblPacket.setText("CT730导航数据包");
            lbl1.setText("60%");
            btnSend.setVisible(false);
            int currentHeight = btnSend.getBound().getHeight() + progressBar1.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentHeight, true, false, btnSend);
            // The background is shortened by the send button's height and the bound is written
            // back, because changing the bound object alone does not resize the widget.
            imgBound.setHeight(imgBound.getHeight() - btnSend.getBound().getHeight());
            imgBG3.setBound(imgBound);
            int currentRecorderHeight = imgBound.getHeight() - btnBuy1.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentRecorderHeight, true, false, btnBuy1);
        } else if (isUpdate.equals(ISUPDATE)) {
            lblPacket.setText("CT730导航数据包");
            imgUpdate1.setVisible(true);
            lbl1.setVisible(false);
            lblPacket.setVisible(true);
            btnSend.setVisible(false);
            progressBar1.setVisible(false);
            int currentHeight = btnSend.getBound().getHeight() + progressBar1.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentHeight, true, false, btnSend, progressBar1);
            CldModeUtils.moveWidgetY(-currentHeight, false, true, imgBG3);
            // Example: with a 200 px background, a 40 px buy button and a 20 px label, the buy
            // button moves up by 200 - 40 + 20 = 180 px.
            int currentRecorderHeight = imgBound.getHeight() - btnBuy1.getBound().getHeight()
                    + lbl1.getBound().getHeight();
            CldModeUtils.moveWidgetY(-currentRecorderHeight, true, false, btnBuy1);
        } else if (isUpdate.equals(DOWNLOAD_END)) {
            btnSend.setText("发送数据包至CT730");
            progressBar1.setVisible(false);
            imgUpdate1.setVisible(false);
            lblPacket.setText("CT730导航数据包()");
            btnBooking1.setVisible(false);
            lbl2.setVisible(true);
            lbl2.setText("已下载");

        } else if (isUpdate.equals(isHide)) {
            btnSend.setVisible(false);
            imgUpdate1.setVisible(false);
            lblPacket.setVisible(false);
            btnBooking1.setVisible(false);
            lbl2.setVisible(false);
            lbl1.setVisible(false);
            btnBuy1.setVisible(false);
            imgBG3.setVisible(false);
            progressBar1.setVisible(false);
        }
    }

    /**
     * A negative position restores the indicator and the viewPager page from currentBluetoothPage,
     * and initList uses this after switching on. A position of 0 or 1 only updates the two
     * indicators; any other position changes nothing.
     */
    public void showPage(int position) {
        CldLog.i("-showPage-" + position);
        if (position < 0) {
            if (currentBluetoothPage == 0) {
                CldModeUtils.setWidgetDrawable(imgTurnPage1, 43101);
                CldModeUtils.setWidgetDrawable(imgTurnPage2, 43100);
                if (viewPager != null)
                    viewPager.setCurrentItem(0);
            } else if (currentBluetoothPage == 1) {
                CldModeUtils.setWidgetDrawable(imgTurnPage1, 43100);
                CldModeUtils.setWidgetDrawable(imgTurnPage2, 43101);
                if (viewPager != null)
                    viewPager.setCurrentItem(1);
            }
        } else {
            if (position == 0) {
                CldModeUtils.setWidgetDrawable(imgTurnPage1, 43101);
                CldModeUtils.setWidgetDrawable(imgTurnPage2, 43100);
            } else if (position == 1) {
                CldModeUtils.setWidgetDrawable(imgTurnPage1, 43100);
                CldModeUtils.setWidgetDrawable(imgTurnPage2, 43101);
            }
        }

    }

    /**
     * Switches the whole screen between the off layout and the on layout. It also reassigns
     * btnConfirm's id (1 starts, 4 stops) and its text and colour, then shows the list and spinner
     * only when Bluetooth is on.
     */
    private void initList(boolean show) {
        if (!show) {
            setBluetoothMaxViewPager();
            imgTurnPage4.setVisible(true);
            imgTurnPage5.setVisible(true);
            imgTurnPage6.setVisible(false);
            btnConfirm.setId(1);
            btnConfirm.setText(getResources().getString(R.string.bt_start_bluetooth));
            ((Button) btnConfirm.getObject()).setTextColor(Color.parseColor(startBluetoothColor));
        } else {
            setBluetoothSmallViewPager();
            imgTurnPage4.setVisible(false);
            imgTurnPage5.setVisible(false);
            imgTurnPage6.setVisible(false);
            btnConfirm.setId(4);
            btnConfirm.setText(getResources().getString(R.string.bt_stop_bluetooth));
            ((Button) btnConfirm.getObject()).setTextColor(Color.parseColor(stopBluetoothColor));
        }
        listView.setVisible(show);
        setLoadingAnim(show);
        // On switch-on the device list is emptied and a new adapter is installed, so only devices
        // from the next scan update appear.
        if (show) {
            showPage(-1);

            // 清除设备列表，重新更新
            deviceList.clear();

            listView.setAdapter(new ListAdapter());
            listView.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

                @Override
                public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
                    // Only device groups respond to row taps; group g maps to deviceList[g - 4].
                    if (groupIndex > 3 && groupIndex < deviceList.size() + 4) {
                        clickItem(groupIndex, deviceList.get(groupIndex - 4));
                    }
                }
            });
            updateListMapping();
        } else {
            if (viewPager != null) {
                showPage(viewPager.getCurrentItem());
            }
        }
    }

    /**
     * Group layout: 0 to 3 are fixed rows (1 connected device, 2 download row, 3 spinner), then
     * one group per listed device, then one final group. getGroupData leaves group 0 and the final
     * group unchanged.
     */
    class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // Five fixed groups plus the devices, for example 7 groups for two devices;
            // updateListMapping builds an array of the same length.
            return deviceList.size() + 5;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public View getGroupData(final int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            // Connected-device row: name, tick and status, or a reconnect button, depending on
            // mConnectDevice and isConnected.
            if (groupIndex == 1) {
                HFButtonWidget btnNotConnected = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
                        "btnNotConnected");

                HFButtonWidget btnReconnect = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnReconnect");
                HFLabelWidget lblTick = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblTick");
                HFLabelWidget lblModels1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblModels1");
                HFLabelWidget lblConnected = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblConnected");
                // Reconnect marks group 1 as connecting and asks the service to connect
                // mConnectDevice again.
                btnReconnect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        connectingIndex = groupIndex;
                        handler.removeMessages(MSG_UPDATE_CONNECTTING);
                        handler.obtainMessage(MSG_UPDATE_CONNECTTING, 0, 0).sendToTarget();

                        Intent i = new Intent("cld.bluetooth.connectAction");
                        i.setPackage(getActivity().getPackageName());

                        i.putExtra("type", CldBluetoothApi.TYPE_CONNECT_DEVICE);
                        i.putExtra("BT_Device", mConnectDevice);
                        getActivity().sendBroadcast(i);
                    }
                });

                btnReconnect.setVisible(false);
                // A known device that is connected shows the connected label. A known device that
                // is disconnected shows the reconnect button. With no known device the
                // not-connected button shows.
                boolean show = mConnectDevice != null;
                lblTick.setVisible(show);
                lblModels1.setVisible(show);
                lblModels1.setText(currName);
                lblConnected.setVisible(show);

                lblConnected.setText(getString(R.string.bt_net_connected));
                btnNotConnected.setVisible(!show);
                CldLog.i(TAG, "-isConnected-" + isConnected);
                if (show) {
                    if (!isConnected) {
                        lblConnected.setVisible(false);
                        btnReconnect.setVisible(true);
                    }
                } else {
                    if (isConnected) {
                        lblConnected.setVisible(true);
                        btnReconnect.setVisible(false);
                    }
                }

                // The row being connected shows the animated text on a disabled button; every
                // other row shows the normal label.
                if (connectingIndex == groupIndex) {
                    btnReconnect.setEnabled(false);
                    btnReconnect.setText(connecttingStr);
                } else {
                    btnReconnect.setEnabled(true);
                    btnReconnect.setText(getString(R.string.bt_net_reconnect));
                }
            } else if (groupIndex == 2) {
                // The download row is hidden and collapsed to 1 px, and its widgets are kept in
                // fields.
                layer.setVisible(false);
                setControlHeight(layer, 1);
                imgBG4 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBG4");
                lblPacket2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPacket2");
                lbl3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lbl3");
                lbl4 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lbl4");
                imgUpdate1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgUpdate1");
                btnBooking1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnBooking1");
                btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btn2");
                ProgressBar2 = (HFProgressWidget) CldModeUtils.findWidgetByName(layer, "ProgressBar2");
            } else if (groupIndex == 3) { // 假如正在搜索... 则显示转动的图片
                // The animation is loaded again on every bind while playLoading is set, and
                // cleared when it is not.
                HFImageWidget loadingImg = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgLoad");
                if (loadingImg != null) {
                    if (playLoading) {
                        loadingImg.setVisible(true);
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                        loadingImg.getObject().setAnimation(anim);
                    } else {
                        loadingImg.getObject().clearAnimation();
                        loadingImg.setVisible(false);
                    }
                }
            } else if (groupIndex > 3 && groupIndex < deviceList.size() + 4) {
                // Same g - 4 offset as the group click handler; the button on the row starts the
                // same clickItem path.
                final CldBluetoothDevice device = deviceList.get(groupIndex - 4);
                if (device != null) {
                    CldLog.i(TAG, "DEVICE-" + device.getDeviceName() + "-address-" + device.getDeviceAddress());
                    layer.setVisible(true);
                    HFLabelWidget lblModels = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblModels");
                    HFButtonWidget btnConnection = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
                            "btnConnection");

                    // Falls back to the address when the device has no name.
                    String name = device.getDeviceName();
                    if (TextUtils.isEmpty(name)) {
                        name = device.getDeviceAddress();
                    }
                    if (!TextUtils.isEmpty(name) && lblModels != null) {
                        lblModels.setText(name);
                    }
                    if (btnConnection != null) {
                        btnConnection.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (device != null) {
                                    clickItem(groupIndex, device);
                                }
                            }
                        });

                        if (connectingIndex == groupIndex) {
                            btnConnection.setEnabled(false);
                            btnConnection.setText(connecttingStr);
                        } else {
                            btnConnection.setEnabled(true);
                            btnConnection.setText(getString(R.string.bt_net_connect));
                        }
                    }
                } else {
                    layer.setVisible(false);
                }
            }
            return listItem;
        }

    }

    /**
     * Tells the list which row layout each group uses. Groups 0 to 3 use their own layout, every
     * device group uses layout 4, and the final group uses layout 5. Example: two devices give
     * [0,1,2,3,4,4,5], and none gives [0,1,2,3,5].
     */
    private void updateListMapping() {
        CldLog.d(TAG, "device size = " + deviceList.size());
        int[] map = new int[deviceList.size() + 5];
        for (int i = 0; i < map.length; i++) {
            if (i < 4) {
                map[i] = i;
            } else if (i < map.length - 2) {
                map[i] = 4;
            } else {
                // For the final group i = length - 1, so length - 1 - length + 6 = 5. For the
                // group before it the result is 4, the same as the device layout.
                map[i] = i - map.length + 6;
            }
        }

        listView.setGroupIndexsMapping(map);
        listView.notifyDataChanged();
    }

    /**
     * Must be paired with initData: it stops both pending handler loops, turns discovery off,
     * unregisters the receiver and unbinds the download service that initData registered and
     * bound.
     */
    @Override
    protected boolean onClose() {
        handler.removeMessages(MSG_UPDATE_CONNECTTING);

        handler.removeMessages(MSG_START_BT);
        CldBluetoothApi.enableDiscovery(false);
        getActivity().unregisterReceiver(mReceiver);
        getActivity().unbindService(serviceConnection);
        return super.onClose();
    }

    /**
     * Handles the bound buttons by id: 1 turns Bluetooth on, 4 asks to confirm turning it off, 5
     * sends data by turning Bluetooth on, and 2 leaves the mode.
     */
    class OnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            CldLog.i("==stop==onclik");
            switch (sender.getId()) {
            case WIDGET_ID_BTN_CONFIRM:
                CldLog.i("==stop==start");
                setBluetoothSmallViewPager();
                openBTService();
                break;

            case WIDGET_ID_BTN_STOP:
                stopBluetooth();
                break;

            case WIDGET_ID_BTN_SEND:
                CldModeUtils.showToast("发送数据包");
                sendData();
                break;
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;

            default:
                break;
            }

        }
    }

    /**
     * Picks the viewPager page from currName and then tells imageHandler to stop.
     */
    private void bluetoothConSucceed() {
        CldLog.i(TAG, "==bluetoothConSucceed==");
        if (!TextUtils.isEmpty(currName)) {
            if (currName.equals(K380)) {
                viewPager.setCurrentItem(0);
            } else if (currName.equals(C730)) {
                viewPager.setCurrentItem(1);
            } else if (currName.equals(NW202)) {
                viewPager.setCurrentItem(2);
            }
        }
        imageHandler.sendEmptyMessage(ImageHandler.MSG_STOP_SILENT);
    }

    /**
     * Only one device is connected at a time. Any current connection is first moved back into the
     * unconnected list (unless already there) and forgotten, then the tapped row starts the dots
     * and a connect request is broadcast.
     */
    private void clickItem(final int groupIndex, final CldBluetoothDevice device) {
        CldLog.i(TAG, "isConnected = " + isConnected + " isContainDevice = " + isContainDevice(device, false));
        if (isConnected) {
            if (!isContainDevice(mConnectDevice, false)) {
                deviceList.add(mConnectDevice);
            }
            mConnectDevice = null;
            isConnected = false;
            updateListMapping();
        }

        // groupIndex still refers to the numbering from before updateListMapping; the dots show on
        // whichever row now has that index.
        connectingIndex = groupIndex;
        handler.removeMessages(MSG_UPDATE_CONNECTTING);
        handler.obtainMessage(MSG_UPDATE_CONNECTTING, 0, 0).sendToTarget();
        Intent i = new Intent("cld.bluetooth.connectAction");
        i.setPackage(getActivity().getPackageName());
        i.putExtra("type", CldBluetoothApi.TYPE_CONNECT_DEVICE);
        i.putExtra("BT_Device", device);
        getActivity().sendBroadcast(i);
    }

    /**
     * Saves the new state through CldBluetoothApi. Switching on starts the Bluetooth service;
     * switching off clears every connection field. Either way initList then rebuilds the screen
     * for the new state.
     */
    private void toogleBT(boolean open) {
        CldLog.i(TAG, "toogleBT: " + open);

        btState = open;
        CldBluetoothApi.setBltState(open);
        if (open) {
            CldBluetoothApi.startBtService(getContext());
        } else {
            CldLog.i(TAG, "toogleBT:false ");
            CldBTManager.setConnect(open);
            connectingIndex = -1;
            mConnectDevice = null;
            isConnected = false;
        }

        // 更新蓝牙状态到UI界面
        initList(open);
    }

    private void openBTService() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            CldLog.d(TAG, "enable bt 0");
            // The adapter is enabled only when it is off. The broadcast and the UI switch follow
            // without waiting for the adapter to finish turning on.
            if (!adapter.isEnabled()) {
                adapter.enable();
                CldLog.d(TAG, "enable bt!");
            }
            Intent i = new Intent("cld.bluetooth.connectAction");
            i.setPackage(getActivity().getPackageName());
            i.putExtra("type", 1010);
            getActivity().sendBroadcast(i);
            toogleBT(true);
        } else {
            // Without a Bluetooth adapter the screen stays in the off layout and only shows a
            // toast.
            Toast.makeText(getActivity(), R.string.bt_net_device_unsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks a send request and then follows the same start path as the start button.
     */
    private void sendData() {
        isSendData = true;
        openBTService();
    }

    /**
     * listView is null before initControls, so the redraw is skipped when this runs that early.
     */
    private void setLoadingAnim(boolean play) {
        this.playLoading = play;
        if (listView != null)
            listView.notifyDataChanged();
    }

    /**
     * When the download service binds, it is stored for later calls and, if Wi-Fi is connected,
     * asked to start its automatic download.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CldLog.d(TAG, "---onServiceDisconnected---");
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            CldLog.d(TAG, "----onServiceConnected----");
            jvDownloadService = ((CldJVDownloadService.LocalBinder) binder).getService();
            if(CldPhoneNet.isWifiConnected()){
                jvDownloadService.autoStartJvDLTask();
            }
            
        }
    };

    /**
     * Turning Bluetooth off needs confirmation. On confirm, the confirm layer and the third
     * indicator are hidden, both pagers go to page 0, and toogleBT(false) clears the connection
     * and rebuilds the off layout. Cancel changes nothing.
     */
    private void stopBluetooth() {
        CldPromptDialog.createPromptDialog(getActivity(), -1, R.string.bt_net_close_confirm,
                R.string.prompt_dialog_sure, R.string.prompt_dialog_cancel,
                new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        getLayer("layConfirm").setVisible(false);
                        imgTurnPage6.setVisible(false);
                        if (PageControl1 != null)
                            PageControl1.setCurrentItem(0);
                        toogleBT(false);

                        if (viewPager != null)
                            viewPager.setCurrentItem(0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }
}
