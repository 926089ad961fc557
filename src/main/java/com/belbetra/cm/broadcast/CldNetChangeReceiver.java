/*
 * Reacts to the system connectivity broadcast in two ways. It passes the current network type to
 * the download service, when one exists, on a new thread so the receiver returns quickly. Once the
 * navigation core is initialised, it records network statistics and tells the native layer whether
 * the network counts as invalid.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.CldEngine;

import hmi.packages.HPKintrAPI;

public class CldNetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
       if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
           final int netType = CldPhoneNet.getNetworkType();
           if (CldModeD1.downLoadService != null) {
               new Thread(new Runnable() {
                   
                   @Override
                   public void run() {
                       CldModeD1.downLoadService.changeTaskStaticByNetStatic(netType);
                   }
               }).start();
               
           }
           if (CldEngine.getInstance().isCoreInitOK()) {
               CldNvStatistics.gatherNetwork();

               CldLog.d("net type: " + netType + ", conn: " + CldPhoneNet.isNetConnected());
               // The network is flagged invalid (1) only when the type is 0 and no connection is
               // reported; every other combination clears the flag (0).
               if (netType == 0 && !CldPhoneNet.isNetConnected()) {
                   HPKintrAPI.setInvalidNetWork(1);
               } else {
                   HPKintrAPI.setInvalidNetWork(0);
               }
           }
       }
    }

}
