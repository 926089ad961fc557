/*
 * Turns guidance data from the navigation engine into the text and image IDs the navigation screen
 * shows; that data is an HPGDInfo with its junction record (HPGDJV), its pins and its extra pin.
 * Text helpers format remaining time, remaining distance and the next-road phrase. getNextRoadName
 * and getNextRoadDis both start from the verb chosen by getNextEnterTip. That method calls
 * isInCurrentRoad, which may overwrite the shared static curRoadName from the current location.
 * Icon helpers are fixed switch tables from direction, camera, safety and lane codes to image IDs,
 * falling back to a default for unlisted codes. Every method is static, so no instance is needed.
 */
package com.belbetra.cm.ui.navi.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.CldLocator.GPSInfo;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDJV;
import hmi.packages.HPGuidanceAPI.HPGDPinExInfo;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPLocAPI;

import java.util.ArrayList;
import java.util.Date;

public class CldGuideUtils {
    /**
     * Last non-empty road name read at the vehicle position while the map cursor mode is 0.
     * isInCurrentRoad keeps comparing against it when the mode differs or the lookup comes back
     * empty. Starting as "" means no next road can match until one name has been read.
     */
    private static String curRoadName = "";
    /**
     * Distance in meters, the same unit fromateDis formats, that decides whether text speaks of
     * the next pin or of driving along the road. isShowAlong treats a pin at exactly 5000 as far,
     * while getNextEnterTip treats it as near.
     */
    public static final int  NEXT_POINT_TEXT_NEED_CHANGE_DIS = 5000;

    /**
     * The screen layouts a caller can switch on; getGuideType picks among them from the junction
     * picture state.
     */
    public enum GuideSHOW {
        NORMAL,
        HIGHWAY,
        HALF_JVPIC,
        FULL_JVPIC
    }

    /**
     * The junction picture flag from CldGuide gates the choice. With it on, eType 3 gives
     * FULL_JVPIC and any other eType gives HALF_JVPIC. With it off the result is NORMAL and
     * jv.eType is never read, because && stops at the flag.
     */
    public static GuideSHOW getGuideType(HPGDInfo gdInfo) {
        HPGDJV jv = gdInfo.getJv();
        if (CldGuide.isDisplayJvPic() && jv.eType == 3)
            return GuideSHOW.FULL_JVPIC; // 大图
        else if (CldGuide.isDisplayJvPic()
                && jv.eType != 3)
            return GuideSHOW.HALF_JVPIC;
        else if (CldGuide.isDisplayJvPic()
                && jv.eType != 0)
            return GuideSHOW.NORMAL;
        else
            return GuideSHOW.NORMAL;
    }


    /**
     * Returns 0 when the locator reports no valid fix or no GPS record, so a satellite count is
     * only returned alongside a valid fix.
     */
    public static int getStarNum() {
        GPSInfo gps = CldLocator.getGpsInfo();
        if (!CldLocator.isGpsValid() || gps == null)
            return 0;
        return gps.iSatNum;
    }

    /**
     * 剩余时间(单位（秒）)
     *
     * @param dis      单位（米）
     * @param avgSpeed 单位 km/h
     */
    public static long getRemainTime(int dis, double avgSpeed) {

        // km/h divided by 3.6 is m/s, so seconds = meters × 3.6 ÷ km/h. For example, 10000 m at 72
        // km/h gives 36000 ÷ 72 = 500 s. A zero or negative speed returns 0 rather than dividing,
        // and the cast drops fractional seconds.
        if (avgSpeed > 0) {
            return (long) (dis * 3.6 / avgSpeed);
        } else

            return 0;
    }

    /**
     * Picks either the engine's remaining time or one recomputed from the GPS average speed. It
     * then turns that into an hours/minutes duration or an arrival day: 明天 (tomorrow), 后天 (day
     * after tomorrow) or N天. Both result holders are only read here, so they must already hold the
     * engine's remaining distance and time.
     */
    public static String getFormatRemainTime(HPGDInfo gdInfo,
                                             HPDefine.HPLongResult out_lpRemDistance,
                                             HPDefine.HPLongResult out_lpRemTime) {
        String time = "";
        int remainTime;


        // 计算用GPS平均速度算出来的剩余时间
        GPSInfo gpsInfo = CldLocator.getGpsInfo();
        // GPS为空或平均速度过低时用模块算的
        if (gpsInfo == null || gpsInfo.dAvgSpeed < 20) {
            // Below 20 km/h the GPS-based figure grows quickly, e.g. 10000 m at 5 km/h would give
            // 7200 s. In that case the engine's own remaining time is used, as it is when there is
            // no GPS record.
            remainTime = out_lpRemTime.getData();
        } else {
            int dis = out_lpRemDistance.getData();
            // Only reached with an average of at least 20 km/h, so getRemainTime never takes its
            // zero-speed branch here; its long result is narrowed to int seconds.
            remainTime = (int) CldGuideUtils.getRemainTime(dis, gpsInfo.dAvgSpeed);
        }
        // The day count is measured from today's local midnight, so it depends on the clock as
        // well as the duration. At 22:00 (79200 s) a 10800 s trip sums to 90000 s, and 90000 ÷
        // 86400 = 1, giving "明天 到达" for a three-hour drive. Zero means arrival today and selects
        // the duration text.
        int needDay = getRemainDay(remainTime);
        if (needDay < 1)
            time = formatTime_guide(remainTime);
        else if (needDay == 1)
            time = "明天 到达";
        else if (needDay == 2)
            time = "后天 到达";
        else if (needDay > 2)
            time = needDay + "天 到达";
        return time;
    }


