/*
 * Group of favorite places that can be passed through an Android Parcel. The name, id, count and
 * list of FavoritePoiInfo entries are written in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.belbetra.mapapi.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: FavoriteGroupInfo 
 * @Description: 收藏夹(分组)
 */
public class FavoriteGroupInfo implements Parcelable {
    public String groupName = "";
    public int groupId = 0;
    public int childCount = 0;
    public List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();

    public @SuppressWarnings("unchecked")
    FavoriteGroupInfo(Parcel in) {
        groupName = in.readString();
        groupId = in.readInt();
        childCount = in.readInt();
        // The class loader lets the list rebuild its FavoritePoiInfo items; childCount is sent on
        // its own and is not derived from infos.size().
        infos = in.readArrayList(FavoritePoiInfo.class.getClassLoader());
    }

    public FavoriteGroupInfo() {}

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(groupId);
        dest.writeInt(childCount);
        dest.writeList(infos);

    }

    public static final Parcelable.Creator<FavoriteGroupInfo> CREATOR = new Creator<FavoriteGroupInfo>() {

        @Override
        public FavoriteGroupInfo createFromParcel(Parcel source) {

            return new FavoriteGroupInfo(source);
        }

        @Override
        public FavoriteGroupInfo[] newArray(int size) {
            return new FavoriteGroupInfo[size];
        }
    };
}
