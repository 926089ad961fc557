/*
 * Lets the driver report a road event from a modal screen laid out by "F32.lay", with six report
 * buttons plus close and backdrop widgets. Map GL rendering is switched off in onInit. Each exit
 * path shown here switches it back on before returnMode: the close and backdrop clicks, and
 * reportEvent. A report button stores its own event type code in EvtReason, then calls
 * reportEvent. reportEvent builds a CldEventReportInfor from the current GPS fix, road position
 * and region, hands it to CldReportUtil and records statistics events.
 */
package com.belbetra.cm.ui.navi.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldReportUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

public class CldModeF32 extends BaseHFModeFragment {

    /**
     * These ids are passed to bindControl with the layout's widget names, and the click listener
     * switches on them, so an id must be unique and must match in both places.
     */
    final private int WIDGET_ID_CONGESTION  = 1 ;   //报告拥堵
    final private int WIDGET_ID_ACCIDENT    = 2 ;   //报告事故
    final private int WIDGET_ID_POLICE      = 3 ;   //报告交警
    final private int WIDGET_ID_ROAD_CLOSE  = 4 ;   //报告封路
    final private int WIDGET_ID_CONSTRUCT   = 5 ;   //报告施工
    final private int WIDGET_ID_PLASH       = 6 ;   //报告其他
    final private int WIDGET_ID_CLOSE       = 7 ;   //关闭界面
    final private int WIDGET_ID_ASHES       = 8 ;   //背景区域,和关闭相同
    
    /**
     * Each report copies these values as they are; in this class only EvtReason is reassigned, by
     * the button clicks.
     */
    private int EvtDirection    = 1; //事件方向
    private int EvtReason       = 2; //事件类型
    private int EvtSource       = 2; //事件源
    private String Content      = ""; //事件内容
    private String RoadDesc     = ""; //道路描述
    private String PhotoFileName = null; 
    private String VoiceFileName = null; 

