// Stand-in for the ols stat SDK's truck customer data (licence, size, trip ends).
package com.belbetra.ols.module.stat.bean;

public class CldHYUpData {
	public String packname;
	public String license;
	public int start_x;
	public int start_y;
	public int end_x;
	public int end_y;
	public float height;
	public float wide;
	public float weight;
}
