/*
 * Fetches company warning points for the visible map area and shows them as a hot-spot group of
 * map markers. Fetching, drawing and visibility changes happen only for project type 2.
 * tryToGetCorpWarning throttles requests by elapsed time and by how far the view has moved, then
 * getCorpWarningFromServer asks the delivery API for the screen rectangle. A reply replaces a
 * lock-guarded cache and rebuilds the markers through updateWarningToHotSpots, which reads the
 * cache back as a copy. onLoginOut empties the cache and then removes the marker group.
 */
package com.belbetra.cm.ui.navi.util;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldTmsCorpWarningUtil {

    private static final String CORP_WARNING_KEY = "Cld_Map_CorpWaring";
    /**
     * The map scale value must stay below this bound; at or above it, no request is made.
     */
    private static final int MAX_ZOOM_VALUE = 1222992;
    /**
     * The time and screen rectangle of the last request are stored when the request is sent, not
     * when its reply arrives.
     */
    private static long mLastCorpWarningClock = 0;
    private static HPDefine.HPWPoint[] mLastCorpWarningRect = null;
    private static Object mSyncLock = new Object();
    /**
     * Holds the last non-empty reply. It is read and written only under mSyncLock.
     */
    private static List<CldSapKDeliveryParam.CldDeliCorpWarning> mCorpWarning = new ArrayList<CldSapKDeliveryParam.CldDeliCorpWarning>();

    /**
     * 按当前屏幕范围去获取数据
     */
    public static void tryToGetCorpWarning() {
        if (CldNvBaseEnv.getProjectType() != 2) {
            return;
        }
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int zoom = pMapView.getScaleValue(pMapView.getScaleIndex());
        if (zoom >= MAX_ZOOM_VALUE) {
            CldLog.d("corpwarning", "zoom value :" + zoom + ">= max:"
                    + MAX_ZOOM_VALUE);
            return;
        }
        long curClock = System.currentTimeMillis();

        // Because the difference is taken as an absolute value, a clock that moves backwards also
        // counts toward the 3-second gap.
        if (Math.abs(curClock - mLastCorpWarningClock) <= 3000) {
            // 2次请求之间需要有3秒的间隔
            return;
        }

        int screenW = CldPhoneManager.getScreenWidth();
        int screenH = CldPhoneManager.getScreenHeight();// 高

        HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0, 0, screenW, screenH);
        boolean bToGet = false;
        if (mLastCorpWarningRect == null) {
            // 需要初始化第一次加点
            bToGet = true;
        } else {
            long lCmpW = Math.abs(mLastCorpWarningRect[1].x
                    - mLastCorpWarningRect[0].x);
            long lCmpY = Math.abs(mLastCorpWarningRect[1].y
                    - mLastCorpWarningRect[0].y);

            // The threshold is a third of the smaller of the old and new extents. For example, an
            // old width of 900 and a new width of 600 give 200, so a first corner moved by 250
            // triggers a fetch and one moved by 150 does not.
            lCmpW = Math.min(lCmpW, Math.abs(rect[1].x - rect[0].x)) / 3;
            lCmpY = Math.min(lCmpY, Math.abs(rect[1].y - rect[0].y)) / 3;

            // Only rect[0] is compared, so movement is judged by that corner alone.
            if (Math.abs(mLastCorpWarningRect[0].x - rect[0].x) > lCmpW) {
                bToGet = true;
            }

            if (Math.abs(mLastCorpWarningRect[0].y - rect[0].y) > lCmpY) {
                bToGet = true;
            }
        }

        if (bToGet) {
            getCorpWarningFromServer(rect);
            // These are stored right after the request is issued, so even a failed or empty reply
            // blocks new requests until the time and movement rules pass again.
            mLastCorpWarningRect = rect;
            mLastCorpWarningClock = curClock;
        }

    }

    public static List<CldSapKDeliveryParam.CldDeliCorpWarning> getCorpWarning() {
        // Returns a copy made under the lock, so callers can iterate it while a reply replaces the
        // cache.
        List<CldSapKDeliveryParam.CldDeliCorpWarning> listCorpWarning = new ArrayList<CldSapKDeliveryParam.CldDeliCorpWarning>();
        synchronized (mSyncLock) {
            listCorpWarning.addAll(mCorpWarning);
            return listCorpWarning;
        }
    }

    public static void clearCach() {
        synchronized (mSyncLock) {
            if (mCorpWarning != null)
                mCorpWarning.clear();
        }
    }

    private static void getCorpWarningFromServer(HPDefine.HPWPoint[] rect) {
        if (rect == null)
            return;

        HPDefine.HPWPoint wPointLT = rect[0];
        HPDefine.HPWPoint wPointRB = rect[1];
        if (wPointLT == null || wPointRB == null)
            return;

        CldSapKDeliveryParam.CldDeliCorpLimitMapParm parm = new CldSapKDeliveryParam.CldDeliCorpLimitMapParm();
        // The corner coordinates are cast to int for the request.
        parm.minX = (int) wPointLT.x;
        parm.minY = (int) wPointLT.y;
        parm.maxX = (int) wPointRB.x;
        parm.maxY = (int) wPointRB.y;
        parm.req = 2;
        CldKDeliveryAPI.getInstance().getMapCorpLimitData(parm,
                new CldKDeliveryAPI.ICldDeliGetCorpLimitListener() {

                    @Override
                    public void onGetCorpLimitResult(int errCode,
                            List<CldSapKDeliveryParam.CldDeliCorpLimit> lstOfLimit, int limitCount,
                            List<CldSapKDeliveryParam.CldDeliCorpWarning> lstOfWarning,
                            int warningcount) {
                        synchronized (mSyncLock) {
                            if (mCorpWarning != null && errCode == 0
                                    && lstOfWarning != null) {
                                // An empty list leaves the previous warnings and markers
                                // unchanged; only a non-empty list replaces them.
                                if (lstOfWarning.size() > 0) {
                                    mCorpWarning.clear();
                                    mCorpWarning.addAll(lstOfWarning);

                                    // This runs while holding mSyncLock. getCorpWarning inside it
                                    // locks the same monitor again, which Java permits on the same
                                    // thread.
                                    updateWarningToHotSpots();
                                }
                                CldLog.d("kclan", "errCode=" + errCode
                                        + ",warningcount=" + warningcount
                                        + ",lstOfWarning size="
                                        + lstOfWarning.size());
                            }
                        }
                    }
                });

    }

    /**
     * Picks the marker image id by zoom level: levels 0 to 7 share one image, levels 8 to 10 share
     * another, and any other level gets 0.
     */
    public static int getMapCorpWarningIndex() {
        int index = CldMapApi.getZoomLevel();
        if (index >= 0 && index <= 7) {
            return 7453000;
        } else if (index >= 8 && index <= 10) {
            return 7457000;
        }
        return 0;
    }

    public static void updateWarningToHotSpots() {
        // Drawing also requires the isViewRcEventOpen setting. When it is off, the cache still
        // fills but no markers are built.
        if (CldNvBaseEnv.getProjectType() != 2
                || !CldKclanSetting.isViewRcEventOpen()) {
            return;
        }
        ArrayList<Overlay> mCorpWarningLst = new ArrayList<Overlay>();
        List<CldSapKDeliveryParam.CldDeliCorpWarning> mCorpWarning = getCorpWarning();
        for (int i = 0; i < mCorpWarning.size(); i++) {
            CldSapKDeliveryParam.CldDeliCorpWarning tempData = mCorpWarning.get(i);
            MapMarker temp = new MapMarker();
            HPDefine.HPWPoint position = new HPDefine.HPWPoint();
            position.x = tempData.x;
            position.y = tempData.y;
            temp.setPosition(position);
            temp.setDataEx(tempData);
            temp.setAlignType(32);
            // The image is chosen from the zoom level at build time, so it changes only when the
            // markers are rebuilt.
            temp.setImageDesc(new MarkImageDesc(getMapCorpWarningIndex()));
            mCorpWarningLst.add(temp);
        }
        // The first call creates the group with 10 as its extra argument; later calls replace its
        // markers.
        if (!CldHotSpotManager.getInstatnce().isContainsHotspots(
                CORP_WARNING_KEY)) {
            CldHotSpotManager.getInstatnce().addHotSpotGroup(CORP_WARNING_KEY,
                    10, mCorpWarningLst);
        } else {
            CldHotSpotManager.getInstatnce().replaceHotSpotGroup(
                    CORP_WARNING_KEY, mCorpWarningLst);
        }
        // Broadcasts a map update so the new marker group is drawn.
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE, null, null);
    }

    public static void removeWarning() {
        if (CldNvBaseEnv.getProjectType() != 2) {
            return;
        }
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(CORP_WARNING_KEY);
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE, null, null);
    }

    /**
     * 退出登录时调用
     */
    public static void onLoginOut() {
        // The cache is emptied before the markers are removed, so a later updateWarningToHotSpots
        // call would build an empty group.
        clearCach();
        removeWarning();
    }
    public static void setCorpWarningVisible(boolean isVisible) {
        if (CldNvBaseEnv.getProjectType()!=2) {
            return;
        }
        if (isVisible) {
            // Showing the group depends on isViewKFellowOpen, while hiding it is unconditional.
            if (CldKclanSetting.isViewKFellowOpen()) {
                CldLog.d("ols_kclan", "show corpwarning");
                // 开关开着才显示
                CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(
                        CORP_WARNING_KEY, true);
            }
        } else {
            CldLog.d("ols_kclan", "hide corpwarning");
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(
                    CORP_WARNING_KEY, false);
        }
    }
}
