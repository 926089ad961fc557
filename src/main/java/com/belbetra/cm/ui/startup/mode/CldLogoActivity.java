/*
 * Builds the logo screen in code: the custom logo, or the app icon, centred over a progress bar at
 * the bottom. It then copies the mode layouts, points new modes at CldModeMap and starts
 * CldNaviManager.init. That call's listener drives the progress bar and, on success, opens the
 * tips page and finishes; a failure is only logged here, and a cancel finishes the activity.
 */
package com.belbetra.cm.ui.startup.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

/**
 * Shows the logo while the navigation core starts, then opens the start tips, which go on to the
 * map. A failed start is reported and ended by CldNaviManager.
 */
public class CldLogoActivity extends BaseActivity {

    /**
     * Horizontal bar for the init steps; it is only changed on the UI thread.
     */
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CldCustomVerUtil verUtil = CldCustomVerUtil.getInstance();
        Bitmap logo = verUtil.getCustomLogo();
        // With no cached custom logo, the custom parameters are saved once and the logo is read
        // again; if it is still null the app icon is used.
        if (logo == null) {
            verUtil.saveCustomParam(this);
            logo = verUtil.getCustomLogo();
        }
        ImageView logoView = new ImageView(this);
        if (logo != null) {
            logoView.setImageBitmap(logo);
        } else {
            logoView.setImageResource(R.drawable.hy_app_icon);
        }
        // Horizontal style so setMax and setProgress show a fraction: step 3 of 12 fills a quarter
        // of the bar.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout root = new FrameLayout(this);
        root.addView(logoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(mProgressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        setContentView(root);

        // Done before init starts, so the layouts are on disk before any mode needs them.
        CldStartUpUtil.copyLayouts(this);
        // Modes created from now on (the home mode A first) open inside the map activity.
        HFModesManager.setMapModeClass(CldModeMap.class);
        CldNaviManager.getInstance().init(new ICldProgressListener() {
            @Override
            public void onStart() {
                CldLog.i("CldLogoActivity", "navi init start");
            }

            @Override
            public void updateProgress(final int currentStep, final int totalStep) {
                // Progress may be reported off the UI thread, so the bar is changed through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressBar.setMax(totalStep);
                        mProgressBar.setProgress(currentStep);
                    }
                });
            }

            @Override
            public void onSuccess() {
                startTips();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Only logged here; this listener neither finishes the activity nor shows
                // anything.
                CldLog.e("CldLogoActivity", "navi init failed: " + errCode + ", " + errMsg);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * The tips page is skipped when it is switched off in the settings ("w_is_checked").
     */
    private void startTips() {
        Intent intent = new Intent(this, CldNaviCtx.getClass("Tips"));
        // is_set_param is 0 when the setting is on or was never set (default true) and 1 when it
        // is off.
        intent.putExtra("is_set_param", CldSetting.getBoolean("w_is_checked", true) ? 0 : 1);
        startActivity(intent);
        // Finished so that going back from the tips does not return to the logo.
        finish();
    }
}
