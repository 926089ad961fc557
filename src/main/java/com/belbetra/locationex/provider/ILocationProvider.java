/*
 * getRequest makes a string from a LocationRequest, and getNetworkLocation takes a request string
 * and may throw.
 */
package com.belbetra.locationex.provider;

import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.protocol.LocationRequest;

/**
 * 网络定位提供者：组请求、加密请求并取定位结果
 */
public interface ILocationProvider {
	LocationInfo getNetworkLocation(String reqContent) throws Exception;

	String getRequest(LocationRequest locReq);

	String getEncrptRequest(String req);
}
