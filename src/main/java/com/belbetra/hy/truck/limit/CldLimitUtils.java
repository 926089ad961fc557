/*
 * Maps truck limit records to integer icon IDs and keeps one display flag. Icon lookups key on a
 * numeric limit type, which the bean overloads take from limitType[0]. The non-route icons also
 * key on a size level from 1 to 3, and unlisted types or levels give 0. getRoadLimitIcons gathers
 * level-1 icons for one road index, and parseDesc splits a description.
 */
package com.belbetra.hy.truck.limit;

import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.setting.CldSetting;

import java.util.List;

public class CldLimitUtils {
	
	/**
	 * CldSetting key behind showLimitTraffic and setLimitTraffic; a key that was never stored
	 * reads as true.
	 */
	public static final String SHOW_TRAFFIC_LIGHT_LIMIT = "show_limit_on_trafficLight";

	/**
	 * S, M and L variants serve levels 1, 2 and 3. The width and HIGHT sets share values, as do
	 * ALL_DAY and TRAFFIC_RULE, so those types draw the same icon.
	 */
	public static class LimitIcon{
		public static final int LIMIT_WEIGHT_S = 74000;
		public static final int LIMIT_WEIGHT_M = 74040;
		public static final int LIMIT_WEIGHT_L = 74120;
		public static final int LIMIT_WIDTH_S = 74030;
		public static final int LIMIT_WIDTH_M = 74070;
		public static final int LIMIT_WIDTH_L = 74150;
		public static final int LIMIT_HIGHT_S = 74030;
		public static final int LIMIT_HIGHT_M = 74070;
		public static final int LIMIT_HIGHT_L = 74150;
		public static final int LIMIT_TIME_S = 74010;
		public static final int LIMIT_TIME_M = 74050;
		public static final int LIMIT_TIME_L = 74130;
		public static final int LIMIT_ALL_DAY_S = 74020;
		public static final int LIMIT_ALL_DAY_M = 74060;
		public static final int LIMIT_ALL_DAY_L = 74140;
		public static final int LIMIT_TRAFFIC_RULE_S = 74020;
		public static final int LIMIT_TRAFFIC_RULE_M = 74060;
		public static final int LIMIT_TRAFFIC_RULE_L = 74140;
		
		public static final int LIMIT_TRAFFIC_LIGHT_FORBIDEN = 74090;
		public static final int LIMIT_TRAFFIC_LIGHT_WARNING = 74080;
		
		public static final int	LIMIT_ROUTE_WEIGHT= 74300;
		public static final int	LIMIT_ROUTE_WIDTH= 74330;
		public static final int	LIMIT_ROUTE_HIGHT= 74330;
		public static final int	LIMIT_ROUTE_TIME= 74320;
		public static final int	LIMIT_ROUTE_ALL_DAY= 74310;
		public static final int	LIMIT_ROUTE_TRAFFIC_RULE= 74310;
	}

	
	/**
	 * Only limitType[0] is read, so the array needs at least one element; types 6, 9 and any above
	 * 11 return 0.
	 */
	public static int getRouteLimitIcon(CldLimitInfoBean limitInfo){
		int rs = 0;
		switch (limitInfo.limitType[0]) {
			case 0:
				rs = LimitIcon.LIMIT_ROUTE_HIGHT;
				break;
			case 1:
				rs = LimitIcon.LIMIT_ROUTE_WEIGHT;
				break;
			case 2:
				rs = LimitIcon.LIMIT_ROUTE_WIDTH;
				break;
			case 3:
			case 11:
				rs = LimitIcon.LIMIT_ROUTE_ALL_DAY;
				break;
			case 4:
			case 7:
			case 8:
			case 10:
				rs = LimitIcon.LIMIT_ROUTE_TRAFFIC_RULE;
				break;
			case 5:
				rs = LimitIcon.LIMIT_ROUTE_TIME;
				break;
			default:
				break;
		}
		return rs;
	}
	
	public static int getRouteLimitIcon(int limitType){
		int rs = 0;
		switch (limitType) {
			case 0:
				rs = LimitIcon.LIMIT_ROUTE_HIGHT;
				break;
			case 1:
				rs = LimitIcon.LIMIT_ROUTE_WEIGHT;
				break;
			case 2:
				rs = LimitIcon.LIMIT_ROUTE_WIDTH;
				break;
			case 3:
			case 11:
				rs = LimitIcon.LIMIT_ROUTE_ALL_DAY;
				break;
			case 4:
			case 7:
			case 8:
			case 10:
				rs = LimitIcon.LIMIT_ROUTE_TRAFFIC_RULE;
				break;
			case 5:
				rs = LimitIcon.LIMIT_ROUTE_TIME;
				break;
			default:
				break;
		}
		return rs;
	}
	
