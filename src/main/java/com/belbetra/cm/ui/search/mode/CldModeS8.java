/*
 * Shows a full-screen expandable list for picking a district and reports the pick to the listener
 * held by CldPoiSearchUtil. onInit runs its steps in a required order. getListdata builds
 * districts_new from the province list, and initControls finds the widgets and stretches the list
 * over the hidden search and positioning layers. updateAssociAte then hands the rows to
 * HMILstAdapter, and setCurrentLocation starts an asynchronous lookup that later overwrites row 1.
 * Rows with ID 0 ignore taps; districts that are neither among the fixed special IDs nor level 2
 * expand in place into cached child lists, and other rows report themselves directly. The
 * adapter's groupList, childMapList and expandList are state shared by the rendering methods, the
 * click handlers and the location callback.
 */
package com.belbetra.cm.ui.search.mode;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView.LayoutParams;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListChildClickInterface;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.utils.CldGBK2Alpha;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class CldModeS8 extends BaseHFModeFragment {
    /**
     * Widget id given to the return button through CldModeUtils.initControl and matched in
     * HMIOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_EDIT_SEARCH = 2;
    private HFExpandableListWidget mListSearch = null;
    private HMILstAdapter mAdapter = null;
    /**
     * District resolved from the device location; built in the getLocation callback and written
     * into adapter row 1.
     */
    private HPPSDistrictInfo mCurrentHPPSDistrictInfo = null;
    /**
     * Province list from CldSearchUtils.getProvinceList, read only by getListdata; when it is null
     * or empty, only the three fixed rows are built.
     */
    private ArrayList<HPPSDistrictInfo> districts = null;
    /**
     * Rows handed to the adapter: three ID-0 rows at indexes 0 to 2, then installed special-ID
     * districts, then other installed provinces in list order, then the sorted installed children
     * of uninstalled provinces.
     */
    private ArrayList<HPPSDistrictInfo> districts_new = new ArrayList<HPPSDistrictInfo>();
    /**
     * Installed children of provinces whose own map is not installed; filled in getListdata and
     * appended to districts_new after sorting.
     */
    private ArrayList<HPPSDistrictInfo> childDistricts = new ArrayList<HPPSDistrictInfo>();
    @SuppressWarnings("unused")
    private boolean isSearch = false;
    @SuppressWarnings("unused")
    private boolean isHistory = true;
    String searchKey = "";
    HFLayerWidget laySearch = null;
    HFLayerWidget layPositioning = null;
    HFLayerWidget layList = null;
    /**
     * Layer geometry captured in initControls before the search and positioning layers are hidden;
     * the list is resized from these values.
     */
    int layPositioningTop = 0;
    int layPositioningBottom = 0;
    int layPositioningHeight = 0;
    int layListHeight = 0;
    int laySearchHeight = 0;
    int laySearchTop = 0;
    int layListTop = 0;
    private HFEditWidget edtSearch = null;
    private HFLayerWidget layNone = null;
    LayoutInflater inflater = null;

    @Override
    protected String getModeName() {
        return "S8.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        districts = CldSearchUtils.getProvinceList();
        // Order matters: getListdata needs districts, updateAssociAte needs mListSearch from
        // initControls, and the location callback writes into the adapter that updateAssociAte
        // creates.
        getListdata();
        initControls();
        updateAssociAte(districts_new);
        setCurrentLocation();
        return super.onInit();
    }

    /**
     * Creates the adapter on the first call and binds it to mListSearch. Later calls reuse it,
     * clearing groups, expansion state and the child cache together, so cached child lists keyed
     * by group index never point at a different row. Either way the list is refreshed and
     * expandGroup(-1) is called, as in the group click handler.
     */
    private void updateAssociAte(ArrayList<HPPSDistrictInfo> list) {
        if (mAdapter == null) {
            mAdapter = new HMILstAdapter();
            mAdapter.getGroupList().addAll(list);
            mListSearch.setAdapter(mAdapter);
        } else {
            mAdapter.getGroupList().clear();
            mAdapter.getExpandList().clear();
            mAdapter.getChildMapList().clear();
            mAdapter.getGroupList().addAll(list);
        }
        mListSearch.notifyDataChanged();
        mListSearch.expandGroup(-1);
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        mListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                CldModeS8.this, "ListSearch");
        mListSearch.setOnChildClickListener(new OnListChildClickGroupInterface());
        mListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
                mClickListener, true, true);
        edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(
                CldModeS8.this, "edtText");

        // The title label gets a fixed text; other widgets are found by their layout names.
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText("选择区域");
        layPositioning = getLayer("layPositioning");
        laySearch = getLayer("laySearch");
        layList = getLayer("layList");
        layNone = getLayer("layNone");
        layNone.setVisible(false);
        // Heights and tops are read while every layer still has its layout geometry, before any
        // bound is changed below.
        layPositioningHeight = layPositioning.getBound().getHeight();
        layListHeight = layList.getBound().getHeight();
        laySearchHeight = laySearch.getBound().getHeight();
        laySearchTop = laySearch.getBound().getTop();
        layListTop = layList.getBound().getTop();
        // New HFWidgetBound objects are filled from the current bounds via setBound, edited, and
        // applied to the list layer and list widget at the end.
        HFWidgetBound mBound = new HFWidgetBound();
        HFWidgetBound mBound_ = layList.getBound();
        mBound.setBound(mBound_);
        HFWidgetBound mListBound = new HFWidgetBound();
        HFWidgetBound mListBound_ = mListSearch.getBound();
        mListBound.setBound(mListBound_);
        // Both are moved up to laySearch's top and given the combined height of the three layers.
        // For example, search 80 plus positioning 100 plus list 900 gives 1080, so the list fills
        // the space of the two layers hidden below.
        mBound.setTop(laySearchTop);
        mBound.setHeight(layListHeight + layPositioningHeight + laySearchHeight);
        mListBound.setTop(laySearchTop);
        mListBound
                .setHeight(layListHeight + layPositioningHeight + laySearchHeight);
        layPositioning.setVisible(false);
        laySearch.setVisible(false);
        layList.setBound(mBound);
        mListSearch.setBound(mListBound);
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
     * Starts the lookup only when CldLocator reports a valid location; otherwise row 1 keeps its
     * placeholder text.
     */
    private void setCurrentLocation() {
        if (CldLocator.isLocationValid()) {
            HPWPoint mHPWPoint = CldLocator.getLocationPosition();
            getLocation(mHPWPoint);
        }
    }

    /**
     * Asks CldPoiSearchUtil for the district containing the point. The result arrives in
     * onPisitionCallBack, whose updates are posted with runOnUiThread so widgets and the adapter
     * are touched on the UI thread.
     */
    private void getLocation(HPWPoint mHPWPoint) {
        CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT,
                mHPWPoint, getContext(), false,
                new PisitionListener() {

                    @Override
                    public void onPisitionCallBack(
                            final PositionInfor mPositionInfor,
                            boolean isSuccessGet) {
                        // A null activity means the fragment is not attached, and the result is
                        // dropped.
                        if (CldModeS8.this.getActivity() != null) {
                            CldModeS8.this.getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a positive districtId is used, and isSuccessGet
                                            // is not read, so a zero or negative id leaves row 1
                                            // unchanged.
                                            if (mPositionInfor.districtId > 0) {
                                                mCurrentHPPSDistrictInfo = new HPPSDistrictInfo();
                                                // getSingleDistrict(id, 2) is read as an array whose
                                                // element 0 is the ID and element 1 the name; it is
                                                // called once for each field.
                                                mCurrentHPPSDistrictInfo.ID = (Integer) CldSearchUtils
                                                        .getSingleDistrict(
                                                                mPositionInfor.districtId,
                                                                2)[0];
                                                mCurrentHPPSDistrictInfo.Name = (String) CldSearchUtils
                                                        .getSingleDistrict(
                                                                mPositionInfor.districtId,
                                                                2)[1];
                                                // Index 1 is the slot getListdata reserves, so set
                                                // replaces it without shifting rows, which keeps the
                                                // child cache's index keys valid.
                                                if (mAdapter != null) {
                                                    mAdapter.getGroupList()
                                                            .set(1,
                                                                    mCurrentHPPSDistrictInfo);
                                                }
                                                if (mListSearch != null) {
                                                    mListSearch.notifyDataChanged();
                                                    mListSearch.expandGroup(-1);
                                                }
                                            }
                                        }

                                    });
                        }
                    }
                }, false, false);
    }

    /**
     * Builds districts_new in display order. The first three rows all have ID 0: a heading, the
     * slot later replaced by the located city, and a second heading. getGroupData and the group
     * click handler both depend on these positions.
     */
    private void getListdata() {
        HPPSDistrictInfo currentCityNmae = new HPPSDistrictInfo();
        currentCityNmae.ID = 0;
        currentCityNmae.Name = "当前城市";
        districts_new.add(currentCityNmae);
        HPPSDistrictInfo currentCity = new HPPSDistrictInfo();
        currentCity.ID = 0;
        currentCity.Name = "正在获取";
        districts_new.add(currentCity);
        HPPSDistrictInfo proviceInfor = new HPPSDistrictInfo();
        proviceInfor.ID = 0;
        proviceInfor.Name = "区域选择";
        districts_new.add(proviceInfor);
        if (districts != null && districts.size() > 0) {
            int i = 0;
            for (i = 0; i < districts.size(); i++) {
                HPPSDistrictInfo infor = districts.get(i);
                if (infor != null) {
                    int districtId = (int) infor.ID;
                    // First pass: the four special IDs come first, in province-list order, and
                    // only when their map is installed.
                    if (districtId == 10000 || districtId == 20000
                            || districtId == 30000 || districtId == 40000) {
                        boolean installed = CldMapLoader
                                .isInstalled(districtId);
                        if (installed) {
                            districts_new.add(infor);
                        }
                    }
                }
            }
            // Second pass: any other installed province is added as is. An uninstalled one
            // contributes its installed children instead, which become separate top-level rows.
            for (i = 0; i < districts.size(); i++) {
                HPPSDistrictInfo infor = districts.get(i);
                if (infor != null) {
                    int districtId = (int) infor.ID;
                    if (!(districtId == 10000 || districtId == 20000
                            || districtId == 30000 || districtId == 40000)) {
                        boolean installed = CldMapLoader
                                .isInstalled(districtId);
                        if (installed) {
                            districts_new.add(infor);
                        } else {
                            ArrayList<HPPSDistrictInfo> list = CldSearchUtils
                                    .getChildrenList(districtId);
                            for (int j = 0; j < list.size(); j++) {
                                HPPSDistrictInfo cHPPSDistrictInfo = list
                                        .get(j);
                                boolean installed1 = CldMapLoader
                                        .isInstalled((int) cHPPSDistrictInfo.ID);
                                if (installed1) {
                                    childDistricts.add(cHPPSDistrictInfo);
                                }
                            }
                        }
                    }
                }
            }
            // Children are copied into an array, with install state checked again, then sorted
            // with Mcompator and appended after all provinces.
            if (childDistricts.size() > 0) {
                HPPSDistrictInfo[] districtInforArrays = new HPPSDistrictInfo[childDistricts
                        .size()];
                int count = 0;
                for (i = 0; i < childDistricts.size(); i++) {
                    HPPSDistrictInfo infor = childDistricts.get(i);
                    if (infor != null) {
                        boolean installed1 = CldMapLoader.isInstalled((int) infor.ID);
                        if (installed1) {
                            districtInforArrays[count] = infor;
                            count++;
                        }
                    }
                }
                if (districtInforArrays != null
                        && districtInforArrays.length > 0) {
                    Arrays.sort(districtInforArrays, new Mcompator());
                    for (i = 0; i < districtInforArrays.length; i++) {
                        districts_new.add(districtInforArrays[i]);
                    }
                }
            }

        }
    }


    /**
     * Handles the return button only; any other widget id is ignored.
     */
    protected class HMIOnCtrlClickListener implements
            HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_RETURN:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }

        }

    }

    /**
     * Supplies group and child rows to the expandable list. Child lists are keyed by the group
     * index as a string. expandList holds the string indexes of expanded groups, and the click
     * handler keeps at most one there.
     */
    private class HMILstAdapter implements HFExpandableAdapterWidget {
        private ArrayList<HPPSDistrictInfo> groupList = new ArrayList<HPPSDistrictInfo>();
        private HashMap<String, ArrayList<HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPSDistrictInfo>>();
        private ArrayList<String> expandList = new ArrayList<String>();

        public ArrayList<HPPSDistrictInfo> getGroupList() {
            return groupList;
        }

        public HashMap<String, ArrayList<HPPSDistrictInfo>> getChildMapList() {
            return childMapList;
        }

        public ArrayList<String> getExpandList() {
            return expandList;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HPPSDistrictInfo mHPPSDistrictInfo = groupList.get(groupIndex);
            int districtId = (int) mHPPSDistrictInfo.ID;
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblAreaName1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblAreaName1");
            HFImageWidget imgAll = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgAll");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgMiddleLine1");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgBottomLine2");
            int height = 0;
            HFWidgetBound mBound_ = layer.getBound();
            HFWidgetBound mBound_2 = lblAreaName1.getBound();
            // Default row height is 100 scaled by CldModeUtils.getScaleY; headings use 60 instead,
            // and the final height is also written into the row's AbsListView LayoutParams.
            height = CldModeUtils.getScaleY(100);
            mBound_2.setHeight(height);
            LayoutParams params = (android.widget.AbsListView.LayoutParams) layer
                    .getLayoutParams();
            // Index 1 is excluded so the located-city slot, which has ID 0 until the location
            // arrives, still renders as a normal row.
            if (districtId == 0 && groupIndex != 1) {
                height = CldModeUtils.getScaleY(60);
                layer.setBackgroundColor(CldModeS8.this.getResources()
                        .getColor(R.color.c_eeeeee));
                mBound_2.setHeight(height);
                imgAll.setVisible(false);
                if (imgMiddleLine != null) {
                    imgMiddleLine.setVisible(false);
                }
                if (imgBottomLine != null) {
                    imgBottomLine.setVisible(false);
                }
            } else {
                layer.setBackgroundResource(R.drawable.city_first_selector);
                // The special IDs and 853000/852000 never show the expand icon, matching the click
                // handler, which reports them directly instead of expanding.
                if (districtId == 10000 || districtId == 20000
                        || districtId == 30000 || districtId == 40000
                        || districtId == 853000
                        || districtId == 852000) {
                    imgAll.setVisible(false);
                } else
                if (CldSearchUtils.getDistrictLevel(districtId) == 1
                        && groupIndex != 1) {
                    imgAll.setVisible(true);
                } else {
                    imgAll.setVisible(false);
                }
                // Dividers: the last row shows the bottom line, a row followed by an ID-0 heading
                // shows neither, and others show the middle line. For example, with rows heading,
                // city, heading, province, row 1 is followed by a heading, so both its lines are
                // hidden.
                if (groupIndex == groupList.size() - 1) {
                    if (imgMiddleLine != null) {
                        imgMiddleLine.setVisible(false);
                    }
                    if (imgBottomLine != null) {
                        imgBottomLine.setVisible(true);
                    }
                } else {
                    if (groupList.get(groupIndex + 1).ID == 0) {
                        if (imgMiddleLine != null) {
                            imgMiddleLine.setVisible(false);
                        }
                        if (imgBottomLine != null) {
                            imgBottomLine.setVisible(false);
                        }
                    } else {
                        if (imgMiddleLine != null) {
                            imgMiddleLine.setVisible(true);
                        }
                        if (imgBottomLine != null) {
                            imgBottomLine.setVisible(false);
                        }
                    }
                }
                // An expanded group hides both lines, since its child rows draw their own dividers
                // below it.
                if (expandList.contains(String.valueOf(groupIndex))) {
                    if (imgMiddleLine != null) {
                        imgMiddleLine.setVisible(false);
                    }
                    if (imgBottomLine != null) {
                        imgBottomLine.setVisible(false);
                    }
                }

            }
            lblAreaName1.setBound(mBound_2);
            // A row without LayoutParams gets new ones using the layer's bound width; otherwise
            // only the height is changed.
            if (params == null) {
                params = new LayoutParams(mBound_.getWidth(), height);
            } else {
                params.height = height;
            }
            layer.setLayoutParams(params);
            lblAreaName1.setText(groupList.get(groupIndex).Name);
            // The icon drawable switches between two ids according to whether this group is
            // expanded.
            if (expandList.contains(String.valueOf(groupIndex))) {
                HFModesManager.setDrawable(imgAll, 44510);
            } else {
                HFModesManager.setDrawable(imgAll, 44500);
            }

            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            if (expandList.contains(String.valueOf(groupIndex))
                    && childMapList.containsKey(String.valueOf(groupIndex))) {
                return childMapList.get(String.valueOf(groupIndex)).size();
            }
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblAreaName1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblAreaName2");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgMiddleLine2");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgBottomLine3");
            layer.setBackgroundResource(R.drawable.city_second_selector);
            // A group with no cached list leaves the recycled row's text and lines unchanged.
            if (childMapList.containsKey(String.valueOf(groupIndex))) {
                HPPSDistrictInfo mHPPSDistrictInfo = childMapList.get(
                        String.valueOf(groupIndex)).get(childIndex);
                if (childIndex == 0) {
                    int districtId = (int) mHPPSDistrictInfo.ID;
                    if (districtId == 10000 || districtId == 20000
                            || districtId == 30000 || districtId == 40000) {
                        lblAreaName1.setText("全市");
                    } else
                    if (districtId == 853000
                    || districtId == 852000) {
                        lblAreaName1.setText("全区");
                    } else {
                        lblAreaName1.setText("全省");
                    }
                } else {
                    lblAreaName1.setText(mHPPSDistrictInfo.Name);
                }
                // The last child shows the bottom line and earlier ones the middle line.
                if (childIndex == childMapList.get(String.valueOf(groupIndex))
                        .size() - 1) {
                    if (imgMiddleLine != null) {
                        imgMiddleLine.setVisible(false);
                    }
                    if (imgBottomLine != null) {
                        imgBottomLine.setVisible(true);
                    }
                } else {
                    if (imgMiddleLine != null) {
                        imgMiddleLine.setVisible(true);
                    }
                    if (imgBottomLine != null) {
                        imgBottomLine.setVisible(false);
                    }

                }
            }
            return listItem;
        }

    }

    @Override
    protected boolean onClose() {
        // Hides edtSearch through CldModeUtils.hideEdit before the base close runs.
        CldModeUtils.hideEdit(getContext(), edtSearch);
        return super.onClose();
    }

    /**
     * Handles taps on group rows. ID-0 rows are ignored, including row 1 until the location
     * arrives. Row 1, the special IDs, 853000/852000 and level-2 districts go straight to the
     * registered district listener; any other district toggles its expansion.
     */
    protected class HMIPlaceListGroupClickListener implements
            HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                int groupPosition) {
            HPPSDistrictInfo mHPPSDistrictInfo = mAdapter
                    .getGroupList().get(groupPosition);
            int districtId = (int) mHPPSDistrictInfo.ID;
            if (districtId != 0) {
                // Since districtId is non-zero here, this test reduces to groupPosition != 1; row
                // 1 takes the else branch below and is reported directly.
                if (groupPosition != 1 || districtId == 0) {
                    if (districtId == 10000 || districtId == 20000
                            || districtId == 30000 || districtId == 40000
                            || districtId == 853000
                    || districtId == 852000) {

                        if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                            CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                    .onPoiselected(mHPPSDistrictInfo);
                        }
                    } else if (CldSearchUtils.getDistrictLevel(districtId) == 2) {
                        if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                            CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                    .onPoiselected(mHPPSDistrictInfo);
                        }
                    }

                    else {
                        // Children are loaded once per group index and cached, with the group's
                        // own district inserted at index 0 so the first child row can select the
                        // whole area.
                        if (!mAdapter.getChildMapList().containsKey(
                                String.valueOf(groupPosition))) {
                            ArrayList<HPPSDistrictInfo> list = CldSearchUtils
                                    .getChildrenList((int) mHPPSDistrictInfo.ID);
                            list.add(0, mHPPSDistrictInfo);
                            mAdapter.getChildMapList().put(
                                    String.valueOf(groupPosition), list);
                        }
                        // Tapping the expanded group collapses it, and tapping another clears the
                        // list first, so only one group is expanded at a time. For example,
                        // expandList ["4"] with a tap on 7 gives ["7"], and a second tap on 7
                        // gives an empty list.
                        if (mAdapter.getExpandList().contains(
                                String.valueOf(groupPosition))) {
                            mAdapter.getExpandList().remove(
                                    String.valueOf(groupPosition));
                            mAdapter.getExpandList().clear();
                        } else {
                            mAdapter.getExpandList().clear();
                            mAdapter.getExpandList().add(
                                    String.valueOf(groupPosition));
                        }
                        ((ExpandableListView) mListSearch.getObject())
                                .setSelectedGroup(groupPosition);
                        // After setSelectedGroup moves the list to the tapped group, the widget is
                        // refreshed so getChildCount sees the new expandList.
                        mListSearch.expandGroup(-1);
                        mListSearch.notifyDataChanged();
                    }
                } else {
                    if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                        CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                .onPoiselected(mHPPSDistrictInfo);
                    }
                }
            }

        }
    }

    /**
     * Orders districts by Name after lower-casing and converting with CldGBK2Alpha.gbk2kp,
     * comparing the converted strings with String.compareTo; a null on either side counts as
     * equal. Every element must be an HPPSDistrictInfo, or the cast fails.
     */
    class Mcompator<T> implements Comparator<T> {
        @Override
        public int compare(T lhs, T rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            String sort1_1 = ((HPPSDistrictInfo) lhs).Name;
            String sort1_2 = ((HPPSDistrictInfo) rhs).Name;
            sort1_1 = sort1_1.toLowerCase();
            sort1_2 = sort1_2.toLowerCase();
            sort1_1 = CldGBK2Alpha.gbk2kp(sort1_1);
            sort1_2 = CldGBK2Alpha.gbk2kp(sort1_2);
            return sort1_1.compareTo(sort1_2);
        }
    }

    /**
     * Looks up the tapped child in its group's cached list and reports it; child 0 is the group's
     * own district, so tapping it selects the whole area. A cached list exists for any visible
     * child, because getChildCount returns 0 for groups without one.
     */
    public class OnListChildClickGroupInterface implements
            HFOnListChildClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                int groupPosition, int childPosition) {
            HPPSDistrictInfo mHPPSDistrictInfo = mAdapter.getChildMapList()
                    .get(String.valueOf(groupPosition)).get(childPosition);
            if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(
                        mHPPSDistrictInfo);
            }

        }
    }
}
