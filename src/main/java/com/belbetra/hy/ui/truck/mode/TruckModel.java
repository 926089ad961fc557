/*
 * Serializable holder for one truck's id plus its height, width and weight. The three measurements
 * are stored as strings, and the class has only constructors, getters and setters.
 */
package com.belbetra.hy.ui.truck.mode;

import java.io.Serializable;

/**
 * 车辆实体类
 */
public class TruckModel implements Serializable {
	
	private int truckId;
	
	private String truckHeight;
	
	private String truckWidth;
	
	private String truckWeight;
	
	public TruckModel() {
		super();
	}

	/**
	 * Arguments run id, height, width, weight. The no-argument constructor leaves the strings null
	 * and the id 0.
	 */
	public TruckModel(int truckId, String truckHeight, String truckWidth, String truckweight) {
		super();
		this.truckId = truckId;
		this.truckHeight = truckHeight;
		this.truckWidth = truckWidth;
		this.truckWeight = truckweight;
	}

	public int getTruckId() {
		return truckId;
	}
	public void setTruckId(int truckId) {
		this.truckId = truckId;
	}
	public String getTruckHeight() {
		return truckHeight;
	}
	public void setTruckHeight(String truckHeight) {
		this.truckHeight = truckHeight;
	}
	public String getTruckWidth() {
		return truckWidth;
	}
	public void setTruckWidth(String truckWidth) {
		this.truckWidth = truckWidth;
	}
	public String getTruckWeight() {
		return truckWeight;
	}
	public void setTruckWeight(String truckWeight) {
		this.truckWeight = truckWeight;
	}

}
