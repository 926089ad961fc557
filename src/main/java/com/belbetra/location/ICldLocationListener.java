/*
 * Callback that receives each position from the location client as a CldLocation.
 */
package com.belbetra.location;

/**
 * 定位客户端的位置回调
 */
public interface ICldLocationListener {
	void onReceiveLocation(CldLocation location);
}
