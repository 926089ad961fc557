/*
 * Holds what one share action carries: a media type code taken from MediaType, a title, text, URL
 * and two bitmaps. Nested holders describe a shared route, whose kinds are coded in
 * ShareRouteType, and a shared POI. Every member is a plain getter or setter with no validation,
 * so callers decide which fields must be filled for a given media type.
 */
package com.belbetra.cm.util.share;

import android.graphics.Bitmap;

import hmi.packages.HPDefine;

import java.util.List;

public class CldShareBean {
	
	/**
	 * Integer codes meant for mediaType; nothing in this class checks that a stored value is one
	 * of them.
	 */
	public static class MediaType{
		public static final int Media_WX = 0;
		public static final int Media_CIRCLE = 1;
		public static final int Media_SINA = 2;
		public static final int Media_SMS = 3;
	}
	/**
	 * The no-argument constructor leaves this at 0, which is the same value as Media_WX.
	 */
	private int mediaType;
	private String text;
	private String title;
	private String url;
	private Bitmap bmp;
	private Bitmap qrBmp;
	
	public CldShareBean() {
		super();
	}
	public CldShareBean(int mediaType) {
		super();
		this.mediaType = mediaType;
	}
	public int getMediaType() {
		return mediaType;
	}
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Bitmap getBmp() {
		return bmp;
	}
	/**
	 * String.valueOf turns a null title into "null", and a null text is also appended as "null".
	 * For example, title "Park" and text " opens at 9" give "Park opens at 9".
	 */
	public String getContent(){
		return new StringBuilder(String.valueOf(title)).append(text).toString();
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public Bitmap getQrBmp() {
		return qrBmp;
	}
	public void setQrBmp(Bitmap qrBmp) {
		this.qrBmp = qrBmp;
	}
	
	/**
	 * Integer route kinds; CldRouteInfo keeps a String routeType and an int typeCode, and nothing
	 * here ties either field to these codes.
	 */
	public static class ShareRouteType{
		public final static int DRIVE = 0;
		public final static int WALK = 1;
		public final static int BUS = 2;
	}
	
	/**
	 * Start, destination and pass points are HPWPoint values; the setter stores the given list
	 * reference, so later changes to that list show through getPassPList.
	 */
	public static class CldRouteInfo{
		private String  routeType; public String getRouteType() { return routeType; } public void setRouteType(String routeType) { this.routeType = routeType; }
		private String  startName; public String getStartName() { return startName; } public void setStartName(String startName) { this.startName = startName; }
		private String  desName; public String getDesName() { return desName; } public void setDesName(String desName) { this.desName = desName; }
		private String  routeInfo; public String getRouteInfo() { return routeInfo; } public void setRouteInfo(String routeInfo) { this.routeInfo = routeInfo; }
		private HPDefine.HPWPoint  startP; public HPDefine.HPWPoint getStartP() { return startP; } public void setStartP(HPDefine.HPWPoint startP) { this.startP = startP; }
		private HPDefine.HPWPoint  desP; public HPDefine.HPWPoint getDesP() { return desP; } public void setDesP(HPDefine.HPWPoint desP) { this.desP = desP; }
		private List<HPDefine.HPWPoint> passPList; public List<HPDefine.HPWPoint> getPassPList() { return passPList; } public void setPassPList(List<HPDefine.HPWPoint> passPList) { this.passPList = passPList; }
		private int typeCode; public int getTypeCode() { return typeCode; } public void setTypeCode(int typeCode) { this.typeCode = typeCode; }
	}
	/**
	 * Coordinates are held as long values in poiX and poiY; directionName is set only through its
	 * setter.
	 */
	public static class CldPoiInfoShare{
		private String poiName;public String getPoiName() {return poiName;}public void setPoiName(String poiName) {this.poiName = poiName;}
		private String districtName;public String getDistrictName() {return districtName;}public void setDistrictName(String districtName) {this.districtName = districtName;}
		private int poiTypeCode;public int getPoiTypeCode() {return poiTypeCode;}public void setPoiTypeCode(int poiTypeCode) {this.poiTypeCode = poiTypeCode;}
		private long poiY;public long getPoiY() {return poiY;}public void setPoiY(long poiY) {this.poiY = poiY;}
		private long poiX;public long getPoiX() {return poiX;}public void setPoiX(long poiX) {this.poiX = poiX;}
		private String directionName;public String getDirectionName() {return directionName;}public void setDirectionName(String directionName) {this.directionName = directionName;}
		/**
		 * The arguments give x before y, although the fields above declare y first; the
		 * constructor leaves directionName null.
		 */
		public CldPoiInfoShare(String poiName, String districtName,
				int poiTypeCode, long poiX, long poiY) {
			super();
			this.poiName = poiName;
			this.districtName = districtName;
			this.poiTypeCode = poiTypeCode;
			this.poiX = poiX;
			this.poiY = poiY;
		}
		public CldPoiInfoShare() {
			super();
		}
		/**
		 * The output is labelled CldPoiInfo and leaves out directionName.
		 */
		@Override
		public String toString() {
			return "CldPoiInfo---poiName--" + poiName + "--districtName--"
					+ districtName + "--poiTypeCode--" + poiTypeCode
					+ "--poiX--" + poiX + "--poiY--" + poiY;
		}
	}
}
