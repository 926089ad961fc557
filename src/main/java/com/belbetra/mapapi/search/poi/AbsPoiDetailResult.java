/*
 * Holds one POI's address, name, uid, phone, type and coordinates as public fields, each preset to
 * an empty string or new LatLng, so fresh instances carry no nulls.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;

public class AbsPoiDetailResult{
	
	/** poi的地址 */
    public String address = "";
    
    /** poi名称  */
    public String name = "";
    
    /** poi的Uid */
    public String uid = "";
    
    /** 电话 */
    public String telephone = "";
    
    /** 类型信息 */
    public String type = "";
    
    /** 地理坐标 */
    public LatLng location = new LatLng();

}
