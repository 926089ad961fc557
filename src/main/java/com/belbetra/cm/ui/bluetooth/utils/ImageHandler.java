/*
 * Drives CldModeC6's auto-advancing image pager: a delayed MSG_UPDATE_IMAGE moves to the next of
 * three pages and schedules itself again every 5 seconds. Every incoming message first clears any
 * pending update, so at most one advance is queued. MSG_BREAK_SILENT re-arms the timer, while
 * MSG_STOP_SILENT and MSG_PAGE_CHANGED leave it cleared. The mode is held weakly, and messages
 * that arrive after it is collected are ignored.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.os.Handler;
import android.os.Message;

import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.log.CldLog;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler {
    /**Picture to switch images after 5 seconds*/
    public static final long MSG_DELAY = 5000;
    /**Break automatic scrolling .*/
    public static final int MSG_BREAK_SILENT = 0x03;
    /**Flip a picture .*/
    public static final int MSG_UPDATE_IMAGE = 0x01;
    /**Page changed, show the page given in arg1.*/
    public static final int MSG_PAGE_CHANGED = 0x04;
    /**Pause automatic scrolling .*/
    public static final int MSG_STOP_SILENT = 0x02;
    
    /**
     * Number of pages, used to wrap the index.
     */
    private final int lastImage = 3;
    
    /**Index of the current picture .*/
    private int currentItem = 0;

    private WeakReference<CldModeC6> weakReference;
    
    public ImageHandler(WeakReference<CldModeC6> wk) {
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        CldLog.i("czy", "receive message " + msg.what);
        CldModeC6 cldModeC6 = weakReference.get();
        if (cldModeC6 == null) {
            return;
        }
        if (cldModeC6.imageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
        	cldModeC6.imageHandler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // With three pages the index cycles 0, 1, 2, 0: stepping from 2 to 3 resets it to
                // 0.
                currentItem++;
                if (currentItem == lastImage) {
                    currentItem = 0;
                }
                cldModeC6.viewPager.setCurrentItem(currentItem);
                cldModeC6.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_BREAK_SILENT:
            	cldModeC6.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                // Syncs the counter to the page reported in arg1, so the next advance continues
                // from that page.
                currentItem = msg.arg1;
                cldModeC6.showPage(currentItem);
                break;
            default:
                break;
        }
    }
}
