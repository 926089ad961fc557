/*
 * Holds global GL drawing values in a lazily created singleton whose fields other code sets
 * directly.
 */
package com.belbetra.nv.datastruct;

import hmi.packages.HPDefine;

/**
 * 全局变量：GL绘制区域大小、屏幕方向、图标缩放
 */
public class CldBaseGlobalvas {
    private static CldBaseGlobalvas mInstance;

    public int glScreenWidth;
    public int glScreenHeight;
    public boolean isLandScreen;
    public boolean bInitGl;
    /** 地图上图标的缩放系数 */
    public float baseScal = 1.0f;
    /** 地图绘制区域，随GL区域大小更新 */
    public HPDefine.HPLRect screenRect = new HPDefine.HPLRect();

    public static synchronized CldBaseGlobalvas getInstance() {
        if (mInstance == null) {
            mInstance = new CldBaseGlobalvas();
        }
        // Every call copies the current GL width and height into screenRect's right and bottom, so
        // the rect matches whatever those fields held at the latest getInstance call.
        mInstance.screenRect.right = mInstance.glScreenWidth;
        mInstance.screenRect.bottom = mInstance.glScreenHeight;
        return mInstance;
    }
}
