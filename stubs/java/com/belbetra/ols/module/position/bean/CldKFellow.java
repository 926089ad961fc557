// Stand-in for the ols position SDK's K friend on the road (position, speed, distance).
package com.belbetra.ols.module.position.bean;

public class CldKFellow {
	private String kuName;
	private long x, y;
	private int speed, speedlevel, direction, dis;

	public String getKuName() {
		return kuName;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public int getSpeed() {
		return speed;
	}

	public int getSpeedlevel() {
		return speedlevel;
	}

	public int getDirection() {
		return direction;
	}

	public int getDis() {
		return dis;
	}
}
