/*
 * Tracks, for the first web activity in the logo API's list, whether its bubble, its tips, its
 * activity-list red dot and its home page have been seen, and downloads and decodes images for
 * these prompts. Each flag is a static Boolean that starts null, is loaded from CldSetting on
 * first read under a key made of a prefix plus the activity id, and is then served from memory.
 * The set methods write the flag and store the current time under the same key, so a stored
 * timestamp above zero means seen. Home-page entry gates both the bubble and the red dot, and
 * clearTips resets every cached flag.
 */
package com.belbetra.cm.ui.popularize.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;

import java.io.File;

/**
 * 关于运营活动提示气泡当地处理
 */
public class CldPopularizeTipsUtil {

    private static final String SHOW_ACTIVITY_BUBBLE_TIME = "show_web_activity_bubble_time_";

    private static final String SHOW_ACTIVITY_HOME_PAGE = "enter_web_activity_home_page_";

    private static final String SHOW_ACTIVITY_TIPS_TIME = "show_web_activity_tips_time_";

    private static final String SHOW_ACTIVITY_LIST_DOT_TIME = "show_web_act_list_dot_time_";

    /**
     * Null means not yet read from settings; once filled, the value is kept in memory and not
     * re-read, even if the first activity's id changes, until clearTips or a set method overwrites
     * it.
     */
    private static Boolean hasShowActivityBubble;

    private static Boolean hasShowActivityTips;

    private static Boolean hasShowActList;

    private static Boolean enterHomePage;

