/*
 * Describes one transit plan: its label, price, and totals for distance, time and walking, the two
 * endpoints by address and position, and the riding and walking segments.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘方案；totalTime单位为秒
 */
public class TransferPlan {
	public String label = "";
	public int price;
	public int totalDis;
	public int totalTime;
	public int totalWalkDis;
	public String startAddress = "";
	public String destAddress = "";
	public LatLng startLocation = new LatLng();
	public LatLng destLocation = new LatLng();
	/**
	 * Riding and walking segments are kept in two separate lists, and this class stores no order
	 * between them.
	 */
	public List<TransferSegment> ridePlan = new ArrayList<TransferSegment>();
	public List<WalkSegment> walkPlan = new ArrayList<WalkSegment>();
}
