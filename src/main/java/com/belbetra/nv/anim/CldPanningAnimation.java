package com.belbetra.nv.anim;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;

/**
 * 地图选点：选点图标跳动一下，查询给定点（默认地图中心）最近的地名并回调
 */
public class CldPanningAnimation {
    private static final int NEAREST_RADIUS = 200;

    public interface CldOnPanningListener {
        void onPanningStart();

        void onSelectedPOI(CldSearchSpec.CldPoiInfo poiInfo);

        void onPanningEnd();
    }

    private final View mView;
    private final CldOnPanningListener mListener;

    public CldPanningAnimation(View view, CldOnPanningListener listener) {
        mView = view;
        mListener = listener;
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
            p.x = (long) latLng.longitude;
            p.y = (long) latLng.latitude;
        }
        mListener.onPanningStart();
        if (mView != null) {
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
                        info.location = new LatLng(p.y, p.x);
                        info.distance = distance;
                        mListener.onSelectedPOI(info);
                        mListener.onPanningEnd();
                    }
                }, 0);
    }
}
