/*
 * Sends a navigation point to a connected Wi-Fi hotspot peer and reports progress to the user.
 * init must run first to install a listener on WifiApOp. sendConnectedMessage shows a progress
 * dialog when the send is accepted. The listener's callbacks go through a static handler, which
 * either relays a connection change to the mode manager or closes the dialog and, when asked,
 * shows a success toast.
 */
package com.belbetra.cm.util.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.belbetra.wifiap.WifiApOpListener;

/**
 * 热连接
 * 
 */
public class CldHotLink {
    
    private static CldHotLink hotlink = null;
    /**
     * Static, so the toast choice of the most recent send applies to whichever completion callback
     * arrives next.
     */
    private static boolean mIsShowToast_CallBack = false;
    
    /**
     * Lazily creates one shared instance on the first call.
     */
    public static CldHotLink getInstance() {
        if (hotlink == null) {
            hotlink = new CldHotLink();
        }
        return hotlink;
    }
    
    public void init() {
        WifiApOp.setListener(new OnApStatusChangeListener());
    }
    
    public void sendConnectedMessage(ProtocalData.ApPoiInfo poi,
            final Context context) {
        // Defaults to showing the success toast.
        sendConnectedMessage(poi, context, true);
    }
    
    public void sendConnectedMessage(ProtocalData.ApPoiInfo poi,
            final Context context, boolean mIsToast) {
        
        mIsShowToast_CallBack = mIsToast;
        
        // On false, no progress dialog is shown, so nothing waits on the completion callback to
        // close one.
        boolean isSendSucceed = WifiApOp.navigate(poi);
        if(isSendSucceed) {
            CldProgress.showProgress(
                    "正在发送...",
                    new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            
                        }
                    });
        } else {
            Toast.makeText(context, "发送失败，请稍后再试", Toast.LENGTH_SHORT)
            .show();
        }
        
    }
    
    private static Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_C5_OPEN_WIFIAPOP_CONNECT:
                    
                    // Relays the change under the same message id with no payload; receivers see
                    // only the id, not whether the link came up or went down.
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_C5_OPEN_WIFIAPOP_CONNECT, 0,
                            null);
                    
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_SENGCAR_SUCCESS:
                    CldProgress.cancelProgress();
                    // Reads the static flag set by the last sendConnectedMessage call, not a value
                    // tied to this particular send.
                    if (mIsShowToast_CallBack) {
                        Toast.makeText(HFModesManager.getCurrentContext(),
                            "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    
    private static class OnApStatusChangeListener implements WifiApOpListener {
        
        @Override
        public void onConnStatusChange(boolean bConnected) {
            
            // Relayed after a 100 ms delay; bConnected is not passed on.
            handler.sendEmptyMessageDelayed(CldModeUtils.CLDMessageId.MSG_ID_C5_OPEN_WIFIAPOP_CONNECT, 100);
        }
        
        @Override
        public void onNaviDataSended() {
            
            // Posting moves the completion work onto the handler's thread, where the dialog is
            // closed and the toast is shown.
            handler.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_SENGCAR_SUCCESS);
        }
    }
    
}
