// Stand-in for the TalkingData analytics SDK: events are written to the debug log, nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {

	private static final String TAG = "TCAgent";

	public static void init(Context ctx, String appKey, String channel) {
		Log.d(TAG, "init channel " + channel);
	}

	/**
	 * Ignored here, whereas the TalkingData SDK uses this switch to report uncaught exceptions.
	 */
	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Activity act) {
		Log.d(TAG, "resume " + act.getClass().getSimpleName());
	}

	public static void onPause(Activity act) {
		Log.d(TAG, "pause " + act.getClass().getSimpleName());
	}

	public static void onPageStart(Context ctx, String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(Context ctx, String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onEvent(Context ctx, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context ctx, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}
}
