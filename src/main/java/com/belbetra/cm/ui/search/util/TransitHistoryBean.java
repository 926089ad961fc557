package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * A bus or metro place searched before, one row of the transit history table (read newest first).
 */
public class TransitHistoryBean {
	@Id
	@Column(column = "id")
	private int id;
	@Column(column = "poiName")
	private String poiName;
	@Column(column = "address")
	private String address;
	@Column(column = "saveTime")
	private long saveTime;

	public String getPoiName() { return poiName; }
	public String getAddress() { return address; }
}
