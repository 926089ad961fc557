/*
 * Holds one alternative line for a transfer segment, with its ID, name, kind and service times.
 */
package com.belbetra.mapapi.search.busline;

import java.util.Date;

/**
 * 换乘段的可选线路及运营时间
 */
public class OptionPath {
	public int pathId;
	public String pathName = "";
	public int type;
	public Date startTime;
	public Date endTime;
}
