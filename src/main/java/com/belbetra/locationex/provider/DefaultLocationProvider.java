/*
 * Performs network positioning: a request is built as JSON with Gson, encrypted with a SecretUtil
 * built from the key field, then posted to a URL shared by all instances. The encrypted reply is
 * decrypted, parsed into LocationResponse, and a status-1 result is mapped into a LocationInfo
 * that LocationService must still accept. Callers use getRequest, then getEncrptRequest, then
 * getNetworkLocation, because getNetworkLocation sends its argument as already-encrypted bytes.
 */
package com.belbetra.locationex.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.LocationService;
import com.belbetra.locationex.protocol.LocationRequest;
import com.belbetra.locationex.protocol.LocationResponse;
import com.belbetra.locationex.protocol.LocationResult;
import com.belbetra.locationex.util.SecretUtil;
import com.belbetra.locationex.util.Utils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;

/**
 * 缺省的网络定位提供类
 * 
 */
public class DefaultLocationProvider implements ILocationProvider {

    /**
     * Static, so setProviderUrl changes the target for every instance at once.
     */
    private static String url = "http://geo-service.example/loc";
    private LocationService locService = null;
    private Context ctx = null;
    private String key = "PLACEHOLDER_KEY_";
    private SecretUtil secret = null;

    public DefaultLocationProvider(LocationService locService, Context ctx, ConnectivityManager cm) {
        this.locService = locService;
        this.ctx = ctx;
        secret = new SecretUtil(key);
    }

    /**
     * Returns null when ctx is null, the reply is empty, the status is not 1, or isLocCorrect
     * rejects the fix; network, decryption and parsing exceptions reach the caller.
     */
    @Override
    public LocationInfo getNetworkLocation(String reqContent) throws Exception {
        if (ctx == null) {
            return null;
        }
        LocationInfo info = null;
        // The request time is stored before posting, so it is recorded even when the post fails.
        locService.setLastLocRequestTime(Utils.getTime());
        // ISO-8859-1 maps each char 0–255 to exactly one byte, so the encrypted string from
        // getEncrptRequest turns back into the same bytes.
        String strResp = CldHttpClient.post(url, reqContent.getBytes("iso8859-1"), false, true);
        CldLog.d("request loc url: " + url);
        if (!TextUtils.isEmpty(strResp)) {

            byte[] bResp = secret.decrypt(strResp.getBytes("iso8859-1"));
            Utils.writeCat("default locationService resp:", bResp);
            // Decoded with the platform default charset, unlike the ISO-8859-1 used for the
            // encrypted form.
            strResp = new String(bResp);
            LocationInfo li = new LocationInfo();

            // gson获取parser的类
            Gson gson = new Gson();
            LocationResponse locRes = gson.fromJson(strResp, LocationResponse.class);
            int status = locRes.getStatus();
            CldLog.d("status: " + status);
            if (status == 1) {
                LocationResult lr = locRes.getResult();
                li.setLon(lr.getLng());
                li.setLat(lr.getLat());
                li.setAccuracy(lr.getRadius());
                li.setType(String.valueOf(lr.getType()));
                li.setAdcode(lr.getAddress().getAdcode());
                li.setProvince(lr.getAddress().getProvince());
                li.setCity(lr.getAddress().getCity());
                li.setDistrict(lr.getAddress().getDistrict());
                li.setAddress(lr.getAddress().getAddress());
                // The fix is stamped with local time at parse, not a time from the server.
                li.setTime(Utils.getTime());
                if (!locService.isLocCorrect(li)) {
                    li = null;
                }
                info = li;
            } // end if
        } // end if 获取到服务器的返回数据
        return info;
    }

    /**
     * 调用普通网络定位接口，获取请求json
     * 
     * @param locReq
     * @return
     */
    @Override
    public String getRequest(LocationRequest locReq) {
        Gson gson = new Gson();
        return gson.toJson(locReq);
    }

    /**
     * 调用普通网络定位接口，将请求json加密
     */
    @Override
    public String getEncrptRequest(String req) {
        String s = null;
        try {
            // Encrypted bytes are wrapped with ISO-8859-1 so each byte survives as one char; on
            // any exception the error is logged and null is returned.
            s = new String(secret.encrypt(req.getBytes("iso8859-1")), "iso8859-1");
        } catch (Exception e) {
            Utils.printE(e);
        }
        return s;
    }

    /**
     * 设置普通网络定位接口的URL
     * 
     * @param locurl
     */
    public static void setProviderUrl(String locurl) {
        url = locurl;
    }

    /**
     * Appends "u" to the current URL, so a URL ending in "/loc" yields one ending in "/locu".
     */
    public static String getProviderUpUrl() {
        return url + "u";
    }
}
