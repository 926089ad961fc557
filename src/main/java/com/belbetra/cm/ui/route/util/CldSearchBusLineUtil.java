/*
 * Holds one bus line in a lazily created singleton and puts it on the map: drawBusLine draws its
 * waypoints as a polyline, saveBusLineStation turns its stations into markers in a hotspot group
 * kept under a fixed tag, and onClickBusStationHot sends the first tapped station marker on as
 * message 2046. The remaining getters format the line's name, platform, times, price, length,
 * station count and the station nearest the user. setmBusLineSpec must run before most methods, as
 * only drawBusLine, getStartTime, getEndTime and getPlatCount check for a null line. clear removes
 * the station group and drops the line.
 */
package com.belbetra.cm.ui.route.util;

import android.graphics.Color;
import android.os.Bundle;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.List;

public class CldSearchBusLineUtil {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static CldSearchBusLineUtil instance;

    /**
     * Key for the hotspot group that saveBusLineStation fills, onClickBusStationHot reads and
     * clear removes.
     */
    private String                      curBusLineTag            = "busline";

    private String                      curBusLineStart          = "buslinestart";
    private String                      curBusLineEnd            = "buslineend";
    /**
     * Bundle key whose nonzero value marks a marker as a bus station when a tap is handled.
     */
    private String                      curBusLineType           = "buslineType";

    // 当前公交线路
    private CldSearchSpec.CldBusLine    mBusLineSpec             = null;

    public static CldSearchBusLineUtil getInstance() {
        if (instance == null) {
            instance = new CldSearchBusLineUtil();
        }
        return instance;
    }

    public CldSearchSpec.CldBusLine getmBusLineSpec() {
        return mBusLineSpec;
    }

    /**
     * Stores the reference it is given; the other methods then read from it.
     */
    public void setmBusLineSpec(CldSearchSpec.CldBusLine mBusLineSpec) {
        this.mBusLineSpec = mBusLineSpec;
    }

    /**
     * 公交线路
     * 
     * @param hVSN
     */
    public void drawBusLine(int hVSN) {
        // Draws nothing unless a line is set, the current mode is B7 and the line has waypoints.
        if (mBusLineSpec == null) {
            return;
        }
        if (!CldModeUtils.isCurrentMode("B7")) {
            return;
        }
        List<LatLng> latLngs = mBusLineSpec.getWayPoints();
        if (latLngs == null || latLngs.size() <= 0) {
            return;
        }
        int count = 0;
        // The array is sized for every waypoint but filled compactly: with 5 waypoints and one of
        // latitude 0, count ends at 4 and slot 4 stays null, so count is passed with it.
        HPDefine.HPWPoint[] mHPWPoint = new HPDefine.HPWPoint[latLngs.size()];
        for (int i = 0; i < mHPWPoint.length; i++) {
            // Null points and points with a zero or negative coordinate are skipped.
            if (latLngs.get(i) == null || latLngs.get(i).longitude <= 0 || latLngs.get(i).latitude <= 0) {
                continue;
            }
            mHPWPoint[count] = new HPDefine.HPWPoint();
            // Coordinates are truncated from double to long.
            mHPWPoint[count].x = (long) latLngs.get(i).longitude;
            mHPWPoint[count].y = (long) latLngs.get(i).latitude;
            count++;
        }
        
        CldMapApi.drawWorldPolyLineOfPng(hVSN, mHPWPoint,count, 1841000);
    }

