/*
 * Shows the child districts of the district named in the launching intent as a two-column grid of
 * buttons, with that parent district put in front as the first cell. onInit loads the children,
 * prepends the parent, wires the widgets and fills the adapter. The adapter maps row g to list
 * entries 2g and 2g+1 and tags each button with its list index, which the click listener reads
 * back to find the chosen district. Picking the parent, or a district with no children, stores it
 * in CldPoiSearchUtil and notifies the selection listener, while a district with children opens
 * CldModeS6_H one level deeper.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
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
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeS5_H extends BaseHFModeFragment {

    /**
     * Every row's left buttons share one id and every right button another, so the click handler
     * tells rows apart by the button's tag, not its id.
     */
    private final int       WIDGET_ID_BTN_RETURN = 1;
    private final int       WIDGET_ID_LIST_LEFT1 = 2;
    private final int       WIDGET_ID_LIST_RIGHT = 3;
    private HFLabelWidget   lblTitle1;
    private HFExpandableListWidget lstCity           = null;
    private HMILstAdapter   mAdapter             = null;
    private String          districtName         = "";
    private String          shortName            = "";
    private int             districtId           = 0;
    /**
     * Children of districtId, with the parent district inserted at index 0 by onInit.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list                 = null;

    @Override
    protected String getModeName() {
        return "S421.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        Intent intent = getIntent();

        // Falls back to 0 when the intent carries no districtId.
        districtId = intent.getIntExtra("districtId", 0);
        districtName = intent.getStringExtra("districtName");
        shortName = intent.getStringExtra("shortName");
        // Must return a non-null list, since the parent entry is added to it just below.
        list = CldSearchUtils.getChildrenList(districtId);
        HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        // 添加父级行政区和搜索范围
        mHPPSDistrictInfo.Name = districtName;
        mHPPSDistrictInfo.ID = districtId;
        // A null or empty short name leaves pShortName at the value a new HPPSDistrictInfo starts
        // with.
        if (!TextUtils.isEmpty(shortName)) {
            mHPPSDistrictInfo.pShortName = shortName;
        }
        // Index 0 is the parent, which getGroupData labels specially and the click handler treats
        // as selecting the whole parent district.
        list.add(0, mHPPSDistrictInfo);
        // Must run before the adapter is attached: it assigns lstCity and mClickListener, which
        // the lines below and getGroupData use.
        initControls();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(list);
        lstCity.setAdapter(mAdapter);
        getDistrictName();
        lstCity.expandGroup(-1);
        return super.onInit();
    }

    private void getDistrictName() {
        lblTitle1 = getLabel("lblTitle1");

        // Prefers the short name looked up by id and falls back to the intent's name when that is
        // null or empty.
        String disName = CldSearchUtils.getDistrictShortName(districtId);
        if (TextUtils.isEmpty(disName)) {
            lblTitle1.setText(districtName);
        } else {
            lblTitle1.setText(disName + "");
        }
    }

    @Override
    protected boolean onReEnter() {
        // Redraws the grid when the mode is shown again, such as after returning from a deeper
        // level.
        lstCity.notifyDataChanged();
        lstCity.expandGroup(-1);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        mClickListener = new HMIOnCtrlClickListener();
        // The shared listener goes to the common landscape controls as well, so its onClick first
        // offers every click to the common handler.
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
        lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstCity");
        lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        // Binds btnLeft to WIDGET_ID_BTN_RETURN, which onClick maps to returning to the previous
        // mode.
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener, true,
                true);
        getDistrictName();
        return true;
    }

    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        List<Object> list = new ArrayList<Object>();

        // two districts per row
        @Override
        public int getGroupCount() {
            // Rounds up for the half-filled last row: 5 entries give 3 rows, 4 give 2, and an
            // empty list gives 0.
            return list.size() > 0 ? (list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1)
                    : 0;
        }

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Rows have no children, so the whole grid is made of group rows.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View view) {
            return view;
        }

        @Override
        public View getGroupData(int groupIndex, View view) {
            // Ids, listeners, tags, visibility and text are set again on every call, so whatever a
            // given view showed before is overwritten.
            HFLayerWidget layer = (HFLayerWidget) view;
            HFButtonWidget btnLeft1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnLeft1");
            HFButtonWidget btnRight = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnRight");
            HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn2");
            btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
            btnRight.setId(WIDGET_ID_LIST_RIGHT);
            btnLeft1.setOnClickListener(mClickListener);
            btnRight.setOnClickListener(mClickListener);
            // Tags are list indices: row 2 tags its buttons 4 and 5.
            btnLeft1.setTag(groupIndex * 2);
            btnRight.setTag(groupIndex * 2 + 1);

            HPPOISearchAPI.HPPSDistrictInfo mLeftHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(groupIndex * 2);
            // Only true for the last row of an odd-sized list: with 5 entries, row 2 gives (2+1)*2
            // = 6 >= 5, so only entry 4 is shown on the left. With an even size, every row's right
            // index 2g+1 exists.
            if ((groupIndex + 1) * 2 >= list.size() && list.size() % 2 != 0) {
                btnRight.setVisible(false);
                imgAn2.setVisible(false);
                btnLeft1.setText(mLeftHPPSDistrictInfo.Name);
            } else {
                btnRight.setVisible(true);
                imgAn2.setVisible(true);
                // Row 0's left cell is the parent, shown with a fixed label instead of its name;
                // when the list holds only the parent, the branch above shows its name instead.
                if (groupIndex == 0) {
                    btnLeft1.setText("全省");
                } else {
                    btnLeft1.setText(mLeftHPPSDistrictInfo.Name);
                }
                HPPOISearchAPI.HPPSDistrictInfo mRightHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(groupIndex * 2 + 1);
                btnRight.setText(mRightHPPSDistrictInfo.Name);
            }

            return view;
        }

    }

    HMIOnCtrlClickListener mClickListener = null;

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // A click the common handler takes ends here and skips the switch.
            if (CldModeUtils.onCommClickLandHandler(CldModeS5_H.this, widget.getId(),
                    CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
                return;
            }
            switch (widget.getId()) {
            case WIDGET_ID_BTN_RETURN:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_LIST_LEFT1:
            case WIDGET_ID_LIST_RIGHT:
                // The tag set in getGroupData, used as an index into the adapter list.
                int index = (Integer) widget.getTag();
                HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter.getList().get(index);
                // Index 0 is the parent, which is selected directly even though it has children.
                if (index == 0) {
                    CldPoiSearchUtil.sethDistrictId((int) mHPPSDistrictInfo.ID);
                    CldPoiSearchUtil.setHdistrictName(mHPPSDistrictInfo.Name);
                    CldPoiSearchUtil.sethShortName(mHPPSDistrictInfo.pShortName);
                    CldPoiSearchUtil.setSwitchedCity(true);
                    if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mHPPSDistrictInfo);
                    }
                } else {
                    int id = (int) mHPPSDistrictInfo.ID;
                    // Looked up on each click to decide whether to drill down or select.
                    ArrayList<HPPOISearchAPI.HPPSDistrictInfo> childList = CldSearchUtils.getChildrenList(id);
                    if (childList != null && childList.size() > 0) {
                        Intent intent = new Intent();
                        // The deeper level gets the same extras this mode reads in onInit.
                        intent.setClass(getActivity(), CldModeS6_H.class);
                        intent.putExtra("districtId", id);
                        intent.putExtra("districtName", mHPPSDistrictInfo.Name);
                        if (!TextUtils.isEmpty(mHPPSDistrictInfo.pShortName)) {
                            intent.putExtra("shortName", mHPPSDistrictInfo.pShortName);
                        }
                        HFModesManager.createMode(intent, 0);
                    } else {
                        // A district with no children is selected just as the parent is.
                        CldPoiSearchUtil.sethDistrictId((int) mHPPSDistrictInfo.ID);
                        CldPoiSearchUtil.setHdistrictName(mHPPSDistrictInfo.Name);
                        CldPoiSearchUtil.sethShortName(mHPPSDistrictInfo.pShortName);
                        CldPoiSearchUtil.setSwitchedCity(true);
                        if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                            CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mHPPSDistrictInfo);
                        }
                    }

                }
                break;
            default:
                break;
            }

        }
    }

    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        /**
         * Row clicks do nothing; selection goes only through the two buttons in each row.
         */
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget layer, int groupPosition) {
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
