/*
 * Singleton that relays map refresh requests: updateMap passes its flag to whatever
 * IMapUpdateListener the app has stored in the public mapUpdateListener field.
 */
package com.belbetra.nv.map;

/**
 * 地图刷新入口：把刷新请求交给应用注册的地图更新监听
 */
public class CldMapController {
    private static CldMapController mInstance;

    public IMapUpdateListener mapUpdateListener;

    public static synchronized CldMapController getInstatnce() {
        if (mInstance == null) {
            mInstance = new CldMapController();
        }
        return mInstance;
    }

    /**
     * With no listener set, the request is dropped rather than queued.
     */
    public void updateMap(boolean isUpdateMap) {
        if (mapUpdateListener != null) {
            mapUpdateListener.onUpdate(isUpdateMap);
        }
    }
}