    /**
     * 公交站点
     */
    public void saveBusLineStation() {
        // Requires a line to be set, as mBusLineSpec is read with no null check.
        List<CldSearchSpec.CldBusStation> mBusList = mBusLineSpec.getBusStations();
        if (mBusList == null || mBusList.size() <= 0) {
            return;
        }
        ArrayList<Overlay> nrSearchOverlay = new ArrayList<Overlay>();
        for (int i = 0; i < mBusList.size(); i++) {
            CldSearchSpec.CldBusStation poi = mBusList.get(i);
            MapMarker marker = new MapMarker();
            HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
            Bundle data = new Bundle();
            // Every station marker gets type 11 and its position in the list, so the tap handler
            // can find it and tell stations apart.
            data.putInt(curBusLineType, 11);
            data.putInt("drawIndex", i);
            hpPoint.x = (long) poi.location.longitude;
            hpPoint.y = (long) poi.location.latitude;
            marker.setDataEx(poi);
            // The first station gets the start image on top (zIndex 3) and the last gets the end
            // image (zIndex 2) above the middle stations (zIndex 1); a single station is drawn as
            // the start only.
            if (i == 0) {
                marker.setImageDesc(new MarkImageDesc().setImageData(1066000))
                        .setzIndex(3).setBundle(data);
                marker.setPosition(hpPoint);
                marker.setAlignType(512);
            }
            else if (i == mBusList.size() - 1) {
                marker.setImageDesc(new MarkImageDesc().setImageData(1070000))
                        .setzIndex(2).setBundle(data);
                marker.setPosition(hpPoint);
                marker.setAlignType(512);
            }
            else {
                marker.setImageDesc(new MarkImageDesc().setImageData(1848000)).setzIndex(1)
                        .setBundle(data);
                marker.setPosition(hpPoint);
                marker.setAlignType(32);
            }
            marker.setScal(1.0f);
            nrSearchOverlay.add(marker);
        }
        // Replacing an existing group keeps repeated calls from stacking groups under the same
        // tag.
        if (CldHotSpotManager.getInstatnce().isContainsHotspots(curBusLineTag)) {
            CldHotSpotManager.getInstatnce().replaceHotSpotGroup(curBusLineTag, nrSearchOverlay);
        }
        else {
            CldHotSpotManager.getInstatnce().addHotSpotGroup(curBusLineTag,
                    11, nrSearchOverlay);
        }
        // Redraws the map so the new markers appear.
        CldMapController.getInstatnce().updateMap(true);
    }

    /**
     * 判断热点点击
     * 
     * @param overlays
     * @return
     */
    public boolean onClickBusStationHot(ArrayList<Overlay> overlays) {
        // Returns false in every case, even after it sends a message.
        if (overlays == null) {
            return false;
        }
        CldHotSpotManager.getInstatnce().getHotSpot(
                curBusLineTag);
        List<Overlay> list = new ArrayList<Overlay>();
        for (int j = 0; j < overlays.size(); j++) {
            Overlay mOverlay = overlays.get(j);
            // Each overlay must carry a bundle; only those holding a nonzero station type are
            // kept.
            if (mOverlay.getBundle().getInt(curBusLineType, 0) != 0) {
                list.add(mOverlay);
            }
        }
        CldLog.p("onClickSearchResultHot list.size()=" + list.size());
        // Only the first matching station is sent, so a tap on overlapping markers reports one of
        // them.
        if (list.size() > 0) {
            HFModesManager.sendMessage(null, 2046,
                    (Object) list.get(0), null);
        }
        return false;
    }

    public String getName() {
        String name = mBusLineSpec.name;
        if (name.contains("(")) {
            name = name.substring(0, name.indexOf("("));
        }
        return name;
    }

    public String getPlatForm() {
        String name = mBusLineSpec.name;
        if (name.contains("(") && name.contains(")")) {
            name = name.substring(name.indexOf("(") + 1, name.indexOf(")"));
        }
        return name;
    }

    public String getStartTime() {
        String startTime;
        if (mBusLineSpec == null) {
            return "";
        }
        try {
            // startTime holds minutes since midnight: 485 gives "8 : 05" and 600 gives "10 : 00";
            // text that is not a number is returned as it is.
            int time = Integer.parseInt(mBusLineSpec.startTime);
            int lHour = time / 60;
            int lMinute = time % 60;
            startTime = lHour + " : " + (lMinute < 10 ? "0" + lMinute : lMinute);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            startTime = mBusLineSpec.startTime;
        }
        return startTime;
    }

