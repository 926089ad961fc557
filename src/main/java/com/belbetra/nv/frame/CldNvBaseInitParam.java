/*
 * Plain holder for what CldEngine.init reads: naviPath and authCode for auth, listener for
 * progress, and olsInitListener and context for the online-service and locator steps.
 */
package com.belbetra.nv.frame;

import android.content.Context;

/** 导航基础库初始化参数 */
public class CldNvBaseInitParam {

    /** 在线服务启动后回调 */
    public interface IOlsInitListener {
        /** 设备号已确定 */
        void onInitDuid();
    }

    public Context context;
    public String naviPath;
    public int cid;
    public ICldProgressListener listener;
    public IOlsInitListener olsInitListener;
    public String authCode;
    public int appid;
    public int apptype;
    public String appname;
    public int bussinessid;
}
