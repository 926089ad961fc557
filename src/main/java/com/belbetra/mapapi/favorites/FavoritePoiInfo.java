/*
 * One favorite place that can travel through an Android Parcel; writeToParcel and the Parcel
 * constructor, reached through CREATOR, must keep the same field order.
 */
package com.belbetra.mapapi.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

/** 
 * @ClassName: FavoritePoiInfo 
 * @Description: 收藏夹收藏信息
 */
public class FavoritePoiInfo implements Parcelable {

    public String name = "";
    public String address = "";
    public String displayName = "";
    public LatLng location ;
    public int id ;

    public FavoritePoiInfo(Parcel in) {
        // Read order is address, displayName, name, location, id, matching writeToParcel rather
        // than the declaration order; changing one side alone shifts every later field.
        address = in.readString();
        displayName = in.readString();
        name = in.readString();
        location = (LatLng) in.readValue(LatLng.class.getClassLoader());
        id = in.readInt();
    }

    public FavoritePoiInfo() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(displayName);
        dest.writeString(name);
        // writeValue accepts null, so a favorite without a location round-trips as null.
        dest.writeValue(location);
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<FavoritePoiInfo> CREATOR = new Creator<FavoritePoiInfo>() {

        @Override
        public FavoritePoiInfo createFromParcel(Parcel source) {

            return new FavoritePoiInfo(source);
        }

        @Override
        public FavoritePoiInfo[] newArray(int size) {
            return new FavoritePoiInfo[size];
        }
    };
}
