/*
 * Builds a grouped, expandable district picker for POI search and hands the chosen district on to
 * a selection listener or to a follow-up mode. onInit loads the province list, fills the group
 * names and child lists through getListdata, binds them to HMILstAdapter, and then asks for the
 * current position. The location callback later fills in mCurrentHPPSDistrictInfo and refreshes
 * the list. Child taps are routed by OnListChildClickGroupInterface: they either report a district
 * through CldPoiSearchUtil's listener and add it to history, or open CldModeS5/CldModeS6 with the
 * district id and name as extras.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListChildClickInterface;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldGBK2Alpha;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPSysEnv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择区域
 * 
 */
public class CldModeS4 extends BaseHFModeFragment {

    /**
     * Id given to the "btnLeft" widget in initControls, which HMIOnCtrlClickListener matches to
     * return from this mode.
     */
    private final int WIDGET_ID_BTN_RETURN = 1; // 返回
    private int searchType = 0;
    private HFExpandableListWidget ListSearch1 = null;
	HFLayerWidget layList = null;
	HFLayerWidget layList1 = null;
    private HMILstAdapter mAdapter = null;
    /**
     * Group labels in display order: "当前区域" first, then "最近使用" only when history exists, then
     * "区域选择", then one single-character group per pinyin initial.
     */
    private List<String> groupList = new ArrayList<String>();
    /**
     * Children keyed by group label; every label after index 0 gets an entry in getListdata, which
     * getChildCount relies on when it looks labels up.
     */
    private Map<String, List<Object>> childMap = new HashMap<String, List<Object>>();
    private List<Object> retentList = new ArrayList<Object>();
    /**
     * Province list from CldSearchUtils; it must be loaded before getListdata runs.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
    /**
     * Search history as returned by CldPoiSearchUtil; the click handler reads it directly for
     * group 1.
     */
    private List recentHistory = null ; 
    /**
     * District resolved from the current location; it stays null until the location callback
     * succeeds, and the first row shows "正在定位" until then.
     */
    private HPPOISearchAPI.HPPSDistrictInfo mCurrentHPPSDistrictInfo = null ;
    private ArrayList<DistrictInfo> districts_new = null;
    private HPSysEnv sysEnv = null;
    /**
     * Non-special provinces sorted by pinyin; these feed the letter groups.
     */
    DistrictInfo[] districtInforArrays;

    @Override
    protected String getModeName() {
        return "S4.lay";
    }

    @Override
    protected boolean onInit() {
        // The provinces are fetched here so that getListdata, on the next line, can build groups
        // from them.
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        districts = CldSearchUtils.getProvinceList();
           // The data is filled before the adapter is created, because the adapter keeps
           // references to these same list and map objects and the collapse mask is sized from
           // groupList.
           getListdata();
           
           initControls();
           
            mAdapter = new HMILstAdapter();
            mAdapter.setGroupList(groupList);
            mAdapter.setChildMap(childMap);
       
                    // The mask holds every group index from 0 to size-1 and is handed to the list
                    // widget before the adapter is set.
                    int mask[] = new int[groupList.size()];
                    for (int i = 0; i < mask.length; i++) {
                        mask[i] = i;
                    }
                    ListSearch1.setMaskCollapseGroups(mask);
                    ListSearch1.setAdapter(mAdapter);
            ListSearch1.expandGroup(-1);
            CldLog.p("childMap.size() ="+childMap.size() +"----groupList.size()="+groupList.size());
        // The location lookup comes last because its callback refreshes ListSearch1, which must
        // already have its adapter.
        setCurrentLocation();
        return super.onInit();
    }

    /**
     * 设置当前定位点
     */
    private void setCurrentLocation() {
        // Without a valid fix no lookup is started, so the first row keeps showing "正在定位".
        if (CldLocator.isLocationValid()) {
            HPWPoint mHPWPoint = CldLocator.getLocationPosition();
                getLocation(mHPWPoint);
        }
    }

