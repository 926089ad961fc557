/*
 * Shows a single-row list that switches the voice preference setting between 10 and 0 and marks
 * the row with one of two drawables. initControls binds the back button, attaches HMISetAdapter
 * and installs a row-click handler. The adapter stores the row's imgChoose1, and updateChoose sets
 * its drawable from the stored preference. The click handler writes the new preference and swaps
 * the drawable itself.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.setting.CldSettingPreUtil;

public class CldModeM242 extends BaseHFModeFragment {
    
    private final int WIDGET_ID_BTN_BACK        = 1;
    private final int WIDGET_ID_LISTSETUP        = 2;

    private HFImageWidget imgChoose1;
    private CldModeM242 mMode;
    private HFExpandableListWidget mListSetUp;
    private HMISetAdapter hmisetAdapter;
    @Override
    protected String getModeName() {
        return "M242.lay";
    }

    @Override
    protected boolean onInit() {
        initParams();
        initControls();
        return super.onInit();
    }

    private void initParams() {
        mMode = this;
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        //绑定返回按钮
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        hmisetAdapter =new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(CldModeM242.this, "ListSetUp");
        mListSetUp.setAdapter(hmisetAdapter);
        mListSetUp.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {
                //切换语音偏好：10 与 0 之间来回切换，并更新勾选图标
                int voicePreference = CldSettingPreUtil.getSettingVoicePreference();
                // Any stored value other than 10 counts as off, so a click from that value sets
                // 10.
                if ( voicePreference == 10 ) {
                    CldSettingPreUtil.setSettingVoicePreference(0);
                    CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
                }
                else {
                    CldSettingPreUtil.setSettingVoicePreference(10);
                    CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
                }
            }
        });

        return true;
    }
    
    /**
     * Uses the same rule as the click handler: 42821 only for a preference of exactly 10, and
     * 42820 for anything else, so 0 and 5 both give 42820.
     */
    private void updateChoose(int voicePreference){
        if (voicePreference == 10) {
            CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
        }
        else {
            CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
        }
    }
    
    @Override
    protected boolean onReEnter() {
        return super. onReEnter();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {

            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:

                HFModesManager.returnMode();
                break;
            default:
                break;

            }

        }
    }
    
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

      @Override
      public View getChildData(int groupPosition, int childPosition,
              View listItem) {
          return null;
      }

      @Override
      public View getGroupData(int groupIndex, View listItem) {
          // The row view is a layer, so imgChoose1 is found inside it by name and kept in a field
          // for the click handler and updateChoose.
          HFLayerWidget mCurLayer1 = (HFLayerWidget) listItem;
          if(groupIndex == 0){
              imgChoose1 = (HFImageWidget) mCurLayer1.findWidgetByName("imgChoose1");
          }
          // Runs for each row bound, so the drawable is redrawn from the stored value whenever the
          // list renders the row.
          updateChoose(CldSettingPreUtil.getSettingVoicePreference());
          return listItem;
      }

      @Override
      public int getChildCount(int groupPosition) {
          return 0;
      }

      @Override
      public int getGroupCount() {
          // One row only, index 0, which is also the only index that sets imgChoose1.
          return 1;
      }

      }

}
