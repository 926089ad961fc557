/*
 * Collects route restrictions from the guidance engine into beans, maps restriction bit flags to
 * type codes and descriptions, and caches per-district restriction text fetched online. reNew
 * queues dealHpLimitData on a single worker thread. That method throttles itself to one run per
 * 500 ms, builds a fresh list with road UIDs and the matching route-detail item for each
 * restriction, then swaps it into the shared list under syncLock and notifies the listener.
 * downLoadDistrictLimit clears the cached district bean and refills it from an asynchronous
 * callback, which getDistrictLimitInfo reads back. Route-specific helpers temporarily select a
 * multi-route plan and restore the previous state afterwards.
 */
package com.belbetra.nv.hy.limit;

import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldLimitInfo;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 限行信息管理
 */
public class CldLimitManager {
    /**
     * Prefixes on each restriction text entry. Entries starting with "$1" or "$3" are time-based
     * and are split on "<", while all others just lose their two-character prefix in
     * formateLimitDesc.
     */
    private final String LMT_TYPE_Time = "$1";
    private final String LMT_TYPE_Vehicle = "$2";
    private final String LMT_TYPE_TimeTurn = "$3";
    private final String LMT_TYPE_NoTimeTurn = "$4";

    private static CldLimitManager instance;
    /**
     * Last district requested. It is static, so every caller shares it, and it lets a repeated
     * non-zero id skip a new download.
     */
    private static int mLastDistrictid = 0;
    /**
     * Upper bound on restrictions read per refresh; it sizes the index buffer and caps the engine
     * count.
     */
    public static final int MAX_LIMIT_NUM=256;
    /**
     * Guards the swap of cldLimitInfo together with the listener callback, and every read or write
     * of districtLimitInfoBean.
     */
    public static Object syncLock=new Object();

    public static String TAG = "limit";
    private ExecutorService ThreadPool;
    public ICldLimitListener limitChangeListener;
    private CldLimitManager() {
        // A single worker runs refresh jobs one at a time in submission order, so queued reNew
        // calls never overlap.
        ThreadPool = Executors.newSingleThreadExecutor();
    }

    public void setLimitListener(ICldLimitListener limitListener) {
        this.limitChangeListener = limitListener;
    }

    public List<CldEnterpriseWarning> enterpriseAlongRouteWarning = new CopyOnWriteArrayList<CldEnterpriseWarning>();
    /**
     * Start time of the last refresh that got past the throttle; dealHpLimitData compares it
     * against the 500 ms window.
     */
    private long mLastRefreshLimitTime = 0;    //限行更新时间（毫秒）

    public List<CldEnterpriseWarning> getEnterpriseAlongRouteWarning() {
        return enterpriseAlongRouteWarning;
    }

    public List<CldLimitInfoBean> getCldLimitInfo() {
        return this.cldLimitInfo;
    }
    /**
     * Copy-on-write, so callers holding the list from getCldLimitInfo can iterate while a refresh
     * clears and refills it.
     */
    private CopyOnWriteArrayList<CldLimitInfoBean> cldLimitInfo = new CopyOnWriteArrayList<CldLimitInfoBean>();

    public void clearCldLimitInfo() {
        if (cldLimitInfo != null) {
            cldLimitInfo.clear();
        }
    }

    /**
     * 获取限行的主类型
     *
     * @param restrainFalg
     * @return
     */
    public static int getLimitMainType(int restrainFalg) {
        // Bits are tested in a fixed priority and the first match wins, so a flag with several
        // bits set yields one code. For example, 0x180 has both 0x100 and 0x80 set and returns 2.
        // A flag with none of the listed bits returns -1.
        int flag = -1;
        if ((restrainFalg & 0x100) == 0x100) {
            return 2;
        } else if ((restrainFalg & 0x80) == 0x80) {
            return 0;
        } else if ((restrainFalg & 8) == 8) {
            return 7;
        } else if ((restrainFalg & 0x10) == 0x10) {
            return 4;
        } else if ((restrainFalg & 0x40) == 0x40) {
            return 3;
        } else if ((restrainFalg & 0x10000000) == 0x10000000) {
            return 8;
        } else if ((restrainFalg & 4) == 4) {
            return 10;
        } else if ((restrainFalg & 0x20000000) == 0x20000000) {
            return 11;
        } else if ((restrainFalg & 1) == 1) {
            return 6;
        } else if ((restrainFalg & 2) == 2) {
            return 1;
        } else if ((restrainFalg & 0x200) == 0x200) {
            return 9;
        } else if ((restrainFalg & 0x20) == 0x20) {
            return 5;
        }
        return flag;
    }

