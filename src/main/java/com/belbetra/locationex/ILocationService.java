/*
 * LocationManagerProxy calls init once when it is built, getLocation on each scheduled run, and
 * destroy on shutdown.
 */
package com.belbetra.locationex;

import android.content.Context;

/**
 * 网络定位服务
 */
public interface ILocationService {
	void init(Context ctx);

	void setUseGps(boolean bUseGps);

	void setUpZip(boolean bUp);

	void setUseCache(boolean bUseCache);

	LocationInfo getLocation() throws Exception;

	/** @param auth "来源##许可##客户端标识" */
	void setAuth(String auth);

	void destroy();

	String getVersion();
}
