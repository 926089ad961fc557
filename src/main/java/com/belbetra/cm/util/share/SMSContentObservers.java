/*
 * Watches the whole SMS provider but posts an SMS-sent message to the Handler only while a static
 * flag is armed through setSMSObserverStatus(true). onChange clears the flag before posting, so
 * one arming yields one message, and change notifications that arrive before the next arming are
 * only logged. register replaces any previous static observer and unregister detaches it and drops
 * the reference.
 */
package com.belbetra.cm.util.share;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;

public class SMSContentObservers extends ContentObserver
{
	private static String TAG = "SMSObserver";
	private static Object mLock = new Object();
	/**
	 * Armed by callers through setSMSObserverStatus and cleared in onChange; both accessors
	 * synchronize on the class.
	 */
	private static boolean mIsSendMsg_SMSSend = false;
	
	private final static String SMS_URI_SENT = "content://sms/sent";
	private final static String SMS_URI_INBOX = "content://sms/inbox";
	private final static String SMS_DRAFT = "content://sms/draft";
	private final static String SMS_OUTBOX = "content://sms/outbox";

	private static SMSContentObservers mObserver;

	private Context mContext;
	private Handler mHandler;

	// set isSendMsg_SMSsend 
	public static synchronized void setSMSObserverStatus(boolean isSendMsg_SMSSend){ 
		mIsSendMsg_SMSSend=isSendMsg_SMSSend; 
	}

	// get isSendMsg_SMSsend 
	public static synchronized boolean getSMSObserverStatus(){ 
		return mIsSendMsg_SMSSend; 
	} 


	public SMSContentObservers(Context context, Handler handler) {
		super(handler);
		mHandler = handler;
		mContext = context;
	}

	@Override
	public void onChange( boolean selfChange ) {
		super.onChange(selfChange);
		CldLog.i(TAG, "SMSSQLite changed---ContentObserver");
		// Clearing the flag first means a burst of provider notifications produces a single
		// message, not one per notification.
		if (mHandler!= null &&  getSMSObserverStatus()) {
			setSMSObserverStatus(false);
				mHandler.obtainMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_SMS_SEND_CHANGE).sendToTarget();
		}

		super.onChange(selfChange);
	}

	public static void register(Context context, Handler handler) {
		synchronized (mLock) {
			if (mObserver != null) {
				// The old observer is unregistered through the context it was created with, not
				// the one passed in.
				mObserver.mContext.getContentResolver().unregisterContentObserver(mObserver);
				mObserver = null;
			}
			// With a null context the old observer is still removed, and none replaces it.
			if (context != null) {
				mObserver = new SMSContentObservers(context, handler);
				// Registering on the provider root with notifyForDescendants true also covers
				// paths beneath it, such as sent, inbox, draft and outbox.
				Uri SMS_URI = Uri.parse("content://sms/");
				context.getContentResolver().registerContentObserver(SMS_URI, true, mObserver);
			}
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
