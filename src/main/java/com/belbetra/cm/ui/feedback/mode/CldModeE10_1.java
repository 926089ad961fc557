/*
 * Shows a fixed four-row menu of feedback categories and, when a row is tapped, opens another
 * feedback mode that receives the incoming search key and a code naming the chosen category.
 * onInit reads the search key from the intent before wiring controls, so the key is already in
 * place when a row is clicked. The adapter builds each row's label, the group-click listener maps
 * the row index to a target mode class and code, and the return button leaves this mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

public class CldModeE10_1 extends BaseHFModeFragment {

    /**
     * Used both when binding "btnLeft" and in the click switch, so the two values must stay equal.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;

    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    private HFLabelWidget mLblList1 = null;
    private HFLabelWidget mLblList2 = null;
    private HFLabelWidget mLblList3 = null;
    private HFLabelWidget mLblList4 = null;
    /**
     * Row count for the adapter; the label setup and the click mapping both handle exactly indices
     * 0 to 3, so changing it means changing both switches.
     */
    private final int LISTNUM = 4;
    /**
     * Filled from the "searchKey" extra and forwarded unchanged as "tag_feedback_key" to whichever
     * mode a row opens.
     */
    private String searchKey = "";
    private String modeName = "";
    
    @Override
    protected String getModeName() {
        return "E10.lay";
    }

    @Override
	protected boolean onInit() {
        getIntentData();
		initControls();
		return super.onInit();
	}
    
    @Override
    protected boolean initLayers() {
        return false;
    }
    
    @Override
    protected boolean initControls() {
        // 创建控件事件监听实例
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        // 绑定控件事件
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        
        // If the layout has no widget named "ListErro", no adapter or group listener is attached
        // and the menu shows no rows and reacts to no taps.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListErro");
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }
    
    /**
     * @Description: 获取上个页面传递过来的数据
     */
    private void getIntentData() {
        // getStringExtra yields null when the extra is absent, and that null is then forwarded as
        // the feedback key.
        searchKey = getIntent().getStringExtra("searchKey");
    }

    /**
     * @Description: 跳转到指定的反馈界面
     */
    private void createIntentMode(Class cls, String modeName) {
        // The target mode gets both the search key and the category code, for example "E10_12" for
        // the second row.
        Intent intent = new Intent();
        intent.putExtra("tag_feedback_key", searchKey);
        intent.putExtra("tag_feedback_modename", modeName);
        intent.setClass(getContext(), cls);
        HFModesManager.createMode(intent, 0);
    }
    /**
     * @ClassName: HMIMenusAdapter
     * @Description: 列表项目管理类
     */
    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupIndex) {
            // Zero children means groups never expand; each category is a single tappable row.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // Each row layer holds its own label name, so every case looks up a different widget
            // and sets that row's category text.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            switch (groupIndex) {
                case 0:
                    mLblList1 = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblLocation");
                    mLblList1.setText("站点位置错误");
                    break;

                case 1:
                    mLblList2 = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblDetours");
                    mLblList2.setText("线路规划不合理");
                    break;

                case 2:
                    mLblList3 = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblImpassable");
                    mLblList3.setText("换乘站点不合理");
                    break;

                case 3:
                    mLblList4 = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblOther");
                    mLblList4.setText("其他问题");
                    break;
                
            
            }
            return listItem;
        }
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {

            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * @ClassName: HMIListGroupClickListener
     * @Description: 群组点击事件
     */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {

            // Row 0 opens CldModeE42 with "E10_11"; rows 1 to 3 all open CldModeE44 and differ
            // only in the code passed ("E10_12", "E10_13", "E10_14").
            switch (groupPosition) {
                case 0:
                    //站点位置错误【E10_11】
                    createIntentMode(CldModeE42.class,"E10_11");
                    break;

                case 1:
                    //线路规划不合理【E10_12】
                    createIntentMode(CldModeE44.class,"E10_12");
                    break;
                case 2:
                    //换乘站点不合理【E10_13】
                    createIntentMode(CldModeE44.class,"E10_13");
                    break;
                case 3:
                    //其他问题【E10_14】
                    createIntentMode(CldModeE44.class,"E10_14");
                    break;

                default:
                    break;
            }
        }

    }
}
