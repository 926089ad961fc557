/*
 * Value object for one remote device: address and type are fixed at creation, while name and
 * connected state are package-visible so BluetoothDelegateAdapter can set them. Instances cross
 * process boundaries as Parcels.
 */
package com.belbetra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙设备：地址、名称、类型和连接状态，可在进程间传递
 */
public class CldBluetoothDevice implements Parcelable {

	/** 经典蓝牙(SPP) */
	public static final int DEVICE_TYPE_CLASSIC = 1;

	private final String mAddress;
	private final int mType;
	String mName;
	boolean mConnected = false;

	private CldBluetoothDevice(String address, String name, int type) {
		mAddress = address;
		mName = name;
		mType = type;
	}

	public static CldBluetoothDevice createCldBluetoothDevice(String address, int type) {
		return new CldBluetoothDevice(address, null, type);
	}

	public String getDeviceAddress() {
		return mAddress;
	}

	/**
	 * @return 设备名，取不到时为null
	 */
	public String getDeviceName() {
		// The name is looked up through the default adapter on first need and cached. Any
		// exception returns null without caching, so a later call tries again.
		if (mName == null) {
			try {
				mName = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress).getName();
			} catch (Exception e) {
				return null;
			}
		}
		return mName;
	}

	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match CREATOR: address, name, type, then the connected flag as 1 or 0.
		dest.writeString(mAddress);
		dest.writeString(mName);
		dest.writeInt(mType);
		dest.writeInt(mConnected ? 1 : 0);
	}

	public static final Creator<CldBluetoothDevice> CREATOR = new Creator<CldBluetoothDevice>() {
		@Override
		public CldBluetoothDevice createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the three reads happen in the written
			// order.
			CldBluetoothDevice d = new CldBluetoothDevice(in.readString(), in.readString(), in.readInt());
			d.mConnected = in.readInt() != 0;
			return d;
		}

		@Override
		public CldBluetoothDevice[] newArray(int size) {
			return new CldBluetoothDevice[size];
		}
	};
}
