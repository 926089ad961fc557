/*
 * Serializable holder for one item to avoid: a list of road UIDs, the road data used for display,
 * an event record, an id and a source type. Every field starts as an empty string, empty list or
 * new object, so getters return non-null values unless a setter is given null.
 */
package com.belbetra.cm.util.route;

import com.belbetra.kclan.ktmc.CldEventInfo;

import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.io.Serializable;
import java.util.ArrayList;

public class CldAvoidBean implements Serializable{
	private static final long serialVersionUID = -6375733064946367277L;
	/**
	 * Values for fromType: FROM_TMC for an item from a traffic event and FROM_RD for one from road
	 * data. New beans default to FROM_TMC.
	 */
	public static class AvoidType {
		/** 来自交通事件 **/
		public static final int FROM_TMC = 0;
		/** 来自道路数据 **/
		public static final int FROM_RD = 1;
	}
	private String avoidId="";
	private int fromType = AvoidType.FROM_TMC;
	private ArrayList<HPRoadUID> mHPRoadUIDLst = new ArrayList<HPRoadUID>();
	/** 显示的时候用到的道路数据数据 **/
	private CldHmiRDBean mCldRoadInfo=new CldHmiRDBean();
	private CldEventInfo cldEventInfo = new CldEventInfo();
	
	
	public CldEventInfo getCldEventInfo() {
		return cldEventInfo;
	}
	public void setCldEventInfo(CldEventInfo cldEventInfo) {
		this.cldEventInfo = cldEventInfo;
	}
	public ArrayList<HPRoadUID> getmHPRoadUIDLst() {
		return mHPRoadUIDLst;
	}
	public void setmHPRoadUIDLst(ArrayList<HPRoadUID> mHPRoadUIDLst) {
		this.mHPRoadUIDLst = mHPRoadUIDLst;
	}
	public int getFromType() {
		return fromType;
	}
	public void setFromType(int fromType) {
		this.fromType = fromType;
	}
	public CldHmiRDBean getmCldRoadInfo() {
		return mCldRoadInfo;
	}
	public void setmCldRoadInfo(CldHmiRDBean mCldRoadInfo) {
		this.mCldRoadInfo = mCldRoadInfo;
	}
	public String getAvoidId() {
		return avoidId;
	}
	public void setAvoidId(String avoidId) {
		this.avoidId = avoidId;
	}
}
