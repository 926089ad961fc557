/*
 * Small helpers over the app environment: network state, string resources, and whether the
 * installed package is debuggable, which isTestVerson and isOlsTestVer both report.
 */
package com.belbetra.nv.util;

import android.content.pm.ApplicationInfo;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.env.CldNvBaseEnv;

public class CldNaviUtil {

    public static boolean isNetConnected() {
        return CldPhoneNet.isNetConnected();
    }

    public static String getString(int resId) {
        return CldNvBaseEnv.getAppContext().getString(resId);
    }

    /** 可调试的安装包即测试版本 */
    public static boolean isTestVerson() {
        ApplicationInfo info = CldNvBaseEnv.getAppContext().getApplicationInfo();
        // True when the FLAG_DEBUGGABLE bit is set in the application flags.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 测试版本连接在线服务的测试环境 */
    public static boolean isOlsTestVer() {
        return isTestVerson();
    }
}
