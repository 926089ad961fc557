/*
 * Lets the user pick one of three preset speed limits for a road type named by the wayType extra:
 * highway 120, 110, 100; middlespeed 90, 80, 70; normalspeed 60, 50, 40 km/h. initControls sets
 * the title from wayType and installs a row-click handler. That handler stores the chosen limit in
 * CldNvSetting and moves the 42821 drawable to the clicked row. HMISetAdapter fills the row labels
 * and calls updateChoose with the stored limit, so the mark matches the setting whenever the list
 * renders.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.setting.CldNvSetting;

public class CldModeM25 extends BaseHFModeFragment {
    
    /**
     * Back-button id shared between bindControl and HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_BACK        = 1;
    
    private HFExpandableListWidget mListSetUp;
    /**
     * Row widgets kept by getGroupData; each stays null until its row has been bound.
     */
    private HFLabelWidget lblPerHourKM1;
    private HFLabelWidget lblPerHourKM2;
    private HFLabelWidget lblPerHourKM3;
    private HFImageWidget imgChoose1;
    private HFImageWidget imgChoose2;
    private HFImageWidget imgChoose3;
    private CldModeM25 mMode;
    private HMISetAdapter hmisetAdapter;
    private HFLabelWidget lblTitle;

    @Override
    protected String getModeName() {
        return "M25.lay";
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
        lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(CldModeM25.this, "lblTitle");
        hmisetAdapter =new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(CldModeM25.this, "ListSetUp");
        mListSetUp.setAdapter(hmisetAdapter);
        // The wayType extra set by the opening mode picks the title. It is expected to be highway,
        // middlespeed or normalspeed; for any other string the title stays as laid out.
        if(getIntent().getStringExtra("wayType").equals("highway")){
            lblTitle.setText("高速公路");
        }
        if(getIntent().getStringExtra("wayType").equals("middlespeed")){
            lblTitle.setText("快速公路");
        }
        if(getIntent().getStringExtra("wayType").equals("normalspeed")){
            lblTitle.setText("一般公路");
        }
        
        mListSetUp.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {
                // Row index maps to a preset, highest first, so row 0 means 120, 90 or 60 by road
                // type. At most one of the three wayType checks matches, and then only the clicked
                // row shows 42821. Rows beyond 2 do nothing.
                switch(groupPosition){
                case 0:
                    if(getIntent().getStringExtra("wayType").equals("highway")){
                        // CldModeM241 reads this value back through getHighWayLimitSpeed for its
                        // highway label.
                        CldNvSetting.setHighWayLimitSpeed(120);
                    }
                    if(getIntent().getStringExtra("wayType").equals("middlespeed")){
                        CldNvSetting.setFastLimitSpeed(90);
                    }
                    if(getIntent().getStringExtra("wayType").equals("normalspeed")){
                        CldNvSetting.setNormalLimitSpeed(60);
                    }
                    CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
                    CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
                    CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
                    break;
                case 1:
                    if(getIntent().getStringExtra("wayType").equals("highway")){
                        CldNvSetting.setHighWayLimitSpeed(110);
                    }
                    if(getIntent().getStringExtra("wayType").equals("middlespeed")){
                        CldNvSetting.setFastLimitSpeed(80);
                    }
                    if(getIntent().getStringExtra("wayType").equals("normalspeed")){
                        CldNvSetting.setNormalLimitSpeed(50);
                    }
                    CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
                    CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
                    CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
                    break;
                case 2:
                    if(getIntent().getStringExtra("wayType").equals("highway")){
                        CldNvSetting.setHighWayLimitSpeed(100);
                    }
                    if(getIntent().getStringExtra("wayType").equals("middlespeed")){
                        CldNvSetting.setFastLimitSpeed(70);
                    }
                    if(getIntent().getStringExtra("wayType").equals("normalspeed")){
                        CldNvSetting.setNormalLimitSpeed(40);
                    }
                    CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
                    CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
                    CldModeUtils.setWidgetDrawable(imgChoose3, 42821);
                    break;
                }                
            }
        });
        return true;
    }
    
    /**
     * Maps a stored limit to its row. Each case groups the matching preset from every road type,
     * so 50 (normalspeed) and 110 (highway) both mark row 1. A value outside these nine leaves the
     * icons untouched.
     */
    private void updateChoose(int speed){
        switch(speed){
        case 120://高速 快速 普通
        case 90:
        case 60:
            CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
            CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
            CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
            break;
        case 110://高速 快速 普通
        case 80:
        case 50:
            CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
            CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
            CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
            break;
        case 100://高速 快速 普通
        case 70:
        case 40:
            CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
            CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
            CldModeUtils.setWidgetDrawable(imgChoose3, 42821);
            break;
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
    
    /**
     * Only the back-button id triggers an action; other ids fall through to default.
     */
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
    
    /**
     * Three flat rows with no children; each call binds the widgets of its own row, then refills
     * every row bound so far.
     */
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

      @Override
      public View getChildData(int groupPosition, int childPosition,
              View listItem) {
          return null;
      }

      @Override
      public View getGroupData(int groupIndex, View listItem) {
          HFLayerWidget mCurLayer1 = (HFLayerWidget) listItem;
          //按速度设置item
          if(groupIndex == 0){
              lblPerHourKM1 = (HFLabelWidget) mCurLayer1.findWidgetByName("lblPerHourKM1");
              imgChoose1 = (HFImageWidget) mCurLayer1.findWidgetByName("imgChoose1");
          }
          if(groupIndex == 1){
              lblPerHourKM2 = (HFLabelWidget) mCurLayer1.findWidgetByName("lblPerHourKM2");
              imgChoose2 = (HFImageWidget) mCurLayer1.findWidgetByName("imgChoose2");
          }
          if(groupIndex == 2){
              lblPerHourKM3 = (HFLabelWidget) mCurLayer1.findWidgetByName("lblPerHourKM3");
              imgChoose3 = (HFImageWidget) mCurLayer1.findWidgetByName("imgChoose3");
          } 
          // Labels are checked for null because rows are bound one at a time, so a later row's
          // widgets may not exist yet when an earlier row is bound.
          if(getIntent().getStringExtra("wayType").equals("highway")){
              if(lblPerHourKM1 != null){
                  lblPerHourKM1.setText("120km/h");
              }
              
              if(lblPerHourKM2 != null){
                  lblPerHourKM2.setText("110km/h");
              }
              
              if(lblPerHourKM3 != null){
                  lblPerHourKM3.setText("100km/h");
              }
              
              // Sets the chosen mark from the saved highway limit, so a stored 100 puts 42821 on
              // row 2.
              updateChoose(CldNvSetting.getHighWayLimitSpeed());
          }
          
          if(getIntent().getStringExtra("wayType").equals("middlespeed")){
              if(lblPerHourKM1 != null){
                  lblPerHourKM1.setText("90km/h");
              }
              
              if(lblPerHourKM2 != null){
                  lblPerHourKM2.setText("80km/h");
              }
              
              if(lblPerHourKM3 != null){
                  lblPerHourKM3.setText("70km/h");
              }
              
              // Fast-road limits 90, 80 and 70 go to rows 0, 1 and 2.
              updateChoose(CldNvSetting.getFastLimitSpeed());
          }
          
          if(getIntent().getStringExtra("wayType").equals("normalspeed")){
              if(lblPerHourKM1 != null){
                  lblPerHourKM1.setText("60km/h");
              }
              if(lblPerHourKM2 != null){
                  lblPerHourKM2.setText("50km/h");
              }
              if(lblPerHourKM3 != null){
                  lblPerHourKM3.setText("40km/h");
              }
              // Normal-road limits 60, 50 and 40 go to rows 0, 1 and 2.
              updateChoose(CldNvSetting.getNormalLimitSpeed());
          }
          return listItem;
      }

      @Override
      public int getChildCount(int groupPosition) {
          return 0;
      }

      @Override
      public int getGroupCount() {
          // Three rows, matching the three presets per road type and the indices 0 to 2 used by
          // the click handler and updateChoose.
          return 3;
      }

      }

}
