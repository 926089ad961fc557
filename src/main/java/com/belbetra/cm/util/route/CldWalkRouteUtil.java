/*
 * Plans walking routes and turns the guidance engine's route-detail items into display beans for a
 * walking route list. calWalkRoute builds a walking plan request and passes it to CldRoute. The
 * request's listener records timing and network-flow statistics, then forwards start, success and
 * failure to the static callbacks here, which notify the current mode widget by message. The
 * static isRoutePlaning flag is shared by calWalkRoute, cancelPlan and onRoutePlanSucess. After a
 * plan, getWalkInfoList reads the detail items from CldGuide and fills each bean through private
 * helpers that read an item and its successor. The remaining helpers give distance-based walking
 * advice, a calorie estimate, a direction label and positions taken from a stored WalkHistoryBean
 * row.
 */
package com.belbetra.cm.util.route;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldWalkRouteUtil {

    /**
     * The flag is static, so every plan started through this class shares it, including a second
     * calWalkRoute issued before the first finishes.
     */
    private static boolean isRoutePlaning = false;

    public static void calWalkRoute(final HPRPPosition mStarted,
            final HPRPPosition mDestination) {
        // The flag gates the 2022 message in onRoutePlanSucess. It is set only when a plan starts,
        // and only cancelPlan or a completed success clear it.
        if (mStarted == null || mDestination == null) {
            // If either endpoint is missing, the call logs and returns before any listener is
            // registered, leaving the flag untouched.
            CldLog.i("cldlog cp---", "calWalkRoute mStarted or mDes is null");
            return;
        }
        // The listener below also captures this request object, and its failure callback reads
        // errInfo from it.
        final RoutePlanParam routePlanParam = new RoutePlanParam();
        routePlanParam.destination = mDestination;
        routePlanParam.planMode = 32;

        routePlanParam.planNetMode = 3;
        routePlanParam.isRecoverLastRoute = true;
        routePlanParam.start = mStarted;
        routePlanParam.planOption = 0;
        // The network check runs after the request is built but before any logging or statistics.
        // Without a connection, the progress indicator is dismissed, a short toast is shown and no
        // plan starts, so isRoutePlaning keeps its previous value.
        if (!CldPhoneNet.isNetConnected()) {
            CldProgress.cancelProgress();
            Toast.makeText(CldNvBaseEnv.getAppContext(), CldNaviUtil.getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
            return;
        }
        CldLog.i("cldlog cp---", " mStarted.name=" + mStarted.uiName + ";start.x="
                + mStarted.getPoint().x + ";start.y=" + mStarted.getPoint().y);

        CldLog.i("cldlog cp---", " mDestination.name=" + mDestination.uiName + ";start.x="
                + mDestination.getPoint().x + ";start.y=" + mDestination.getPoint().y);

        CldStatisticUtils.startNaviInit();

        // The flag is raised before planRoute, so a success callback delivered during or after
        // that call sees it set.
        isRoutePlaning = true;
        CldRoute.planRoute(routePlanParam, new IRoutePlanListener() {
            // onRoutePlanStart fills these baselines and onRoutePlanSucess subtracts them. Each
            // listener instance holds its own pair.
            private long mStartPlanMs = 0;

            private long mStartPlanFl = 0;

            @Override
            public void onRoutePlanSucess() {
                // Elapsed plan time and flow are each the difference from the start baselines,
                // narrowed to int. For example, a start at 1,000 ms and a success at 1,850 ms
                // store 850.
                CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);
                CldNvStatistics.mRoute.Flow = (int) (CldStatistics.getInstanc()
                        .GetNet50Flow(10000, 10100) - mStartPlanFl);
                CldNvStatistics.onEvent("eRouteClock_Event",
                        CldNvStatistics.mRoute.Time + "");
                // The statistics are written before delegating, so the shared success handler runs
                // after mRoute is filled.
                CldWalkRouteUtil.onRoutePlanSucess();
            }

            @Override
            public void onRoutePlanStart() {
                mStartPlanMs = System.currentTimeMillis();
                mStartPlanFl = CldStatistics.getInstanc().GetNet50Flow(10000, 10100);

                // Server time stamps the plan, while the local baselines above measure its
                // duration.
                CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI.getSvrTime();
                CldWalkRouteUtil.onRoutePlanStart();
            }

            @Override
            public void onRoutePlanFail(int errorCode) {
                // errInfo comes from the same request object given to planRoute, and its ret code
                // is logged beside errorCode. The failure message to the UI is sent before the
                // statistics events.
                HPRPErrorInfo errInfo = routePlanParam.errInfo;
                CldWalkRouteUtil.onRoutePlanFail(errorCode);
                CldNvStatistics.onEvent("eR1Route_Event", "err:" + errorCode + "("
                        + errInfo.ret + ")");
                CldNvStatistics.onEvent("eRouteError_Event", errInfo.ret + "");
            }

            // Cancellation does nothing here and leaves the flag as it is.
            @Override
            public void onRoutePlanCancle() {

            }
        });

    }

    public static void cancelPlan() {
        // The flag is cleared first and unconditionally, even when no plan is running. The engine
        // cancel is issued only when CldRoute reports a plan in progress.
        isRoutePlaning = false;
        if (CldRoute.isPlanningRoute()) {
            CldRoute.cancleRoutePlan();
        }
    }

    /**
     * Returns one bean per non-null detail item. With isOrderByShort true, items are read from
     * index 0 upward; otherwise from the last index down, so num 3 reads 2, 1, 0. Only the first
     * bean added gets the start description, which always comes from item 0. The distance, name
     * and turn helpers receive the item index, not the loop position.
     */
    public static List<CldWalkRDBean> getWalkInfoList(Context context, boolean isOrderByShort) {
        ArrayList<CldWalkRDBean> walkBeanList = new ArrayList<CldWalkRDBean>();
        int num = CldGuide.getNumOfRouteDetailItem();
        for (int i = 0; i < num; i++) {
            int item;
            if (isOrderByShort) {
                item = i;
            } else {
                item = num - i - 1;
            }
            HPGDRDInfo info = CldGuide.getRouteDetailItem(item);
            // Null items are skipped, so the list can be shorter than num.
            if (info != null) {
                CldWalkRDBean walkRD = new CldWalkRDBean(info);

                if (i == 0) {
                    String mStartedRoadName = getRDStartedRoadName(context);
                    walkRD.setStartedInfo(mStartedRoadName);
                }

                // An icon type that getWalkImgID does not list is stored as 0.
                int icon_res = getWalkImgID(info.eIconType);
                walkRD.setIconType(icon_res);

                // 计算距离
                String distance = getRDItemRoadDistatce(context, num, item);
                walkRD.setDistance(distance);
                // 名称
                String name = getRDItemRoadName(context, num, item);
                walkRD.setItemContent(name);

                String turn = getRDItemRoadTurn(context, num, item);
                walkRD.setTurnContent(turn);

                walkBeanList.add(walkRD);
            }
        }

        return walkBeanList;
    }

    /**
     * 获取起点描述
     */
    private static String getRDStartedRoadName(Context context) {
        // 显示起点名称
        String sName = "";
        HFModeWidget hfWidget = HFModesManager.getCurrentMode();
        // Returns an empty string when no mode widget is current or context is null.
        if (hfWidget == null || context == null) {
            return sName;
        }
        HPSysEnv mHpSysEnv = hfWidget.getSysEnv();
        HPCommonAPI commonAPI = mHpSysEnv.getCommonAPI();
        StringBuilder startBuilder = new StringBuilder();
        HPGDRDInfo curRDItem = new HPGDRDInfo();

        // The freshly built item is replaced by item 0. Text is appended only when its icon type
        // is 2, so any other type yields an empty string. An empty name falls back to the
        // my-location label; otherwise the road number is joined with the name.
        curRDItem = CldGuide.getRouteDetailItem(0);
        if (curRDItem.eIconType == 2) {
            if (TextUtils.isEmpty(curRDItem.uiName)) {
                startBuilder.append(CldNaviUtil
                        .getString(R.string.mode_m1_label_lbl_mylocation));
            } else {
                startBuilder.append(commonAPI.roadNoAppendName(curRDItem.uiRoadNo,
                        curRDItem.uiName));
            }
        }
        sName = startBuilder.toString();
        return sName;
    }

    /**
     * 转弯图标
     *
     * @return int 图标ID，未知类型为0
     */
    public static int getWalkImgID(int itemType) {
        // Unlisted types, such as 10, anything above 19 or anything below -1, leave img at 0.
        int img = 0;
        switch (itemType) {
            case -1:
                img = 42860;
                break;
            case 0:
                img = 14280;
                break;
            case 1:
                img = 14270;
                break;
            case 2:
                img = 14260;
                break;
            case 3:
                img = 14290;
                break;
            case 4:
                img = 14310;
                break;
            case 5:
                img = 14350;
                break;
            case 6:
                img = 14330;
                break;
            case 7:
                img = 14320;
                break;
            case 8:
                img = 14340;
                break;
            case 9:
                img = 14300;
                break;
            case 11:
                img = 14380;
                break;
            case 12:
                img = 14360;
                break;
            case 13:
                img = 14370;
                break;
            case 14:
                img = 14400;
                break;
            case 15:
                img = 14410;
                break;
            case 16:
                img = 14390;
                break;
            case 17:
                img = 14420;
                break;
            case 18:
                img = 14430;
                break;
            case 19:
                img = 14440;
                break;
            default:
                break;
        }
        return img;
    }

    /**
     * 路线道路名称
     *
     * @return String 符合显示原则的道路名称
     */
    private static String getRDItemRoadName(Context context, int numOfItem,
            int itemIndex) {

        // 显示道路名称
        String itemName = "";

        HFModeWidget hfWidget = HFModesManager.getCurrentMode();
        if (hfWidget == null || context == null) {
            return itemName;
        }
        HPSysEnv mHpSysEnv = hfWidget.getSysEnv();
        HPCommonAPI commonAPI = mHpSysEnv.getCommonAPI();

        HPGDRDInfo curRDItem = new HPGDRDInfo();

        StringBuilder nameBuilder = new StringBuilder();
        // Each item except the last is named by its icon type. Types 17, 18 and 19 use fixed
        // resource strings, and type 2 leaves the name empty. Other types use the road number
        // joined with the name, or a fixed fallback literal when the name is empty.
        if (itemIndex < numOfItem - 1) {
            CldGuide.getRouteDetailItem(itemIndex + 1);
            curRDItem = CldGuide.getRouteDetailItem(itemIndex);
            if (curRDItem.eIconType == 17) {
                nameBuilder.append(context.getString(R.string.walk_rodeinfo_footbridge));
            } else if (curRDItem.eIconType == 18) {
                nameBuilder.append(context.getString(R.string.walk_rodeinfo_crossing));
            } else if (curRDItem.eIconType == 19) {
                nameBuilder.append(context.getString(R.string.walk_rodeinfo_underground_passage));
            } else if (curRDItem.eIconType != 2) {
                if (TextUtils.isEmpty(curRDItem.uiName)) {
                    nameBuilder.append("岔路口");
                } else {
                    nameBuilder.append(commonAPI.roadNoAppendName(curRDItem.uiRoadNo,
                            curRDItem.uiName));
                }
            }

        } else {

            // The last item describes the end point. An empty name gives a fixed fallback literal.
            // A name of 19 or more characters keeps the full joined text and has "..." appended
            // rather than being cut.
            curRDItem = CldGuide.getRouteDetailItem(itemIndex);
            if (TextUtils.isEmpty(curRDItem.uiName)) {
                nameBuilder.append("地图上的点");
            } else {
                if (19 <= curRDItem.uiName.length()) {
                    nameBuilder.append(commonAPI.roadNoAppendName(
                            curRDItem.uiRoadNo, curRDItem.uiName)
                            + "...");
                } else {
                    nameBuilder.append(commonAPI.roadNoAppendName(
                            curRDItem.uiRoadNo, curRDItem.uiName));
                }
            }
        }

        itemName = nameBuilder.toString();
        return itemName;
    }

    /**
     * 转弯
     *
     * @return String 转弯
     */
    private static String getRDItemRoadTurn(Context context, int numOfItem, int itemIndex) {

        // 转弯
        String itemTurn = "";
        HFModeWidget hfWidget = HFModesManager.getCurrentMode();
        if (hfWidget == null || context == null) {
            return itemTurn;
        }
        Resources res = context.getResources();
        HPGDRDInfo curRDItem = new HPGDRDInfo();
        StringBuilder turnBuilder = new StringBuilder();
        // The last item has no turn, so its text is empty. Type 2 maps to the go-ahead string.
        // Other types go through getRDTurnString, which returns empty text for types outside 4 to
        // 9 and 17 to 19.
        if (itemIndex < numOfItem - 1) {
            CldGuide.getRouteDetailItem(itemIndex + 1);
            curRDItem = CldGuide.getRouteDetailItem(itemIndex);

            if (curRDItem.eIconType == 2) {
                turnBuilder.append(res.getString(R.string.rodeinfo_goahead));
            } else {
                turnBuilder.append(getRDTurnString(context, curRDItem.eIconType));
            }
        }
        itemTurn = turnBuilder.toString();
        return itemTurn;
    }

    /**
     * 计算距离
     */
    private static String getRDItemRoadDistatce(Context context, int numOfItem, int itemIndex) {
        // 距离
        String nextItemDis = "";
        HFModeWidget hfWidget = HFModesManager.getCurrentMode();
        if (hfWidget == null || context == null) {
            return nextItemDis;
        }
        HPGDRDInfo nextRDItem = new HPGDRDInfo();
        HPGDRDInfo curRDItem = new HPGDRDInfo();
        StringBuilder distanceBuilder = new StringBuilder();
        // The segment distance is the next item's lLength minus this item's, formatted by
        // meterDis2String with argument 1; for example, 120 and 450 give 330. The last item has no
        // successor and gets an empty string.
        if (itemIndex < numOfItem - 1) {
            nextRDItem = CldGuide.getRouteDetailItem(itemIndex + 1);
            curRDItem = CldGuide.getRouteDetailItem(itemIndex);
            String distance = CldDataFromat.meterDis2String(nextRDItem.lLength
                    - curRDItem.lLength, 1);
            distanceBuilder.append(distance);
        }
        nextItemDis = distanceBuilder.toString();
        return nextItemDis;
    }

    private static String getRDTurnString(Context context, int iconType) {

        // context must be non-null; the only caller here checks it before calling.
        Resources res = context.getResources();
        String turn = "";
        switch (iconType) {
            case 4:
                turn = res.getString(R.string.walk_rodeinfo_halfright);
                break;
            case 5:
                turn = res.getString(R.string.walk_rodeinfo_justright);
                break;
            case 6:
                turn = res.getString(R.string.walk_rodeinfo_muchright);
                break;
            case 7:
                turn = res.getString(R.string.walk_rodeinfo_muchleft);
                break;
            case 8:
                turn = res.getString(R.string.walk_rodeinfo_justleft);
                break;
            case 9:
                turn = res.getString(R.string.walk_rodeinfo_halfleft);
                break;

            case 17:
                turn = res.getString(R.string.walk_rodeinfo_footbridge);
                break;
            case 18:
                turn = res.getString(R.string.walk_rodeinfo_crossing);
                break;
            case 19:
                turn = res.getString(R.string.walk_rodeinfo_underground_passage);
                break;
            default:
                break;
        }
        return turn;
    }

    // 获取起点
    public static HPRPPosition getStart() {
        HPRPPosition start = CldRoute.getStart();
        return start;
    }

    // 获取终点
    public static HPRPPosition getDes() {
        HPRPPosition des = CldRoute.getDestination();
        return des;
    }

    /**
     * 根据类型 获取起点或终点
     */
    public static HPRPPosition getWalkRoutePosition(int type, WalkHistoryBean walk) {
        // Type 1 selects the stored start and type 3 the stored end; any other type returns a new
        // empty position. A stored name equal to the my-location label is replaced by the current
        // location instead of the stored coordinates. walk and the selected name must be non-null,
        // because equals is called on the name.
        HPRPPosition mNowPosition = new HPRPPosition();
        if (type == 1) {
            if (walk.getStartname().equals(
                    CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
                mNowPosition = CldModeUtils.getLocPosition();
            } else {
                mNowPosition = CldRouteUtil.getHPRPPosition(walk.getStartx(),
                        walk.getStarty(), walk.getStartname());
            }
        } else if (type == 3) {
            if (walk.getEndname().equals(
                    CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
                mNowPosition = CldModeUtils.getLocPosition();
            } else {
                mNowPosition = CldRouteUtil.getHPRPPosition(walk.getEndx(),
                        walk.getEndy(), walk.getEndname());
            }
        }
        return mNowPosition;
    }

    // 路线算路成功
    public static void onRoutePlanSucess() {

        HPRPPosition destination = new HPRPPosition();
        destination = CldRoute.getDestination();

        // The endpoints go to the route cache, and below to the walking history, before the UI is
        // told. Any planned bus line route is cleared first.
        CldRouteCacheUtil.saveStartAndDes(CldWalkRouteUtil.getStart(), CldWalkRouteUtil.getDes());


        if (CldBusLine.getInstance().isPlannedRoute()) {
            CldBusLine.getInstance().clearRoute();
        }

        CldRouteHistoryDB.saveWalkHistoryItem(CldRoute.getStart(), destination);
        CldGuideRecord.getInStance().setSetNearParkAsDest(false);

        // The success message goes out only while the flag is set. The setting write and the flag
        // reset that follow happen either way.
        if (isRoutePlaning) {
            HFModeWidget mCurMode = HFModesManager.getCurrentMode();
            if (mCurMode != null) {
                mCurMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_SUCESS);
            }
        }
        CldSetting.put("lalcaltype", 2);
        isRoutePlaning = false;
    }

    // 算路开始
    public static void onRoutePlanStart() {
        // 发起路线规划
        CldGuide.setNaviRefreshType(1);
        HFModeWidget mMode = HFModesManager.getCurrentMode();
        // The start message is skipped when no mode is current or a progress indicator is already
        // shown. When it is sent, the calling thread sleeps 200 ms, and any exception from the
        // sleep, including interruption, is ignored.
        if (mMode != null && !CldProgress.isShowProgress()) {
            mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_START);
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }

    }

    // 算路失败
    public static void onRoutePlanFail(int errorCode) {
        HFModeWidget mMode = HFModesManager.getCurrentMode();
        // errorCode is boxed as the message payload. A mode widget must be current, since the
        // result is used without a check.
        mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_FAIL, Integer.valueOf(errorCode));
    }

    /**
     * 本地推荐走路，当前始终不推荐
     */
    public static boolean isAdviceWalk(HPSysEnv sysEnv) {
        // Always returns false; the parameter is not read.
        return false;
    }

    /**
     * 本地提示不推荐走路（步行直线距离大于1000公里 都不推荐）
     */
    public static boolean isNoWalk(HPSysEnv sysEnv, HPRPPosition mStart, HPRPPosition mDes) {
        // The straight-line distance uses coordinates cast to int. The method returns true only
        // above 1,000,000, so a distance of exactly 1E06, a null point or a missing math API gives
        // false. sysEnv itself must be non-null.
        HPMathAPI mHPMathAPI = sysEnv.getMathAPI();
        if (mStart != null && mDes != null) {
            if (mHPMathAPI != null) {
                float distance = (float) mHPMathAPI.getLengthByMeter((int) mStart.getPoint().x,
                        (int) mStart.getPoint().y, (int) mDes.getPoint().x,
                        (int) mDes.getPoint().y);
                if (distance > 1E06F) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 本地提示不推荐走路 根据起点终点
     */
    public static boolean isAdviceNotWalk(HPSysEnv sysEnv, HPRPPosition mStart, HPRPPosition mDes) {
        HPMathAPI mHPMathAPI = sysEnv.getMathAPI();
        if (mStart != null && mDes != null) {
            if (mHPMathAPI != null) {
                float distance = (float) mHPMathAPI.getLengthByMeter((int) mStart.getPoint().x,
                        (int) mStart.getPoint().y, (int) mDes.getPoint().x,
                        (int) mDes.getPoint().y);
                // True only for distances strictly between 10,000 and 1,000,000; for example, both
                // 5,000 and 1,000,000 give false. The range does not overlap isNoWalk, which
                // covers values above 1,000,000.
                if (distance > 10000.0F
                        && distance < 1E06F) {
                    return true;
                }
            }
        }
        return false;
    }

    // 默认体重70公斤
    public static int calWalkCalorie(int walkLenght) {
        int weight = 70;
        // The estimate is length times 70 times 0.7 divided by 1000, so 1000 gives 49. Results of
        // zero or less become 1, but a small positive result such as 0.49 from a length of 10
        // truncates to 0. The length-weight product is computed in int before the float step.
        float calorie = walkLenght * weight * 0.7f / 1000;
        if (calorie <= 0) {
            calorie = 1;
        }
        return (int) calorie;
    }

    public static String getDirection(HPWPoint toPoint, HPWPoint fromPoint) {
        HPMathAPI mHPMathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        // Uses the global environment's math API with -1 as the last argument. Direction codes 1
        // to 8 each select a fixed label, and any other code gives an empty string.
        int direction = mHPMathAPI.getDirection(toPoint, fromPoint, (short) -1);
        String angle = "";
        switch (direction) {
            case 1:
                angle = "\u4e1c";
                break;
            case 2:
                angle = "\u5357";
                break;
            case 3:
                angle = "\u897f";
                break;
            case 4:
                angle = "\u5317";
                break;
            case 5:
                angle = "\u4e1c\u5357";
                break;
            case 6:
                angle = "\u4e1c\u5317";
                break;
            case 7:
                angle = "\u897f\u5317";
                break;
            case 8:
                angle = "\u897f\u5357";
                break;
            default:
                angle = "";
                break;
        }
        return angle;
    }

    /**
     * Row type for the walking history table. Each field maps to the column of the same name, and
     * id is the key. getWalkRoutePosition reads the start or end name and coordinates from it.
     */
    public static class WalkHistoryBean {
        @Id
        @Column(column = "id")
        private int    id;

        @Column(column = "startname")
        private String startname;

        @Column(column = "startx")
        private long   startx;

        @Column(column = "starty")
        private long   starty;

        @Column(column = "endname")
        private String endname;

        @Column(column = "endx")
        private long   endx;

        @Column(column = "endy")
        private long   endy;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStartname() {
            return startname;
        }

        public void setStartname(String startname) {
            this.startname = startname;
        }

        public long getStartx() {
            return startx;
        }

        public void setStartx(long startx) {
            this.startx = startx;
        }

        public long getStarty() {
            return starty;
        }

        public void setStarty(long starty) {
            this.starty = starty;
        }

        public String getEndname() {
            return endname;
        }

        public void setEndname(String endname) {
            this.endname = endname;
        }

        public long getEndx() {
            return endx;
        }

        public void setEndx(long endx) {
            this.endx = endx;
        }

        public long getEndy() {
            return endy;
        }

        public void setEndy(long endy) {
            this.endy = endy;
        }
    }

}
