/*
 * Exposes account, device and trip data to JavaScript in a WebView page, and lets that page ask
 * the host screen to step back. Each bridge method reads its value from the account, environment
 * or drive-achievement singletons at call time, so the page always sees current state. Only the
 * source code and the handler are fixed by the constructor. setGoBackStep is the one call that
 * acts on the host, and it does so by posting to the handler.
 */
package com.belbetra.cm.ui.popularize;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CldActivityJSInterface {

    private final static String TAG = CldActivityJSInterface.class
            .getSimpleName();
    private int                 source;
    /**
     * May be null, in which case setGoBackStep does nothing.
     */
    private Handler             mHandler;

    public CldActivityJSInterface(int source, Handler handler) {
        this.source = source;
        this.mHandler = handler;
    }

    @JavascriptInterface
    public boolean isUserLogin() {
        return CldKAccountAPI.getInstance().isLogined();
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Stays null when no user is logged in, so the page receives null rather than an empty
        // object.
        String userInfo = null;
        if (CldKAccountAPI.getInstance().isLogined()) {
            JSONObject info = new JSONObject();
            try {
                info.put("session", CldKAccountAPI.getInstance().getSession());
                info.put("userid", CldKAccountAPI.getInstance().getKuid());
                info.put("username",
                        CldKAccountAPI.getInstance()
                                .getUserName());
            } catch (JSONException e) {
                e.printStackTrace();
                CldLog.w(TAG, "get user info failed: " + e.getMessage());
            }
            // If a put failed, the JSON built so far is still returned, missing the keys after the
            // failing one.
            userInfo = info.toString();
        }
        // 不输出包含会话信息的内容
        CldLog.d(TAG, "user info " + (userInfo != null ? "ready" : "null"));
        return userInfo;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject device = new JSONObject();
        String deviceInfo = null;
        try {
            device.put("duid", CldKAccountAPI.getInstance().getDuid());
            device.put("business", CldOlsEnv.getInstance().getBussinessid());
            device.put("apptype", CldOlsEnv.getInstance().getApptype());
            device.put("appver", CldOlsEnv.getInstance().getProver());
            device.put("appid", CldOlsEnv.getInstance().getAppid());
            device.put("cid", CldAppUtilJni.getChannelNo());
        } catch (JSONException e) {
            e.printStackTrace();
            CldLog.w(TAG, "get user info failed: " + e.getMessage());
        }
        // Unlike getUserInfo, a JSON string is returned here in every case, holding whatever keys
        // were added before any failure.
        deviceInfo = device.toString();
        CldLog.d(TAG, deviceInfo);
        return deviceInfo;
    }

    @JavascriptInterface
    public int getDistance() {
        return CldDriveAchievement.getInstance().getDriveDistance();
    }

    @JavascriptInterface
    public int getSource() {
        CldLog.d(TAG, "source = " + source);
        return source;
    }

    /**
     * 通知界面返回指定的步数
     **/
    @JavascriptInterface
    public void setGoBackStep(int step) {
        // Bridge calls arrive off the UI thread, so the step count is posted as message 1004 with
        // the step boxed as its obj, and the handler's own thread acts on it.
        if (null != mHandler) {
            mHandler.obtainMessage(1004, step)
                    .sendToTarget();
        }
    }

    @JavascriptInterface
    public int getChannelNo() {
        return CldAppUtilJni.getChannelNo();
    }

    @JavascriptInterface
    public String getBindMobile() {
        return CldKAccountAPI.getInstance().getBindMobile();
    }

}
