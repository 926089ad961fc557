/*
 * Keeps one static observer on the raw contacts table and its descendants, and turns each change
 * into a contact-change message on the supplied Handler. register unregisters any previous
 * observer through the context it was built with, stores a new one under the lock, then registers
 * it after the lock is released; unregister detaches it and clears the static reference.
 */
package com.belbetra.cm.util.share;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;

public class ContactContentObservers extends ContentObserver
{
	private static String TAG = "ContentObserver";
	private static Object mLock = new Object();

	private static ContactContentObservers mObserver;

	private Context mContext;
	private Handler mHandler;

	/**
	 * The handler is both the thread ContentObserver delivers onChange on and the target of the
	 * message that onChange posts.
	 */
	public ContactContentObservers(Context context, Handler handler) {
		super(handler);
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {

		CldLog.i(TAG, "contactsSQLite changed---");
		if (mHandler != null) {
			mHandler.obtainMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_CONTACT_CHANGE).sendToTarget();
		}
	}

	public static void register(Context context, Handler handler) {
		synchronized (mLock) {
			if (mObserver != null) {
				if (mObserver.mContext != null) {
					mObserver.mContext.getContentResolver().unregisterContentObserver(mObserver);
				}
				mObserver = null;
			}
			// A new observer is stored even when context is null, but it is only registered when
			// context is non-null.
			mObserver = new ContactContentObservers(context, handler);
		}
		if (context != null) {
			context.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, mObserver);
		}
	}

	public static void unregister(Context context) {
		synchronized (mLock) {
			try {
				if (mObserver != null && context != null) {
					context.getContentResolver().unregisterContentObserver(mObserver);
				}
				mObserver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
