/*
 * Supports the accredit flow: turning an expiry timestamp into a remaining-time label, date
 * conversions, choosing the next mode, and input checks. setAccreditInfoUtil formats the expiry
 * and the server time as strings and parses them back with stringTurnDate. It then diffs them with
 * getDatePoor and reads the numbers back out of that text, leaving each step in static fields
 * shared by all calls.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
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
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 设置授权信息公共类
 */
public class AccreditQueryCarUtil {
	private static Context context;
	private static CldKAccountUtil cldKAccountUtil;

	private static final String KEY_ACCREDITQUERYCAR_DATE = "yyyy-MM-dd HH:mm:ss";
	public static final String KEY_ACCREDITQUERYCAR = "KEY_ACCREDITQUERYCAR";
	public static final String KEY_ACCREDITQUERYCAR_DATE_ZERO = "0";
	public static final String KEY_ACCREDITQUERYCAR_DATE_ONE = "1";
	public static final String KEY_ACCREDITQUERYCAR_DATE_TWO = "2";
	public static final String KEY_ACCREDITQUERYCAR_DATE_SIX = "6";
	public static final String KEY_ACCREDITQUERYCAR_DATE_TEN = "10";

	public static final String KEY_ACCREDITQUERYCAR_DATE_HOUR = "小时";
	public static final String KEY_ACCREDITQUERYCAR_DATE_MINUTE = "分钟";
	private static String timeDate;
	private static String currentDate;
	private static String getTimeHour;
	private static String getAccreditHour;
	private static long timeCompareValue;
	private static String hourValuestr;
	private static String currentDateTime;
	public static final String KEY_ACCREDIT_STATE = "KEY_ACCREDIT_STATE";
	public static final String KEY_ACCREDIT_ALTER_STATE = "KEY_ACCREDIT_ALTER_STATE";
	public static final String KEY_ACCREDIT_ALTER_MARK = "KEY_ACCREDIT_ALTER_MARK";
	public static final int KEY_ACCREDIT_QUERY_GETRESULT_0 = 0;
	public static final int KEY_ACCREDIT_QUERY_GETRESULT_1002 = 1002;
	public static final int KEY_ACCREDIT_QUERY_GETRESULT_1070 = 1070;
	public static final String IS_NEWACCREDIT = "is_new_accredit";

	/**
	 * Expects time in seconds, and both values pass through second-precision strings. Within a day
	 * the label is hours or minutes: 5 hours 20 minutes left gives "5小时", 40 minutes gives "40分钟",
	 * and a past or exact expiry gives "0". Whole days map to buckets: 1 to 2 gives "2", 3 to 6
	 * gives "6", and more gives "10".
	 */
	public static String setAccreditInfoUtil(long time) {

		long timeNum = time * 1000;
		 timeDate = timeStamp2Date(String.valueOf(timeNum), KEY_ACCREDITQUERYCAR_DATE);
	
		 currentDateTime = timeStamp2Date(
				String.valueOf(CldKDeviceAPI.getSvrTime() * 1000L),KEY_ACCREDITQUERYCAR_DATE);
		
		
		String getHFM = getDatePoor(stringTurnDate(timeDate), stringTurnDate(currentDateTime));
		// The label has the form <d>天<h>小时<m>分钟, and "小时" is two characters, hence the +2 when
		// cutting out the minutes.
		long days = CldNumber.parseInt(getHFM.substring(0, getHFM.indexOf("天")));
		long hours = CldNumber.parseInt(getHFM.substring(getHFM.indexOf("天")+1, getHFM.indexOf("小时")));
		long minutes = CldNumber.parseInt(getHFM.substring(getHFM.indexOf("小时")+2, getHFM.indexOf("分钟")));

		CldLog.i("accredit", "==getHFM=="+days+"天"+hours+"小时"+minutes+"分钟"+ "==timeDate==" + timeDate+"current=="+currentDateTime);
		if(days<=0){
			
			if(hours<=0){
				if(minutes!=0){
					hourValuestr = minutes+KEY_ACCREDITQUERYCAR_DATE_MINUTE;

				}else{
					hourValuestr = KEY_ACCREDITQUERYCAR_DATE_ZERO;
				}
				
			}else{
				hourValuestr = hours+KEY_ACCREDITQUERYCAR_DATE_HOUR;
			}
			if(hours<=0&&minutes<=0){
				hourValuestr = KEY_ACCREDITQUERYCAR_DATE_ZERO;
			}
		}else if(days>=1&&days<=2){
			hourValuestr = KEY_ACCREDITQUERYCAR_DATE_TWO;
		}else if(days>2&&days<=6){
			hourValuestr = KEY_ACCREDITQUERYCAR_DATE_SIX;
		}else if(days>6){
			hourValuestr = KEY_ACCREDITQUERYCAR_DATE_TEN;
		}
		
		
		
		return hourValuestr;
	}
	/**
	 * 获取两个时间差(天,小时,分钟)
	 * 
	 * @param endDate
	 * @param nowDate
	 * @return
	 */
	public static String getDatePoor(Date endDate, Date nowDate) {

		// Each unit is truncated, so seconds are dropped: a diff of 90,060,000 ms is 1 day, 1 hour
		// and 1 minute. When endDate is earlier, every part is zero or negative.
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

		return day + "天" + hour + "小时" + min + "分钟";
	}

