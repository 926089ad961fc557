/*
 * Holds a place's address, name, location, contact and type details and lets them be sent through
 * an Android Parcel. The Parcel constructor and CREATOR rebuild what writeToParcel wrote.
 */
package com.belbetra.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiInfo implements Parcelable{
	
	/** 详细地址 */
	public String address = "";
	/** 市 */
	public String city = "";
	/** 省 */
	public String province = "";
	/** 经纬度 */
	public LatLng location = new LatLng();
	/** poi名字 */
	public String name = "";
	/** 电话号码 */
	public String phoneNum = "";
	/** 邮编 */
	public String postCode = "";
	/** poi typecode */
	public int typeCode;
	public boolean hasCaterDetails;
	/** uid */
	public String uid = "";
	
	public PoiInfo(){}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them, with name before
	 * location; any mismatch shifts every later value.
	 */
	public PoiInfo(Parcel in) {
		address = in.readString();
		city = in.readString();
		province = in.readString();
		name = in.readString();
		location = (LatLng)in.readValue(LatLng.class.getClassLoader());
		phoneNum = in.readString();
		postCode = in.readString();
		typeCode = in.readInt();
		// The boolean travels as a byte, 1 for true and 0 for false.
		hasCaterDetails = in.readByte() == 1 ? true : false;
		uid = in.readString();
	}
	
	public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
		@Override
		public PoiInfo[] newArray(int size) {
			return new PoiInfo[size];
		}
		
		@Override
		public PoiInfo createFromParcel(Parcel in) {
			return new PoiInfo(in);
		}
	};
	
	@Override
	public int describeContents() {
		// 0 means the content holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(province);
		dest.writeString(name);
		dest.writeValue(location);
		dest.writeString(phoneNum);
		dest.writeString(postCode);
		dest.writeInt(typeCode);
		dest.writeByte((byte) (hasCaterDetails ? 1 : 0));
		dest.writeString(uid);
	}

}
