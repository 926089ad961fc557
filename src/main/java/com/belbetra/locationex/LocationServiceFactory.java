/*
 * Returns what LocationService.getInstance() gives, typed as ILocationService.
 */
package com.belbetra.locationex;

/**
 * 取网络定位服务
 */
public class LocationServiceFactory {
	public static ILocationService getInstance() {
		return LocationService.getInstance();
	}
}
