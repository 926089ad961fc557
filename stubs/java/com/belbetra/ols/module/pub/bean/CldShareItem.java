// Stand-in for the ols common SDK's shared place.
package com.belbetra.ols.module.pub.bean;

public class CldShareItem {
	public String name;
	public int type;
	public long x;
	public long y;
	/** Set by the service on places it hands to the receiving account: the sharing account's name. */
	public String sender;
}
