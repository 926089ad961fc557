/*
 * Maps one history entry to a table through the db annotations, each field to the column of the
 * same name, with id as the key. It keeps the place name and id, the district, two coordinate
 * pairs and a save time, each with a getter and setter except id.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * A searched keyword or place, one row of the search history table.
 */
public class SearchHistoryBean {
	/**
	 * Key column; this class offers no accessor for it.
	 */
	@Id
	@Column(column = "id")
	private int id;
	@Column(column = "poiName")
	private String poiName;
	@Column(column = "poiId")
	private String poiId;
	@Column(column = "districtName")
	private String districtName;
	/**
	 * poiX/poiY and navPoiX/navPoiY are two separate pairs; each value is stored and returned
	 * unchanged, with no link between them in this class.
	 */
	@Column(column = "poiX")
	private int poiX;
	@Column(column = "poiY")
	private int poiY;
	@Column(column = "navPoiX")
	private int navPoiX;
	@Column(column = "navPoiY")
	private int navPoiY;
	@Column(column = "saveTime")
	private long saveTime;

	public String getPoiName() { return poiName; }
	public void setPoiName(String poiName) { this.poiName = poiName; }
	public String getPoiId() { return poiId; }
	public void setPoiId(String poiId) { this.poiId = poiId; }
	public String getDistrictName() { return districtName; }
	public void setDistrictName(String districtName) { this.districtName = districtName; }
	public int getPoiX() { return poiX; }
	public void setPoiX(int poiX) { this.poiX = poiX; }
	public int getPoiY() { return poiY; }
	public void setPoiY(int poiY) { this.poiY = poiY; }
	public int getNavPoiX() { return navPoiX; }
	public void setNavPoiX(int navPoiX) { this.navPoiX = navPoiX; }
	public int getNavPoiY() { return navPoiY; }
	public void setNavPoiY(int navPoiY) { this.navPoiY = navPoiY; }
	public long getSaveTime() { return saveTime; }
	public void setSaveTime(long saveTime) { this.saveTime = saveTime; }
}
