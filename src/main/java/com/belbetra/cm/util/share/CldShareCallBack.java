package com.belbetra.cm.util.share;

import hmi.packages.HPRoutePlanAPI;

/**
 * What a decoded share link, start intent or QR code asks the app to do.
 */
public interface CldShareCallBack {
    void parseGeoCallBack(CldPositionBean cldPosition);

    void ParsePlanRouteCallBack(HPRoutePlanAPI.HPRPPosition[] positions, int planType);

    void QRUpgrade(String url);

    void QRSearchPOI(CldPOIQRBean bean);

    void QRUnknown(String result);

    void QROpenUrl(String url);

    void PoiSearchCallBack(String content);
}
