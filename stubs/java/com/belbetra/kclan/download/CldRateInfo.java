// Stand-in for the kclan download SDK's byte counts by source (all, HTTP, P2P).
package com.belbetra.kclan.download;

public class CldRateInfo {
	public long AllSize;
	public long HttpSize;
	public long BTSize;
}