    /**
     * 格式化成X小时X分钟
     *
     * @param iTimeSec 单位：秒
     */
    public static String formatTime_guide(int iTimeSec) {
        String strTime;
        // Seconds are truncated to whole hours and minutes. 3725 s gives 1 hour and (3725 % 3600)
        // ÷ 60 = 2 minutes, so "1小时 2分钟"; 7200 s gives "2小时" with no minutes part.
        int lHour = iTimeSec / 3600;
        int lMinute = (iTimeSec % 3600) / 60;

        if (lHour > 0 && lMinute != 0) {
            strTime = String.format("%d小时 %d分钟", lHour, lMinute);
        } else if (lHour > 0 && lMinute == 0) {
            strTime = String.format("%d小时", lHour);
        } else if (lMinute == 0) {
            // Only reached with zero hours and zero minutes, i.e. under 60 s for a non-negative
            // input. So 0 to 59 s all read as "1 分钟", and a zero-minute text is never produced.
            strTime = "1 分钟";
        } else {
            // For example, 119 s gives 1 minute, "1分钟", with the leftover 59 s dropped.
            strTime = String.format("%d分钟", lMinute);
        }
        return strTime;
    }

    /**
     * Formats the engine's remaining distance as "剩 … 公里" (remaining … km) through
     * CldDataFromat.m2Km. Below 1000 it switches to whole meters, e.g. 850 gives "剩 850 米".
     */
    public static String getFormatRemainDis(HPGDInfo gdInfo,
                                            HPDefine.HPLongResult out_lpRemDistance) {
        String time = "";
        String unit;

        long lDistance = out_lpRemDistance.getData();
        unit = " 公里";
        // The kilometer text is built for every input and only overwritten afterwards for short
        // distances; the long is narrowed to int for this call.
        time = "剩 " + CldDataFromat.m2Km((int) lDistance, 1) + unit;
        if (lDistance < 1000) {
            unit = " 米";
            time = "剩 " + lDistance + unit;
        }
        return time;
    }

    /*** 从当天零点起算,到达时已过去的天数 ***/
    public static int getRemainDay(int remainTime) {
        // Whole seconds are multiplied back into milliseconds for Date, dropping the sub-second
        // part. Date's getHours, getMinutes and getSeconds read the default time zone, so curTime
        // is seconds since local midnight, 0 to 86399.
        long now = System.currentTimeMillis() / 1000;
        Date date1 = new Date(now * 1000);
        int curTime = (date1.getHours() * 60 * 60)
                + (date1.getMinutes() * 60) + date1.getSeconds();
        // Integer division by 86400 counts the midnights crossed before arrival: 0 when arrival is
        // still today, 1 when it falls tomorrow.
        return (curTime + remainTime) / (24 * 60 * 60);
    }

