/*
 * Holds the suggested PoiInfo list of one online suggest query and lets it be passed in a Parcel.
 */
package com.belbetra.mapapi.search.suggest;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线Suggest查询结果类
 */

public class SuggestionResult implements Parcelable {

    private List<PoiInfo> pois = new ArrayList<PoiInfo>();

    public SuggestionResult() {
    }
    
    public SuggestionResult(Parcel in) {
    	// Reads back the list written by writeToParcel, loading the items with PoiInfo's class
    	// loader.
    	pois = in.readArrayList(PoiInfo.class.getClassLoader());
    }

	/**
	 * 设置suggest结果
	 * @param poiInfos
	 */
	public void setSuggestions(List<PoiInfo> poiInfos) {
		// Copies into the held list instead of keeping the caller's list. A null argument leaves
		// the result empty.
		if(pois == null)
			pois = new ArrayList<PoiInfo>();
		pois.clear();
		if(poiInfos != null)
			pois.addAll(poiInfos);
	}

	/**
	 * Suggest 结果
	 * 
	 * @return Suggest List
	 */
	public List<PoiInfo> getSuggestions() {
		// Returns the live list, so a caller's changes alter this result.
		return pois;
	}

	public static final Parcelable.Creator<SuggestionResult> CREATOR = new Parcelable.Creator<SuggestionResult>() {

		@Override
		public SuggestionResult createFromParcel(Parcel source) {
			return new SuggestionResult(source);
		}

		@Override
		public SuggestionResult[] newArray(int size) {
			return new SuggestionResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(pois);
	}
}
