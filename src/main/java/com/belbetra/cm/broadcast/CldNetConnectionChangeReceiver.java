/*
 * One shared receiver shows a network-error toast whenever a connectivity broadcast arrives while
 * CldPhoneNet reports no connection. Registration goes through the application context and a flag,
 * so repeated register or unregister calls from different screens take effect only once.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belbetra.cm.util.ToastDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;

/**
 * Registered while a screen that needs the network is open: tells the user when the connection
 * is lost.
 */
public class CldNetConnectionChangeReceiver extends BroadcastReceiver {
    private static CldNetConnectionChangeReceiver mInstance;
    private boolean mRegistered;

    public static synchronized CldNetConnectionChangeReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new CldNetConnectionChangeReceiver();
        }
        return mInstance;
    }

    public void registerNetChangeReceiver(Context context) {
        if (!mRegistered) {
            // The application context is used for both register and unregister, so unregister
            // matches the registration even when a different Activity calls it.
            context.getApplicationContext().registerReceiver(this,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    public void unregisterNetChangeReceiver(Context context) {
        if (mRegistered) {
            context.getApplicationContext().unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && !CldPhoneNet.isNetConnected()) {
            // A connectivity change that leaves the network up shows nothing.
            ToastDialog.showToast(context, context.getString(R.string.common_network_abnormal));
        }
    }
}
