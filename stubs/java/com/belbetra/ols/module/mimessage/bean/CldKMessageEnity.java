// Stand-in for the ols push message SDK's message bean (readmark 1 = read).
package com.belbetra.ols.module.mimessage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class CldKMessageEnity implements Parcelable {
	public static final Creator<CldKMessageEnity> CREATOR = new Creator<CldKMessageEnity>() {
		public CldKMessageEnity createFromParcel(Parcel in) {
			return parseJson(in.readString());
		}

		public CldKMessageEnity[] newArray(int size) {
			return new CldKMessageEnity[size];
		}
	};

	private String messageId;
	private long kuid;
	private String title;
	private String description;
	private long downloadtime;
	private int followAct;
	private String followActVal;
	private int readmark;
	private int notifiId;

	public CldKMessageEnity() {
	}

	public CldKMessageEnity(String messageId, long kuid, String title, String description, int followAct,
			String followActVal, long downloadtime) {
		this.messageId = messageId;
		this.kuid = kuid;
		this.title = title;
		this.description = description;
		this.followAct = followAct;
		this.followActVal = followActVal;
		this.downloadtime = downloadtime;
	}

	public static CldKMessageEnity parseJson(String json) {
		try {
			return new Gson().fromJson(json, CldKMessageEnity.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(toJsonString());
	}

	public String toJsonString() {
		return new Gson().toJson(this);
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getKuid() {
		return kuid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getDownloadtime() {
		return downloadtime;
	}

	public int getFollowAct() {
		return followAct;
	}

	public String getFollowActVal() {
		return followActVal;
	}

	public int getReadmark() {
		return readmark;
	}

	public void setReadmark(int readmark) {
		this.readmark = readmark;
	}

	public void setNotifiId(int notifiId) {
		this.notifiId = notifiId;
	}
}
