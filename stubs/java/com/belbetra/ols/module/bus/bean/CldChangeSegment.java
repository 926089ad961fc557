// Stand-in for the ols bus SDK's ride segment of a transfer plan.
package com.belbetra.ols.module.bus.bean;

import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.List;

public class CldChangeSegment {
	private String strDirection, pathLineName, pathName;
	private int distance, pathID, type, time;
	private List<CldSegPath> listOfSegPath;
	private List<CldShapeCoords> listOfShapeCoords;
	private List<CldStation> listOfStation;

	public CldChangeSegment(String strDirection, String pathLineName, String pathName, int distance, int pathID, int type,
			int time, List<CldSegPath> listOfSegPath, List<CldShapeCoords> listOfShapeCoords, List<CldStation> listOfStation) {
		this.strDirection = strDirection;
		this.pathLineName = pathLineName;
		this.pathName = pathName;
		this.distance = distance;
		this.pathID = pathID;
		this.type = type;
		this.time = time;
		this.listOfSegPath = listOfSegPath;
		this.listOfShapeCoords = listOfShapeCoords;
		this.listOfStation = listOfStation;
	}

	public String getStrDirection() {
		return strDirection;
	}

	public int getDistance() {
		return distance;
	}

	public int getPathID() {
		return pathID;
	}

	public String getPathLineName() {
		return pathLineName;
	}

	public String getPathName() {
		return pathName;
	}

	public int getType() {
		return type;
	}

	public int getTime() {
		return time;
	}

	public List<CldSegPath> getListOfSegPath() {
		return listOfSegPath;
	}

	public List<CldShapeCoords> getListOfShapeCoords() {
		return listOfShapeCoords;
	}

	public List<CldStation> getListOfStation() {
		return listOfStation;
	}
}