    @Override
    protected boolean onInit() {
        // The map renderer stays off while this screen is shown and is switched back on by every
        // exit path in the listener and in reportEvent.
        HPGLRenderer.setMapGLRenderer(false);
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener clickListen = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_CONGESTION, "btnCongestion", clickListen);    //报告拥堵
        bindControl(WIDGET_ID_ACCIDENT, "btnAccident", clickListen);        //报告事故
        bindControl(WIDGET_ID_POLICE, "btnVisit", clickListen);             //报告交警
        bindControl(WIDGET_ID_ROAD_CLOSE, "btnARoad", clickListen);         //报告封路
        bindControl(WIDGET_ID_CONSTRUCT, "btnConstruction", clickListen);   //报告施工
        bindControl(WIDGET_ID_PLASH, "btnOther", clickListen);              //报告其他   
        bindControl(WIDGET_ID_CLOSE, "btnClose", clickListen);              //关闭界面
        bindControl(WIDGET_ID_ASHES, "imgAshes", clickListen);              //背景区域,和关闭相同
        return false;
    }

    @Override
    public void onResume() {
        // Dismisses a progress indicator left open, if any, before the fragment resumes.
        if(CldProgress.isShowProgress()){
            CldProgress.cancelProgress();
        }
        super.onResume();
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "F32.lay";
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
        @Override
        public void onClick(HFBaseWidget baseWidget) {
            switch (baseWidget.getId()) {
                case WIDGET_ID_CONGESTION:      //报告拥堵
                    // Each report button writes a different type code into EvtReason before
                    // reportEvent reads it, so the last button pressed decides the type sent.
                    EvtReason = 2;
                    reportEvent();
                    break;
                case WIDGET_ID_ACCIDENT:        //报告事故
                    EvtReason = 3;
                    reportEvent();
                    break;
                case WIDGET_ID_POLICE:          //报告交警
                    EvtReason = 1;
                    reportEvent();
                    break;
                case WIDGET_ID_ROAD_CLOSE:      //报告封路
                    EvtReason = 8;
                    reportEvent();
                    break;
                case WIDGET_ID_CONSTRUCT:       //报告施工
                    EvtReason = 7;
                    reportEvent();
                    break;
                case WIDGET_ID_PLASH:           //报告其他
                    EvtReason = 15;
                    reportEvent();
                    break;
                // Tapping the dimmed backdrop behaves exactly like the close button and sends no
                // report.
                case WIDGET_ID_CLOSE:           //关闭界面
                case WIDGET_ID_ASHES:           //背景区域,和关闭相同
                    HPGLRenderer.setMapGLRenderer(true);
                    HFModesManager.returnMode();
                    break;
            }
        }
    }
   
    /**
     * When the GPS fix is null, the coordinates, road and speed fields keep their defaults and the
     * report is still sent.
     */
    private void reportEvent(){
        CldLocator.GPSPosInfo gps = CldLocator.getGpsPosInfo();
        CldEventReportInfor inEventInfo = new CldEventReportInfor();
        if (gps != null) {
            inEventInfo.lX = gps.x;
            inEventInfo.lY = gps.y;
            inEventInfo.lZ = gps.z;
            HPLocAPI.HPLocCurrentPosition pos = CldLocator.getCurrentPosition();
            if (pos != null) {
                inEventInfo.lRoadUid = pos.lUID;
                inEventInfo.lCellId =   pos.lCellID;
                inEventInfo.iDirection = pos.b9Direction;
            }
            if (gps.gpsInfo != null) {
                // Speeds are scaled by 1000 and truncated to int, so 12.3456 becomes 12345.
                inEventInfo.lSpeed = (int) (gps.gpsInfo.dSpeed * 1000);
                inEventInfo.lSpeedAvg   = (int) (gps.gpsInfo.dAvgSpeed * 1000);
            }
        }
        inEventInfo.iEventDirect = (short)EvtDirection;  // 事件方向
        inEventInfo.iEventType = (short)EvtReason;
        inEventInfo.iEventSource = (short)EvtSource;
        inEventInfo.sEventContent = Content;
        inEventInfo.sRoadDescribe   = RoadDesc;
        inEventInfo.photoPath       = PhotoFileName;  //照片的路径
        inEventInfo.voicePath       = VoiceFileName;  //语音的路径
        inEventInfo.lRegionCode = CldLocator.getLocationDistrictID();
        // The screen is closed before the report is handed off, so the user returns to the
        // previous mode whatever reportEvent in CldReportUtil does.
        HPGLRenderer.setMapGLRenderer(true);
        HFModesManager.returnMode();
        CldReportUtil.reportEvent(inEventInfo);
        int dis = CldDriveAchievement.getInstance().getDriveDistance();
        // A drive distance under 100 counts as a report without moving; exactly 100 matches
        // neither this check nor the near-destination check below.
        if(dis < 100){
            CldNvStatistics.onEvent("eReport_Event", "eReport_NoMoveValue");
        }
        
        HPGuidanceAPI.HPGDInfo gdinfo = CldGuide.getGdInfo(false);
        // A near-destination report needs active guidance info with under 500 remaining and a
        // drive distance over 100.
        if(gdinfo != null && gdinfo.lRemDistance < 500 && dis > 100 ){
            CldNvStatistics.onEvent("eReport_Event", "eReport_NearByDestValue");
        }
        CldLocator.GPSInfo gpsinfo = CldLocator.getGpsInfo();
        // A null GPS info falls into the else branch, so each report logs exactly one of the two
        // speed buckets.
        if(gpsinfo != null && gpsinfo.dAvgSpeed > 20){
            CldNvStatistics.onEvent("eReport_Event", "eReport_More20Value");
        } else {
            CldNvStatistics.onEvent("eReport_Event", "eReport_Less20Value");
        }
        
    }           
}
