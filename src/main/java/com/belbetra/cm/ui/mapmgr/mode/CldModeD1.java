/*
 * Shows the offline map download tasks held by a background download service and lets the user
 * start, pause, update or delete them, one at a time through a per-item menu or all at once with
 * the bottom buttons. onInit binds layers and controls, then initData binds the service, inflates
 * the list and registers a broadcast receiver. The service connection, matching broadcasts and
 * initData all call refreshAdapterOnUIThread, which reloads the task lists and recomputes the
 * bottom buttons, network banner and layer visibility before handing the adapter a copy. The
 * static downLoadService stays null until the connection callback fires, so each action checks it
 * first. A handler dims the window 15 seconds after the last touch, click or resume, and each of
 * these restores the brightness.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;

import java.util.ArrayList;
import java.util.List;

/**离线地图管理_已下载*/
public class CldModeD1 extends BaseHFModeFragment {
    protected final static String TAG = "CldModeD1";
    // 页面控件组
    private HFLayerWidget layNone, layList, layBottom;
    /**
     * Cached in initControls and enabled or disabled together by refreshBottomControl on every
     * refresh.
     */
    private HFButtonWidget btnAllDownload, btnAllPuase, btnAllUpdate;
    private HFLabelWidget lblPrompt, lblMemory;
    private MapManageAdapter mapManageAdapter;
    private Resources resources;
    /**
     * Static, so it is shared by every instance of this screen; it is assigned only in
     * onServiceConnected and is null before the asynchronous bind completes.
     */
    public static CldMapDownLoadService downLoadService = null;
    /**
     * Each id is the key passed to bindLayer or bindControl and is matched again in
     * HMIOnCtrlClickListener's switch, so the ids must stay distinct.
     */
    private final int WIDGET_ID_LAYER_NO_DOWN = 1;
    private final int WIDGET_ID_LAYER_LIST = 2;
    private final int WIDGET_ID_LAYER_BUTTOM = 3;
    private final int WIDGET_ID_LAYER_PROMPT = 4;
    private final int WIDGET_ID_BTN_BACK = 5;
    private final int WIDGET_ID_BTN_MAP = 6;
    private final int WIDGET_ID_BTN_LIST = 7;
    private final int WIDGET_ID_BTN_ALLUPDATE = 8;
    private final int WIDGET_ID_BTN_ALLDOWNLOAD = 9;
    private final int WIDGET_ID_BTN_ALLSUSPENDED = 10;
    private final int WIDGET_ID_LIST_DOWN = 11;
    private final int WIDGET_ID_BTN_CITYDOWN = 12;
    private final int WIDGET_ID_LBL_PROMPT = 13;
    private final int WIDGET_ID_LBL_MEMORY = 14;
    /**
     * Replaced wholesale by updateTaskList with the service's list, so any reference taken
     * earlier, including the one given to the adapter's constructor, goes stale after the first
     * refresh.
     */
    private List<CnvMapDLTaskInfo> taskList = new ArrayList<CnvMapDLTaskInfo>();
    /**
     * These lists only feed refreshBottomControl; each is reassigned from the service snapshot in
     * updateTaskList.
     */
    private List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();
    private List<CnvMapDLTaskInfo> dlhasnewList = new ArrayList<CnvMapDLTaskInfo>();
    private ListView downloadListview = null;
    private HMIOnCtrlClickListener listener;
    /**
     * Static, so the one-second double-click window is shared across instances of this screen.
     */
    private static long lastClickTime;
    /**
     * Read from the launching intent in initData; back navigation returns to this mode, or to "M"
     * when it is empty.
     */
    private String returnModeName;

