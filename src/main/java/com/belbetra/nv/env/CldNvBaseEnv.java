/*
 * Gathers static navigation environment values. The app context and the kernel system environment
 * come from other singletons, while the project type, the mode flag and the directory name are
 * plain static fields. The chosen app path is read lazily from private preferences and cached. The
 * log, download and parameter paths are built under that path, or under the app's internal files
 * directory while no path has been chosen.
 */
package com.belbetra.nv.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.belbetra.base.CldBase;

import hmi.packages.HPAppEnv;
import hmi.packages.HPSysEnv;

/**
 * 导航基础环境：应用上下文、应用路径、工程类型和内核接口对象
 */
public class CldNvBaseEnv {
    private static final String PREF_NAME = "cldnvbase";
    private static final String KEY_NAVI_PATH = "navione_path";

    /**
     * Directory name appended by getNaviOnePath; setNaviDir ignores null or empty names.
     */
    private static String mNaviDir = "NaviOne";
    private static String mAppPath = null;
    private static int mProjectType = 0;
    private static boolean mEMode = false;

    public static HPSysEnv getHpSysEnv() {
        return HPAppEnv.getSysEnv();
    }

    public static Context getAppContext() {
        return CldBase.getAppContext();
    }

    public static int getProjectType() {
        return mProjectType;
    }

    public static void setProjectType(int type) {
        mProjectType = type;
    }

    public static boolean isEMode() {
        return mEMode;
    }

    public static void setEMode(boolean eMode) {
        mEMode = eMode;
    }

    public static void setNaviDir(String naviDir) {
        if (!TextUtils.isEmpty(naviDir)) {
            mNaviDir = naviDir;
        }
    }

    /** 已选定的应用路径，未选定时为空串 */
    public static String getAppPath() {
        // Read from preferences only once; after that only saveNaviOnePath changes the cached
        // value.
        if (mAppPath == null) {
            mAppPath = getPrefs().getString(KEY_NAVI_PATH, "");
        }
        return mAppPath;
    }

    public static void saveNaviOnePath(String path) {
        mAppPath = path;
        // commit writes synchronously, so the path is stored before this method returns.
        getPrefs().edit().putString(KEY_NAVI_PATH, path).commit();
    }

    /** 存储卡根目录下的导航目录；4.4起放在应用私有目录下 */
    public static String getNaviOnePath(String sd) {
        String root = sd;
        // A card path outside an app-data directory is moved into this app's files directory
        // there: sd /storage/card with package p gives /storage/card/Android/data/p/files/NaviOne.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !sd.contains("/Android/data/")) {
            root = sd + "/Android/data/" + getAppContext().getPackageName() + "/files";
        }
        return root + "/" + mNaviDir;
    }

    public static String getAppLogFilePath() {
        return getSubPath("log");
    }

    public static String getAppDownloadFilePath() {
        return getSubPath("download");
    }

    public static String getAppParamFilePath() {
        return getSubPath("CustomParamsFile");
    }

    public static String getAppVersion() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? "" : pi.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? 0 : pi.versionCode;
    }

    /** 应用路径未选定时落在应用私有文件目录下；目录不存在时建立 */
    private static String getSubPath(String name) {
        String path = getAppPath();
        if (TextUtils.isEmpty(path)) {
            path = getAppContext().getFilesDir().getAbsolutePath();
        }
        // Creates any missing directories on every call before returning the path.
        new java.io.File(path, name).mkdirs();
        return path + "/" + name;
    }

    private static PackageInfo getPackageInfo() {
        Context ctx = getAppContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences getPrefs() {
        return getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
