// Stand-in for the ols metro SDK's metro map tile (PNG bytes).
package com.belbetra.ols.module.metro.bean;

public class CldMetroMapPNGDataDB {
	public byte[] pngData;
}
