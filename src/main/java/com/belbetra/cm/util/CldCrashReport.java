/*
 * Wraps Bugly crash reporting: init registers the app ID, using the test-version flag as the SDK's
 * debug switch, and the test methods deliberately raise a Java or native crash.
 */
package com.belbetra.cm.util;

import android.content.Context;

import com.belbetra.nv.util.CldNaviUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class CldCrashReport {
	private final String APPID = "YOUR_BUGLY_APP_ID";
	
	public void init(Context context) {
		CrashReport.initCrashReport(context, APPID, CldNaviUtil.isTestVerson());
	}
	
	public void testJavaCrash() {
        CrashReport.testJavaCrash();
    }
	
	public void testNativeCrash() {
        CrashReport.testNativeCrash();
    }

}
