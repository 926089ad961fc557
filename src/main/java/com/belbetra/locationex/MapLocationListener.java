/*
 * LocationManagerProxy passes a MapLocation-typed argument, which selects this overload over the
 * inherited Location one.
 */
package com.belbetra.locationex;

import android.location.LocationListener;

/**
 * 位置监听，带行政区和地址的位置从onLocationChanged(MapLocation)回调
 */
public interface MapLocationListener extends LocationListener {
	void onLocationChanged(MapLocation loc);
}
