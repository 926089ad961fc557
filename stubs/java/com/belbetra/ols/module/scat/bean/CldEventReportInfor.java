// Stand-in for the ols scat SDK's traffic event report bean.
package com.belbetra.ols.module.scat.bean;

public class CldEventReportInfor {
	public long lX;
	public long lY;
	public long lZ;
	public long lRoadUid;
	public long lCellId;
	public int iDirection;
	public long lSpeed;
	public long lSpeedAvg;
	public int iEventDirect;
	public int iEventType;
	public int iEventSource;
	public String sEventContent;
	public String sRoadDescribe;
	public String photoPath;
	public String voicePath;
	public long lRegionCode;
}
