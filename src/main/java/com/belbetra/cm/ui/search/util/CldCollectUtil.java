/*
 * Decides whether a map touch falls on a saved place, looking first in favourites and then in
 * frequently used places at the touched position. dealTouchCollectPoint takes the first match,
 * builds a map label from its name and location, and posts a single-press collection message that
 * opens the detail view. isClickCollect only tests whether either lookup found anything.
 */
package com.belbetra.cm.ui.search.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPVector2D;

import java.util.List;

public class CldCollectUtil {

    /**
     * Returns true only after a message was sent. A favourite whose converted coordinate has a
     * zero component falls through to the frequently used lookup, which reuses the same label and
     * overwrites its name.
     */
    public static boolean dealTouchCollectPoint(HPVector2D position) {
        HPDefine.HPLPoint pt2 = new HPDefine.HPLPoint();
        pt2.x = (long) position.x;
        pt2.y = (long) position.y;
        HPMapAPI.HPMdPoiLabel poiInfo2 = new HPMapAPI.HPMdPoiLabel();
        // Coordinates are narrowed to short for the lookup, so only their low 16 bits reach the
        // managers; an x of 40000 arrives as -25536.
        List<FavoritePoiInfo> poiInfos = FavoriteManager.getInstance().getFavPoi((short) position.x,
                (short) position.y, 1);
        List<FavoritePoiInfo> OffenUsedItems = OffenUsedManager.getInstance().getOffenUsed((short) position.x,
                (short) position.y, 1);
        if (poiInfos != null && poiInfos.size() > 0) {
            // A non-empty display name wins over the stored name.
            if (!TextUtils.isEmpty(poiInfos.get(0).displayName)) {
                poiInfo2.wstrName = poiInfos.get(0).displayName;
            } else {
                poiInfo2.wstrName = poiInfos.get(0).name;
            }
            HPDefine.HPWPoint mpoint = new HPDefine.HPWPoint();
            // Longitude becomes x and latitude y, and the cast to long drops any fraction.
            mpoint.x = (long) poiInfos.get(0).location.longitude;
            mpoint.y = (long) poiInfos.get(0).location.latitude;
            poiInfo2.setPoint(mpoint);
            if (poiInfo2 != null && poiInfo2.getPoint() != null && poiInfo2.getPoint().x != 0 && poiInfo2.getPoint().y != 0) {
                // 弹出详情界面
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_COLLECTION, poiInfo2, null);
                return true;
            }
        }
        if (OffenUsedItems != null && OffenUsedItems.size() > 0) {
            if (!TextUtils.isEmpty(OffenUsedItems.get(0).displayName)) {
                poiInfo2.wstrName = OffenUsedItems.get(0).displayName;
            } else {
                poiInfo2.wstrName = OffenUsedItems.get(0).name;
            }

            HPDefine.HPWPoint mpoint = new HPDefine.HPWPoint();
            mpoint.x = (long) OffenUsedItems.get(0).location.longitude;
            mpoint.y = (long) OffenUsedItems.get(0).location.latitude;
            poiInfo2.setPoint(mpoint);
            if (poiInfo2 != null && poiInfo2.getPoint() != null && poiInfo2.getPoint().x != 0 && poiInfo2.getPoint().y != 0) {
                // 弹出详情界面
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_COLLECTION, poiInfo2, null);
                return true;
            }
        }
        return false;
    }

    public static boolean isClickCollect(HPVector2D position) {
        List<FavoritePoiInfo> poiInfos = FavoriteManager.getInstance().getFavPoi((short) position.x,
                (short) position.y, 1);
        List<FavoritePoiInfo> OffenUsedItems = OffenUsedManager.getInstance().getOffenUsed((short) position.x,
                (short) position.y, 1);
        // No coordinate check is made here, so this can return true for a place that
        // dealTouchCollectPoint would not open.
        if ((poiInfos != null && poiInfos.size() > 0) || (OffenUsedItems != null && OffenUsedItems.size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

}
