/*
 * Holds bus line search output: a total count and a list of lines that starts empty.
 */
package com.belbetra.mapapi.search.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路检索结果
 */
public class CldBuslineResult {
	public int totalCount;
	public List<CldSearchSpec.CldBusLine> buslines = new ArrayList<CldSearchSpec.CldBusLine>();
}
