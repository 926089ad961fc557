/*
 * Collects usage and performance statistics and sends them to two places: the TCAgent analytics
 * SDK and the native CldStatistics engine. init(Context) starts TCAgent and fills the name table
 * mStatis. load() prepares the engine and sets mbLoad, which gates page, foreground and cycle
 * reporting. launch() installs the session and starts a repeating timer, and unLoad() flushes flow
 * counters and unloads the engine. The event helpers look up event and label names in mStatis,
 * send the display text to TCAgent and the numeric code to the engine. Route, navigation and
 * POI-search state lives in static fields that every caller shares.
 */
package com.belbetra.cm.misc.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.bean.CldFlowStatsBean;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldRuntime;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSession;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.kclan.statistics.CldStatisticsParams;
import com.belbetra.kclan.statistics.CldStatisticsRoutePlanItem;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.utils.CldNumber;
import com.tendcloud.tenddata.TCAgent;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CldNvStatistics {
    /**
     * Top-level event codes, 1 to 132 here, are sent as the first argument of the engine's Event
     * call. init() pairs each code with a literal name string and a display text. Callers pass the
     * string, not the constant, so renaming a constant leaves its lookup key unchanged. Only
     * preHandleEvent, preHandleInt and init() refer to these constants directly.
     */
    private static final int eVertical_Event = 1;
    private static final int eVerticalFunction_Event = 2;
    private static final int eLandscape_Event = 3;
    private static final int eLandscapeSearchGo_Event = 4;
    private static final int eVerticalSearch_RouteNaviEvent = 5;
    private static final int ePOIDetail_Event = 6;
    private static final int eSugClick_Event = 7;
    private static final int eHistoryClick_Event = 8;
    private static final int eSearchClock_Event = 9;
    private static final int eGoRoute_Event = 10;
    private static final int eNavi_Event = 11;
    private static final int eRouteClock_Event = 12;
    private static final int eOnLineSearchClock_Event = 13;
    private static final int eOnLineSearchResult_Event = 14;
    /**
     * Its value 125 falls between the other event codes, even though it is declared here. Its
     * label codes are the eSearchResult_NaviWay_* constants, 5521 to 5523, further down.
     */
    private static final int eSearchResult_NaviWay_Event = 125;
    private static final int eSearchPOI_Event = 60;
    private static final int eGoHere_Event = 61;
    private static final int eRouteCondition_Event = 62;
    private static final int eOffenUsed_Event = 63;
    private static final int e2KMExitNavi_Event = 64;
    private static final int eManualExitNavi_Event = 65;
    private static final int eA1Loaction_Event = 66;
    private static final int eN1Loaction_Event = 67;
    private static final int eB51Loaction_Event = 68;
    private static final int eShare_Event = 69;
    private static final int eAllSpeech_Event = 70;
    private static final int eAllAKey_Event = 71;
    private static final int eKFriend_Event = 72;
    private static final int eReport_Event = 73;
    private static final int eNaviEnd_Event = 74;
    private static final int eB1Search_Event = 75;
    private static final int eR1Route_Event = 76;
    private static final int eRouteError_Event = 77;
    private static final int eReRouteError_Event = 78;
    private static final int eActivity_Event = 100;
    private static final int eActivity_Lottery_Button = 101;
    private static final int eActivity_Get_Button = 102;
    private static final int eActivity_Share_Button = 103;
    private static final int eActivity_Lottery_Event = 104;
    private static final int eActivity_Prize_Event = 105;
    private static final int eNavi_MapMode_Event = 107;
    private static final int eNavi_ReportMode_Event = 108;
    private static final int eNavi_HUDMode_Event = 109;
    private static final int eNavi_WaySearch_Event = 110;
    private static final int eNlp_Success_Event = 111;
    private static final int eNlp_Fail_Event = 113;
    private static final int eSearch_Enter_Event = 114;
    private static final int eKU_Share_Route_Event = 115;
    private static final int eReport_Time_Event = 116;
    private static final int eGPS_Time_Event = 117;
    private static final int eSearchExit_Time_Event = 118;
    private static final int eSearchResult_Time_Event = 119;
    private static final int eSearchInit_Time_Event = 120;
    private static final int eNaviInit_Time_Event = 121;
    private static final int eReportInit_Time_Event = 122;
    private static final int eGPSInit_Time_Event = 123;
    private static final int eUpdate_AverageSpeed_Event = 124;
    /**
     * Distance-band label codes for eManualExitNavi_Event. Like every label code, they reach the
     * engine as the single element of mValueId when their name is passed as an onEvent label.
     */
    private static final int eManualExitNavi_Less100 = 2800;
    private static final int eManualExitNavi_Less500 = 2801;
    private static final int eManualExitNavi_Less1000 = 2802;
    private static final int eManualExitNavi_Less2000 = 2803;
    private static final int eManualExitNavi_Less5000 = 2804;
    private static final int eManualExitNavi_More5000 = 2805;
    private static final int eActivity4_Button_Event = 126;
    private static final int eActivity4_HomePage_Event = 127;
    private static final int eActivity4_Page_Event = 128;
    private static final int eMore_CarServer = 129;
    private static final int eMore_ToolBox = 130;
    private static final int eNavi_Limit = 131;
    private static final int eNavi_RP_Weight = 132;
    /**
     * Label codes are grouped by parent event in blocks of a hundred: the 1000s for
     * eSearchPOI_Event, the 1100s for eGoHere_Event, the 1200s for eRouteCondition_Event, and so
     * on. The grouping is only a naming convention. onEvent accepts any table name as the label of
     * any event and checks nothing.
     */
    private static final int eSearchPOI_DetailValue = 1000;
    private static final int eSearchPOI_GoHereValue = 1001;
    private static final int eSearchPOI_CollectionValue = 1002;
    private static final int eSearchPOI_ShareValue = 1003;
    private static final int eSearchPOI_MapValue = 1004;
    private static final int eSearchPOI_TelValue = 1005;
    private static final int eSearchPOI_DisplaySubValue = 1006;
    private static final int eSearchPOI_BusValue = 1007;
    private static final int eSearchPOI_DisplayBusValue = 1008;
    private static final int eSearchPOI_MapScriptValue = 1009;
    private static final int eSearchPOI_ListScriptValue = 1010;
    private static final int eSearchPOI_NaviValue = 1011;
    private static final int eGoHere_DetailValue = 1100;
    private static final int eGoHere_MapValue = 1101;
    private static final int eGoHere_ListValue = 1102;
    private static final int eRouteCondtion_AvoidTmcValue = 1200;
    private static final int eRouteCondtion_HighWayValue = 1201;
    private static final int eRouteCondtion_LeastTollValue = 1202;
    private static final int eRouteCondtion_SuggesttedValue = 1203;
    private static final int eOffenUsed_SetValue = 1300;
    private static final int eOffenUsed_EditValue = 1301;
    private static final int eOffenUsed_NaviValue = 1302;
    private static final int eOffenUsed_ShortcutValue = 1303;
    private static final int eOffenUsed_DeleteValue = 1304;
    private static final int e2KMExit_NormalValue = 1400;
    private static final int e2KMExit_AbnormalValue = 1401;
    private static final int eA1Loaction_NullValue = 1500;
    private static final int eA1Loaction_ShareValue = 1501;
    private static final int eA1Loaction_CollectionValue = 1502;
    private static final int eA1Loaction_DetailValue = 1503;
    private static final int eA1Loaction_NearValue = 1504;
    private static final int eA1Loaction_GoHereValue = 1505;
    private static final int eN1Loaction_NullValue = 1600;
    private static final int eN1Loaction_ReLocValue = 1601;
    private static final int eN1Loaction_ChangeLocValue = 1602;
    private static final int eB51Loaction_NullValue = 1700;
    private static final int eB51Loaction_ReLocValue = 1701;
    private static final int eB51Loaction_ShareValue = 1702;
    private static final int eB51Loaction_Collection = 1703;
    private static final int eShare_MyCarValue = 1800;
    private static final int eShare_SMSValue = 1801;
    private static final int eShare_KFriendValue = 1802;
    private static final int eShare_WeiXinValue = 1803;
    private static final int eShare_QQFriendValue = 1804;
    private static final int eShare_WeiboValue = 1805;
    private static final int eAllSpeech_AValue = 1900;
    private static final int eAllSpeech_A0Value = 1901;
    private static final int eAllSpeech_S1Value = 1902;
    private static final int eAllSpeech_S2Value = 1903;
    private static final int eAllSpeech_N1Value = 1904;
    private static final int eAllSpeech_N11Value = 1905;
    private static final int eAllSpeech_LandValue = 1906;
    private static final int eAllSpeech_S6Value = 1907;
    private static final int eAllAKey_AValue = 2000;
    private static final int eAllAKey_A0Value = 2001;
    private static final int eAllAKey_R1Value = 2002;
    private static final int eAllAKey_MValue = 2003;
    private static final int eAllAKey_LandValue = 2004;
    private static final int eKFriend_AValue = 2100;
    private static final int eKFriend_A2Value = 2101;
    private static final int eKFriend_A1Value = 2102;
    private static final int eReport_NoMoveValue = 2200;
    private static final int eReport_More20Value = 2201;
    private static final int eReport_Less20Value = 2202;
    private static final int eReport_NearByDestValue = 2203;
    private static final int eNaviEnd_CancelValue = 2300;
    private static final int eNaviEnd_LikeValue = 2301;
    private static final int eNaviEnd_DislikeValue = 2302;
    private static final int eR1Route_NullValue = 2400;
    private static final int eR1Route_NaviValue = 2401;
    private static final int eR1Route_EmuValue = 2402;
    private static final int eR1Route_RoadSearchValue = 2403;
    private static final int eR1Route_DetailValue = 2404;
    private static final int eR1Route_BrowserValue = 2405;
    private static final int eA1Search_Value = 2500;
    private static final int eA1Near_Value = 2501;
    private static final int eA1Go_Value = 2502;
    private static final int eA1More_Value = 2503;
    private static final int eA1Landscape_Value = 2504;
    private static final int eLocation_Value = 2600;
    private static final int eZoomOut_Value = 2601;
    private static final int eZoomIn_Value = 2602;
    private static final int eSpeech_Value = 2603;
    private static final int eAkey_Value = 2604;
    private static final int eMapLay_Value = 2605;
    private static final int eRoadTraffic_Value = 2606;
    private static final int eA0Navi_Value = 2700;
    private static final int eA0Route_Value = 2701;
    private static final int eA0Location_Value = 2702;
    private static final int eA0Search_Value = 2703;
    private static final int eA0Near_Value = 2704;
    private static final int eA0Akey_Value = 2705;
    private static final int eA0Speech_Value = 2706;
    private static final int eA0Shortcut_Value = 2707;
    private static final int eA0Landscape_Value = 2708;
    /**
     * The 2900s and 3000s are named after eLandscapeSearchGo_Event and
     * eVerticalSearch_RouteNaviEvent, and the 3100s, 3300s and 3400s after ePOIDetail_Event,
     * eGoRoute_Event and eNavi_Event. Any label sent with eNavi_Event is routed by preHandleEvent
     * to the engine's Operate call, not to Event.
     */
    private static final int eLandscapeSearchGo_SearchValue = 2900;
    private static final int eLandscapeSearchGo_GoValue = 2901;
    private static final int eVerticalSearch_SearchValue = 3000;
    private static final int eVerticalSearch_RouteValue = 3001;
    private static final int eVerticalSearch_NaviValue = 3002;
    private static final int ePOIDetail_ListValue = 3100;
    private static final int ePOIDetail_MapValue = 3101;
    private static final int eGoRoute_GoValue = 3300;
    private static final int eGoRoute_RouteValue = 3301;
    private static final int eGoRoute_NaviValue = 3302;
    private static final int eGoNavi_NaviValue = 3303;
    private static final int eNavi_FullScreenValue = 3400;
    private static final int eNavi_TMCValue = 3401;
    private static final int eNavi_RoadSearchValue = 3402;
    private static final int eNavi_ReportValue = 3403;
    private static final int eNavi_MapViewValue = 3404;
    private static final int eNavi_ZoomInValue = 3405;
    private static final int eNavi_ZoomOutValue = 3406;
    private static final int eNavi_SettingValue = 3407;
    private static final int eNavi_RoadConditionValue = 3408;
    private static final int eNavi_BroadcastValue = 3409;
    private static final int eNavi_CameraValue = 3410;
    private static final int eNavi_MapRenderModeValue = 3411;
    private static final int eNavi_WholeRoadValue = 3412;
    private static final int eNavi_AddPassPosValue = 3413;
    private static final int eNavi_RoadScaleValue = 3414;
    private static final int eNavi_RoadListValue = 3415;
    private static final int eNavi_KfreindIconValue = 3416;
    private static final int eNavi_RoadIconValue = 3417;
    private static final int eNavi_HideJVValue = 3418;
    /**
     * Codes from 5001 upward are labels for the activity, eNavi_Map_M, eNavi_Report_M, eNavi_WS,
     * search-entry, share, car-server, toolbox, eNavi_Limit and eNavi_RP_Weight groups. They
     * follow the same label path as the lower codes.
     */
    private static final int eAct_Banner = 5001;
    private static final int eAct_Navi_End = 5002;
    private static final int eAct_HistoryBtn = 5003;
    private static final int eAct_PushClick = 5004;
    private static final int eAct_MsgBoxClick = 5005;
    private static final int eAct_IndexPage = 5006;
    private static final int eAct_HistoryFloat = 5007;
    private static final int eAct_NearBanner = 5008;
    private static final int eAct_HomeTips = 5009;
    private static final int eAct_LotteryBanner = 5101;
    private static final int eAct_LotteryNaviEnd = 5102;
    private static final int eAct_LotteryPush = 5103;
    private static final int eAct_LotteryMsgBox = 5104;
    private static final int eAct_LotteryShare = 5105;
    private static final int eAct_LotteryNearBanner = 5106;
    private static final int eAct_LotteryTips = 5107;
    private static final int eAct_ShareIndex = 5201;
    private static final int eAct_SharePrize = 5202;
    private static final int eAct_ShareHistory = 5203;
    private static final int eAct_ShareClint = 5204;
    private static final int eAct_BtnHomeShare = 5111;
    private static final int eAct_BtnAllotShare = 5112;
    private static final int eAct_BtnWinShare = 5113;
    private static final int eAct_BtnPartIn = 5114;
    private static final int eAct_BtnGetPrize = 5115;
    private static final int eAct_BtnActivePrize = 5116;
    private static final int eAct_PageInputNO = 5121;
    private static final int eAct_PageAllotPrize = 5122;
    private static final int eAct_PageGetPrize = 5123;
    private static final int eNavi_Map_M_Nor2D = 5401;
    private static final int eNavi_Map_M_2D = 5402;
    private static final int eNavi_Map_M_3D = 5403;
    private static final int eNavi_Report_M_Concise = 5411;
    private static final int eNavi_Report_M_Detail = 5412;
    private static final int eNavi_Report_M_Mute = 5413;
    private static final int eNavi_WS_GAS = 5421;
    private static final int eNavi_WS_Toilet = 5422;
    private static final int eNavi_WS_ATM = 5423;
    private static final int eNavi_WS_More = 5424;
    private static final int eNavi_WS_Park = 5425;
    private static final int eNavi_WS_Food = 5426;
    private static final int eNavi_WS_Hotel = 5427;
    private static final int eNavi_WS_Scenic = 5428;
    private static final int eNavi_WS_Repair = 5429;
    private static final int eNavi_WS_vehicle_Repair = 5430;
    private static final int eNavi_WS_Distribut_Station = 5431;
    private static final int eNavi_WS_Filling_Station = 5432;
    private static final int eNavi_WS_Wheel_Fix = 5433;
    private static final int eNavi_WS_Check = 5434;
    private static final int eSearchEnter_HomePage = 5501;
    private static final int eSearchEnter_Navi = 5502;
    private static final int eSearchEnter_NearBy = 5503;
    private static final int eKUShare_LongPress = 5511;
    private static final int eKUShare_POIDetail = 5512;
    private static final int eKUShare_SearchResult = 5513;
    private static final int eKUShare_Click = 5514;
    private static final int eKUShare_MyLocation = 5515;
    private static final int eSearchResult_NaviWay_Car = 5521;
    private static final int eSearchResult_NaviWay_Bus = 5522;
    private static final int eSearchResult_NaviWay_Walk = 5523;
    private static final int eCarServer_Akeycall = 5601;
    private static final int eCarServer_Query_Violation = 5602;
    private static final int eCarServer_Autoinsurance = 5603;
    private static final int eCarServer_Priceevaluation = 5604;
    private static final int eCarServer_Wireless = 5605;
    private static final int eCarServer_Bluetooth = 5606;
    private static final int eCarServer_Pioneer = 5607;
    private static final int eCarServer_Station = 5608;
    private static final int eCarServer_Repair = 5609;
    private static final int eCarServer_Gas = 5610;
    private static final int eCarServer_Wheel = 5611;
    private static final int eCarServer_Check = 5612;
    private static final int eToolBox_Offmap = 5701;
    private static final int eToolBox_OffenAddress = 5702;
    private static final int eToolBox_Collect = 5703;
    private static final int eToolBox_Qr = 5704;
    private static final int eToolBox_Subway = 5705;
    private static final int eToolBox_Carparam = 5706;
    private static final int eToolBox_Checkcar = 5707;
    /**
     * eNavi_Limit labels come in Set and NoSet pairs for the Parm, Result and Navi cases. The
     * eNavi_RP_Weight labels below have only the Parm and Result pairs.
     */
    private static final int eNavi_Limit_Parm_Set = 5801;
    private static final int eNavi_Limit_Parm_NoSet = 5802;
    private static final int eNavi_Limit_Result_Set = 5803;
    private static final int eNavi_Limit_Result_NoSet = 5804;
    private static final int eNavi_Limit_Navi_Set = 5805;
    private static final int eNavi_Limit_Navi_NoSet = 5806;
    private static final int eNavi_RP_Weight_Parm_Set = 5901;
    private static final int eNavi_RP_Weight_Parm_NoSet = 5902;
    private static final int eNavi_RP_Weight_Result_Set = 5903;
    private static final int eNavi_RP_Weight_Result_NoSet = 5904;
    public static boolean mbSearch = false;
    /**
     * Set by callers during guidance. updateNaviData sends it as the over byte (1 or 0) and then
     * clears it, so each report shows whether the flag was raised since the previous report.
     */
    public static boolean mbOverSd = false;
    /**
     * Route-plan record that callers fill field by field before calling routePlan(). routePlan()
     * sends it and then resets its fields, so anything set between two calls belongs to the next
     * plan. There is a single shared instance, so only one plan can be assembled at a time.
     */
    public static CldStatisticsRoutePlanItem mRoute = new CldStatisticsRoutePlanItem();
    /**
     * One-element array reused as the value list for every engine Event call that carries a label
     * code. Each call writes element 0 just before calling Event and passes a count of 1 with it.
     */
    private static int[] mValueId = new int[1];
    public static String mRouteId = null;
    public static int mCondition = 0;
    /**
     * Selection-type codes for the start, pass-by and end fields of mRoute. routePlan() resets all
     * three selection fields to POISELTYPE_OTHER after each report.
     */
    public static int POISELTYPE_OTHER = 0;
    public static int POISELTYPE_SEARCH = 1;
    public static int POISELTYPE_MAP = 2;
    public static int POISELTYPE_ADDRESS = 3;
    public static int POISELTYPE_ONEKEYCALL = 4;
    public static int POISELTYPE_KUSHARE = 5;
    public static int POISELTYPE_CLOUD = 6;
    public static int POISELTYPE_MYPLACE = 7;
    /**
     * Reasons for a route calculation, stored in mRoute.Reason. routePlan() puts
     * ROUTECALCREASON_OTHER back after each report.
     */
    public static int ROUTECALCREASON_OTHER = 0;
    public static int ROUTECALCREASON_AVOID = 1;
    public static int ROUTECALCREASON_CANCELAVOID = 2;
    public static int ROUTECALCREASON_DEVIATION = 3;
    public static int ROUTECALCREASON_CHANGEROUTESELTYPE = 4;
    public static int ROUTECALCREASON_AVOID_TMC = 5;
    public static int OPCODE_OPEN_RTTRAFFIC=0;
    public static int OPCODE_CLOSE_RTTRAFFIC=1;
    public static int OPCODE_VIEW_KFRIEND=2;
    public static int OPCODE_VIEW_ROUTELIST=3;
    public static int OPCODE_REPLAY=4;
    public static int OPCODE_SCALING_MAP=5;
    public static int OPCODE_PTT_CALL=6;
    public static int OPCODE_VIEW_RTTRAFFIC=7;
    public static int OPCODE_VIEW_MAP=8;
    public static int OPCODE_SITE_SEARCH=9;
    public static int OPCODE_VIEW_ROUTELIST_POINT=10;
    /**
     * Flow counters, one bean per traffic kind. The cycle timer feeds totals to mapFlow and
     * tmcFlow, and routePlan() adds each plan's flow to routeFlow. Nothing in this class updates
     * searchFlow. unLoad() uploads the map, TMC and search beans.
     */
    public static CldFlowStatsBean mapFlow = new CldFlowStatsBean(1, 10000, 10);
    public static CldFlowStatsBean tmcFlow = new CldFlowStatsBean(2, 10000, 5);
    public static CldFlowStatsBean routeFlow = new CldFlowStatsBean(3, 2000, 5);
    public static CldFlowStatsBean searchFlow = new CldFlowStatsBean(4, 60000, 5);
    /**
     * Name-to-item table filled once by init(). Every onEvent overload resolves both its event
     * name and its label name here. An unknown event name drops the event. An unknown label name
     * sends the label down the numeric or text path instead.
     */
    private static HashMap<String, CldNvStatistics.StatisItem> mStatis = new HashMap<>();
    /**
     * volatile because the cycle timer's thread reads it while load() and unLoad() write it from
     * the caller's thread. Page, foreground, background and cycle reporting are skipped while it
     * is false. The onEvent helpers do not check it.
     */
    private static volatile boolean mbLoad = false;
    /**
     * Handle of the running cycle timer, so that a repeated launch() can cancel it. unLoad()
     * leaves it scheduled.
     */
    private static Timer mCycleTimer = null;

    public CldNvStatistics() {
    }

    /**
     * Starts the TCAgent SDK with the project statistics key and a channel label, enables
     * uncaught-exception reporting in test builds, then builds the name table. It must run before
     * any onEvent call, because while mStatis is empty every named event is silently dropped. A
     * repeat call rebuilds every item under the same keys and replaces the old entries.
     */
    public static void init(Context ctx) {
        String key = CldNaviCtx.getProjectParam().statKey;
        // The channel label comes from getChannel(), which always returns non-null text, even for
        // a channel number it does not list.
        TCAgent.init(ctx, key, getChannel());
        // Exception reporting is switched on only when CldNaviUtil reports a test version. Other
        // builds do not call the setter here.
        if (CldNaviUtil.isTestVerson()) {
            TCAgent.setReportUncaughtExceptions(true);
        }

        // The name table is filled only after TCAgent.init returns, so an exception from the SDK
        // leaves mStatis empty.
        init();
    }

    /**
     * Prepares the native engine once per load cycle: it loads it with the project auth code,
     * overrides LowSpeed, registers the search error listener and sets mbLoad. A second call while
     * loaded does nothing. After unLoad() clears the flag, the next call runs every step again.
     */
    public static void load() {
        if (!mbLoad) {
            CldStatistics.getInstanc().Load(CldNaviCtx.getProjectParam().authCode);
            CldStatisticsParams param = new CldStatisticsParams();
            // GetParams fills the new object with the engine's current settings. Only LowSpeed
            // changes before SetParams writes the object back, so the other parameters keep their
            // values.
            CldStatistics.getInstanc().GetParams(param);
            param.LowSpeed = 10000;
            CldStatistics.getInstanc().SetParams(param);
            // From here on, the search API reports errors to CldSearchErrStatisticListener.
            // unLoad() does not remove this listener.
            CldKSearchAPI.setStatisticListener(new CldSearchErrStatisticListener());
            // The flag is set last, so the other methods treat the engine as not loaded until
            // every step above has returned.
            mbLoad = true;
        }

    }

    /**
     * Flushes and shuts down the native engine if it is loaded: pending flow figures first, then
     * an immediate upload, then Unload, then mbLoad is cleared. routeFlow is not uploaded here.
     * When the engine is not loaded the call does nothing.
     */
    public static void unLoad() {
        if (mbLoad) {
            tmcFlow.upload();
            searchFlow.upload();
            mapFlow.upload();
            // UploadNow runs before Unload, so it acts on an engine that is still loaded. Clearing
            // mbLoad afterwards turns the cycle timer's runs into no-ops.
            CldStatistics.getInstanc().UploadNow();
            CldStatistics.getInstanc().Unload();
            mbLoad = false;
        }

    }

    /**
     * Records startup. The native session is set from the current account before anything is
     * reported, and it is not refreshed here if the account changes later. Each call also replaces
     * the previous repeating timer, so only one cycle report runs at a time.
     */
    public static void launch(int launchMs, int init1Ms, int init2Ms, int init3Ms, int init4Ms) {
        CldSession session = new CldSession();
        session.UserID = CldKAccountAPI.getInstance().getKuid();
        session.StrSession = CldKAccountAPI.getInstance().getSession();
        session.DeviceID = CldKAccountAPI.getInstance().getDuid();
        CldKclanEnv.getInstanc().setSession(session);
        // Used memory is sampled once, after the session is installed, and passed with the
        // available memory so the startup record has both figures.
        int useMem = CldRuntime.getCurrentProcessUsedMemory();
        CldLog.d("launch time:" + launchMs + "," + init1Ms + "," + init2Ms + "," + init3Ms + "," + init4Ms + ", mem:" + useMem);
        CldStatistics.getInstanc().LaunchInfo(launchMs, init1Ms, init2Ms, init3Ms, init4Ms, useMem, CldRuntime.getAvailableMemory());
        // Operator and network type are reported once per launch. The cycle timer does not report
        // them again.
        gatherNetwork();
        startCycleEvent();
    }

    /**
     * Reports a one-key-call outcome for the given cloud id, with bIsNavi sent as 1 or 0. Like the
     * share reports, it does not check mbLoad, so it reaches the engine whether or not load() has
     * run.
     */
    public static void onCallNavi(long kcloudId, boolean bIsNavi) {
        CldStatistics.getInstanc().OneKeyCallMsg(kcloudId, bIsNavi ? 1 : 0);
    }

    /**
     * Reports an outbound share. The timestamp comes from CldKDeviceAPI.getSvrTime(), not
     * System.currentTimeMillis(), the same source that onShareFrom, sessionAction and
     * POISerachClass use.
     */
    public static void onShareTo(long kcloudId, int type, int sktype, int result) {
        long utc = CldKDeviceAPI.getSvrTime();
        CldLog.d("CldStatistic", "onShareTo kcloudId = " + kcloudId + ", type = " + type + ", sktype = " + sktype + ", result = " + result);
        CldStatistics.getInstanc().ShareTo(kcloudId, type, sktype, result, utc);
    }

    /**
     * Reports an inbound share. Both booleans become 1 or 0, and the engine receives them in its
     * own order: bIsNavi before the timestamp, isChange after it.
     */
    public static void onShareFrom(long kcloudId, int type, int result, boolean bIsNavi, boolean isChange) {
        long utc = CldKDeviceAPI.getSvrTime();
        CldLog.d("CldStatistic", "onShareFrom kcloudId = " + kcloudId + ", type = " + type + ", result = " + result + ", bIsNavi = " + bIsNavi + ", isChange = " + isChange);
        CldStatistics.getInstanc().ShareFrom(kcloudId, type, result, bIsNavi ? 1 : 0, utc, isChange ? 1 : 0);
    }

    /**
     * Reports a page entry as a numeric page code from getPageCode. The call is dropped without
     * logging when the engine is not loaded or the name is null or empty, so entries before load()
     * are lost, not queued.
     */
    public static void enterPage(String modeName) {
        if (mbLoad && !TextUtils.isEmpty(modeName)) {
            int pageCode = getPageCode(modeName);
            CldStatistics.getInstanc().EnterPage(pageCode);
        }

    }

    /**
     * Translates the phone layer's service-provider and network-type values into the engine's
     * operator and network codes and reports them. A value that matches no branch stays 0, so an
     * unrecognised provider or network is still reported, as 0.
     */
    public static void gatherNetwork() {
        int op = 0;
        int nt = 0;
        int sp = CldPhoneManager.getServiceProvider();
        // Provider values 1, 2 and 3 pass through unchanged. Any other provider value leaves op at
        // 0.
        if (sp == 1) {
            op = 1;
        } else if (sp == 2) {
            op = 2;
        } else if (sp == 3) {
            op = 3;
        }

        int net = CldPhoneNet.getNetworkType();
        // Network types are remapped, not passed through: 8 becomes 1, 4 becomes 2, 32 becomes 3,
        // 64 becomes 4 and 2 becomes 5. Each matched value is a power of two, so a value such as
        // 12 matches no branch and reports 0.
        if (net == 8) {
            nt = 1;
        } else if (net == 4) {
            nt = 2;
        } else if (net == 32) {
            nt = 3;
        } else if (net == 64) {
            nt = 4;
        } else if (net == 2) {
            nt = 5;
        }

        // Reported even when both codes are 0. The log line shows the mapped codes, not the raw
        // provider and network values.
        CldStatistics.getInstanc().NetworkInfo(op, nt);
        CldLog.d("CldStatistic", "gather network:" + op + "," + nt);
    }

    /**
     * Sends the accumulated mRoute record, then resets it for the next plan. Callers fill the
     * mRoute fields before calling. The plan's flow goes into routeFlow first, because the reset
     * below zeroes mRoute.Flow.
     */
    public static void routePlan() {
        routeFlow.updateFlow(mRoute.Flow);
        CldStatistics.getInstanc().RoutePlan(mRoute);
        // A field that callers set but that is not reset here carries its value into the next
        // plan's report. Any field added to the record needs a reset line in this block.
        mRoute.StartPOIType = 0;
        mRoute.StartSelType = POISELTYPE_OTHER;
        mRoute.PassbyPOIType = 0;
        mRoute.PassbySelType = POISELTYPE_OTHER;
        mRoute.EndPOIType = 0;
        mRoute.EndSelType = POISELTYPE_OTHER;
        mRoute.pszID = "";
        // The two ids have different reset values: pszNaviID returns to the string "0", while
        // pszID returns to an empty string.
        mRoute.pszNaviID = "0";
        mRoute.Reason = ROUTECALCREASON_OTHER;
        mRoute.Result = 0;
        mRoute.RouteDis = 0;
        mRoute.RouteTime = 0;
        mRoute.Flow = 0;
        mRoute.Time = 0;
        mRoute.TimeStamp = 0L;
    }

    /**
     * Remaining distance at the previous report. It turns the guidance's remaining distance into
     * distance covered since then. 0 means there is no baseline yet.
     */
    private static int mLastRemDis = 0;
    /**
     * Time of the previous report in milliseconds, 0 until the first report. After the first
     * report it only advances by whole seconds, and the leftover milliseconds count toward the
     * next interval.
     */
    private static long mLastUpdateMs = 0L;

    /**
     * Called on guidance updates and reports at most once every 3 seconds. Each report carries the
     * current speed, the over flag, the distance covered since the last report and the whole
     * seconds elapsed. The last two are also added to running totals that only the log line uses.
     * A null gdInfo counts as remaining distance 0.
     */
    public static void updateNaviData(HPGuidanceAPI.HPGDInfo gdInfo) {
        long curMs = System.currentTimeMillis();
        // Calls within 3000 ms of the last report return at once. The first call always passes,
        // because mLastUpdateMs starts at 0.
        if(curMs-mLastUpdateMs>3000) {
            int dis = 0;
            if(gdInfo!=null) {
                dis = gdInfo.lRemDistance;
            }
            // The baseline is reset when none exists yet or when the remaining distance has grown,
            // so delta is 0 rather than negative. Example: baseline 5000, new distance 5600 gives
            // baseline 5600 and delta 0.
            if(mLastRemDis==0 || dis>mLastRemDis) {
                mLastRemDis = dis;
            }
            // Only whole seconds count. Example: last report at 10000 ms, now at 13500 ms gives
            // elapse 3, and mLastUpdateMs becomes 13000 below, so the extra 500 ms goes into the
            // next interval.
            int elapse = (int)((curMs-mLastUpdateMs)/1000);
            // On the first report the subtraction would yield the whole epoch time in seconds, so
            // elapse is forced to 0 and the clock starts now.
            if(0==mLastUpdateMs) {
                elapse = 0;
                mLastUpdateMs = curMs;
            }
            int spd = 0;
            byte over = (byte)(mbOverSd?1:0);
            CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
            if(gpsInfo != null) {
                // Speed is the locator's dSpeed times 1000, truncated to an int. It stays 0 when
                // the locator returns no GPS info.
                spd = (int)(gpsInfo.dSpeed*1000.0);
            }
            // Distance covered since the last report. Example: baseline 5000 and remaining 4800
            // give delta 200.
            int delta = mLastRemDis-dis;
            CldStatistics.getInstanc().UpdateNaviData(spd, over, delta, elapse);
            // These totals only feed the log line. Nothing in this class resets them, so they span
            // every navigation since the process started.
            totalDis += delta;
            totalSec += elapse;
            mLastUpdateMs = curMs-(curMs-mLastUpdateMs)%1000;
            mLastRemDis = dis;
            // The over flag is consumed here. The next report sends 0 unless a caller sets
            // mbOverSd again in the meantime.
            mbOverSd = false;
            // The line is written only when logToFile's mode check passes. Locale.CHINA fixes the
            // number formatting whatever the device locale.
            logToFile(String.format(Locale.CHINA,"spd:%d, over:%d, delta:%d, elapse:%d, totalDis:%d, totalSec:%d", 
                    spd, over, delta, elapse, totalDis, totalSec));
        }
    }
    /**
     * Running sums of delta and elapse. They are declared after their first use in updateNaviData,
     * which Java allows for static fields.
     */
    private static int totalDis = 0;
    private static int totalSec = 0;

    /**
     * Reports the download speed of an update package with start and end times in seconds. Speed
     * is fileSize*1000/(1024*cost), rounded down to a multiple of 10, which is kibibytes per
     * second when fileSize is in bytes. The rounded speed is also sent as the numeric label of
     * eUpdate_AverageSpeed_Event.
     */
    public static void updateAPKSpeed(long fileSize, long cost) {
        // A zero or negative cost returns before any division, so the speed formula never divides
        // by zero.
        if (cost <= 0) {
            return;
        }

        long endTime = System.currentTimeMillis();
        // cost is in milliseconds, since it is subtracted from currentTimeMillis. The start and
        // end times are then converted to whole seconds.
        long startTime = (endTime - cost) / 1000;
        endTime = endTime / 1000;
        CldLog.i("CldStatistic", "fileSize = " + fileSize + ", cost = " + cost + ", start = " + startTime + ", end = " + endTime);
        // Example: fileSize 1,000,000 and cost 3000 give 1,000,000,000 / 3,072,000 = 325.5, which
        // the long cast truncates to 325.
        Long speed = (long) (fileSize * 1000.0 / (1024 * cost));
        // Drops the last digit: 325 becomes 320, and 500 stays 500.
        speed = speed - (speed % 10);
        CldStatistics.getInstanc().ApkDown(speed.intValue(), startTime, endTime);
        // This takes the numeric-label path of onEvent. Event 124 is not a timing event, so
        // preHandleInt leaves the value alone and the engine receives it in mValueId.
        onEvent("eUpdate_AverageSpeed_Event", speed.toString());
    }

    /**
     * Reports an action with a start flag and a page code. The flag is 1 for the mode names S1,
     * R1, N11, R5 and N2, and 0 for every other name. A null or empty name is only logged as a
     * warning. The first argument to Action is the constant 0.
     */
    public static void sessionAction(String modeName) {
        int startFlag = 0;
        if (TextUtils.isEmpty(modeName)) {
            CldLog.w("CldStatistic", "sessionAction --- mode name id empty! ");
        } else {
            boolean isStart;
            // Matches are exact and case-sensitive. A name carrying .lay, such as S1.lay, gets
            // flag 0, even though getPageCode strips the suffix when it builds the page id.
            if (!("S1".equals(modeName) || "R1".equals(modeName) || "N11".equals(modeName) || "R5".equals(modeName) || "N2".equals(modeName))) {
                isStart = false;
            } else {
                isStart = true;
            }
            // Server time is read before the page code. The log line prints it next to local
            // seconds since the epoch, so the two clocks can be compared.
            long utc = CldKDeviceAPI.getSvrTime();
            int pageId = getPageCode(modeName);
            CldLog.i("CldStatistic", "sessionAction ---" + modeName + " start = " + isStart + ", pageId = " + pageId + ", utc = " + utc + " sys = " + (System.currentTimeMillis() / 1000));
            CldStatistics instanc = CldStatistics.getInstanc();
            long j = 0;
            if (isStart) {
                startFlag = 1;
            }

            instanc.Action(j, utc, startFlag, pageId);
        }

    }

    /**
     * Reports an action on one POI of the current search. It pairs the search id held in
     * CldSearchUtils.searchId with the POI id and a behavior code. A null or empty poiId is logged
     * as a warning and not reported.
     */
    public static void POISearch(String poiId, int behavior) {
        if (TextUtils.isEmpty(poiId)) {
            CldLog.w("CldStatistic", "POISearch --- poiId is empty, , poiId = " + poiId + ", behavior = " + behavior);
        } else {
            CldLog.i("CldStatistic", "POISearch --- searchId = " + CldSearchUtils.searchId + ", poiId = " + poiId + ", behavior = " + behavior);
            // searchId is read at call time, so this must be called while it still refers to the
            // search the POI came from.
            CldStatistics.getInstanc().SearchPOIDetail(CldSearchUtils.searchId, poiId, behavior);
        }
    }

    /**
     * POI class selection stored by setPOISearch and read by POISerachClass. Reporting does not
     * clear it, so every later POISerachClass call reports the same pair until setPOISearch
     * changes it.
     */
    private static int mPOIType;
    private static String mPOIClass;

    public static void setPOISearch(int type, String pOIClass) {
        mPOIType = type;
        mPOIClass = pOIClass;
    }

    /**
     * Reports the stored POI class, with show sent as 1 for true and 2 for false. Nothing is sent
     * while mPOIType is 0 or negative, or the class is null or empty, which is also the state
     * before any setPOISearch call.
     */
    public static void POISerachClass(boolean show) {
        if (mPOIType > 0 && !TextUtils.isEmpty(mPOIClass)) {
            long utc = CldKDeviceAPI.getSvrTime();
            CldLog.d("CldStatistic", "POISerachClass --- mPOIType = " + mPOIType + " mPOIClass = " + mPOIClass + " show = " + show + " utc = " + utc);
            CldStatistics.getInstanc().SearchPOIClass(mPOIType, mPOIClass, show ? 1 : 2, utc);
        }

    }

    /**
     * Behavior codes 1 to 18, grouped by names into list (1 to 5), map (6 to 11) and detail (12 to
     * 18) actions. They are plain int constants, and nothing in this class checks that a behavior
     * argument falls in this range.
     */
    public static class POIBehavior {
        public static final int ListScript = 1;
        public static final int ListDetail = 2;
        public static final int ListMap = 3;
        public static final int ListRoute = 4;
        public static final int ListNavi = 5;
        public static final int MapScript = 6;
        public static final int MapDetail = 7;
        public static final int MapNear = 8;
        public static final int MapShare = 9;
        public static final int MapRoute = 10;
        public static final int MapNavi = 11;
        public static final int DetailMap = 12;
        public static final int DetailRoute = 13;
        public static final int DetailNavi = 14;
        public static final int DetailNear = 15;
        public static final int DetailShare = 16;
        public static final int DetailCollect = 17;
        public static final int DetailReport = 18;

        public POIBehavior() {
        }
    }

    /**
     * Forwards an activity resume to TCAgent every time, and to the engine's ForeGround only when
     * it is loaded. Resumes that happen before load() never reach the engine.
     */
    public static void onResume(Activity act) {
        TCAgent.onResume(act);
        if (mbLoad) {
            CldStatistics.getInstanc().ForeGround();
        }

    }

    /**
     * Mirrors onResume: TCAgent is always told, and the engine's BackGround is called only when it
     * is loaded.
     */
    public static void onPause(Activity act) {
        TCAgent.onPause(act);
        if (mbLoad) {
            CldStatistics.getInstanc().BackGround();
        }

    }

    /**
     * Page timing on TCAgent uses the application context from CldNaviCtx, not an activity, so it
     * can be called from code that holds no activity. onPageEnd below uses the same context.
     */
    public static void onPageStart(String pageName) {
        Context ctx = CldNaviCtx.getAppContext();
        TCAgent.onPageStart(ctx, pageName);
    }

    public static void onPageEnd(String pageName) {
        Context ctx = CldNaviCtx.getAppContext();
        TCAgent.onPageEnd(ctx, pageName);
    }

    /**
     * Sends an event without a label to TCAgent only, using the display text of the named item.
     * The native engine is not called. An unknown name is ignored without any log output.
     */
    public static void onEvent(String EVENT_ID) {
        CldNvStatistics.StatisItem key = mStatis.get(EVENT_ID);
        if (key != null) {
            logToFile("EVENT_ID: " + EVENT_ID);
            Context ctx = CldNaviCtx.getAppContext();
            TCAgent.onEvent(ctx, key.value);
        }

    }

    /**
     * Main event helper. Returns false and sends nothing when EVENT_ID is not in the table, and
     * true otherwise. A label that is itself a table name sends that item's code. A label of
     * optional sign and digits sends its number. Any other label goes to TCAgent as text and to
     * the engine with no value.
     */
    public static boolean onEvent(String EVENT_ID, String EVENT_LABEL) {
        CldNvStatistics.StatisItem key = mStatis.get(EVENT_ID);
        CldNvStatistics.StatisItem val = mStatis.get(EVENT_LABEL);
        boolean isKnown;
        if (key == null) {
            isKnown = false;
        } else {
            logToFile("EVENT_ID: " + EVENT_ID + ", EVENT_LABEL: " + EVENT_LABEL);
            CldLog.d("Statistics", "EVENT_ID: " + EVENT_ID + ", EVENT_LABEL: " + EVENT_LABEL);
            Context ctx = CldNaviCtx.getAppContext();
            int iv;
            if (val == null) {
                // The pattern accepts an optional sign followed by any number of digits, so an
                // empty string matches too. Example: "350" with eSearchClock_Event gives TCAgent
                // "300" and the engine 350, while "abc" takes the text branch.
                if (EVENT_LABEL.matches("^(\\+|-)?[0-9]*$")) {
                    iv = CldNumber.parseInt(EVENT_LABEL);
                    // Bucketing changes only the TCAgent label. mValueId below receives the
                    // unrounded iv.
                    Integer _iv = preHandleInt(key.id, iv);
                    TCAgent.onEvent(ctx, key.value, _iv.toString());
                    CldLog.d("Statistics", "id: " + key.id + ", iv: " + iv + ", _iv: " + _iv);
                    logToFile("id: " + key.id + ", iv: " + iv + ", _iv: " + _iv);
                    // mValueId is shared static state. It is written just before Event and read by
                    // that same call.
                    mValueId[0] = iv;
                    CldStatistics.getInstanc().Event(key.id, 0, 0, mValueId, 1);
                } else {
                    TCAgent.onEvent(ctx, key.value, EVENT_LABEL);
                    CldLog.d("Statistics", "id: " + key.id + ", iv: " + 0);
                    logToFile("id: " + key.id + ", iv: " + 0);
                    // For text labels the engine gets only the bare event code with a null array
                    // and count 0, so the label text appears only in TCAgent.
                    CldStatistics.getInstanc().Event(key.id, 0, 0, (int[])null, 0);
                }
            } else {
                // TCAgent is called first, so an eNavi_Event label is recorded there even when the
                // engine call is routed elsewhere below.
                TCAgent.onEvent(ctx, key.value, val.value);
                // For eNavi_Event the label code goes to Operate instead of Event. The early
                // return still reports the event as known.
                if (preHandleEvent(key.id, val.id)) {
                    return true;
                }

                mValueId[0] = val.id;
                CldLog.d("Statistics", "id: " + key.id + ", iv.id: " + val.id);
                logToFile("id: " + key.id + ", iv.id: " + val.id);
                CldStatistics.getInstanc().Event(key.id, 0, 0, mValueId, 1);
            }

            isKnown = true;
        }

        return isKnown;
    }

    /**
     * Variant that bypasses the name table. EVENT_ID and EVENT_LABEL are raw strings, sent
     * unchanged to TCAgent and parsed with CldNumber.parseInt for the engine. Returns false only
     * for a null or empty id. Neither bucketing nor the eNavi_Event routing applies here.
     */
    public static boolean onEventEx(String EVENT_ID, String EVENT_LABEL) {
        boolean sent = false;
        if (!TextUtils.isEmpty(EVENT_ID)) {
            logToFile("EVENT_ID: " + EVENT_ID + ", EVENT_LABEL: " + EVENT_LABEL);
            CldLog.d("Statistics", "EVENT_ID: " + EVENT_ID + ", EVENT_LABEL: " + EVENT_LABEL);
            Context ctx = CldNaviCtx.getAppContext();
            // The id is parsed once and used by both branches' engine calls, while TCAgent
            // receives the original string.
            int id = CldNumber.parseInt(EVENT_ID);
            // An empty label sends an event with no values. Any non-empty label is parsed as a
            // number, so the engine receives whatever parseInt returns for it.
            if (TextUtils.isEmpty(EVENT_LABEL)) {
                TCAgent.onEvent(ctx, EVENT_ID);
                CldLog.d("Statistics", "id: " + id);
                logToFile("id: " + id);
                CldStatistics.getInstanc().Event(id, 0, 0, (int[])null, 0);
            } else {
                TCAgent.onEvent(ctx, EVENT_ID, EVENT_LABEL);
                mValueId[0] = CldNumber.parseInt(EVENT_LABEL);
                CldLog.d("Statistics", "id: " + id + ", iv.id: " + mValueId[0]);
                logToFile("id: " + id + ", iv.id: " + mValueId[0]);
                CldStatistics.getInstanc().Event(id, 0, 0, mValueId, 1);
            }

            sent = true;
        }

        return sent;
    }

    /**
     * Same lookup as the two-argument onEvent, but it returns nothing and writes no CldLog lines.
     * Table-name labels and text labels are handled as in the two-argument form, including the
     * eNavi_Event routing. Numeric labels are passed differently, as noted below.
     */
    public static void onEvent(String EVENT_ID, String EVENT_LABEL, Map<String, Object> kv) {
        CldNvStatistics.StatisItem key = mStatis.get(EVENT_ID);
        CldNvStatistics.StatisItem val = mStatis.get(EVENT_LABEL);
        if (key != null) {
            Context ctx = CldNaviCtx.getAppContext();
            int iv;
            if (val == null) {
                if (EVENT_LABEL.matches("^(\\+|-)?[0-9]*$")) {
                    iv = CldNumber.parseInt(EVENT_LABEL);
                    Integer _iv = preHandleInt(key.id, iv);
                    TCAgent.onEvent(ctx, key.value, _iv.toString());
                    logToFile("id: " + key.id + ", iv: " + iv + ", _iv: " + _iv);
                    // Here the numeric label is passed as Event's third argument, with a null
                    // array and count 0, instead of as element 0 of mValueId.
                    CldStatistics.getInstanc().Event(key.id, 0, iv, (int[])null, 0);
                } else {
                    TCAgent.onEvent(ctx, key.value, EVENT_LABEL);
                    logToFile("id: " + key.id + ", iv: " + 0);
                    CldStatistics.getInstanc().Event(key.id, 0, 0, (int[])null, 0);
                }
            } else {
                TCAgent.onEvent(ctx, key.value, val.value);
                if (preHandleEvent(key.id, val.id)) {
                    return;
                }

                mValueId[0] = val.id;
                logToFile("id: " + key.id + ", iv.id: " + val.id);
                CldStatistics.getInstanc().Event(key.id, 0, 0, mValueId, 1);
            }
        }

    }

    /**
     * Routes eNavi_Event labels to the engine's Operate call and returns true, so the caller skips
     * its own Event call. Any other event returns false and the normal path continues. Only the
     * table-label path calls it, so numeric and text labels never reach Operate.
     */
    private static boolean preHandleEvent(int eventId, int iv) {
        boolean handled;
        if (eNavi_Event == eventId) {
            CldStatistics.getInstanc().Operate(iv);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    // Timing events are reported in coarse buckets
    private static int preHandleInt(int eventId, int iv) {
        // Only the eleven timing events are bucketed, and every other event returns iv unchanged.
        // Values below 100, including 0 and negatives, become 50. Values from 100 to 999 drop to
        // the hundred, and 1000 and up drop to the thousand. Examples: 47 gives 50, 350 gives 300,
        // 2750 gives 2000.
        if (eSearchClock_Event != eventId && eRouteClock_Event != eventId && eOnLineSearchClock_Event != eventId && eReport_Time_Event != eventId && eGPS_Time_Event != eventId && eSearchExit_Time_Event != eventId && eSearchResult_Time_Event != eventId && eSearchInit_Time_Event != eventId && eNaviInit_Time_Event != eventId && eReportInit_Time_Event != eventId && eGPSInit_Time_Event != eventId) {
            ;
        } else if (iv < 100) {
            iv = 50;
        } else if (iv < 1000) {
            iv -= iv % 100;
        } else {
            iv -= iv % 1000;
        }

        return iv;
    }

    // Page code: first letter of the mode name * 10000 plus its trailing number (0 counts as -1)
    private static int getPageCode(String modeName) {
        int pageCode = 0;

        if (!TextUtils.isEmpty(modeName)) {
            // Every occurrence of .lay is removed, not only a trailing one. The rest is then read
            // as one character followed by a number.
            String mode = modeName.replace(".lay", "");
            // charAt(0) is used as its UTF-16 code. Example: A1 gives 65*10000+1 = 650001, N11.lay
            // becomes N11 and gives 78*10000+11 = 780011, and a one-character name such as A gives
            // 650000.
            pageCode = mode.charAt(0) * 10000;
            if (mode.length() > 1) {
                int delta = CldNumber.parseInt(mode.substring(1));
                // Mapping 0 to -1 keeps A0 (649999) apart from the bare A (650000).
                if (delta == 0) {
                    delta = -1;
                }

                pageCode += delta;
            }
        }

        return pageCode;
    }

    /**
     * Starts the repeating background report. The first run is 10 seconds after this call, then
     * every 30 seconds. run() executes on the Timer's own thread, not the UI thread. new Timer()
     * creates a non-daemon thread. The Timer is kept in mCycleTimer, and a later call cancels it
     * before starting a new one. While not loaded, run() returns without reporting. If run()
     * throws, java.util.Timer stops and no later runs happen.
     */
    private static void startCycleEvent() {
        if (mCycleTimer != null) {
            mCycleTimer.cancel();
        }
        Timer timer = new Timer();
        mCycleTimer = timer;
        long delay = 10000;//延迟10秒启动
        long period = 30000;//间隔30秒重复执行 
        TimerTask task = new TimerTask() {
            public void run() {
                // This check runs on every tick, so after unLoad() the timer keeps firing every 30
                // seconds and each run returns at once until load() sets mbLoad again.
                if (!mbLoad) {
                    return;
                }
                // Start of the timing for one cycle. The elapsed time is logged only in runs where
                // a position is available.
                long timeClock = System.currentTimeMillis();

                // android流量统计
                CldNetFlowUtil.summarize();
                //定时记录页面、内存
                HFModeWidget mode = HFModesManager.getCurrentMode();
                // Page and memory are reported only while some mode is current. The page code is
                // built from the mode's name, with any .lay removed.
                if (mode != null) {
                    int pageCode = CldNvStatistics.getPageCode(mode.getName());
                    int useMem = CldRuntime.getCurrentProcessUsedMemory();
                    // Each reporting cycle sends used memory and page code together in one call.
                    CldStatistics.getInstanc().UpdateAppState(useMem, pageCode);
                    CldLog.d("Statistics CycleEvent pageCode:" + pageCode + ", mem:" + useMem);
                }

                //定时获取流量
                HPDefine.HPWPoint p = CldLocator.getLocationPosition();
                // Flow totals are read only when the locator returns a position. Without one,
                // mapFlow and tmcFlow are not updated in that cycle.
                if (p != null) {
                    // The two reads differ only in their argument pairs. The first total goes to
                    // mapFlow and the second to tmcFlow.
                    long map = CldStatistics.getInstanc().GetNet50Flow(10000, 10200);
                    long tmc = CldStatistics.getInstanc().GetNet50Flow(20000, 0);
                    mapFlow.updateAllFlow(map);
                    tmcFlow.updateAllFlow(tmc);


                    // Elapsed time covers the flow summary, the page and memory report and the
                    // flow reads of this run.
                    timeClock = System.currentTimeMillis() - timeClock;
                    // A run over 300 ms only logs a warning and is not cut short.
                    if (timeClock > 300) {
                        CldLog.w("Statistics CycleEvent time too much! elapse: " + timeClock);
                    } else {
                        CldLog.d("Statistics CycleEvent time elapse: " + timeClock);
                    }
                }
            }
        };
        // schedule, unlike scheduleAtFixedRate, runs at a fixed delay, so a slow run pushes later
        // runs back instead of bunching them. Timer runs its tasks one at a time on its single
        // thread.
        timer.schedule(task, delay, period);
    }

    /**
     * Appends one line to cldnv_statistics.log under the app log path, but only in E mode or a
     * test build. In other builds every logToFile call in this class does nothing, while the
     * CldLog lines still run.
     */
    public static void logToFile(String log) {
        if (CldNvBaseEnv.isEMode() || CldNaviUtil.isTestVerson()) {
            // String.valueOf turns a null log path into the text null, so a path string is always
            // built.
            String logFile = new StringBuilder(String.valueOf(CldNvBaseEnv.getAppLogFilePath())).append("/cldnv_statistics.log").toString();
            CldLog.logToFile(logFile, log);
        }
    }

    /**
     * Takes the channel number from the custom-version settings and falls back to the native value
     * when that returns -1.
     */
    private static int getChannelNo() {
        int channelNo = CldCustomVerUtil.getInstance().getChannelNo();
        if (channelNo == -1) {
            channelNo = CldAppUtilJni.getChannelNo();
        }
        return channelNo;
    }

    /**
     * Maps known channel numbers to fixed labels. Any other number, including whatever the native
     * fallback returns, becomes a generic label that embeds the number, so the result is never
     * null.
     */
    private static String getChannel() {
        int id = getChannelNo();
        String s;
        switch (id) {
            case 1:
                s = "家园";
                break;
            case 2:
                s = "腾讯应用中心";
                break;
            case 3:
                s = "安卓市场";
                break;
            case 4:
                s = "机锋市场";
                break;
            case 6:
                s = "安智市场";
                break;
            case 7:
                s = "魅族商店";
                break;
            case 8:
                s = "应用汇";
                break;
            case 10:
                s = "华为";
                break;
            case 13:
                s = "360手机管家";
                break;
            case 14:
                s = "沃商店";
                break;
            case 18:
                s = "小米商店";
                break;
            case 23:
                s = "百度应用";
                break;
            case 24:
                s = "网易应用";
                break;
            case 26:
                s = "oppo";
                break;
            case 27:
                s = "vivo";
                break;
            case 28:
                s = "N多网";
                break;
            case 46:
                s = "HTC";
                break;
            case 59:
                s = "豌豆荚";
                break;
            case 60:
                s = "搜狗应用市场";
                break;
            case 61:
                s = "淘宝应用市场";
                break;
            case 62:
                s = "易用汇";
                break;
            case 63:
                s = "联想乐商店";
                break;
            case 64:
                s = "酷派";
                break;
            case 65:
                s = "木蚂蚁";
                break;
            case 66:
                s = "三星应用市场";
                break;
            // Example: channel 5 is not listed, so its label ends in (5).
            default:
                s = "渠道(" + id + ")";
                break;
        }

        return s;
    }

    /**
     * One entry of the name table: id is the numeric code for the engine, ID is the name used as
     * the map key, and value is the display text for TCAgent. The same item can act as an event or
     * as a label, depending on which onEvent argument names it.
     */
    private static class StatisItem {
        protected int id;
        protected String ID;
        protected String value;

        /**
         * Defaults are 0 and empty strings. init() overwrites all three fields on every item it
         * creates.
         */
        private StatisItem() {
            this.id = 0;
            this.ID = "";
            this.value = "";
        }
    }

    /**
     * Fills mStatis with one item per event name and label name. Each key is a literal string, not
     * derived from its constant, so a caller's name must match it exactly, including case. Event
     * items come first and label items follow.
     */
    private static void init() {
        CldNvStatistics.StatisItem s = new CldNvStatistics.StatisItem();
        // The first item uses the literal 1, which equals eVertical_Event, where the other items
        // use the named constant.
        s.id = 1;
        s.ID = "eVertical_Event";
        s.value = "竖屏入口";
        mStatis.put(s.ID, s);
        CldNvStatistics.StatisItem s1 = new CldNvStatistics.StatisItem();
        s1.id = eVerticalFunction_Event;
        s1.ID = "eVerticalFunction_Event";
        s1.value = "竖屏功能";
        mStatis.put(s1.ID, s1);
        CldNvStatistics.StatisItem s2 = new CldNvStatistics.StatisItem();
        s2.id = eLandscape_Event;
        s2.ID = "eLandscape_Event";
        s2.value = "横屏入口";
        mStatis.put(s2.ID, s2);
        CldNvStatistics.StatisItem s3 = new CldNvStatistics.StatisItem();
        s3.id = eLandscapeSearchGo_Event;
        s3.ID = "eLandscapeSearchGo_Event";
        s3.value = "横屏去这里/查找转化率";
        mStatis.put(s3.ID, s3);
        CldNvStatistics.StatisItem s4 = new CldNvStatistics.StatisItem();
        s4.id = eVerticalSearch_RouteNaviEvent;
        s4.ID = "eVerticalSearch_RouteNaviEvent";
        s4.value = "规划、导航/搜索转化率";
        mStatis.put(s4.ID, s4);
        CldNvStatistics.StatisItem s5 = new CldNvStatistics.StatisItem();
        s5.id = ePOIDetail_Event;
        s5.ID = "ePOIDetail_Event";
        s5.value = "图面、列表/详情转化率";
        mStatis.put(s5.ID, s5);
        CldNvStatistics.StatisItem s6 = new CldNvStatistics.StatisItem();
        s6.id = eSugClick_Event;
        s6.ID = "eSugClick_Event";
        s6.value = "Sug点击的绝对次数";
        mStatis.put(s6.ID, s6);
        CldNvStatistics.StatisItem s7 = new CldNvStatistics.StatisItem();
        s7.id = eHistoryClick_Event;
        s7.ID = "eHistoryClick_Event";
        s7.value = "历史记录绝对次数";
        mStatis.put(s7.ID, s7);
        // First of the timing events that preHandleInt buckets. A numeric label sent with it is
        // rounded only on the TCAgent side.
        CldNvStatistics.StatisItem s8 = new CldNvStatistics.StatisItem();
        s8.id = eSearchClock_Event;
        s8.ID = "eSearchClock_Event";
        s8.value = "开始输入到检索的时间";
        mStatis.put(s8.ID, s8);
        CldNvStatistics.StatisItem s9 = new CldNvStatistics.StatisItem();
        s9.id = eGoRoute_Event;
        s9.ID = "eGoRoute_Event";
        s9.value = "以出发为起点的转化率";
        mStatis.put(s9.ID, s9);
        CldNvStatistics.StatisItem s10 = new CldNvStatistics.StatisItem();
        // preHandleEvent checks for this event's code. Its table labels go to Operate, not to
        // Event.
        s10.id = eNavi_Event;
        s10.ID = "eNavi_Event";
        s10.value = "导航时的操作";
        mStatis.put(s10.ID, s10);
        CldNvStatistics.StatisItem s11 = new CldNvStatistics.StatisItem();
        s11.id = eRouteClock_Event;
        s11.ID = "eRouteClock_Event";
        s11.value = "计算路径时间";
        mStatis.put(s11.ID, s11);
        CldNvStatistics.StatisItem s12 = new CldNvStatistics.StatisItem();
        s12.id = eOnLineSearchClock_Event;
        s12.ID = "eOnLineSearchClock_Event";
        s12.value = "在线检索时间";
        mStatis.put(s12.ID, s12);
        CldNvStatistics.StatisItem s13 = new CldNvStatistics.StatisItem();
        s13.id = eOnLineSearchResult_Event;
        s13.ID = "eOnLineSearchResult_Event";
        s13.value = "在线检索失败状态";
        mStatis.put(s13.ID, s13);
        CldNvStatistics.StatisItem s14 = new CldNvStatistics.StatisItem();
        s14.id = eSearchPOI_Event;
        s14.ID = "eSearchPOI_Event";
        s14.value = "搜索结果操作";
        mStatis.put(s14.ID, s14);
        CldNvStatistics.StatisItem s15 = new CldNvStatistics.StatisItem();
        s15.id = eGoHere_Event;
        s15.ID = "eGoHere_Event";
        s15.value = "去这里来源";
        mStatis.put(s15.ID, s15);
        CldNvStatistics.StatisItem s16 = new CldNvStatistics.StatisItem();
        s16.id = eRouteCondition_Event;
        s16.ID = "eRouteCondition_Event";
        s16.value = "偏好设置类型";
        mStatis.put(s16.ID, s16);
        CldNvStatistics.StatisItem s17 = new CldNvStatistics.StatisItem();
        s17.id = eOffenUsed_Event;
        s17.ID = "eOffenUsed_Event";
        s17.value = "常用地点操作";
        mStatis.put(s17.ID, s17);
        CldNvStatistics.StatisItem s18 = new CldNvStatistics.StatisItem();
        s18.id = e2KMExitNavi_Event;
        s18.ID = "e2KMExitNavi_Event";
        s18.value = "结束导航类型";
        mStatis.put(s18.ID, s18);
        CldNvStatistics.StatisItem s19 = new CldNvStatistics.StatisItem();
        s19.id = eManualExitNavi_Event;
        s19.ID = "eManualExitNavi_Event";
        s19.value = "被动结束距离";
        mStatis.put(s19.ID, s19);
        CldNvStatistics.StatisItem s20 = new CldNvStatistics.StatisItem();
        s20.id = eA1Loaction_Event;
        s20.ID = "eA1Loaction_Event";
        s20.value = "首页定位后操作";
        mStatis.put(s20.ID, s20);
        CldNvStatistics.StatisItem s21 = new CldNvStatistics.StatisItem();
        s21.id = eN1Loaction_Event;
        s21.ID = "eN1Loaction_Event";
        s21.value = "周边定位后操作";
        mStatis.put(s21.ID, s21);
        CldNvStatistics.StatisItem s22 = new CldNvStatistics.StatisItem();
        s22.id = eB51Loaction_Event;
        s22.ID = "eB51Loaction_Event";
        s22.value = "横版定位后操作";
        mStatis.put(s22.ID, s22);
        CldNvStatistics.StatisItem s23 = new CldNvStatistics.StatisItem();
        s23.id = eShare_Event;
        s23.ID = "eShare_Event";
        s23.value = "分享方式";
        mStatis.put(s23.ID, s23);
        CldNvStatistics.StatisItem s24 = new CldNvStatistics.StatisItem();
        s24.id = eAllSpeech_Event;
        s24.ID = "eAllSpeech_Event";
        s24.value = "语音入口分布";
        mStatis.put(s24.ID, s24);
        CldNvStatistics.StatisItem s25 = new CldNvStatistics.StatisItem();
        s25.id = eAllAKey_Event;
        s25.ID = "eAllAKey_Event";
        s25.value = "一键通入口分布";
        mStatis.put(s25.ID, s25);
        CldNvStatistics.StatisItem s26 = new CldNvStatistics.StatisItem();
        s26.id = eKFriend_Event;
        s26.ID = "eKFriend_Event";
        s26.value = "点击K友分布";
        mStatis.put(s26.ID, s26);
        CldNvStatistics.StatisItem s27 = new CldNvStatistics.StatisItem();
        s27.id = eReport_Event;
        s27.ID = "eReport_Event";
        s27.value = "爆料场景分布";
        mStatis.put(s27.ID, s27);
        CldNvStatistics.StatisItem s28 = new CldNvStatistics.StatisItem();
        s28.id = eNaviEnd_Event;
        s28.ID = "eNaviEnd_Event";
        s28.value = "导航结束表态";
        mStatis.put(s28.ID, s28);
        CldNvStatistics.StatisItem s29 = new CldNvStatistics.StatisItem();
        s29.id = eB1Search_Event;
        s29.ID = "eB1Search_Event";
        s29.value = "搜索结果行为";
        mStatis.put(s29.ID, s29);
        CldNvStatistics.StatisItem s30 = new CldNvStatistics.StatisItem();
        s30.id = eR1Route_Event;
        s30.ID = "eR1Route_Event";
        s30.value = "规划结果行为";
        mStatis.put(s30.ID, s30);
        CldNvStatistics.StatisItem s31 = new CldNvStatistics.StatisItem();
        s31.id = eRouteError_Event;
        s31.ID = "eRouteError_Event";
        s31.value = "路径计算失败的错误码";
        mStatis.put(s31.ID, s31);
        CldNvStatistics.StatisItem s32 = new CldNvStatistics.StatisItem();
        s32.id = eReRouteError_Event;
        s32.ID = "eReRouteError_Event";
        s32.value = "重算计算失败的错误码";
        mStatis.put(s32.ID, s32);
        CldNvStatistics.StatisItem s33 = new CldNvStatistics.StatisItem();
        s33.id = eActivity_Event;
        s33.ID = "eActivity_Event";
        s33.value = "活动统计";
        mStatis.put(s33.ID, s33);
        CldNvStatistics.StatisItem s34 = new CldNvStatistics.StatisItem();
        s34.id = eActivity_Lottery_Button;
        s34.ID = "eActivity_Lottery_Button";
        s34.value = "我要抽奖按钮";
        mStatis.put(s34.ID, s34);
        CldNvStatistics.StatisItem s35 = new CldNvStatistics.StatisItem();
        s35.id = eActivity_Get_Button;
        s35.ID = "eActivity_Get_Button";
        s35.value = "领取奖品按钮";
        mStatis.put(s35.ID, s35);
        CldNvStatistics.StatisItem s36 = new CldNvStatistics.StatisItem();
        s36.id = eActivity_Share_Button;
        s36.ID = "eActivity_Share_Button";
        s36.value = "分享按钮";
        mStatis.put(s36.ID, s36);
        CldNvStatistics.StatisItem s37 = new CldNvStatistics.StatisItem();
        s37.id = eActivity_Lottery_Event;
        s37.ID = "eActivity_Lottery_Event";
        s37.value = "抽奖界面";
        mStatis.put(s37.ID, s37);
        CldNvStatistics.StatisItem s38 = new CldNvStatistics.StatisItem();
        s38.id = eActivity_Prize_Event;
        s38.ID = "eActivity_Prize_Event";
        s38.value = "中奖界面";
        mStatis.put(s38.ID, s38);
        CldNvStatistics.StatisItem s39 = new CldNvStatistics.StatisItem();
        s39.id = eNavi_MapMode_Event;
        s39.ID = "eNavi_MapMode_Event";
        s39.value = "地图模式";
        mStatis.put(s39.ID, s39);
        CldNvStatistics.StatisItem s40 = new CldNvStatistics.StatisItem();
        s40.id = eNavi_ReportMode_Event;
        s40.ID = "eNavi_ReportMode_Event";
        s40.value = "播报模式";
        mStatis.put(s40.ID, s40);
        CldNvStatistics.StatisItem s41 = new CldNvStatistics.StatisItem();
        s41.id = eNavi_HUDMode_Event;
        s41.ID = "eNavi_HUDMode_Event";
        s41.value = "HUD模式";
        mStatis.put(s41.ID, s41);
        CldNvStatistics.StatisItem s42 = new CldNvStatistics.StatisItem();
        s42.id = eNavi_WaySearch_Event;
        s42.ID = "eNavi_WaySearch_Event";
        s42.value = "沿途搜索";
        mStatis.put(s42.ID, s42);
        CldNvStatistics.StatisItem s43 = new CldNvStatistics.StatisItem();
        s43.id = eNlp_Success_Event;
        s43.ID = "eNlp_Success_Event";
        s43.value = "NLP成功";
        mStatis.put(s43.ID, s43);
        CldNvStatistics.StatisItem s44 = new CldNvStatistics.StatisItem();
        s44.id = eNlp_Fail_Event;
        s44.ID = "eNlp_Fail_Event";
        s44.value = "NLP失败";
        mStatis.put(s44.ID, s44);
        CldNvStatistics.StatisItem s45 = new CldNvStatistics.StatisItem();
        s45.id = eSearch_Enter_Event;
        s45.ID = "eSearch_Enter_Event";
        s45.value = "搜索入口分布";
        mStatis.put(s45.ID, s45);
        CldNvStatistics.StatisItem s46 = new CldNvStatistics.StatisItem();
        s46.id = eKU_Share_Route_Event;
        s46.ID = "eKU_Share_Route_Event";
        s46.value = "K友指路来源";
        mStatis.put(s46.ID, s46);
        // From here through eGPSInit_Time_Event each item is a timing event, bucketed by
        // preHandleInt when given a numeric label.
        CldNvStatistics.StatisItem s47 = new CldNvStatistics.StatisItem();
        s47.id = eReport_Time_Event;
        s47.ID = "eReport_Time_Event";
        s47.value = "报错上传时间";
        mStatis.put(s47.ID, s47);
        CldNvStatistics.StatisItem s48 = new CldNvStatistics.StatisItem();
        s48.id = eGPS_Time_Event;
        s48.ID = "eGPS_Time_Event";
        s48.value = "GPS搜星时间";
        mStatis.put(s48.ID, s48);
        CldNvStatistics.StatisItem s49 = new CldNvStatistics.StatisItem();
        s49.id = eSearchExit_Time_Event;
        s49.ID = "eSearchExit_Time_Event";
        s49.value = "从输入到离开结果页时间";
        mStatis.put(s49.ID, s49);
        CldNvStatistics.StatisItem s50 = new CldNvStatistics.StatisItem();
        s50.id = eSearchResult_Time_Event;
        s50.ID = "eSearchResult_Time_Event";
        s50.value = "从显示结果到点击POI时间";
        mStatis.put(s50.ID, s50);
        CldNvStatistics.StatisItem s51 = new CldNvStatistics.StatisItem();
        s51.id = eSearchInit_Time_Event;
        s51.ID = "eSearchInit_Time_Event";
        s51.value = "搜索初始化时间";
        mStatis.put(s51.ID, s51);
        CldNvStatistics.StatisItem s52 = new CldNvStatistics.StatisItem();
        s52.id = eNaviInit_Time_Event;
        s52.ID = "eNaviInit_Time_Event";
        s52.value = "计算路径初始化时间";
        mStatis.put(s52.ID, s52);
        CldNvStatistics.StatisItem s53 = new CldNvStatistics.StatisItem();
        s53.id = eReportInit_Time_Event;
        s53.ID = "eReportInit_Time_Event";
        s53.value = "报错初始化时间";
        mStatis.put(s53.ID, s53);
        CldNvStatistics.StatisItem s54 = new CldNvStatistics.StatisItem();
        s54.id = eGPSInit_Time_Event;
        s54.ID = "eGPSInit_Time_Event";
        s54.value = "GPS初始化时间";
        mStatis.put(s54.ID, s54);
        // updateAPKSpeed sends this event with the rounded speed as a numeric label.
        CldNvStatistics.StatisItem s55 = new CldNvStatistics.StatisItem();
        s55.id = eUpdate_AverageSpeed_Event;
        s55.ID = "eUpdate_AverageSpeed_Event";
        s55.value = "Android端升级平均速度";
        mStatis.put(s55.ID, s55);
        CldNvStatistics.StatisItem s56 = new CldNvStatistics.StatisItem();
        s56.id = eSearchResult_NaviWay_Event;
        s56.ID = "eSearchResult_NaviWay_Event";
        s56.value = "搜索结果导航方式";
        mStatis.put(s56.ID, s56);
        CldNvStatistics.StatisItem s57 = new CldNvStatistics.StatisItem();
        s57.id = eActivity4_Button_Event;
        s57.ID = "eActivity4_Button_Event";
        s57.value = "活动按钮";
        mStatis.put(s57.ID, s57);
        CldNvStatistics.StatisItem s58 = new CldNvStatistics.StatisItem();
        s58.id = eActivity4_HomePage_Event;
        s58.ID = "eActivity4_HomePage_Event";
        s58.value = "活动首页";
        mStatis.put(s58.ID, s58);
        CldNvStatistics.StatisItem s59 = new CldNvStatistics.StatisItem();
        s59.id = eActivity4_Page_Event;
        s59.ID = "eActivity4_Page_Event";
        s59.value = "页面统计";
        mStatis.put(s59.ID, s59);
        CldNvStatistics.StatisItem s60 = new CldNvStatistics.StatisItem();
        s60.id = eMore_CarServer;
        s60.ID = "eMore_CarServer";
        s60.value = "车主服务";
        mStatis.put(s60.ID, s60);
        CldNvStatistics.StatisItem s61 = new CldNvStatistics.StatisItem();
        s61.id = eMore_ToolBox;
        s61.ID = "eMore_ToolBox";
        s61.value = "工具箱";
        mStatis.put(s61.ID, s61);
        CldNvStatistics.StatisItem s62 = new CldNvStatistics.StatisItem();
        s62.id = eNavi_Limit;
        s62.ID = "eNavi_Limit";
        s62.value = "忽略限行";
        mStatis.put(s62.ID, s62);
        CldNvStatistics.StatisItem s63 = new CldNvStatistics.StatisItem();
        s63.id = eNavi_RP_Weight;
        s63.ID = "eNavi_RP_Weight";
        s63.value = "重量参与路线规划";
        mStatis.put(s63.ID, s63);
        // Label items start here. When one of the names below is passed as EVENT_LABEL, its id
        // becomes mValueId[0].
        CldNvStatistics.StatisItem s64 = new CldNvStatistics.StatisItem();
        s64.id = eSearchPOI_DetailValue;
        s64.ID = "eSearchPOI_DetailValue";
        s64.value = "POI详情";
        mStatis.put(s64.ID, s64);
        CldNvStatistics.StatisItem s65 = new CldNvStatistics.StatisItem();
        s65.id = eSearchPOI_GoHereValue;
        s65.ID = "eSearchPOI_GoHereValue";
        s65.value = "POI去这里";
        mStatis.put(s65.ID, s65);
        CldNvStatistics.StatisItem s66 = new CldNvStatistics.StatisItem();
        s66.id = eSearchPOI_CollectionValue;
        s66.ID = "eSearchPOI_CollectionValue";
        s66.value = "POI收藏";
        mStatis.put(s66.ID, s66);
        CldNvStatistics.StatisItem s67 = new CldNvStatistics.StatisItem();
        s67.id = eSearchPOI_ShareValue;
        s67.ID = "eSearchPOI_ShareValue";
        s67.value = "POI分享";
        mStatis.put(s67.ID, s67);
        CldNvStatistics.StatisItem s68 = new CldNvStatistics.StatisItem();
        s68.id = eSearchPOI_MapValue;
        s68.ID = "eSearchPOI_MapValue";
        s68.value = "POI地图";
        mStatis.put(s68.ID, s68);
        CldNvStatistics.StatisItem s69 = new CldNvStatistics.StatisItem();
        s69.id = eSearchPOI_TelValue;
        s69.ID = "eSearchPOI_TelValue";
        s69.value = "POI电话";
        mStatis.put(s69.ID, s69);
        CldNvStatistics.StatisItem s70 = new CldNvStatistics.StatisItem();
        s70.id = eSearchPOI_DisplaySubValue;
        s70.ID = "eSearchPOI_DisplaySubValue";
        s70.value = "POI展开";
        mStatis.put(s70.ID, s70);
        CldNvStatistics.StatisItem s71 = new CldNvStatistics.StatisItem();
        s71.id = eSearchPOI_BusValue;
        s71.ID = "eSearchPOI_BusValue";
        s71.value = "POI公交";
        mStatis.put(s71.ID, s71);
        CldNvStatistics.StatisItem s72 = new CldNvStatistics.StatisItem();
        s72.id = eSearchPOI_DisplayBusValue;
        s72.ID = "eSearchPOI_DisplayBusValue";
        s72.value = "POI更多公交";
        mStatis.put(s72.ID, s72);
        CldNvStatistics.StatisItem s73 = new CldNvStatistics.StatisItem();
        s73.id = eGoHere_DetailValue;
        s73.ID = "eGoHere_DetailValue";
        s73.value = "GoHere详情";
        mStatis.put(s73.ID, s73);
        CldNvStatistics.StatisItem s74 = new CldNvStatistics.StatisItem();
        s74.id = eGoHere_MapValue;
        s74.ID = "eGoHere_MapValue";
        s74.value = "GoHere地图";
        mStatis.put(s74.ID, s74);
        CldNvStatistics.StatisItem s75 = new CldNvStatistics.StatisItem();
        s75.id = eGoHere_ListValue;
        s75.ID = "eGoHere_ListValue";
        s75.value = "GoHere列表";
        mStatis.put(s75.ID, s75);
        CldNvStatistics.StatisItem s76 = new CldNvStatistics.StatisItem();
        s76.id = eRouteCondtion_AvoidTmcValue;
        s76.ID = "eRouteCondtion_AvoidTmcValue";
        s76.value = "偏好躲避";
        mStatis.put(s76.ID, s76);
        CldNvStatistics.StatisItem s77 = new CldNvStatistics.StatisItem();
        s77.id = eRouteCondtion_HighWayValue;
        s77.ID = "eRouteCondtion_HighWayValue";
        s77.value = "偏好高速";
        mStatis.put(s77.ID, s77);
        CldNvStatistics.StatisItem s78 = new CldNvStatistics.StatisItem();
        s78.id = eRouteCondtion_LeastTollValue;
        s78.ID = "eRouteCondtion_LeastTollValue";
        s78.value = "偏好少走";
        mStatis.put(s78.ID, s78);
        CldNvStatistics.StatisItem s79 = new CldNvStatistics.StatisItem();
        s79.id = eRouteCondtion_SuggesttedValue;
        s79.ID = "eRouteCondtion_SuggesttedValue";
        s79.value = "偏好默认";
        mStatis.put(s79.ID, s79);
        CldNvStatistics.StatisItem s80 = new CldNvStatistics.StatisItem();
        s80.id = eOffenUsed_SetValue;
        s80.ID = "eOffenUsed_SetValue";
        s80.value = "常用设置";
        mStatis.put(s80.ID, s80);
        CldNvStatistics.StatisItem s81 = new CldNvStatistics.StatisItem();
        s81.id = eOffenUsed_EditValue;
        s81.ID = "eOffenUsed_EditValue";
        s81.value = "常用编辑";
        mStatis.put(s81.ID, s81);
        CldNvStatistics.StatisItem s82 = new CldNvStatistics.StatisItem();
        s82.id = eOffenUsed_NaviValue;
        s82.ID = "eOffenUsed_NaviValue";
        s82.value = "常用导航";
        mStatis.put(s82.ID, s82);
        CldNvStatistics.StatisItem s83 = new CldNvStatistics.StatisItem();
        s83.id = eOffenUsed_ShortcutValue;
        s83.ID = "eOffenUsed_ShortcutValue";
        s83.value = "常用创建快捷";
        mStatis.put(s83.ID, s83);
        CldNvStatistics.StatisItem s84 = new CldNvStatistics.StatisItem();
        s84.id = eOffenUsed_DeleteValue;
        s84.ID = "eOffenUsed_DeleteValue";
        s84.value = "常用删除";
        mStatis.put(s84.ID, s84);
        CldNvStatistics.StatisItem s85 = new CldNvStatistics.StatisItem();
        s85.id = e2KMExit_NormalValue;
        s85.ID = "e2KMExit_NormalValue";
        s85.value = "2KM自动结束";
        mStatis.put(s85.ID, s85);
        CldNvStatistics.StatisItem s86 = new CldNvStatistics.StatisItem();
        s86.id = e2KMExit_AbnormalValue;
        s86.ID = "e2KMExit_AbnormalValue";
        s86.value = "2KM被动结束";
        mStatis.put(s86.ID, s86);
        CldNvStatistics.StatisItem s87 = new CldNvStatistics.StatisItem();
        s87.id = eA1Loaction_NullValue;
        s87.ID = "eA1Loaction_NullValue";
        s87.value = "首页无操作";
        mStatis.put(s87.ID, s87);
        CldNvStatistics.StatisItem s88 = new CldNvStatistics.StatisItem();
        s88.id = eA1Loaction_ShareValue;
        s88.ID = "eA1Loaction_ShareValue";
        s88.value = "首页分享";
        mStatis.put(s88.ID, s88);
        CldNvStatistics.StatisItem s89 = new CldNvStatistics.StatisItem();
        s89.id = eA1Loaction_CollectionValue;
        s89.ID = "eA1Loaction_CollectionValue";
        s89.value = "首页收藏";
        mStatis.put(s89.ID, s89);
        CldNvStatistics.StatisItem s90 = new CldNvStatistics.StatisItem();
        s90.id = eA1Loaction_DetailValue;
        s90.ID = "eA1Loaction_DetailValue";
        s90.value = "首页详情";
        mStatis.put(s90.ID, s90);
        CldNvStatistics.StatisItem s91 = new CldNvStatistics.StatisItem();
        s91.id = eA1Loaction_NearValue;
        s91.ID = "eA1Loaction_NearValue";
        s91.value = "首页周边";
        mStatis.put(s91.ID, s91);
        CldNvStatistics.StatisItem s92 = new CldNvStatistics.StatisItem();
        s92.id = eA1Loaction_GoHereValue;
        s92.ID = "eA1Loaction_GoHereValue";
        s92.value = "首页去这里";
        mStatis.put(s92.ID, s92);
        CldNvStatistics.StatisItem s93 = new CldNvStatistics.StatisItem();
        s93.id = eN1Loaction_NullValue;
        s93.ID = "eN1Loaction_NullValue";
        s93.value = "N1无操作";
        mStatis.put(s93.ID, s93);
        CldNvStatistics.StatisItem s94 = new CldNvStatistics.StatisItem();
        s94.id = eN1Loaction_ReLocValue;
        s94.ID = "eN1Loaction_ReLocValue";
        s94.value = "N1重新定位";
        mStatis.put(s94.ID, s94);
        CldNvStatistics.StatisItem s95 = new CldNvStatistics.StatisItem();
        s95.id = eN1Loaction_ChangeLocValue;
        s95.ID = "eN1Loaction_ChangeLocValue";
        s95.value = "N1切换区域";
        mStatis.put(s95.ID, s95);
        CldNvStatistics.StatisItem s96 = new CldNvStatistics.StatisItem();
        s96.id = eB51Loaction_NullValue;
        s96.ID = "eB51Loaction_NullValue";
        s96.value = "B51无操作";
        mStatis.put(s96.ID, s96);
        CldNvStatistics.StatisItem s97 = new CldNvStatistics.StatisItem();
        s97.id = eB51Loaction_ReLocValue;
        s97.ID = "eB51Loaction_ReLocValue";
        s97.value = "B51重新定位";
        mStatis.put(s97.ID, s97);
        CldNvStatistics.StatisItem s98 = new CldNvStatistics.StatisItem();
        s98.id = eB51Loaction_ShareValue;
        s98.ID = "eB51Loaction_ShareValue";
        s98.value = "B51分享";
        mStatis.put(s98.ID, s98);
        CldNvStatistics.StatisItem s99 = new CldNvStatistics.StatisItem();
        s99.id = eB51Loaction_Collection;
        s99.ID = "eB51Loaction_Collection";
        s99.value = "B51收藏";
        mStatis.put(s99.ID, s99);
        CldNvStatistics.StatisItem s100 = new CldNvStatistics.StatisItem();
        s100.id = eShare_MyCarValue;
        s100.ID = "eShare_MyCarValue";
        s100.value = "分享我的汽车";
        mStatis.put(s100.ID, s100);
        CldNvStatistics.StatisItem s101 = new CldNvStatistics.StatisItem();
        s101.id = eShare_SMSValue;
        s101.ID = "eShare_SMSValue";
        s101.value = "分享短信";
        mStatis.put(s101.ID, s101);
        CldNvStatistics.StatisItem s102 = new CldNvStatistics.StatisItem();
        s102.id = eShare_KFriendValue;
        s102.ID = "eShare_KFriendValue";
        s102.value = "分享k友";
        mStatis.put(s102.ID, s102);
        CldNvStatistics.StatisItem s103 = new CldNvStatistics.StatisItem();
        s103.id = eShare_WeiXinValue;
        s103.ID = "eShare_WeiXinValue";
        s103.value = "分享微信";
        mStatis.put(s103.ID, s103);
        CldNvStatistics.StatisItem s104 = new CldNvStatistics.StatisItem();
        s104.id = eShare_QQFriendValue;
        s104.ID = "eShare_QQFriendValue";
        s104.value = "分享朋友圈";
        mStatis.put(s104.ID, s104);
        CldNvStatistics.StatisItem s105 = new CldNvStatistics.StatisItem();
        s105.id = eShare_WeiboValue;
        s105.ID = "eShare_WeiboValue";
        s105.value = "分享微博";
        mStatis.put(s105.ID, s105);
        CldNvStatistics.StatisItem s106 = new CldNvStatistics.StatisItem();
        s106.id = eAllSpeech_AValue;
        s106.ID = "eAllSpeech_AValue";
        s106.value = "竖屏首页";
        mStatis.put(s106.ID, s106);
        CldNvStatistics.StatisItem s107 = new CldNvStatistics.StatisItem();
        s107.id = eAllSpeech_A0Value;
        s107.ID = "eAllSpeech_A0Value";
        s107.value = "横屏首页";
        mStatis.put(s107.ID, s107);
        CldNvStatistics.StatisItem s108 = new CldNvStatistics.StatisItem();
        s108.id = eAllSpeech_S1Value;
        s108.ID = "eAllSpeech_S1Value";
        s108.value = "搜索首页";
        mStatis.put(s108.ID, s108);
        CldNvStatistics.StatisItem s109 = new CldNvStatistics.StatisItem();
        s109.id = eAllSpeech_S2Value;
        s109.ID = "eAllSpeech_S2Value";
        s109.value = "规划搜索首页";
        mStatis.put(s109.ID, s109);
        CldNvStatistics.StatisItem s110 = new CldNvStatistics.StatisItem();
        s110.id = eAllSpeech_N1Value;
        s110.ID = "eAllSpeech_N1Value";
        s110.value = "竖屏附近首页";
        mStatis.put(s110.ID, s110);
        CldNvStatistics.StatisItem s111 = new CldNvStatistics.StatisItem();
        s111.id = eAllSpeech_N11Value;
        s111.ID = "eAllSpeech_N11Value";
        s111.value = "竖屏更多首页";
        mStatis.put(s111.ID, s111);
        CldNvStatistics.StatisItem s112 = new CldNvStatistics.StatisItem();
        s112.id = eAllSpeech_LandValue;
        s112.ID = "eAllSpeech_LandValue";
        s112.value = "横屏快捷首页";
        mStatis.put(s112.ID, s112);
        CldNvStatistics.StatisItem s113 = new CldNvStatistics.StatisItem();
        s113.id = eAllSpeech_S6Value;
        s113.ID = "eAllSpeech_S6Value";
        s113.value = "竖屏查公交首页";
        mStatis.put(s113.ID, s113);
        // Some labels share display text with others; this one has the same text as
        // eAllSpeech_AValue. TCAgent tells them apart only by the event they come with, while the
        // engine receives distinct codes.
        CldNvStatistics.StatisItem s114 = new CldNvStatistics.StatisItem();
        s114.id = eAllAKey_AValue;
        s114.ID = "eAllAKey_AValue";
        s114.value = "竖屏首页";
        mStatis.put(s114.ID, s114);
        CldNvStatistics.StatisItem s115 = new CldNvStatistics.StatisItem();
        s115.id = eAllAKey_A0Value;
        s115.ID = "eAllAKey_A0Value";
        s115.value = "横屏首页";
        mStatis.put(s115.ID, s115);
        CldNvStatistics.StatisItem s116 = new CldNvStatistics.StatisItem();
        s116.id = eAllAKey_R1Value;
        s116.ID = "eAllAKey_R1Value";
        s116.value = "规划首页";
        mStatis.put(s116.ID, s116);
        CldNvStatistics.StatisItem s117 = new CldNvStatistics.StatisItem();
        s117.id = eAllAKey_MValue;
        s117.ID = "eAllAKey_MValue";
        s117.value = "车主服务";
        mStatis.put(s117.ID, s117);
        CldNvStatistics.StatisItem s118 = new CldNvStatistics.StatisItem();
        s118.id = eAllAKey_LandValue;
        s118.ID = "eAllAKey_LandValue";
        s118.value = "横屏快捷首页";
        mStatis.put(s118.ID, s118);
        CldNvStatistics.StatisItem s119 = new CldNvStatistics.StatisItem();
        s119.id = eKFriend_AValue;
        s119.ID = "eKFriend_AValue";
        s119.value = "竖屏首页";
        mStatis.put(s119.ID, s119);
        CldNvStatistics.StatisItem s120 = new CldNvStatistics.StatisItem();
        s120.id = eKFriend_A2Value;
        s120.ID = "eKFriend_A2Value";
        s120.value = "规划结果";
        mStatis.put(s120.ID, s120);
        CldNvStatistics.StatisItem s121 = new CldNvStatistics.StatisItem();
        s121.id = eKFriend_A1Value;
        s121.ID = "eKFriend_A1Value";
        s121.value = "导航";
        mStatis.put(s121.ID, s121);
        CldNvStatistics.StatisItem s122 = new CldNvStatistics.StatisItem();
        s122.id = eReport_NoMoveValue;
        s122.ID = "eReport_NoMoveValue";
        s122.value = "未行驶";
        mStatis.put(s122.ID, s122);
        CldNvStatistics.StatisItem s123 = new CldNvStatistics.StatisItem();
        s123.id = eReport_More20Value;
        s123.ID = "eReport_More20Value";
        s123.value = "大于20KM";
        mStatis.put(s123.ID, s123);
        CldNvStatistics.StatisItem s124 = new CldNvStatistics.StatisItem();
        s124.id = eReport_Less20Value;
        s124.ID = "eReport_Less20Value";
        s124.value = "小于20KM";
        mStatis.put(s124.ID, s124);
        CldNvStatistics.StatisItem s125 = new CldNvStatistics.StatisItem();
        s125.id = eReport_NearByDestValue;
        s125.ID = "eReport_NearByDestValue";
        s125.value = "目的地500M";
        mStatis.put(s125.ID, s125);
        CldNvStatistics.StatisItem s126 = new CldNvStatistics.StatisItem();
        s126.id = eNaviEnd_CancelValue;
        s126.ID = "eNaviEnd_CancelValue";
        s126.value = "结束取消";
        mStatis.put(s126.ID, s126);
        CldNvStatistics.StatisItem s127 = new CldNvStatistics.StatisItem();
        s127.id = eNaviEnd_LikeValue;
        s127.ID = "eNaviEnd_LikeValue";
        s127.value = "结束点赞";
        mStatis.put(s127.ID, s127);
        CldNvStatistics.StatisItem s128 = new CldNvStatistics.StatisItem();
        s128.id = eNaviEnd_DislikeValue;
        s128.ID = "eNaviEnd_DislikeValue";
        s128.value = "结束不爽";
        mStatis.put(s128.ID, s128);
        CldNvStatistics.StatisItem s129 = new CldNvStatistics.StatisItem();
        s129.id = eR1Route_NullValue;
        s129.ID = "eR1Route_NullValue";
        s129.value = "规划结果无";
        mStatis.put(s129.ID, s129);
        CldNvStatistics.StatisItem s130 = new CldNvStatistics.StatisItem();
        s130.id = eR1Route_NaviValue;
        s130.ID = "eR1Route_NaviValue";
        s130.value = "规划结果导航";
        mStatis.put(s130.ID, s130);
        CldNvStatistics.StatisItem s131 = new CldNvStatistics.StatisItem();
        s131.id = eR1Route_EmuValue;
        s131.ID = "eR1Route_EmuValue";
        s131.value = "规划结果模拟";
        mStatis.put(s131.ID, s131);
        CldNvStatistics.StatisItem s132 = new CldNvStatistics.StatisItem();
        s132.id = eR1Route_RoadSearchValue;
        s132.ID = "eR1Route_RoadSearchValue";
        s132.value = "规划结果沿途";
        mStatis.put(s132.ID, s132);
        CldNvStatistics.StatisItem s133 = new CldNvStatistics.StatisItem();
        s133.id = eR1Route_DetailValue;
        s133.ID = "eR1Route_DetailValue";
        s133.value = "规划结果详情";
        mStatis.put(s133.ID, s133);
        CldNvStatistics.StatisItem s134 = new CldNvStatistics.StatisItem();
        s134.id = eR1Route_BrowserValue;
        s134.ID = "eR1Route_BrowserValue";
        s134.value = "规划结果分段";
        mStatis.put(s134.ID, s134);
        CldNvStatistics.StatisItem s135 = new CldNvStatistics.StatisItem();
        s135.id = eA1Search_Value;
        s135.ID = "eA1Search_Value";
        s135.value = "一笔搜";
        mStatis.put(s135.ID, s135);
        CldNvStatistics.StatisItem s136 = new CldNvStatistics.StatisItem();
        s136.id = eA1Near_Value;
        s136.ID = "eA1Near_Value";
        s136.value = "附近";
        mStatis.put(s136.ID, s136);
        CldNvStatistics.StatisItem s137 = new CldNvStatistics.StatisItem();
        s137.id = eA1Go_Value;
        s137.ID = "eA1Go_Value";
        s137.value = "出发";
        mStatis.put(s137.ID, s137);
        CldNvStatistics.StatisItem s138 = new CldNvStatistics.StatisItem();
        s138.id = eA1More_Value;
        s138.ID = "eA1More_Value";
        s138.value = "更多";
        mStatis.put(s138.ID, s138);
        CldNvStatistics.StatisItem s139 = new CldNvStatistics.StatisItem();
        s139.id = eA1Landscape_Value;
        s139.ID = "eA1Landscape_Value";
        s139.value = "横竖切换";
        mStatis.put(s139.ID, s139);
        CldNvStatistics.StatisItem s140 = new CldNvStatistics.StatisItem();
        s140.id = eLocation_Value;
        s140.ID = "eLocation_Value";
        s140.value = "定位";
        mStatis.put(s140.ID, s140);
        CldNvStatistics.StatisItem s141 = new CldNvStatistics.StatisItem();
        s141.id = eZoomOut_Value;
        s141.ID = "eZoomOut_Value";
        s141.value = "缩小";
        mStatis.put(s141.ID, s141);
        CldNvStatistics.StatisItem s142 = new CldNvStatistics.StatisItem();
        s142.id = eZoomIn_Value;
        s142.ID = "eZoomIn_Value";
        s142.value = "放大";
        mStatis.put(s142.ID, s142);
        CldNvStatistics.StatisItem s143 = new CldNvStatistics.StatisItem();
        s143.id = eSpeech_Value;
        s143.ID = "eSpeech_Value";
        s143.value = "语音";
        mStatis.put(s143.ID, s143);
        CldNvStatistics.StatisItem s144 = new CldNvStatistics.StatisItem();
        s144.id = eAkey_Value;
        s144.ID = "eAkey_Value";
        s144.value = "一键通";
        mStatis.put(s144.ID, s144);
        CldNvStatistics.StatisItem s145 = new CldNvStatistics.StatisItem();
        s145.id = eMapLay_Value;
        s145.ID = "eMapLay_Value";
        s145.value = "图层开关";
        mStatis.put(s145.ID, s145);
        CldNvStatistics.StatisItem s146 = new CldNvStatistics.StatisItem();
        s146.id = eRoadTraffic_Value;
        s146.ID = "eRoadTraffic_Value";
        s146.value = "路况开关";
        mStatis.put(s146.ID, s146);
        CldNvStatistics.StatisItem s147 = new CldNvStatistics.StatisItem();
        s147.id = eA0Navi_Value;
        s147.ID = "eA0Navi_Value";
        s147.value = "导航";
        mStatis.put(s147.ID, s147);
        CldNvStatistics.StatisItem s148 = new CldNvStatistics.StatisItem();
        s148.id = eA0Route_Value;
        s148.ID = "eA0Route_Value";
        s148.value = "规划";
        mStatis.put(s148.ID, s148);
        CldNvStatistics.StatisItem s149 = new CldNvStatistics.StatisItem();
        s149.id = eA0Location_Value;
        s149.ID = "eA0Location_Value";
        s149.value = "定位";
        mStatis.put(s149.ID, s149);
        CldNvStatistics.StatisItem s150 = new CldNvStatistics.StatisItem();
        s150.id = eA0Search_Value;
        s150.ID = "eA0Search_Value";
        s150.value = "查地址";
        mStatis.put(s150.ID, s150);
        CldNvStatistics.StatisItem s151 = new CldNvStatistics.StatisItem();
        s151.id = eA0Near_Value;
        s151.ID = "eA0Near_Value";
        s151.value = "附近";
        mStatis.put(s151.ID, s151);
        CldNvStatistics.StatisItem s152 = new CldNvStatistics.StatisItem();
        s152.id = eA0Akey_Value;
        s152.ID = "eA0Akey_Value";
        s152.value = "一键通";
        mStatis.put(s152.ID, s152);
        CldNvStatistics.StatisItem s153 = new CldNvStatistics.StatisItem();
        s153.id = eA0Speech_Value;
        s153.ID = "eA0Speech_Value";
        s153.value = "语音";
        mStatis.put(s153.ID, s153);
        CldNvStatistics.StatisItem s154 = new CldNvStatistics.StatisItem();
        s154.id = eA0Shortcut_Value;
        s154.ID = "eA0Shortcut_Value";
        s154.value = "快捷";
        mStatis.put(s154.ID, s154);
        CldNvStatistics.StatisItem s155 = new CldNvStatistics.StatisItem();
        s155.id = eA0Landscape_Value;
        s155.ID = "eA0Landscape_Value";
        s155.value = "切换竖屏";
        mStatis.put(s155.ID, s155);
        // Distance-band labels for eManualExitNavi_Event. The caller chooses the band; nothing
        // here computes it from a distance.
        CldNvStatistics.StatisItem s156 = new CldNvStatistics.StatisItem();
        s156.id = eManualExitNavi_Less100;
        s156.ID = "eManualExitNavi_Less100";
        s156.value = "小余100米";
        mStatis.put(s156.ID, s156);
        CldNvStatistics.StatisItem s157 = new CldNvStatistics.StatisItem();
        s157.id = eManualExitNavi_Less500;
        s157.ID = "eManualExitNavi_Less500";
        s157.value = "小余500米";
        mStatis.put(s157.ID, s157);
        CldNvStatistics.StatisItem s158 = new CldNvStatistics.StatisItem();
        s158.id = eManualExitNavi_Less1000;
        s158.ID = "eManualExitNavi_Less1000";
        s158.value = "小余1KM";
        mStatis.put(s158.ID, s158);
        CldNvStatistics.StatisItem s159 = new CldNvStatistics.StatisItem();
        s159.id = eManualExitNavi_Less2000;
        s159.ID = "eManualExitNavi_Less2000";
        s159.value = "小余2KM";
        mStatis.put(s159.ID, s159);
        CldNvStatistics.StatisItem s160 = new CldNvStatistics.StatisItem();
        s160.id = eManualExitNavi_Less5000;
        s160.ID = "eManualExitNavi_Less5000";
        s160.value = "小余5KM";
        mStatis.put(s160.ID, s160);
        CldNvStatistics.StatisItem s161 = new CldNvStatistics.StatisItem();
        s161.id = eManualExitNavi_More5000;
        s161.ID = "eManualExitNavi_More5000";
        s161.value = "大于5KM";
        mStatis.put(s161.ID, s161);
        CldNvStatistics.StatisItem s162 = new CldNvStatistics.StatisItem();
        s162.id = eLandscapeSearchGo_SearchValue;
        s162.ID = "eLandscapeSearchGo_SearchValue";
        s162.value = "查找";
        mStatis.put(s162.ID, s162);
        CldNvStatistics.StatisItem s163 = new CldNvStatistics.StatisItem();
        s163.id = eLandscapeSearchGo_GoValue;
        s163.ID = "eLandscapeSearchGo_GoValue";
        s163.value = "去这里";
        mStatis.put(s163.ID, s163);
        CldNvStatistics.StatisItem s164 = new CldNvStatistics.StatisItem();
        s164.id = eVerticalSearch_SearchValue;
        s164.ID = "eVerticalSearch_SearchValue";
        s164.value = "一笔搜";
        mStatis.put(s164.ID, s164);
        CldNvStatistics.StatisItem s165 = new CldNvStatistics.StatisItem();
        s165.id = eVerticalSearch_RouteValue;
        s165.ID = "eVerticalSearch_RouteValue";
        s165.value = "规划";
        mStatis.put(s165.ID, s165);
        CldNvStatistics.StatisItem s166 = new CldNvStatistics.StatisItem();
        s166.id = eVerticalSearch_NaviValue;
        s166.ID = "eVerticalSearch_NaviValue";
        s166.value = "导航";
        mStatis.put(s166.ID, s166);
        CldNvStatistics.StatisItem s167 = new CldNvStatistics.StatisItem();
        s167.id = ePOIDetail_ListValue;
        s167.ID = "ePOIDetail_ListValue";
        s167.value = "列表";
        mStatis.put(s167.ID, s167);
        CldNvStatistics.StatisItem s168 = new CldNvStatistics.StatisItem();
        s168.id = ePOIDetail_MapValue;
        s168.ID = "ePOIDetail_MapValue";
        s168.value = "地图";
        mStatis.put(s168.ID, s168);
        CldNvStatistics.StatisItem s169 = new CldNvStatistics.StatisItem();
        s169.id = eGoRoute_GoValue;
        s169.ID = "eGoRoute_GoValue";
        s169.value = "出发";
        mStatis.put(s169.ID, s169);
        CldNvStatistics.StatisItem s170 = new CldNvStatistics.StatisItem();
        s170.id = eGoRoute_RouteValue;
        s170.ID = "eGoRoute_RouteValue";
        s170.value = "规划结果";
        mStatis.put(s170.ID, s170);
        CldNvStatistics.StatisItem s171 = new CldNvStatistics.StatisItem();
        s171.id = eGoRoute_NaviValue;
        s171.ID = "eGoRoute_NaviValue";
        s171.value = "结果到导航";
        mStatis.put(s171.ID, s171);
        CldNvStatistics.StatisItem s172 = new CldNvStatistics.StatisItem();
        s172.id = eGoNavi_NaviValue;
        s172.ID = "eGoNavi_NaviValue";
        s172.value = "出发直接导航";
        mStatis.put(s172.ID, s172);
        CldNvStatistics.StatisItem s173 = new CldNvStatistics.StatisItem();
        s173.id = eNavi_FullScreenValue;
        s173.ID = "eNavi_FullScreenValue";
        s173.value = "全屏引导";
        mStatis.put(s173.ID, s173);
        CldNvStatistics.StatisItem s174 = new CldNvStatistics.StatisItem();
        s174.id = eNavi_TMCValue;
        s174.ID = "eNavi_TMCValue";
        s174.value = "TMC开关";
        mStatis.put(s174.ID, s174);
        CldNvStatistics.StatisItem s175 = new CldNvStatistics.StatisItem();
        s175.id = eNavi_RoadSearchValue;
        s175.ID = "eNavi_RoadSearchValue";
        s175.value = "沿途搜";
        mStatis.put(s175.ID, s175);
        CldNvStatistics.StatisItem s176 = new CldNvStatistics.StatisItem();
        s176.id = eNavi_ReportValue;
        s176.ID = "eNavi_ReportValue";
        s176.value = "爆料";
        mStatis.put(s176.ID, s176);
        CldNvStatistics.StatisItem s177 = new CldNvStatistics.StatisItem();
        s177.id = eNavi_MapViewValue;
        s177.ID = "eNavi_MapViewValue";
        s177.value = "地图视图切换";
        mStatis.put(s177.ID, s177);
        CldNvStatistics.StatisItem s178 = new CldNvStatistics.StatisItem();
        s178.id = eNavi_ZoomInValue;
        s178.ID = "eNavi_ZoomInValue";
        s178.value = "放大";
        mStatis.put(s178.ID, s178);
        CldNvStatistics.StatisItem s179 = new CldNvStatistics.StatisItem();
        s179.id = eNavi_ZoomOutValue;
        s179.ID = "eNavi_ZoomOutValue";
        s179.value = "缩小";
        mStatis.put(s179.ID, s179);
        CldNvStatistics.StatisItem s180 = new CldNvStatistics.StatisItem();
        s180.id = eNavi_SettingValue;
        s180.ID = "eNavi_SettingValue";
        s180.value = "设置";
        mStatis.put(s180.ID, s180);
        CldNvStatistics.StatisItem s181 = new CldNvStatistics.StatisItem();
        s181.id = eNavi_RoadConditionValue;
        s181.ID = "eNavi_RoadConditionValue";
        s181.value = "偏好";
        mStatis.put(s181.ID, s181);
        CldNvStatistics.StatisItem s182 = new CldNvStatistics.StatisItem();
        s182.id = eNavi_BroadcastValue;
        s182.ID = "eNavi_BroadcastValue";
        s182.value = "路况播报";
        mStatis.put(s182.ID, s182);
        CldNvStatistics.StatisItem s183 = new CldNvStatistics.StatisItem();
        s183.id = eNavi_CameraValue;
        s183.ID = "eNavi_CameraValue";
        s183.value = "电子眼播报";
        mStatis.put(s183.ID, s183);
        CldNvStatistics.StatisItem s184 = new CldNvStatistics.StatisItem();
        s184.id = eNavi_MapRenderModeValue;
        s184.ID = "eNavi_MapRenderModeValue";
        s184.value = "白天黑夜";
        mStatis.put(s184.ID, s184);
        CldNvStatistics.StatisItem s185 = new CldNvStatistics.StatisItem();
        s185.id = eNavi_WholeRoadValue;
        s185.ID = "eNavi_WholeRoadValue";
        s185.value = "全程";
        mStatis.put(s185.ID, s185);
        CldNvStatistics.StatisItem s186 = new CldNvStatistics.StatisItem();
        s186.id = eNavi_AddPassPosValue;
        s186.ID = "eNavi_AddPassPosValue";
        s186.value = "经由地";
        mStatis.put(s186.ID, s186);
        CldNvStatistics.StatisItem s187 = new CldNvStatistics.StatisItem();
        s187.id = eNavi_RoadScaleValue;
        s187.ID = "eNavi_RoadScaleValue";
        s187.value = "标尺";
        mStatis.put(s187.ID, s187);
        CldNvStatistics.StatisItem s188 = new CldNvStatistics.StatisItem();
        s188.id = eNavi_RoadListValue;
        s188.ID = "eNavi_RoadListValue";
        s188.value = "路况列表";
        mStatis.put(s188.ID, s188);
        CldNvStatistics.StatisItem s189 = new CldNvStatistics.StatisItem();
        s189.id = eNavi_KfreindIconValue;
        s189.ID = "eNavi_KfreindIconValue";
        s189.value = "K友图标";
        mStatis.put(s189.ID, s189);
        CldNvStatistics.StatisItem s190 = new CldNvStatistics.StatisItem();
        s190.id = eNavi_RoadIconValue;
        s190.ID = "eNavi_RoadIconValue";
        s190.value = "路况图标";
        mStatis.put(s190.ID, s190);
        CldNvStatistics.StatisItem s191 = new CldNvStatistics.StatisItem();
        s191.id = eNavi_HideJVValue;
        s191.ID = "eNavi_HideJVValue";
        s191.value = "隐藏JV";
        mStatis.put(s191.ID, s191);
        // Some eAct_* display texts begin with a space, and TCAgent receives them exactly as
        // written.
        CldNvStatistics.StatisItem s192 = new CldNvStatistics.StatisItem();
        s192.id = eAct_Banner;
        s192.ID = "eAct_Banner";
        s192.value = " 活动banner(活动专区)";
        mStatis.put(s192.ID, s192);
        CldNvStatistics.StatisItem s193 = new CldNvStatistics.StatisItem();
        s193.id = eAct_Navi_End;
        s193.ID = "eAct_Navi_End";
        s193.value = " 导航结束页按钮";
        mStatis.put(s193.ID, s193);
        CldNvStatistics.StatisItem s194 = new CldNvStatistics.StatisItem();
        s194.id = eAct_HistoryBtn;
        s194.ID = "eAct_HistoryBtn";
        s194.value = "活动首页查看中奖记录按钮";
        mStatis.put(s194.ID, s194);
        CldNvStatistics.StatisItem s195 = new CldNvStatistics.StatisItem();
        s195.id = eAct_PushClick;
        s195.ID = "eAct_PushClick";
        s195.value = "push(从系统通知栏点击)";
        mStatis.put(s195.ID, s195);
        CldNvStatistics.StatisItem s196 = new CldNvStatistics.StatisItem();
        s196.id = eAct_MsgBoxClick;
        s196.ID = "eAct_MsgBoxClick";
        s196.value = "消息盒子（从我的消息点击）";
        mStatis.put(s196.ID, s196);
        CldNvStatistics.StatisItem s197 = new CldNvStatistics.StatisItem();
        s197.id = eAct_IndexPage;
        s197.ID = "eAct_IndexPage";
        s197.value = "活动首页";
        mStatis.put(s197.ID, s197);
        CldNvStatistics.StatisItem s198 = new CldNvStatistics.StatisItem();
        s198.id = eAct_HistoryFloat;
        s198.ID = "eAct_HistoryFloat";
        s198.value = "查看中奖记录浮层";
        mStatis.put(s198.ID, s198);
        CldNvStatistics.StatisItem s199 = new CldNvStatistics.StatisItem();
        s199.id = eAct_NearBanner;
        s199.ID = "eAct_NearBanner";
        s199.value = "附近banner";
        mStatis.put(s199.ID, s199);
        CldNvStatistics.StatisItem s200 = new CldNvStatistics.StatisItem();
        s200.id = eAct_HomeTips;
        s200.ID = "eAct_HomeTips";
        s200.value = "首页便利贴";
        mStatis.put(s200.ID, s200);
        CldNvStatistics.StatisItem s201 = new CldNvStatistics.StatisItem();
        s201.id = eAct_LotteryBanner;
        s201.ID = "eAct_LotteryBanner";
        s201.value = "banner";
        mStatis.put(s201.ID, s201);
        CldNvStatistics.StatisItem s202 = new CldNvStatistics.StatisItem();
        s202.id = eAct_LotteryNaviEnd;
        s202.ID = "eAct_LotteryNaviEnd";
        s202.value = "导航结束页按钮";
        mStatis.put(s202.ID, s202);
        CldNvStatistics.StatisItem s203 = new CldNvStatistics.StatisItem();
        s203.id = eAct_LotteryPush;
        s203.ID = "eAct_LotteryPush";
        s203.value = "Push";
        mStatis.put(s203.ID, s203);
        CldNvStatistics.StatisItem s204 = new CldNvStatistics.StatisItem();
        s204.id = eAct_LotteryMsgBox;
        s204.ID = "eAct_LotteryMsgBox";
        s204.value = "消息盒子";
        mStatis.put(s204.ID, s204);
        CldNvStatistics.StatisItem s205 = new CldNvStatistics.StatisItem();
        s205.id = eAct_LotteryShare;
        s205.ID = "eAct_LotteryShare";
        s205.value = "用户分享";
        mStatis.put(s205.ID, s205);
        CldNvStatistics.StatisItem s206 = new CldNvStatistics.StatisItem();
        s206.id = eAct_LotteryNearBanner;
        s206.ID = "eAct_LotteryNearBanner";
        s206.value = "附近banner";
        mStatis.put(s206.ID, s206);
        CldNvStatistics.StatisItem s207 = new CldNvStatistics.StatisItem();
        s207.id = eAct_LotteryTips;
        s207.ID = "eAct_LotteryTips";
        s207.value = "便利贴";
        mStatis.put(s207.ID, s207);
        CldNvStatistics.StatisItem s208 = new CldNvStatistics.StatisItem();
        s208.id = eAct_ShareIndex;
        s208.ID = "eAct_ShareIndex";
        s208.value = "活动首页分享按钮";
        mStatis.put(s208.ID, s208);
        CldNvStatistics.StatisItem s209 = new CldNvStatistics.StatisItem();
        s209.id = eAct_SharePrize;
        s209.ID = "eAct_SharePrize";
        s209.value = "中奖页面分享按钮";
        mStatis.put(s209.ID, s209);
        CldNvStatistics.StatisItem s210 = new CldNvStatistics.StatisItem();
        s210.id = eAct_ShareHistory;
        s210.ID = "eAct_ShareHistory";
        s210.value = "中奖记录浮层按钮";
        mStatis.put(s210.ID, s210);
        CldNvStatistics.StatisItem s211 = new CldNvStatistics.StatisItem();
        s211.id = eAct_ShareClint;
        s211.ID = "eAct_ShareClint";
        s211.value = "客户端顶栏分享入口";
        mStatis.put(s211.ID, s211);
        CldNvStatistics.StatisItem s212 = new CldNvStatistics.StatisItem();
        s212.id = eAct_BtnHomeShare;
        s212.ID = "eAct_BtnHomeShare";
        s212.value = "活动首页分享";
        mStatis.put(s212.ID, s212);
        CldNvStatistics.StatisItem s213 = new CldNvStatistics.StatisItem();
        s213.id = eAct_BtnAllotShare;
        s213.ID = "eAct_BtnAllotShare";
        s213.value = "奖品分配页分享";
        mStatis.put(s213.ID, s213);
        CldNvStatistics.StatisItem s214 = new CldNvStatistics.StatisItem();
        s214.id = eAct_BtnWinShare;
        s214.ID = "eAct_BtnWinShare";
        s214.value = "中奖成功页分享";
        mStatis.put(s214.ID, s214);
        CldNvStatistics.StatisItem s215 = new CldNvStatistics.StatisItem();
        s215.id = eAct_BtnPartIn;
        s215.ID = "eAct_BtnPartIn";
        s215.value = "活动首页参与活动";
        mStatis.put(s215.ID, s215);
        CldNvStatistics.StatisItem s216 = new CldNvStatistics.StatisItem();
        s216.id = eAct_BtnGetPrize;
        s216.ID = "eAct_BtnGetPrize";
        s216.value = "领取奖品按钮";
        mStatis.put(s216.ID, s216);
        CldNvStatistics.StatisItem s217 = new CldNvStatistics.StatisItem();
        s217.id = eAct_BtnActivePrize;
        s217.ID = "eAct_BtnActivePrize";
        s217.value = "激活奖品按钮";
        mStatis.put(s217.ID, s217);
        CldNvStatistics.StatisItem s218 = new CldNvStatistics.StatisItem();
        s218.id = eAct_PageInputNO;
        s218.ID = "eAct_PageInputNO";
        s218.value = "输入手机号页";
        mStatis.put(s218.ID, s218);
        CldNvStatistics.StatisItem s219 = new CldNvStatistics.StatisItem();
        s219.id = eAct_PageAllotPrize;
        s219.ID = "eAct_PageAllotPrize";
        s219.value = "奖品分配页";
        mStatis.put(s219.ID, s219);
        CldNvStatistics.StatisItem s220 = new CldNvStatistics.StatisItem();
        s220.id = eAct_PageGetPrize;
        s220.ID = "eAct_PageGetPrize";
        s220.value = "领奖成功页";
        mStatis.put(s220.ID, s220);
        // Map-mode, report-mode and way-search labels, 5401 to 5434.
        CldNvStatistics.StatisItem s221 = new CldNvStatistics.StatisItem();
        s221.id = eNavi_Map_M_Nor2D;
        s221.ID = "eNavi_Map_M_Nor2D";
        s221.value = "地图正北";
        mStatis.put(s221.ID, s221);
        CldNvStatistics.StatisItem s222 = new CldNvStatistics.StatisItem();
        s222.id = eNavi_Map_M_2D;
        s222.ID = "eNavi_Map_M_2D";
        s222.value = "车头朝前";
        mStatis.put(s222.ID, s222);
        CldNvStatistics.StatisItem s223 = new CldNvStatistics.StatisItem();
        s223.id = eNavi_Map_M_3D;
        s223.ID = "eNavi_Map_M_3D";
        s223.value = "3D视角";
        mStatis.put(s223.ID, s223);
        CldNvStatistics.StatisItem s224 = new CldNvStatistics.StatisItem();
        s224.id = eNavi_Report_M_Concise;
        s224.ID = "eNavi_Report_M_Concise";
        s224.value = "简洁";
        mStatis.put(s224.ID, s224);
        CldNvStatistics.StatisItem s225 = new CldNvStatistics.StatisItem();
        s225.id = eNavi_Report_M_Detail;
        s225.ID = "eNavi_Report_M_Detail";
        s225.value = "详细";
        mStatis.put(s225.ID, s225);
        CldNvStatistics.StatisItem s226 = new CldNvStatistics.StatisItem();
        s226.id = eNavi_Report_M_Mute;
        s226.ID = "eNavi_Report_M_Mute";
        s226.value = "静音";
        mStatis.put(s226.ID, s226);
        CldNvStatistics.StatisItem s227 = new CldNvStatistics.StatisItem();
        s227.id = eNavi_WS_GAS;
        s227.ID = "eNavi_WS_GAS";
        s227.value = "加油站";
        mStatis.put(s227.ID, s227);
        CldNvStatistics.StatisItem s228 = new CldNvStatistics.StatisItem();
        s228.id = eNavi_WS_Toilet;
        s228.ID = "eNavi_WS_Toilet";
        s228.value = "厕所";
        mStatis.put(s228.ID, s228);
        CldNvStatistics.StatisItem s229 = new CldNvStatistics.StatisItem();
        s229.id = eNavi_WS_ATM;
        s229.ID = "eNavi_WS_ATM";
        s229.value = "ATM";
        mStatis.put(s229.ID, s229);
        CldNvStatistics.StatisItem s230 = new CldNvStatistics.StatisItem();
        s230.id = eNavi_WS_More;
        s230.ID = "eNavi_WS_More";
        s230.value = "更多";
        mStatis.put(s230.ID, s230);
        CldNvStatistics.StatisItem s231 = new CldNvStatistics.StatisItem();
        s231.id = eNavi_WS_Park;
        s231.ID = "eNavi_WS_Park";
        s231.value = "停车场";
        mStatis.put(s231.ID, s231);
        CldNvStatistics.StatisItem s232 = new CldNvStatistics.StatisItem();
        s232.id = eNavi_WS_Food;
        s232.ID = "eNavi_WS_Food";
        s232.value = "美食";
        mStatis.put(s232.ID, s232);
        CldNvStatistics.StatisItem s233 = new CldNvStatistics.StatisItem();
        s233.id = eNavi_WS_Hotel;
        s233.ID = "eNavi_WS_Hotel";
        s233.value = "酒店";
        mStatis.put(s233.ID, s233);
        CldNvStatistics.StatisItem s234 = new CldNvStatistics.StatisItem();
        s234.id = eNavi_WS_Scenic;
        s234.ID = "eNavi_WS_Scenic";
        s234.value = "景点";
        mStatis.put(s234.ID, s234);
        CldNvStatistics.StatisItem s235 = new CldNvStatistics.StatisItem();
        s235.id = eNavi_WS_Repair;
        s235.ID = "eNavi_WS_Repair";
        s235.value = "维修站";
        mStatis.put(s235.ID, s235);
        CldNvStatistics.StatisItem s236 = new CldNvStatistics.StatisItem();
        s236.id = eNavi_WS_vehicle_Repair;
        s236.ID = "eNavi_WS_vehicle_Repair";
        s236.value = "汽车维修";
        mStatis.put(s236.ID, s236);
        CldNvStatistics.StatisItem s237 = new CldNvStatistics.StatisItem();
        s237.id = eNavi_WS_Distribut_Station;
        s237.ID = "eNavi_WS_Distribut_Station";
        s237.value = "配货站";
        mStatis.put(s237.ID, s237);
        CldNvStatistics.StatisItem s238 = new CldNvStatistics.StatisItem();
        s238.id = eNavi_WS_Filling_Station;
        s238.ID = "eNavi_WS_Filling_Station";
        s238.value = "加气站";
        mStatis.put(s238.ID, s238);
        CldNvStatistics.StatisItem s239 = new CldNvStatistics.StatisItem();
        s239.id = eNavi_WS_Wheel_Fix;
        s239.ID = "eNavi_WS_Wheel_Fix";
        s239.value = "轮胎维修";
        mStatis.put(s239.ID, s239);
        CldNvStatistics.StatisItem s240 = new CldNvStatistics.StatisItem();
        s240.id = eNavi_WS_Check;
        s240.ID = "eNavi_WS_Check";
        s240.value = "超限检查站";
        mStatis.put(s240.ID, s240);
        CldNvStatistics.StatisItem s241 = new CldNvStatistics.StatisItem();
        s241.id = eSearchPOI_MapScriptValue;
        s241.ID = "eSearchPOI_MapScriptValue";
        s241.value = "地图标签";
        mStatis.put(s241.ID, s241);
        CldNvStatistics.StatisItem s242 = new CldNvStatistics.StatisItem();
        s242.id = eSearchPOI_ListScriptValue;
        s242.ID = "eSearchPOI_ListScriptValue";
        s242.value = "列表标签";
        mStatis.put(s242.ID, s242);
        CldNvStatistics.StatisItem s243 = new CldNvStatistics.StatisItem();
        s243.id = eSearchPOI_NaviValue;
        s243.ID = "eSearchPOI_NaviValue";
        s243.value = "导航";
        mStatis.put(s243.ID, s243);
        CldNvStatistics.StatisItem s244 = new CldNvStatistics.StatisItem();
        s244.id = eSearchEnter_HomePage;
        s244.ID = "eSearchEnter_HomePage";
        s244.value = "主页";
        mStatis.put(s244.ID, s244);
        CldNvStatistics.StatisItem s245 = new CldNvStatistics.StatisItem();
        s245.id = eSearchEnter_Navi;
        s245.ID = "eSearchEnter_Navi";
        s245.value = "导航";
        mStatis.put(s245.ID, s245);
        CldNvStatistics.StatisItem s246 = new CldNvStatistics.StatisItem();
        s246.id = eSearchEnter_NearBy;
        s246.ID = "eSearchEnter_NearBy";
        s246.value = "搜附近";
        mStatis.put(s246.ID, s246);
        CldNvStatistics.StatisItem s247 = new CldNvStatistics.StatisItem();
        s247.id = eKUShare_LongPress;
        s247.ID = "eKUShare_LongPress";
        s247.value = "地图长按";
        mStatis.put(s247.ID, s247);
        CldNvStatistics.StatisItem s248 = new CldNvStatistics.StatisItem();
        s248.id = eKUShare_POIDetail;
        s248.ID = "eKUShare_POIDetail";
        s248.value = "POI详情";
        mStatis.put(s248.ID, s248);
        CldNvStatistics.StatisItem s249 = new CldNvStatistics.StatisItem();
        s249.id = eKUShare_SearchResult;
        s249.ID = "eKUShare_SearchResult";
        s249.value = "搜索结果";
        mStatis.put(s249.ID, s249);
        CldNvStatistics.StatisItem s250 = new CldNvStatistics.StatisItem();
        s250.id = eKUShare_Click;
        s250.ID = "eKUShare_Click";
        s250.value = "单击地图";
        mStatis.put(s250.ID, s250);
        CldNvStatistics.StatisItem s251 = new CldNvStatistics.StatisItem();
        s251.id = eKUShare_MyLocation;
        s251.ID = "eKUShare_MyLocation";
        s251.value = "我的位置";
        mStatis.put(s251.ID, s251);
        CldNvStatistics.StatisItem s252 = new CldNvStatistics.StatisItem();
        s252.id = eSearchResult_NaviWay_Car;
        s252.ID = "eSearchResult_NaviWay_Car";
        s252.value = "驾车";
        mStatis.put(s252.ID, s252);
        CldNvStatistics.StatisItem s253 = new CldNvStatistics.StatisItem();
        s253.id = eSearchResult_NaviWay_Bus;
        s253.ID = "eSearchResult_NaviWay_Bus";
        s253.value = "公交";
        mStatis.put(s253.ID, s253);
        CldNvStatistics.StatisItem s254 = new CldNvStatistics.StatisItem();
        s254.id = eSearchResult_NaviWay_Walk;
        s254.ID = "eSearchResult_NaviWay_Walk";
        s254.value = "步行";
        mStatis.put(s254.ID, s254);
        CldNvStatistics.StatisItem s255 = new CldNvStatistics.StatisItem();
        s255.id = eCarServer_Akeycall;
        s255.ID = "eCarServer_Akeycall";
        s255.value = "一键通";
        mStatis.put(s255.ID, s255);
        CldNvStatistics.StatisItem s256 = new CldNvStatistics.StatisItem();
        s256.id = eCarServer_Query_Violation;
        s256.ID = "eCarServer_Query_Violation";
        s256.value = "违章查询";
        mStatis.put(s256.ID, s256);
        CldNvStatistics.StatisItem s257 = new CldNvStatistics.StatisItem();
        s257.id = eCarServer_Autoinsurance;
        s257.ID = "eCarServer_Autoinsurance";
        s257.value = "车险计算";
        mStatis.put(s257.ID, s257);
        CldNvStatistics.StatisItem s258 = new CldNvStatistics.StatisItem();
        s258.id = eCarServer_Priceevaluation;
        s258.ID = "eCarServer_Priceevaluation";
        s258.value = "车价评估";
        mStatis.put(s258.ID, s258);
        CldNvStatistics.StatisItem s259 = new CldNvStatistics.StatisItem();
        s259.id = eCarServer_Wireless;
        s259.ID = "eCarServer_Wireless";
        s259.value = "无线热联";
        mStatis.put(s259.ID, s259);
        CldNvStatistics.StatisItem s260 = new CldNvStatistics.StatisItem();
        s260.id = eCarServer_Bluetooth;
        s260.ID = "eCarServer_Bluetooth";
        s260.value = "蓝牙互联";
        mStatis.put(s260.ID, s260);
        CldNvStatistics.StatisItem s261 = new CldNvStatistics.StatisItem();
        s261.id = eCarServer_Pioneer;
        s261.ID = "eCarServer_Pioneer";
        s261.value = "导航基座";
        mStatis.put(s261.ID, s261);
        CldNvStatistics.StatisItem s262 = new CldNvStatistics.StatisItem();
        s262.id = eCarServer_Station;
        s262.ID = "eCarServer_Station";
        s262.value = "配货站";
        mStatis.put(s262.ID, s262);
        CldNvStatistics.StatisItem s263 = new CldNvStatistics.StatisItem();
        s263.id = eCarServer_Repair;
        s263.ID = "eCarServer_Repair";
        s263.value = "汽车维修";
        mStatis.put(s263.ID, s263);
        CldNvStatistics.StatisItem s264 = new CldNvStatistics.StatisItem();
        s264.id = eCarServer_Gas;
        s264.ID = "eCarServer_Gas";
        s264.value = "加气站";
        mStatis.put(s264.ID, s264);
        CldNvStatistics.StatisItem s265 = new CldNvStatistics.StatisItem();
        s265.id = eCarServer_Wheel;
        s265.ID = "eCarServer_Wheel";
        s265.value = "轮胎维修";
        mStatis.put(s265.ID, s265);
        CldNvStatistics.StatisItem s266 = new CldNvStatistics.StatisItem();
        s266.id = eCarServer_Check;
        s266.ID = "eCarServer_Check";
        s266.value = "超限检查站";
        mStatis.put(s266.ID, s266);
        CldNvStatistics.StatisItem s267 = new CldNvStatistics.StatisItem();
        s267.id = eToolBox_Offmap;
        s267.ID = "eToolBox_Offmap";
        s267.value = "离线地图";
        mStatis.put(s267.ID, s267);
        CldNvStatistics.StatisItem s268 = new CldNvStatistics.StatisItem();
        s268.id = eToolBox_OffenAddress;
        s268.ID = "eToolBox_OffenAddress";
        s268.value = "常用地点";
        mStatis.put(s268.ID, s268);
        CldNvStatistics.StatisItem s269 = new CldNvStatistics.StatisItem();
        s269.id = eToolBox_Collect;
        s269.ID = "eToolBox_Collect";
        s269.value = "收藏夹";
        mStatis.put(s269.ID, s269);
        CldNvStatistics.StatisItem s270 = new CldNvStatistics.StatisItem();
        s270.id = eToolBox_Qr;
        s270.ID = "eToolBox_Qr";
        s270.value = "扫一扫";
        mStatis.put(s270.ID, s270);
        CldNvStatistics.StatisItem s271 = new CldNvStatistics.StatisItem();
        s271.id = eToolBox_Subway;
        s271.ID = "eToolBox_Subway";
        s271.value = "地铁图";
        mStatis.put(s271.ID, s271);
        CldNvStatistics.StatisItem s272 = new CldNvStatistics.StatisItem();
        s272.id = eToolBox_Carparam;
        s272.ID = "eToolBox_Carparam";
        s272.value = "货车参数";
        mStatis.put(s272.ID, s272);
        CldNvStatistics.StatisItem s273 = new CldNvStatistics.StatisItem();
        s273.id = eToolBox_Checkcar;
        s273.ID = "eToolBox_Checkcar";
        s273.value = "授权查车";
        mStatis.put(s273.ID, s273);
        // Last group: the eNavi_Limit and eNavi_RP_Weight labels, 5801 to 5904. A new constant
        // needs a matching item in this table, or onEvent will not find its name.
        CldNvStatistics.StatisItem s274 = new CldNvStatistics.StatisItem();
        s274.id = eNavi_Limit_Parm_Set;
        s274.ID = "eNavi_Limit_Parm_Set";
        s274.value = "货车参数设置忽略限行";
        mStatis.put(s274.ID, s274);
        CldNvStatistics.StatisItem s275 = new CldNvStatistics.StatisItem();
        s275.id = eNavi_Limit_Parm_NoSet;
        s275.ID = "eNavi_Limit_Parm_NoSet";
        s275.value = "货车参数设置不忽略限行";
        mStatis.put(s275.ID, s275);
        CldNvStatistics.StatisItem s276 = new CldNvStatistics.StatisItem();
        s276.id = eNavi_Limit_Result_Set;
        s276.ID = "eNavi_Limit_Result_Set";
        s276.value = "结果参数设置忽略限行";
        mStatis.put(s276.ID, s276);
        CldNvStatistics.StatisItem s277 = new CldNvStatistics.StatisItem();
        s277.id = eNavi_Limit_Result_NoSet;
        s277.ID = "eNavi_Limit_Result_NoSet";
        s277.value = "结果参数设置不忽略限行";
        mStatis.put(s277.ID, s277);
        CldNvStatistics.StatisItem s278 = new CldNvStatistics.StatisItem();
        s278.id = eNavi_Limit_Navi_Set;
        s278.ID = "eNavi_Limit_Navi_Set";
        s278.value = "导航中设置忽略限行";
        mStatis.put(s278.ID, s278);
        CldNvStatistics.StatisItem s279 = new CldNvStatistics.StatisItem();
        s279.id = eNavi_Limit_Navi_NoSet;
        s279.ID = "eNavi_Limit_Navi_NoSet";
        s279.value = "导航中设置不忽略限行";
        mStatis.put(s279.ID, s279);
        CldNvStatistics.StatisItem s280 = new CldNvStatistics.StatisItem();
        s280.id = eNavi_RP_Weight_Parm_Set;
        s280.ID = "eNavi_RP_Weight_Parm_Set";
        s280.value = "路线规划货车参数设置重量参与";
        mStatis.put(s280.ID, s280);
        CldNvStatistics.StatisItem s281 = new CldNvStatistics.StatisItem();
        s281.id = eNavi_RP_Weight_Parm_NoSet;
        s281.ID = "eNavi_RP_Weight_Parm_NoSet";
        s281.value = "路线规划货车参数设置重量不参与";
        mStatis.put(s281.ID, s281);
        CldNvStatistics.StatisItem s282 = new CldNvStatistics.StatisItem();
        s282.id = eNavi_RP_Weight_Result_Set;
        s282.ID = "eNavi_RP_Weight_Result_Set";
        s282.value = "路线规划结果参数设置重量参与";
        mStatis.put(s282.ID, s282);
        CldNvStatistics.StatisItem s283 = new CldNvStatistics.StatisItem();
        s283.id = eNavi_RP_Weight_Result_NoSet;
        s283.ID = "eNavi_RP_Weight_Result_NoSet";
        s283.value = "路线规划结果参数设置重量不参与";
        mStatis.put(s283.ID, s283);
    }
}
