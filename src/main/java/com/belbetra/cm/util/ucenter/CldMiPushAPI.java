/*
 * Keeps this device's Mi Push registration, alias and topic subscriptions in step with the app and
 * user state. Each topic or alias is a prefix plus a value: app type, version, channel, user id,
 * city id or device id. init registers push only in the main process, drops stale topics,
 * subscribes the current ones and replays the saved user and city ids. onInitDuid, onLoginSuccess,
 * onAppExit, onInvalidSession and onLocate then adjust the alias, user topic and city topic. They
 * all share mContext, which only init sets, so init must run first; they also share the prefixes,
 * which test builds rewrite once, and the isInit and needAddSub flags.
 */
package com.belbetra.cm.util.ucenter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldProjectParam;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CldMiPushAPI {
    private static Context mContext;
    /**
     * In test builds this is put in front of every prefix below, so test subscriptions never match
     * release topics.
     */
    private static final String prefix_test = "test";//测试版本的前缀

    /**
     * Not final because test builds rewrite them; a topic is prefix plus value, e.g. channel 12
     * gives "cid=12", or "testcid=12" in a test build.
     */
    private static String prefix_duid = "duid=";
    private static String prefix_prover = "prover=";// 版本号
    private static String prefix_cid = "cid=";// 渠道号
    private static String prefix_apptype = "apptype=";// 门类
    private static String prefix_kuid = "kuid=";
    private static String prefix_cityid = "cityid=";

    public static class MiPushConstants {
        /**
         * init overwrites both values only when the project params give a non-empty id and a
         * non-empty key.
         */
        public static String APP_ID = "YOUR_MIPUSH_APP_ID";
        public static String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    }

    /**
     * Set at the end of init; onLocate updates the city topic only once it is true, and only
     * rewrites prefixes while it is false.
     */
    public static AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Cleared by onLocate once all three base topics (app type, version, channel) are found
     * subscribed, so later locates skip that check.
     */
    private static boolean needAddSub = true;

    public static void init() {
        CldLog.d("mimessagestep", "init");
        CldProjectParam param = CldNaviCtx.getProjectParam();
        // Without project params nothing is set up: mContext stays unset and isInit stays false.
        if (param == null) {
            return;
        }
        mContext = CldNaviCtx.getAppContext();
        if (!TextUtils.isEmpty(param.mipushId)
                && !TextUtils.isEmpty(param.mipishKey)) {
            MiPushConstants.APP_ID = param.mipushId;
            MiPushConstants.APP_KEY = param.mipishKey;
        }
        // Registration happens only when this code runs in the app's main process; in any other
        // process it is skipped, but the topic work below still runs.
        if (isAppRunning(mContext)) {
            CldLog.d("mimessage", "registerPush");
            MiPushClient.registerPush(mContext, MiPushConstants.APP_ID,
                    MiPushConstants.APP_KEY);
        } else {
            CldLog.w("mimessage", "un registerPush");
        }
        String prover = CldPackage.getAppVersion();
        int cid = CldAppUtilJni.getChannelNo();
        // Written by onLoginSuccess and onLocate; 0 means no user or city has been saved yet.
        long lastkuid = CldSetting.getLong("msg_push_kuid", 0);
        int lastcityid = CldSetting.getInt("msg_push_cityid", 0);
        // The startsWith checks make the rewrite happen once per process, so a second call never
        // yields "testtestcid=".
        if (CldNaviUtil.isOlsTestVer()) {// 测试版本需要加过滤前缀
            if (!TextUtils.isEmpty(prefix_duid)
                    && !prefix_duid.startsWith(prefix_test)) {
                prefix_duid = prefix_test + prefix_duid;
            }
            if (!TextUtils.isEmpty(prefix_kuid)
                    && !prefix_kuid.startsWith(prefix_test)) {
                prefix_kuid = prefix_test + prefix_kuid;
            }
            if (!TextUtils.isEmpty(prefix_cityid)
                    && !prefix_cityid.startsWith(prefix_test)) {
                prefix_cityid = prefix_test + prefix_cityid;
            }

            if (!TextUtils.isEmpty(prefix_prover)
                    && !prefix_prover.startsWith(prefix_test)) {
                prefix_prover = prefix_test + prefix_prover;
            }
            if (!TextUtils.isEmpty(prefix_cid)
                    && !prefix_cid.startsWith(prefix_test)) {
                prefix_cid = prefix_test + prefix_cid;
            }
            if (!TextUtils.isEmpty(prefix_apptype)
                    && !prefix_apptype.startsWith(prefix_test)) {
                prefix_apptype = prefix_test + prefix_apptype;
            }

        }
        CldLog.d(
                "mimessage",
                prefix_duid + "," + prefix_kuid + "," + prefix_cityid + ","
                        + prefix_prover + "," + prefix_cid + "," + prefix_apptype);
        // Pruning keeps exact matches for the current app type, version and channel, plus any user
        // topic; every other topic is unsubscribed, including city topics. E.g. after an update
        // from 1.0 to 1.1, "prover=1.0" is dropped here and "prover=1.1" is subscribed below.
        List<String> lstOfTopic = MiPushClient.getAllTopic(mContext);
        if (lstOfTopic != null && lstOfTopic.size() > 0) {
            String temp;
            for (int i = 0; i < lstOfTopic.size(); i++) {
                if (!TextUtils.isEmpty(lstOfTopic.get(i))) {
                    temp = lstOfTopic.get(i);
                    if (temp.equals(prefix_apptype + param.apptype)) {
                        CldLog.d("mimessage", "lasttopic:" + prefix_apptype
                                + param.apptype);
                    } else if (temp.equals(prefix_prover + prover)) {
                        CldLog.d("mimessage", "lasttopic:" + prefix_prover
                                + prover);
                    } else if (temp.equals(prefix_cid + cid)) {
                        CldLog.d("mimessage", "lasttopic:" + prefix_cid + cid);
                    } else if (temp.startsWith(prefix_kuid)) {
                        // 这个kuid暂不清除
                        CldLog.d("mimessage", "lasttopic:" + temp);
                    } else {
                        CldLog.d("mimessage", "lasttopic:" + i + ":"
                                + lstOfTopic.get(i));
                        MiPushClient.unsubscribe(mContext, lstOfTopic.get(i),
                                null);
                    }
                }
            }
        }
        // A base topic is subscribed only when its value is present: app type and channel must be
        // positive, and the version must be non-empty.
        if (param.apptype > 0) {
            CldLog.d("mimessage", "subscribe:" + prefix_apptype + param.apptype);
            MiPushClient.subscribe(mContext, prefix_apptype + param.apptype,
                    null);
        }
        if (!TextUtils.isEmpty(prover)) {
            CldLog.d("mimessage", "subscribe:" + prefix_prover + prover);
            MiPushClient.subscribe(mContext, prefix_prover + prover, null);
        }
        if (cid > 0) {
            CldLog.d("mimessage", "subscribe:" + prefix_cid + cid);
            MiPushClient.subscribe(mContext, prefix_cid + cid, null);
        }

        // Replays the saved user through onLoginSuccess, which also drops topics for other user
        // ids.
        if (lastkuid > 0) {
            onLoginSuccess(lastkuid);
        }
        // Restores the saved city topic, which the pruning above removed, until onLocate works out
        // the current city.
        if (lastcityid > 0) {
            CldLog.d("mimessage", "subscribe:" + prefix_cityid
                    + lastcityid);
            MiPushClient.subscribe(mContext, prefix_cityid
                    + lastcityid, null);
        }

        // Set last, so onLocate's city step runs only after the subscriptions above have been
        // issued.
        isInit.set(true);
    }

    /**
     * Makes the device id the only alias: every alias other than prefix_duid plus duid is unset,
     * then that one is set. Nothing happens while the device id is not positive.
     */
    public static void onInitDuid() {
        CldLog.d("mimessagestep", "onInitDuid");
        long duid = CldKDeviceAPI.getDuid();
        if (duid > 0) {
            List<String> lstOfAlias = MiPushClient.getAllAlias(mContext);
            if (lstOfAlias != null && lstOfAlias.size() > 0) {
                String temp;
                for (int i = 0; i < lstOfAlias.size(); i++) {
                    temp = lstOfAlias.get(i);
                    if (!TextUtils.isEmpty(temp)
                            && !temp.equals(prefix_duid + duid)) {
                        CldLog.d("mimessage", "unsetAlias:" + temp);
                        MiPushClient.unsetAlias(mContext, temp, null);
                    }
                }
            }

            CldLog.d("mimessage", "setAlias:" + prefix_duid + duid);
            MiPushClient.setAlias(mContext, prefix_duid + duid, null);
        }
    }

    /**
     * Keeps at most one user topic: topics for other user ids are removed, the id is saved for
     * init to replay, then its topic is subscribed. A kuid of zero or less is ignored.
     */
    public static void onLoginSuccess(long kuid) {
        CldLog.d("mimessagestep", "onLoginSuccess");
        if (kuid > 0) {

            List<String> lstOfAllTopic = MiPushClient.getAllTopic(mContext);
            for (int i = 0; i < lstOfAllTopic.size(); i++) {
                if (!TextUtils.isEmpty(lstOfAllTopic.get(i))) {
                    if (lstOfAllTopic.get(i).startsWith(prefix_kuid)) {
                        if (!lstOfAllTopic.get(i).equals(prefix_kuid + kuid)) {
                            CldLog.d("mimessage", "unsubscribe:"
                                    + lstOfAllTopic.get(i));
                            MiPushClient.unsubscribe(mContext, lstOfAllTopic.get(i), null);
                        }
                    }
                }
            }
            CldSetting.put("msg_push_kuid", kuid);
            CldLog.d("mimessage", "subscribe:" + prefix_kuid + kuid);
            MiPushClient.subscribe(mContext, prefix_kuid + kuid, null);
        }
    }

    /**
     * Unsubscribes every topic that carries the user prefix. The saved msg_push_kuid is left in
     * settings, so the next init subscribes that user again.
     */
    public static void onAppExit() {
        List<String> lstOfAllTopic = MiPushClient.getAllTopic(mContext);
        for (int i = 0; i < lstOfAllTopic.size(); i++) {
            if (!TextUtils.isEmpty(lstOfAllTopic.get(i))) {
                if (lstOfAllTopic.get(i).startsWith(prefix_kuid)) {
                    CldLog.d("mimessage", "unsubscribe:" + lstOfAllTopic.get(i));
                    MiPushClient.unsubscribe(mContext, lstOfAllTopic.get(i), null);
                }
            }
        }

    }

    /**
     * Same unsubscribing as onAppExit; msg_push_kuid is not cleared here either.
     */
    public static void onInvalidSession() {
        List<String> lstOfAllTopic = MiPushClient.getAllTopic(mContext);
        for (int i = 0; i < lstOfAllTopic.size(); i++) {
            if (!TextUtils.isEmpty(lstOfAllTopic.get(i))) {
                if (lstOfAllTopic.get(i).startsWith(prefix_kuid)) {
                    CldLog.d("mimessage", "unsubscribe kuid="
                            + lstOfAllTopic.get(i));
                    MiPushClient.unsubscribe(mContext, lstOfAllTopic.get(i),
                            null);
                }
            }
        }
    }

    /**
     * Does two jobs: it re-checks the base topics until all three are present, and it keeps a
     * single city topic that matches the current location.
     */
    public static void onLocate() {

        // Before init has run, the prefixes may not have the test prefix yet; this rewrite is the
        // same as init's, so topics built here match the ones init builds.
        if (CldNaviUtil.isOlsTestVer() && !isInit.get()) {// 测试版本需要加过滤前缀
            if (!TextUtils.isEmpty(prefix_duid)
                    && !prefix_duid.startsWith(prefix_test)) {
                prefix_duid = prefix_test + prefix_duid;
            }
            if (!TextUtils.isEmpty(prefix_kuid)
                    && !prefix_kuid.startsWith(prefix_test)) {
                prefix_kuid = prefix_test + prefix_kuid;
            }
            if (!TextUtils.isEmpty(prefix_cityid)
                    && !prefix_cityid.startsWith(prefix_test)) {
                prefix_cityid = prefix_test + prefix_cityid;
            }

            if (!TextUtils.isEmpty(prefix_prover)
                    && !prefix_prover.startsWith(prefix_test)) {
                prefix_prover = prefix_test + prefix_prover;
            }
            if (!TextUtils.isEmpty(prefix_cid)
                    && !prefix_cid.startsWith(prefix_test)) {
                prefix_cid = prefix_test + prefix_cid;
            }
            if (!TextUtils.isEmpty(prefix_apptype)
                    && !prefix_apptype.startsWith(prefix_test)) {
                prefix_apptype = prefix_test + prefix_apptype;
            }
        }

        List<String> lstOfTopic;
        // count rises once for each exact match of the three base topics. E.g. if only "apptype=5"
        // and "cid=12" are found, count is 2 and all three are subscribed again. If a value is
        // missing (app type or channel 0, empty version), that topic is never subscribed here, so
        // the check repeats on every call.
        if (needAddSub) {

            int apptype = CldOlsEnv.getInstance().getApptype();
            String prover = CldOlsEnv.getInstance().getProver();
            int cid = CldOlsEnv.getInstance().getCid();
            int count = 0;
            lstOfTopic = MiPushClient.getAllTopic(mContext);
            String temp;
            if (lstOfTopic != null && lstOfTopic.size() > 0) {
                for (int i = 0; i < lstOfTopic.size(); i++) {
                    temp = lstOfTopic.get(i);
                    if (!TextUtils.isEmpty(temp)) {
                        if (temp.equals(prefix_apptype + apptype)) {
                            CldLog.d("mimessage", "lasttopic:" + prefix_apptype
                                    + apptype);
                            count++;
                        } else if (temp.equals(prefix_prover + prover)) {
                            CldLog.d("mimessage", "lasttopic:" + prefix_prover
                                    + prover);
                            count++;
                        } else if (temp.equals(prefix_cid + cid)) {
                            CldLog.d("mimessage", "lasttopic:" + prefix_cid
                                    + cid);
                            count++;
                        } else if (temp.startsWith(prefix_kuid)) {
                            CldLog.d("mimessage", "lasttopic:" + temp);
                        }
                    }
                }
            }

            if (count != 3) {
                if (apptype > 0) {
                    CldLog.d("mimessage", "subscribe:" + prefix_apptype + apptype);
                    MiPushClient.subscribe(mContext, prefix_apptype + apptype,
                            null);
                }
                if (!TextUtils.isEmpty(prover)) {
                    CldLog.d("mimessage", "subscribe:" + prefix_prover + prover);
                    MiPushClient.subscribe(mContext, prefix_prover + prover,
                            null);
                }
                if (cid > 0) {
                    CldLog.d("mimessage", "subscribe:" + prefix_cid + cid);
                    MiPushClient.subscribe(mContext, prefix_cid + cid, null);
                }
            } else {
                needAddSub = false;
            }
        }

        if (isInit.get()) {
            // The city is the parent district of the located district.
            int distId = CldLocator.getLocationDistrictID();
            int cityId = (int) CldSearchUtils.getParentDistrictID(
                    CldNvBaseEnv.getHpSysEnv(), distId);

            lstOfTopic = MiPushClient.getAllTopic(mContext);
            String temp;
            // The first topic with the city prefix decides the outcome, and the method returns
            // after it. If that topic already names the current city, nothing changes. Otherwise
            // it is swapped and the new id is saved; e.g. with "cityid=100" subscribed and a
            // locate in city 200, the method unsubscribes 100, subscribes 200 and saves 200. The
            // code after the loop runs only when no city topic exists.
            if (lstOfTopic != null && lstOfTopic.size() > 0) {
                for (int i = 0; i < lstOfTopic.size(); i++) {
                    temp = lstOfTopic.get(i);
                    if (!TextUtils.isEmpty(temp)
                            && temp.startsWith(prefix_cityid)) {
                        if (!temp.equals(prefix_cityid + cityId)) {
                            MiPushClient.unsubscribe(mContext, temp, null);
                            MiPushClient.subscribe(mContext, prefix_cityid + cityId, null);
                            CldSetting.put("msg_push_cityid", cityId);
                        }
                        return;
                    }
                }
            }

            MiPushClient.subscribe(mContext, prefix_cityid + cityId, null);
            CldSetting.put("msg_push_cityid", cityId);
        } else {
            CldLog.d("mimessage", "has not init return locate!");
        }


    }

    /**
     * Builds the entity from the message content through CldKMiMessageAPI. When parsing succeeds,
     * it copies the push message id and notify id and sets the read mark to 0. Whatever
     * parseContent returns is passed on, null included.
     */
    public static CldKMessageEnity parseMiMessage(MiPushMessage message) {
        CldKMessageEnity msg = CldKMiMessageAPI.getInstance().parseContent(
                message.getContent());
        if (msg != null) {
            msg.setMessageId(message.getMessageId());
            msg.setReadmark(0);
            msg.setNotifiId(message.getNotifyId());
        }
        return msg;
    }

    public static void cleanNotification() {
        MiPushClient.clearNotification(mContext);
    }

    /**
     * Returns true only when the running-process list holds this process's pid under a name equal
     * to the package name, which means the caller is the main process. The parameter hides the
     * static field.
     */
    public static boolean isAppRunning(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Compares the package of the top task's top activity with this package. It also returns true
     * when the task list is empty.
     */
    public static boolean isAppOnForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return false;
            }
        }
        return true;
    }


    /**
     * Writes every topic and alias at error level, with E mode switched on for the dump, then sets
     * E mode back to the value read at the start.
     */
    public static void logInEmode(Context context) {
        boolean isLogOpen = CldLog.isLogOpen();
        if (!CldLog.isLogOpen()) {// 临时打开日志输出
            CldLog.setLogEMode(true);
        }
        CldLog.d("mimessage", "topic");
        List<String> lstOfAllTopic = MiPushClient.getAllTopic(context);
        if (lstOfAllTopic != null && lstOfAllTopic.size() > 0) {
            for (int i = 0; i < lstOfAllTopic.size(); i++) {
                CldLog.e("mimessage", lstOfAllTopic.get(i));
            }
        }

        CldLog.d("mimessage", "alias");
        List<String> lstOfAllAlias = MiPushClient.getAllAlias(context);
        if (lstOfAllAlias != null && lstOfAllAlias.size() > 0) {
            for (int i = 0; i < lstOfAllAlias.size(); i++) {
                CldLog.e("mimessage", lstOfAllAlias.get(i));
            }
        }
        CldLog.setLogEMode(isLogOpen);
    }
}
