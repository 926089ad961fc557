// Stand-in for the kclan ktmc SDK's event description texts.
package com.belbetra.kclan.ktmc;

public class CldEventDesc {
	public String EventDesc = "";
	public String RoadDesc = "";
	public String DistDesc = "";
	public String StartDesc = "";
	public String EndDesc = "";
	public int Distance;
}
