/*
 * Opens the web activity page (mode CldModeM12) with its entry source, records a statistics event
 * for that source, and marks the activity prompts as seen through CldPopularizeTipsUtil. Each open
 * also saves the current mode name, which onMapResume returns to when goBack is set. It also
 * computes the days left in an activity. Login and mobile binding are started through
 * CldKAccountUtil, with the caller's listener held in a static field until one result arrives and
 * then cleared.
 */
package com.belbetra.cm.ui.popularize.util;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.popularize.CldModeM12;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CldPopularizeUtil {

    /**
     * The source codes travel in the intent as "Argument_enter_source" and are mapped to
     * statistics labels by record.
     */
    public final static int SOURCE_TYPE_BANNER = 1;

    public final static int SOURCE_TYPE_NAVI_END = 2;

    public final static int SOURCE_TYPE_PUSH = 3;

    public final static int SOURCE_TYPE_MSG_BOX = 4;

    public final static int SOURCE_TYPE_USER_SHARE = 5;

    public final static int SOURCE_TYPE_NEAR_BANNER = 6;

    public final static int SOURCE_TYPE_HOME_TIPS = 7;

    private static boolean goBindMobile = false;

    /**
     * Holds one pending listener only; a second prepareLogin call replaces the first before its
     * result arrives.
     */
    private static OnGoLoginListener onloginListener;

    /**
     * onMapResume acts only while this is true and resets it to false after returning to a mode.
     */
    public static boolean goBack = false;

    /**
     * Filled after the activity page is created; an empty value makes onMapResume return to mode
     * "A".
     */
    public static String modeName = "";

    public static ArrayList<String> loadHistoryUrls = new ArrayList<String>();

    public static interface OnGoLoginListener {
        public void afterLogined();

        public void afterLoginFailed();

        public void cancelLogin();
    }

    private static OnBindMobileListener onBindMobileListener;

    public static interface OnBindMobileListener {
        public void onBindSucceed();

        public void onBindFailed();

        public void onBindCancel();
    }

    /**
     * True only when the title is non-empty and the activity-list dot has not yet been seen.
     */
    public static boolean isShowMHot(final String title) {
        boolean redMark = !CldPopularizeTipsUtil.hasSeeMoreActDot();
        if (TextUtils.isEmpty(title)) {
            return false;
        } else if (redMark) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the page is opened and false when offline; both branches record the
     * source statistic. Unlike the URL overload, this one also marks the list dot as seen and
     * passes the title.
     */
    public static boolean enterActivity(CldBllKLogo.CldWebActivity webActivity, int source) {
        boolean needLogin = false;
        if (CldNaviUtil.isNetConnected()) {
            CldPopularizeTipsUtil.setSeeMoreActDot();

            Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeM12.class);
            intent.putExtra("Argument_url", webActivity.getUrl());
            intent.putExtra("Argument_title", webActivity.getTitle());
            intent.putExtra("Argument_enter_source", source);
            intent.putExtra("is_login_return", false);
            HFModesManager.createMode(intent);

            record(source);
            CldPopularizeTipsUtil.setEnterHomePage();
            if (null != HFModesManager.getCurrentMode()) {
                modeName = HFModesManager.getCurrentMode().getName();
            }
            needLogin = true;
        } else {
            record(source);
            Toast.makeText(HFModesManager.getContext(), R.string.common_network_abnormal,
                    Toast.LENGTH_SHORT).show();
        }
        return needLogin;
    }

    /**
     * Opens an arbitrary URL with no title and leaves the list-dot flag unchanged.
     */
    public static boolean enterActivity(String url, int source) {
        boolean needLogin = false;
        if (CldNaviUtil.isNetConnected()) {
            Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeM12.class);
            intent.putExtra("Argument_url", url);
            intent.putExtra("Argument_enter_source", source);
            intent.putExtra("is_login_return", false);
            HFModesManager.createMode(intent);

            record(source);
            CldPopularizeTipsUtil.setEnterHomePage();
            if (null != HFModesManager.getCurrentMode()) {
                modeName = HFModesManager.getCurrentMode().getName();
            }
            needLogin = true;
        } else {
            Toast.makeText(HFModesManager.getContext(), R.string.common_network_abnormal,
                    Toast.LENGTH_SHORT).show();
            record(source);
        }
        return needLogin;
    }

    /**
     * Returns -1 before the start, 0 after the end, or the whole days left plus one. With 36 hours
     * left it gives 1 + 1 = 2, with exactly 24 hours 2, and with 1 ms 1. When the end equals the
     * current time it returns 1.
     */
    public static int getLastDays(CldBllKLogo.CldWebActivity act) {
        // Server time and the activity times are in seconds, so each is scaled to milliseconds
        // before comparing.
        long current = CldKDeviceAPI.getSvrTime() * 1000L;
        long start = act.getStarttime() * 1000L;
        long end = act.getEndtime() * 1000L;

        // The formatter is used only to log the three times.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        CldLog.d(
                "CldModeM1",
                "current = " + formatter.format(new Date(current)) + ", start = "
                        + formatter.format(new Date(start)) + ", end = "
                        + formatter.format(new Date(end)));

        if (start > current) { // 未开始
            return -1;
        } else if (end < current) { // 已经结束
            return 0;
        }
        return (int) ((end - current) / 86400000L) + 1;
    }

    /**
     * 跳转登录页面，登录结果通过listener回调
     * 
     * @param listener
     */
    public static void prepareLogin(OnGoLoginListener listener) {
        onloginListener = listener;
        HFModeWidget currMode = HFModesManager.getCurrentMode();
        CldLog.d("CldModeM12", "current mode = " + currMode.getName());

        // When login starts from mode "L2", that mode's return target is cleared first.
        if (currMode.getName().equals("L2")) {
            CldModeL2.setReturnMode(null);
        }

        CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onReturnResult() {
                // Pressing back reports cancelLogin, and the listener is cleared, so each
                // prepareLogin delivers at most one callback.
                if (null != onloginListener) {
                    onloginListener.cancelLogin();
                    onloginListener = null;
                }
            }

            @Override
            public void onLoginResult(int error) {
                CldLog.d("CldModeM12", "errCode = " + error);

                // Error code 0 means success; any other code goes to afterLoginFailed.
                if (error == 0) {// 登录成功
                    if (null != onloginListener) {
                        onloginListener.afterLogined();
                    }
                } else {
                    if (null != onloginListener) { // 登录取消或失败
                        onloginListener.afterLoginFailed();
                    }
                }
                onloginListener = null;
            }
        });
    }

    public static void onMapResume() {
        if (CldPopularizeUtil.goBack) {
            if (CldRouteUtil.isEmpty(modeName)) {
                HFModesManager.returnToMode("A");
            } else {
                HFModesManager.returnToMode(modeName);
            }
            CldPopularizeUtil.goBack = false;
        }
    }

    public static void prepareBindMobile(OnBindMobileListener listener) {
        onBindMobileListener = listener;
        goBindMobile = true;
        CldPopularizeUtil.goBindMobile = false;
        CldKAccountUtil.ICldBindMobileListner bindListener = new CldKAccountUtil.ICldBindMobileListner() {

            @Override
            public void onBindResult(int error) {
                // Same contract as login: 0 means bound, other codes mean failed, back means
                // cancel, and the listener is cleared after the first result.
                if (null != onBindMobileListener) {
                    if (error == 0) {// 绑定成功
                        onBindMobileListener.onBindSucceed();
                    } else { // 绑定失败
                        onBindMobileListener.onBindFailed();
                    }
                    onBindMobileListener = null;
                }
            }

            @Override
            public void onReturnResult() {
                if (null != onBindMobileListener) {
                    onBindMobileListener.onBindCancel();
                    onBindMobileListener = null;
                }
            }
        };
        CldKAccountUtil.getInstance().turnBindMobileMode(bindListener);
    }

    /**
     * SOURCE_TYPE_USER_SHARE and unknown codes leave label null, so no event is sent;
     * SOURCE_TYPE_NEAR_BANNER and SOURCE_TYPE_HOME_TIPS both send "eAct_HomeTips".
     */
    private static void record(int source) {
        String label = null;
        switch (source) {
            case SOURCE_TYPE_BANNER:
                label = "eAct_Banner";
                break;
            case SOURCE_TYPE_NAVI_END:
                label = "eAct_Navi_End";
                break;
            case SOURCE_TYPE_MSG_BOX:
                label = "eAct_MsgBoxClick";
                break;
            case SOURCE_TYPE_PUSH:
                label = "eAct_PushClick";
                break;
            case SOURCE_TYPE_NEAR_BANNER:
                label = "eAct_HomeTips";
                break;
            case SOURCE_TYPE_HOME_TIPS:
                label = "eAct_HomeTips";
                break;
            default:
                break;
        }
        if (null != label) {
            CldNvStatistics.onEvent("eActivity_Event", label);
        }
    }

}
