/*
 * Lets the user pick a map point and reports the nearest named place. The most recently
 * constructed picker is held in a static field. The map's drag events call onMapPanned and
 * onMapPanEnd, which flip its mPanning flag and, when a drag ends, run getPoiInfo on the map
 * centre. getPoiInfo bounces the given view and asks the POI search for the nearest name
 * asynchronously. Its callback builds a CldPoiInfo with the district as address, then calls
 * onSelectedPOI and after it onPanningEnd.
 */
package com.belbetra.nv.anim;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;

/**
 * 地图选点：选点图标跳动一下，查询给定点（默认地图中心）最近的地名（地址为所在行政区）并回调；
 * 拖动地图时（手势的平移）开始选点，松手后查询新的地图中心
 */
public class CldPanningAnimation {
    /**
     * Search radius passed to asyncGetNearestName.
     */
    private static final int NEAREST_RADIUS = 200;

    public interface CldOnPanningListener {
        void onPanningStart();

        void onSelectedPOI(CldSearchSpec.CldPoiInfo poiInfo);

        void onPanningEnd();
    }

    /** The picker the drags of the map go to: the one made last, until it is released. */
    private static CldPanningAnimation sActive;

    private final View mView;
    private final CldOnPanningListener mListener;
    /**
     * True from a drag's first move until its end, so each drag starts and ends the panning once.
     */
    private boolean mPanning;

    public CldPanningAnimation(View view, CldOnPanningListener listener) {
        mView = view;
        mListener = listener;
        sActive = this;
    }

    /** Drags of the map no longer pick a point here (its mode has closed). */
    public void release() {
        if (sActive == this) {
            sActive = null;
        }
    }

    /** The map is being dragged: the first move of a drag starts the panning. */
    public static void onMapPanned() {
        // Reads the static field once into a local, so the checks and the calls use the same
        // picker.
        CldPanningAnimation a = sActive;
        if (a != null && !a.mPanning) {
            a.mPanning = true;
            a.mListener.onPanningStart();
        }
    }

    /** The drag has ended: the place at the new map centre is looked up. */
    public static void onMapPanEnd() {
        CldPanningAnimation a = sActive;
        if (a != null && a.mPanning) {
            a.mPanning = false;
            a.getPoiInfo();
        }
    }

    public void getPoiInfo() {
        getPoiInfo(null);
    }

    /** latLng 为空时取地图中心；坐标为世界坐标 */
    public void getPoiInfo(LatLng latLng) {
        final HPWPoint p;
        if (latLng == null) {
            p = CldMapApi.getMapCenter();
        } else {
            p = new HPWPoint();
            // Longitude and latitude are cast straight to x and y, dropping any fraction.
            p.x = (long) latLng.longitude;
            p.y = (long) latLng.latitude;
        }
        // Reported here as well, so after a drag the listener receives onPanningStart both from
        // onMapPanned and from this call.
        mListener.onPanningStart();
        if (mView != null) {
            // Rises by a third of the view's height over 150 ms and reverses once: a 90 px view
            // goes up 30 px and comes back, 300 ms in all.
            TranslateAnimation jump = new TranslateAnimation(0, 0, 0, -mView.getHeight() / 3f);
            jump.setDuration(150);
            jump.setRepeatCount(1);
            jump.setRepeatMode(TranslateAnimation.REVERSE);
            mView.startAnimation(jump);
        }
        CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().asyncGetNearestName(p, NEAREST_RADIUS,
                new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                    @Override
                    public void OnGetNearestInfo(int status, int poiId, String name, int distance) {
                        CldSearchSpec.CldPoiInfo info = new CldSearchSpec.CldPoiInfo();
                        info.name = name == null ? "地图上的点" : name;
                        HPDefine.HPLongResult district = new HPDefine.HPLongResult();
                        // The address is set only when the district lookup returns 0; otherwise it
                        // stays unset.
                        if (CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictIDByCoord(p, 20, district) == 0) {
                            info.address = CldSearchUtils.getDistrictFullName(district.getData(), false);
                        }
                        // The location is the queried point, not the found place; LatLng takes y
                        // first as the latitude.
                        info.location = new LatLng(p.y, p.x);
                        info.distance = distance;
                        mListener.onSelectedPOI(info);
                        mListener.onPanningEnd();
                    }
                }, 0);
    }
}