    /**
     * Gives 0 when no line or no station list is set.
     */
    public int getPlatCount() {
        return mBusLineSpec != null && mBusLineSpec.getBusStations() != null ? mBusLineSpec.getBusStations().size() : 0;
    }

    /**
     * 获得离我最近的公交站点序号
     * 
     * @return
     */
    public int getNearStationNum() {
        // Distances come from getLengthByMeter, so this limit is 2000 metres.
        int maxLength = 2000;
        HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        HPDefine.HPWPoint mMyLocPoint = CldModeUtils.getLocPosition().getPoint();
        CldSearchSpec.CldBusLine mBusInfoSpec = CldSearchBusLineUtil.getInstance().getmBusLineSpec();
        List<CldSearchSpec.CldBusStation> mBusList = mBusInfoSpec.getBusStations();
        // An empty station list skips the loop and returns 0, since the minimum stays 0 and passes
        // the limit.
        int minDisIndex = 0;
        float minDisLength = 0;
        for (int i = 0; i < mBusList.size(); ++i) {
            // Station and user coordinates are cast to int before the distance call.
            float distance = (float) mathAPI.getLengthByMeter((int) mBusList.get(i).location.longitude,
                    (int) mBusList.get(i).location.latitude, (int) mMyLocPoint.x, (int) mMyLocPoint.y);
            // The first distance seeds the minimum; the strict less-than keeps the earlier index
            // on a tie.
            if (i == 0) {
                minDisLength = distance;
            } else {
                if (distance < minDisLength) {
                    minDisLength = distance;
                    minDisIndex = i;
                }
            }    
        }
        // A nearest station 2500 metres away gives -1, meaning no station is close enough.
        if (minDisLength > maxLength) {
            minDisIndex = -1;
        }
        return minDisIndex;
    }

    public String getEndTime() {
        String endTime;
        if (mBusLineSpec == null) {
            return "";
        }
        try {
            int time = Integer.parseInt(mBusLineSpec.endTime);
            int lHour = time / 60;
            int lMinute = time % 60;
            endTime = lHour + " : " + (lMinute < 10 ? "0" + lMinute : lMinute);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            endTime = mBusLineSpec.endTime;
        }
        return endTime;
    }

    /**
     * An empty price or "0" gives an empty string; any other value is returned unchanged.
     */
    public String getPrice() {
        String mPrice = mBusLineSpec.price;
        if (CldRouteUtil.isEmpty(mPrice) || "0".equals(mPrice)) {
            mPrice = "";
        }
        return mPrice;
    }

    public String getDis() {
        return mBusLineSpec.length;
    }

    /**
     * long 型转换成int型
     * 
     * @param mColor
     * @return
     */
    public int longToIntColor(long mColor) {
        // Unpacks alpha, red, green and blue from the low 32 bits; alpha 0 is made opaque, so
        // 0x00FF0000 gives opaque red while 0x80FF0000 keeps alpha 128.
        int alpha = (int) (mColor >> 24) & 255;
        int r = (int) (mColor >> 16) & 255;
        int g = (int) (mColor >> 8) & 255;
        int b = (int) mColor & 255;
        if (alpha == 0) {
            return Color.rgb(r, g, b);
        } else {
            return Color.argb(alpha, r, g, b);
        }
    }

    /**
     * A station counts as valid when it and its location are non-null and neither coordinate is
     * exactly 0; negative coordinates still pass.
     */
    public static boolean checkBusSpecIsVaild(CldSearchSpec.CldBusStation mBusPlatformSpec) {
        if (mBusPlatformSpec != null && mBusPlatformSpec.location != null
                && mBusPlatformSpec.location.longitude != 0
                && mBusPlatformSpec.location.latitude != 0) {
            return true;
        }
        return false;
    }

    /**
     * 清空地图上的公交线路
     */
    public void clear() {
        CldLog.i("cldlog cp---", "clear key=" + curBusLineTag);
        // Removes the station markers from the map and drops the line, after which drawBusLine
        // does nothing and the getters that read the line with no check will throw.
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(curBusLineTag);
        mBusLineSpec = null;
    }
}
