/*
 * Handles the result of a remote upgrade check. On errCode 0 it reads the server's upgrade info
 * and stores the current-version expiry and version number in CldSetting. It then decides whether
 * to show the update badge, the update-or-timeout prompt, or both. Its results reach the rest of
 * the app through CldUpdateUtil's static flags and HFModesManager messages;
 * CldUpdateUtil.showUpdateTips later reads isNeedShow to open the prompt.
 */
package com.belbetra.cm.ui.update.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.util.CldModeUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.setting.CldSetting;

import java.util.Calendar;

public class CldUpdateListener implements CldKScatAPI.ICldScatCheckUpgradeListener {

    @Override
    public void onUpgradeCheckResult(int errCode) {
        CldLog.i("UpGrade 2 " + "检查 " + "升级 " +"errCode = " + errCode);
        try {
            // Any nonzero errCode ends the method after the log line, leaving the flags and stored
            // settings untouched.
            if (errCode == 0) {//没有错误
                // 获取远程升级信息
                CldUpgradeInfo upgradeInfo = CldKScatAPI.getInstance().getUpgradeInfo();
                // Returning here also skips the settings updates, so previously stored values
                // remain in effect.
                if (upgradeInfo == null) {
                    CldLog.e("ols", "upgradeInfo is null!");
                    return;
                }
                // 本地过期时间戳，版本号
                long outTime = CldSetting.getLong("outtime");
                // These three logs put the stored expiry, the server expiry and the current time
                // in seconds side by side.
                CldLog.d("ols", outTime+"_Loc");
                CldLog.d("ols", upgradeInfo.getUpgradeVersionExpiredtime()+"_Web");
                CldLog.d("ols", (Calendar.getInstance().getTimeInMillis() / 1000) + "_Cal");
                // 服务器过期时间戳
                if (0 != upgradeInfo.getCurVersionExpiredtime()) {
                    // web是秒，本地是毫秒
                    outTime = upgradeInfo.getCurVersionExpiredtime()*1000;
                    CldSetting.put("outtime", outTime);
                }
                // A server version of 0 keeps the stored value (default 0), so a response without
                // a version number does not erase the stored one.
                int versionCode = CldSetting.getInt("versionCode", 0);
                if (0 != upgradeInfo.getCurVersionNum()) {
                    versionCode = upgradeInfo.getCurVersionNum();
                    CldSetting.put("versionCode", versionCode);
                }
                // 服务器版本号
                int upgradeVerNum = upgradeInfo.getUpgradeVersionNum();
                //出现升级标记||（过期时间不为0&&过期时间小于当前时间）||(升级版本号不为0&&本地版本号不大于升级版本号)：升级提示
                if (1 == upgradeInfo.getUpgradeFlag() || 
                        (0 != outTime && (outTime < Calendar.getInstance().getTimeInMillis()))
                        || (0 != upgradeVerNum && versionCode <= upgradeVerNum)) {
                    // 有新版本时需要升级说明和下载地址
                    if (1 == upgradeInfo.getUpgradeFlag() || 
                            (0 != upgradeVerNum && versionCode <= upgradeVerNum)) {
                        // This is reached when the upgrade flag is 1, or when the server version
                        // is nonzero and not below the local one. With local 5 and server 5 the
                        // check passes because it uses <=. The method returns when either the
                        // description or the download path is empty, so isNeedShow is not set
                        // either.
                        if (TextUtils.isEmpty(upgradeInfo.getMark())
                                || TextUtils.isEmpty(upgradeInfo.getFilepath())) {
                            CldLog.e("upgrade", "upgrade mark is empty or url is empty!");
                            return;
                        }
                        CldUpdateUtil.hasUpdateVer = true;
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_UPDATE_APP, null, null);
                    }
                    // This is also reached by expiry alone (outTime nonzero and earlier than now
                    // in milliseconds). In that case hasUpdateVer is left unchanged and only the
                    // prompt message is sent.
                    CldUpdateUtil.isNeedShow = true;
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_UPDATE_APP_OR_TIMEOUT, null, null);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failure mid-way can leave the settings
            // half-updated without setting any flag.
            e.printStackTrace();
        }
    }

}
