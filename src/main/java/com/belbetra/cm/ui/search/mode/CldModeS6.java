/*
 * Lists a district named in the launching intent followed by its children, one per row, under a
 * title set to the intent's district name. onInit reads the intent, prepends the parent to the
 * child list, wires the widgets and fills the adapter. Tapping a row looks up the district at that
 * row's index, passes it to the registered selection listener and records it in the search
 * district history; nothing happens if no listener is set. The return button goes back to the
 * previous mode.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeS6 extends BaseHFModeFragment {

    private final int            WIDGET_ID_BTN_RETURN = 1;
    private HFExpandableListWidget ListSearch           = null;
    HFLayerWidget   layList             = null;
    /**
     * Hidden in initControls.
     */
    HFLayerWidget   layList1            = null;
    private HMILstAdapter   mAdapter             = null;
    private String          districtName         = "";
    private int             districtId           = 0;
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list                 = null;

    @Override
    protected String getModeName() {
        return "S4.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        Intent intent = getIntent();

        // Falls back to 0 when the intent carries no districtId.
        districtId = intent.getIntExtra("districtId", 0);
        districtName = intent.getStringExtra("districtName");
        // Must be non-null, since the parent entry is added to it below.
        list = CldSearchUtils.getChildrenList(districtId);
        HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();

        // 添加父级行政区和搜索范围
        mHPPSDistrictInfo.Name = districtName;
        // The parent entry gets no short name here.
        mHPPSDistrictInfo.ID = districtId;
        // Places the parent at row 0, ahead of its children.
        list.add(0, mHPPSDistrictInfo);

        // Must run before ListSearch is used, since it assigns it; it runs after districtName is
        // read, so the title shows that name.
        initControls();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(list);
        ListSearch.setAdapter(mAdapter);
        ListSearch.expandGroup(-1);
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        ListSearch.notifyDataChanged();
        ListSearch.expandGroup(-1);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        // Local listener; it only handles the return button.
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        ListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListSearch");
        ListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        layList = getLayer("layList");
        layList1 = getLayer("layList1");
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText(districtName);
        layList1.setVisible(false);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true,
                true);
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
        List<Object> list = new ArrayList<Object>();

        @Override
        public int getGroupCount() {
            // One district per row, so row index equals list index.
            return list.size();
        }

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View view) {
            return view;
        }

        @Override
        public View getGroupData(int groupIndex, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAreaName");

            // Row 0 shows the parent entry's name like any other row.
            HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(groupIndex);
            lblAreaName.setText(mHPPSDistrictInfo.Name);
            return view;
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Only the return button id reaches this listener; other ids fall through.
            switch (widget.getId()) {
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
        public void OnClick(HFBaseWidget parent, HFLayerWidget layer, int groupPosition) {
            // groupPosition indexes the adapter list directly, so row 0 selects the parent itself.
            HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter.getList().get(groupPosition);
            if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mHPPSDistrictInfo);
                // History is written only when a listener is registered, as this sits inside the
                // null check.
                CldPoiSearchUtil.addSearchDistrictHistory(mHPPSDistrictInfo);
            }
        }
    }

}
