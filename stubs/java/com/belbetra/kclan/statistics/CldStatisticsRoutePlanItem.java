// Stand-in for the kclan statistics SDK's route planning record.
package com.belbetra.kclan.statistics;

public class CldStatisticsRoutePlanItem {
	public String pszID = "";
	public String pszNaviID = "";
	public int StartPOIType;
	public int StartSelType;
	public int EndPOIType;
	public int EndSelType;
	public int PassbyPOIType;
	public int PassbySelType;
	public int Reason;
	public int Result;
	public int RouteDis;
	public int RouteTime;
	public int Time;
	public int Flow;
	public long TimeStamp;
}
