/*
 * A Runnable that shows a prompt asking the user to turn on GPS. The title comes from resources
 * and is enlarged 1.5 times by a span, and the content also comes from resources. The confirm
 * callback opens the system location settings, falling back to the general settings screen, and
 * the cancel callback does nothing.
 */
package com.belbetra.cm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.nv.h.R;

class GpsOpenDialogRunnable implements Runnable {
    
    private final Resources res;
    private final Context context;
    
    GpsOpenDialogRunnable(Resources res, Context context) {
        this.res = res;
        this.context = context;
    }

    @Override
    public void run() {
        String tipContent = res.getString(R.string.gps_open_dlg_content);
        String tipTitle = res.getString(R.string.gps_open_dlg_title);
        SpannableString  ss = new SpannableString(tipTitle);
        RelativeSizeSpan  ass = new RelativeSizeSpan(1.5f);
        
        // INCLUSIVE_EXCLUSIVE over the whole title enlarges every character of it.
        ss.setSpan(ass, 0, tipTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        CldPromptDialog.createPromptDialog(context, ss, tipContent, "知道了", "设置", false, new CldPromptDialog.PromptDialogListener() {
            
            @Override
            public void onSure() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // fall back to the general settings screen
                    intent.setAction(Settings.ACTION_SETTINGS);
                    // If the general settings screen also cannot start, the exception is swallowed
                    // and the dialog simply closes.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
            
            @Override
            public void onCancel() {
                
            }
        });
    }

}
