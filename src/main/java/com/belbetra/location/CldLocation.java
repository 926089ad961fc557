/*
 * A MapLocation delivered through ICldLocationListener, built from the given location.
 */
package com.belbetra.location;

import com.belbetra.locationex.MapLocation;

/**
 * 定位客户端回调的位置
 */
public class CldLocation extends MapLocation {
	public CldLocation(MapLocation loc) {
		super(loc);
	}
}
