package com.belbetra.cm.ui.startup.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;

import java.io.File;
import java.io.IOException;

/**
 * Start-up helpers.
 */
public class CldStartUpUtil {

    /**
     * Ends the app: finishes the calling activity and the map activity, then ends the process.
     */
    public static void exitApp(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        HFMapActivity map = HFModesManager.getMapMode();
        if (map != null) {
            map.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Copies the mode layouts (assets lay/) to the app path's lay/, where the mode frame reads
     * them; done on every cold start so that a new version's layouts replace the old ones.
     */
    public static void copyLayouts(Context context) {
        copyAssets(context.getAssets(), "lay", CldNaviCtx.getAppPath() + "/lay");
    }

    private static void copyAssets(AssetManager am, String src, String dst) {
        try {
            for (String name : am.list(src)) {
                String path = src + "/" + name;
                if (am.list(path).length > 0) {
                    copyAssets(am, path, dst + "/" + name);
                } else {
                    File out = new File(dst, name);
                    out.getParentFile().mkdirs();
                    CldFile.copy(am.open(path), out.getName(), out.getParent());
                }
            }
        } catch (IOException e) {
            CldLog.e("CldStartUpUtil", "copy " + src + " failed: " + e);
        }
    }
}
