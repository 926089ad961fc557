/*
 * Shows the children of one district, given by intent extras, as a two-column grid of buttons,
 * with the district itself put first so the grid's first cell stands for the whole district.
 * onInit reads the extras, builds the flat list, then lets initControls find the list widget and
 * set the title before the adapter is attached. The adapter folds the flat list into rows of two,
 * and each cell button carries its flat index as its tag. A cell click writes the chosen district
 * into CldPoiSearchUtil's static setters, raises the switched-city flag and then calls the
 * registered selection listener, if one is set.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.List;

public class CldModeS6_H extends BaseHFModeFragment {
    /**
     * The click listener switches on these ids. Every row's cells share ids 2 and 3, so the item
     * itself is found through the button's tag, not its id.
     */
    private final int       WIDGET_ID_BTN_RETURN = 1 ;
    private final int       WIDGET_ID_LIST_LEFT1 = 2;
    private final int       WIDGET_ID_LIST_RIGHT = 3;
    private HFExpandableListWidget  lstCity = null;
    private HMILstAdapter   mAdapter = null;
    private String  districtName = "";
    private String  shortName ="";
    /**
     * Filled from the intent in onInit; districtId is 0 when the extra is absent.
     */
    private int     districtId = 0;
    
    /**
     * Children of districtId with the parent district inserted at index 0; the adapter keeps its
     * own copy of the entries in the same order.
     */
    private ArrayList<HPPSDistrictInfo>  list = null;
    HMIOnCtrlClickListener mClickListener = null;
    @Override
    protected String getModeName() {
        return "S421.lay";
    }
    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        Intent intent = getIntent();
        districtId = intent.getIntExtra("districtId",0);
        districtName = intent.getStringExtra("districtName");
        shortName = intent.getStringExtra("shortName");
        // The parent entry is inserted at index 0 after the children are fetched, so that the
        // first cell of row 0 represents the whole district.
        list = CldSearchUtils.getChildrenList(districtId);
        HPPSDistrictInfo  mHPPSDistrictInfo = new HPPSDistrictInfo();
        mHPPSDistrictInfo.Name = districtName;
        mHPPSDistrictInfo.ID = districtId;
        // pShortName is only set when the extra is non-empty; otherwise the entry keeps the value
        // HPPSDistrictInfo starts with.
        if(!TextUtils.isEmpty(shortName)){
            mHPPSDistrictInfo.pShortName = shortName;
        }
        list.add(0, mHPPSDistrictInfo);
        // initControls must run before setAdapter because it is what assigns lstCity.
        initControls();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(list);
        lstCity.setAdapter(mAdapter);
        lstCity.expandGroup(-1);
        return super.onInit();
    }
    
    @Override
    protected boolean onReEnter() {
        // Redraws the rows and repeats the expandGroup(-1) call made in onInit.
        lstCity.notifyDataChanged();
        lstCity.expandGroup(-1);
        return super.onReEnter();
    }
    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
        lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,"lstCity");
        lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true, true);
        HFLabelWidget lblTitle = getLabel("lblTitle1");
        // The title prefers the short name looked up by id and falls back to the intent's
        // districtName when that lookup is empty.
        String disName = CldSearchUtils.getDistrictShortName(districtId);
        if (TextUtils.isEmpty(disName)){
            lblTitle.setText(districtName);
        } else {
            lblTitle.setText("" + disName);
        }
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
     * Flat-list adapter in which group g is one row holding items 2g and 2g+1; there are no child
     * rows.
     */
    private class HMILstAdapter implements HFExpandableAdapterWidget {
        List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        public HMILstAdapter() {
        }
        
        @Override
        public int getGroupCount() {
            // This is ceil(size / 2), so 5 items give 3 rows, 4 give 2, and 0 give 0.
            return list.size()>0?(list.size()%2==0?list.size()/2:list.size()/2+1):0;
        }
        
        @Override
        public View getGroupData(int groupIndex, View listItem) {                       
            HFLayerWidget layer = (HFLayerWidget) listItem;
            final HFButtonWidget btnLeft1 = (HFButtonWidget) CldModeUtils
                    .findWidgetByName(layer, "btnLeft1");
            final HFButtonWidget btnRight = (HFButtonWidget) CldModeUtils
                    .findWidgetByName(layer, "btnRight");
            HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils.findWidgetByName(
                    layer, "imgAn2");
            btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
            btnRight.setId(WIDGET_ID_LIST_RIGHT);
            btnLeft1.setOnClickListener(mClickListener);
            btnRight.setOnClickListener(mClickListener);
            // The tags are flat list indexes read back by the click listener; row 2 tags its cells
            // 4 and 5.
            btnLeft1.setTag(groupIndex * 2);
            btnRight.setTag(groupIndex * 2 + 1);
            HPPSDistrictInfo  mLeftHPPSDistrictInfo = (HPPSDistrictInfo)list.get(groupIndex * 2);
            // Only the last row of an odd-sized list has a single item: with size 5, row 2 gives 6
            // >= 5 and an odd size, so the right button and its image are hidden. A list holding
            // only the parent takes this branch too and shows the parent's name.
            if ((groupIndex + 1) * 2 >= list.size()&&list.size()%2!=0 ) {
                btnRight.setVisible(false);
                imgAn2.setVisible(false);
                btnLeft1.setText(mLeftHPPSDistrictInfo.Name);
            } else {
                btnRight.setVisible(true);
                btnRight.setVisible(true);
                imgAn2.setVisible(true);
                HPPSDistrictInfo  mRightHPPSDistrictInfo = (HPPSDistrictInfo)list.get(groupIndex * 2  + 1);
                // Row 0's left cell is the prepended parent, so it gets fixed text instead of its
                // name; the two ids in the comment below get different text.
                if(groupIndex == 0) {
                    final int id = (int)mLeftHPPSDistrictInfo.ID;
                    if (id == 853000 || id == 852000)  { // 香港与澳门不会出现带市的字符串
                        btnLeft1.setText("全区");
                    } else {
                        btnLeft1.setText("全市");
                    }
                } else {
                    btnLeft1.setText(mLeftHPPSDistrictInfo.Name);
                }
                btnRight.setText(mRightHPPSDistrictInfo.Name);
            }

            return listItem;
        }
        @Override
        public int getChildCount(int groupIndex) {            
            return 0;
        }
        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {        
            return listItem;
        }
    }
    
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // The common landing handler gets the click first; the local switch runs only when it
            // returns false.
            if (!CldModeUtils.onCommClickLandHandler(CldModeS6_H.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
                switch (sender.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_LIST_LEFT1:
                case WIDGET_ID_LIST_RIGHT:
                    // The tag is the flat index set in getGroupData, and it indexes the adapter's
                    // list.
                    int index = (Integer)sender.getTag();
                    HPPSDistrictInfo  mHPPSDistrictInfo  =  (HPPSDistrictInfo)mAdapter.getList().get(index);
                    CldPoiSearchUtil.sethDistrictId((int)mHPPSDistrictInfo.ID);
                    CldPoiSearchUtil.setHdistrictName(mHPPSDistrictInfo.Name);
                    CldPoiSearchUtil.sethShortName(mHPPSDistrictInfo.pShortName);
                    // All static fields are set before the listener runs, so the listener can read
                    // the new district from CldPoiSearchUtil.
                    CldPoiSearchUtil.setSwitchedCity(true);
                    if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mHPPSDistrictInfo);
                    }
                    break;
                default:
                    
                    break;
                }
            }
        }
        
    }


    /**
     * Group taps do nothing; selection only happens through the cell buttons.
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
        }
        
    }
}
