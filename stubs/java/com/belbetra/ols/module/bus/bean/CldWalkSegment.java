// Stand-in for the ols bus SDK's walking segment of a transfer plan.
package com.belbetra.ols.module.bus.bean;

import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.List;

public class CldWalkSegment {
	private int distance, time;
	private List<CldShapeCoords> listOfShapeCoords;

	public CldWalkSegment(int distance, int time, List<CldShapeCoords> listOfShapeCoords) {
		this.distance = distance;
		this.time = time;
		this.listOfShapeCoords = listOfShapeCoords;
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public List<CldShapeCoords> getListOfShapeCoords() {
		return listOfShapeCoords;
	}
}
