/*
 * Shows the offline-map region list as an expandable list with a search box, and queues map
 * downloads through a bound download service. On init it inflates the list, binds widgets,
 * registers a broadcast receiver and binds the service. Once the service connects, it builds the
 * adapter and loads the groups and their child lists, which are reloaded on each download
 * broadcast. Typing is debounced into filterData, which matches names, reorders the matches by
 * where the key occurs and by region kind, and hands the result to the adapter. A 15-second
 * inactivity timer dims the screen, and touches or clicks restore the brightness.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.utils.CldGBK2Alpha;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 离线地图城市列表
 */
public class CldModeD2 extends BaseHFModeFragment {

    private final String TAG = "CldModeD2";

    /**
     * These are parallel lists shared by all instances: childs.get(i) holds the child maps of
     * groups.get(i). Every reorder in this class moves both lists together to keep that pairing,
     * and updateMapList replaces both with the service's city list.
     */
    private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>();
    private static List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();
    private Resources resources;

    private CityListAdapter adapter;

    private String returnModeName;//记录从哪个界面进入下载地图界面，切换地图需要返回

    private ExpandableListView cityListView;

    private final int WIDGET_ID_BTN_BACK = 1;

    private final int WIDGET_ID_BTN_MAP = 2;

    private final int WIDGET_ID_BTN_LIST = 3;

    private final int WIDGET_ID_LIST_CITILIST = 4;

    private final int WIDGET_ID_LBL_NORESULT = 5;

    private final int WIDGET_ID_LAYER_LIST = 6;

    private final int WIDGET_ID_LAYER_AREANAME = 7;

    private final int WIDGET_ID_LAYER_AREANAME1 = 8;

    private final int WIDGET_ID_EDT_SEARCH = 9;

    private HFEditWidget editWidget;

    /**
     * This is the only message id the filter handler receives. The text watcher removes pending
     * messages of this id, so only the last edit within the delay gets filtered.
     */
    private final int MSG_ID_FILTER = 0;

    /**
     * This stays null until onServiceConnected sets it, and the download actions call it without a
     * check. Entries can only be tapped once that callback has built the adapter.
     */
    private CldMapDownLoadService downLoadService = null;

    @Override
    protected String getModeName() {
        return "D1.lay";
    }

    @Override
    protected boolean onInit() {
        // Order matters here: initLayers sets cityListView and initControls sets editWidget, and
        // the service callback started by initData uses both.
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(myReceiver);//销毁注册的广播
    }

    @Override
    public void onPause() {
        CldInputMethodHelper.hideSoftInput((Activity) getContext());
        super.onPause();
        // Releases the keep-screen-on flag set in onResume. stopSleepTask then cancels the dim
        // timer and hands brightness back to the system setting (-255 / 255 = -1.0).
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopSleepTask();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        setListener(listener); // 设置控件通用监听
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_MAP, "btnMap");
        bindControl(WIDGET_ID_BTN_LIST, "btnList");
        bindControl(WIDGET_ID_LIST_CITILIST, "lstRegionalSearch", null, false, true);
        bindControl(WIDGET_ID_LBL_NORESULT, "lblNoResult", null, true, true);
        bindControl(WIDGET_ID_EDT_SEARCH, "edtSearch");

