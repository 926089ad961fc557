/*
 * Static helpers for the "more" screen, shared by its modes. Taps on the user center, one-key
 * call, pioneer navigation, web pages and online services are routed to a mode or a toast,
 * depending on login state, network and server switches. Weather and PM2.5 for a city are fetched
 * asynchronously, cached in CldSetting and announced with HFModesManager messages;
 * startLocCityThread chains the city lookup into both fetches. The avatar is loaded on a worker
 * thread into the static userBmp, which setUserPic reads, so startUserPitThread must run first for
 * a real picture to show. Launcher shortcut checks and nearby POI search round it out.
 */
package com.belbetra.cm.util.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.ui.callnavi.mode.CldModeC1;
import com.belbetra.cm.ui.callnavi.mode.CldModeC2;
import com.belbetra.cm.ui.callnavi.mode.CldModeC2_H;
import com.belbetra.cm.ui.more.mode.CldModeC3;
import com.belbetra.cm.ui.more.mode.CldModeF93;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.ucenter.mode.CldModeL1;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.weather.CldKWeatherAPI;
import com.belbetra.ols.module.weather.parse.ProtWeatherCapacity;
import com.belbetra.ols.module.weather.parse.ProtWeatherObserve;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.util.List;

/**
 * 更多工作类
 */
public class CldMoreUtil {

    /**
     * Message codes that clickPioneer's worker thread sends to the caller's Handler with the
     * result of the switch-6 check. clickPioneer clears any pending ones before a new check.
     */
    public final static int GpsBlueCanUse            = 3000;
    public final static int GpsBlueCannotUse         = 3001;

    // Setting
    public static final String KEY_M11_BLUETOOTH        = "KEY_M11_BLUETOOTH";                          // 蓝牙
    public static final String KEY_M11_WIRELESS        = "KEY_M11_WIRELESS";                          // 无线热联
    public static final String KEY_M11_CALLNAVI        = "KEY_M11_CALLNAVI";
    public static final String KEY_M11_QUERY_VIOLATION = "KEY_M11_QUERY_VIOLATION";
    public static final String KEY_M11_PRICEEVALUATION = "KEY_M11_PRICEEVALUATION";
    public static final String KEY_M11_UTOINSURANCE    = "KEY_M11_UTOINSURANCE";
    public static final String KEY_M11_PIONEER         = "KEY_M11_PIONEER";

    public static final String VERSION_CODE          = "version_code";

    /**
     * Keys under which getWeatherInfo and getWeatherPM25Info store their results in CldSetting.
     * Every value is written as a String, even numeric ones such as the temperature or PM2.5.
     */
    public static class MoreWeatherType {
        public static final String KEY_WEATHER_CITY      = "weather_cityname";
        public static final String KEY_WEATHER_TEMPLETE  = "templete";
        public static final String KEY_WEATHER_CODE      = "weather";
        public static final String KEY_PM_CITY           = "pm_cityname";
        public static final String KEY_PM_PM25           = "pm_pm25";
    }

    /**
     * Quality labels chosen by setWeatherPM25Status from the rank pm25 / 50. QUALITY_OTHER is
     * empty and is used for non-positive readings.
     */
    private static class PM_Quality {
        public static final String QUALITY_BEST          = "优";
        public static final String QUALITY_GOOD          = "良";
        public static final String QUALITY_LIGHT         = "轻度污染";
        public static final String QUALITY_MIDDLE        = "中度污染";
        public static final String QUALITY_BAD           = "重度污染";
        public static final String QUALITY_SERIOUS       = "严重污染";
        public static final String QUALITY_OTHER         = "";
    }

    public static boolean           is_new_version  = false;
    public static final String      KEY_IS_VOUCHER  = "key_is_voucher";
    public static final String      KEY_IS_SHOW_TUTORIAL    = "key_is_show_tutorial";
    public static final String      KEY_WIFIPOP_STATUS = "key_wifipop_status";         // 无线热联引导

