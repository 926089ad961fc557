// Stand-in for the ols bus SDK's transfer plan bean.
package com.belbetra.ols.module.bus.bean;

import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.List;

public class CldPtsChangeScheme {
	private String label;
	private int price, totalDis, totalTime, totalWalkDis;
	private CldShapeCoords startP, destP;
	private List<CldChangeSegment> listOfCScheme;
	private List<CldWalkSegment> listOfWScheme;

	public CldPtsChangeScheme(String label, int price, int totalDis, int totalTime, int totalWalkDis, CldShapeCoords startP,
			CldShapeCoords destP, List<CldChangeSegment> listOfCScheme, List<CldWalkSegment> listOfWScheme) {
		this.label = label;
		this.price = price;
		this.totalDis = totalDis;
		this.totalTime = totalTime;
		this.totalWalkDis = totalWalkDis;
		this.startP = startP;
		this.destP = destP;
		this.listOfCScheme = listOfCScheme;
		this.listOfWScheme = listOfWScheme;
	}

	public String getLabel() {
		return label;
	}

	public int getPrice() {
		return price;
	}

	public int getTotalDis() {
		return totalDis;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getTotalWalkDis() {
		return totalWalkDis;
	}

	public CldShapeCoords getStartP() {
		return startP;
	}

	public CldShapeCoords getDestP() {
		return destP;
	}

	public List<CldChangeSegment> getListOfCScheme() {
		return listOfCScheme;
	}

	public List<CldWalkSegment> getListOfWScheme() {
		return listOfWScheme;
	}
}