        // The list tab starts selected and bold because this screen is the list view; the map
        // button switches away from it.
        getButton(WIDGET_ID_BTN_LIST).setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LIST), true);

        // Kept as a field because filterData callers read its text to reapply the current search
        // after each refresh.
        editWidget = (HFEditWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_EDT_SEARCH);
        return true;
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_LIST, "layRegionalSearch", true);
        HFLayerWidget list_lay = getLayer(WIDGET_ID_LAYER_LIST);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.offlinemap_citylsit, list_lay);
        cityListView = (ExpandableListView) list_lay.findViewById(R.id.expandablelistview);
        // Returning false leaves scrolling and item clicks to the list itself; the touch only
        // restarts the dim timer.
        cityListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        return false;
    }

    private void initData() {
        resources = getResources();
        // This is the mode to return to when leaving; if it is null or empty, the back handlers
        // fall back to mode "M".
        returnModeName = CldMapmgrUtil.getIntentExtra(getIntent());

        // The Runnable runs at once on the calling thread, so receiver registration and the bind
        // request finish before initData continues. Only the connection callback arrives later.
        new Runnable() {
            @Override
            public void run() {
                // 注册广播
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(CldMapmgrUtil.DLSERVICEACTION);
                getContext().registerReceiver(myReceiver, intentFilter);

                ServiceConnection conn = new ServiceConnection() {
                    // 用于接收当系统无法创建该连接时的通知。这是系统表示连接断裂的方式。如果该连接正常断开，系统不会调用它。
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        CldLog.d(TAG, "---onServiceDisconnected---");
                    }

                    // 用于接收系统为建立连接的通知。系统尝试与服务创建该连接时调用它。
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        CldLog.d(TAG, "----onServiceConnected----");
                        downLoadService = ((CldMapDownLoadService.LocalBinder) service).getSetvice();
                        // The adapter is created before updateMapList because updateMapList does
                        // nothing while adapter is null, and the filterData it calls writes into
                        // the adapter.
                        adapter = new CityListAdapter(getContext(), groups, childs, new CityItemListener(),
                                cityListView);// 创建内部适配器
                        updateMapList();
                        if (cityListView != null) {
                            cityListView.setAdapter(adapter);// 添加进ExpandableListView
                        }
                        if (editWidget != null) {
                            editWidget.setClearDrawable(getContext().getResources().getDrawable(
                                    R.drawable.editdelete));
                            editWidget.setOnTextChangedListener(new textChanged());
                            // Clearing focus keeps the search box from grabbing input when the
                            // list first appears.
                            editWidget.getObject().clearFocus();
                        }
                    }
                };

                Intent intent = new Intent();
                intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
                // Setting the package makes this an explicit intent, which Android requires for
                // bindService.
                intent.setPackage(getContext().getPackageName());
                // The bind goes through the application context with BIND_AUTO_CREATE, so the
                // service is created if it is not already running.
                getApplication().bindService(intent, conn, Service.BIND_AUTO_CREATE);
            }
        }.run();

        // This brightness is captured before any dimming and is the level startSleepTask restores.
        // If the window has no override the value is -1, so startSleepTask writes round(-1 * 255)
        // = -255, which maps back to the system setting.
        maxLight = getLightness();
        getRootView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
    }

    private class textChanged implements HFEditWidget.HFOnTextChangedInterface {
        @Override
        public void onTextChanged(HFEditWidget v, Editable e) {
            Message msg = Message.obtain();
            msg.what = MSG_ID_FILTER;
            Bundle bundle = new Bundle();
            bundle.putString("edt_text", v.getText().toString());
            msg.setData(bundle);
            handler.removeMessages(MSG_ID_FILTER);
            // This is a debounce: each edit cancels the pending filter and schedules a new one 200
            // ms out. Typing three characters quickly therefore filters once, 200 ms after the
            // last one.
            handler.sendMessageDelayed(msg, 200);
            editWidget.setLoadingFinished();
        }
    }

    /**
     * The handler is bound to the creating thread's looper and only handles filter messages,
     * reading the text packed under "edt_text".
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            filterData(msg.getData().get("edt_text").toString());
        }
    };

    /**
     * Builds the list shown for a search string. Empty input shows the full groups and childs as
     * they are. Otherwise, a group whose name contains the key is kept together with its children.
     * If the group name does not match, each matching child becomes an entry of its own with an
     * empty child list. Chinese input is compared with DistName directly; other input is compared
     * with the lowercased gbk2kp form of the name.
     */
    private void filterData(String filterStr) {
        List<CnvMapInfo> filterDateList = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childList = new ArrayList<List<CnvMapInfo>>();
        boolean isSearch = false;
        boolean input_is_chinese=false;
        if(CldModeUtils.isChinese(filterStr)){
            input_is_chinese=true;
        }
        if (!TextUtils.isEmpty(filterStr)) {
            filterDateList.clear();
            childList.clear();
            isSearch = true;
            CnvMapInfo info;
            // Scanning starts at 1, so the group at index 0, and the child at index 0 of each
            // list, are never matched.
            for (int i = 1; i < groups.size(); i++) {
                info = groups.get(i);
                String name;
                if(input_is_chinese){
                    name=info.DistName;
                }else{
                    name= CldGBK2Alpha.gbk2kp(info.DistName).toLowerCase();
                }
                // A substring match at any offset counts: key "ab" matches a name "xaby" because
                // indexOf returns 1.
                if (name.indexOf(filterStr.toString().toLowerCase()) != -1) {
                    filterDateList.add(info);
                    if (childs.get(i).size() > 0) {
                        childList.add(childs.get(i));
                    } else {
                        childList.add(new ArrayList());
                    }
                } else {
                    CnvMapInfo info1;
                    for (int j = 1; j < childs.get(i).size(); j++) {
                        info1 = childs.get(i).get(j);
                        String name1 = input_is_chinese ? info1.DistName : CldGBK2Alpha.gbk2kp(info1.DistName).toLowerCase();
                        if (name1.indexOf(filterStr.toString().toLowerCase()) != -1) {
                            filterDateList.add(info1);
                            childList.add(new ArrayList());
                        }
                    }
                }
            }
            // Orders the matches by the offset of the key and then by region kind; see
            // resetFiltCityListDatas.
            Object[] objects = resetFiltCityListDatas(filterStr, filterDateList, childList);
            if (objects != null) {
                filterDateList = (ArrayList<CnvMapInfo>) objects[0];
                childList = (ArrayList<List<CnvMapInfo>>) objects[1];
            }
        } else {
            // This shares the field lists themselves rather than copies; the Hong Kong and Macau
            // loop below is skipped for this case because isFilt is false.
            filterDateList = groups;
            childList = childs;
        }
        boolean isFilt = false;
        if (TextUtils.isEmpty(filterStr)) {
            isFilt = false;
        } else {
            isFilt = true;
        }
        if (isFilt) {
            // Moves Hong Kong and Macau entries to the end while n counts the original entries
            // still to check, and i-- re-examines the slot an entry was pulled from. Trace with
            // [A, HK, B]: at i=1 HK is appended and removed, giving [A, B, HK]; i returns to 1
            // with n=1, B is checked, and the loop stops.
            for (int i = 0, n = filterDateList.size(); n > 0; i++, n--) {
                if (filterDateList.get(i).DistName.startsWith("香港")
                        || filterDateList.get(i).DistName.startsWith("澳门")) {
                    filterDateList.add(filterDateList.get(i));
                    childList.add(childList.get(i));
                    filterDateList.remove(i);
                    childList.remove(i);
                    i--;
                }
            }
        }
        // isFilt and isSearch always hold the same value here, since both follow whether the text
        // is empty.
        adapter.updateListView(isFilt, isSearch, filterDateList, childList);
        // The no-result label shows only when nothing matched.
        if (filterDateList.size() == 0) {
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NORESULT, true);
        } else {
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NORESULT, false);
        }
    }

    /**
     * 判断可用空间，来显示是否提示
     * 
     * @param info
     */
    private void downLoadSize(CnvMapInfo info) {
        // Space needed is the map size plus NPakSize. For the nationwide map (DistNo "-1") the sum
        // is multiplied by 1024 before it is compared with free space.
        long fileSize = info.DistSize + info.NPakSize;
        if (!TextUtils.isEmpty(info.DistNo) && info.DistNo.equals("-1")) {
            fileSize *= 1024;
        }

        // 获取地图存放的目录
        String path = CldNvBaseEnv.getAppDownloadFilePath();
        // size stays 0 if the free-size query throws. Since 0 is treated below as unknown, the
        // download then goes ahead with no space warning.
        long size = 0;
        try {
            size = CldPhoneStorage.getInstance().getFreeSize(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: with 500 free and 600 needed, the prompt shows and nothing is queued. With free
        // space equal to the need, the download proceeds.
        if (0 != size && size < fileSize) {
            // 提示空间不足
            CldPromptDialog.createPromptDialog(
                    getContext(),
                    resources.getString(R.string.download_nofree_title),
                    resources.getString(R.string.download_nofree_msg),
                    resources.getString(R.string.sure),
                    null,
                    null);
        } else { // 内存空间足够
            // 如果下载全国模式
            if (info.DistNo.equals("-1")
                    && CldMapDownLoadService.dlTaskInfos.size() != 0) {
                // A nationwide download while other tasks are listed asks first. On confirm it
                // calls deleteChildMap with five type codes and then queues the task, showing a
                // progress indicator around the work.
                CldPromptDialog.createPromptDialog(
                        getContext(),
                        resources.getString(R.string.map_download_national_map_title),
                        resources.getString(R.string.map_download_national_map_msg),
                        "下载",
                        "取消", new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldProgress.showProgress(R.string.please_later);
                                downLoadService.deleteChildMap(info.DistNo,
                                        16,
                                        false);
                                downLoadService
                                        .deleteChildMap(info.DistNo,
                                                128,
                                                false);
                                downLoadService.deleteChildMap(info.DistNo,
                                        8,
                                        false);
                                downLoadService
                                        .deleteChildMap(info.DistNo,
                                                2,
                                                false);
                                downLoadService.deleteChildMap(info.DistNo,
                                        4,
                                        false);
                                addMapDLTask(info);
                                CldProgress.cancelProgress();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else if (CldMapmgrUtil.checkIsChildByNo(info.DistNo)) {
                // 下载省地图 会删除子地图
                CldPromptDialog.createPromptDialog(getContext(),
                        resources.getString(R.string.map_download_province_map_title),
                        resources.getString(R.string.map_download_province_map_msg),
                        "下载",
                        "取消",
                        new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onSure() {
                                // Makes the same five deleteChildMap calls as the nationwide
                                // branch, then queues the task; the indicator is cancelled only
                                // after addMapDLTask returns.
                                CldProgress.showProgress(R.string.please_later);
                                downLoadService.deleteChildMap(info.DistNo,
                                        16,
                                        false);
                                downLoadService
                                        .deleteChildMap(info.DistNo,
                                                128,
                                                false);
                                downLoadService.deleteChildMap(info.DistNo,
                                        8,
                                        false);
                                downLoadService
                                        .deleteChildMap(info.DistNo,
                                                2,
                                                false);
                                downLoadService.deleteChildMap(info.DistNo,
                                        4,
                                        false);
                                addMapDLTask(info);
                                CldProgress.cancelProgress();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                // Any other map is queued straight away, with no prompt.
                addMapDLTask(info);
            }
        }
    }

    /**
     * 城市子地图下载
     * 
     * @param info
     */
    private void addMapDLTask(CnvMapInfo info) {
        // For a real region (neither "0" nor "-1"), if a task for map "0" exists, its status is
        // pushed to the service through updateMapTask before the new task is created.
        if (!info.DistNo.equals("0") && !info.DistNo.equals("-1")) {
            CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
            if (CnvMapMgr.getInstance().getMapDLTaskByNo("0", taskInfo) == 0) {
                downLoadService.updateMapTask("0", taskInfo.Status);
            }
        }

        // A return of 0 means the task was created. Only then does the user get a toast, and the
        // list is re-filtered with the current search text so the new state shows. A non-zero
        // result gives no feedback.
        if (downLoadService.createMapDLTask(info.DistNo) == 0) {
            Toast.makeText(getContext(),
                    R.string.map_added_download_list_success, Toast.LENGTH_SHORT).show();
            filterData(editWidget.getText().toString());
        }
    }

    /**
     * Handles taps on list entries, which CityListAdapter passes in with the tapped CnvMapInfo.
     */
    class CityItemListener implements CityListAdapter.ClickListener {

        @Override
        public void onClick(final CnvMapInfo info) {
            startSleepTask();
            // A status below 1 takes the download path; any other status switches to CldModeD1.
            if (CnvMapMgrJni.getInstance().getMapStatusByNo(info.DistNo) < 1) {

                if (!CldPhoneNet.isNetConnected()) {
                    Toast.makeText(getContext(), R.string.common_network_abnormal,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The check only blocks above 8 listed tasks: with 8 listed, the tap still queues
                // a ninth; with 9 listed, it is refused.
                if (CldMapDownLoadService.getDownloadListNum() > 8) {
                    Toast.makeText(getContext(),
                            R.string.map_added_download_max_num,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // On a non-Wi-Fi connection the user confirms first; on Wi-Fi the space check runs
                // at once. In both cases downLoadSize decides the rest.
                if (!CldPhoneNet.isWifiConnected()) {
                    CldPromptDialog.createPromptDialog(getContext(), null,
                            resources.getString(R.string.map_consumption_traffic_tips),
                            resources.getString(R.string.continue_item),
                            resources.getString(R.string.cancel),
                            new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                    downLoadSize(info);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    downLoadSize(info);
                }

            } else {
                // 切换地图
                HFModesManager.createMode(CldModeD1.class);
            }
        }

    }

    private void updateMapList() {
        // Does nothing until the service callback has built the adapter and the list view exists.
        // It then replaces the shared groups and childs with the service's lists, moves Hong Kong
        // and Macau back, and reapplies the current search so the list and the no-result label
        // match.
        if (cityListView != null && adapter != null) {
            Object[] object = CldMapDownLoadService.getCityMapList();
            groups = (List<CnvMapInfo>) object[0];
            childs = (List<List<CnvMapInfo>>) object[1];
            resetCityListDatas();

            filterData(editWidget.getText().toString());
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives -1, which falls to default and is ignored.
            int type = intent.getIntExtra(CldMapDownLoadService.FLAG, -1);
            switch (type) {

            case CldMapDownLoadService.DOWNLOAD_UPDATE:
            case CldMapDownLoadService.DOWNLOAD_COMPLETE:
            case CldMapDownLoadService.NET_CHANGE:
            case CldMapDownLoadService.DOWNLOAD_FAIL:
                // 更新子地图数量与下载状态
                updateMapList();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Orders filter matches by where the key sits in each name. Entries are bucketed by indexOf,
     * buckets are emitted in ascending offset, and each bucket is ordered by resetMapValueDatas.
     * For example, names with the key at offsets 0, 2 and 0 give bucket 0 (two entries) and then
     * bucket 2. Entries that do not contain the key are dropped. The method fills new outer lists,
     * so the caller's lists keep their order.
     */
    private Object[] resetFiltCityListDatas(String filtkey,
            List<CnvMapInfo> filterDateList, List<List<CnvMapInfo>> childList) {
        List<CnvMapInfo> groups=new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childs=new ArrayList<List<CnvMapInfo>>();
        if (filterDateList != null) {
            groups.addAll(filterDateList);
        }
        if (childList != null) {
            childs.addAll(childList);
        }
        Map<Integer, List<CnvMapInfo>> groupsMap = new HashMap<Integer, List<CnvMapInfo>>();
        Map<Integer, List<List<CnvMapInfo>>> childsMap = new HashMap<Integer, List<List<CnvMapInfo>>>();
        String name;
        boolean input_is_chinese=false;
        if(CldModeUtils.isChinese(filtkey)){
            input_is_chinese=true;
        }
        // The key is lowercased once here; for Chinese keys, DistName is compared without change.
        String KEY_SORT = filtkey.toString().toLowerCase();
        CnvMapInfo info;

        int groupCount = groups.size();
        // 先把结果集的子地名以键值对的形式归类到同一列表里：如key为0：则为以关键字 开头的子地名，key大于0则为以关键字包含在子地名中-非开头
        for (int i = 0; i < groupCount; i++) {
            info = groups.get(i);
            List<CnvMapInfo> childInfos = childs.get(i);
            if(input_is_chinese){
                name=info.DistName;
            }else{
                name= CldGBK2Alpha.gbk2kp(info.DistName).toLowerCase();
            }
            int index_mapKey = name.indexOf(KEY_SORT);
            CldLog.p("resetFilt---" + info.DistName + "--index_cur--" + i
                    + "--index_mapKey--" + index_mapKey);
            if (index_mapKey != -1) {
                List<CnvMapInfo> groupsMap_value;
                List<List<CnvMapInfo>> childsMap_value;
                if (groupsMap.containsKey(index_mapKey)) {
                    groupsMap_value = groupsMap.get(index_mapKey);
                    groupsMap_value.add(info);
                    childsMap_value = childsMap.get(index_mapKey);
                    childsMap_value.add(childInfos);
                } else {
                    groupsMap_value = new ArrayList<CnvMapInfo>();
                    groupsMap_value.add(info);
                    groupsMap.put(index_mapKey, groupsMap_value);
                    childsMap_value = new ArrayList<List<CnvMapInfo>>();
                    childsMap_value.add(childInfos);
                    childsMap.put(index_mapKey, childsMap_value);
                }
            }
        }
        // Both lists are cleared for reuse as the output, since every kept entry now sits in a
        // bucket.
        groups.clear();
        childs.clear();

        Iterator<Integer> iterator_key = groupsMap.keySet().iterator();
        List<Integer> list_index = new ArrayList<Integer>();
        while (iterator_key.hasNext()) {
            list_index.add(iterator_key.next());
        }
        // Sorts in ascending offset, so prefix matches (offset 0) come first. The comparator turns
        // each Integer into text and back before subtracting; offsets are non-negative string
        // indices, so the difference cannot overflow.
        Collections.sort(list_index, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int i_1 = CldNumber.parseInt(lhs + "");
                int i_2 = CldNumber.parseInt(rhs + "");
                return i_1 - i_2;
            }

        });
        List<CnvMapInfo> groupsMap_value;
        List<List<CnvMapInfo>> childsMap_value;
        Object[] index_obj;
        for (Integer index_key : list_index) {
            CldLog.p("resetFilt-----index_key--" + index_key);
            groupsMap_value = groupsMap.get(index_key);
            childsMap_value = childsMap.get(index_key);
            // Within one offset bucket, the region-kind order decides placement.
            index_obj = resetMapValueDatas(groupsMap_value, childsMap_value);
            if (index_obj != null) {
                groupsMap_value = (ArrayList<CnvMapInfo>) index_obj[0];
                childsMap_value = (ArrayList<List<CnvMapInfo>>) index_obj[1];
            }
            groups.addAll(groupsMap_value);
            childs.addAll(childsMap_value);
        }

        Object[] objects = new Object[2];
        objects[0] = groups;
        objects[1] = childs;
        return objects;
    }

    /**
     * Splits a bucket into four sets and keeps input order within each. The sets are: names
     * starting with Beijing, Shanghai, Chongqing or Tianjin; non-nationwide entries that have
     * child maps according to getChildMapNum; Hong Kong, Macau and nationwide; and everything
     * else. The output is the first set, then the second, then everything else, then the Hong
     * Kong, Macau and nationwide set.
     */
    private Object[] resetMapValueDatas(List<CnvMapInfo> filterDateList,
            List<List<CnvMapInfo>> childList) {
        List<CnvMapInfo> groups=new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childs=new ArrayList<List<CnvMapInfo>>();
        if (filterDateList != null) {
            groups.addAll(filterDateList);
        }
        if (childList != null) {
            childs.addAll(childList);
        }
        List<CnvMapInfo> groups_z = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childs_z = new ArrayList<List<CnvMapInfo>>();
        List<CnvMapInfo> groups_p = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childs_p = new ArrayList<List<CnvMapInfo>>();
        List<CnvMapInfo> groups_t = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childs_t = new ArrayList<List<CnvMapInfo>>();
        List<CnvMapInfo> groups_o = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childs_o = new ArrayList<List<CnvMapInfo>>();
        int len = groups.size();
        for (int index = 0; index < len; index++) {
            CnvMapInfo groupsInfo = groups.get(index);
            List<CnvMapInfo> childInfo = childs.get(index);
            // 头部： 北京、上海、重庆、天津。
            if (groupsInfo.DistName.startsWith("北京")
                    || groupsInfo.DistName.startsWith("上海")
                    || groupsInfo.DistName.startsWith("重庆")
                    || groupsInfo.DistName.startsWith("天津")) {
                CldLog.p("resetMap---" + groupsInfo.DistName + "index_z"
                        + index);
                groups_z.add(groupsInfo);
                childs_z.add(childInfo);
            }
            // 对有子列表的放至中间
            else if ((CnvMapMgr.getInstance().getChildMapNum(groupsInfo.DistNo) > 0 && !groupsInfo.DistName
                    .startsWith("全国"))) {
                CldLog.p("resetMap---" + groupsInfo.DistName + "index_p"
                        + index);
                groups_p.add(groupsInfo);
                childs_p.add(childInfo);
            }

            // 港澳及全国放至结尾
            else if (groupsInfo.DistName.startsWith("香港")
                    || groupsInfo.DistName.startsWith("澳门")
                    || groupsInfo.DistName.startsWith("全国")) {
                CldLog.p("resetMap---" + groupsInfo.DistName + "--index_t--"
                        + index);
                groups_t.add(groupsInfo);
                childs_t.add(childInfo);
            } else {
                groups_o.add(groupsInfo);
                childs_o.add(childInfo);
            }

        }
        // The input copies are cleared and refilled in set order; the child lists stay paired with
        // their groups.
        groups.clear();
        childs.clear();
        groups.addAll(groups_z);
        childs.addAll(childs_z);
        groups.addAll(groups_p);
        childs.addAll(childs_p);
        groups.addAll(groups_o);
        childs.addAll(childs_o);
        groups.addAll(groups_t);
        childs.addAll(childs_t);
        Object[] objects = new Object[2];
        objects[0] = groups;
        objects[1] = childs;
        return objects;
    }

    /**
     * 对原来的集合进行处理，把香港、澳门特别行政区放到列表靠后位置
     */
    private void resetCityListDatas() {
        // len stays fixed because each move removes one entry and inserts one. Hong Kong is
        // inserted before its old slot is removed, while Macau is removed first, so they end at
        // len - 3 and len - 2. Trace with [HK, M, A, B, C, D]: after repeated steps back, the
        // lists settle as [A, B, C, HK, M, D], and the last entry stays last.
        int len = groups.size();

        for (int i = 0; i < len; i++) {
            CnvMapInfo mGroupMapInfo = groups.get(i);
            List<CnvMapInfo> mChildMapInfo = childs.get(i);
            if (mGroupMapInfo.DistName.startsWith("香港")) {
                groups.add(len - 2, mGroupMapInfo);
                childs.add(len - 2, mChildMapInfo);
                groups.remove(i);
                childs.remove(i);
            } else if (mGroupMapInfo.DistName.startsWith("澳门")) {
                groups.remove(i);
                childs.remove(i);
                groups.add(len - 2, mGroupMapInfo);
                childs.add(len - 2, mChildMapInfo);
            }
            // Steps back when slot i now holds a different entry, so the entry shifted into that
            // slot is checked too.
            if (i < len - 2 && groups.get(i) != mGroupMapInfo) {
                i--;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

        // 按键事件，抬起时处理返回键
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
                // Uses the same fallback as the back button: returnModeName if it is set,
                // otherwise mode "M". The method returns false in every case.
                if (!TextUtils.isEmpty(returnModeName)) {
                    HFModesManager.returnToMode(returnModeName);
                } else {
                    HFModesManager.returnToMode("M");
                }
            }
        }
        return false;
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Every widget click restarts the dim timer before its own action runs.
            startSleepTask();
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:

                if (!TextUtils.isEmpty(returnModeName)) {
                    HFModesManager.returnToMode(returnModeName);
                } else {
                    HFModesManager.returnToMode("M");
                }

                break;
            case WIDGET_ID_BTN_MAP:
                if (!TextUtils.isEmpty(returnModeName)) {
                    // With a return mode set, the map view is opened through enterDownMap and that
                    // mode is passed on; otherwise HFModesManager.returnMode is used.
                    CldMapmgrUtil.enterDownMap(2, returnModeName);
                } else {
                    HFModesManager.returnMode();
                }
                break;
            default:
                break;

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while this mode is visible; onPause clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();
    }

    /**
     * currentLight records the last level passed to setLight on a 0-255 scale. maxLight holds the
     * window brightness read in initData, which is either 0-1 or -1.
     */
    float currentLight;
    float maxLight;

    /**
     * Converts a 0-255 level to the window's 0-1 screenBrightness. A level of 1 gives about 0.004
     * (dim), 255 gives 1.0, and -255 gives -1.0, which tells Android to use the system brightness.
     */
    void setLight(Activity context, int light) {
        currentLight = light;
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.screenBrightness = light / 255.0f;
        context.getWindow().setAttributes(lp);
    }

    float getLightness() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        return lp.screenBrightness;
    }

    void startSleepTask() {
        // Restores the captured brightness, then arms a single 15-second dim message. Removing the
        // old message first means repeated touches only push the deadline back.
        setLight(getActivity(), Math.round(maxLight * 255));
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 15 * 1000);
    }

    void stopSleepTask() {
        mHandler.removeMessages(1);
        setLight(getActivity(), -255);
    }

    /**
     * When the 15-second message fires, the screen drops to level 1 of 255 until the next touch or
     * click calls startSleepTask.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                removeMessages(1);
                setLight(getActivity(), 1);
            }
        };
    };

    @Override
    protected boolean onClose() {
        // Cancels any pending dim and returns brightness to the system setting before the base
        // class closes the mode.
        stopSleepTask();
        return super.onClose();
    }
}
