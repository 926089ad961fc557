/*
 * Plain mutable holder for two coordinate pairs, a precision, an integer cdma value and several
 * identifying strings, exposed through one getter and setter per field with no validation, copying
 * or synchronization.
 */
package com.belbetra.locationex.protocol;

public class ClientInfo {

	/**
	 * Every String field starts null and stays null until its setter runs, so callers must handle
	 * a null from any getter.
	 */
	private String gps;
	private String glng;
	private String glat;
	private String precision;
	private String nlng;
	private String nlat;
	private String version;
	/**
	 * The only primitive field: it can never be null and reads 0 until setCdma is called.
	 */
	private int cdma;
	private String src;
	private String license;
	private String clientid;
	private String imei;
	private String imsi;
	private String mac;
	/**
	 * Accessors read or overwrite the field directly, so every holder of the same instance sees
	 * each change at once.
	 */
	public String getGps() {
		return gps;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public String getGlng() {
		return glng;
	}
	public void setGlng(String glng) {
		this.glng = glng;
	}
	public String getGlat() {
		return glat;
	}
	public void setGlat(String glat) {
		this.glat = glat;
	}
	public String getPrecision() {
		return precision;
	}
	public void setPrecision(String precision) {
		this.precision = precision;
	}
	public String getNlng() {
		return nlng;
	}
	public void setNlng(String nlng) {
		this.nlng = nlng;
	}
	public String getNlat() {
		return nlat;
	}
	public void setNlat(String nlat) {
		this.nlat = nlat;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getCdma() {
		return cdma;
	}
	public void setCdma(int cdma) {
		this.cdma = cdma;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getClientid() {
		return clientid;
	}
	public void setClientid(String clientid) {
		this.clientid = clientid;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	
}
