/*
 * Holds a district query's address fields and boundary shapes; both start as empty objects, though
 * setShapes stores whatever value it is given.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.AddressComponent;
import com.belbetra.mapapi.model.GeoShapes;

/**
 * 行政区域查询结果
 *
 */
public class DistrictResult {
	
	/**
	 * 地址信息
	 */
	public AddressComponent addressComponent = new AddressComponent();
	
	/**
	 * 所有边界坐标
	 */
	private GeoShapes shapes = new GeoShapes();
	
	public void setShapes(GeoShapes shapes) {
		this.shapes = shapes;
	}

	public GeoShapes getShapes() {
		return shapes;
	}

}