    /**
     * 是否显示过气泡 显示过true 未显示false
     */
    public static boolean hasShowBubble() {
        // Starts true so that, with no web activity, callers treat the bubble as already shown and
        // do not display it.
        boolean has = true;
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                    .getWebActivities().get(0);
            if (null == enterHomePage) {
                // The default of -1 marks a missing key; any stored timestamp above zero counts as
                // entered.
                long time = CldSetting.getLong(SHOW_ACTIVITY_HOME_PAGE + activity.getId(), -1L);
                enterHomePage = (time > 0);
            }
            // If the page was entered, the method returns true without reading or caching the
            // bubble flag.
            if (!enterHomePage) {// 当地未进入过活动页面才会显示气泡
                if (null == hasShowActivityBubble) {
                    long time = CldSetting.getLong(SHOW_ACTIVITY_BUBBLE_TIME + activity.getId(), -1L);
                    has = (time > 0);
                    hasShowActivityBubble = has;
                }
                has = hasShowActivityBubble;
            }
        }
        return has;
    }

    /**
     * 设置为显示过气泡
     */
    public static void setShowedBubble() {
        // Returns early once the bubble is cached as shown, so the stored timestamp is not
        // rewritten on repeat calls.
        if (null != hasShowActivityBubble && hasShowActivityBubble) {
            return;
        }
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            hasShowActivityBubble = true;
            CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                    .getWebActivities().get(0);
            CldSetting.put(SHOW_ACTIVITY_BUBBLE_TIME + activity.getId(), System.currentTimeMillis());
        }
    }

    /**
     * 设置为已进入过活动页面
     */
    public static void setEnterHomePage() {
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            enterHomePage = true;
            CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                    .getWebActivities().get(0);
            // Only whether this value is above zero matters to readers, so the exact time is never
            // compared.
            CldSetting.put(SHOW_ACTIVITY_HOME_PAGE + activity.getId(), System.currentTimeMillis());
        }
    }

    /**
     * 是否显示过tips 显示过true 未显示false
     */
    public static boolean hasShowTips() {
        // Same lazy-load pattern as hasShowBubble, but without the home-page gate.
        boolean has = true;
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            if (null == hasShowActivityTips) {
                CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                        .getWebActivities().get(0);
                long time = CldSetting.getLong(SHOW_ACTIVITY_TIPS_TIME + activity.getId(), -1L);
                has = (time > 0);
                hasShowActivityTips = has;
            }
            has = hasShowActivityTips;
        }
        return has;
    }

    /**
     * 设置为显示过tips
     */
    public static void setShowedTips() {
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            hasShowActivityTips = true;
            CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                    .getWebActivities().get(0);
            CldSetting.put(SHOW_ACTIVITY_TIPS_TIME + activity.getId(), System.currentTimeMillis());
        }
    }

    /**
     * 是否显示过更多活动引导小红点 显示过true 未显示false
     */
    public static boolean hasSeeMoreActDot() {
        // Shares both the hasShowActList cache and its settings key with hasSeeRedDot, so marking
        // one as seen marks the other too.
        boolean has = true;
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            if (null == hasShowActList) {
                CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                        .getWebActivities().get(0);
                long time = CldSetting.getLong(SHOW_ACTIVITY_LIST_DOT_TIME + activity.getId(), -1L);
                has = (time > 0);
                hasShowActList = has;
            }
            has = hasShowActList;
        }
        return has;
    }

    /**
     * 设置为显示过更多活动引导小红点
     */
    public static void setSeeMoreActDot() {
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            hasShowActList = true;
            CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                    .getWebActivities().get(0);
            CldSetting.put(SHOW_ACTIVITY_LIST_DOT_TIME + activity.getId(),
                    System.currentTimeMillis());
        }
    }

    /**
     * 是否显示过更多活动红点 显示过true 未显示false
     */
    public static boolean hasSeeRedDot() {
        // Like hasSeeMoreActDot, but returns true whenever the home page was entered, whatever the
        // list-dot flag holds.
        boolean has = true;
        if (CldKLogoAPI.getInstance().hasWebActivity()) {
            CldBllKLogo.CldWebActivity activity = (CldBllKLogo.CldWebActivity) CldKLogoAPI.getInstance()
                    .getWebActivities().get(0);
            if (null == enterHomePage) {
                long time = CldSetting.getLong(SHOW_ACTIVITY_HOME_PAGE + activity.getId(), -1L);
                enterHomePage = (time > 0);
            }
            if (!enterHomePage) {// 当地未进入过活动页面才会显示红点
                if (null == hasShowActList) {
                    long time = CldSetting.getLong(SHOW_ACTIVITY_LIST_DOT_TIME + activity.getId(),
                            -1L);
                    has = (time > 0);
                    hasShowActList = has;
                }
                has = hasShowActList;
            }
        }
        return has;
    }

    /**
     * 清除活动更新标记
     */
    public static void clearTips() {
        // Fields are set to false, not null, so until a set method runs each has method returns
        // false without reading settings; for example, with an activity present, hasShowBubble
        // then returns false because neither the home page nor the bubble is marked.
        hasShowActivityBubble = false;
        hasShowActivityTips = false;
        hasShowActList = false;
        enterHomePage = false;
    }

    /**
     * 加载网络图片
     */
    public static void loadImage(final String url, final Context context,
            final ImageLoadListener listener) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        int position = url.indexOf("://") + 3;
        String file_name = url.substring(position).replaceAll("://|/", "_");
        final String filePath = context.getExternalCacheDir().getAbsolutePath() + File.separator
                + file_name;

        CldLog.i("CldPopularizeTipsUtil", "filePath = " + filePath);

        File file = new File(filePath);
        // A file already in the cache is decoded straight away on the calling thread, with no
        // download.
        if (file.exists()) {
            if (null != listener) {
                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                listener.onLoadDrawable(bmp);
            }
        } else {
            // The download runs even when listener is null; the file is then only cached for a
            // later call.
            CldFileDownloader fileloader = new CldFileDownloader();
            fileloader.downloadFile(url, filePath, false, new ICldFileDownloadCallBack() {

                @Override
                public void onConnecting(boolean isConnected, String contentType) {
                }

                @Override
                public void updateProgress(long downloadedBytes, long totalBytes, long elapsedMs) {

                }

                @Override
                public void onSuccess(long totalBytes, long elapsedMs) {
                    CldLog.w("CldPopularizeTipsUtil", "load image succeed");
                    if (null != listener) {
                        Bitmap bmp = BitmapFactory.decodeFile(filePath);
                        listener.onLoadDrawable(bmp);
                    }
                }

                @Override
                public void onFailure(String error) {
                    CldLog.w("CldPopularizeTipsUtil", "load image failed ：" + error);
                    // On failure the progress dialog is dismissed and the listener gets null; on
                    // cancel the listener is not called at all.
                    CldProgress.cancelProgress();
                    if (null != listener) {
                        listener.onLoadDrawable(null);
                    }
                }

                @Override
                public void onCancel() {
                    CldLog.w("CldPopularizeTipsUtil", "load image canceled");
                }
            });
        }
    }

    public static interface ImageLoadListener {
        void onLoadDrawable(Bitmap drawable);
    }

}
