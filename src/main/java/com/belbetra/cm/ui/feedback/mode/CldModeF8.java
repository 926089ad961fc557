/*
 * Shows a fixed list of fourteen place-category labels for map correction in the expandable list
 * of the "F8.lay" layout. Tapping a row stores that label in the feedback manager singleton and
 * returns to the previous mode. onInit fills the category list before initControls attaches the
 * adapter that reads from it. The cancel button and the grey backdrop both leave the mode, and the
 * backdrop also cancels any progress display. A static helper splits a comma-separated list of
 * level-2 type names into a list.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.typecode.CldTypeCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CldModeF8 extends BaseHFModeFragment {
    private final int                WIDGET_ID_BTN_CANCEL = 1;
    private final int                WIDGET_ID_IMG_ASHES  = 2;
    private HFExpandableListWidget   mList                = null;
    // 纠错地图类别
    private List<String>             corrct_map_list      = new ArrayList<String>();
    private HMIOnCtrlClickListener   mListener            = new HMIOnCtrlClickListener();
    private HMIListAdapter           mAdapter             = new HMIListAdapter();

    @Override
    protected String getModeName() {
        return "F8.lay";
    }

    @Override
    protected boolean onInit() {
        // Categories are filled before initControls attaches the adapter whose counts and labels
        // come from this list.
        initListData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener, true, true); // 返回按钮
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mListener, true, true); // 灰色区域

        // The layout must contain an expandable list named ListBox, because setAdapter is called
        // on the result with no null check.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListBox");
        mList.setAdapter(mAdapter);
        mList.setOnGroupClickListener(new HMIListGroupClickListener()); // 绑定父列表监听
        return true;
    }

    private void initListData() {
        // 纠错地图类别
        corrct_map_list.add("餐饮");
        corrct_map_list.add("住宿");
        corrct_map_list.add("休闲娱乐");
        corrct_map_list.add("购物");
        corrct_map_list.add("文化教育");
        corrct_map_list.add("旅游景点");
        corrct_map_list.add("医疗");
        corrct_map_list.add("政府机关");
        corrct_map_list.add("交通设施");
        corrct_map_list.add("汽车服务");
        corrct_map_list.add("金融");
        corrct_map_list.add("社区");
        corrct_map_list.add("企事业单位");
        corrct_map_list.add("其他");
    }

    private class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            // Clicks outside 0..size-1 are ignored, for example -1 or 14 with fourteen entries, so
            // a stray position neither stores a type nor leaves the mode.
            if (-1 < groupPosition && groupPosition < corrct_map_list.size()) {
                // The label text itself is stored, not its index, so position 0 passes the first
                // category label.
                CldFeedbackMgr.getInstance().setPoiTypeResult(corrct_map_list.get(groupPosition));
                HFModesManager.returnMode();
            }
        }
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // Each category is one group, and getChildCount returns 0, so groups have no child
            // rows to expand.
            return corrct_map_list.size();
        }

        @Override
        public View getGroupData(int groupPosition, View sender) {
            // The row view passed in is reused as a layer, and only its lblName1 child is written
            // with the category label.
            HFLayerWidget layer = (HFLayerWidget) sender;
            HFLabelWidget lblMissing = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblName1");
            HFImageWidget widget = (HFImageWidget) CldModeUtils.findWidgetByName(layer,
                    "imgMiddleLine1");
            
            if (lblMissing != null) {
                lblMissing.setText(corrct_map_list.get(groupPosition));
            }
            return sender;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View sender) {
            return null;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }
    }

    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_IMG_ASHES:
                    // The grey area also cancels any running progress display and returns with
                    // argument 4, while the cancel button uses the no-argument returnMode.
                    CldProgress.cancelProgress();
                    HFModesManager.returnMode(4);
                    break;
            }
        }
    }

    /**
     * The type names for top_id are looked up and split on commas, so "a,b" gives [a, b]. An empty
     * or null lookup returns the empty ArrayList, while a non-empty one returns a fixed-size
     * Arrays.asList view.
     */
    public static List<String> getNearHot2Level(int top_id) {
        List<String> listNmaes = new ArrayList<String>();
        String categorys = CldTypeCode.getLevel2TypeName(top_id);
        if (!TextUtils.isEmpty(categorys)) {
            String categoryIds[] = categorys.split(",");
            listNmaes = Arrays.asList(categoryIds);
        }
        return listNmaes;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