    private static int               lastWeatherCityId     = 0;                     // 当前天气城市ID
    private static int               lastPM25CityId        = 0;                     // 当前PM2.5城市ID;

    /**
     * Set to true the first time setBindPhoneDialog shows its prompt. Nothing in this class sets
     * it back, so later calls skip the dialog for the rest of the process.
     */
    private static boolean          isDialogDisplay       = false;

    /**
     * 保存当前天气城市ID
     * @param cityId
     *
     */

    public static void setLastWeatherCityId(int cityId) {
        lastWeatherCityId = cityId;
    }

    public static int getLastWeatherCityId() {
        return lastWeatherCityId;
    }

    public static void setLastPM25CityId(int cityId) {
        lastPM25CityId = cityId;
    }

    public static int getLastPM25CityId() {
        return lastPM25CityId;
    }

    /**
     * Avatar shared between threads. startUserPitThread clears it, then its worker fills it.
     * setUserPic reads it, and null means no avatar is loaded.
     */
    public static Bitmap userBmp;

    /**
     * 点击用户中心
     */
    public static void clickUserCenter(CldKAccountUtil.ICldLoginModeListener mLoginListener) {
        // Dispatches on the account's login status. LOGIN_DONE opens CldModeL1, and LOGIN_NONE
        // starts the login flow with the given listener. LOGIN_DOING shows a network-error toast
        // when offline, otherwise a "logging in" toast. Any other status does nothing.
        CldKAccountUtil cldKAccountUtil = CldKAccountUtil.getInstance();
        CldKDecoupAPI.CldLoginStatus loginstatus = cldKAccountUtil.getLoginStatus();
        if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_DONE) {
            HFModesManager.createMode(CldModeL1.class, 0);
        } else if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_NONE) {
            cldKAccountUtil.turnLoginMode(mLoginListener);
        } else if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_DOING) {
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
            } else {
                CldModeUtils.showToast("正在登录中...");
            }
        }
    }

    /**
     * 点击用户中心登录检测
     * @param mLoginListener
     * @param phone
     */
    public static void clickUserCenterDetection(CldKAccountUtil.ICldLoginModeListener mLoginListener, String phone) {
        // Same dispatch as clickUserCenter, except that the phone string is passed on to
        // turnLoginMode when not logged in.
        CldKAccountUtil cldKAccountUtil = CldKAccountUtil.getInstance();
        CldKDecoupAPI.CldLoginStatus loginstatus = cldKAccountUtil.getLoginStatus();
        if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_DONE) {
            HFModesManager.createMode(CldModeL1.class, 0);
        } else if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_NONE) {
            cldKAccountUtil.turnLoginMode(mLoginListener, phone);
        } else if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_DOING) {
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
            } else {
                CldModeUtils.showToast("正在登录中...");
            }
        }
    }

    /**
     * 登录自动检测
     * 
     * @param mHandler
     *            检测循环使用的Handler
     * @param isSecondCheck
     *            是否第二次检测 true:是 false：否
     */
    public static void checkAutoLogin(Handler mHandler, boolean isSecondCheck) {
        // Does nothing once logged in. On a second check it warns if login is still in progress,
        // then schedules HANDLER_CODE_CHECK_AUTOLOGIN on the handler so the owner can check again.
        // A first check that finds the user not logged in shows the failure toast at once.
        CldKAccountUtil cldKAccountUtil = CldKAccountUtil.getInstance();
        CldKDecoupAPI.CldLoginStatus loginstatus = cldKAccountUtil.getLoginStatus();
        if (loginstatus != CldKDecoupAPI.CldLoginStatus.LOGIN_DONE) {
            if (isSecondCheck) {
                if (loginstatus == CldKDecoupAPI.CldLoginStatus.LOGIN_DOING) {
                    CldModeUtils.showToast("正在自动登录，请稍候");
                }
                if (mHandler != null) {
                    // 60000 ms is one minute. A null handler means no retry gets scheduled.
                    mHandler.sendEmptyMessageDelayed(HANDLER_CODE_CHECK_AUTOLOGIN, 60000);
                }
            } else {
                CldModeUtils.showToast("自动登录失败");
            }
        }
    }

    /**
     * Value 0xff (255) is the `what` of the delayed retry message. Being a static final constant,
     * it is usable above its declaration.
     */
    public final static int HANDLER_CODE_CHECK_AUTOLOGIN = 0xff;

    /**
     * 点击系统消息
     * 
     */

    public static void clickSystemMsg() {
        HFModesManager.createMode(CldModeM8.class);
    }

    /**
     * 检查先锋基站是否可用
     * 
     * @return 是否可用
     * 
     */

    public static boolean CheckBlueGpsIsValid() {
        // Only a switch-6 value of exactly 1 counts as available; 0, 2 or any other value gives
        // false.
        int result = CldKConfigAPI.getInstance().getSvrSwitch(6);
        if (1 == result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 存储车机端是否可用的结果
     * 
     * @param result
     *            true:有效 false：无效
     * 
     */

    public static void SaveBlueGpsIsValid(boolean result) {
        if (result) {
            // Stored as an int flag (1 or 0) so that GetBlueGpsIsValid can read it back when there
            // is no network.
            CldSetting.put("BlueGpsIsValid", 1);
        } else {
            CldSetting.put("BlueGpsIsValid", 0);
        }
    }

    /**
     * 获取车机记录的蓝牙GPS基站结果
     * 
     * @return true:有效 false：无效
     * 
     */

    public static boolean GetBlueGpsIsValid() {
        // The default of 1 means the base is treated as usable before any result has been saved.
        // Any non-zero stored value counts as valid.
        if (0 != CldSetting.getInt("BlueGpsIsValid", 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击一键电话
     * 
     */

    public static void clickAkeyCall() {
        CldKConfigAPI api = CldKConfigAPI.getInstance();
        // Server switch 5 gates this feature. Zero shows "coming soon", and any non-zero value
        // goes on to the network check before opening CldModeC1.
        int result = api.getSvrSwitch(5);
        if (result == 0) {
            CldModeUtils.showToast(R.string.common_coming_soon);
        } else {
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
            } else {
                HFModesManager.createMode(CldModeC1.class);
            }
        }
    }

    /**
     * 点击先锋导航
     */
    public static void clickPioneer(final Handler handler) {
        CldKConfigAPI api = CldKConfigAPI.getInstance();
        // Unlike CheckBlueGpsIsValid, only 0 blocks here. A value such as 2 passes this gate, but
        // the online check below then reports it as unusable.
        int result = api.getSvrSwitch(6);
        if (result == 0) {
            CldModeUtils.showToast(R.string.common_coming_soon);
        } else {
            if (null != handler) {
                // Drops results of earlier taps still queued, so the handler reacts only to this
                // check.
                handler.removeMessages(GpsBlueCanUse);
                handler.removeMessages(GpsBlueCannotUse);
            }

            // Offline, the result cached by the last online check decides whether CldModeC3 opens.
            if (!CldNaviUtil.isNetConnected()) {
                if (GetBlueGpsIsValid()) {
                    HFModesManager.createMode(CldModeC3.class);
                } else {
                    CldModeUtils.showToast("先锋导航基座服务为停用状态，请联网重新检查");
                }
            } else {
                // Online, the switch is re-read on a worker thread, cached, and reported through
                // the handler. The handler's owner, not this method, decides what to open. With a
                // null handler the result is only cached.
                new Thread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        boolean result = CheckBlueGpsIsValid();
                        SaveBlueGpsIsValid(result);
                        if (null != handler) {
                            if (true == result) {
                                handler.sendEmptyMessage(GpsBlueCanUse);
                            } else {
                                handler.sendEmptyMessage(GpsBlueCannotUse);
                            }
                        }
                    }
                }).start();
            }
        }

    }

    /**
     * 点击代驾服务
     */
    public static void clickDriveServer() {
        // Each of these service taps forwards a fixed service number to
        // CldMoreServiceMgr.openService, which does the rest.
        CldMoreServiceMgr.openService(4);
    }

    /**
     * 点击违章查询
     */
    public static void clickViolationServer() {
        CldMoreServiceMgr.openService(3);
    }

    /**
     * 点击爱车估价
     */
    public static void clickCarEvaluate() {
        CldMoreServiceMgr.openService(5);
    }

    /**
     * 点击爱车保险
     */
    public static void clickCarInsure() {
        CldMoreServiceMgr.openService(2);
    }

    /**
     * 点击我的活动
     */
    public static void clickActivity() {
        // Needs a network connection; the page URL comes from web URL entry 13 of the config and
        // opens in the web-browse mode.
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
        } else {
            String url = CldKConfigAPI.getInstance().getWebUrl(13);
            CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), url, "活动专区");
        }
    }

    public static void goBuyPioneer(){
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
        } else {
            // Same config URL entry 13 as clickActivity; only the page title passed to the browser
            // differs.
            String url = CldKConfigAPI.getInstance().getWebUrl(13);
            CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), url, "宝贝详情");
        }
    }

    public static void sendMoreMsg(int msg_id) {
        // Broadcasts msg_id with no target and an argument of 0 to whichever modes listen.
        HFModesManager.sendMessage(null, msg_id, 0, null);
    }

    /**
     * 检查无线热联
     * 
    */ 
    public static void sendWifiApOp2Device(){
        CldLog.p("checkWifiApOp2Device---"+WifiApOp.isConnected());
        // Only prompts when a hot-link connection exists; otherwise the call has no effect.
        if (WifiApOp.isConnected()) {
            String title =  "无线热联";
            String content = "是否同时发送目的地到建立热联的导航设备";
            // Any progress indicator is dismissed before the prompt is created.
            CldProgress.cancelProgress();
            CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), title,
                    content, "发送，并开始导航", "不发送，开始导航", new CldPromptDialog.PromptDialogListener() {
                        public void onSure() {
                            // On confirm, the current route destination's world point is converted
                            // to a K-code string. Its UI name, that code and selType 1 are then
                            // packed into an ApPoiInfo and sent over the hot link. Cancel does
                            // nothing.
                            HPRoutePlanAPI.HPRPPosition destPos =  CldRoute.getDestination();
                            HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
                            String strKcode = hpSysEnv.getCommonAPI().worldToKCode(destPos.getPoint());
                            ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
                            poi.name = destPos.uiName;
                            poi.kcode = strKcode;
                            poi.selType = 1;
                            CldHotLink.getInstance().sendConnectedMessage(poi,HFModesManager.getContext());
                           
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }
    /**
     * 设置是否绑定手机号弹窗
     * 
     */

    public static void setBindPhoneDialog(){
        // Guard so the bind prompt appears at most once; see isDialogDisplay.
        if (!isDialogDisplay) {
            isDialogDisplay = true;
        String content = "绑定手机号后:\n1 增强账户安全性\n2 可以使用此手机号码登录\n3 可以作为一键通号码拨打";
        CldProgress.cancelProgress();
        CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "您还未绑定手机号",
                content, "绑定", "跳过", new CldPromptDialog.PromptDialogListener() {
                    public void onSure() {
                        // Picks the portrait or landscape variant of the binding mode from the
                        // current screen orientation.
                        boolean isVertival = CldModeUtils.isPortraitScreen();
                        if(isVertival){
                            HFModesManager.createMode(CldModeC2.class);
                        }else{
                            HFModesManager.createMode(CldModeC2_H.class);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        }
    }

    public static void getWeatherInfo(final int cityId) {
        // Asynchronous. errCode is not inspected, and a non-null result alone means success: the
        // city ID and three values are stored, then the success message is sent. A null result
        // sends the failure message and leaves the stored values untouched.
        CldKWeatherAPI.observeWeather(cityId, new CldKWeatherAPI.ICldWeatherListener() {
            public void onGetResult(final int errCode, final ProtWeatherObserve.ProtWeatherDeatail result) {
                if (result != null) {
                    // The city ID is recorded only on success, so getLastWeatherCityId names the
                    // last city that actually returned data.
                    CldMoreUtil.setLastWeatherCityId(cityId);
                    CldSetting.put(MoreWeatherType.KEY_WEATHER_CITY, "" + result.regionname);
                    CldSetting.put(MoreWeatherType.KEY_WEATHER_CODE, "" + result.weather_code);
                    CldSetting.put(MoreWeatherType.KEY_WEATHER_TEMPLETE, "" + result.temperature);
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_WEATHER_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_WEATHER_FAILED, null, null);
                }
            }
        });
    }

    public static void getWeatherPM25Info(final int cityId) {
        CldKWeatherAPI.getWeatherCapacity(cityId, new CldKWeatherAPI.ICldWeatherCapacityDeatailrListener() {
            public void onGetResult(int errCode, final ProtWeatherCapacity.ProtWeatherCapacityDeatail result) {
                // These locals only feed the log line. They stay empty when the result is null.
                String city = "";
                String pm25 = "";
                if (result != null) {
                    city = result.regionname;
                    pm25 = "" + result.pm25;
                }
                CldLog.p("WeatherPM25Info--city-" + city + "-pm25-" + pm25);
                // Same contract as getWeatherInfo: a non-null result stores city, PM2.5 and the
                // city ID before the success message; null sends the failure message.
                if (result != null) {
                    CldMoreUtil.setLastPM25CityId(cityId);
                    CldSetting.put(MoreWeatherType.KEY_PM_CITY, "" + result.regionname);
                    CldSetting.put(MoreWeatherType.KEY_PM_PM25, "" + result.pm25);
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_PM25_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_M_LOAD_PM25_FAILED, null, null);
                }
            }
        });
    }

    /**
     * Null widgets are skipped; with no widgets passed the loop does nothing.
     */
    public static void setWidgetsVisible(boolean bShow, HFBaseWidget... widgets) {
        for (HFBaseWidget widget : widgets) {
            if (widget != null) {
                widget.setVisible(bShow);
            }
        }
    }

    public static void isShowBindMobile() {
        // Shown only when the account helper says binding is needed. On confirm the bind-mobile
        // mode opens. Any bind result, whatever errCode, returns to mode "M", while backing out
        // returns to the previous mode.
        if (CldKAccountUtil.getInstance().isShowBindMobile()) {
            String title = "您还未绑定手机号";
            String content = "绑定手机号后:\n1 增强帐户安全性\n2 可以使用此手机号码登录\n3 可以作为一键通号码拨打";
            CldProgress.cancelProgress();
            CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), title, content, false, "绑定手机",
                    "跳过", new CldPromptDialog.PromptDialogListener() {
                        public void onSure() {
                            CldKAccountUtil.getInstance().turnBindMobileMode(new CldKAccountUtil.ICldBindMobileListner() {
                                public void onBindResult(int errCode) {
                                    HFModesManager.returnToMode("M");
                                }

                                public void onReturnResult() {
                                    HFModesManager.returnMode();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    public static void setWeatherStatusIcon(HFImageWidget imgIcon, String strTypeCode) {
        if (imgIcon != null) {
            // Defaults: a code of 0 when the string is missing or not numeric, and -1 as the
            // resource until a range matches.
            int typeCode = 0;
            int sourceID = -1;

            // The regex accepts only plain digits, so "-3", " 5" or "5a" leave typeCode at 0.
            if (!TextUtils.isEmpty(strTypeCode) && strTypeCode.matches("^\\d+$")) {
                typeCode = CldNumber.parseInt(strTypeCode);
            }
            // In weather emulation mode the emulated code replaces whatever was parsed.
            if (CldEModeUtil.isEmuWeather()) {
                typeCode = CldEModeUtil.getTypeCode_EmodeWeather();
                CldLog.p("EmodeWeather--typeCode:" + typeCode);
            }
            // 天气代码映射到天气图标资源
            if (typeCode == 0) {
                // Code 0 has its own resource. Otherwise the offset depends on the range: 5 gives
                // 56600 + 5 - 1 = 56604, 22 gives 56600 + 22 - 14 = 56608, 27 gives 56615 and 30
                // gives 56621.
                sourceID = 56623;
            } else if (typeCode > 0 && typeCode < 21) {
                sourceID = 56600 + typeCode - 1;
            } else if (20 < typeCode && typeCode < 26) {
                sourceID = 56600 + typeCode - 14;
            } else if (25 < typeCode && typeCode < 29) {
                sourceID = 56600 + typeCode - 12;
            } else if (typeCode > 28) {
                sourceID = 56600 + typeCode - 9;
            }

            CldLog.p("setWeatherIcon--typeCode:" + typeCode + "--sourceID:" + sourceID);
            // A negative code, possible only from the emulation value, hides the icon. Every other
            // code sets the resource and shows it.
            if (typeCode > -1) {
                CldModeUtils.setWidgetDrawable(imgIcon, sourceID);
                imgIcon.setVisible(true);
            } else {
                imgIcon.setVisible(false);
            }
        }
    }

    public static void setWeatherPM25Status(final int pm25, HFImageWidget imgpm,
            HFLabelWidget lbPMTitle, HFLabelWidget lblPMValue) {

        String pm_quality = PM_Quality.QUALITY_OTHER;
        // -1 marks "no rank" and is kept for readings of 0 or below, which end in the empty label.
        int pm_rank = -1;
        if (pm25 > 0) {
            // Integer division by 50. For example 49 gives 0 (best), 120 gives 2 (light) and 260
            // gives 5 (serious); every rank above 4 shares the serious label.
            pm_rank = pm25 / 50;
        }
        if (pm_rank == 0) {
            pm_quality = PM_Quality.QUALITY_BEST;
        } else if (pm_rank == 1) {
            pm_quality = PM_Quality.QUALITY_GOOD;
        } else if (pm_rank == 2) {
            pm_quality = PM_Quality.QUALITY_LIGHT;
        } else if (pm_rank == 3) {
            pm_quality = PM_Quality.QUALITY_MIDDLE;
        } else if (pm_rank == 4) {
            pm_quality = PM_Quality.QUALITY_BAD;
        } else if (pm_rank > 4) {
            pm_quality = PM_Quality.QUALITY_SERIOUS;
        } else {
            pm_quality = PM_Quality.QUALITY_OTHER;
        }
        CldLog.p("setWeatherPM--pm--" + pm25 + "--pm_quality--" + pm_quality + "--pm_rank--" + pm_rank);
        // All three widgets are hidden when the reading is 0 or below and shown otherwise.
        CldModeUtils.setWidgetVisible(pm25 > 0, imgpm, lbPMTitle, lblPMValue);

        if (lbPMTitle != null && lblPMValue != null) {
            lbPMTitle.setText("PM2.5");
            // The number and label are joined with no separator, e.g. 120 followed at once by the
            // rank-2 label. The text is set only when both labels exist.
            lblPMValue.setText(pm25 + "" + pm_quality);
        }
    }

    /**
     * 后台加载用户头像
     */
    public static synchronized void startUserPitThread() {
        // Photo path index 0 from the account helper. The method is synchronized, so two callers
        // cannot interleave the reset and thread start.
        final String path = CldKAccountUtil.getInstance().getUserPhotoPath(0);
        // Cleared first so that readers see no stale avatar while the new one loads.
        userBmp = null;
        CldLog.p("startUserPitThread---");
        if (TextUtils.isEmpty(path)) {
            // An empty path reports failure at once on the calling thread, without starting a
            // worker.
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_LOAD_PIC_FAILED, null, null);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isHasUserBmp = false;
                    try {
                        // The worker rechecks that the file exists, then has CldBitmapUtil.cutImg
                        // produce a 150 by 150 bitmap. Only a non-null bitmap replaces userBmp.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Bitmap bm = CldBitmapUtil.cutImg(path, 150, 150);
                            if (bm != null) {
                                userBmp = bm;
                                isHasUserBmp = true;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is only printed, and the outcome is then reported as
                        // failure.
                        e.printStackTrace();
                    }
                    CldLog.p("UserPicThread---isHasUserBmp:" + isHasUserBmp);
                    // Success and failure are reported with these two message IDs.
                    int msg_id = isHasUserBmp ? 2145 : 2144;
                    HFModesManager.sendMessage(null, msg_id, null, null);
                }
            }).start();
        }
    }

    /**
     * 检查无线热联提示
     * 
     */

    public static void checkWifiPopStatus() {
        if (WifiApOp.isConnected()) {
            // The persisted flag makes CldModeF93 appear only on the first connection ever seen,
            // not once per session.
            boolean firstConnected = CldSetting.getBoolean(KEY_WIFIPOP_STATUS, false);
            if (!firstConnected) {
                CldSetting.put(KEY_WIFIPOP_STATUS, true);
                HFModesManager.addMode(CldModeF93.class);
            }
        }
    }

    public static void deleteShortCut(Context con, String shortcutName) {
        // The uninstall broadcast carries the shortcut name together with a launch intent for this
        // app's activity class. The launcher matches the shortcut to remove by these.
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        String appClass = "com.belbetra.cm.launch.activity.NaviOneActivity";
        shortcutIntent.setClassName(con, appClass);

        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        con.sendBroadcast(intent);
    }

    public static boolean hasShortcut(Context context, String name) {
        String uri;
        // Below SDK 8 the older launcher settings provider is queried, otherwise the launcher2
        // one; only these two authorities are checked.
        if (getSystemVersion() < 8) {
            uri = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uri = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(uri), new String[] { "title", "iconResource" }, "title=?",
                new String[] { name }, null);
        // A null cursor counts as no shortcut. The cursor is closed before returning, whatever the
        // result.
        boolean hasShortcut = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return hasShortcut;
    }

    public static int getSystemVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Shared no-op listener passed when searchService_LocNear shows its progress; cancelling the
     * progress triggers nothing here.
     */
    public static CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {
                                                            @Override
                                                            public void onCancel() {
                                                            }
                                                        };

    /**
     * 周边搜索
     * 
     * @param keyword
     */
    public static void searchService_LocNear(String keyword) {
        // An empty keyword, or a location without a point, returns before any progress or search
        // starts.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        HPDefine.HPWPoint mCuePoint = CldModeUtils.getLocPosition().getPoint();
        if (mCuePoint == null) {
            return;
        }
        CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
        // The point's x is used as longitude and y as latitude. The radius is -1, the page is 0,
        // and the page size comes from CldPoiSearchUtil.
        mPoiNearbySearchOption.location.longitude = mCuePoint.x;
        mPoiNearbySearchOption.location.latitude = mCuePoint.y;
        mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        mPoiNearbySearchOption.radius = -1;
        mPoiNearbySearchOption.pageNum = 0;
        mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        mPoiNearbySearchOption.keyword = keyword;
        mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
        CldLog.p("searchService_LocNear---keyword-" + keyword + "x-" + mCuePoint.x + "y-" + mCuePoint.y);
        // The listener is registered on the shared search singleton before the search starts, so
        // the result of this search reaches it.
        CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(final int errorCode, CldSearchResult result) {
                // The progress is dismissed for every outcome before the result is examined.
                CldProgress.cancelProgress();
                final List<CldSearchSpec.CldPoiInfo> pois = result == null ? null : result.pois;
                final int len_result = pois == null ? 0 : pois.size();
                CldLog.p("searchService_LocNear---errorCode" + errorCode + "result--" + len_result);
                if (errorCode == 0) {
                    if (len_result > 0) {
                        final Context mContext = HFModesManager.getCurrentContext();
                        // Mode creation is posted to the current Activity's UI thread. Exactly one
                        // POI opens CldModeB4 and more open CldModeB1, both tagged "B1". If the
                        // current context is not an Activity, the results are not shown.
                        if (mContext != null && mContext instanceof Activity) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("searchType", 1);
                                    intent.setClass(mContext, len_result == 1 ? CldModeB4.class : CldModeB1.class);
                                    HFModesManager.createMode(intent, 0, "B1");
                                }
                            });

                        }
                    } else {
                        CldModeUtils.showToast("没有搜索到结果");
                    }
                } else {
                    // For a non-zero error code, a toast appears only when the device is offline;
                    // other errors are silent.
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                    }
                }
            }
        });
        // The progress is shown after the listener is in place and just before the request is
        // sent.
        CldProgress.showProgress(R.string.loading, mProgressListener);
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    }

    public static void startLocCityThread() {
        new Thread(new Runnable() {
            public void run() {
                // Runs on a worker thread. If the city lookup succeeds, locCityId is stored and
                // PM2.5 and weather are requested for that city; a failed lookup is only logged.
                if (CldModeUtils.getLocPosition() != null) {
                    CldModeUtils.getPointCityId(CldModeUtils.getLocPosition().getPoint(), new CldModeUtils.OnGetLocCityIdListener() {
                        public void onGetLocCityId(int errorCode, final int cityId) {
                            if (errorCode == 0) {
                                locCityId = cityId;
                                getWeatherPM25Info(locCityId);
                                getWeatherInfo(locCityId);
                            }
                            CldLog.p("weather_cityId---" + cityId + "--errorCode:" + errorCode);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * City of the current location as last resolved by startLocCityThread; 0 until a lookup
     * succeeds.
     */
    public static int locCityId = 0;

    public static void setUserPic(boolean isDefValue, HFImageWidget imgHeadPortrait) {
        Bitmap bitmap = null;
        if (isDefValue) {
            // Default avatar: drawable 47630 is assumed to be a BitmapDrawable and is cut to a
            // circle.
            Drawable drawable = HFModesManager.getDrawable(47630);
            if (drawable != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap = CldBitmapUtil.getCircleBitmap(bitmap);
            }
        } else {
            // When logged in, the loaded userBmp is circled, and a null result falls back to the
            // default picture. When not logged in, the default picture is used.
            if (CldKAccountUtil.getInstance().isLogined()) {
                bitmap = CldBitmapUtil.getCircleBitmap(userBmp);
                if (bitmap == null) {
                    setUserPic(true, imgHeadPortrait);
                    return;
                }
            } else {
                setUserPic(true, imgHeadPortrait);
            }
        }
        if (imgHeadPortrait != null && bitmap != null) {
            // The widget's underlying view is cast to ImageView, so the widget must wrap one.
            ImageView img = (ImageView) imgHeadPortrait.getObject();
            img.setImageBitmap(bitmap);
            imgHeadPortrait.setVisible(true);
        }
    }
    public static boolean isattest(){
        if (CldKAccountAPI.getInstance().isLogined()) {
            // Licence status 0 counts as true; any other status, or not being logged in, gives
            // false.
            CldLicenceInfo  info = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
            int status = info.status;
             return (0==status) ? true : false;
        }
        return false;
    }
    public static boolean isShowStarGuide(){
        if (CldKAccountUtil.getInstance().isLogined()) {
            // True only for a logged-in user whose "statGuideFirstShow" flag is still false and
            // for whom isattest holds. This method reads the flag but never sets it.
            if (!CldSetting.getBoolean("statGuideFirstShow", false)) {
                if(isattest()){
                    return true;
                }
            }
        }
        return false;
    }
}