    public static int getLimitMainType(HPRoutePlanAPI.HPRPSuggestRestrictInfo limit) {
        int restrainFalg = limit.RestrictFlag;
        return getLimitMainType(restrainFalg);
    }

    /**
     * 根据限行的解析值转义 拼接原始描述
     *
     * @param limitIdx         在HP中的限行索引
     * @param hmiLimitInfoBean 填充限行类型和描述的限行信息
     * @param restrainFalg     限行类型
     * @return
     */
    private int convertRestrainFalg2LimitType(int limitIdx, CldLimitInfoBean hmiLimitInfoBean, int restrainFalg) {
        // 通过索引拿到限行描述
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        // The engine fills in the restriction text for this index through an output holder.
        HPDefine.HPString retText = new HPDefine.HPString();
        guideApi.getRestrictText(limitIdx, retText);
        String limitText = retText.getData();

        int[] limitCode = new int[10];    //限行类型编码数组
        String[] limitDesc = new String[10];
        //限行类型描述数组
        for (int i = 0; i < 10; i++) {
            // -1 marks unused slots, so readers rely on numOfLimitDetail rather than on the array
            // length.
            limitCode[i] = -1;
        } //数组码值置-1
        int limitCodeCount = 0;

        // Uses the same bit order as getLimitMainType, but records every set bit, so limitCode[0]
        // equals the main type. For example, 0x180 gives [2, 0, -1, ...] and a count of 2.
        if ((restrainFalg & 0x100) == 0x100) {
            limitCode[limitCodeCount] = 2;
            limitCodeCount++;
        }
        if ((restrainFalg & 0x80) == 0x80) {
            limitCode[limitCodeCount] = 0;
            limitCodeCount++;
        }
        if ((restrainFalg & 8) == 8) {
            limitCode[limitCodeCount] = 7;
            limitCodeCount++;
        }
        if ((restrainFalg & 0x10) == 0x10) {
            limitCode[limitCodeCount] = 4;
            limitCodeCount++;
        }
        if ((restrainFalg & 0x40) == 0x40) {
            limitCode[limitCodeCount] = 3;
            limitCodeCount++;
        }
        if ((restrainFalg & 0x10000000) == 0x10000000) {
            limitCode[limitCodeCount] = 8;
            limitCodeCount++;
        }
        // Bits 4 and 0x20000000 are exclusive here: when both are set, only code 10 is recorded.
        if ((restrainFalg & 4) == 4) {
            limitCode[limitCodeCount] = 10;
            limitCodeCount++;
        } else if ((restrainFalg & 0x20000000) == 0x20000000) {
            limitCode[limitCodeCount] = 11;
            limitCodeCount++;
        }
        if ((restrainFalg & 1) == 1) {
            limitCode[limitCodeCount] = 6;
            limitCodeCount++;
        }
        if ((restrainFalg & 2) == 2) {
            limitCode[limitCodeCount] = 1;
            limitCodeCount++;
        }
        if ((restrainFalg & 0x200) == 0x200) {
            limitCode[limitCodeCount] = 9;
            limitCodeCount++;
        }
        if ((restrainFalg & 0x20) == 0x20) {
            limitCode[limitCodeCount] = 5;
            limitCodeCount++;
        }
        //给限行回调结构体填充限行类型和类型描述
        hmiLimitInfoBean.numOfLimitDetail = limitCodeCount;
        hmiLimitInfoBean.limitType = limitCode;
        // Engine restrictions get one description per "<<" entry in the text. When the main type
        // is 2, 1 or 0, the first entry is replaced with the generic "限行".
        if (hmiLimitInfoBean.origin == CldLimitOrigin.CLDENGIN) {
            limitDesc = covertLimitText2Desc(limitText);
            //对首个类型做特殊处理
            if (limitCode[0] == 2
                    || limitCode[0] == 1
                    || limitCode[0] == 0) {
                if (limitDesc != null && limitDesc.length > 0) {
                    limitDesc[0] = "限行";
                }
            }
        } else if (hmiLimitInfoBean.origin == CldLimitOrigin.ENTERPRISE) {
            // Enterprise restrictions keep the raw text as a single description, falling back to
            // "限行" when the engine returned none.
            limitDesc = new String[1];
            if (limitText == null) {
                limitText = "限行";
            }
            limitDesc[0] = limitText;
        }
        hmiLimitInfoBean.limitDesc = limitDesc;
        return -1;
    }

