/*
 * Small UI helpers for a speech button plus a timing log. The touch helpers swap the button
 * background, setSpeakBgAnim shows or hides a spinning progress image with a matching button
 * drawable, and saveTestLog appends lines stamped with the time and the gap since the previous log
 * call. printLog and saveTestLog share the static lasttime, so a call to either resets the
 * interval the next one measures.
 */
package com.belbetra.cm.util.speach;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeachUIUtils {
    public static void setBtnSpeakBackground(HFButtonWidget btnWidget) {
        Button mBtn = (Button) btnWidget.getObject();
        // The listener sets the drawable on every touch event and returns false, so the button
        // still gets its normal touch and click handling.
        mBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                Drawable mBg = HFModesManager.getDrawable(52100);
                v.setBackgroundDrawable(mBg);
                return false;
            }
        });
    }

    public static void setBtnSpeakBackground(final Boolean isOnSpeachService, HFButtonWidget btnWidget) {
        Button mBtn = (Button) btnWidget.getObject();
        mBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {

                if (isOnSpeachService) {
                    Drawable mBg = HFModesManager.getDrawable(52100);
                    v.setBackgroundDrawable(mBg);
                } else {
                    Drawable mBg = HFModesManager.getDrawable(52100);
                    v.setBackgroundDrawable(mBg);
                }

                return false;
            }
        });
    }

    public static void setSpeakBgAnim(HFImageWidget imgPro, HFBaseWidget btnSpeak, int type) {

        // Type 1 shows the progress image spinning around its center once per 1000 ms without end
        // and sets drawable 52080 on the button. Types 0 and 2 hide the image, stop its animation
        // and restore 52100. Any other value changes nothing. imgPro may be null; btnSpeak is used
        // as given.
        switch (type) {
            case 0:
                if (imgPro != null) {
                    imgPro.setVisible(false);
                    View view = imgPro.getObject();
                    view.clearAnimation();
                }
                CldModeUtils.setWidgetDrawable(btnSpeak, 52100);
                break;

            case 1:
                if (imgPro != null) {
                    imgPro.setVisible(true);
                    CldModeUtils.setWidgetDrawable(imgPro, 52070);
                    View view = imgPro.getObject();
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(1000);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setRepeatMode(Animation.RESTART);
                    // Clearing first drops any rotation already running before the new one starts.
                    view.clearAnimation();
                    view.startAnimation(rotateAnimation);
                }
                CldModeUtils.setWidgetDrawable(btnSpeak, 52080);
                break;
            case 2:
                if (imgPro != null) {
                    imgPro.setVisible(false);
                    View view = imgPro.getObject();
                    view.clearAnimation();
                }
                CldModeUtils.setWidgetDrawable(btnSpeak, 52100);
                break;
            default:
                break;
        }

    }

    /**
     * Time in ms of the previous printLog call; 0 until the first one.
     */
    private static long lasttime;

    /**
     * Returns the ms since the previous call and records the current time; the first call returns
     * the full time since the epoch, because lasttime starts at 0.
     */
    public static long printLog(String key) {
        long time = System.currentTimeMillis();
        long delay = time - lasttime;
        lasttime = time;
        return delay;
    }

    public static void saveTestLog(String debugFile, String log) {
        String datime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
        long delay = SpeachUIUtils.printLog(log);
        // Each line joins the timestamp, the delay since the previous log call and the message.
        String content = datime + "delay-" + delay + "：" + log;

        // A null or empty file name falls back to cldtest inside the app log directory.
        if (TextUtils.isEmpty(debugFile)) {
            debugFile = "cldtest";
        }
        try {
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + File.separator + debugFile, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