    /**
     * 根据经纬度信息获取当前区域信息
     * 
     * @param mHPWPoint
     */
    private void getLocation(HPWPoint mHPWPoint) {
        // Asks for district-level position info for the point and delivers the answer through the
        // listener below.
        CldPoiSearchUtil.getPoiInforByPoint(
                PositionType.POSITION_DISTRICT, mHPWPoint, getContext(),
                false, new PisitionListener() {

                    @Override
                    public void onPisitionCallBack(
                            final PositionInfor mPositionInfor,
                            boolean isSuccessGet) {
                        // A detached fragment has no activity; the result is then dropped instead
                        // of touching the UI.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Only a positive district id is used; on any other id the
                                    // current district stays as it was.
                                    if (mPositionInfor.districtId > 0) {
                                        mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                                        // getSingleDistrict with level 2 returns an array whose
                                        // element 0 is taken as the ID and element 1 as the name.
                                        // It is called twice with the same arguments.
                                        mCurrentHPPSDistrictInfo.ID = (Integer) CldSearchUtils
                                                .getSingleDistrict(
                                                        mPositionInfor.districtId,
                                                        2)[0];
                                        mCurrentHPPSDistrictInfo.Name = (String) CldSearchUtils
                                                .getSingleDistrict(
                                                        mPositionInfor.districtId,
                                                        2)[1];
                                        // Redraws the list so that the fixed first row swaps its
                                        // placeholder for the resolved name.
                                        ListSearch1.notifyDataChanged();
                                        ListSearch1.expandGroup(-1);
                                    }
                                }
                            });
                        }
                    }

                }, false, false);
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        // The list widget is looked up by name in the "S4.lay" layout; the layers fetched next are
        // plain layers.
        ListSearch1 = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListSearch1");
        ListSearch1.setOnChildClickListener(new OnListChildClickGroupInterface());
        layList =getLayer("layList");
        layList1=getLayer("layList1");
        // Only layList is hidden here; layList1 is fetched but left as it is.
        layList.setVisible(false);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true, true);
        return true;
    }


    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * 区域列表适配器
     */
	
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * These defaults are replaced in onInit by the fragment's own groupList and childMap, so
         * the adapter and the fragment share one set of data.
         */
        private List<String> groupList = new ArrayList<String>();
        private Map<String, List<Object>> childMap = new HashMap<String, List<Object>>();

        public List<String> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<String> groupList) {
            this.groupList = groupList;
        }

        public Map<String, List<Object>> getChildMap() {
            return childMap;
        }

        public void setChildMap(Map<String, List<Object>> childMap) {
            this.childMap = childMap;
        }

        @Override
        public int getGroupCount() {
            CldLog.p("getGroupCount groupList.size() = "+groupList.size());
            return groupList.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLabelWidget lblArea = (HFLabelWidget)CldModeUtils.findWidgetByName((HFLayerWidget)listItem, "lblArea");
            lblArea.setText(groupList.get(groupIndex));
            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Group 0 always has exactly one row, the current-location entry, which has no
            // childMap entry of its own.
            if(groupIndex == 0){
                return 1 ;
            }else{
                // The child list is looked up by the group's label, so a label without a childMap
                // entry would give null here.
                return childMap.get(groupList.get(groupIndex)).size();
            }
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            HFLabelWidget lblAreaName1 = (HFLabelWidget)CldModeUtils.findWidgetByName((HFLayerWidget)listItem, "lblAreaName1");
            // Row 0 shows the resolved district name, or the placeholder while no location result
            // has arrived.
            if(groupIndex == 0){
                if(mCurrentHPPSDistrictInfo!= null){
                    lblAreaName1.setText(mCurrentHPPSDistrictInfo.Name);
                }else{
                    lblAreaName1.setText("正在定位");
                }
            }else{
                List<Object> childItemList = childMap.get(groupList.get(groupIndex));
                    // Children are mixed types: province rows are DistrictInfo, and other entries
                    // are shown by their HPPSDistrictInfo Name; any other type leaves the label
                    // text unchanged.
                    if (childItemList.get(childIndex) instanceof DistrictInfo) {
                        DistrictInfo mDistrictInfo = (DistrictInfo) childItemList
                                .get(childIndex);
                        lblAreaName1.setText(mDistrictInfo.getProviceName());
                    } else if (childItemList.get(childIndex) instanceof HPPOISearchAPI.HPPSDistrictInfo) {
                        HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPSDistrictInfo) childItemList
                                .get(childIndex);
                        lblAreaName1.setText(mHPPSDistrictInfo.Name);
                    }
            }
            return listItem;
        }

    }

    /**
     * 获取数据
     */
    private void getListdata() {
        // The fixed groups are added first so that the click handler can rely on index 0 and, when
        // history exists, index 1.
        groupList.add("当前区域");
        recentHistory = CldPoiSearchUtil.getSearchDistrictHistory();
        // With empty history the "最近使用" group is omitted, and "区域选择" moves to index 1.
        if(recentHistory.size() > 0){
            childMap.put("最近使用", recentHistory);
            groupList.add("最近使用");
        }
        groupList.add("区域选择");
        // "区域选择" always exists, even when empty, so getChildCount finds a list for it.
        childMap.put("区域选择", new ArrayList<Object>());
        if (districts != null && districts.size() > 0) {
            // 获取特殊城市
            districts_new = new ArrayList<DistrictInfo>();
    
            for (int i = 0 ; i < districts.size(); i++) {

                HPPSDistrictInfo infor = districts.get(i);
                if (infor == null) {
                    continue;
                }
                int districtId = (int) infor.ID;
                String name = infor.Name;
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // Entries whose name is empty or whose pinyin conversion is empty are skipped in
                // both passes, so they appear in no group.
                String kp = CldGBK2Alpha.gbk2kp(name);

                if (TextUtils.isEmpty(kp)) {
                    continue;
                }
                // The first character of the pinyin string becomes the grouping key, so a name
                // whose pinyin starts with 'g' lands in group "g".
                char keystr = kp.charAt(0);
                DistrictInfo districtInfor = new DistrictInfo(keystr, i,
                        infor, name);

                // First pass: only the ids 10000, 20000, 30000 and 40000 go into "区域选择", in
                // province-list order.
                if (districtId == 10000 || districtId == 20000
                        || districtId == 30000 || districtId == 40000) {
                    districts_new.add(districtInfor);

                    List<Object> retentList;
                    if (childMap.containsKey("区域选择")) {
                        retentList = childMap.get("区域选择");
                    } else {
                        retentList = new ArrayList<Object>();
                        childMap.put("区域选择", retentList);
                    }
                    retentList.add(districtInfor);
                }
            }

            // 获取除去特殊城市的普通城市
            int size = (districts_new == null || districts_new.size() == 0) ? 0
                    : districts_new.size();
            // Sized as the total minus the special entries; skipped entries leave trailing empty
            // slots. Example: 34 provinces with 4 special ones and 1 empty name give length 30 and
            // proviceCount 29.
            districtInforArrays = new DistrictInfo[districts.size() - size];
            int proviceCount=0 ;
            for (int i = 0 ; i < districts.size(); i++) {
               
                HPPSDistrictInfo infor = districts.get(i);
                if (infor == null) {
                    continue;
                }
                int districtId = (int) infor.ID;
                String name = infor.Name;
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                String kp = CldGBK2Alpha.gbk2kp(name);

                if (TextUtils.isEmpty(kp)) {
                    continue;
                }
                char keystr = kp.charAt(0);
                DistrictInfo districtInfor = new DistrictInfo(keystr, i,
                        infor, name);
                if (districtId != 10000 && districtId != 20000
                        && districtId != 30000 && districtId != 40000) {
                    districtInforArrays[proviceCount++] = districtInfor;
                }
            }
            // Trimming to proviceCount removes the trailing null slots left by skipped entries
            // before sorting.
            districtInforArrays = Arrays.copyOf(districtInforArrays, proviceCount);
            if(districtInforArrays != null && districtInforArrays.length > 0){
                Arrays.sort(districtInforArrays, new Mcompator());
            }
        
            // Walking the sorted array creates each letter group the first time its key appears,
            // so groups follow the order of their first member in the sorted array, and members
            // keep the sorted order inside each group.
            for (int i = 0; i < districtInforArrays.length; i++) {
                DistrictInfo mDistrictInfo = districtInforArrays[i];
                if (!groupList.contains(mDistrictInfo.getKeyword() + "")) {
                    groupList.add(mDistrictInfo.getKeyword() + "");
                }
    
                List<Object> chidListItem;
                if (childMap.containsKey(mDistrictInfo.getKeyword() + "")) {
                    chidListItem = childMap.get(mDistrictInfo.getKeyword() + "");
                } else {
                    chidListItem = new ArrayList<Object>();
                    childMap.put(mDistrictInfo.getKeyword() + "", chidListItem);
                
                }
                chidListItem.add(mDistrictInfo);
            }
        }

    }

    /**
     * Orders DistrictInfo entries by comparing the pinyin of their lowercased names as strings; a
     * null on either side counts as equal.
     */
    class Mcompator<T> implements Comparator<T> {
        public int compare(final T object1, final T object2) {
            if (object1 == null || object2 == null) {
                return 0;
            }
            String mProviceName = ((DistrictInfo) object1).proviceName;
            String provicename = ((DistrictInfo) object2).proviceName;
            // Lowercasing happens before the pinyin conversion, so it affects only characters that
            // already have case.
            mProviceName = mProviceName.toLowerCase();
            provicename = provicename.toLowerCase();

            mProviceName = CldGBK2Alpha.gbk2kp(mProviceName);
            provicename = CldGBK2Alpha.gbk2kp(provicename);
            return mProviceName.compareTo(provicename);

        }
    };

    /**
     * Links one province entry to its grouping key, its index in the province list, its source
     * HPPSDistrictInfo and its name; the click handler reads the ID and Name from the source
     * entry.
     */
    public class DistrictInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public DistrictInfo() {

        }

        public char keyword;
        public String proviceName;
        /**
         * Index of the entry in the province list passed to getListdata, not its position within a
         * group.
         */
        public int position = 0;
        public HPPSDistrictInfo hppsdDistrictInfor;

        public DistrictInfo(char keyword, int Position,
                HPPSDistrictInfo hppsdDistrictInfor, String proviceName) {
            this.hppsdDistrictInfor = hppsdDistrictInfor;
            this.position = Position;
            this.keyword = keyword;
            this.proviceName = proviceName;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public char getKeyword() {
            return keyword;
        }

        public void setKeyword(char keyword) {
            this.keyword = keyword;
        }

        public HPPSDistrictInfo getHppsdDistrictInfor() {
            return hppsdDistrictInfor;
        }

        public void setHppsdDistrictInfor(HPPSDistrictInfo hppsdDistrictInfor) {
            this.hppsdDistrictInfor = hppsdDistrictInfor;
        }

        public String getProviceName() {
            return proviceName;
        }

        public void setProviceName(String proviceName) {
            this.proviceName = proviceName;
        }
    }

    /**
     * Handles plain widget clicks; only the back button is registered with it, and it returns to
     * the previous mode.
     */
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    // 返回
                    HFModesManager.returnMode();
                    break;
               

                default:
                    break;
            }
        }
    }


    /**
     * 搜索列表点击事件的回调方法
     * 
     */
    public class OnListChildClickGroupInterface implements HFOnListChildClickInterface {
        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer,
                int groupPosition, int childPosition) {
            // A tap on the current-location row does nothing until a district has been resolved.
            if(groupPosition == 0){
                if(mCurrentHPPSDistrictInfo != null){
                    if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null ) {
                        CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                .onPoiselected(mCurrentHPPSDistrictInfo);
                        CldPoiSearchUtil.addSearchDistrictHistory(mCurrentHPPSDistrictInfo);
                    }
                }
            }else if(groupPosition == 1 && recentHistory != null && recentHistory.size()>0)
            {
                    // Index 1 is the history group only when history is non-empty; otherwise index
                    // 1 is "区域选择" and falls through to the else branch. History is saved only when
                    // a selection listener is registered.
                    HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo=(HPPSDistrictInfo) recentHistory.get(childPosition);
                    if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                        CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                .onPoiselected(mHPPSDistrictInfo);
                        CldPoiSearchUtil.addSearchDistrictHistory(mHPPSDistrictInfo);
                    }
            }
            else{
                // Every group from here on holds DistrictInfo children, so the cast below relies
                // on getListdata never putting other types into these groups.
                Intent intent = new Intent();
                DistrictInfo districtInfo = (DistrictInfo)(mAdapter.getChildMap().get(mAdapter.getGroupList().get(groupPosition))).get(childPosition);
                int id = (int) districtInfo.getHppsdDistrictInfor().ID;
                // The four special ids plus 853000 and 852000 open CldModeS6; every other district
                // opens CldModeS5.
                boolean isFor6 = (id == 10000 || id == 20000 || id == 30000
                        || id == 40000 || id == 853000 || id == 852000);

                if (isFor6) {
                    intent.setClass(getActivity(), CldModeS6.class);
                } else {
                    intent.setClass(getActivity(), CldModeS5.class);
                }
                intent.putExtra("districtId", (int) districtInfo.getHppsdDistrictInfor().ID);
                intent.putExtra("districtName", districtInfo.getHppsdDistrictInfor().Name);
                // The new mode receives the district as the "districtId" int extra and the
                // "districtName" string extra set just above.
                HFModesManager.createMode(intent, 0);
            }
        }

    }

}