    /**
     * Passed to bindService in initData; the connected callback is what first makes
     * downLoadService usable.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CldLog.d(TAG, "---onServiceDisconnected---");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CldLog.d(TAG, "----onServiceConnected----");
            // 获得后台service对象
            downLoadService = ((CldMapDownLoadService.LocalBinder) service).getSetvice();
            // Refresh once the service exists, so the list and banner can use the live service
            // instead of the earlier null.
            refreshAdapterOnUIThread(true);
            // 如果连上wifi，全部继续下载
            if (CldPhoneNet.isWifiConnected()) {
                downLoadService.startAllMapDLTask(true);
            }
        }
    };
    /**
     * Registered in initData for DLSERVICEACTION; a missing FLAG extra gives -1, which matches no
     * case, so the broadcast is ignored.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(CldMapDownLoadService.FLAG, -1)) {
            // Completion and deletion pass true to updateListView, while progress, network and
            // failure events pass false.
            case CldMapDownLoadService.DOWNLOAD_COMPLETE:
            case CldMapDownLoadService.DOWNLOAD_DELETE:
                refreshAdapterOnUIThread(true);
                break;
            case CldMapDownLoadService.DOWNLOAD_UPDATE:
            case CldMapDownLoadService.NET_CHANGE:
            case CldMapDownLoadService.DOWNLOAD_FAIL:
                refreshAdapterOnUIThread(false);
                break;
            }
        }

    };

    /**
     * maxLight holds the window's brightness override captured in initData, and currentLight holds
     * the last value passed to setLight.
     */
    float maxLight, currentLight;

    @Override
    protected String getModeName() {

        return "D.lay";
    }

    @Override
    protected boolean onInit() {
        // Layers and controls must be bound before initData and refreshNetState run, because both
        // read the cached widgets such as lblPrompt and layList.
        initLayers();
        initControls();
        initData();

        // At this point the service is usually not yet connected, so the banner shows no speed
        // suffix until a later refresh.
        refreshNetState();
        return super.onInit();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException; only
        // that case is swallowed, and any other cause is rethrown.
        try {
            if (myReceiver != null) {
                getContext().unregisterReceiver(myReceiver);
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    /****************************************************************************
     * 
     * 描述: 画面图层初始化 <br>
     * 函数名: boolean initLayers<br>
     */
    @Override
    protected boolean initLayers() {
        // refreshLayer later toggles the visibility of the first three layers according to whether
        // the task list is empty.
        bindLayer(WIDGET_ID_LAYER_NO_DOWN, "layOffline", false);
        bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
        bindLayer(WIDGET_ID_LAYER_BUTTOM, "layBottom", true);
        bindLayer(WIDGET_ID_LAYER_PROMPT, "layPrompt", true);

        return false;
    }

    /****************************************************************************
     * 
     * 描述: 画面控件初始化 <br>
     * 函数名: boolean initControls<br>
     */
    @Override
    protected boolean initControls() {
        // The same listener instance is later attached to lblPrompt by refreshNetState, so its
        // switch also handles the prompt label.
        listener = new HMIOnCtrlClickListener();
        setListener(listener);
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_MAP, "btnMap");
        bindControl(WIDGET_ID_BTN_LIST, "btnList");
        bindControl(WIDGET_ID_BTN_ALLUPDATE, "btnAllUpdates");
        bindControl(WIDGET_ID_BTN_ALLDOWNLOAD, "btnAllDownload");
        bindControl(WIDGET_ID_BTN_ALLSUSPENDED, "btnAllSuspended");
        bindControl(WIDGET_ID_BTN_CITYDOWN, "btnCityDown");
        bindControl(WIDGET_ID_LIST_DOWN, "lstProvinces", null);
        bindControl(WIDGET_ID_LBL_PROMPT, "lblPrompt");
        bindControl(WIDGET_ID_LBL_MEMORY, "lblMemory");

        // The map tab starts selected and bold; both the list tab and the city-download button
        // open CldModeD2 instead.
        getButton(WIDGET_ID_BTN_MAP).setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_MAP), true);

        // These references are cached because refreshBottomControl and refreshNetState use them on
        // every refresh.
        btnAllUpdate = getButton(WIDGET_ID_BTN_ALLUPDATE);
        btnAllDownload = getButton(WIDGET_ID_BTN_ALLDOWNLOAD);
        btnAllPuase = getButton(WIDGET_ID_BTN_ALLSUSPENDED);
        lblPrompt = getLabel(WIDGET_ID_LBL_PROMPT);
        lblMemory = getLabel(WIDGET_ID_LBL_MEMORY);

        layNone = getLayer(WIDGET_ID_LAYER_NO_DOWN);
        layBottom = getLayer(WIDGET_ID_LAYER_BUTTOM);
        layList = getLayer(WIDGET_ID_LAYER_LIST);

        return true;
    }

