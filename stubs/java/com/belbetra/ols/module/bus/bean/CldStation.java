// Stand-in for the ols bus SDK's station of a ride segment.
package com.belbetra.ols.module.bus.bean;

import java.util.List;

public class CldStation {
	private int id, type;
	private long x, y;
	private String name;
	private List<CldPassPath> listOfPassPath;

	public CldStation(int id, String name, int type, long x, long y, List<CldPassPath> listOfPassPath) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.x = x;
		this.y = y;
		this.listOfPassPath = listOfPassPath;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public List<CldPassPath> getListOfPassPath() {
		return listOfPassPath;
	}
}
