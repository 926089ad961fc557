/*
 * Shows the map packages that MapdataHandler reports for restore as a list and lets the user tick
 * some or all of them for download again. The ticked packages then get fresh download tasks
 * through a bound CldMapDownLoadService, and the CldModeD1 mode opens. Ticks live in cityCache,
 * which matches mCityList index for index, while mAgainType records whether the leading "select
 * all" row is on, off or mixed. The list adapter reads both on every redraw. Each click handler
 * changes them and then calls updateCityListStatus, which resizes the list and re-evaluates the
 * download button.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.launch.activity.MapdataHandler;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class CldModeF61 extends BaseHFModeFragment {
    private final String TAG = "CldModeF61";

    private HFButtonWidget btnAgain;
    private HFImageWidget imgWire;
    private HFImageWidget imgBGSetUp;
    private HFImageWidget imgAshes;
    private HFExpandableListWidget lstCity;
    private HFLabelWidget lblDownload;

    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_AGAIN = 2;
    private final int WIDGET_ID_BTN_CANCEL = 3;

    private final int AGAIN_TYPE_ALL = 10;
    private final int AGAIN_TYPE_NONE = 11;
    private final int AGAIN_TYPE_SOME = 12;
    /**
     * Three states: ALL, NONE or SOME. It starts at NONE, which matches the all-false cityCache
     * that initDatas builds.
     */
    private int mAgainType = AGAIN_TYPE_NONE;
    private Resources resources = null;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private CldMapDownLoadService downLoadService = null;

    private ListAdapter mAdapter;
    /**
     * Holds the cities in display order. cityCache.get(i) is the tick for mCityList.get(i), so the
     * two lists must keep the same order and size.
     */
    private List<CnvMapInfo> mCityList = new ArrayList<CnvMapInfo>();
    private List<Boolean> cityCache = new ArrayList<Boolean>();
    /**
     * Set to 0 when the district lookup in initDatas returns nothing. Rows whose DistNo equals
     * this id, or which contain it as a child, are drawn bold with the "当前：" prefix.
     */
    private int mLocationCityId;
    /**
     * Holds the return value of bindService, so onDestroy unbinds only when binding succeeded.
     */
    private boolean mServiceBound = false;

    /**
     * initService replaces this connection before binding, so the object that onDestroy unbinds is
     * the one that was actually bound.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            CldLog.d(TAG, "---onServiceDisconnected---");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CldLog.d(TAG, "----onServiceConnected----");
            // Arrives asynchronously after bindService, so downLoadService stays null until this
            // callback runs. dowmLoadAllMap and dowmLoadMapInfo use it.
            downLoadService = ((CldMapDownLoadService.LocalBinder) service).getSetvice();
        }
    };

    @Override
    protected String getModeName() {
        return "F61.lay";
    }

    @Override
    protected boolean onInit() {
        // initControls must run first: initDatas fills lstCity, and its call to
        // updateCityListStatus uses btnAgain, lblDownload and imgBGSetUp.
        initControls();
        initService();
        initDatas();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        lblDownload = getLabel("lblDownload");
        imgBGSetUp = getImage("imgBGSetUp");
        imgAshes = getImage("imgAshes");
        imgAshes.setVisible(true);
        // The touch listener returns true, so the ashes image consumes every touch and none
        // reaches the widgets beneath it.
        ImageView mImageView = (ImageView) imgAshes.getObject();
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
            
        });
        lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstCity");
        bindControl(WIDGET_ID_BTN_AGAIN, "btnAgain", mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);
        
        btnAgain = getButton(WIDGET_ID_BTN_AGAIN);
        // Starts disabled and is only re-enabled by updateBtnAgainStatus once something is ticked.
        btnAgain.setEnabled(false);
        return true;
    }

    private void initDatas() {
        resources = getResources();
        int locationCityId = CldLocator.getLocationDistrictID();
        Integer cityId = null;
        // When the lookup returns a first element, that id becomes both the preferred city for
        // ordering and mLocationCityId. Otherwise the saved located city id is used only for
        // ordering.
        Object[] singleDistrict = CldSearchUtils.getSingleDistrict(locationCityId, 2);
        if (singleDistrict != null && singleDistrict[0] != null) {
            cityId = (Integer) singleDistrict[0];
            mLocationCityId = (Integer) singleDistrict[0];
        } else if (singleDistrict == null || singleDistrict[0] == null) {
            cityId = GuideSharePreUtils.getLocatedCityId();
            mLocationCityId = 0;
        }
        CldLog.p("CldModeF61--mLocationCityId" + mLocationCityId + "--cityId" + cityId);
        List<CnvMapInfo> mapLst = MapdataHandler.getRestoreMapInfo();
        if (mapLst != null) {
            // Sorts by the first letter of DistName (see MapInfoComparator) before the located
            // city is moved to the front.
            Collections.sort(mapLst, new MapInfoComparator());
            for (int i = 0, len = mapLst.size(); i < len; i++) {
                CnvMapInfo baseinfo = mapLst.get(i);
                if (baseinfo.DistName.contains("基础地图")) {
                    // Removes only the first entry whose name contains "基础地图". The break is
                    // required because removing during an index loop with a cached len would skip
                    // entries or overrun the list.
                    mapLst.remove(i);
                    break;
                }
            }
            // Entries equal to cityId, or containing it as a child, are inserted at index 0 and
            // the rest are appended in sorted order. When two entries match, the later one ends up
            // first, e.g. matches A then B give [B, A, ...].
            for (CnvMapInfo info : mapLst) {
                if (cityId != null && info.DistNo.equals(cityId + "")) {
                    mCityList.add(0, info);
                } else {
                    if (cityId != null && CldMapmgrUtil.containChildByNo(info.DistNo, "" + cityId)) {
                        mCityList.add(0, info);
                    } else {
                        mCityList.add(info);
                    }
                }
            }
        }
        if (mCityList != null && mCityList.size() > 0) {
            cityCache.clear();
            // One false entry per city, so nothing is ticked at start and the indices line up with
            // mCityList.
            for (int i = 0, len = mCityList.size(); i < len; i++) {
                cityCache.add(i, false);
            }
        }
        if (lstCity != null) {
            mAdapter = new ListAdapter();
            lstCity.setAdapter(mAdapter);
            // Called after setAdapter so that getGroupCount reflects the loaded cities when the
            // list height is computed.
            updateCityListStatus();
            lstCity.notifyDataChanged();
            lstCity.setOnGroupClickListener(new HMIListGroupClickListener());
        }
    }

    private void initService() {
        // run() is called directly, so the binding happens on the calling thread during onInit
        // rather than on a separate thread.
        new Runnable() {
            @Override
            public void run() {
                conn = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        CldLog.d(TAG, "---onServiceDisconnected---");
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        CldLog.d(TAG, "----onServiceConnected----");
                        downLoadService = ((CldMapDownLoadService.LocalBinder) service).getSetvice();
                    }
                };
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(CldMapmgrUtil.DLSERVICEACTION);
                // Setting the package limits the action intent to this application, which Android
                // requires for bindService from API 21 on.
                serviceIntent.setPackage(getContext().getPackageName());
                // Binds through the Application context, and onDestroy unbinds through that same
                // context.
                mServiceBound = getApplication().bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
            }
        }.run();
    }

    @Override
    public void onDestroy() {
        if (mServiceBound) {
            getApplication().unbindService(conn);
            mServiceBound = false;
        }
        super.onDestroy();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfbasewidget) {
            // The back and cancel ids both return to the previous mode without touching any
            // selection.
            switch (hfbasewidget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_AGAIN:
                    downMapAgain();
                    break;
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Returns 0 for an empty list, so no "select all" row is drawn either. Otherwise it
            // adds one row, e.g. 3 cities give 4 rows.
            if (mCityList == null || mCityList.size() == 0) {
                return 0;
            }
            return mCityList.size() + 1;
        }

        @Override
        public View getGroupData(int index, View listItem) {
            CldLog.i("getGroupData=" + index);
            HFLayerWidget mLayer = (HFLayerWidget) listItem;
            if (mLayer != null) {
                mLayer.setVisible(true);
                HFImageWidget imgChoose = (HFImageWidget) mLayer.findWidgetByName("imgChoose");
                HFImageWidget imgWire = (HFImageWidget) mLayer.findWidgetByName("imgWire");
                HFLabelWidget lblCity = (HFLabelWidget) mLayer.findWidgetByName("lblCity");
                // Row 0 is the "select all" row and row n shows city n-1, e.g. row 3 shows
                // mCityList.get(2). The 0 stored for row 0 is never used as a city index.
                int cur_index = -1;
                if (index == 0) {
                    cur_index = 0;
                } else {
                    cur_index = index - 1;
                }
                if (lblCity != null) {
                    if (index == 0) {
                        lblCity.setText("选择全部");
                    } else {
                        if (-1 < cur_index && cur_index < mCityList.size()) {
                            CnvMapInfo mapInfo = mCityList.get(cur_index);
                            String text_mapsize;
                            // The nationwide entry's size is formatted from DistSize alone, in KB.
                            // Every other entry formats DistSize plus NPakSize as bytes, in
                            // parentheses.
                            if ("全国".equals(mapInfo.DistName)) {
                                text_mapsize = CldMapmgrUtil.kbEXChangeMBOrGB(mapInfo.DistSize);
                            }else{
                                text_mapsize = CldMapmgrUtil.byteToMBOrGBWithParentheses(mapInfo.DistSize + mapInfo.NPakSize);
                            }
                            
                            TextView tv = (TextView) lblCity.getObject();
                            TextPaint tp = tv.getPaint();
                            // Each branch sets fake-bold explicitly, so the paint of the row view
                            // passed in never keeps the bold state of an earlier call.
                            if (mapInfo.DistNo.equals("" + mLocationCityId)) {
                                tp.setFakeBoldText(true);
                                lblCity.setText("当前：" + mapInfo.DistName + text_mapsize);
                            } else {
                                if (CldMapmgrUtil.containChildByNo(mapInfo.DistNo, "" + mLocationCityId)) {
                                    tp.setFakeBoldText(true);
                                    lblCity.setText("当前：" + mapInfo.DistName + text_mapsize);
                                } else {
                                    tp.setFakeBoldText(false);
                                    lblCity.setText(mapInfo.DistName + text_mapsize);
                                }
                            }
                        }
                    }
                }

                if (index == 0) {
                    CldLog.p("mAgainType---" + mAgainType);
                    // The "select all" icon shows its ticked drawable only in the ALL state. In
                    // SOME it shows unticked even when every row happens to be ticked.
                    CldModeUtils.setWidgetDrawable(imgChoose, (mAgainType == AGAIN_TYPE_ALL ? 42821 : 42820));
                } else {
                    if (-1 < cur_index && cur_index < cityCache.size()) {
                        boolean isSelect = cityCache.get(cur_index);
                        CldLog.p("getGroupData---index--" + cur_index + "isSelect--" + isSelect);
                        CldModeUtils.setWidgetDrawable(imgChoose, (isSelect ? 42821 : 42820));
                    }
                }
                // The divider appears only under the "select all" row. It sits 10 scaled units
                // below the label, is 10 units high and 700 wide.
                CldModeUtils.setWidgetVisible(index == 0, imgWire);
                if (index == 0 && lblCity != null && imgWire != null) {
                    HFWidgetBound wireBound = imgWire.getBound();
                    HFWidgetBound cityBound = lblCity.getBound();
                    int top = cityBound.getTop() + cityBound.getHeight();
                    wireBound.setTop(top + CldModeUtils.getScaleY(10));
                    wireBound.setHeight(CldModeUtils.getScaleY(10));
                    wireBound.setWidth(CldModeUtils.getScaleX(700));
                    imgWire.setBound(wireBound);
                }
            }
            return listItem;
        }
    }

    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int index) {
            int cur_index = -1;
            if (index == 0) {
                cur_index = 0;
            } else {
                cur_index = index - 1;
            }
            if (index == 0) {
                // Tapping "select all" moves ALL to NONE and clears every tick. It moves NONE to
                // ALL and ticks every row, unless a tick already exists, in which case the state
                // becomes SOME and the ticks stay as they are. It moves SOME to ALL and ticks
                // every row.
                if (mAgainType == AGAIN_TYPE_ALL) {
                    mAgainType = AGAIN_TYPE_NONE;
                } else if (mAgainType == AGAIN_TYPE_NONE) {
                    mAgainType = AGAIN_TYPE_ALL;
                    for (boolean bl : cityCache) {
                        if (bl) {
                            mAgainType = AGAIN_TYPE_SOME;
                            break;
                        }
                    }

                } else if (mAgainType == AGAIN_TYPE_SOME) {
                    mAgainType = AGAIN_TYPE_ALL;
                }
                for (int index_bl = 0, len = cityCache.size(); index_bl < len; index_bl++) {
                    if (mAgainType == AGAIN_TYPE_ALL) {
                        cityCache.set(index_bl, true);
                    } else if (mAgainType == AGAIN_TYPE_NONE) {
                        cityCache.set(index_bl, false);
                    }
                }

            } else {
                if (-1 < cur_index && cur_index < cityCache.size()) {
                    // Any tap on a city row sets SOME, even if it leaves all or no rows ticked.
                    // The button state then depends on scanning cityCache.
                    mAgainType = AGAIN_TYPE_SOME;
                    boolean isSelect = cityCache.get(cur_index);
                    cityCache.set(cur_index, !isSelect);
                }
            }
            updateCityListStatus();
        }
    }

    private void updateBtnAgainStatus() {
        // The button is disabled first and enabled only in ALL, or in SOME when at least one tick
        // exists. With no ticks, SOME leaves the button disabled.
        btnAgain.setEnabled(false);
        if (mAgainType == AGAIN_TYPE_ALL) {
            btnAgain.setEnabled(true);
        } else if (mAgainType == AGAIN_TYPE_NONE) {
            btnAgain.setEnabled(false);
        } else if (mAgainType == AGAIN_TYPE_SOME) {
            for (boolean bl : cityCache) {
                if (bl) {
                    btnAgain.setEnabled(true);
                    break;
                }
            }
        }
        CldLog.p("updateBtnAgain---" + mAgainType);
    }

    private void updateCityListStatus() {
        if (lstCity != null) {
            lstCity.notifyDataChanged();
            // Each row is 100 scaled units tall. For example, 3 cities give 4 rows and a target
            // height of 400.
            int i = (mAdapter == null) ? 0 : mAdapter.getGroupCount();
            int item_height = CldModeUtils.getScaleY(100);
            int listHeight = item_height * i;
            HFWidgetBound listBound = lstCity.getBound();
            int oListHeight = listBound.getHeight();
            // The list only ever shrinks. Later calls find the height already equal, because the
            // group count does not change after initDatas. Example: an old height of 600 and a
            // target of 400 move the list, background and label down by 200 and set the background
            // to 430 scaled units.
            if (oListHeight > listHeight) {
                int move_top = oListHeight - listHeight;
                resetWidgetTop(move_top, lstCity, imgBGSetUp, lblDownload);
                listBound.setHeight(listHeight);
                lstCity.setBound(listBound);
                HFWidgetBound imgBound = imgBGSetUp.getBound();
                int ex_height = CldModeUtils.getScaleY(30);
                imgBound.setHeight(listHeight + ex_height);
                imgBGSetUp.setBound(imgBound);
            }
        }
        updateBtnAgainStatus();
    }
    
    /**
     * Adds moveHeight to the top of each argument that is an HFBaseWidget and skips nulls and
     * anything else, so a positive value moves widgets down.
     */
    private void resetWidgetTop(int moveHeight ,Object... baseWidgets){
        for(Object mWidget : baseWidgets){
            if(mWidget != null && mWidget instanceof HFBaseWidget){
                HFBaseWidget mBaseWidget = (HFBaseWidget)mWidget;
                HFWidgetBound mBound = mBaseWidget.getBound();
                mBound.setTop(mBound.getTop() + moveHeight);
                mBaseWidget.setBound(mBound);
            }
        }
    }

    private void downMapAgain() {
        // Checks run in order: network available, at most 10 ticks, then Wi-Fi. Without Wi-Fi a
        // data-usage prompt appears, and cancelling it leaves this mode.
        if (CldPhoneNet.isNetConnected()) {
            int downCount = 0;
            for (boolean b : cityCache) {
                if (b) {
                    downCount++;
                }
            }
            CldLog.p("downMapAgain---" + downCount);
            // For example, 11 ticked cities show a toast and start nothing.
            if (downCount > 10) {
                CldModeUtils.showToast(R.string.map_added_redownload_max_num);
                return;
            }
            if (CldPhoneNet.isWifiConnected()) {
                dowmLoadAllMap();
            } else {
                CldPromptDialog.createPromptDialog(getContext(), null,
                        resources.getString(R.string.map_consumption_traffic_tips),
                        resources.getString(R.string.continue_item), resources.getString(R.string.cancel),
                        new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onSure() {
                                dowmLoadAllMap();
                            }

                            @Override
                            public void onCancel() {
                                HFModesManager.returnMode();
                            }
                        });
            }
        } else {
            CldModeUtils.showToast(R.string.common_network_abnormal);
        }
    }

    private void dowmLoadAllMap() {
        long allCitySize = 0;
        for (int i = 0, len = mCityList.size(); i < len; i++) {
            if (cityCache.get(i)) {
                CnvMapInfo info = mCityList.get(i);
                // The nationwide entry has DistNo "-1". Its KB sizes are multiplied by 1024 so
                // that every entry adds to allCitySize in bytes.
                if (!TextUtils.isEmpty(info.DistNo) && info.DistNo.equals("-1")) {
                    // 如果是全国 DistSize 和 NPakSize 是以KB为单位
                    allCitySize += (info.DistSize + info.NPakSize) * 1024;
                } else {
                    allCitySize += info.DistSize + info.NPakSize;
                }
            }
        }
        String path = CldNvBaseEnv.getAppDownloadFilePath();
        long size = 0;
        try {
            size = CldPhoneStorage.getInstance().getFreeSize(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A free size of 0 skips the space check and downloads anyway. 0 is also what remains when
        // getFreeSize throws.
        if (0 == size || size >= allCitySize) {
            for (int i = 0, len = mCityList.size(); i < len; i++) {
                if (cityCache.get(i)) {
                    CnvMapInfo mapInfo = mCityList.get(i);
                    dowmLoadMapInfo(mapInfo);
                }
            }
            // All tasks are created first and then started together with startAllMapDLTask, after
            // which the download mode opens.
            downLoadService.startAllMapDLTask(false);
            HFModesManager.createMode(CldModeD1.class);
        } else {
            CldModeUtils.showToast(R.string.download_nofree_msg);
        }

    }

    private void dowmLoadMapInfo(CnvMapInfo info) {
        // Before creating a task, existing data is removed. The nationwide entry (while
        // CldMapDownLoadService.dlTaskInfos is non-empty) and entries that checkIsChildByNo
        // accepts go through five deleteChildMap calls. Any other entry has its download task
        // deleted.
        if ((info.DistNo.equals("-1") && CldMapDownLoadService.dlTaskInfos.size() != 0)
                || CldMapmgrUtil.checkIsChildByNo(info.DistNo)) {
            downLoadService.deleteChildMap(info.DistNo, 16, false);
            downLoadService.deleteChildMap(info.DistNo, 128, false);
            downLoadService.deleteChildMap(info.DistNo, 8, false);
            downLoadService.deleteChildMap(info.DistNo, 2, false);
            downLoadService.deleteChildMap(info.DistNo, 4, false);
        } else {
            downLoadService.deleteMapDLTask(info.DistNo, false);
        }
        downLoadService.createMapDLTask(info.DistNo);
    }

    /**
     * Orders entries by one uppercase letter taken from the first character of DistName. Equal
     * letters compare as 0, so Collections.sort, which is stable, keeps their earlier order.
     */
    public class MapInfoComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            CnvMapInfo info1 = (CnvMapInfo) o1;
            CnvMapInfo info2 = (CnvMapInfo) o2;
            char c1 = getSortKey(info1);
            char c2 = getSortKey(info2);
            int flag = c1 - c2;
            CldLog.p("flag---" + flag);
            return flag;

        }

        private char getSortKey(CnvMapInfo info) {
            char sortKey = 'Z';
            if (info != null) {
                // DistName must be non-empty, because substring(0, 1) throws on an empty name.
                String key = info.DistName.substring(0, 1).toUpperCase();
                // A Latin first letter is used directly, e.g. "abc" gives 'A'. Otherwise the
                // pinyin initial is used, and a character with no pinyin reading, such as "1",
                // falls back to 'Z' and sorts last among letters.
                if (key.matches("[A-Z]")) {
                    sortKey = key.toCharArray()[0];
                } else {
                    String mPinYin = getPinYinHeadChar(key);
                    CldLog.p("sortKey---" + mPinYin);
                    if (!TextUtils.isEmpty(mPinYin) && mPinYin.matches("[a-z]")) {
                        sortKey = mPinYin.toUpperCase().toCharArray()[0];
                    }
                }

            }
            return sortKey;
        }

        private String getPinYinHeadChar(String str) {
            String convert = "";
            for (int j = 0; j < str.length(); j++) {
                char word = str.charAt(j);
                HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
                // A null array means the character has no Hanyu pinyin reading, so the character
                // itself is appended.
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
                if (pinyinArray != null) {
                    // Takes the first letter of the first listed reading, so a character with
                    // several readings always sorts by its first one.
                    convert += pinyinArray[0].charAt(0);
                } else {
                    convert += word;
                }
            }
            return convert;
        }

    }

}
