/*
 * Static helpers that turn raw numbers into display text for durations, clock times, distances,
 * byte sizes and Chinese numerals, plus one that colours part of a string. The methods share no
 * state. Several delegate to one another: formateDis and formateDisWithEn round through m2Km, and
 * formateDigit and formateTimeStr spell their numbers through alabo2Chinese, so that method's 0 to
 * 10000 range limits theirs. Most conversions truncate with integer division rather than round.
 * The exceptions are m2Km and the tenths digit in formateDigit.
 */
package com.belbetra.cm.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CldDataFromat {

    /**
     * Seconds become zero-padded "HH:MM", with seconds dropped, so 3725 gives "01:02". Any value
     * from 1 to 59 is shown as one minute, and a value of 100 hours or more shows "--:--".
     */
    public static String formatTime(int iTimeSec) {
        String strTime = "";
        int lHour = iTimeSec / 3600;
        int lMinute = (iTimeSec % 3600) / 60;
        if (iTimeSec > 0 && iTimeSec < 60) {
            lMinute = 1;
        }
        if (lHour > 99) {
            strTime = "--:--";
        } else {
            strTime = String.format("%02d:%02d", lHour, lMinute);
        }
        return strTime;
    }

    /**
     * Seconds become Chinese hour and minute text, so 3660 gives "1小时1分钟" and 7200 gives "2小时". A
     * duration with no hours and no whole minute falls to the "1 分钟" branch.
     */
    public static String formatTime_1(int iTimeSec) {
        String strTime;
        int lHour = iTimeSec / 3600;
        int lMinute = (iTimeSec % 3600) / 60;

        if (lHour > 0 && lMinute != 0) {
            strTime = String.format("%d小时%d分钟", lHour, lMinute);

        } else if (lHour > 0 && lMinute == 0) {
            strTime = String.format("%d小时", lHour);
        } else if (lMinute == 0) {
            strTime = "1 分钟";
        } else {
            strTime = String.format("%d分钟", lMinute);
        }
        return strTime;
    }

    /**
     * The argument is divided by 60 into hours, so it is read as minutes: 125 gives "2小时 5分钟".
     */
    public static String formatTime_2(int iTimeSec) {
        String strTime;
        int lHour = iTimeSec / 60;
        int lMinute = (iTimeSec % 60);

        if (lHour > 0) {
            strTime = String.format("%d小时 %d分钟", lHour, lMinute);
        } else {
            strTime = String.format("%d分钟", lMinute);
        }
        return strTime;
    }

    public static String getStringDate() {
        Date currentTime = new Date();
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // must not be shared across threads. It uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * The input packs the time as HHMM, so 830 gives "8 : 30" and 1400 gives "14 : 00". Only a
     * zero minute is padded to "00".
     */
    public static String forSubWayTime(int iTimeSec) {
        int lHour = iTimeSec / 100;
        int lMinute = (iTimeSec % 100);

        return new StringBuilder(String.valueOf(lHour)).append(" : ").append(lMinute == 0 ? "00" : lMinute).toString();
    }

    public static String getCurrTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Values of 1000 m or more go through m2Km with one decimal, so 1230 gives "1.2公里". The ".0"
     * is then stripped, so 2000 gives "2公里" rather than "2.0公里". Values under 1000 stay in metres.
     */
    public static String formateDis(int meter) {
        int kmNum = meter / 1000;
        int mNum = meter % 1000;

        String disStr;
        if (kmNum > 0) {
            disStr = String.format(m2Km(meter, 1) + "公里");
        } else {
            disStr = String.format(mNum + "米");
        }
        return disStr.replace(".0", "");
    }

    /**
     * Works like formateDis but with "km" and "m" units.
     */
    public static String formateDisWithEn(int meter) {
        int kmNum = meter / 1000;
        int mNum = meter % 1000;

        String disStr;
        if (kmNum > 0) {
            disStr = String.format(m2Km(meter, 1) + "km");
        } else {
            disStr = String.format(mNum + "m");
        }
        return disStr.replace(".0", "");
    }

    /**
     * Floors the integer part and rounds the tenths digit half-up. A tenths value that rounds up
     * to 10 carries into the integer, so 2.96 gives "叁" and 3.25 gives "叁点叁". Negative input makes
     * alabo2Chinese throw.
     */
    public static String formateDigit(float data) {

        int zhengzuPart = (int) Math.floor(data);

        int xiaoshuPart = (int) Math.floor((data - zhengzuPart) * 10 + 0.5);
        if (xiaoshuPart >= 10) {
            zhengzuPart++;
            xiaoshuPart = 0;
        }

        String xiaoshuStr = alabo2Chinese(xiaoshuPart);

        String tem;
        if (xiaoshuPart > 0) {
            tem = alabo2Chinese(zhengzuPart) + "点" + xiaoshuStr;
        } else {
            tem = alabo2Chinese(zhengzuPart);
        }
        return tem;
    }

    /**
     * Walks the digits from lowest to highest and prepends each non-zero digit with its place
     * unit. A "零" is prepended only when the digit just below was non-zero, and lastNumIs0 starts
     * true, so trailing zeros add nothing: 1005 gives "壹仟零伍" and 10000 gives "壹万". Values from 10
     * to 19 drop the leading "壹", so 15 gives "拾伍". Input outside 0 to 10000 throws
     * IllegalArgumentException.
     */
    public static String alabo2Chinese(int aLaboNum) {
        String[] chineseDigitsTable = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
        if (aLaboNum < 0 || aLaboNum > 10000) {
            throw new IllegalArgumentException("参数错误！");
        }
        boolean lastNumIs0 = true;
        String[] units = {"", "拾", "佰", "仟", "万"};
        String destStr = "";
        String amountStr = new Integer(aLaboNum).toString();
        int amountStrLength = amountStr.length();
        for (int i = 0, temp = aLaboNum; i < amountStrLength && temp != 0; temp /= 10, i++) {
            int digit = temp % 10;
            if (digit == 0) {
                if (!lastNumIs0) {
                    destStr = "零" + destStr;
                }
                lastNumIs0 = true;
            } else {
                destStr = chineseDigitsTable[digit] + units[i] + destStr;
                lastNumIs0 = false;
            }
        }
        destStr = (aLaboNum == 0) ? "零" : destStr;
        if (aLaboNum >= 10 && aLaboNum < 20) {
            destStr = destStr.replaceAll("壹拾", "拾");
        }
        return destStr;
    }

    /**
     * Seconds become Chinese-numeral text, so 3720 gives "壹小时贰分钟". A minute count of zero or less
     * is raised to 1, so 59 seconds reads "壹分钟" and the minute part is never empty. More than
     * 10000 hours throws in alabo2Chinese.
     */
    public static String formateTimeStr(int allTime) {
        int hour = allTime / 3600;
        int minuts = (allTime / 60) - hour * 60;
        minuts = (minuts <= 0) ? 1 : minuts;
        String temp = "";
        if (hour > 0) {
            temp = CldDataFromat.alabo2Chinese(hour) + "小时";
        }
        if (minuts > 0) {
            temp += CldDataFromat.alabo2Chinese(minuts) + "分钟";
        }
        return temp;

    }


    /**
     * Rounds half-up with BigDecimal. The BigDecimal is built from the float's exact binary value,
     * so a value stored just below a half, such as 1.55, rounds down to 1.5.
     */
    public static float m2Km(int mdis, int decimalDigits) {
        float kmDis = (float) (mdis / 1000.0);
        return new BigDecimal(kmDis).setScale(decimalDigits, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Seconds become zero-padded "HH:MM", with leftover seconds truncated, so 3725 gives "01:02".
     * Hours are not capped, so 360000 gives "100:00".
     */
    public static String second2String(long time) {
        String serfStr = new String();
        long allMinutes = (time / 60);
        long hours = (allMinutes / 60);
        long minutes = allMinutes - hours * 60;
        String hourStr = "";
        if (hours >= 10) {
            hourStr = String.valueOf(hours);
        } else {
            hourStr = "0" + String.valueOf(hours);
        }
        String minutesStr = "";
        if (minutes >= 10) {
            minutesStr = String.valueOf(minutes);
        } else {
            minutesStr = "0" + String.valueOf(minutes);
        }
        return hourStr + ":" + minutesStr;
    }

    /**
     * A flag of 0 picks latin units, 1 picks Chinese units, and any other value gives no unit.
     * Precision shrinks as distance grows, and every decimal is truncated: 1234 gives "1.23km",
     * 1005 gives "1.00km", 12345 gives "12.3km", and 1000 km or more shows whole kilometres. Under
     * 1 km the result is in metres.
     */
    public static String meterDis2String(int in_iDis, int in_bAlpha) {
        String strUnit = "";

        if (in_bAlpha == 0) {
            strUnit = "km";
        } else if (1 == in_bAlpha) {
            strUnit = "公里";
        }
        int iInt = in_iDis / 1000;
        int iDec = in_iDis % 1000;

        String strDis;
        if (iInt >= 1000) {
            strDis = String.format("%d%s", iInt, strUnit);
        } else if (iInt >= 10) {
            iDec /= 100;
            strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
        } else if (iInt >= 1) {
            iDec /= 10;
            strDis = String.format("%d.%02d%s", iInt, iDec, strUnit);
        } else {
            if (in_bAlpha == 0) {
                strUnit = "m";
            } else if (1 == in_bAlpha) {
                strUnit = "米";
            }
            strDis = String.format("%d%s", iDec, strUnit);
        }

        return strDis;
    }
    
    /**
     * colorId is passed straight to ForegroundColorSpan, so it must be an ARGB colour value. The
     * span covers characters start to end-1 and does not grow when text is inserted at either
     * edge. A range outside srcStr throws IndexOutOfBoundsException.
     */
    public static Spannable formateString(int colorId,String srcStr,int start,int end){
        SpannableStringBuilder  ssb = new SpannableStringBuilder(srcStr);
        ssb.setSpan(new ForegroundColorSpan(colorId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        return ssb;
    }


    /**
     * true picks latin units. From 2 km up the result is whole kilometres truncated, so 2999 gives
     * "2km". Between 1 and 2 km one truncated decimal is shown, and it is omitted when it is 0:
     * 1250 gives "1.2公里" and 1050 gives "1公里". Under 1 km the result is in metres.
     */
    public static String meterDis2String(int in_iDis, boolean in_bAlpha, boolean isHighWay) {
        String strUnit = "";

        if (in_bAlpha) {
            strUnit = "km";
        } else {
            strUnit = "公里";
        }

        int iInt = in_iDis / 1000;
        int iDec = in_iDis % 1000;

        String strDis;
        if (iInt >= 2) {
            strDis = String.format("%d%s", iInt, strUnit);
        } else if (iInt >= 1) {
            iDec /= 100;

            // iDec is an int, so this holds only when it is 0.
            if (iDec < 0.1) {
                strDis = String.format("%d%s", iInt, strUnit);
            } else {
                strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
            }
        } 
        else {
            if (in_bAlpha) {
                strUnit = "m";
            } else {
                strUnit = "米";
            }
            strDis = String.format("%d%s", iDec, strUnit);
        }

        return strDis;
    }
    
    
  

    /**
     * Negative input is clamped to 0. Below 1 KiB the result is whole bytes and below 1 MiB whole
     * kilobytes. Above that, one truncated decimal is shown, so 1572864 gives "1.5MB". The GiB
     * divisor 2^30 still fits in an int.
     */
    public static String bytesToString(long in_bytes) {
        if (in_bytes < 0) {
            in_bytes = 0;
        }
        String bytesStr = "0K";
        if (in_bytes < 1024) {
            bytesStr = in_bytes + "B";
        } else if (in_bytes < 1024 * 1024) {
            long lInt = in_bytes / 1024;
            bytesStr = lInt + "KB";
        } else if (in_bytes < 1024 * 1024 * 1024) {
            long lInt = in_bytes / (1024 * 1024);
            long lDec = in_bytes % (1024 * 1024) * 10 / (1024 * 1024);
            bytesStr = lInt + "." + lDec + "MB";
        } else {
            long lInt = in_bytes / (1024 * 1024 * 1024);
            long lDec = in_bytes % (1024 * 1024 * 1024) * 10 / (1024 * 1024 * 1024);
            bytesStr = lInt + "." + lDec + "GB";
        }
        return bytesStr;
    }
}
