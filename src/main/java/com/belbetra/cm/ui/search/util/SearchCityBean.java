/*
 * Maps one history row to a table through the db annotations: each field goes to the column of the
 * same name, with id as the key.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * A district chosen for searching, one row of the district history table.
 */
public class SearchCityBean {
	@Id
	@Column(column = "id")
	private int id;
	@Column(column = "districtName")
	private String districtName;
	@Column(column = "districtId")
	private int districtId;
	/**
	 * saveTime has a setter but no getter in this class; the caller supplies the value.
	 */
	@Column(column = "saveTime")
	private long saveTime;

	public String getDistrictName() { return districtName; }
	public void setDistrictName(String districtName) { this.districtName = districtName; }
	public int getDistrictId() { return districtId; }
	public void setDistrictId(int districtId) { this.districtId = districtId; }
	public void setSaveTime(long saveTime) { this.saveTime = saveTime; }
}
