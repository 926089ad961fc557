/*
 * Shows the route error feedback screen: a fixed four-row expandable list whose rows each get a
 * caption, plus a return button in the title bar. onInit reads the feedback key and id from the
 * launching Intent before initControls wires the list, so both values are in place by the time a
 * row is tapped. Tapping a row hands those two values to CldFeedbackUtils.createIntentMode
 * together with a target mode class, an extra string and a per-row number. The return button goes
 * back through HFModesManager, and on re-entry the list is told its data changed so rows are
 * rebound.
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
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;

/**
 * 线路报错Mode
 * 
 */
public class CldModeE5 extends BaseHFModeFragment {
    private String              modeName         = null;

    private final int           WIDGET_ID_BTN_RETURN = 1;

    private final int           LISTNUM             = 4;

    private HFExpandableListWidget mList                = null;

    /**
     * Shared by the controls bound in initControls; it dispatches on the widget id, so ids given
     * to bindControl must match the cases in its switch.
     */
    private HMIOnCtrlClickListener mListener            = new HMIOnCtrlClickListener();
    private String mFeedbackKey;
    private String mFeedbackId;

    @Override
    protected String getModeName() {
        return "E4.lay";
    }

    @Override
    protected boolean onInit() {
        // Intent data is read first so mFeedbackKey and mFeedbackId are set before any list
        // callback can use them; with no Intent both stay null and are passed on as null.
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * 获取上一页的数据
     */
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            CldLog.p("CldFeedBackParam---buslineid" + mFeedbackId);
        }
    }

    @Override
    protected boolean initControls() {
        // If the layout has no widget named ListError, the list is left unwired and only the
        // return button and title are set up.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListError");
        if (null != mList) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener); // 返回
        getLabel("lblTitle").setText("线路报错");
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        if (null != mList) {
            // Makes getGroupData run again for the visible rows when coming back from a sub-mode.
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    // ===== 响应回调事件

    // 控件回调事件
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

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

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
    	
        public int getGroupCount() {
            // Fixed row count; getGroupData and the group click listener each handle indices 0 to
            // 3.
            return LISTNUM ;
        }

        public int getChildCount(int index) {
            return 0;
        }

        /**
         * Rows are reused layer views; each index looks up its own label name, so a row whose
         * layout lacks that label keeps whatever text it had. A null layer is returned unchanged.
         */
        public View getGroupData(int index, View groupData) {
        	HFLayerWidget layer = (HFLayerWidget) groupData;
        	
            if (null != layer) {
            switch (index) {
                case 0: // 线路不存在
                	  HFLabelWidget lblInformation = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblInformation");
                      if (null != lblInformation) {
                    	  lblInformation.setText("线路不存在");
                      }
                      
                    break;
                case 1:// 线路调整

                    HFLabelWidget lblLocation = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLocation");
                    if (null != lblLocation) {
                    	lblLocation.setText("线路调整");
                    }
                	
                    break;
                case 2:// 站点错误

                  HFLabelWidget lblNothingness = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNothingness");
                    if (null != lblNothingness) {
                    	lblNothingness.setText("站点错误");
                    }
                    
                    break;
                case 3:// 其他问题

                    HFLabelWidget lblOtherQuestions =(HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblOtherQuestions");
                    if (null != lblOtherQuestions) {
                    	lblOtherQuestions.setText("其他问题");
                    }
                    
                    break;
                default:
                    break;
            }
            }
            return groupData;
        }

        public View getChildData(int groupIndex, int childIndex, View childData) {
            return childData;
        }
    
}
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget w, HFLayerWidget layer, int index) {
            // Rows 0 and 3 both open CldModeE44 but differ in the extra string and number passed;
            // rows 1 and 2 open CldModeE51 and CldModeE52. The id and key come from getIntentData.
            switch (index) {

                case 0: // 线路不存在

                    CldFeedbackUtils.createIntentMode(CldModeE44.class,mFeedbackId,mFeedbackKey,"E56", 28);
                    break;
                case 1:// 线路调整

                    CldFeedbackUtils.createIntentMode(CldModeE51.class,mFeedbackId,mFeedbackKey,"", 29);
                	break;
                case 2:// 站点错误

                	CldFeedbackUtils.createIntentMode(CldModeE52.class,mFeedbackId,mFeedbackKey,"", 30);
                	break;
                case 3:// 其他问题

                	CldFeedbackUtils.createIntentMode(CldModeE44.class,mFeedbackId,mFeedbackKey,"", 31);
                	break;

                default:
                    break;
            }

        }

    }

}
