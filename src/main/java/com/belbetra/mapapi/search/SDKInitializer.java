/*
 * Public SDK helpers; the nested converter forwards degree-to-world conversion to CldModelUtil.
 */
package com.belbetra.mapapi.search;

import com.belbetra.mapapi.model.LatLng;

/**
 * SDK公共设置
 */
public class SDKInitializer {

	/**
	 * 坐标转换
	 */
	public static class CoordinateConvert {

		/**
		 * 经纬度（度）转为世界坐标；已是世界坐标的原样返回
		 */
		public static LatLng latLng2Cld(LatLng latLng) {
			return CldModelUtil.convertLatLngInput(latLng);
		}
	}
}