    /**
     * 限行描述格式化
     *
     * @param str
     * @return
     */
    private String formateLimitDesc(String str) {
        String des = null;
        // Text shorter than a two-character prefix cannot carry content, so a generic label is
        // returned.
        if (TextUtils.isEmpty(str) || str.length() < LMT_TYPE_Vehicle.length()) {
            des = "限行";
            return des;
        }
        if (str.startsWith(LMT_TYPE_Time) || str.startsWith(LMT_TYPE_TimeTurn)) {
            // Time entries may carry an event after "<". For example, "$1abc<def" becomes
            // "abc||def" and "$1abc" becomes "abc"; anything after a second "<" is dropped.
            String[] strArru = str.split("<");
            if (strArru.length == 1) {
                des = strArru[0].substring(LMT_TYPE_Time.length(),
                        strArru[0].length());
            } else {
                String time = strArru[0].substring(LMT_TYPE_Time.length(),
                        strArru[0].length());
                String event = strArru[1];
                des = new StringBuilder(time).append("||").append(event).toString();
            }
        } else {
            // Other prefixes, including "$2", are stripped by length only, so "$2xyz" becomes
            // "xyz".
            des = str.substring(LMT_TYPE_Vehicle.length(), str.length());
        }
        return des;
    }

    /**
     * 限行文本描述转为限行描述类型数组
     *
     * @param limitText
     */
    private String[] covertLimitText2Desc(String limitText) {
        String[] limitDesc = null;
        if (!TextUtils.isEmpty(limitText)) {
            if (limitText.contains("<<")) {
                // Sorting orders the entries by their prefix text before formatting. For example,
                // "$2x<<$1y" yields ["y", "x"], so description order follows the text, not the bit
                // order of limitType.
                String[] tmp = limitText.split("<<");
                Arrays.sort(tmp);
                if (tmp != null && tmp.length > 0) {
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = formateLimitDesc(tmp[i]);
                    }
                }
                limitDesc = tmp;
            } else {
                limitDesc = new String[1];
                limitDesc[0] = formateLimitDesc(limitText);
            }
        } else {
            // Empty or null text still yields one generic description, so callers always get a
            // one-element or larger array.
            limitDesc = new String[1];
            limitDesc[0] = "限行";
        }
        return limitDesc;
    }

    /**
     * 获取货车管制数目
     *
     * @return
     */
    public int getTruckCheckNum() {
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        // Counts restrictions of engine type 1, which this manager reports as truck checks.
        int numOfCheck = guideApi.getRestrictCountByType(1);
        return numOfCheck;
    }

    /**
     * 获取道路限行数目
     *
     * @return
     */
    public int getLimitNum() {
        int limitCount = 0;
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        limitCount = guideApi.getRestrictCount();
        return limitCount;
    }

    /**
     * 获取指定路线的限行 以及 货车管制数目
     *
     * @param mulIndex
     * @param numOfLimit
     * @param numOfCheck
     * @return
     */

    public int getNumOfLimitAndTruckCheck(int mulIndex, HPDefine.HPIntResult numOfLimit, HPDefine.HPIntResult numOfCheck) {
        //是否已选择路线
        boolean isSelect = CldRoute.isMulRouteSelected();
        //未选择路线 则选路线
        if (!isSelect && mulIndex != -1) {
            // Counts are read from whatever plan is current. The requested route is therefore
            // selected first, but only when no multi-route is already selected; mulIndex -1 reads
            // the current plan as is.
            CldRoute.selectMulRoute(mulIndex);
        }
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        //获取限行数目
        int limitCount1 = guideApi.getRestrictCount();
        //获取货车管制数目
        int numOfCheck1 = guideApi.getRestrictCountByType(1);

        numOfLimit.setData(limitCount1);
        numOfCheck.setData(numOfCheck1);
        //之前未选择路线 所以要恢复
        if (!isSelect && mulIndex != -1) {
            // Restores the cached multi-route plan and, for online routes, the highlighted route,
            // undoing the temporary selection.
            CldRoute.mulRouteCachePlanSync();
            //如果是在线路线 则高亮
            if (CldRoute.isOnlineRoute()) {
                CldRoute.highlightMulRoute(CldRoute.getHighLightMulRouteIndex());
            }
        }
        return 0;
    }

    private class dealHpLimitDataRunnable implements Runnable {
        @Override
        public void run() {
            dealHpLimitData();
        }
    }

    /**
     * 更新限行
     *
     * @return int
     */
    public int reNew() {
        // Runs the refresh on the worker thread and returns 0 at once; results arrive through
        // limitChangeListener.
        ThreadPool.submit(new dealHpLimitDataRunnable());
        return 0;
    }

    /**
     * 处理HP的限行回调数据
     *
     * @return int
     */
    public int dealHpLimitData() {
        int ret = 0;
        long timeStamp = System.currentTimeMillis();
        // Calls within 500 ms of the last accepted run return 0 without touching the list or
        // calling the listener.
        if (timeStamp - mLastRefreshLimitTime < 500) {
            return ret;
        }
        mLastRefreshLimitTime = timeStamp;
        // Built to one side so that the shared list is replaced in one locked step at the end.
        Vector<CldLimitInfoBean> cldLimitInfoTemp = new Vector<CldLimitInfoBean>();
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        int numOfLimit = guideApi.getRestrictCount();
        if (numOfLimit > 0) {
            if (numOfLimit > MAX_LIMIT_NUM) {
                numOfLimit = MAX_LIMIT_NUM;
            }
            CldLog.i(TAG, "getRestrictCount:" + numOfLimit);
            //导航已走距离
            HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
            if (gdInfo == null) {
                return -1;
            }
            // Distance already driven. For example, total 10000 and remaining 7500 give 2500, so a
            // restriction at 2000 gets disToCar -500.
            int goLen = gdInfo.lTotalDistance - gdInfo.lRemDistance;
            //限行信息索引组
            int[] limitIndexs = new int[MAX_LIMIT_NUM];
            HPDefine.HPLongResult ret1 = new HPDefine.HPLongResult();
            // On input this holds the capacity of limitIndexs; on output it holds the number of
            // indexes written.
            ret1.setData(MAX_LIMIT_NUM);
            //获得终点范围内的限行信息索引数组
            ret = guideApi.getRestrictByDistRange(0, gdInfo.lTotalDistance, limitIndexs, ret1);
            CldLog.i(TAG, "getRestrictByDistRange:" + ret);
            CldLog.i(TAG, "getRestrictByDistRange limitNum:" + ret1.getData());
            if (ret1.getData() > 0) {
                for (int i = 0; i < ret1.getData(); i++) {
                    HPRoutePlanAPI.HPRPSuggestRestrictInfo hpLimitInfo = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
                    ret = guideApi.getRestrictInfo(limitIndexs[i], hpLimitInfo);
                    if (hpLimitInfo != null) {
                        CldLimitInfoBean hmiLimitInfoBean = new CldLimitInfoBean();
                        // Custom restrictions become enterprise entries; all others are engine
                        // entries.
                        hmiLimitInfoBean.origin = hpLimitInfo.Custom ? CldLimitOrigin.ENTERPRISE : CldLimitOrigin.CLDENGIN;
                        hmiLimitInfoBean.disToStart = hpLimitInfo.Distance;
                        hmiLimitInfoBean.disToCar = hpLimitInfo.Distance - goLen;
                        ArrayList<HPRoutePlanAPI.HPRoadUID> uidLst = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
                        if (!hpLimitInfo.Custom) {
                            // Engine restrictions map their cell and link to at most ten road
                            // UIDs, and entries failing isUseableRoadUid are dropped.
                            short maxUidLen = 10;
                            HPRoutePlanAPI.HPRoadUID[] ptRoadUIDs = new HPRoutePlanAPI.HPRoadUID[maxUidLen];
                            for (int j = 0; j < maxUidLen; j++) {
                                ptRoadUIDs[j] = new HPRoutePlanAPI.HPRoadUID();
                            }
                            CldRoute.getRoadUidByLinkId(hpLimitInfo.CellID, hpLimitInfo.LinkID, maxUidLen, ptRoadUIDs);
                            for (HPRoutePlanAPI.HPRoadUID uid : ptRoadUIDs) {
                                if (CldRouteUtis.isUseableRoadUid(uid)) {
                                    uidLst.add(uid);
                                }
                            }
                        } else {
                            //通过局部索引来填充uid
                            int uid = ((hpLimitInfo.LinkIndex << 16) & 0xffff0000 | hpLimitInfo.SegIndex & 0xffff);
                            HPRoutePlanAPI.HPRoadUID roadUid = new HPRoutePlanAPI.HPRoadUID();
                            roadUid.CellID = hpLimitInfo.CellID;
                            roadUid.UID = uid;
                            uidLst.add(roadUid);
                            Bundle b = new Bundle();
                            // Tags the entry with the current enterprise id taken from
                            // CldWayBillRoute.
                            b.putString("enterpriseId", CldWayBillRoute.enterpriseId);
                            hmiLimitInfoBean.data = b;
                        }
                        hmiLimitInfoBean.uids = uidLst;
                        //将限行类型编码转换成类型数组,并将类型编码转换成对应描述
                        convertRestrainFalg2LimitType(limitIndexs[i], hmiLimitInfoBean, hpLimitInfo.RestrictFlag);
                        cldLimitInfoTemp.add(hmiLimitInfoBean);
                    }
                }
            }

            //填充每个限行对应播报的引导点
            int rdItemNum = CldGuide.getNumOfRouteDetailItem();
            for (CldLimitInfoBean limitInfo : cldLimitInfoTemp) {
                //如果这个限行尚未设置播报引导点
                if (-1 == limitInfo.reflectRdIndex) {
                    // Finds the item i where lLength of i is at most disToStart and lLength of i+1
                    // is greater. For example, lengths 0, 500 and 1200 with disToStart 700 pick
                    // item 1 and its name, or "岔路口" when it is unnamed.
                    for (int i = 0; i < rdItemNum - 1; i++) {
                        HPGuidanceAPI.HPGDRDInfo rdInfo = CldGuide.getRouteDetailItem(i);
                        HPGuidanceAPI.HPGDRDInfo rdInfoNext = CldGuide.getRouteDetailItem(i + 1);
                        if (limitInfo.disToStart >= rdInfo.lLength && rdInfoNext.lLength > limitInfo.disToStart) {
                            limitInfo.reflectRdIndex = i;
                            limitInfo.roadName = TextUtils.isEmpty(rdInfo.uiName) ? "岔路口" : rdInfo.uiName;
                            break;
                        }
                    }
                    // A restriction beyond the last item's start falls back to the last item and
                    // the destination name. With one item or none, reflectRdIndex stays -1.
                    if (-1 == limitInfo.reflectRdIndex && rdItemNum > 1) {
                        limitInfo.reflectRdIndex = rdItemNum > 1 ? rdItemNum - 1 : 0;
                        String destName = CldRoute.getDestination().uiName;
                        destName = destName == null ? "岔路口" : destName;
                        limitInfo.roadName = destName;
                    }
                }
            }
        }
        // With no restrictions, the list ends up empty and the listener is still called. The
        // listener receives the shared list itself, not a copy.
        synchronized (syncLock) {
            cldLimitInfo.clear();
            cldLimitInfo.addAll(cldLimitInfoTemp);
            if (limitChangeListener != null) {
                limitChangeListener.onLimitChange(cldLimitInfo);
            }

        }


        return ret;
    }


    /**
     * Writes the ToNode coordinates of the link just before LinkIndex in segment SegIndex, or of
     * link 0 itself when LinkIndex is 0.
     */
    public void getLimitCoordByIndex(int index, HPDefine.HPWPoint in_out_pWpoint, HPRoutePlanAPI.HPRPSuggestRestrictInfo hpLimitInfo) {
        short segIdx = hpLimitInfo.SegIndex;
        short linkIdx = hpLimitInfo.LinkIndex;
        HPRoutePlanAPI mRpApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        HPRoutePlanAPI.HPRPLink ptRpLink = new HPRoutePlanAPI.HPRPLink();
        if (linkIdx > 0) {
            mRpApi.getLinkByIndex(segIdx, (short) (linkIdx - 1), ptRpLink);
        } else {
            mRpApi.getLinkByIndex(segIdx, linkIdx, ptRpLink);
        }
        in_out_pWpoint.x = ptRpLink.ToNodeX;
        in_out_pWpoint.y = ptRpLink.ToNodeY;
    }

    /**
     * 处理指定路线的HP限行回调数据
     *
     * @param routeIndex
     * @return int
     */
    public int dealHpLimitData(int routeIndex) {
        // Selects routeIndex only when no multi-route is selected, and restores the cache
        // afterwards. The inner refresh still obeys the 500 ms throttle, so a recent run leaves
        // the list unchanged.
        boolean isSelectMulRouteTemp = CldRoute.isMulRouteSelected();
        if (!isSelectMulRouteTemp) {
            CldRoute.selectMulRoute(routeIndex);
        }
        dealHpLimitData();
        if (!isSelectMulRouteTemp) {
            CldRoute.mulRouteCachePlanSync();
        }
        return 0;
    }


    /**
     * 请求并解析区域限行
     * 每次行政区的变动需要重新调用
     *
     * @param districtid
     * @return
     */
    public int downLoadDistrictLimit(int districtid) {
        // A repeated non-zero id returns -1 without a request; id 0 always requests again.
        if (districtid != 0) {
            if (mLastDistrictid == districtid) {
                return -1;
            }
        }
        mLastDistrictid = districtid;
        synchronized (syncLock) {
            // Cleared before the request, so getDistrictLimitInfo returns null until a successful
            // callback fills it. Errors and null results leave it null.
            districtLimitInfoBean = null;
        }
        CldLog.i(TAG, "downLoadDistrictLimit");
        CldLog.i(TAG, "districtid：" + districtid);
        CldKCommonAPI.getInstance().getDistLimitInfo(districtid, new CldKCommonAPI.ICldKGetDistLimitListener() {
            @Override
            public void onGetLimitInfo(int errCode, final CldLimitInfo limit) {
                if (errCode == 0) {
                    if (limit != null) {
                        synchronized (syncLock) {
                            CldLog.i(TAG, limit.getLimitinfo());
                            districtLimitInfoBean = new CldDistrictLimitInfoBean();
                            districtLimitInfoBean.disLimitInfo = limit.getLimitinfo();
                            districtLimitInfoBean.disTrictId = limit.getDistrictid();
                        }
                    } else {
                        CldLog.i(TAG, "该城市无区域限行信息" + districtid);
                    }
                } else {
                    CldLog.i(TAG, "区域限行信息errCode:" + errCode);
                }
            }
        });
        return 0;
    }

    public static CldLimitManager getInstance() {
        // Created on the first call and returned on every later call.
        if (instance == null) {
            instance = new CldLimitManager();
        }
        return instance;
    }

    /**
     * 获取区域限行信息
     * 没有则返回空
     *
     * @return
     */
    public CldDistrictLimitInfoBean getDistrictLimitInfo() {
        synchronized (syncLock) {
            return districtLimitInfoBean;
        }
    }

    //当前区域限行数据
    private CldDistrictLimitInfoBean districtLimitInfoBean = null;

}