    /*** 获取当月天数 ***/
    public static int getDayNumOfMonth(int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return 28;
            default:
                return 30;
        }
    }

    /*** 是否有安全设施 ***/
    public static boolean isHaveSafety(HPGDInfo hpGdInfo) {
        boolean result = false;
        if (hpGdInfo != null) {
            HPGDPinExInfo hpGDPinExInfo = hpGdInfo.getPinEx();
            if (hpGDPinExInfo.eType == 2) {
                result = true;

            }

        }
        return result;
    }

    /*** 是否有电子眼 ***/
    public static boolean isHaveCamera(HPGDInfo hpGdInfo) {
        boolean result = false;
        if (hpGdInfo != null) {
            HPGDPinExInfo hpGDPinExInfo = hpGdInfo.getPinEx();
            if (hpGDPinExInfo.eType != 0
                    && hpGDPinExInfo.eType != 2)
                result = true;
        }
        return result;
    }

    /*** 获取服务区列表 ***/
    public static ArrayList<HPGDPinInfo> getServiceList(HPGDInfo gdInfo) {
        HPGDJV jvInfo = gdInfo.getJv();
        ArrayList<HPGDPinInfo> SALst = new ArrayList<HPGDPinInfo>();
        for (int i = 0; i < jvInfo.ucNumber; ++i) {
            HPGDPinInfo gdPoint = jvInfo.getPinInfo(i);
            if (gdPoint.eHWGPType == 1) {
                SALst.add(gdPoint);
            }
        }
        // 获取远距离服务区
        if (isHaveFarSAs(gdInfo)) {
            ArrayList<HPGDPinInfo> farSALst = CldGuide
                    .getFarSAs(gdInfo);
            // An empty far list leaves the collected near list unchanged.
            if (farSALst.size() > 0)
                SALst.addAll(farSALst);
        }
        return SALst;
    }

    /**
     * A null info gives false; otherwise a blFartherSAPins count above 0 is what makes
     * getServiceList ask CldGuide for far service areas.
     */
    private static boolean isHaveFarSAs(HPGDInfo hpGdInfo) {

        if (hpGdInfo == null)
            return false;
        HPGDJV jvInfo = hpGdInfo.getJv();
        return jvInfo.blFartherSAPins > 0;

    }


    /**
     * Maps a turn code 0–7 to a junction arrow ID. 0 and 7 both give the straight arrow, as
     * isStright treats them, and any other code also falls back to it. For example, 3 gives 9720.
     */
    public static int getJVDrectionPic(int direction) {
        int limgID = 9660;
        switch (direction) {
            case 0:
            case 7:
                limgID = 9660;// 直行
                break;
            case 1:
                limgID = 9680;
                break;
            case 2:
                limgID = 9700;
                break;
            case 3:
                limgID = 9720;
                break;
            case 4:
                limgID = 9710;
                break;
            case 5:
                limgID = 9690;
                break;
            case 6:
                limgID = 9670;
                break;
            default:
                break;
        }

        return limgID;
    }

    /*** 获取按连接的转向箭头 ***/
    public static int getLinkTurnDrectionPic(int direction) {
        int limgID = 9660;
        switch (direction) {
            case 0:
            case 7:
                limgID = 9660;// 直行
                break;
            case 1:
                limgID = 9680;
                break;
            case 2:
                limgID = 50280;
                break;
            case 3:
                limgID = 50320;
                break;
            case 4:
                limgID = 50300;
                break;
            case 5:
                limgID = 50260;
                break;
            case 6:
                limgID = 9670;
                break;
        }

        return limgID;
    }

    /*** 获取转向箭头图标 ***/
    public static int getNormalDrectionPic(int picSizeType, int direction) {
        int limgID = 9660;
        switch (direction) {
            case 0:
            case 7:
                if (picSizeType == 1) {
                    limgID = 46250;// 直行
                } else if (picSizeType == 2) {
                    limgID = 9660;// 直行
                } else {
                    limgID = 9660;// 直行
                }
                break;
            case 1:
                if (picSizeType == 1) {
                    limgID = 46270;
                } else if (picSizeType == 2) {
                    limgID = 9680;
                } else {
                    limgID = 9680;
                }
                break;
            case 2:
                if (picSizeType == 1) {
                    limgID = 46290;
                } else if (picSizeType == 2) {
                    limgID = 9700;
                } else {
                    limgID = 9700;
                }
                break;
            case 3:
                if (picSizeType == 1) {
                    limgID = 46310;
                } else if (picSizeType == 2) {
                    limgID = 9720;
                } else {
                    limgID = 9720;
                }
                break;
            case 4:
                if (picSizeType == 1) {
                    limgID = 46300;
                } else if (picSizeType == 2) {
                    limgID = 9710;
                } else {
                    limgID = 9710;
                }
                break;
            case 5:
                if (picSizeType == 1) {
                    limgID = 46280;
                } else if (picSizeType == 2) {
                    limgID = 9690;
                } else {
                    limgID = 9690;
                }
                break;
            case 6:
                if (picSizeType == 1) {
                    limgID = 46260;
                } else if (picSizeType == 2) {
                    limgID = 9670;
                } else {
                    limgID = 9670;
                }
                break;
            default:

                // Applies the same size rule to unlisted directions: 46250 for size 1, otherwise
                // 9660, both marked straight.
                switch (picSizeType) {
                    case 1:
                        limgID = 46250;// 直行
                        break;
                    case 2:
                        limgID = 9660;// 直行
                        break;
                    default:
                        limgID = 9660;// 直行
                        break;
                }
                break;
        }

        return limgID;
    }

    /*** 获取转向箭头发光图标(A4) ***/
    public static int getNormalGlintDrectionPicA4(int direction, int status) {
        // Status 0 returns the size-1 arrow ID that getNormalDrectionPic gives for the same turn.
        // Any other status returns the Android drawable resource of the "_l" variant, so the kind
        // of int returned depends on status. Directions 0, 7 and unlisted codes return -1, so
        // straight has no glowing arrow and callers must test for -1.
        int limgID = -1;
        switch (direction) {
            case 1:
                if (status == 0) {
                    limgID = 46270;
                } else {
                    limgID = R.drawable.turn_46270_l;
                }

                break;
            case 2:
                if (status == 0) {
                    limgID = 46290;
                } else {
                    limgID = R.drawable.turn_46290_l;
                }
                break;
            case 3:
                if (status == 0) {
                    limgID = 46310;
                } else {
                    limgID = R.drawable.turn_46310_l;
                }
                break;
            case 4:
                if (status == 0) {
                    limgID = 46300;
                } else {
                    limgID = R.drawable.turn_46300_l;
                }
                break;
            case 5:
                if (status == 0) {
                    limgID = 46280;
                } else {
                    limgID = R.drawable.turn_46280_l;
                }
                break;
            case 6:
                if (status == 0) {
                    limgID = 46260;
                } else {

                    limgID = R.drawable.turn_46260_l;
                }
                break;
        }

        return limgID;
    }

    /*** 获取转向箭头发光图标 ***/
    public static int getNormalGlintDrectionPic(int direction, int status) {
        // Follows the same status rule as the A4 version, but the ID set depends on screen
        // orientation. Portrait uses the arrows of getJVDrectionPic with their turn_*_l drawables.
        // Landscape uses a 9770–9820 set with turn_* drawables named after those IDs. Straight and
        // unlisted directions give -1.
        int limgID = -1;
        if (CldModeUtils.isPortraitScreen()) {//竖屏
            switch (direction) {
                case 1:
                    if (status == 0) {
                        limgID = 9680;
                    } else {
                        limgID = R.drawable.turn_9680_l;
                    }

                    break;
                case 2:
                    if (status == 0) {
                        limgID = 9700;
                    } else {
                        limgID = R.drawable.turn_9700_l;
                    }
                    break;
                case 3:
                    if (status == 0) {
                        limgID = 9720;
                    } else {
                        limgID = R.drawable.turn_9720_l;
                    }
                    break;
                case 4:
                    if (status == 0) {
                        limgID = 9710;
                    } else {
                        limgID = R.drawable.turn_9710_l;
                    }
                    break;
                case 5:
                    if (status == 0) {
                        limgID = 9690;
                    } else {
                        limgID = R.drawable.turn_9690_l;
                    }
                    break;
                case 6:
                    if (status == 0) {
                        limgID = 9670;
                    } else {
                        limgID = R.drawable.turn_9670_l;
                    }
                    break;
            }
        } else {//横屏
            switch (direction) {
                case 1:
                    if (status == 0) {
                        limgID = 9780;
                    } else {
                        limgID = R.drawable.turn_9780;
                    }

                    break;
                case 2:
                    if (status == 0) {
                        limgID = 9800;
                    } else {
                        limgID = R.drawable.turn_9800;
                    }
                    break;
                case 3:
                    if (status == 0) {
                        limgID = 9820;
                    } else {
                        limgID = R.drawable.turn_9820;
                    }
                    break;
                case 4:
                    if (status == 0) {
                        limgID = 9810;
                    } else {
                        limgID = R.drawable.turn_9810;
                    }
                    break;
                case 5:
                    if (status == 0) {
                        limgID = 9790;
                    } else {
                        limgID = R.drawable.turn_9790;
                    }
                    break;
                case 6:
                    if (status == 0) {
                        limgID = 9770;
                    } else {
                        limgID = R.drawable.turn_9770;
                    }
                    break;
            }
        }
        return limgID;
    }

    /**
     * Codes 0 and 7 are the two straight codes, the same pair that getJVDrectionPic and
     * getNormalDrectionPic map to the straight arrow.
     */
    public static boolean isStright(int direction) {
        boolean result = false;
        switch (direction) {

            case 7:
            case 0:

                result = true;
                break;
        }

        return result;
    }

    /**
     * Decides whether getNextRoadDis prefixes "行驶" (drive): true while the next pin, or the route
     * end when there are no pins, is still far. A pin counts as near only strictly below 5000 m;
     * the route end counts as near at 5000 m or less. A missing location API or junction record
     * returns false.
     */
    public static boolean isShowAlong(HPGDInfo in_pGDInfo) {
        boolean result = true;

        HPGDJV jvInfo = in_pGDInfo.getJv();
        HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        if (locApi == null || jvInfo == null) {
            result = false;
            return result;
        }
        if (jvInfo.ucNumber > 0) {
            HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
            // For example, lRemLength 4999 gives false, while 5000 leaves the result true.
            if (nextPoit.lRemLength < NEXT_POINT_TEXT_NEED_CHANGE_DIS)
                result = false;
        } else {
            if (in_pGDInfo.lRemDistance <= NEXT_POINT_TEXT_NEED_CHANGE_DIS)
                result = false;
        }
        return result;
    }

    /**
     * Builds the next-road phrase from three parts: the tip verb from getNextEnterTip, a name and
     * a suffix. Passing true leaves out the verb, so the result starts with the name's leading
     * space. For example, tip "往" with first name "人民路", no second name and no road number gives
     * "往 人民路 方向".
     */
    public static String getNextRoadName(HPGDInfo gdInfo, boolean isNeedContainNextEnter) {
        HPGDJV jvInfo = gdInfo.getJv();
        String sNextName = "";
        String sNextDre = "";
        // The tip comes first because both the name and the suffix branch on its first character;
        // computing it runs isInCurrentRoad, which may update curRoadName before the suffix check
        // reads it again.
        String sNextTip = getNextEnterTip(gdInfo);

        if (jvInfo.ucNumber > 0) {
            HPGDPinInfo nextPin = jvInfo.getPinInfo(0);
            String uiName1 = nextPin.uiName1;
            String uiName2 = nextPin.uiName2;
            String roadNo = nextPin.uiRoadNo;

            // When the tip is "沿" (along), the name comes from the current location rather than
            // from the pin, with "当前道路" (current road) used when no name is found.
            if (sNextTip.startsWith("沿")) {
                String sRoad = getLocRoadName();
                if (!TextUtils.isEmpty(sRoad))
                    sNextName = " " + sRoad;
                else
                    sNextName = " " + "当前道路";

            } else if (!TextUtils.isEmpty(uiName1)) {
                if (TextUtils.isEmpty(uiName2)) {
                    // uiName1 is non-empty here, so charAt(0) is in range. A road number is
                    // dropped when its second character equals the name's first (e.g. "S3" with
                    // "3号线") or when the name already starts with it (e.g. "G4" with "G4高速").
                    // Otherwise it is prefixed, so "S1" with "环路" gives "S1环路".
                    if (!TextUtils.isEmpty(roadNo) && roadNo.length() > 1
                            && roadNo.charAt(1) == uiName1.charAt(0)) {
                        roadNo = null;
                    }
                    if (!TextUtils.isEmpty(roadNo) && uiName1.startsWith(roadNo)) {
                        roadNo = null;
                    }
                    if (!TextUtils.isEmpty(roadNo)) {
                        uiName1 = roadNo + uiName1;
                    }
                    sNextName = " " + uiName1;
                } else {
                    // With a second name the road number is ignored and both names join as
                    // "name1;name2", the same form getJvNextRoadName builds.
                    sNextName = " " + uiName1 + ";" + uiName2;
                }
            } else {
                // With no first name, the pin is labelled "岔路口" (fork).
                sNextName = " " + "岔路口";
            }
        } else {
            // Without pins, a near end names the destination from CldRoute, and a far one reads
            // "当前道路".
            if (sNextTip.startsWith("沿")) {
                sNextName = " " + "当前道路";
            } else {
                sNextName = " " + CldRoute.getDestination().uiName;
            }
        }
        // The suffix is " 方向" (direction) after "往". Any other tip gets " 行驶" (drive) only when
        // the next road equals the remembered current road, and otherwise nothing.
        if (sNextTip.startsWith("往")) {
            sNextDre = " " + "方向";
        } else {
            if (isInCurrentRoad(gdInfo))
                sNextDre = " " + "行驶";
        }
        if (isNeedContainNextEnter) {
            return sNextName + sNextDre;

        } else {
            return sNextTip + sNextName + sNextDre;
        }
    }

    /**
     * Returns the distance to the next pin, or to the route end when there are no pins, as text
     * worded for the active HF mode. A null junction record returns "".
     */
    public static String getNextRoadDis(HPGDInfo gdInfo) {
        HPGDJV jvInfo = gdInfo.getJv();
        String strDis = "";
        if (jvInfo == null)
            return strDis;
        int remainDistance = 0;
        if (jvInfo.ucNumber <= 0) {
            remainDistance = gdInfo.lRemDistance;
        } else {
            HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
            remainDistance = nextPoit.lRemLength;

        }
        // A zero or negative remainder is raised to 1, so fromateDis prints "1 米" instead of 0 or
        // a negative figure.
        if (remainDistance <= 0)
            remainDistance = 1;
        strDis = fromateDis(remainDistance);
        String sTip = getNextEnterTip(gdInfo);

        // With no current mode the text is cleared. Mode "A4" appends "后" (after) unless the tip
        // is "沿". Any other mode prefixes "行驶  " when isShowAlong holds and otherwise appends "后";
        // e.g. 1234 m to a near pin gives "1.2 公里后".
        HFModeWidget mMode = HFModesManager.getCurrentMode();
        if (mMode == null) {
            strDis = "";
        } else if (mMode.getName().equals("A4")) {
            if (!sTip.startsWith("沿"))
                strDis = strDis + "后";
        } else {
            if (isShowAlong(gdInfo))
                strDis = "行驶  " + strDis;
            else {
                strDis = strDis + "后";
            }
        }
        return strDis;

    }

    /**
     * Splits meters into whole kilometers and a remainder, truncating rather than rounding: 1999
     * gives "1.9 公里", 10050 gives "10.0 公里" and 850 gives "850 米". From 1,000,000 m up only whole
     * kilometers print, e.g. 1234567 gives "1234 公里".
     */
    private static String fromateDis(int in_iDis) {
        int iInt = 0;
        int iDec = 0;
        int iTmp = 0;
        String strDis = null;
        String strUnit = " 公里";
        iInt = in_iDis / 1000;
        iDec = in_iDis % 1000;

        if (iInt >= 1000) {
            strDis = String.format("%d%s", iInt, strUnit);
        } else if (iInt >= 10) {
            iDec = iDec / 100;
            strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
        } else if (iInt >= 1) {
            iDec = iDec / 100;
            strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
        } else {
            strUnit = " 米";
            iTmp = iDec;
            strDis = String.format("%d%s", iTmp, strUnit);
        }
        return strDis;
    }


    /**
     * Chooses the verb for the next-road phrase, starting from "进入" (enter). A pin within 5000 m
     * on a road other than the remembered one gives "到达" (arrive) for eSPGPType 1 or 2, or "经过"
     * (pass) for junction eType 14 or 15. Otherwise, when eType is not 13 and the pin has a
     * direction name and a first name, it gives "往" (toward), or else stays "进入". A farther pin,
     * or one on the current road, gives "沿" (along). Without pins, more than 5000 m gives "沿",
     * else "到达".
     */
    public static String getNextEnterTip(HPGDInfo in_pGDInfo) {
        String tip = "进入";
        HPGDJV jvInfo = in_pGDInfo.getJv();
        if (jvInfo.ucNumber > 0) {
            HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
            // && stops before isInCurrentRoad when the pin is beyond 5000 m, so a far pin does not
            // refresh curRoadName here.
            if (nextPoit.lRemLength <= NEXT_POINT_TEXT_NEED_CHANGE_DIS && !isInCurrentRoad(in_pGDInfo)) {
                int spGpType = nextPoit.eSPGPType;
                if (spGpType == 1
                        || spGpType == 2) {
                    tip = "到达";
                } else {
                    // getJvNextRoadName labels eType 14 and 15 as 服务区 (service area), and labels
                    // 13, which keeps "进入", as 收费站 (toll station).
                    if (jvInfo.eType == 14
                            || jvInfo.eType == 15) {
                        tip = "经过";
                    } else if (jvInfo.eType != 13) {
                        if (nextPoit.blDirectionName > 0
                                && !TextUtils.isEmpty(nextPoit.uiName1)) {
                            tip = "往";
                        }
                    }
                }
            } else
                tip = "沿";
        } else {
            if (in_pGDInfo.lRemDistance > NEXT_POINT_TEXT_NEED_CHANGE_DIS)
                tip = "沿";
            else
                tip = "到达";
        }
        return tip;
    }

    /**
     * Refreshes curRoadName only in map cursor mode 0 and only with a non-empty lookup, so in
     * other modes the last name read in mode 0 stays in use. It then compares the junction's
     * next-road name with that name by exact string equality; an empty next name never matches.
     */
    public static boolean isInCurrentRoad(HPGDInfo in_pGDInfo) {
        if (CldMapApi.getMapCursorMode() == 0) {
            String currentName = getLocRoadName();
            if (!TextUtils.isEmpty(currentName)) {
                curRoadName = currentName;
            }
        }

        String guideName = getJvNextRoadName(in_pGDInfo);
        return !TextUtils.isEmpty(guideName) && guideName.equals(curRoadName);
    }

    /**
     * Picks the name in this order: road number plus road name (e.g. "G4" and "X" give "G4X"),
     * then the name alone, then the number alone, then the map tip's road in cursor mode 0. A null
     * position, or finding nothing, gives "". The number and name come from the route-plan API,
     * looked up by the position's cell and link IDs.
     */
    public static String getLocRoadName() {
        String nowRoadName = "";
        HPLocAPI.HPLocCurrentPosition currentPo = new HPLocAPI.HPLocCurrentPosition();
        currentPo = CldLocator.getCurrentPosition();
        if (currentPo == null)
            nowRoadName = "";
        else {
            HPDefine.HPString strRoadName = new HPDefine.HPString();
            HPDefine.HPString strRoadNo = new HPDefine.HPString();
            // This call fills the two HPString holders, which are read right after it.
            CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getRoadNameByLinkID(currentPo.lCellID, currentPo.lLinkID, strRoadName, strRoadNo);
            if (strRoadName != null
                    && !TextUtils.isEmpty(strRoadName.getData())) {
                nowRoadName = strRoadName.getData();
                if (strRoadNo != null
                        && !TextUtils.isEmpty(strRoadNo.getData())) {
                    nowRoadName = strRoadNo.getData() + strRoadName.getData();
                }
            } else {
                if (strRoadNo != null
                        && !TextUtils.isEmpty(strRoadNo.getData())) {
                    nowRoadName = strRoadNo.getData();
                } else {
                    // 没有道路名和道路编号时取地图提示里的道路名
                    if (CldMapApi.getMapCursorMode() == 0) {
                        // The map tip is only consulted in cursor mode 0, the same condition
                        // isInCurrentRoad uses to refresh curRoadName.
                        HPMapAPI.HPMapTips mapTips = CldNvBaseEnv.getHpSysEnv()
                                .getMapView().getTips(false);
                        if (mapTips != null
                                && !TextUtils.isEmpty(mapTips.uiRoad)) {
                            nowRoadName = mapTips.uiRoad;
                        }
                    }
                }
            }
        }
        return nowRoadName;
    }

    /**
     * Names the first junction pin as name1, plus ";" and name2 when name2 is present. Without a
     * first name, eType picks a label: 16 gives "隧道" (tunnel); 2, or 3 and 4 with eSPType 2, give
     * "大桥" (bridge); 14 and 15 give "服务区"; 13 gives "收费站"; anything else gives "岔路口".
     */
    public static String getJvNextRoadName(HPGDInfo in_pGDInfo) {
        HPGDJV jvInfo = in_pGDInfo.getJv();
        String uiName1 = jvInfo.getPinInfo(0).uiName1;
        String uiName2 = jvInfo.getPinInfo(0).uiName2;
        String nextRoadName = "岔路口";
        if (!TextUtils.isEmpty(uiName1)) {
            nextRoadName = uiName1
                    + (TextUtils.isEmpty(uiName2) ? "" : (";" + uiName2));
        } else {
            if (jvInfo.eType == 16) {
                nextRoadName = "隧道";
            } else if (jvInfo.eType == 2
                    || ((jvInfo.eType == 3 || jvInfo.eType == 4) && jvInfo.eSPType == 2)) {
                nextRoadName = "大桥";
            } else if (jvInfo.eType == 14
                    || jvInfo.eType == 15) {
                nextRoadName = "服务区";
            } else if (jvInfo.eType == 13) {
                nextRoadName = "收费站";
            }
        }
        return nextRoadName;
    }

    /*** 获取区域测速 ***/
    public static HPGDPinExInfo getRegionSpeedLimit(HPGDInfo hpGdInfo) {
        if (hpGdInfo != null) {
            HPGDPinExInfo hpGDPinExInfo = hpGdInfo.getPinEx();
            if (1 == hpGDPinExInfo.eType ||
                    3 == hpGDPinExInfo.eType) {
                if (4 == hpGDPinExInfo.lCode) {
                    CldLog.i("GD", "RegionSpeedLimit");
                    return hpGDPinExInfo;
                }

            }

        }
        return null;
    }


    /*** 获取电子眼图标 ***/
    public static int getCameraImageID(Object cameraInfo) {
        // Accepts either an extra-pin record or an HPCommonAPI.HPCamera. Any other object,
        // including null, leaves the code at -1 and the result at 0. For project type 2, a
        // positive alternative limit (lTKSpeedLimit or Z) replaces the plain speed limit.
        int camraCode = -1;
        int speedValue = -1;
        int lImageID = 0x0;
        if (cameraInfo instanceof HPGDPinExInfo) {
            HPGDPinExInfo camra = (HPGDPinExInfo) cameraInfo;
            camraCode = camra.lCode;

            if (CldNvBaseEnv.getProjectType() == 2 && camra.lTKSpeedLimit > 0) {
                speedValue = camra.lTKSpeedLimit;
            } else {
                speedValue = camra.lSpeedLimit;
            }
            // For code 4 with status 0x02 only the low 16 bits are kept as the speed, e.g.
            // 0x00050078 & 0xffff = 0x78 = 120, which then falls in the "< 130" band.
            if (4 == camraCode && camra.eStatus == 0x02) {
                speedValue = speedValue & 0xffff;
            }
        } else if (cameraInfo instanceof HPCommonAPI.HPCamera) {
            HPCommonAPI.HPCamera camra = (HPCommonAPI.HPCamera) cameraInfo;
            camraCode = camra.TypeCode;
            if (CldNvBaseEnv.getProjectType() == 2 && camra.Z > 0) {
                speedValue = camra.Z;
            } else {
                speedValue = camra.SpeedLimit;
            }
        }
        CldLog.i("getCameraImageID:", "camraCode:" + camraCode);
        CldLog.i("getCameraImageID:", "speedValue:" + speedValue);
        // Codes 1, 2 and 3 and the shared pair 4 and 14 each pick an image per 10-unit speed band.
        // For example, code 1 at 60 fails "< 60", passes "< 70" and gives 7290. A speed of 170 or
        // more matches no band and leaves 0, while a negative speed lands in the first band. Codes
        // 5 to 13 map to one image each, whatever the speed.
        switch (camraCode) {
            case 1:
                if (speedValue < 10) {
                    lImageID = 7230;
                } else if (speedValue < 20) {
                    lImageID = 7240;
                } else if (speedValue < 30) {
                    lImageID = 7250;
                } else if (speedValue < 40) {
                    lImageID = 7260;
                } else if (speedValue < 50) {
                    lImageID = 7270;
                } else if (speedValue < 60) {
                    lImageID = 7280;
                } else if (speedValue < 70) {
                    lImageID = 7290;
                } else if (speedValue < 80) {
                    lImageID = 7300;
                } else if (speedValue < 90) {
                    lImageID = 7310;
                } else if (speedValue < 100) {
                    lImageID = 7320;
                } else if (speedValue < 110) {
                    lImageID = 7330;
                } else if (speedValue < 120) {
                    lImageID = 7340;
                } else if (speedValue < 130) {
                    lImageID = 7350;
                } else if (speedValue < 140) {
                    lImageID = 7360;
                } else if (speedValue < 150) {
                    lImageID = 7370;
                } else if (speedValue < 160) {
                    lImageID = 7380;
                } else if (speedValue < 170) {
                    lImageID = 7390;
                }
                break;
            case 2:
                if (speedValue < 10) {
                    lImageID = 7060;
                } else if (speedValue < 20) {
                    lImageID = 7070;
                } else if (speedValue < 30) {
                    lImageID = 7080;
                } else if (speedValue < 40) {
                    lImageID = 7090;
                } else if (speedValue < 50) {
                    lImageID = 7100;
                } else if (speedValue < 60) {
                    lImageID = 7110;
                } else if (speedValue < 70) {
                    lImageID = 7120;
                } else if (speedValue < 80) {
                    lImageID = 7130;
                } else if (speedValue < 90) {
                    lImageID = 7140;
                } else if (speedValue < 100) {
                    lImageID = 7150;
                } else if (speedValue < 110) {
                    lImageID = 7160;
                } else if (speedValue < 120) {
                    lImageID = 7170;
                } else if (speedValue < 130) {
                    lImageID = 7180;
                } else if (speedValue < 140) {
                    lImageID = 7190;
                } else if (speedValue < 150) {
                    lImageID = 7200;
                } else if (speedValue < 160) {
                    lImageID = 7210;
                } else if (speedValue < 170) {
                    lImageID = 7220;
                }
                break;
            case 3:
                if (speedValue < 10) {
                    lImageID = 7400;
                } else if (speedValue < 20) {
                    lImageID = 7410;
                } else if (speedValue < 30) {
                    lImageID = 7420;
                } else if (speedValue < 40) {
                    lImageID = 7430;
                } else if (speedValue < 50) {
                    lImageID = 7440;
                } else if (speedValue < 60) {
                    lImageID = 7450;
                } else if (speedValue < 70) {
                    lImageID = 7460;
                } else if (speedValue < 80) {
                    lImageID = 7470;
                } else if (speedValue < 90) {
                    lImageID = 7480;
                } else if (speedValue < 100) {
                    lImageID = 7490;
                } else if (speedValue < 110) {
                    lImageID = 7500;
                } else if (speedValue < 120) {
                    lImageID = 7510;
                } else if (speedValue < 130) {
                    lImageID = 7520;
                } else if (speedValue < 140) {
                    lImageID = 7530;
                } else if (speedValue < 150) {
                    lImageID = 7540;
                } else if (speedValue < 160) {
                    lImageID = 7550;
                } else if (speedValue < 170) {
                    lImageID = 7560;
                }
                break;
            case 4:
            case 14:
                if (speedValue < 10) {
                    lImageID = 7570;
                } else if (speedValue < 20) {
                    lImageID = 7580;
                } else if (speedValue < 30) {
                    lImageID = 7590;
                } else if (speedValue < 40) {
                    lImageID = 7600;
                } else if (speedValue < 50) {
                    lImageID = 7610;
                } else if (speedValue < 60) {
                    lImageID = 7620;
                } else if (speedValue < 70) {
                    lImageID = 7630;
                } else if (speedValue < 80) {
                    lImageID = 7640;
                } else if (speedValue < 90) {
                    lImageID = 7650;
                } else if (speedValue < 100) {
                    lImageID = 7660;
                } else if (speedValue < 110) {
                    lImageID = 7670;
                } else if (speedValue < 120) {
                    lImageID = 7680;
                } else if (speedValue < 130) {
                    lImageID = 7690;
                } else if (speedValue < 140) {
                    lImageID = 7700;
                } else if (speedValue < 150) {
                    lImageID = 7710;
                } else if (speedValue < 160) {
                    lImageID = 7720;
                } else if (speedValue < 170) {
                    lImageID = 7730;
                }
                break;
            case 5:
                lImageID = 7060;
                break;
            case 12:
                lImageID = 7960;
                break;
            case 11:
                lImageID = 7950;
                break;
            case 10:
                lImageID = 7740;
                break;
            case 9:
                lImageID = 7940;
                break;
            case 8:
                lImageID = 7770;
                break;
            case 13:
                lImageID = 7970;
                break;
            case 6:
                lImageID = 7760;
                break;
            case 7:
                lImageID = 7750;
                break;
        }
        return lImageID;
    }

    /*** 获取安全设施图标 ***/
    public static int getSafetyImageID(Object safetyInfo) {
        // Reads the code the same way getCameraImageID does, from an extra-pin record or an
        // HPCommonAPI.HPSafety. Codes 1001–1020 each map to one image; anything else, including a
        // foreign or null object, returns 0.
        int safetyCode = -1;
        int lImageID = 0x0;
        if (safetyInfo instanceof HPGDPinExInfo) {
            HPGDPinExInfo safety = (HPGDPinExInfo) safetyInfo;
            safetyCode = safety.lCode;
        } else if (safetyInfo instanceof HPCommonAPI.HPSafety) {
            HPCommonAPI.HPSafety safety = (HPCommonAPI.HPSafety) safetyInfo;
            safetyCode = safety.TypeCode;
        }

        CldLog.i("getCameraImageID:", "safetyCode:" + safetyCode);
        switch (safetyCode) {
            case 1001:
                lImageID = 7780;
                break;
            case 1002:
                lImageID = 7890;
                break;
            case 1003:
                lImageID = 7900;
                break;
            case 1004:
                lImageID = 7910;
                break;
            case 1005:
                lImageID = 7790;
                break;
            case 1006:
                lImageID = 7970;
                break;
            case 1007:
                lImageID = 7920;
                break;
            case 1008:
                lImageID = 7950;
                break;
            case 1009:
                lImageID = 7860;
                break;
            case 1010:
                lImageID = 7960;
                break;
            case 1011:
                lImageID = 7800;
                break;
            case 1012:
                lImageID = 7840;
                break;
            case 1013:
                lImageID = 7810;
                break;
            case 1014:
                lImageID = 7820;
                break;
            case 1015:
                lImageID = 7830;
                break;
            case 1016:
                lImageID = 7940;
                break;
            case 1017:
                lImageID = 7870;
                break;
            case 1018:
                lImageID = 7850;
                break;
            case 1019:
                lImageID = 7880;
                break;
            case 1020:
                lImageID = 8000;
                break;
        }
        return lImageID;
    }

    /*** 将车辆方向角度转换成方位文字 ***/
    public static String getDirectionDescText(int angel) {
        // Every int lands in a sector, because ">= 330" and "< 22" also catch values outside
        // 0–359; 400 and -5 both give 北 (north), so direction never stays -1.
        int direction = -1;
        // Sectors are about 44 degrees wide, with north wrapping past 0. 330 and above or below 22 is
        // north, 22–65 northeast, 66–109 east, 110–153 southeast, 154–197 south, 198–241
        // southwest, 242–285 west, and 286–329 northwest. For example, 100 gives "东".
        if (angel >= 330 || angel < 22) {
            direction = 4;
        } else if (angel < 66) {
            direction = 6;
        } else if (angel < 110) {
            direction = 1;
        } else if (angel < 154) {
            direction = 5;
        } else if (angel < 198) {
            direction = 2;
        } else if (angel < 242) {
            direction = 8;
        } else if (angel < 286) {
            direction = 3;
        } else if (angel < 330) {
            direction = 7;
        }
        String strDrection = null;
        // Codes 1 to 8 become 东 (east), 南 (south), 西 (west), 北 (north), 东南 (southeast), 东北
        // (northeast), 西北 (northwest) and 西南 (southwest). Since the sector tests above place every
        // angle, the result is never null.
        switch (direction) {
            case 0:

                strDrection = "";
                break;
            case 1:
                strDrection = "东";
                break;
            case 2:
                strDrection = "南";
                break;
            case 3:
                strDrection = "西";
                break;
            case 4:
                strDrection = "北";
                break;
            case 5:
                strDrection = "东南";
                break;
            case 6:
                strDrection = "东北";
                break;
            case 7:
                strDrection = "西北";
                break;
            case 8:
                strDrection = "西南";
                break;
        }
        return strDrection;
    }

    /*** 获取车道线信息 ***/
    public static int getLaneImage(byte laneType) {
        // Masking widens the signed byte to 0–255, so (byte) 0x81, which is -127 as a byte,
        // becomes 129 and reaches its case instead of the default.
        int laneType_ = laneType & 0xff;
        int id = 0;
        // Listed codes are 0–32, the odd values 65–95, 129–160 and the odd values 193–223. The
        // last two groups equal 1–32 and the odd 65–95 plus 128, i.e. the same codes with the
        // byte's top bit set. Any other code returns 0, which no listed case produces.
        switch (laneType_) {
            case 0:
                id = 42610;
                break;
            case 1:
                id = 50310;
                break;
            case 2:
                id = 50270;
                break;
            case 3:
                id = 50450;
                break;
            case 4:
                id = 50250;
                break;
            case 5:
                id = 50390;
                break;
            case 6:
                id = 50350;
                break;
            case 7:
                id = 50550;
                break;
            case 8:
                id = 50290;
                break;
            case 9:
                id = 50490;
                break;
            case 10:
                id = 50430;
                break;
            case 11:
                id = 50630;
                break;
            case 12:
                id = 50370;
                break;
            case 13:
                id = 50590;
                break;
            case 14:
                id = 50530;
                break;
            case 15:
                id = 50670;
                break;
            case 16:
                id = 50710;
                break;
            case 17:
                id = 50870;
                break;
            case 18:
                id = 50830;
                break;
            case 19:
                id = 51010;
                break;
            case 20:
                id = 50810;
                break;
            case 21:
                id = 50950;
                break;
            case 22:
                id = 50910;
                break;
            case 23:
                id = 51110;
                break;
            case 24:
                id = 50850;
                break;
            case 25:
                id = 51050;
                break;
            case 26:
                id = 50990;
                break;
            case 27:
                id = 51190;
                break;
            case 28:
                id = 50930;
                break;
            case 29:
                id = 51150;
                break;
            case 30:
                id = 51090;
                break;
            case 31:
                id = 51230;
                break;
            case 32:
                id = 50770;
                break;
            case 65:
                id = 50330;
                break;
            case 67:
                id = 50510;
                break;
            case 69:
                id = 50410;
                break;
            case 71:
                id = 50610;
                break;
            case 73:
                id = 50470;
                break;
            case 75:
                id = 50650;
                break;
            case 77:
                id = 50570;
                break;
            case 79:
                id = 50690;
                break;
            case 81:
                id = 50890;
                break;
            case 83:
                id = 51070;
                break;
            case 85:
                id = 50970;
                break;
            case 87:
                id = 51170;
                break;
            case 89:
                id = 51030;
                break;
            case 91:
                id = 51210;
                break;
            case 93:
                id = 51130;
                break;
            case 95:
                id = 51250;
                break;
            case 129:
                id = 50300;
                break;
            case 130:
                id = 50260;
                break;
            case 131:
                id = 50440;
                break;
            case 132:
                id = 50240;
                break;
            case 133:
                id = 50380;
                break;
            case 134:
                id = 50340;
                break;
            case 135:
                id = 50540;
                break;
            case 136:
                id = 50280;
                break;
            case 137:
                id = 50480;
                break;
            case 138:
                id = 50420;
                break;
            case 139:
                id = 50620;
                break;
            case 140:
                id = 50360;
                break;
            case 141:
                id = 50580;
                break;
            case 142:
                id = 50520;
                break;
            case 143:
                id = 50660;
                break;
            case 144:
                id = 50700;
                break;
            case 145:
                id = 50860;
                break;
            case 146:
                id = 50820;
                break;
            case 147:
                id = 51000;
                break;
            case 148:
                id = 50800;
                break;
            case 149:
                id = 50940;
                break;
            case 150:
                id = 50900;
                break;
            case 151:
                id = 51100;
                break;
            case 152:
                id = 50840;
                break;
            case 153:
                id = 51040;
                break;
            case 154:
                id = 50980;
                break;
            case 155:
                id = 51180;
                break;
            case 156:
                id = 50920;
                break;
            case 157:
                id = 51140;
                break;
            case 158:
                id = 51080;
                break;
            case 159:
                id = 51220;
                break;
            case 160:
                id = 50760;
                break;
            case 193:
                id = 50320;
                break;
            case 195:
                id = 50500;
                break;
            case 197:
                id = 50400;
                break;
            case 199:
                id = 50600;
                break;
            case 201:
                id = 50460;
                break;
            case 203:
                id = 50640;
                break;
            case 205:
                id = 50560;
                break;
            case 207:
                id = 50680;
                break;
            case 209:
                id = 50880;
                break;
            case 211:
                id = 51060;
                break;
            case 213:
                id = 50960;
                break;
            case 215:
                id = 51160;
                break;
            case 217:
                id = 51020;
                break;
            case 219:
                id = 51200;
                break;
            case 221:
                id = 51120;
                break;
            case 223:
                id = 51240;
                break;
            default:
                id = 0;
                break;
        }
        return id;
    }
}
