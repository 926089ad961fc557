/*
 * Decides when to ask the user to rate the app in a market, shows that request as a three-item
 * menu dialog, and opens a market page. Each counter and flag is read from CldSetting once, cached
 * in a static field, and written back on every change. The setters for the commented flag and the
 * three counters re-run checkSwitch, which stores the derived on/off switch. Callers raise the
 * usage count with addRecodeTimes. showCommentGuide first resets the counters when the installed
 * versionCode has grown, then shows the dialog at most once per UTC day while the switch is on.
 * jump2Market picks a market app from the channel number and falls back twice.
 */
package com.belbetra.cm.util.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.file.CldFile;
import com.belbetra.file.CldIniFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

/**
 * 引导去各个应用市场评论
 * 
 */
public class CldGuideCommentUtils {

    /**
     * Key for the stored copy of the on/off result that checkSwitch computes. getShowSwitch reads
     * it lazily, with false as the default.
     */
    private static final String SHARE_SETTING_COMMENT_SWITCH = "settingComment_switch";
    /** 是否评论过，评论过则不再引导评论 */
    private static final String SHARE_SETTING_COMMENT_HAS_SHOWED = "settingComment_hasShowed";
    /** 点击“考虑一下”次数，最多允许2次 */
    private static final String SHARE_SETTING_COMMENT_HESITATE_TIMES = "settingComment_hesitateTimes";
    /** 点击“有意见”次数，最多允许2次 */
    private static final String SHARE_SETTING_COMMENT_REFUSE_TIMES = "settingComment_refuseTimes";
    /** 当前版本的计数，达到3次后开始引导去评论 */
    private static final String SHARE_SETTING_COMMENT_RECODE_TIMES = "settingComment_recodeTimes";
    /** 上次显示日期 */
    private static final String SHARE_SETTING_COMMENT_LAST_TIME = "settingComment_lastShowDate";
    /** 记录上个版本号，比较上个版本号和当前版本号，如果当前版本号较大，说明已经升级，重新引导评论计数 */
    private static final String SHARE_SETTING_COMMENT_LAST_VERSION = "settingComment_lastVersion";

    /**
     * Returns true only when the dialog was shown. The day check compares whole days since the
     * epoch in UTC. Two calls on the same UTC day show the dialog once, but a prompt at 23:59 UTC
     * allows another one a minute later. checkVersion runs first so that an upgrade can turn the
     * cached switch off before it is read.
     */
    public static boolean showCommentGuide() {
        checkVersion();
        if (getShowSwitch() && (getDays(getLastDate()) != getDays(System.currentTimeMillis()))) {
            showCommentDialog();
            return true;
        }
        return false;
    }

    private static void showCommentDialog() {
        final Context context = HFModesManager.getContext();
        // The dialog is kept in commenDialog so that cancleCommonDialog can close it, and both
        // callbacks clear the reference. Choice 0 opens the market and marks the app commented,
        // which turns the switch off. Choices 1 and 2 count a hesitation or a refusal, and two of
        // either also turn it off.
        commenDialog = CldMenuDialog.createMenuDialog(HFModesManager.getContext(),
                R.string.guide_comment_title, -1, R.array.guide_comment_list,
                new CldMenuDialog.CldListItemClickListener() {

                    @Override
                    public void onDialogItemClick(int direct) {
                        switch (direct) {
                        case 0:
                            jump2Market(context);
                            setHasCommented(true);
                            break;
                        case 1:
                            setHesitateTimes(getHesitateTimes() + 1);
                            break;
                        case 2:
                            setRefuseTimes(getRefuseTimes() + 1);
                            break;
                        default:
                            break;
                        }
                        commenDialog = null;
                    }

                    @Override
                    public void onBack() {
                        commenDialog = null;
                    }
                }, 1, false, true);
        // The date is stored when the dialog is created, not when the user answers. Backing out
        // therefore still uses up today's prompt.
        setLastDate(System.currentTimeMillis());
    }

    private static CldMenuDialog commenDialog;

    /**
     * Does nothing when no dialog is held or the held one is no longer showing.
     */
    public static void cancleCommonDialog() {
        if (commenDialog != null && commenDialog.isShowing()) {
            commenDialog.dismiss();
        }
    }

