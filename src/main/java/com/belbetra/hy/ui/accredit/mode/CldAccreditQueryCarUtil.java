/*
 * Helpers for the authorized car-query feature: timestamp formatting, turning a server expiry time
 * into a remaining-time label, input checks, sorting authorization records, and routing the user
 * to page Y3 or Y5. setAccreditInfoUtil chains timeStamp2Date, stringTurnDate and getDatePoor,
 * then parses the "天/小时/分钟" text that getDatePoor builds back into numbers. The static fields
 * timeDate, currentDateTime and hourValuestr hold the latest call's intermediate strings and
 * result, so each call overwrites them. The persisted CldSetting boolean under
 * KEY_ACCREDITQUERYCAR is the state that accreditQueryCar and CldModeY3 both read to choose
 * between Y3 and Y5.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CldAccreditQueryCarUtil {

    /**
     * CldSetting boolean key: CldModeY3 sets it to true when the read button is pressed, and
     * accreditQueryCar reads it to open Y5 (true) or Y3 (false).
     */
    public static final String      KEY_ACCREDITQUERYCAR             = "KEY_ACCREDITQUERYCAR";                              //保存接口调用是授权查车功能是否启动的isAccreditStr状态值

    private static CldKAccountUtil  cldKAccountUtil;
    /**
     * Labels that setAccreditInfoUtil can return: "0" means no time left, and "2", "6" and "10"
     * are day buckets; the two unit strings below are appended to an exact hour or minute count.
     */
    public static final String      KEY_ACCREDITQUERYCAR_DATE_ZERO   = "0";                                                    //设置授权查车时间长度(到期时间)
    public static final String      KEY_ACCREDITQUERYCAR_DATE_ONE    = "1";
    public static final String      KEY_ACCREDITQUERYCAR_DATE_TWO    = "2";
    public static final String      KEY_ACCREDITQUERYCAR_DATE_SIX    = "6";
    public static final String      KEY_ACCREDITQUERYCAR_DATE_TEN    = "10";
    public static final String      KEY_ACCREDITQUERYCAR_DATE_HOUR   = "小时";
    public static final String      KEY_ACCREDITQUERYCAR_DATE_MINUTE = "分钟";
    /**
     * Shared pattern for formatting and parsing; getHour and getMinute depend on its fixed
     * character positions.
     */
    private static final String     KEY_ACCREDITQUERYCAR_DATE        = "yyyy-MM-dd HH:mm:ss";
    private static long             timeCompareValue;
    private static String           timeDate;
    private static String           hourValuestr;
    private static String           getAccreditHour;
    private static String           getTimeHour;

    //服务器当前时间字符串
    private static String           currentDateTime;

    private static String           currentDate;
    private static Context          context;

    public static final String      NEW_ACCREDIT_MODE                = "new_accredit_mode";

    public static final int         KEY_ACCREDIT_QUERY_GETRESULT_0   = 0;
    public static final int         KEY_ACCREDIT_QUERY_GETRESULT_1070 = 1070;
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_1002 = 1002;
    public static final String      KEY_ACCREDIT_STATE               = "KEY_ACCREDIT_STATE";
    public static final String      KEY_ACCREDIT_ALTER_MARK          = "KEY_ACCREDIT_ALTER_MARK";
    public static final String      KEY_ACCREDIT_ALTER_STATE         = "KEY_ACCREDIT_ALTER_STATE";

    /**
     * 根据到期时间戳(秒)返回授权到期时间字符串(方法返回类型String)
     */
    public static String setAccreditInfoUtil(long time) {
        // Both inputs are in seconds; multiplying by 1000 gives the millisecond string that
        // timeStamp2Date feeds to new Date, and reparsing with the same pattern gives Dates for
        // getDatePoor.
        timeDate = timeStamp2Date(
                String.valueOf(time * 1000L), KEY_ACCREDITQUERYCAR_DATE);
        currentDateTime = timeStamp2Date(
                String.valueOf(CldKDeviceAPI.getSvrTime() * 1000L),
                KEY_ACCREDITQUERYCAR_DATE);

        // getDatePoor returns text such as "3天5小时20分钟"; the substrings below cut it back apart,
        // and the minute part starts at indexOf("小时")+2 because that unit is two characters long.
        String getDateHourMinute = getDatePoor(stringTurnDate(timeDate),
                stringTurnDate(currentDateTime));
        long day = CldNumber.parseInt(getDateHourMinute.substring(0, getDateHourMinute.indexOf("天")));//获取天数
        long hour = CldNumber
                .parseInt(getDateHourMinute.substring(getDateHourMinute.indexOf("天") + 1,
                        getDateHourMinute.indexOf("小时")));//获取小时
        long minute = CldNumber
                .parseInt(getDateHourMinute.substring(getDateHourMinute.indexOf("小时") + 2,
                        getDateHourMinute.indexOf("分钟")));//获取分钟

        //由于到期时间只有 十天有效、两天、六天、小于两天(例：显示“<1小时”、“<1分钟”情况)几种情况
        //因此此处对天数、小时、分钟 进行处理，如果出现天数为1~2天，则直接显示“2天”,如果天数为2~6天，则直接显示“6天”，如果
        //天数大于6天，则显示“10天”，如果天数为0,则判断小时如果小时大于0，则按照实际情况据实显示，通过返回值(hourValuestr)返回标签
        if (day <= 0) {
            if (hour <= 0) {
                if (minute != 0)
                    hourValuestr = minute + KEY_ACCREDITQUERYCAR_DATE_MINUTE;
                else {
                    hourValuestr = KEY_ACCREDITQUERYCAR_DATE_ZERO;
                }

            } else {
                hourValuestr = hour + KEY_ACCREDITQUERYCAR_DATE_HOUR;
            }
            // When hour is 0 and minute is negative, the first branch sets "-N分钟"; this check
            // replaces it with "0", so an expired time with no whole hours shows "0".
            if (hour <= 0 && minute <= 0) {
                hourValuestr = KEY_ACCREDITQUERYCAR_DATE_ZERO;
            }
        } else if (day >= 1 && day <= 2) {
            // For example, day 1 gives "2", day 4 gives "6" and day 7 gives "10"; with day 0, hour
            // 3 gives "3小时" and hour 0, minute 25 gives "25分钟".
            hourValuestr = KEY_ACCREDITQUERYCAR_DATE_TWO;
        } else if (day > 2 && day <= 6) {
            hourValuestr = KEY_ACCREDITQUERYCAR_DATE_SIX;
        } else if (day > 6) {
            hourValuestr = KEY_ACCREDITQUERYCAR_DATE_TEN;
        }
        return hourValuestr;
    }

    /**
     * 计算时间差，返回结果例如：XX天XX小时XX分钟(方法返回类型 String)
     */
    public static String getDatePoor(Date endDate, Date nowDate) {
        // Milliseconds per day, hour and minute; leftover seconds are dropped, so a diff of
        // 90,061,000 ms gives "1天1小时1分钟", and because long division truncates toward zero, a
        // negative diff gives negative parts.
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        // 获得两个时间的毫秒时间差异
        long diff = endDate.getTime() - nowDate.getTime();
        // 计算差多少天
        long day = diff / nd;
        // 计算差多少小时
        long hour = diff % nd / nh;
        // 计算差多少分钟
        long min = diff % nd % nh / nm;
        // 输出结果
        return day + "天" + hour + "小时" + min + "分钟";
    }

    /**
     * 利用毫秒时间构造一个Date对象(方法返回类型 Date)
     */

    public static Date timeTransDate(long times) {
        Date date = new Date(times);

        return date;
    }

    /**
     * 计算两个日期相差的天数 传入日期格式：yyyy-MM-dd (方法返回类型 long)
     */

    public static long getDays(String date1, String date2) {
        // A null or empty argument returns 0 without parsing.
        long l = 0;
        if (date1 == null || "".equals(date1))
            return l;
        if (date2 == null || "".equals(date2))
            return l;
        // 转换为标准时间
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        Date mydate = null;
        try {
            date = myFormatter.parse(date1);
            mydate = myFormatter.parse(date2);
        } catch (Exception e) {
        }
        // Whole days, truncated: if date1 is three days after date2 the result is 3, and if it is
        // three days before the result is -3.
        l = (date.getTime() - mydate.getTime()) / (60 * 60 * 24 * 1000);
        return l;
    }

    /**
     * 设置时间格式，返回指定格式化时间字符串(方法返回类型 String)
     */

    public static String timeStamp2Date(String seconds, String format) {
        // The value is used as milliseconds by new Date, so callers pass seconds times 1000; null,
        // empty or the literal "null" returns "", and a non-numeric string makes Long.valueOf
        // throw NumberFormatException.
        if (seconds == null || TextUtils.isEmpty(seconds) || "null".equals(seconds)) {
            return "";
        }
        // An empty format falls back to the yyyy-MM-dd HH:mm:ss pattern.
        if (format == null || TextUtils.isEmpty(format)) {
            format = KEY_ACCREDITQUERYCAR_DATE;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds + "")));

    }

    /**
     * 获取小时(方法返回类型String)
     * 取“yyyy-MM-dd HH:mm:ss”格式的字符串时间在字符串的下标为11~13个字符代表小时
     */
    public static String getHour(Date currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        String dateString = formatter.format(currentTime);
        String hour = dateString.substring(11, 13);
        return hour;
    }

    /**
     * 获取分钟(方法返回类型String)
     * 取“yyyy-MM-dd HH:mm:ss”格式的字符串时间在字符串的下标为14~16个字符代表分钟
     */

    public static String getMinute(Date currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        String dateString = formatter.format(currentTime);
        String mimute = dateString.substring(14, 16);
        return mimute;
    }

    /**
     * 获取当前时间(方法返回类型 Date)
     */

    public static Date getNow() {
        Date currentTime = new Date();
        return currentTime;
    }

    /**
     * Date转String,(方法返回类型String)
     */
    public static String dateTurnString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * String转换为Date类型，参数String类型(方法返回类型 Date)
     */

    public static Date stringTurnDate(String str) {
        //注意format的格式要与日期String的格式相匹配
        DateFormat format1 = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        // Stays null when str does not match the pattern, and that null is returned to the caller
        // after the stack trace is printed.
        Date date = null;
        try {
            date = format1.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 开启授权查车：未登录时先跳转登录，已授权则跳转到授权查车Y5页面，否则跳转到授权查车温馨提示页面(Y3)
     */
    public static void accreditQueryCar(Context context) {
        // The network check runs before the login check, so an offline user only sees the toast.
        cldKAccountUtil = CldKAccountUtil.getInstance();
        //网络不可用toast提示
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
            return;
        }

        //已登录时根据授权状态进入Y5或Y3
        boolean islogined = cldKAccountUtil.isLogined();
        // The Y5 intent is built once and carries skipAccredit=true, so the same intent serves
        // both the direct path and the post-login callback.
        final Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeY5.class);
        intent.putExtra("skipAccredit", true);

        if (islogined) {
            boolean getAccreditStr = CldSetting.getBoolean(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR);
            if (!getAccreditStr) {
                HFModesManager.createMode(CldModeY3.class);
            } else {
                // The skipAccredit setting is written only on this already-logged-in path, not in
                // the login callback below.
                CldSetting.put("skipAccredit", true);
                HFModesManager.createMode(intent, 0);

            }
        } else {
            // Logged out: after the prompt, open login page L2; on success (result 0) return to
            // mode "M" and then open Y3 or Y5 using the flag, which defaults to false.
            CldModeUtils.showToast(context.getResources().getString(R.string.accredit_login_prompt_name));
            HFModesManager.createMode(CldModeL2.class);
            CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
                @Override
                public void onLoginResult(int result) {
                    // 0 表示登录成功
                    if (result == 0) {
                        HFModesManager.returnToMode("M");
                        boolean getAccreditStr = CldSetting.getBoolean(KEY_ACCREDITQUERYCAR,
                                false);
                        if (!getAccreditStr) {
                            HFModesManager.createMode(CldModeY3.class);
                        } else {
                            HFModesManager.createMode(intent, 0);

                        }
                    }
                }

                @Override
                public void onReturnResult() {
                    HFModesManager.returnToMode("M");
                }

            });
        }

    }

    /**
     * 判断字符串是否全为数字、单个字母或单个汉字 (方法返回类型 String)
     */

    public static String detectionCharacterUtils(String edtRemark) {
        // Checks run in order and a later match overrides an earlier one, so "yes" means none
        // matched: "[0-9]*" also matches "", which gives "number", "a" gives "letter", a single
        // Han character gives "chinese", and "ab" stays "yes".
        String text = edtRemark;
        String inputText = "yes";
        Pattern p = Pattern.compile("[0-9]*"); // 数字
        Matcher m = p.matcher(text);
        if (m.matches()) {
            inputText = "number";
        }

        p = Pattern.compile("[a-zA-Z]"); // 字母
        m = p.matcher(text);
        if (m.matches()) {
            inputText = "letter";
        }

        p = Pattern.compile("[\u4e00-\u9fa5]"); // 汉字
        m = p.matcher(text);
        if (m.matches()) {
            inputText = "chinese";
        }
        return inputText;
    }

    /**
     * 方法用来判断 车主手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() needs the whole string to fit, so only 11-digit strings starting with 1 and
        // then 3, 5 or 8 pass; null or empty returns false.
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"
        // 代表第二位可以为3、5、8中的一个，"\\d{9}"
        // 代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 方法用来过滤输入内容中的特殊字符 (方法返回类型 String)
     */

    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符(重要字符/: * ? " < > |以及换行、制表符)
        String regEx = "[/\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 按授权时间倒序排序，并打印排序结果
     */
    public static void reverse(List<CldSapKDeliveryParam.CldMonitorAuth> list) {
        // Sorts in place, ascending by authTime, then reverses so the newest authorization comes
        // first; a null or empty list is left alone and nothing is logged.
        TimeComparator timeComparator = new TimeComparator();
        if (list != null && list.size() > 0) {
            Collections.sort(list, timeComparator);
            Collections.reverse(list);
            for (int i = 0; i < list.size(); i++) {
                String timeDate = timeStamp2Date(String.valueOf(list.get(i).authTime
                        * 1000L), KEY_ACCREDITQUERYCAR_DATE);

                CldLog.i("-time-" + timeDate + "-phone-" + list.get(i).mobile);
            }
        }

    }

    /**
     * 比较两个对象时间大小(方法内部类)
     */
    public static class TimeComparator implements Comparator<Object> {

        @Override
        public int compare(Object object, Object object1) {
            // Both casts require CldMonitorAuth elements, and a three-way comparison is used
            // instead of subtracting the longs; for example, 100 against 200 returns -1.
            final long authTime1 = ((CldSapKDeliveryParam.CldMonitorAuth) object).authTime;
            final long authTime2 = ((CldSapKDeliveryParam.CldMonitorAuth) object1).authTime;
            return authTime1 < authTime2 ? -1 : (authTime1 == authTime2 ? 0 : 1);
        }
    }

}
