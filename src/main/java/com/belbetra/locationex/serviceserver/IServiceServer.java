/*
 * A hand-written Binder interface. Stub runs in the serving process and unpacks each call in
 * onTransact, while Proxy packs calls for a remote IBinder. Both sides must agree on DESCRIPTOR,
 * the transaction codes and the order in which each call's arguments are written and read.
 * Booleans travel as the ints 1 or 0, and callbacks travel as strong binders that the serving side
 * turns back into ICallBack.
 */
package com.belbetra.locationex.serviceserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 定位转发服务供外部程序调用的接口：按最小间隔登记回调、取消、是否用GPS、是否上传日志
 */
public interface IServiceServer extends IInterface {

	void requestUpdates(long lMin, ICallBack iCallBack) throws RemoteException;

	void removeUpdates(ICallBack iCallBack) throws RemoteException;

	void useGps(boolean bUse) throws RemoteException;

	void upZip(boolean bUp) throws RemoteException;

	public abstract class Stub extends Binder implements IServiceServer {

		private static final String DESCRIPTOR = "com.belbetra.locationex.serviceserver.IServiceServer";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, and renumbering only one side would send
		 * calls to the wrong method.
		 */
		static final int TRANSACTION_requestUpdates = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_removeUpdates = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_useGps = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_upZip = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			// Attaching itself under DESCRIPTOR lets asInterface in the same process find this
			// object through queryLocalInterface.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IServiceServer asInterface(IBinder rb) {
			if (rb == null) {
				return null;
			}
			// A binder from this process returns the Stub itself, so its calls go direct; any
			// other binder gets a Proxy that goes through transact.
			IInterface iin = rb.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IServiceServer) {
				return (IServiceServer) iin;
			}
			return new Proxy(rb);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_requestUpdates:
				// enforceInterface rejects a parcel whose token is not DESCRIPTOR before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				long lMin = data.readLong();
				requestUpdates(lMin, ICallBack.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_removeUpdates:
				data.enforceInterface(DESCRIPTOR);
				removeUpdates(ICallBack.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_useGps:
				data.enforceInterface(DESCRIPTOR);
				useGps(data.readInt() != 0);
				break;
			case TRANSACTION_upZip:
				data.enforceInterface(DESCRIPTOR);
				upZip(data.readInt() != 0);
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			// writeNoException marks success, which Proxy.call checks with readException.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IServiceServer {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void requestUpdates(long lMin, ICallBack cb) throws RemoteException {
				Parcel d = start();
				d.writeLong(lMin);
				d.writeStrongBinder(cb == null ? null : cb.asBinder());
				call(TRANSACTION_requestUpdates, d);
			}

			public void removeUpdates(ICallBack cb) throws RemoteException {
				Parcel d = start();
				d.writeStrongBinder(cb == null ? null : cb.asBinder());
				call(TRANSACTION_removeUpdates, d);
			}

			public void useGps(boolean bUse) throws RemoteException {
				Parcel d = start();
				d.writeInt(bUse ? 1 : 0);
				call(TRANSACTION_useGps, d);
			}

			public void upZip(boolean bUp) throws RemoteException {
				Parcel d = start();
				d.writeInt(bUp ? 1 : 0);
				call(TRANSACTION_upZip, d);
			}

			private Parcel start() {
				Parcel d = Parcel.obtain();
				d.writeInterfaceToken(DESCRIPTOR);
				return d;
			}

			/**
			 * The call is synchronous (flags 0). readException rethrows an exception reported by
			 * the other side, and the finally block recycles both parcels in either case.
			 */
			private void call(int code, Parcel d) throws RemoteException {
				Parcel r = Parcel.obtain();
				try {
					mRemote.transact(code, d, r, 0);
					r.readException();
				} finally {
					r.recycle();
					d.recycle();
				}
			}
		}
	}
}