	/**
	 * The type picks an icon set and the level picks its size; for example type 11 at level 2
	 * gives LIMIT_ALL_DAY_M, while level 4 leaves rs at 0.
	 */
	public static int getLimitIcon(int limitType, int level) {
		int rs = 0;
		switch (limitType) {
		case 0:
			switch (level) {
			case 1:
				rs = LimitIcon.LIMIT_HIGHT_S;
				break;
			case 2:
				rs = LimitIcon.LIMIT_HIGHT_M;
				break;
			case 3:
				rs = LimitIcon.LIMIT_HIGHT_L;
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (level) {
			case 1:
				rs = LimitIcon.LIMIT_WEIGHT_S;
				break;
			case 2:
				rs = LimitIcon.LIMIT_WEIGHT_M;
				break;
			case 3:
				rs = LimitIcon.LIMIT_WEIGHT_L;
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (level) {
			case 1:
				rs = LimitIcon.LIMIT_WIDTH_S;
				break;
			case 2:
				rs = LimitIcon.LIMIT_WIDTH_M;
				break;
			case 3:
				rs = LimitIcon.LIMIT_WIDTH_L;
				break;
			default:
				break;
			}
			break;
		case 3:
		case 11:
			switch (level) {
			case 1:
				rs = LimitIcon.LIMIT_ALL_DAY_S;
				break;
			case 2:
				rs = LimitIcon.LIMIT_ALL_DAY_M;
				break;
			case 3:
				rs = LimitIcon.LIMIT_ALL_DAY_L;
				break;
			default:
				break;
			}
			break;
		case 4:
		case 7:
		case 8:
		case 10:
			switch (level) {
			case 1:
				rs = LimitIcon.LIMIT_TRAFFIC_RULE_S;
				break;
			case 2:
				rs = LimitIcon.LIMIT_TRAFFIC_RULE_M;
				break;
			case 3:
				rs = LimitIcon.LIMIT_TRAFFIC_RULE_L;
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (level) {
			case 1:
				rs = LimitIcon.LIMIT_TIME_S;
				break;
			case 2:
				rs = LimitIcon.LIMIT_TIME_M;
				break;
			case 3:
				rs = LimitIcon.LIMIT_TIME_L;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return rs;
	}
	
	public static int getLimitIcon(CldLimitInfoBean limitInfo, int level) {
		return getLimitIcon(limitInfo.limitType[0], level);
	}


	/**
	 * Types 0, 2, 3, 4, 7, 8 and 10 get the forbidden icon and every other value gets the warning
	 * icon, so the result is never 0.
	 */
	public static int getTrafficLinghtIcon(CldLimitInfoBean limitInfo) {
		int rs = 0;
		switch (limitInfo.limitType[0]) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 7:
		case 8:
		case 10:
			rs = LimitIcon.LIMIT_TRAFFIC_LIGHT_FORBIDEN;
			break;	
		case 1:
		case 5:
		case 6:
			rs = LimitIcon.LIMIT_TRAFFIC_LIGHT_WARNING;
			break;
		default:
			rs = LimitIcon.LIMIT_TRAFFIC_LIGHT_WARNING;
			break;
		}
		return rs;
	}
	
	/**
	 * Fills iconArray in list order with the level-1 icon of each bean whose reflectRdIndex equals
	 * rdIndex. The count keeps rising past the array length, so with room for two and three
	 * matches, slots 0 and 1 are filled and 3 is returned.
	 */
	public static int getRoadLimitIcons(List<CldLimitInfoBean> limitIfBeans, int rdIndex, int[] iconArray ){
		int rs = 0;
		for(CldLimitInfoBean iBean : limitIfBeans){
			if(rdIndex == iBean.reflectRdIndex){
				if(rs < iconArray.length){
					iconArray[rs] = getLimitIcon(iBean, 1);
				}				
				rs++;
			}			
		}
		return rs;
	}
	
	/**
	 * Returns a single empty string when limitDesc is null, null when its first entry is null, and
	 * otherwise the parsed first entry.
	 */
	public static String[] parseDesc(CldLimitInfoBean limitInfo){
		String re[] = null;
		if(limitInfo.limitDesc == null){			
			re = new String[1];
			re[0] = "";
			return re;
		}
		String dstr = limitInfo.limitDesc[0];
		if(dstr == null){
			return re;
		}else{
			// Splits at the first "||" with the parts reversed, so "A || B" yields {"B", "A"},
			// both trimmed; text without the separator comes back whole and untrimmed.
			int pos = dstr.indexOf("||");
			if(pos != -1){
				re = new String[2];
				re[0] = dstr.substring(pos + 2).trim();
				re[1] = dstr.substring(0, pos).trim();
			}else{
				re = new String[1];
				re[0] = dstr;
			}
		}
		return re;
	}
	
	public static boolean showLimitTraffic(){
		return CldSetting.getBoolean(SHOW_TRAFFIC_LIGHT_LIMIT, true);
	}
	
	public static void setLimitTraffic(boolean show){
		CldSetting.put(SHOW_TRAFFIC_LIGHT_LIMIT, show);
	}
}