    /****************************************************************************
     * 
     * 描述: 画面数据初始化 <br>
     * 函数名: void initData<br>
     */
    private void initData() {

        // Cached for menuItemClick, which compares menu text against string resources.
        resources = getResources();
        returnModeName = CldMapmgrUtil.getIntentExtra(getIntent());

        // The anonymous Runnable is invoked directly with run(), so its body executes
        // synchronously on the current thread and no new thread is started.
        new Runnable() {
            public void run() {

                Intent intent = new Intent();
                intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
                // Setting the package makes the action intent explicit to this app; bindService
                // rejects implicit service intents on Android 5.0 and later.
                intent.setPackage(getContext().getPackageName());

                // Binding is asynchronous, so downLoadService may still be null for the rest of
                // initData.
                getApplication().bindService(intent, conn, Context.BIND_AUTO_CREATE);

                // 初始化listview
                HFLayerWidget list_lay = getLayer(WIDGET_ID_LAYER_LIST);
                ((Activity) getContext()).getLayoutInflater().inflate(R.layout.offlinemap_downloadlsit, list_lay);
                downloadListview = (ListView) list_lay.findViewById(R.id.listview);
                // The adapter is built around the current taskList object; later refreshes give it
                // fresh copies through updateListView instead.
                mapManageAdapter = new MapManageAdapter(getContext(), taskList);
                if (downloadListview != null) {
                    downloadListview.setAdapter(mapManageAdapter);
                    downloadListview.setOnItemClickListener(new listViewItemOnClickListener());
                }

                // Touches on the list restore brightness and return false, so scrolling and item
                // clicks still reach the ListView.
                downloadListview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        startSleepTask();
                        return false;
                    }
                });

