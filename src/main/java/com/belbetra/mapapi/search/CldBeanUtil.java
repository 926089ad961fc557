/*
 * Converts one offline POI from the engine into a CldPoiInfo. The point is kept in world
 * coordinates and the distance in meters. When the description has no address, the address is the
 * district name built by CldSearchUtils.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/**
 * 引擎（离线）检索结果到SDK模型的转换
 */
public class CldBeanUtil {

	/**
	 * 离线POI转为CldPoiInfo：坐标为世界坐标，距离取引擎给出的米数；
	 * 描述中没有地址时用所属行政区名称（withProvince决定是否带省名）；电话取描述中的电话
	 */
	public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPPOISearchAPI.HPPOI poi, HPSysEnv sysEnv,
			HPPOISearchAPI.HPPOIDescription description, boolean withProvince) {
		CldSearchSpec.CldPoiInfo info = new CldSearchSpec.CldPoiInfo();
		info.name = poi.Name;
		info.location.longitude = poi.getPoint().x;
		info.location.latitude = poi.getPoint().y;
		// The routing list holds the same LatLng object as location, not a copy.
		info.routingLatLngs.add(info.location);
		info.typeCode = poi.TypeCode;
		info.typeName = poi.TypeName == null ? "" : poi.TypeName;
		info.uid = String.valueOf(poi.ID);
		info.distance = poi.Distance;
		// A null description or a null phone becomes an empty string.
		info.tel = description != null && description.Tel != null ? description.Tel : "";
		// Falls back when the description is null or its address is empty; withProvince decides
		// whether the district name starts with the province.
		info.address = description != null && !TextUtils.isEmpty(description.Address) ? description.Address
				: CldSearchUtils.getDistrictFullName(poi.DistrictID, withProvince);
		return info;
	}
}
