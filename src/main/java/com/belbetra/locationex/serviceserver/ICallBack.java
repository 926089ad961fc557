/*
 * Defines a one-method Binder callback that carries a location JSON string between processes. A
 * receiver extends Stub and implements onLocationChanged; a sender gets an ICallBack from
 * asInterface, which returns the local object in the same process and a Proxy otherwise. Proxy
 * writes the interface token and the string and makes a blocking transact call; Stub.onTransact
 * checks the token, reads the string in the same order, calls the implementation and writes an
 * empty no-exception reply.
 */
package com.belbetra.locationex.serviceserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * service与地图主程序通信的接口，获取定位信息
 *
 */
public interface ICallBack extends IInterface {

	/**
	 * 位置更新时调用此接口
	 * @param stringLocation service封装的json字符串的location信息
	 * @throws RemoteException
	 */
	void onLocationChanged (String stringLocation) throws RemoteException;
	
	/**
	 * service端的binder，为调用方提供binder对象，调用i实现接口
	 */
	public abstract class Stub extends Binder implements ICallBack {
		
		//接口名
		private static final String DESCRIPTOR = "com.belbetra.locationex.serviceserver.ICallBack";
		
		//定义了idl接口方法的标识
		static final int TRANSACTION_onLocationChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		 * Construct the stub at attach it to the interface.（构造器)
		 */
		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
			// it in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * 将Service端返回的IBinder对象rb转换成Service端提供的接口类型对象
		 * @param rb
		 * @return Service端提供的接口类型对象
		 */
		public static ICallBack asInterface(IBinder rb) {
			if (rb == null) {
				return null;
			}
			// A non-null result means caller and Stub share a process, so calls go straight to the
			// object without marshalling.
			IInterface iin = rb.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof ICallBack)) {
				return (ICallBack) iin;
			}
			return new Proxy(rb);
		}

		/* (non-Javadoc)
		 * @see android.os.IBinder#asBinder()
		 */
		public IBinder asBinder() {
			return this;
		}

		/* (non-Javadoc)
		 * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query for this binder.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onLocationChanged:
				// Throws SecurityException when the caller's token does not match DESCRIPTOR, so a
				// mismatched client never reaches onLocationChanged.
				data.enforceInterface(DESCRIPTOR);
				String stringLocation = data.readString();
				this.onLocationChanged(stringLocation);
				reply.writeNoException();
				return true;
			}
			// Codes other than the two handled here fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * 用于包装binder对象，提供与service通信的方法
		 */
		private static class Proxy implements ICallBack {
			private IBinder mRemote;
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			public IBinder asBinder() {
				return mRemote;
			}
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			public void onLocationChanged(String stringLocation) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Token and string must be written in the order onTransact reads them.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(stringLocation);
					// Flags 0 make this a blocking call that returns once the receiver has
					// replied.
					mRemote.transact(Stub.TRANSACTION_onLocationChanged, _data, _reply, 0);
					// Rethrows any exception the receiver wrote into the reply.
					_reply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
