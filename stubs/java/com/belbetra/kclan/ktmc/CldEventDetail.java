// Stand-in for the kclan ktmc SDK's event detail bean.
package com.belbetra.kclan.ktmc;

public class CldEventDetail {
	public String StartDesc = "";
	public String EndDesc = "";
	public String Direction = "";
	public int Distance;
	public long EventTime;
}
