/*
 * Shows an eight-row settings list for voice prompts and over-speed warnings, and writes each
 * toggle straight to persisted settings. initControls binds the back button and attaches
 * HMISetAdapter and HMIListGroupClickListener to the ListSetUp widget. The adapter binds rows 1, 2
 * and 4 to checkboxes and rows 5 to 7 to speed labels, and keeps the label references in fields.
 * Clicking rows 5 to 7 opens CldModeM25 with a wayType extra when over-speed playback is on. On
 * return, onReEnter refreshes the list and initdata rewrites the labels through those stored
 * fields.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.VoiceTipPreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.setting.CldNvSetting;

public class CldModeM241 extends BaseHFModeFragment {
    
    /**
     * Id passed to bindControl for the back button; HMIOnCtrlClickListener matches clicks against
     * this same value.
     */
    private final int WIDGET_ID_BTN_BACK        = 1;
    
    private int textSize = 0;     
    private int mHorLineheight = 0;
    
    private HFExpandableListWidget mListSetUp;
    private HFCheckBoxWidget  CheckBox1;
    private HFCheckBoxWidget  CheckBox2;
    private HFCheckBoxWidget  CheckBox3;
    private HFCheckBoxWidget  CheckBox4;
    private HMISetAdapter hmisetAdapter;
    /**
     * Filled in by getGroupData when rows 5, 6 and 7 are bound; until then they stay null, which
     * is why initdata checks each one.
     */
    private HFLabelWidget lblSpeed1;
    private HFLabelWidget lblSpeed2;
    private HFLabelWidget lblSpeed3;

    @Override
    protected String getModeName() {
        return "M241.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();
        return super.onInit();
    }
    

    @Override
    protected boolean initControls() {
        // One listener instance serves the back button and dispatches on widget id.
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        //绑定返回按钮
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        hmisetAdapter =new HMISetAdapter();
        // The list widget is looked up by its layout name; if the layout lacks it, no adapter or
        // click handler is attached.
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        if(mListSetUp != null){
            mListSetUp.setAdapter(hmisetAdapter);
            mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }
    
    /**
     * Rewrites the three speed labels from CldNvSetting, so a highway limit of 110 becomes
     * "110km/h"; labels the adapter has not bound yet are skipped.
     */
    public void initdata(){
        if(lblSpeed1 != null) lblSpeed1.setText(CldNvSetting.getHighWayLimitSpeed() + "km/h");
        if(lblSpeed2 != null) lblSpeed2.setText(CldNvSetting.getFastLimitSpeed() + "km/h");
        if(lblSpeed3 != null) lblSpeed3.setText(CldNvSetting.getNormalLimitSpeed() + "km/h");
    }
    
    private int getApproPrateSize(int itemsize, String itemContent){
        // 11 is the floor: when itemsize is 11 or less the loop never runs and 11 is returned.
        int mApproPrateSize = 11;
        for(int i = itemsize; i > mApproPrateSize; i--){
            int height = CldModeUtils.getStringheight(getContext(), itemContent, itemsize, 0);
            if(height * 2 <= mHorLineheight){
                mApproPrateSize = i;
                break;
            }
        }
        return mApproPrateSize;
    }
    
    @Override
    protected boolean onReEnter() {
        // Asks the list to refresh its rows so their colours follow the current over-speed
        // setting, then initdata rewrites the speed text from the stored limits.
        mListSetUp.notifyDataChanged();
        initdata();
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

                // Leaves this mode through the mode manager.
                HFModesManager.returnMode();
                break;
            default:
                break;

            }

        }
    }
    
    /**
     * Supplies eight flat rows with no children; getGroupData binds widgets inside each row layer
     * by row index, and leaves rows 0 and 3 as laid out.
     */
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

      @Override
      public View getChildData(int groupPosition, int childPosition,
              View listItem) {
          return null;
      }

      @Override
      public View getGroupData(int groupIndex, View listItem) {
          // Each row view is an HFLayerWidget, so its child widgets are found by name inside it.
          HFLayerWidget mCurLayer1 = (HFLayerWidget) listItem;
                 //判断第一项
          if(groupIndex == 1){
              CheckBox1 = (HFCheckBoxWidget) mCurLayer1.findWidgetByName("CheckBox1");
              boolean isCamera = CldNvSetting.isCameraVoiceSwitch();
              // The checkbox first shows the stored value; the listener then writes every change
              // back, so the setting and the box stay in step.
              CheckBox1.setChecked(isCamera);
              CheckBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                  @Override
                  public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
                      CldNvSetting.setCameraVoiceSwitch(isChecked);
                  }
              });
          }
          //判断第二项
          if(groupIndex == 2){
              CheckBox2 = (HFCheckBoxWidget) mCurLayer1.findWidgetByName("CheckBox2");               
              CheckBox2.setChecked(VoiceTipPreUtil.isVoiceTip());
              CheckBox2.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                  @Override
                  public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
                      VoiceTipPreUtil.setVoiceTip(isChecked);
                  }
              });
          
          }
          //判断第四项
          if(groupIndex == 4){
              CheckBox3 = (HFCheckBoxWidget) mCurLayer1.findWidgetByName("CheckBox3");
              // This setting also decides whether rows 5 to 7 are coloured as active and whether
              // clicking them opens the speed screen.
              boolean isHighWay = CldNvSetting.isPlayOverSpeed();
              CheckBox3.setChecked(isHighWay);
              CheckBox3.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                  @Override
                  public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
                      CldLog.i("高速提示--------set:"+isChecked);
                      CldNvSetting.setPlayOverSpeed(isChecked);
                  }
              });
          }
          if(groupIndex == 5){
              lblSpeed1 =  (HFLabelWidget)mCurLayer1.findWidgetByName("lblSpeed1");
              HFLabelWidget lblHighway =  (HFLabelWidget) mCurLayer1.findWidgetByName("lblHighway");
              // With over-speed playback on, the speed gets speed_color and its caption
              // default_color; when it is off, both use off_color.
              if(CldNvSetting.isPlayOverSpeed()){
                  ((TextView)lblSpeed1.getObject()).setTextColor(getResources().getColor(R.color.speed_color));
                  ((TextView)lblHighway.getObject()).setTextColor(getResources().getColor(R.color.default_color));
              }else{
                  ((TextView)lblSpeed1.getObject()).setTextColor(getResources().getColor(R.color.off_color));
                  ((TextView)lblHighway.getObject()).setTextColor(getResources().getColor(R.color.off_color));
              }

              // Here the label gets a "km/h" suffix, so 120 becomes "120km/h"; initdata writes the
              // same form.
              lblSpeed1.setText(CldNvSetting.getHighWayLimitSpeed() + "km/h");
          }
          if(groupIndex == 6){
              lblSpeed2 = (HFLabelWidget) mCurLayer1.findWidgetByName("lblSpeed2");
              HFLabelWidget lblExpressway =  (HFLabelWidget) mCurLayer1.findWidgetByName("lblExpressway");
              if(CldNvSetting.isPlayOverSpeed()){
                  ((TextView)lblSpeed2.getObject()).setTextColor(getResources().getColor(R.color.speed_color));
                  ((TextView)lblExpressway.getObject()).setTextColor(getResources().getColor(R.color.default_color));
              }else{
                  ((TextView)lblSpeed2.getObject()).setTextColor(getResources().getColor(R.color.off_color));
                  ((TextView)lblExpressway.getObject()).setTextColor(getResources().getColor(R.color.off_color));
              }
              lblSpeed2.setText(CldNvSetting.getFastLimitSpeed() + "km/h");
          }
          if(groupIndex == 7){
              lblSpeed3 =  (HFLabelWidget) mCurLayer1.findWidgetByName("lblSpeed3");
              HFLabelWidget lblGeneral =  (HFLabelWidget) mCurLayer1.findWidgetByName("lblGeneral");
              if(CldNvSetting.isPlayOverSpeed()){
                  ((TextView)lblSpeed3.getObject()).setTextColor(getResources().getColor(R.color.speed_color));
                  ((TextView)lblGeneral.getObject()).setTextColor(getResources().getColor(R.color.default_color));
              }else{
                  ((TextView)lblSpeed3.getObject()).setTextColor(getResources().getColor(R.color.off_color));
                  ((TextView)lblGeneral.getObject()).setTextColor(getResources().getColor(R.color.off_color));
              }
              lblSpeed3.setText(CldNvSetting.getNormalLimitSpeed() + "km/h");
          }
          // The same view is returned; only its child widgets were updated.
          return listItem;
      }

      @Override
      public int getChildCount(int groupPosition) {
          return 0;
      }

      @Override
      public int getGroupCount() {
          // Fixed at eight rows, indices 0 to 7, which the index checks above rely on.
          return 8;
      }

      }
    
    /**
     * Handles row clicks: rows 5, 6 and 7 open CldModeM25 for the highway, middlespeed and
     * normalspeed presets, and any other row does nothing.
     */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        //速度设置
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {
            switch (groupPosition) {
                case 5:
                    // Opening is gated on over-speed playback, matching the off_color greying in
                    // getGroupData, so a greyed row ignores taps.
                    if(CldNvSetting.isPlayOverSpeed()){
                        Intent intent = new Intent();
                        // CldModeM25 compares this wayType string to choose its title and speed
                        // presets, so the three values must match there exactly.
                        intent.putExtra("wayType", "highway");
                        intent.setClass(getContext(), CldModeM25.class);
                        HFModesManager.createMode(intent);
                    }
                    break;
                case 6:
                    if(CldNvSetting.isPlayOverSpeed()){
                        Intent middle_intent = new Intent();
                        middle_intent.putExtra("wayType", "middlespeed");
                        middle_intent.setClass(getContext(), CldModeM25.class);
                        HFModesManager.createMode(middle_intent);
                    }
         
                    break;
                case 7:
                    if(CldNvSetting.isPlayOverSpeed()){
                        Intent normal_intent = new Intent();
                        normal_intent.putExtra("wayType", "normalspeed");
                        normal_intent.setClass(getContext(), CldModeM25.class);
                        HFModesManager.createMode(normal_intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