                // getDLTaskList is static, so this first refresh fills the list even before the
                // service connection exists.
                refreshAdapterOnUIThread(true);
                // The filter uses the same action string as the service bind intent.
                IntentFilter filter = new IntentFilter();
                filter.addAction(CldMapmgrUtil.DLSERVICEACTION);
                try {
                    if (myReceiver != null) {
                        getContext().registerReceiver(myReceiver, filter);
                    }
                } catch (IllegalArgumentException e) {
                    throw e;
                }

            }
        }.run();

        // 判断是否重复下载
        if (!CldPromptDialog.isShow() && !CldProgress.isShowProgress()) {
            CldMapmgrUtil.createRepeatDownMap();

        }
        // screenBrightness is the window's own override. A negative value, as in the default -1,
        // means the window follows the user's preferred brightness. Example: -1.0 becomes
        // setLight(-255), which gives -1.0 again, so the system level stays in use.
        maxLight = getLightness();
        // Any touch on the root view restarts the dimming timer without consuming the event.
        getRootView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                startSleepTask();
                return false;
            }
        });
    }

    /****************************************************************************
     * 
     * 描述: 快速点击测试 <br>
     * 函数名: boolean isFastDoubleClick<br>
     */
    private boolean isFastDoubleClick() {
        // Returns true when the previous accepted click was under 1000 ms ago. lastClickTime is
        // updated only on accepted clicks, so with an accepted click at 10000, a tap at 10600 is
        // rejected (600 ms) and a tap at 11100 is accepted (1100 ms). A zero or negative
        // difference counts as accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 快捷菜单项点击响应
     * 
     * @param item
     *            菜单数组
     * @param position
     *            菜单项位置
     */
    private void menuItemClick(final String[] item, int position, final CnvMapDLTaskInfo dlTaskInfo) {
        // Menu entries are matched by their localized text, so the menu string arrays must contain
        // exactly the same text as these string resources.
        if (item[position].equals(resources.getString(R.string.look_map))) {
            CldMapmgrUtil.lookMap(dlTaskInfo.DistNo);
        }

        else if (item[position].equals(resources.getString(R.string.start_download))
                || item[position].equals(resources.getString(R.string.continue_download))) {
            // The guard allows only statuses 2 and 8, the same statuses for which the item click
            // shows the continue menu.
            if (2 == dlTaskInfo.Status || 8 == dlTaskInfo.Status) {
                // With no network a toast appears; on Wi-Fi the download starts at once; on any
                // other network it starts only after the user accepts the traffic prompt.
                if (CldPhoneNet.isNetConnected()) {
                    if (CldPhoneNet.isWifiConnected()) {
                        if (downLoadService != null) {
                            downLoadService.startMapDLTask(dlTaskInfo.DistNo, false);
                        }
                    } else {
                        CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                // 启动地图下载
                                if (downLoadService != null) {
                                    downLoadService.startMapDLTask(dlTaskInfo.DistNo, false);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        mobileNetworkPrompt(listener);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                }

            }
        }

        else if (item[position].equals(resources.getString(R.string.pause_download))) {
            // Pausing is allowed only for statuses 1 and 4, matching the statuses that get the
            // pause menu.
            if (4 == dlTaskInfo.Status || 1 == dlTaskInfo.Status) {
                // 暂停地图下载
                if (downLoadService != null) {
                    downLoadService.stopMapDLTask(dlTaskInfo.DistNo, false);
                } else {
                    Toast.makeText(getContext(), resources.getString(R.string.map_pause_fail), Toast.LENGTH_LONG).show();

                }

            }
        } else if (item[position].equals(resources.getString(R.string.delete))) {

            CnvMapInfo info = CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo);
            // A task whose DistNo starts with "0" is refused with a notice while any other task
            // exists; with a list of two it is blocked, and once it is the only task it can be
            // deleted. info is fetched for the district name shown in that notice.
            if (dlTaskInfo.DistNo.startsWith("0") && taskList.size() > 1) {
                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.delete), info.DistName
                        + resources.getString(R.string.can_not_delete), resources.getString(R.string.kown), null, null);
            } else {
                CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        // 删除地图任务
                        if (downLoadService != null) {
                            downLoadService.deleteMapDLTask(dlTaskInfo.DistNo, false);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                // Deletion happens only after confirmation; the list then refreshes when the
                // receiver gets DOWNLOAD_DELETE.
                CldPromptDialog.createPromptDialog(getContext(), -1, R.string.map_download_manage_delete_content,
                        R.string.delete, R.string.cancel, listener);

            }

        } else if (item[position].equals(resources.getString(R.string.update))
                || item[position].equals(resources.getString(R.string.start_update))) {

            // Free space is checked with hasSize before updataByNo. On a mobile network the check
            // is repeated inside onSure, so it reflects the space at the moment the user confirms.
            if (CldPhoneNet.isNetConnected()) {
                if (CldPhoneNet.isWifiConnected()) {
                    if (CldMapmgrUtil.hasSize(getContext(), resources, CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo))) {
                        updataByNo(dlTaskInfo);
                    } else {
                        CldPromptDialog.createPromptDialog(getContext(),
                                resources.getString(R.string.download_nofree_title),
                                resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure),
                                null, null);
                    }
                } else {
                    CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            // 启动地图更新
                            if (CldMapmgrUtil.hasSize(getContext(), resources,
                                    CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo))) {
                                updataByNo(dlTaskInfo);
                            } else {
                                CldPromptDialog.createPromptDialog(getContext(),
                                        resources.getString(R.string.download_nofree_title),
                                        resources.getString(R.string.download_nofree_msg),
                                        resources.getString(R.string.sure), null, null);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    };

                    mobileNetworkPrompt(listener);
                }
            } else {
                Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 更新任务列表
     */
    private void updateTaskList() {
        // The snapshot array is read by fixed index (0 all tasks, 1 downloading, 2 waiting, 3
        // paused, 5 update, 6 dlhasnew), and the unchecked casts assume the service fills exactly
        // this layout.
        Object[] object = CldMapDownLoadService.getDLTaskList();
        taskList = (List<CnvMapDLTaskInfo>) object[0];
        downdloadingList = (List<CnvMapDLTaskInfo>) object[1];
        waitingList = (List<CnvMapDLTaskInfo>) object[2];
        pauseList = (List<CnvMapDLTaskInfo>) object[3];
        updateList = (List<CnvMapDLTaskInfo>) object[5];
        dlhasnewList = (List<CnvMapDLTaskInfo>) object[6];

        // The lists must be reassigned before these three calls, since each of them reads the new
        // lists.
        refreshBottomControl();
        refreshNetState();

        refreshLayer();
    }

    /****************************************************************************
     * 
     * 描述: 在主线程刷新列表 <br>
     * 函数名: void refreshAdapterOnUIThread<br>
     */
    private void refreshAdapterOnUIThread(final boolean isUpdateMemory) {
        // Posting to the main looper lets callers on any thread refresh widgets and defers the
        // work until the current message finishes. Until initData creates the adapter, the whole
        // refresh, including the list reload, is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mapManageAdapter != null) {

                    updateTaskList();
                    // The adapter gets its own copy, so the next updateTaskList, which swaps
                    // taskList for a new object, does not change the list the adapter is showing.
                    List<CnvMapDLTaskInfo> dateList = new ArrayList<CnvMapDLTaskInfo>();
                    dateList.addAll(taskList);
                    mapManageAdapter.updateListView(dateList, isUpdateMemory);
                }
            }
        });
    }

    /****************************************************************************
     * 
     * 描述: 用户网络状态刷新 <br>
     * 函数名: void refreshNetState<br>
     */
    private void refreshNetState() {
        // Cleared first so that only the case-0 banner, which reattaches the listener below, is
        // clickable.
        lblPrompt.setOnClickListener(null);
        HFImageWidget bgPrompt = getImage("imgBGPrompt");
        // Case 2 shows the Wi-Fi tip on green, case 0 shows the no-network text on blue, and every
        // other value shows the non-Wi-Fi tip on red.
        switch (CldPhoneNet.getNetworkType()) {
        case 2:

            String promptSpeed = resources.getString(R.string.map_wifi_net_tips);
            if (CldNvBaseEnv.isEMode() && downLoadService != null) {
                // The speed suffix appears only in the mode isEMode reports and only once the
                // service is bound; the speed is divided by 1024, so 204800 shows as 200 KB/s.
                promptSpeed += "(" + (downLoadService.getDownloadSpeed() / 1024) + "KB/s)";
            }

            bgPrompt.setImageDrawable(null);
            ((ImageView) bgPrompt.getObject()).setBackgroundColor(Color.rgb(0, 190, 58));
            lblPrompt.setText(promptSpeed);
            break;
        case 0:
            lblPrompt.setText(resources.getString(R.string.map_no_net));

            // The label is rebuilt as a Spannable by passing this keyword, the steelblue color and
            // the current label text to CldModeUtils.formateName.
            String keyword = "去设置>>";
            Spannable span = CldModeUtils.formateName(getContext().getResources().getColor(R.color.steelblue), keyword,
                    lblPrompt.getText().toString(), true);
            TextView tr = (TextView) lblPrompt.getObject();
            tr.setText(span);
            bgPrompt.setImageDrawable(null);
            ((ImageView) bgPrompt.getObject()).setBackgroundColor(Color.rgb(80, 127, 255));
            // Clicks on the label reach HMIOnCtrlClickListener, whose WIDGET_ID_LBL_PROMPT case
            // opens the network settings.
            lblPrompt.setOnClickListener(listener);
            break;
        default:
            String promptSpeed1 = resources.getString(R.string.map_not_wifi_net_tips);
            if (CldNvBaseEnv.isEMode() && downLoadService != null) {
                promptSpeed1 += "(" + (downLoadService.getDownloadSpeed() / 1024) + "KB/s)";
            }
            bgPrompt.setImageDrawable(null);
            ((ImageView) bgPrompt.getObject()).setBackgroundColor(Color.rgb(255, 88, 88));
            lblPrompt.setText(promptSpeed1);

            break;
        }
    }

    /****************************************************************************
     * 
     * 描述: 下边全部操作按钮刷新 <br>
     * 函数名: void refreshBottomControl<br>
     */
    private void refreshBottomControl() {

        // The blocks run in sequence and later ones overwrite earlier states. Example: downloading
        // 1, waiting 0, paused 0. The second block enables download and pause, then the third (no
        // paused tasks) disables download, leaving only pause-all enabled, and the method returns
        // early when there are no updates.
        if (downdloadingList.size() == 0 && waitingList.size() == 0 && pauseList.size() != 0) {
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(true);
            btnAllDownload.setSelected(true);
            btnAllPuase.setEnabled(false);
            btnAllPuase.setSelected(false);
        }
        if (downdloadingList.size() != 0 || waitingList.size() != 0 && pauseList.size() != 0) {
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(true);
            btnAllDownload.setSelected(true);
            btnAllPuase.setEnabled(true);
            btnAllPuase.setSelected(true);
        }
        if (pauseList.size() == 0) {
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(false);
            btnAllDownload.setSelected(false);
            btnAllPuase.setEnabled(true);
            btnAllPuase.setSelected(true);

        }
        if (downdloadingList.size() == 0 && waitingList.size() == 0 && pauseList.size() == 0) {
            btnAllUpdate.setEnabled(false);
            btnAllUpdate.setSelected(false);
            btnAllDownload.setEnabled(false);
            btnAllDownload.setSelected(false);
            btnAllPuase.setEnabled(false);
            btnAllPuase.setSelected(false);
        }

        // When any update or has-new task exists, update-all is enabled and the pause and download
        // buttons are recomputed directly from the lists, overriding the blocks above.
        if (updateList.size() == 0 && dlhasnewList.size() == 0) {
            return;
        } else {
            btnAllUpdate.setEnabled(true);
            btnAllUpdate.setSelected(true);
            if (downdloadingList.size() == 0 && waitingList.size() == 0) {
                btnAllPuase.setEnabled(false);
                btnAllPuase.setSelected(false);
            } else {
                btnAllPuase.setEnabled(true);
                btnAllPuase.setSelected(true);
            }
            if (pauseList.size() == 0) {
                btnAllDownload.setEnabled(false);
                btnAllDownload.setSelected(false);
            } else {
                btnAllDownload.setEnabled(true);
                btnAllDownload.setSelected(true);
            }
        }
    }

    /****************************************************************************
     * 
     * 描述: Layer控制显示隐藏 <br>
     * 函数名: void refreshLayer<br>
     */
    private void refreshLayer() {
        // An empty task list shows the no-downloads layer and hides the list and the bottom
        // buttons.
        if (taskList.size() == 0) {
            layNone.setVisible(true);
            layList.setVisible(false);
            layBottom.setVisible(false);

        } else {
            layNone.setVisible(false);
            layList.setVisible(true);
            layBottom.setVisible(true);
        }
    }

    /****************************************************************************
     * 
     * 描述: 所有任务暂停 <br>
     * 函数名: void allPause<br>
     */
    private void allPause() {
        // The progress indicator is shown before the worker thread starts; stopAllMapDLTask runs
        // on that thread, which then cancels the indicator even when the service is null.
        CldProgress.showProgress(R.string.please_later);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downLoadService != null) {
                    downLoadService.stopAllMapDLTask(false);
                }
                CldProgress.cancelProgress();
            }
        }).start();
    }

    /****************************************************************************
     * 
     * 描述: 所有任务下载 <br>
     * 函数名: void allDownload<br>
     */
    private void allDownload() {
        if (CldPhoneNet.isNetConnected()) {
            if (CldPhoneNet.isWifiConnected()) {
                if (downLoadService != null) {
                    downLoadService.startAllMapDLTask(false);
                }

            } else {
                CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        // 启动地图下载
                        if (downLoadService != null) {
                            downLoadService.startAllMapDLTask(false);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                mobileNetworkPrompt(listener);
            }
        } else {
            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
        }
    }

    /****************************************************************************
     * 
     * 描述: 全部更新前检查 <br>
     * 函数名: void allUpdate<br>
     */
    private void allUpdate() {

        // The first task is checked against DistNo "-1". Any other list goes straight to
        // updateAllProcess; for a "-1" task, a Size above 1048576 asks for confirmation first, and
        // in that branch nothing runs when Size is 1048576 or less.
        if (taskList == null || taskList.size() <= 0 || !"-1".equals(taskList.get(0).DistNo)) {
            updateAllProcess();
        } else {
            if (taskList.get(0).Size > 1024 * 1024) { // 检查全国地图更新大小
                PromptDialogListener listener = new PromptDialogListener() {

                    @Override
                    public void onSure() {

                        updateAllProcess();

                    }

                    @Override
                    public void onCancel() {

                    }
                };
                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.map_download_update_titile),
                        resources.getString(R.string.map_download_update_quanguo_msg), resources.getString(R.string.update),
                        resources.getString(R.string.cancel), listener);
            }
        }
    }

    /**
     * This is the shared confirmation for using mobile data; the caller's onSure carries the
     * action to run.
     */
    private void mobileNetworkPrompt(PromptDialogListener listener) {
        CldPromptDialog.createPromptDialog(getContext(), null, resources.getString(R.string.map_consumption_traffic_tips),
                resources.getString(R.string.continue_item), resources.getString(R.string.cancel), listener);

    }

    /**
     * Same network gate as single downloads: a toast with no network, immediate on Wi-Fi, and
     * confirmation on any other network.
     */
    private void updateAllProcess() {
        if (CldPhoneNet.isNetConnected()) {
            if (CldPhoneNet.isWifiConnected()) {
                updateOperation();
            } else {
                PromptDialogListener listener = new PromptDialogListener() {

                    @Override
                    public void onSure() {
                        updateOperation();
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                mobileNetworkPrompt(listener);
            }
        } else {
            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same "-1" first-task size gate as allUpdate and passes the task's current Status
     * to updateMapTask.
     */
    private void updataByNo(final CnvMapDLTaskInfo dlTaskInfo) {

        if (taskList == null || taskList.size() <= 0 || !"-1".equals(taskList.get(0).DistNo)) {
            if (downLoadService != null) {
                downLoadService.updateMapTask(dlTaskInfo.DistNo, dlTaskInfo.Status);
            }
        } else {
            if (taskList.get(0).Size > 1024 * 1024) { // 检查全国地图更新大小
                PromptDialogListener listener = new PromptDialogListener() {

                    @Override
                    public void onSure() {

                        if (downLoadService != null) {
                            downLoadService.updateMapTask(dlTaskInfo.DistNo, dlTaskInfo.Status);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                };
                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.map_download_update_titile),
                        resources.getString(R.string.map_download_update_quanguo_msg), resources.getString(R.string.update),
                        resources.getString(R.string.cancel), listener);
            }
        }
    }

    /**
     * updateAllMapTask runs on a worker thread behind the progress indicator, which is cancelled
     * when the call returns.
     */
    private void updateOperation() {
        CldProgress.showProgress(R.string.please_later);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downLoadService != null) {
                    downLoadService.updateAllMapTask();
                }
                CldProgress.cancelProgress();
            }
        }).start();
    }

    /****************************************************************************
     * 
     * 描述: 获取地图列表 <br>
     * 函数名: void getMapList<br>
     */
    private void getMapList() {
        // Called from onResume; because binding is asynchronous, the service is usually still null
        // on the first resume and the call is then skipped.
        if (downLoadService != null) {
            downLoadService.getMapList();
        }

    }

    /**
     * 事件处理：根据不同的事件和命令事件参数来判断所作的针对性操作
     *
     * @param event
     *            传递如触摸事件等的参数
     * @return 是否继续向其他Widget传递触摸事件
     */
    @Override
    protected boolean onMessageProc(HPWidgetEventArgument event) {
        // Back is handled only when eventType is 1 and eventSubtype is 2, with the same return
        // target as the back button; false is always returned.
        if (event.eventType == 1) {
            HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (KeyEvent.KEYCODE_BACK == keyEvent.keyCode && 2 == event.eventSubtype) {
                if (!TextUtils.isEmpty(returnModeName)) {
                    HFModesManager.returnToMode(returnModeName);
                } else {
                    HFModesManager.returnToMode("M");
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMapList();
        // While the screen is visible the window keeps the screen on, so the handler's dimming
        // takes the place of the system sleep timeout.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the flag and cancelling the timer hands brightness back to the system setting
        // through stopSleepTask.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopSleepTask();
    }

    /**
     * Every click first restarts the dimming timer, then dispatches on the widget id assigned in
     * initControls.
     */
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            startSleepTask();
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:

                if (!TextUtils.isEmpty(returnModeName)) {
                    HFModesManager.returnToMode(returnModeName);
                } else {
                    HFModesManager.returnToMode("M");
                }
                break;
            case WIDGET_ID_BTN_ALLUPDATE:
                // The lists are reloaded first so that hasSize checks the current updateList
                // rather than the one from the last broadcast.
                updateTaskList();
                if (CldMapmgrUtil.hasSize(getContext(), resources, updateList)) {
                    allUpdate();
                } else {
                    CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.download_nofree_title),
                            resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null);
                }
                break;
            case WIDGET_ID_BTN_ALLDOWNLOAD:
                allDownload();
                break;
            case WIDGET_ID_BTN_ALLSUSPENDED:
                allPause();
                break;
            case WIDGET_ID_BTN_LIST:
            case WIDGET_ID_BTN_CITYDOWN:
                HFModesManager.createMode(CldModeD2.class);
                break;
            case WIDGET_ID_LBL_PROMPT:
                CldPhoneNet.toNetWorkSetting(getContext());
                break;
            }

        }
    }

    /****************************************************************************
     * 
     * 描述: 下载地图列表项的点击事件 <br>
     * 函数名: void listViewItemOnClickListene<br>
     */
    protected class listViewItemOnClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The dimming timer restarts even for clicks that are then rejected.
            startSleepTask();
            if (isFastDoubleClick()) { // 防止快速重复点击
                return;
            }
            // Rejects positions that are no longer valid because taskList was replaced by a
            // shorter list after the rows were drawn.
            if (position < 0 || position > taskList.size() - 1) {
                return;
            }
            final CnvMapDLTaskInfo dlTaskInfo = taskList.get(position);
            String distName = CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo).DistName;

            // The default menu is the completed-task menu; statuses 1/4, 2/8 and 32/64 switch to
            // the pause, continue and update arrays, which menuItemClick then matches by text.
            String[] item = resources.getStringArray(R.array.map_download_manage_item_complete);
            if (1 == dlTaskInfo.Status || 4 == dlTaskInfo.Status) {
                item = resources.getStringArray(R.array.map_download_manage_item_puase);
            } else if (2 == dlTaskInfo.Status || 8 == dlTaskInfo.Status) {
                item = resources.getStringArray(R.array.map_download_manage_item_continue);
            } else if (32 == dlTaskInfo.Status || 64 == dlTaskInfo.Status) {
                item = resources.getStringArray(R.array.map_download_manage_item_update);
            }
            final String[] items = item;
            CldListItemClickListener itemClickListener = new CldListItemClickListener() {

                @Override
                public void onDialogItemClick(int position) {
                    menuItemClick(items, position, dlTaskInfo);
                }

                @Override
                public void onBack() {
                }
            };
            // The menu is titled with the district name looked up from the task's DistNo.
            CldMenuDialog.createMenuDialog(getContext(), distName, null, item, itemClickListener, true, true);
        }
    }

    /**
     * @Description: 设置系统亮度
     * @param context
     * @param light
     *            亮度
     */
    void setLight(Activity context, int light) {
        // light is scaled to the 0..1 window range: 255 gives 1.0, 1 gives about 0.0039, the
        // dimmed level, and -255 gives -1.0.
        currentLight = light;
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.screenBrightness = light / 255f;
        context.getWindow().setAttributes(lp);
    }

    /**
     * @Description: 获取系统亮度
     * @return The current screen brightness
     */
    float getLightness() {
        // Returns the window's own override, not the system brightness setting.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        return lp.screenBrightness;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment.
     * Message 1 dims the window to level 1, and removeMessages drops any duplicate still queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                removeMessages(1);
                setLight(getActivity(), 1);
            }
        }
    };
    /**
     * Inactivity period in milliseconds before the window is dimmed.
     */
    public static final long DENYTIME = 15000;

    void startSleepTask() {
        // Restores the captured brightness before re-arming the timer; a maxLight of 0.5 gives
        // round(127.5) = 128, which becomes about 0.502.
        setLight(getActivity(), Math.round(maxLight * 255));
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, DENYTIME);
    }

    /**
     * Cancels the pending dim and sets the override to -1.0, so the window follows the system
     * brightness again.
     */
    void stopSleepTask() {
        mHandler.removeMessages(1);
        setLight(getActivity(), -255);

    }

    @Override
    protected boolean onClose() {
        // Closing the mode cancels dimming, just as onPause does.
        stopSleepTask();
        return super.onClose();
    }
}
