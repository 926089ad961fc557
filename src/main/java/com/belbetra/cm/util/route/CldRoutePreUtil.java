/*
 * Keeps route-planning preferences in CldSetting under string keys and reads them back with fixed
 * defaults. The avoid-congestion and road-type setters also remember the last value in static
 * fields, so that an actual change sets the recalculation reason in CldNvStatistics.mRoute.
 * getPreference accepts only 1, 2, 8 or 16 and restores defaults for any other stored value.
 */
package com.belbetra.cm.util.route;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.setting.CldSetting;

public class CldRoutePreUtil {
	//上一次躲避拥堵的状态
	private static boolean mLastAboid = false;
	//上一次路线选择的状态
	private static  int mLastSelectType =0;
	public static void isAvoidBusy(boolean isAvoidBusy) {
		CldSetting.put("isAvoidBusy", isAvoidBusy);
		// Compared with the last value passed in, not with the stored setting, so a value restored
		// from storage is not seen as a change.
		if(mLastAboid!=isAvoidBusy){
			CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_AVOID_TMC;
			mLastAboid = isAvoidBusy;
		}
	}
	public static boolean getAvoidBusy(){
		return  CldSetting.getBoolean("isAvoidBusy",false);
	}
	public static boolean getLiMitDrive(){
		return  CldSetting.getBoolean("isiLimitDrive",false);
	}
	public static void isLimitDrive(boolean islimit) {
		CldSetting.put("isiLimitDrive", islimit);
	}
	public static void isShowKYou(boolean isShowKyou) {
		CldSetting.put("isShowKyou", isShowKyou);
	}
	public static boolean getShowKYou(){
		return  CldSetting.getBoolean("isShowKyou",true);
	}
	public static void isSetWeight_PlanRoute(boolean isWeight) {
		CldSetting.put("isWeight", isWeight);
	}

	public static boolean getWeight_PlanRoute() {
		return  CldSetting.getBoolean("isWeight",false);
	}

	/**
	 * 设置偏好
	 */
	public static void setPreference(int type) {
		CldSetting.put("select_road_type", type);
		// The first call only records the type, so the initial preference never sets a reason; a
		// later different type does, and a call with 0 returns to the unrecorded state.
		if(mLastSelectType==0){
		mLastSelectType = type;
		}else if(mLastSelectType!=type){
			CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_CHANGEROUTESELTYPE;
			mLastSelectType =type;
		}
	}
	/**
	 * Description:获取偏好
	 */
	public static int getPreference() {
		int pre = CldSetting.getInt("select_road_type",
				1);
		// An unknown stored value triggers resetPreference, which also turns avoid-congestion off;
		// the re-read then yields 1.
		if(pre != 1
				&& pre != 16
				&& pre != 8
				&& pre != 2){
			resetPreference();
			pre = CldSetting.getInt("select_road_type",
					1);
		}
		return pre;
	}

// 恢复偏好设置
	public static void resetPreference() {
		CldSetting.put("isAvoidBusy", false);
		CldSetting.put("select_road_type",
				1);

	}

	public static void isNeedRefresh(boolean isNeedRefresh) {
		CldSetting.put("isNeedRefresh", isNeedRefresh);
	}
	public static boolean getNeedRefresh(){
		return CldSetting.getBoolean("isNeedRefresh",false);
	}
	/**
	 * 
	* Description:获取企业配置路线开关
	 */
	public static boolean getEnterpriseRoute(){
		return CldSetting.getBoolean("isEnterprise");
	}
	/**
	 * 
	* Description:设置企业配置路线开关
	 */
	public  static void setEnterpriseRoute(boolean isEnterprise){
		CldSetting.put("isEnterprise", isEnterprise);
	}
	
}
