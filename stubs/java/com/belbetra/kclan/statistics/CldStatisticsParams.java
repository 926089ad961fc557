// Stand-in for the kclan statistics SDK's parameters.
package com.belbetra.kclan.statistics;

public class CldStatisticsParams {
	public int LowSpeed;
}
