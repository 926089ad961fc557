/*
 * Lists districts from the province list that have installed map data, and lets the user open one
 * to pick it or one of its children. onInit loads the provinces and filters them through
 * getListdata before initControls attaches the adapter and starts a position lookup that fills the
 * current-city button. The adapter's groupList, childMapList and expandList are shared with the
 * group click listener. That listener loads a group's children lazily, puts the group itself
 * first, and keeps at most one group expanded. A child tap passes its district to the registered
 * selection listener.
 */
package com.belbetra.cm.ui.search.mode;

import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.mapmgr.CldMapLoader;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.HashMap;

public class CldModeS7 extends BaseHFModeFragment {
    private final int   WIDGET_ID_BTN_RETURN         = 1;
    private final int   WIDGET_ID_BTN_CURRENT_CITY   = 2;
    private HFExpandableListWidget  mListSearch = null;
    private HMILstAdapter mAdapter = null;
    /**
     * Raw province list; districts_new is the filtered, reordered list the adapter shows.
     * districts_new stays null when districts is null or empty.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts = null;
    /**
     * Set only by the position lookup callback.
     */
    private HPPOISearchAPI.HPPSDistrictInfo mCurrentHPPSDistrictInfo = null;
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_new = null;
    
    @Override
    protected String getModeName() {
        return "S7.lay";
    }
    
    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        districts =  CldSearchUtils.getProvinceList();
        getListdata();
        initControls();
        return super.onInit();
    }
    
    /**
     * Both branches show the same placeholder text, but only a valid location starts the lookup.
     * Without one, the button keeps the placeholder.
     */
    private void setCurrentLocation() {
        HFButtonWidget btnCity = getButton("btnCity");       
        HPDefine.HPWPoint mHPWPoint;
        if (CldLocator.isLocationValid()) {
            mHPWPoint = CldLocator.getLocationPosition();
            btnCity.setText("正在定位");
            getLocation(mHPWPoint);
        } else {
            btnCity.setText("正在定位");
        }
        
    }

    private void getLocation(HPDefine.HPWPoint mHPWPoint) {
        // The result arrives through a callback, so the UI update is posted with runOnUiThread.
        // The getActivity check skips it once the fragment has no activity.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,
                mHPWPoint, getContext(), false, new CldPositonInfos.PisitionListener() {
                    @Override
                    public void onPisitionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only districtId decides; a value of 0 or less leaves the
                                    // placeholder text. isSuccessGet is not read.
                                    // getSingleDistrict with level 2 is called twice: element 0 is
                                    // used as the ID and element 1 as the name.
                                    if (mPositionInfor.districtId > 0 ) {
                                        mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                                        mCurrentHPPSDistrictInfo.ID = (Integer)CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
                                        mCurrentHPPSDistrictInfo.Name = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
                                        HFButtonWidget btnCity = getButton("btnCity");
                                        btnCity.setText(mCurrentHPPSDistrictInfo.Name);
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
        // The listener is local to this method; the list and the two buttons keep references to
        // it.
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        mListSearch = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this,"ListSearch");
        mListSearch.setOnChildClickListener(new OnListChildClickGroupInterface());
        mListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_CURRENT_CITY, this, "btnCity", mClickListener, true, true);
        mAdapter = new HMILstAdapter();
        // The group list is cleared and refilled from districts_new; when that is null the list
        // stays empty.
        mAdapter.getGroupList().clear();
        if (districts_new != null) {
            mAdapter.getGroupList().addAll(districts_new);
        }
        mListSearch.setAdapter(mAdapter);
        mListSearch.notifyDataChanged();
        mListSearch.expandGroup(-1);
        // The position lookup starts only after the list is attached, so the callback always finds
        // btnCity already set up.
        setCurrentLocation();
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
    
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * groupList holds one group per district. childMapList maps a group index, as a string, to
         * that group's loaded children. expandList holds the index strings of expanded groups and
         * has at most one entry after any group click.
         */
        private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> groupList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        private HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>>();
        private ArrayList<String> expandList = new ArrayList<String>();

        public HMILstAdapter() {
        }        
        public ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getGroupList() {
            return groupList;
        }
        public HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> getChildMapList() {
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
            HFLayerWidget layer = (HFLayerWidget)listItem;
            HFLabelWidget lblArea = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblAreaName1");
            HFImageWidget imgAll = (HFImageWidget)CldModeUtils.findWidgetByName(layer, "imgAll"); 
            lblArea.setText(groupList.get(groupIndex).Name);
            
            // The icon follows the adapter's own expandList, not the widget's state: one drawable
            // id for an expanded group, another for a collapsed one.
            if(expandList.contains(String.valueOf(groupIndex))) {
                   HFModesManager.setDrawable(imgAll, 44510);
            }else{
                   HFModesManager.setDrawable(imgAll, 44500);
            }       
            return listItem;
        }
        
        @Override
        public int getChildCount(int groupIndex) {
            // A group reports children only when it is both expanded and loaded, so a collapsed
            // group draws no child rows even after its children are cached.
            return (expandList.contains(String.valueOf(groupIndex)) 
                    && childMapList.containsKey(String.valueOf(groupIndex)))
                    ? childMapList.get(String.valueOf(groupIndex)).size() : 0;        
        }
        
        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem){
            HFLayerWidget layer = (HFLayerWidget)listItem;
            HFButtonWidget lblAreaName1 = (HFButtonWidget)CldModeUtils
                    .findWidgetByName(layer, "btnAreaName2");
            if (childMapList.containsKey(String.valueOf(groupIndex))) {
                HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = childMapList.get(
                        String.valueOf(groupIndex)).get(childIndex);
                // Child 0 is the group's own district, prepended by the group click listener. It
                // shows fixed text chosen by id instead of its name.
                if (childIndex == 0) {
                    final int id = (int)mHPPSDistrictInfo.ID;
                    if (id == 10000 || id == 20000 ||
                            id == 30000 || id == 40000 ) { 
                            // 北京、上海、天津、重庆的全市直接显示“全市”
                        lblAreaName1.setText("全市");
                    } else if (id == 853000 || id == 852000) { // 香港与澳门不会出现带市的字符串
                        lblAreaName1.setText("全区");
                    } else {
                        lblAreaName1.setText("全省");
                    }
                } else {
                    lblAreaName1.setText(mHPPSDistrictInfo.Name);
                }
            }           
            return listItem;
        }
    }
    
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
                // WIDGET_ID_BTN_CURRENT_CITY falls through to the default branch, which does
                // nothing.
                switch (sender.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                default:

                    break;
                }
        }

    }
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            // Children are fetched once per group position and cached. The string key stays valid
            // because groupList is not changed after initControls.
            if (!mAdapter.getChildMapList().containsKey(String.valueOf(groupPosition))) {
                HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = mAdapter.getGroupList().get(groupPosition);
                ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list =  CldSearchUtils.getChildrenList((int)mHPPSDistrictInfo.ID);
                list.add(0, mHPPSDistrictInfo);
                mAdapter.getChildMapList().put(String.valueOf(groupPosition), list);
            }
          
            // The toggle works like this: with expandList ["2"], clicking group 5 gives ["5"], and
            // clicking 5 again gives an empty list.
            if (mAdapter.getExpandList().contains(String.valueOf(groupPosition))) {
                mAdapter.getExpandList().remove(String.valueOf(groupPosition));
                mAdapter.getExpandList().clear();
            } else {
                mAdapter.getExpandList().clear();
                mAdapter.getExpandList().add(String.valueOf(groupPosition));
            }
            ((ExpandableListView) mListSearch.getObject()).setSelectedGroup(groupPosition);
            mListSearch.expandGroup(-1);      
            mListSearch.notifyDataChanged();
        }
    }
    
    public class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface{
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                int groupPosition, int childPosition) {
            // Child rows only appear after a group click has cached the children, so the map
            // lookup finds them; position 0 returns the province itself.
            HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = mAdapter.getChildMapList().get(String.valueOf(groupPosition)).get(childPosition);
            if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mHPPSDistrictInfo);
            }
        }
        
    }
    
    /**
     * The list is built in two passes. The first keeps the four ids 10000–40000 in input order,
     * and the second keeps every other id; each pass drops districts whose map is not installed.
     * For example, input [B, C(20000)] with both installed gives [C, B]. Null entries are skipped.
     */
    private void getListdata(){
        if(null != districts && districts.size()>0){
          districts_new = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>() ;  
          for(int i = 0; i < districts.size(); i++) {
              HPPOISearchAPI.HPPSDistrictInfo  infor = districts.get(i);
              if(infor != null) {
                  int districtID = (int)infor.ID;
                  if(districtID == 10000 || districtID == 20000 || districtID == 30000 || districtID == 40000) {
                      if(CldMapLoader.isInstalled(districtID)) {
                          districts_new.add(infor);
                      }
                  }
              }
          }
          
          for(int i = 0; i < districts.size(); i++) {
              HPPOISearchAPI.HPPSDistrictInfo  infor = districts.get(i);
              if(infor != null) {
                  int districtID = (int)infor.ID;
                  if(districtID != 10000 && districtID != 20000 && districtID != 30000 && districtID != 40000) {
                      if(CldMapLoader.isInstalled(districtID)) {
                          districts_new.add(infor);
                      }
                  }
              }
          }
      }
    }
    
    private boolean isShowArrow(int districtId_f) {
        if (districtId_f == 10000 || districtId_f == 20000 ||
                districtId_f == 30000 || districtId_f == 40000 ||
                districtId_f == 853000 || districtId_f == 852000) {  
            return false;
        } else {
            return true;
        }
    }
}