	public static Date timeTransDate(long times) {
		Date date = new Date(times);
		CldLog.i("accredit", "===timeTransDate==" + date);
		return date;
	}

	/**
	 * 将时间戳转为时间字符串 默认格式为yyyy-MM-dd HH:mm:ss
	 * 
	 */
	public static String timeStamp2Date(String seconds, String format) {
		// The string is read as milliseconds since the epoch, whatever the parameter name. Null,
		// empty or the text "null" gives an empty string, and a null or empty format falls back to
		// yyyy-MM-dd HH:mm:ss.
		if (seconds == null || TextUtils.isEmpty(seconds) || seconds.equals("null")) {
			return "";
		}
		if (format == null || TextUtils.isEmpty(format)) {
			format = KEY_ACCREDITQUERYCAR_DATE;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(Long.valueOf(seconds + "")));
	}

	public static String getHour(Date currentTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String hour;
		// Characters 11 and 12 of the yyyy-MM-dd HH:mm:ss layout are the hour; getMinute likewise
		// takes characters 14 and 15 for the minute.
		hour = dateString.substring(11, 13);

		return hour;
	}

	public static String getMinute(Date currentTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String min;
		min = dateString.substring(14, 16);

		return min;
	}

	public static Date getNow() {
		Date currentTime = new Date(); // 获取当前系统时间
		return currentTime;
	}

	public static String dateTurnString(Date date) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	public static Date stringTurnDate(String str) {
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			// A string not in yyyy-MM-dd HH:mm:ss form logs a stack trace, and the method returns
			// null.
			date = format1.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Without a network connection only a toast is shown. A logged-in user goes to CldModeY3 when
	 * KEY_ACCREDITQUERYCAR is false, or to CldModeY5 after skipAccredit is set. Otherwise the
	 * login mode CldModeL2 opens and the listener makes the choice.
	 */
	public static void accreditQueryCar(Context context) {
		cldKAccountUtil = CldKAccountUtil.getInstance();
		if (CldNaviUtil.isNetConnected()) {
			boolean islogined = cldKAccountUtil.isLogined();// 账号登陆判断
			if (islogined) {
				if (!CldSetting.getBoolean(KEY_ACCREDITQUERYCAR)) {
					HFModesManager.createMode(CldModeY3.class);
				} else {
					CldSetting.put("skipAccredit", true);
					HFModesManager.createMode(CldModeY5.class);
				}
			} else {
				CldModeUtils.showToast(context.getResources().getString(R.string.accredit_login_prompt_name));
				HFModesManager.createMode(CldModeL2.class);
				CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
					@Override
					public void onLoginResult(int errCode) {
						// After a successful login the stack returns to mode "M" before the same
						// setting picks the next mode; skipAccredit is not set on this path.
						if (errCode == 0) {
							HFModesManager.returnToMode("M");
							boolean setAccreditParam = CldSetting.getBoolean(KEY_ACCREDITQUERYCAR, false);
							if (!setAccreditParam) {
								HFModesManager.createMode(CldModeY3.class);
							} else {
								HFModesManager.createMode(CldModeY5.class);
							}
						}
					}

					@Override
					public void onReturnResult() {
						HFModesManager.returnToMode("M");
					}
				});
			}
		} else {
			CldModeUtils.showToast(R.string.common_network_abnormal);
		}
	}

	/**
	 * Checks run in order and a later match overrides an earlier one. Digits only, including the
	 * empty string, gives "number"; exactly one ASCII letter gives "letter"; exactly one character
	 * from U+4E00 to U+9FA5 gives "hz". Anything else, such as "ab", stays "yes".
	 */
	public static String detectionCharacterUtils(String edtRemark) {
		String s = edtRemark;
		String inputText = "yes";
		// 检测数字的正则表达式
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(s);
		if (m.matches()) {
			inputText = "number";
		}
		// 检测字母的正则表达式
		Pattern p1 = Pattern.compile("[a-zA-Z]");
		Matcher m1 = p1.matcher(s);
		if (m1.matches()) {
			inputText = "letter";
		}
		// 检测汉字的正则表达式
		Pattern p2 = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m2 = p2.matcher(s);
		if (m2.matches()) {
			inputText = "hz";
		}
		return inputText;
	}

	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 1 followed by 3, 5 or 8; null or empty input
		// returns false.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	public static String stringFilter(String str) throws PatternSyntaxException {
		// Inside the brackets the escaped colon is just a colon, so the characters removed are
		// slash, colon, asterisk, question mark, angle brackets, vertical bar, double quote,
		// newline and tab, while a backslash is kept.
		String regEx = "[/\\:*?<>|\"\n\t]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
}
