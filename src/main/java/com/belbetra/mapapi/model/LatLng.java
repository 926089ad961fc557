/*
 * A mutable coordinate pair that this code also uses for world coordinates, with longitude as x
 * and latitude as y. Its setters return this for chaining. It can be written to an Android Parcel
 * and rebuilt from one.
 */
package com.belbetra.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 坐标点（纬度y，经度x）
 */
public class LatLng implements Parcelable {
	public double latitude;
	public double longitude;

	public LatLng() {
	}

	/**
	 * Latitude comes first, so world points are built as new LatLng(y, x).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLng latitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	public LatLng longitude(double longitude) {
		this.longitude = longitude;
		return this;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel in) {
			// Arguments evaluate left to right, so the first double read becomes latitude,
			// matching the order in which writeToParcel writes them.
			return new LatLng(in.readDouble(), in.readDouble());
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
