// Stand-in for the kclan ktmc SDK's road id (road uid and map cell).
package com.belbetra.kclan.ktmc;

public class CldRoadUID {
	public long mUID;
	public long mCellID;
}
