/*
 * Classifies a POI by the prefix of its type code or by words in its type name, so callers can
 * tell which POIs keep their extra details.
 */
package com.belbetra.mapapi.search.app.model;

import android.text.TextUtils;

/**
 * 按POI类别区分带深度信息（价格、团购、预订）的类型：类别码以12开头为酒店，11开头为餐饮，
 * 类别名含房产/楼盘为房产，含加油/加气为加油站
 */
public class CldEPoiDeepType {

	public static boolean isHotelType(CldSearchSpec.CldPoiInfo info) {
		// The code is turned into text before the prefix test, e.g. 120301 counts as a hotel while
		// 1120 does not.
		return info != null && String.valueOf(info.typeCode).startsWith("12");
	}

	public static boolean isHouseType(CldSearchSpec.CldPoiInfo info) {
		return typeNameHas(info, "房产", "楼盘");
	}

	public static boolean isGasType(CldSearchSpec.CldPoiInfo info) {
		return typeNameHas(info, "加油", "加气");
	}

	/**
	 * 非酒店、餐饮、房产、加油站的POI，其价格信息不展示
	 */
	public static boolean isNeedClean(CldSearchSpec.CldPoiInfo info) {
		// A null POI gives false, so a missing POI is never marked for cleaning.
		return info != null && !isHotelType(info) && !String.valueOf(info.typeCode).startsWith("11")
				&& !isHouseType(info) && !isGasType(info);
	}

	private static boolean typeNameHas(CldSearchSpec.CldPoiInfo info, String... words) {
		// A null or empty type name matches no word.
		if (info == null || TextUtils.isEmpty(info.typeName)) {
			return false;
		}
		for (String word : words) {
			if (info.typeName.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
