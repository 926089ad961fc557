package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.AddressComponent;
import com.belbetra.mapapi.model.LatLng;

/**
 * 反向地理编码返回结果
 */
public class AbsReverseGeoCodeResult {
	/**
	 * 错误号
	 */
	public int errorCode;
	/**
	 * 位置的文本信息
	 */
	public String address = "";
	/**
	 * 结构化的地址信息
	 */
	public AddressComponent addressDetail = new AddressComponent();
	/**
	 * 商业圈名字
	 */
	public String businessCircle = "";
	/**
	 * 此地址的坐标
	 */
	public LatLng location = new LatLng();
}