    public static void jump2Market(Context context) {
        // The channel comes from native code. In E mode, if nvconfig.ini exists, its "channel" key
        // under "config" replaces it, with 10 passed as the default.
        int channel = CldAppUtilJni.getChannelNo();
        CldLog.d("Guide", "channel = " + channel);
        if (CldNvBaseEnv.isEMode()) {
            final String config = CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
            if (CldFile.isExist(config)) {
                CldIniFile cldIniFile = new CldIniFile(config);
                channel = (int) cldIniFile.getKey("config", "channel", 10);
            }
            CldLog.d("Guide", "emode channel = " + channel);
        }

        final String packageName = context.getPackageName();

        Intent forward = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + packageName));
        // The new-task flag allows startActivity from a Context that is not an Activity.
        forward.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Known channel numbers pin the intent to one market app package. Any other channel leaves
        // the intent open to any handler.
        switch (channel) {
        case 3:
            forward.setPackage("com.hiapk.marketpho");
            break;
        case 13:
            forward.setPackage("com.qihoo.appstore");
            break;
        case 28:
            forward.setPackage("com.nduoa.nmarket");
            break;
        case 59:
            forward.setPackage("com.wandoujia.phoenix2");
            break;
        case 23:
            forward.setPackage("com.baidu.appsearch");
            break;
        case 6:
            forward.setPackage("cn.goapk.market");
            break;
        case 8:
            forward.setPackage("com.yingyonghui.market");
            break;
        case 2:
            forward.setPackage("com.tencent.android.qqdownloader");
            break;
        case 24:
            forward.setPackage("com.netease.apper");
            break;
        case 4:
            forward.setPackage("com.mappn.gfan");
            break;
        case 7:
            forward.setPackage("com.meizu.mstore");
            break;
        case 18:
            forward.setPackage("com.xiaomi.market");
            break;
        case 10:
            forward.setPackage("com.huawei.appmarket");
            break;
        case 26:
            forward.setPackage("com.oppo.market");
            break;
        }
        CldLog.d("Guide", "Uri = " + forward.toURI());

        // There are three attempts in order: the pinned market, then any app that handles the
        // market URI, then an http page in whatever handles it. If none of them resolves, a toast
        // reports that no market app is available. Clearing the package before the second try is
        // what lets other handlers match.
        if (forward.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(forward);
        } else {
            forward.setPackage(null);
            if (forward.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(forward);
                CldLog.d("Guide", "Uri = " + forward.toURI());
            } else {
                forward.setData(Uri.parse("http://apk.hiapk.com/appinfo/cld.navi.mainframe"));
                if (forward.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(forward);
                } else {
                    Toast.makeText(context, R.string.guide_comment_no_app_market,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Whole days since the epoch in UTC. For example, 90000000 ms gives 1.
     */
    private static long getDays(long time2Day) {
        return time2Day / 86400000;
    }

    /**
     * Per-version state resets only when the installed versionCode is higher than the stored one.
     * On the first run getLastVersion stores the current version, so a fresh install does not
     * count as an upgrade.
     */
    private static void checkVersion() {
        if (getCurrentVersion() > getLastVersion()) {
            setHasCommented(false);
            setRecodeTimes(0);
            setHesitateTimes(0);
            // Two or more refusals survive an upgrade, and since checkSwitch needs fewer than 2
            // refusals the guide then stays off. A single refusal is reset to 0.
            if (getRefuseTimes() < 2) {
                setRefuseTimes(0);
            }
            setLastVersion(getCurrentVersion());
            checkSwitch();
        }
    }

    /**
     * If the package lookup fails this returns 0, which never exceeds a stored version, so no
     * reset follows.
     */
    public static int getCurrentVersion() {
        PackageManager manager = HFModesManager.getContext().getPackageManager();
        String packageName = HFModesManager.getContext().getPackageName();
        int versionCode;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Null means the value is not loaded yet. It is filled from CldSetting on first read, or
     * directly by checkSwitch.
     */
    private static Boolean showSwitch;

    private static Boolean getShowSwitch() {
        if (showSwitch == null) {
            showSwitch = CldSetting.getBoolean(SHARE_SETTING_COMMENT_SWITCH, false);
        }
        return showSwitch;
    }

    private static void checkSwitch() {
        // The guide is on only when the user has not commented, refused fewer than 2 times,
        // hesitated fewer than 2 times and the count has reached 3. The result is cached and
        // persisted, so getShowSwitch need not recompute it.
        showSwitch = !hasCommented() && getRefuseTimes() < 2 && getHesitateTimes() < 2
                && getRecodeTimes() >= 3;

        CldSetting.put(SHARE_SETTING_COMMENT_SWITCH, showSwitch);
    }

    private static Boolean hasCommented;

    /**
     * Loaded once from CldSetting, with false as the default, then served from the cache.
     */
    private static Boolean hasCommented() {
        if (hasCommented == null) {
            hasCommented = CldSetting.getBoolean(SHARE_SETTING_COMMENT_HAS_SHOWED, false);
        }
        return hasCommented;
    }

    private static void setHasCommented(Boolean hasCommented) {
        CldGuideCommentUtils.hasCommented = hasCommented;
        CldSetting.put(SHARE_SETTING_COMMENT_HAS_SHOWED, hasCommented);
        checkSwitch();
    }

    private static Integer recodeTimes;

    /**
     * The usage count for the current version, reset to 0 on upgrade. Once it reaches 3, and no
     * other condition blocks it, the switch turns on.
     */
    public static Integer getRecodeTimes() {
        if (recodeTimes == null) {
            recodeTimes = CldSetting.getInt(SHARE_SETTING_COMMENT_RECODE_TIMES, 0);
        }
        return recodeTimes;
    }

    /**
     * Public entry for counting a use. The setter persists the new count and re-evaluates the
     * switch.
     */
    public static void addRecodeTimes() {
        setRecodeTimes(getRecodeTimes() + 1);
        checkSwitch();
    }
    
    private static void setRecodeTimes(Integer recodeTimes) {
        CldGuideCommentUtils.recodeTimes = recodeTimes;
        CldSetting.put(SHARE_SETTING_COMMENT_RECODE_TIMES, recodeTimes);
        checkSwitch();
    }

    private static Integer hesitateTimes;

    /**
     * Number of "think about it" choices, read with 0 as the default. The switch turns off once it
     * reaches 2.
     */
    private static Integer getHesitateTimes() {
        if (hesitateTimes == null) {
            hesitateTimes = CldSetting.getInt(SHARE_SETTING_COMMENT_HESITATE_TIMES, 0);
        }
        return hesitateTimes;
    }

    private static void setHesitateTimes(Integer hesitateTimes) {
        CldGuideCommentUtils.hesitateTimes = hesitateTimes;
        CldSetting.put(SHARE_SETTING_COMMENT_HESITATE_TIMES, hesitateTimes);
        checkSwitch();
    }

    private static Integer refuseTimes;

    /**
     * Number of refusals. Unlike the other counters, two or more of them outlive an upgrade.
     */
    private static Integer getRefuseTimes() {
        if (refuseTimes == null) {
            refuseTimes = CldSetting.getInt(SHARE_SETTING_COMMENT_REFUSE_TIMES, 0);
        }
        return refuseTimes;
    }

    private static void setRefuseTimes(Integer refuseTimes) {
        CldGuideCommentUtils.refuseTimes = refuseTimes;
        CldSetting.put(SHARE_SETTING_COMMENT_REFUSE_TIMES, refuseTimes);
        checkSwitch();
    }

    private static Integer lastVersion;

    /**
     * A stored value below 0, which is the default when nothing was saved, is replaced by the
     * current versionCode and persisted. This method therefore returns the installed version on
     * first use.
     */
    private static Integer getLastVersion() {
        if (lastVersion == null) {
            lastVersion = CldSetting.getInt(SHARE_SETTING_COMMENT_LAST_VERSION, -1);
        }
        if (lastVersion < 0) {
            setLastVersion(getCurrentVersion());
        }
        return lastVersion;
    }

    private static void setLastVersion(Integer lastVersion) {
        CldGuideCommentUtils.lastVersion = lastVersion;
        CldSetting.put(SHARE_SETTING_COMMENT_LAST_VERSION, lastVersion);
    }

    private static Long lastDate;

    /**
     * The default of 0 falls on day 0 and never matches today, so the first eligible call shows
     * the dialog.
     */
    private static Long getLastDate() {
        if (lastDate == null) {
            lastDate = CldSetting.getLong(SHARE_SETTING_COMMENT_LAST_TIME, 0l);
        }
        return lastDate;
    }

    private static void setLastDate(Long lastDate) {
        CldGuideCommentUtils.lastDate = lastDate;
        CldSetting.put(SHARE_SETTING_COMMENT_LAST_TIME, lastDate);
    }
}
