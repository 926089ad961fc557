// Stand-in for the ols common SDK's shared place.
package com.belbetra.ols.module.pub.bean;

public class CldShareItem {
	public String name;
	public int type;
	public long x;
	public long y;
}
