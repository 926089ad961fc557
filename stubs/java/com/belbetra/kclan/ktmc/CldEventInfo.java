// Stand-in for the kclan ktmc SDK's traffic event (Source 0 = reported by a user).
package com.belbetra.kclan.ktmc;

import com.belbetra.ols.tools.base.bean.CldShapeCoords;

public class CldEventInfo {
	public long ID;
	public int Type;
	public int Source;
	public int Reason;
	public int Level;
	public int Property;
	public int UIDNum;
	public int CellID;
	public int Distance;
	public long KUID;
	public long StartTime;
	public CldShapeCoords Start = new CldShapeCoords();
	public CldEventDesc eventDesc = new CldEventDesc();
}
