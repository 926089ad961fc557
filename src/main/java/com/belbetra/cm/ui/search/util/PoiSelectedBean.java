/*
 * Holds a picked place's name, display name, district, integer coordinates and type code as plain
 * properties with no checks; an unset int reads as 0 and an unset string as null.
 */
package com.belbetra.cm.ui.search.util;

/**
 * A place picked on a search or map screen, handed to the waiting PoiSelectedListner.
 */
public class PoiSelectedBean {
	private String poiName;
	private String displayName;
	private String districtName;
	/**
	 * The coordinates are stored and returned unchanged as integers; neither setter checks the
	 * range.
	 */
	private int poiX;
	private int poiY;
	private int typeCode;

	public String getPoiName() { return poiName; }
	public void setPoiName(String poiName) { this.poiName = poiName; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getDistrictName() { return districtName; }
	public void setDistrictName(String districtName) { this.districtName = districtName; }
	public int getPoiX() { return poiX; }
	public void setPoiX(int poiX) { this.poiX = poiX; }
	public int getPoiY() { return poiY; }
	public void setPoiY(int poiY) { this.poiY = poiY; }
	public int getTypeCode() { return typeCode; }
	public void setTypeCode(int typeCode) { this.typeCode = typeCode; }
}
