// Stand-in for the Bugly crash-report SDK: nothing is uploaded; the test crashes are thrown here.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context ctx, String appId, boolean debug) {
		Log.d("CrashReport", "crash report stand-in, nothing is uploaded");
	}

	public static void testJavaCrash() {
		throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
	}

	public static void testNativeCrash() {
		throw new UnsupportedOperationException("no native crash in the stand-in");
	}
}
