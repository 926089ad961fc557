/*
 * Road-data bean for display that keeps up to five traffic-event records alongside a count. It
 * maps the base class's icon type and item content onto the inherited icon and roadName fields.
 */
package com.belbetra.cm.util.route;

import com.belbetra.kclan.ktmc.CldEventInfo;

public class CldHmiRDBean  extends CldBaseRDBean{
	/** 可能有五条交通状况信息 **/
	private int tmcCount = 0;
	private CldEventInfo[] arrEvnetInfos;
	
	public CldHmiRDBean() {
		// Fills all five slots with new event records up front, so the array has no null entries.
		// tmcCount alone says how many of them are in use.
		tmcCount = 0;
		arrEvnetInfos = new CldEventInfo[5];
		for (int i = 0; i < arrEvnetInfos.length; i++) {
			arrEvnetInfos[i] = new CldEventInfo();
		}
	}

	@Override
	public int getIconType() {
		return icon;
	}
	@Override
	public void setIconType(int iconType) {
		icon = iconType;
	}
	@Override
	public String getItemContent() {
		return roadName;
	}

	@Override
	public void setItemContent(String itemContent) {
		roadName = itemContent;
	}

	public int getTmcCount() {
		return tmcCount;
	}
	public void setTmcCount(int tmcCount) {
		this.tmcCount = tmcCount;
	}
	public CldEventInfo[] getArrEvnetInfos() {
		return arrEvnetInfos;
	}
	public void setArrEvnetInfos(CldEventInfo[] arrEvnetInfos) {
		this.arrEvnetInfos = arrEvnetInfos;
	}
}
